package gdg.mtg.mtgdoctor.mtgrules.interfaces;

import android.os.Parcelable;

/**
 * A top level section of the rules, e.g. "1" with the text "Game Concepts".
 */
public interface ITopic extends Parcelable {

    String getID();

    String getText();
}
