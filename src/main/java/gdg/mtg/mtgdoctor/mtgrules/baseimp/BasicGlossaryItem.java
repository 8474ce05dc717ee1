/*
 * A glossary entry shown as a subtopic, whose ID is its term and whose parent is the given
 * subtopic ID. The refs argument is accepted but not stored, so references start and stay empty.
 * It parcels four strings, ID, text, parent and an empty refs value, read back in the
 * constructor's parameter order.
 */
package gdg.mtg.mtgdoctor.mtgrules.baseimp;

import android.os.Parcel;
import android.os.Parcelable;

import gdg.mtg.mtgdoctor.mtgrules.interfaces.IGlossaryItem;
import gdg.mtg.mtgdoctor.mtgrules.interfaces.IRule;

import java.util.ArrayList;
import java.util.List;

public class BasicGlossaryItem extends BasicSubtopic implements IGlossaryItem, Parcelable, IRule {

    /**
     * Holds the same string that the superclass stores as the ID.
     */
    protected String mTerm;
    protected List<String> mReferences;

    public BasicGlossaryItem(final String term, final String text, final String subtopicID,
                             final String refs) {
        super(term, text, subtopicID);
        mTerm = term;
        mReferences = new ArrayList<String>();
    }

    public String getTerm() {
        return mTerm;
    }

    public List<String> getReferences() {
        return mReferences;
    }

    @Override
    public String getTopicID() {
        // Unlike the glossary topic class, both topic lookups return null rather than the term or
        // an empty string.
        return null;
    }

    @Override
    public String getSubtopicID() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mText);
        dest.writeString(mParent);
        // The fourth string lets the reader make the four reads the constructor expects; its value
        // is ignored.
        dest.writeString("");
    }

    public static final Parcelable.Creator<BasicGlossaryItem> CREATOR = new Parcelable.Creator<BasicGlossaryItem>() {
        public BasicGlossaryItem createFromParcel(Parcel in) {
            return new BasicGlossaryItem(in);
        }

        public BasicGlossaryItem[] newArray(int size) {
            return new BasicGlossaryItem[size];
        }
    };

    private BasicGlossaryItem(Parcel in) {
        this(
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString()
        );
    }
}
