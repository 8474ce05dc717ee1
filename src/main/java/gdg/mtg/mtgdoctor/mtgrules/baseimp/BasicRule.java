/*
 * A rule record holding an ID, text and the IDs of the topic and subtopic it belongs to. The refs
 * argument is not stored, so getReferences returns an empty list that callers can modify directly.
 * It parcels five strings in constructor parameter order and reads them back through the same
 * constructor.
 */
package gdg.mtg.mtgdoctor.mtgrules.baseimp;

import android.os.Parcel;
import android.os.Parcelable;

import gdg.mtg.mtgdoctor.mtgrules.interfaces.IRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a basic rule in the Comp RUles.
 */
public class BasicRule implements IRule {

    protected String mId;
    protected String mText;
    protected String mTopicId;
    protected String mSubtopicId;
    /**
     * Created empty on construction and returned as the same instance on every getReferences call.
     */
    protected List<String> mReferences;

    public BasicRule(final String id, final String text, final String topicID,
                     final String subtopicID, final String refs) {
        mId = id;
        mText = text;
        mTopicId = topicID;
        mSubtopicId = subtopicID;
        mReferences = new ArrayList<String>();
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
    public List<String> getReferences() {
        return mReferences;
    }

    @Override
    public String getTopicID() {
        return mTopicId;
    }

    @Override
    public String getSubtopicID() {
        return mSubtopicId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the parameter order of the constructor used at read time: ID,
        // text, topic ID, subtopic ID, refs.
        dest.writeString(getID());
        dest.writeString(getText());
        dest.writeString(getTopicID());
        dest.writeString(getSubtopicID());
        // An empty refs string is written so the reader reads exactly five strings.
        dest.writeString("");
    }

    /**
     * Android finds this field by the concrete class name, so each subclass declares its own.
     */
    public static final Parcelable.Creator<BasicRule> CREATOR = new Parcelable.Creator<BasicRule>() {
        public BasicRule createFromParcel(Parcel in) {
            return new BasicRule(in);
        }

        public BasicRule[] newArray(int size) {
            return new BasicRule[size];
        }
    };

    private BasicRule(Parcel in) {
        this(
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString()
        );
    }
}
