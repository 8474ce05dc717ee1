/*
 * Event raised when the wearable client connects, carrying the Bundle the connect callback
 * supplied.
 */
package gdg.mtg.mtgdoctor.wear.logic.events;

import android.os.Bundle;

import gdg.mtg.mtgdoctor.wear.IWearEvent;

public class EventWearConnected implements IWearEvent {

    private Bundle mBundle;

    public EventWearConnected( Bundle bundle ){
        mBundle = bundle;
    }

    public Bundle getBundle(){
        return mBundle;
    }
}
