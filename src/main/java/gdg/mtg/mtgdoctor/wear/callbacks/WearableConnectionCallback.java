/*
 * Single shared listener for GoogleApiClient connection callbacks, turning each connect, suspend
 * or failure notice into the matching event object and passing it to EventManager's observers. No
 * state is kept; every callback builds a new event from the value the client supplies.
 */
package gdg.mtg.mtgdoctor.wear.callbacks;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pelrero.android.utils.events.EventManager;

import gdg.mtg.mtgdoctor.wear.logic.events.EventWearConnected;
import gdg.mtg.mtgdoctor.wear.logic.events.EventWearConnectionFailed;
import gdg.mtg.mtgdoctor.wear.logic.events.EventWearConnectionSuspended;

/**
 * Monitors and listens for connection status changes.
 */
public class WearableConnectionCallback implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * The Holder class is initialised only on first use, and the JVM's class initialisation makes
     * the single instance safe to create across threads.
     */
    public static WearableConnectionCallback getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Private so getInstance is the only way to obtain the listener.
     */
    private WearableConnectionCallback() {

    }

    @Override
    public void onConnected(Bundle bundle){
        EventManager.getInstance().notifyObservers(new EventWearConnected(bundle));
    }

    @Override
    public void onConnectionSuspended(int cause){
        EventManager.getInstance().notifyObservers(new EventWearConnectionSuspended(cause));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult){
        EventManager.getInstance().notifyObservers(new EventWearConnectionFailed(connectionResult));
    }

    private static class Holder {
        private static final WearableConnectionCallback INSTANCE = new WearableConnectionCallback();
    }
}
