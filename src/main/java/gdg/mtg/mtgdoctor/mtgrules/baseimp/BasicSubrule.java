/*
 * A rule that also records its parent rule's ID, which the list adapter shows beside the last
 * character of the subrule's ID. It overrides writeToParcel to write six strings, the five rule
 * fields with the parent ID before the refs string, and its own CREATOR reads them back in the
 * same order.
 */
package gdg.mtg.mtgdoctor.mtgrules.baseimp;

import android.os.Parcel;
import android.os.Parcelable;

import gdg.mtg.mtgdoctor.mtgrules.interfaces.ISubrule;

public class BasicSubrule extends BasicRule implements ISubrule {
    protected String mRuleId;

    public BasicSubrule(final String id, final String text, final String topicID,
                        final String subtopicID, final String parentID, final String refs) {
        super(id, text, topicID, subtopicID, refs);
        // The parent ID comes from parentID; getParentID returns it.
        mRuleId = parentID;
    }

    @Override
    public String getParentID() {
        return mRuleId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getID());
        dest.writeString(getText());
        dest.writeString(getTopicID());
        dest.writeString(getSubtopicID());
        // The parent ID sits fifth so that it lines up with the parentID parameter on the read
        // side.
        dest.writeString(getParentID());
        dest.writeString("");
    }

    public static final Parcelable.Creator<BasicSubrule> CREATOR = new Parcelable.Creator<BasicSubrule>() {
        public BasicSubrule createFromParcel(Parcel in) {
            return new BasicSubrule(in);
        }

        public BasicSubrule[] newArray(int size) {
            return new BasicSubrule[size];
        }
    };

    private BasicSubrule(Parcel in) {
        this(
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString()
        );
    }
}
