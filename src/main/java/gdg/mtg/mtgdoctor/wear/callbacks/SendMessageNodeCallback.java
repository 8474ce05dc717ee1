/*
 * Sends one message, with a fixed path and byte payload, to every connected Wearable node once the
 * connected-nodes query returns. Each node gets its own sendMessage call with a result callback
 * that logs only failures, naming the path and the node's display name; successful sends produce
 * no output.
 */
package gdg.mtg.mtgdoctor.wear.callbacks;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.pelrero.android.utils.loggers.LoggerManager;

public class SendMessageNodeCallback implements ResultCallback<NodeApi.GetConnectedNodesResult> {
    public static final String TAG = "SendMsg";

    private String mPath;
    private byte[] mData;
    private GoogleApiClient mClient;

    public SendMessageNodeCallback( GoogleApiClient client, String path, @NonNull byte[] dataToSend ){
        mPath = path;
        mData = dataToSend;
        mClient = client;
    }

    @Override
    public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
        // With no connected nodes the loop does nothing and no message is sent or logged.
        for (Node node : getConnectedNodesResult.getNodes()) {
            Wearable.MessageApi.sendMessage(mClient, node.getId(), mPath, mData).setResultCallback(
                    new ResultCallback<MessageApi.SendMessageResult>() {
                        @Override
                        public void onResult(@NonNull MessageApi.SendMessageResult sendMessageResult)
                        {
                            if (!sendMessageResult.getStatus().isSuccess()) {
                                // The node is captured by the inner callback, so the log names the
                                // node that this particular send failed for.
                                LoggerManager.getInstance().getLogger().error(TAG, "Failed to send message: " + mPath + " To " + node.getDisplayName());
                            }
                        }
                    }
            );
        }
    }
}
