// Stand-in for Google Play services, written for this project.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

/**
 * Lists the connected devices: the call succeeds, and the list is always empty.
 */
public class NodeApi {

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<GetConnectedNodesResult>(
                new GetConnectedNodesResult(Collections.<Node>emptyList()));
    }

    public static class GetConnectedNodesResult implements Result {
        private final List<Node> mNodes;

        GetConnectedNodesResult(List<Node> nodes) {
            mNodes = nodes;
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }

        public List<Node> getNodes() {
            return mNodes;
        }
    }
}
