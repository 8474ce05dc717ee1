/*
 * Event asking for a message to be sent, holding the message path and its byte payload.
 */
package gdg.mtg.mtgdoctor.wear.logic.events;

import android.support.annotation.NonNull;

import gdg.mtg.mtgdoctor.wear.IWearEvent;

public class EventWearSendMessage implements IWearEvent {

    private String mPath;
    private byte[] mData;

    public EventWearSendMessage( String path, @NonNull byte[] data ){
        mPath = path;
        // Stores the caller's array itself, so later changes to that array are seen through
        // getData.
        mData = data;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }
}
