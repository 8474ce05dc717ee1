package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories;

import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.checkers.IDefeatChecker;

/**
 * Gives the defeat checker in use.
 */
public interface IDefeatCheckerFactory {

    IDefeatChecker getDefault();

    void setDefault(IDefeatChecker defeatChecker);
}
