/*
 * Tracker whose count is clamped at 0 and which reports defeat once the count reaches its
 * threshold of 0. The no-argument constructor starts at 60.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers;

public class TrackerDeck extends AMtgTracker{

    public TrackerDeck(int count) {
        super(count,0);
    }

    public TrackerDeck(){
        super(60,0);
    }

    @Override
    public boolean isDefeatReached() {
        return mCount <= mDefeatCount;
    }

    @Override
    public void setCount(int count){
        count = count < 0 ? 0: count;
        super.setCount(count);
    }
}
