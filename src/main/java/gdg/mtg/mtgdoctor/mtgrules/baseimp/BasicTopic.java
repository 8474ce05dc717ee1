/*
 * A topic made of an ID and text, which are also what it parcels and restores. Equality and hash
 * code depend only on the ID, so any ITopic with the same ID is equal to this one, including
 * subclasses such as the glossary entry whose ID is its term.
 */
package gdg.mtg.mtgdoctor.mtgrules.baseimp;

import android.os.Parcel;
import android.os.Parcelable;

import gdg.mtg.mtgdoctor.mtgrules.interfaces.ITopic;

/**
 * Actual Domain Entity for the Rules Doctor feature. No 3rd-party dependencies
 * allowed at this level, so do your data parsing higher up the food chain.
 */
public class BasicTopic implements ITopic {

    protected String mId;
    protected String mText;

    public BasicTopic(final String id, final String text) {
        mId = id;
        mText = text;
    }

    @Override
    public String getID() {
        return mId;
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        // Anything that is not an ITopic, including null, is not equal.
        if (!(o instanceof ITopic)) {
            ret = false;
        }
        else {
            ITopic otherTopic = (ITopic)o;

            // Only the IDs are compared; a null mId makes this call throw when o is an ITopic.
            if (mId.equals(otherTopic.getID())) {
                ret = true;
            }
            else {
                ret = false;
            }
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // A null ID hashes to 0; otherwise the hash follows the ID, so topics equal by ID share a
        // hash.
        return mId == null ? 0 : mId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getID());
        dest.writeString(getText());
    }

    public static final Parcelable.Creator<BasicTopic> CREATOR = new Parcelable.Creator<BasicTopic>() {
        public BasicTopic createFromParcel(Parcel in) {
            return new BasicTopic(in);
        }

        public BasicTopic[] newArray(int size) {
            return new BasicTopic[size];
        }
    };

    private BasicTopic(Parcel in) {
        // The two reads follow the write order in writeToParcel: ID, then text.
        this(
                in.readString(),
                in.readString()
        );
    }
}
