// Stand-in for Google Play services, written for this project.
package com.google.android.gms.wearable;

/**
 * A connected device (a watch).
 */
public interface Node {
    String getId();

    String getDisplayName();
}
