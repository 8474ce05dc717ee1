/*
 * A glossary entry that is a topic whose ID is its term, and is also a rule. Its topic ID is the
 * term and its subtopic ID is empty. It parcels only the term and the text, in that order, and
 * rebuilds itself through the two-argument constructor, so the references list is always empty
 * after a round trip.
 */
package gdg.mtg.mtgdoctor.mtgrules.baseimp;

import android.os.Parcel;
import android.os.Parcelable;

import gdg.mtg.mtgdoctor.mtgrules.interfaces.IGlossary;
import gdg.mtg.mtgdoctor.mtgrules.interfaces.IRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a Glossary entry
 */
public class BasicGlossary extends BasicTopic implements IRule, IGlossary{

    protected String mTerm;
    protected List<String> mReferences;

    public BasicGlossary(final String term, final String text) {
        super(term, text);
        mTerm = term;
        // Starts empty; nothing in this class adds to it.
        mReferences = new ArrayList<String>();
    }

    @Override
    public String getTerm() {
        return mTerm;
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
        // Returns the term, so the topic ID and the ID are the same string.
        return mTerm;
    }

    @Override
    public String getSubtopicID() {
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getTerm());
        dest.writeString(getText());
    }

    public static final Parcelable.Creator<BasicGlossary> CREATOR = new Parcelable.Creator<BasicGlossary>() {
        public BasicGlossary createFromParcel(Parcel in) {
            return new BasicGlossary(in);
        }

        public BasicGlossary[] newArray(int size) {
            return new BasicGlossary[size];
        }
    };

    protected BasicGlossary(Parcel in) {
        // Java evaluates arguments left to right, so the first string read is the term and the
        // second the text, matching writeToParcel.
        this(in.readString(), in.readString());
    }
}
