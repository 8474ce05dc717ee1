/*
 * Counts up from 0 toward a threshold the caller gives. Negative counts are stored as 0, and
 * defeat is reported once the count reaches or passes the threshold.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers;

public class TrackerPoison extends AMtgTracker{

    public TrackerPoison(int defeatCount) {
        super(0,defeatCount);
    }


    public void setCount(int count){
        count = count < 0 ? 0: count;
        super.setCount(count);
    }

    public boolean isDefeatReached() {
        return mCount >= mDefeatCount;
    }
}
