package gdg.mtg.mtgdoctor.mtgrules.interfaces;

import android.os.Parcelable;

import java.util.List;

/**
 * One numbered rule, e.g. "100.1", kept under its topic and subtopic.
 */
public interface IRule extends Parcelable {

    String getID();

    String getText();

    List<String> getReferences();

    String getTopicID();

    String getSubtopicID();
}
