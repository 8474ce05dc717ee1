/*
 * Connecting state. On entry it builds a Google API client for the Wearable API, using one shared
 * callback object for both success and failure, and starts connecting. The client stays private to
 * this state until an EventWearConnected arrives; it is then handed to the owner and the machine
 * moves to the connected state. An EventWearConnectionFailed logs the error code, starts the
 * result's resolution when there is one, and returns to the initial state.
 */
package gdg.mtg.mtgdoctor.wear.logic.states;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.pelrero.android.utils.fsm.interfaces.IFsmEvent;
import com.pelrero.android.utils.loggers.LoggerManager;

import gdg.mtg.mtgdoctor.wear.callbacks.WearableConnectionCallback;
import gdg.mtg.mtgdoctor.wear.logic.WearableOwner;
import gdg.mtg.mtgdoctor.wear.logic.events.EventWearConnected;
import gdg.mtg.mtgdoctor.wear.logic.events.EventWearConnectionFailed;

public class StateWearConnecting extends AStateWearConnection {
    /**
     * Built anew each time this state is entered, and null before onEnter.
     */
    private GoogleApiClient mClient;
    /**
     * Kept from construction because the client can only be built once the state is entered.
     */
    private Context mContext;

    public StateWearConnecting(Context context) {
        super();
        mContext = context;
    }

    @Override
    public void onEnter(WearableOwner objectToManage) {
        super.onEnter(objectToManage);
        mClient = new GoogleApiClient.Builder(mContext)
                .addApi(Wearable.API)
                .addConnectionCallbacks(WearableConnectionCallback.getInstance())
                .addOnConnectionFailedListener(WearableConnectionCallback.getInstance())
                .build();
        // connect() returns at once; the outcome is reported later through the registered
        // callbacks and reaches onEvent below.
        mClient.connect();
    }

    @Override
    public boolean onEvent(WearableOwner objectToManage, IFsmEvent event) {
        boolean result = super.onEvent(objectToManage, event);
        if(event instanceof EventWearConnected) {
            // The owner receives the client only after it has connected.
            objectToManage.setWearableClient(mClient);
            objectToManage.getFsm().changeState(new StateWearConnected());
        } else if(event instanceof EventWearConnectionFailed) {
            EventWearConnectionFailed failedEvent = (EventWearConnectionFailed)event;
            LoggerManager.getInstance().getLogger().error(TAG, "Failed Connect Wear: Reason - " + failedEvent.getConnectionResult().getErrorCode());
            if(failedEvent.getConnectionResult().getErrorCode() == 16) {

            }
            ConnectionResult connResult = failedEvent.getConnectionResult();
            if(connResult.hasResolution()){
                try {
                    // Sending the PendingIntent starts the resolution; if it was cancelled, only
                    // an error is logged.
                    connResult.getResolution().send();
                } catch (PendingIntent.CanceledException e) {
                    LoggerManager.getInstance().getLogger().error(TAG, "Failed Connect Wear: Resolution canceled");
                }
                // Both branches go back to the initial state, so a retry needs a new
                // EventStartWearConnection, which builds a fresh client.
                objectToManage.getFsm().changeState(new StateWearConnectionInitial());
            } else {
                objectToManage.getFsm().changeState(new StateWearConnectionInitial());
            }
        }
        return result;
    }
}
