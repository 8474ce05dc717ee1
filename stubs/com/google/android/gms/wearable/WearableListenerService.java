// Stand-in for Google Play services, written for this project.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that receives messages and data changes from devices. Play services, which would bind
 * to it and deliver them, is not on this machine: it offers no binding, and its callbacks are
 * called only by whoever calls them directly. Both do nothing here.
 */
public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }
}
