/*
 * Event raised when the wearable connection fails, carrying the ConnectionResult from the client
 * so receivers can inspect the failure.
 */
package gdg.mtg.mtgdoctor.wear.logic.events;

import com.google.android.gms.common.ConnectionResult;

import gdg.mtg.mtgdoctor.wear.IWearEvent;

public class EventWearConnectionFailed implements IWearEvent {

    private ConnectionResult mConnResult;

    public EventWearConnectionFailed( ConnectionResult connectionResult ){
        mConnResult = connectionResult;
    }

    public ConnectionResult getConnectionResult() {
        return mConnResult;
    }
}
