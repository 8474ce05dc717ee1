/*
 * Event raised when the wearable connection is suspended, carrying the int cause code as given.
 */
package gdg.mtg.mtgdoctor.wear.logic.events;

import gdg.mtg.mtgdoctor.wear.IWearEvent;

public class EventWearConnectionSuspended implements IWearEvent {

    private int mCause;

    public EventWearConnectionSuspended( int cause ){
        mCause = cause;
    }

    public int getCause() {
        return mCause;
    }
}
