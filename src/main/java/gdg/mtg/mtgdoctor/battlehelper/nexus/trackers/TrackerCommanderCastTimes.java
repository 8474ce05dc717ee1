/*
 * Tracker with no loss condition: isDefeatReached returns false whatever the count.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers;

public class TrackerCommanderCastTimes extends AMtgTracker {
    public TrackerCommanderCastTimes(int count) {
        super(count, IMtgTracker.NO_LOSS_TRACKER_COUNT);
    }

    public boolean isDefeatReached() {
        return false;
    }
}
