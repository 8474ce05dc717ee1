// Stand-in for Google Play services, written for this project.
package com.google.android.gms.wearable;

/**
 * A message received from a device: its path, its bytes and the id of the sending node.
 */
public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
