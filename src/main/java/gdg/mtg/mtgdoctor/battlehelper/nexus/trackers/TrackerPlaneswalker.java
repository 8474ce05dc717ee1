/*
 * Tracker with no loss condition: isDefeatReached returns false for any count.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers;

public class TrackerPlaneswalker extends AMtgTracker{
    public TrackerPlaneswalker(int count){
        super(count, IMtgTracker.NO_LOSS_TRACKER_COUNT);
    }

    @Override
    public boolean isDefeatReached() {
        return false;
    }
}
