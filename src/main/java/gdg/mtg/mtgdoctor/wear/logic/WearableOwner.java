/*
 * Holds the wearable GoogleApiClient and a finite state machine built over this owner, and sends
 * events into that machine. Events arrive either directly through onEvent or as java.util.Observer
 * updates, where only IFsmEvent payloads are passed on. The client is only stored and returned, so
 * whoever calls setWearableClient decides which client the state machine's code gets through
 * getWearableClient.
 */
package gdg.mtg.mtgdoctor.wear.logic;

import com.google.android.gms.common.api.GoogleApiClient;
import com.pelrero.android.utils.fsm.FsmSimple;
import com.pelrero.android.utils.fsm.interfaces.IFsm;
import com.pelrero.android.utils.fsm.interfaces.IFsmEvent;

import java.util.Observable;
import java.util.Observer;

/**
 * This is our core wearable logic class.
 * It's the communication link, and the monitor.
 */
public class WearableOwner implements IWearableOwner, Observer {

    //----------------------------------------------------------------------------------------------
    // Member Data
    //----------------------------------------------------------------------------------------------

    /**
     * Connected Google API Client.
     */
    private GoogleApiClient mWearClient;

    /**
     * The Wearable FSM.
     */
    private IFsm<WearableOwner> mFsm = new FsmSimple<>(this);

    //----------------------------------------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------------------------------------

    @Override
    public IFsm getFsm() {
        // Returns the machine created with this owner, so its states can reach the client through
        // the owner.
        return mFsm;
    }

    @Override
    public boolean onEvent(IFsmEvent event) {
        // Returns whatever the state machine returns for the event, unchanged.
        return mFsm.onEvent(event);
    }

    @Override
    public void setWearableClient(GoogleApiClient client) {
        mWearClient = client;
    }

    @Override
    public GoogleApiClient getWearableClient() {
        return mWearClient;
    }

    //----------------------------------------------------------------------------------------------
    // Observer Methods
    //----------------------------------------------------------------------------------------------

    @Override
    public void update(Observable observable, Object data) {
        // Payloads that are not IFsmEvent instances, including null, are ignored.
        if (data instanceof IFsmEvent) {
            onEvent((IFsmEvent) data);
        }
    }

    //----------------------------------------------------------------------------------------------
}
