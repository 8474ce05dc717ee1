/*
 * Holds one player's game state: an id, a current name plus the fixed starting name, a list of
 * trackers with one marked active, defeat and winner flags, a deck history and a selected deck
 * index. Adding a tracker links the tracker back to this player as its owner. Removing the active
 * tracker makes the first remaining tracker active. resetTrackers resets every tracker and the
 * flags, and resetPlayer builds on it to restore the starting name and deck choice.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.players;

import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.IMtgTracker;

import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.MTGDeckHistory;

public class AMtgBattleHelperPlayer implements IMtgBattleHelperPlayer {

    protected IMtgTracker mActiveTracker;
    protected List<IMtgTracker> mPlayerTrackers;
    protected String mPlayerName;
    protected int mPlayerId;
    protected boolean mIsMarkedDefeated;
    protected boolean mIsMarkedWinner;

    protected MTGDeckHistory mDeckHistory;
    /**
     * Set once in the constructor so that resetPlayer can restore the name after any number of
     * renames.
     */
    protected final String mOriginalName;

    protected int mSelectedDeckIndex;

    // Constructor
    public AMtgBattleHelperPlayer(int playerId, String playerName) {

        // BEGIN: Implement constructor

        mPlayerName = playerName;
        mPlayerId = playerId;
        mOriginalName = playerName;

        // Initialized the list of trackers
        mPlayerTrackers = new ArrayList<>();

        // Initialize the defeated markers
        mIsMarkedDefeated = false;
        mIsMarkedWinner = false;

        // Init the selected deck index to 0 for non-initialization
        mSelectedDeckIndex = 0;

        // END: Implement constructor

    }

    @Override
    public IMtgTracker getActiveTracker() {
        return mActiveTracker;
    }

    @Override
    public void setActiveTracker(IMtgTracker tracker) {
        mActiveTracker = tracker;
    }

    @Override
    public List<IMtgTracker> getTrackers() {
        // Returns the live list, so changes a caller makes show up in this player's trackers.
        return mPlayerTrackers;
    }

    @Override
    public void setTrackers(List<IMtgTracker> trackers) {
        // Replaces the list as given; unlike addTracker, this does not set this player as the
        // owner of each tracker.
        mPlayerTrackers = trackers;
    }

    @Override
    public boolean addTracker(IMtgTracker trackerToAdd) {

        boolean added = mPlayerTrackers.add(trackerToAdd);

        if (added) {
            // The owner is set only after the list accepts the tracker, so a tracker is never
            // linked to a player that does not hold it.
            trackerToAdd.setOnwer(this);
        }

        return added;

    }

    @Override
    public boolean removeTracker(IMtgTracker trackerToRemove) {

        boolean removed = mPlayerTrackers.remove(trackerToRemove);

        // Pick a new active tracker if the removed one was active
        if (mActiveTracker != null && mActiveTracker.equals(trackerToRemove)) {
            if (mPlayerTrackers.size() > 0) {
                setActiveTracker(mPlayerTrackers.get(0));
            } else {
                setActiveTracker(null);
            }
        }

        return removed;

    }

    @Override
    public String getPlayerName() {
        return mPlayerName;
    }

    @Override
    public void setPlayerName(String name) {
        mPlayerName = name;
    }

    @Override
    public int getPlayerID() {
        return mPlayerId;
    }

    @Override
    public void removeTrackerByType(Class trackerClass) {

        IMtgTracker trackerToRemove = null;

        for (IMtgTracker tracker : mPlayerTrackers) {
            // Matches the exact runtime class, so an instance of a subclass of trackerClass is not
            // chosen; only the first match is removed.
            if (tracker.getClass().equals(trackerClass)) {
                trackerToRemove = tracker;
                break;
            }
        }

        removeTracker(trackerToRemove);

    }

    @Override
    public void setDeckHistory(MTGDeckHistory hist) {
        mDeckHistory = hist;
    }

    @Override
    public MTGDeckHistory getDeckHistory() {
        return mDeckHistory;
    }

    @Override
    public void resetTrackers() {

        List<IMtgTracker> playerTrackers = getTrackers();

        IMtgTracker tempTracker;

        for (int i=0;i<playerTrackers.size();i++) {

            tempTracker = playerTrackers.get(i);

            if (tempTracker != null) {
                // Null entries are skipped here, so the list may hold nulls without breaking a
                // reset.
                tempTracker.resetTracker();
            }

        }

        // Reset the active tracker
        if (playerTrackers.size() > 0) {
            // With an empty list the previous active tracker is kept, not cleared.
            setActiveTracker(mPlayerTrackers.get(0));
        }

        // Reset the defeat markers
        mIsMarkedDefeated = false;
        mIsMarkedWinner = false;

    }

    @Override
    public void resetPlayer() {

        // The trackers and flags are reset first; the name, deck index and history are then
        // restored on top.
        resetTrackers();

        mPlayerName = mOriginalName;

        mSelectedDeckIndex = 0;

        mDeckHistory = null;

    }

    @Override
    public boolean isDefeated() {
        return mIsMarkedDefeated;
    }

    @Override
    public void setDefeated(boolean defeated) {
        mIsMarkedDefeated = defeated;
    }

    @Override
    public boolean isWinner() {
        return mIsMarkedWinner;
    }

    @Override
    public void setWinner(boolean winner) {
        mIsMarkedWinner = winner;
    }

    @Override
    public boolean evaluateDefeat() {

        boolean defeated = false;

        for (IMtgTracker tracker : getTrackers()) {
            // The non-short-circuit OR still calls isDefeatReached on every tracker; one reached
            // limit is enough, and an empty list gives false.
            defeated |= tracker.isDefeatReached();
        }

        return defeated;

    }

    @Override
    public void setSelectedDeckIndex(int deckIndex) {
        mSelectedDeckIndex = deckIndex;
    }

    @Override
    public int getSelectedDeckIndex() {
        return mSelectedDeckIndex;
    }

}
