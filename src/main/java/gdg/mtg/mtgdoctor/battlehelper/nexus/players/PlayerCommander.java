package gdg.mtg.mtgdoctor.battlehelper.nexus.players;

import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.IMtgTracker;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerCommanderCastTimes;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerDeck;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerEnergy;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerLife;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerPlaneswalker;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerPoison;

/**
 * Commander setup: 40 life and an extra commander cast-count tracker between planeswalker and
 * energy. The 100-card deck tracker is built but never added, so it takes no part in resets or
 * defeat checks.
 */
public class PlayerCommander extends AMtgBattleHelperPlayer {

    public PlayerCommander(int playerId, String playerName) {

        // Call the super constructor - Used to initialize the backing variables
        super(playerId, playerName);

        // Build out the default trackers for the player - Life, Planeswalker, Commander Times, Energy, and Poison

        // Life - Default 40 life and the active tracker
        IMtgTracker lifeTracker = new TrackerLife(40);
        addTracker(lifeTracker);
        // Life stays first in the list, so resetTrackers makes it active again.
        setActiveTracker(lifeTracker);

        // Planeswalker - Default 0
        IMtgTracker loyaltyCounter = new TrackerPlaneswalker(0);
        addTracker(loyaltyCounter);

        // Commander Times - Default 0
        IMtgTracker commanderTimesTracker = new TrackerCommanderCastTimes(0);
        addTracker(commanderTimesTracker);

        // Energy - Default 0
        IMtgTracker energyTracker = new TrackerEnergy(0);
        addTracker(energyTracker);

        // Poison - Default 10
        IMtgTracker poisonTracker = new TrackerPoison(10);
        addTracker(poisonTracker);

        // Deck - Created with 100 cards but not added to the player
        new TrackerDeck(100);

    }

}
