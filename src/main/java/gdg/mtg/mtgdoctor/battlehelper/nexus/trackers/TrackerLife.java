/*
 * Tracker reporting defeat once its count is 0 or below; negative counts are kept.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers;

public class TrackerLife extends AMtgTracker {

    public TrackerLife(int count) {
        super(count,0);
    }

    @Override
    public boolean isDefeatReached() {
        return mCount <= mDefeatCount;
    }
}
