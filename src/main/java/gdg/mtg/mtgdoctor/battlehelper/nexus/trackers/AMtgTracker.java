/*
 * Holds the state every tracker shares: a current count, a starting value that reset returns to, a
 * defeat threshold and the owning player. Subclasses add only the defeat test and any limits on
 * the count.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers;

import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;

/**
 * Abstract class implementing some common {@link IMtgTracker} functions to keep
 * subclasses DRY
 *
 */
public abstract class AMtgTracker implements IMtgTracker{
    protected int mCount;
    private int mStartingValue;
    protected int mDefeatCount;
    protected IMtgBattleHelperPlayer mPlayerOwner;

    public AMtgTracker(int count, int defeatCount) {
        mCount = count;
        // The constructor's count is the reset target until setOriginalCount replaces it.
        mStartingValue = mCount;
        mDefeatCount = defeatCount;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void setOriginalCount(int count) {
        mStartingValue = count;
    }

    public void setOnwer(IMtgBattleHelperPlayer player) {
        mPlayerOwner = player;
    }
    public IMtgBattleHelperPlayer getOwner(){return mPlayerOwner;}

    public void setDefeatTarget(int defeatTarget){
        mDefeatCount = defeatTarget;
    }

    /**
     * Restores the starting value, not the count the tracker was built with, if setOriginalCount
     * ran since.
     */
    public void resetTracker(){
        mCount = mStartingValue;
    }
}
