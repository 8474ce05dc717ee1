// Stand-in for Google Play services, written for this project.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/**
 * Entry point to the watch link. No watch can be paired with this machine, so no node is ever
 * connected (see NodeApi and MessageApi).
 */
public final class Wearable {
    public static final Api API = new Api();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();
}
