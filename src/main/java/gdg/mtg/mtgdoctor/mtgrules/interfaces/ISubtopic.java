package gdg.mtg.mtgdoctor.mtgrules.interfaces;

import android.os.Parcelable;

/**
 * A section inside a topic, e.g. "100" with the text "General"; its parent is the topic's ID.
 */
public interface ISubtopic extends Parcelable {

    String getID();

    String getText();

    String getParentID();
}
