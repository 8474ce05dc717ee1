/*
 * A subtopic holding an ID, text and the ID of its parent. It parcels those three strings in
 * constructor order and rebuilds itself from them. The fields are protected, and the glossary item
 * class writes them into its own parcel directly.
 */
package gdg.mtg.mtgdoctor.mtgrules.baseimp;

import android.os.Parcel;
import android.os.Parcelable;

import gdg.mtg.mtgdoctor.mtgrules.interfaces.ISubtopic;

public class BasicSubtopic implements ISubtopic {

    protected String mId;
    protected String mText;
    /**
     * Returned by getParentID.
     */
    protected String mParent;

    public BasicSubtopic(final String id, final String text, final String parent) {
        mId = id;
        mText = text;
        mParent = parent;
    }

    @Override
    public String getParentID() {
        return mParent;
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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read side at the bottom of the class takes the strings back in this same order.
        dest.writeString(getID());
        dest.writeString(getText());
        dest.writeString(getParentID());
    }

    public static final Parcelable.Creator<BasicSubtopic> CREATOR = new Parcelable.Creator<BasicSubtopic>() {
        public BasicSubtopic createFromParcel(Parcel in) {
            return new BasicSubtopic(in);
        }

        public BasicSubtopic[] newArray(int size) {
            return new BasicSubtopic[size];
        }
    };

    private BasicSubtopic(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }
}
