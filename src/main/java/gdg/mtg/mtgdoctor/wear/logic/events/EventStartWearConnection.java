/*
 * Event that carries the Context needed to start a wearable connection, read back with getContext.
 */
package gdg.mtg.mtgdoctor.wear.logic.events;

import android.content.Context;

import gdg.mtg.mtgdoctor.wear.IWearEvent;

public class EventStartWearConnection implements IWearEvent {

    private Context mContext;

    /**
     * Sets up our connection event.
     * @param context Context.
     */
    public EventStartWearConnection( Context context ) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
