/*
 * Tracker with no loss condition: isDefeatReached returns false for any count.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers;

public class TrackerEnergy extends AMtgTracker{
    public TrackerEnergy(int count){
        super(count, IMtgTracker.NO_LOSS_TRACKER_COUNT);
    }

    @Override
    public boolean isDefeatReached() {
        return false;
    }
}
