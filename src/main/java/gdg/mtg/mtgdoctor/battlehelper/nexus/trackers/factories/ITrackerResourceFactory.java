package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories;

import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.IMtgTracker;

/**
 * Gives the drawable ids that show a tracker: the large icon and the list thumbnail.
 */
public interface ITrackerResourceFactory {

    int getIconRest(IMtgTracker tracker);

    int getIconThumbResource(IMtgTracker tracker);
}
