package gdg.mtg.mtgdoctor.battlehelper.nexus.players;

import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.IMtgTracker;

import java.util.List;

import mtg.pwc.utils.MTGDeckHistory;

/**
 * A player of the battle helper: its trackers (one of them active), its name and id, the deck it
 * plays with and its defeat and winner marks.
 */
public interface IMtgBattleHelperPlayer {

    IMtgTracker getActiveTracker();

    void setActiveTracker(IMtgTracker tracker);

    List<IMtgTracker> getTrackers();

    void setTrackers(List<IMtgTracker> trackers);

    boolean addTracker(IMtgTracker trackerToAdd);

    boolean removeTracker(IMtgTracker trackerToRemove);

    String getPlayerName();

    void setPlayerName(String name);

    int getPlayerID();

    void removeTrackerByType(Class trackerClass);

    void setDeckHistory(MTGDeckHistory hist);

    MTGDeckHistory getDeckHistory();

    void resetTrackers();

    void resetPlayer();

    boolean isDefeated();

    void setDefeated(boolean defeated);

    boolean isWinner();

    void setWinner(boolean winner);

    boolean evaluateDefeat();

    void setSelectedDeckIndex(int deckIndex);

    int getSelectedDeckIndex();
}
