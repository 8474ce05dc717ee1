// Stand-in for Google Play services, written for this project.
package com.google.android.gms.wearable;

/**
 * Changed data items handed to WearableListenerService.onDataChanged. The callers read nothing
 * from it, and no data items exist here, so it holds nothing.
 */
public class DataEventBuffer {
}
