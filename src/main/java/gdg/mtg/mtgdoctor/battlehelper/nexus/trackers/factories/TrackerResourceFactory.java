/*
 * Maps a tracker to drawable resource ids for display. getIconRest returns the _128_128 drawables
 * and getIconThumbResource the _64_64 ones, which TrackerAdapter uses for its rows. Each method
 * tests the tracker's type in the same fixed order and falls back to one default drawable when
 * none matches.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.IMtgTracker;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerCommanderCastTimes;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerDeck;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerEnergy;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerLife;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerPlaneswalker;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerPoison;

public class TrackerResourceFactory implements ITrackerResourceFactory{
    private TrackerResourceFactory(){}

    /**
     * The holder class defers building the single instance until getInstance is first called.
     */
    private static class Holder{
        private static final TrackerResourceFactory INSTANCE = new TrackerResourceFactory();
    }

    public static TrackerResourceFactory getInstance(){
        return Holder.INSTANCE;
    }

    @Override
    public int getIconRest(IMtgTracker tracker) {
        // This default is kept for any tracker type not listed below. A null tracker gets it too,
        // because instanceof is false for null.
        int resourceId = R.drawable.stolen_icon_life;

        // instanceof also matches subclasses, so a class extending TrackerLife gets the life icon.
        // The order of the branches matters only if one listed type extends another.
        if(tracker instanceof TrackerLife){
            resourceId = R.drawable.ic_tracker_life_128_128;
        }else if(tracker instanceof TrackerPoison){
            resourceId = R.drawable.ic_tracker_posion_128_128;
        }else if(tracker instanceof TrackerPlaneswalker){
            resourceId = R.drawable.ic_tracker_loyalty_128_128;
        }else if(tracker instanceof TrackerCommanderCastTimes){
            resourceId = R.drawable.ic_tracker_commander_128_128;
        }else if(tracker instanceof TrackerDeck){
            resourceId = R.drawable.ic_tracker_deck_128_128;
        }else if(tracker instanceof TrackerEnergy){
            resourceId = R.drawable.ic_tracker_energy_128_128;
        }

        return resourceId;
    }

    @Override
    public int getIconThumbResource(IMtgTracker tracker) {
        // This has the same fallback as getIconRest. A new tracker type needs a branch in both
        // methods, or it shows the default drawable in both sizes.
        int resourceId = R.drawable.stolen_icon_life;

        if(tracker instanceof TrackerLife){
            resourceId = R.drawable.ic_tracker_life_64_64;
        }else if(tracker instanceof TrackerPoison){
            resourceId = R.drawable.ic_tracker_posion_64_64;
        }else if(tracker instanceof TrackerPlaneswalker){
            resourceId = R.drawable.ic_tracker_loyalty_64_64;
        }else if(tracker instanceof TrackerCommanderCastTimes){
            resourceId = R.drawable.ic_tracker_commander_64_64;
        }else if(tracker instanceof TrackerDeck){
            resourceId = R.drawable.ic_tracker_deck_64_64;
        }else if(tracker instanceof TrackerEnergy){
            resourceId = R.drawable.ic_tracker_energy_64_64;
        }

        return resourceId;
    }
}
