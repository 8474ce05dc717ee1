package gdg.mtg.mtgdoctor.battlehelper.nexus.players;

import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.IMtgTracker;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerDeck;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerEnergy;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerLife;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerPlaneswalker;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerPoison;

/**
 * Standard setup: 20 life, then planeswalker, energy and poison trackers. The deck tracker is
 * built but never added, so it takes no part in resets or defeat checks.
 */
public class PlayerBasic extends AMtgBattleHelperPlayer {

    public PlayerBasic(int playerId, String playerName) {

        // Call the super constructor - Used to initialize the backing variables
        super(playerId, playerName);

        // Build out the default trackers for the player - Life, Planeswalker, Energy, and Poison

        // Life - Default 20 life and the active tracker
        IMtgTracker lifeTracker = new TrackerLife(20);
        addTracker(lifeTracker);
        // Life stays first in the list, so resetTrackers makes it active again.
        setActiveTracker(lifeTracker);

        // Planeswalker - Default 0
        IMtgTracker loyaltyCounter = new TrackerPlaneswalker(0);
        addTracker(loyaltyCounter);

        // Energy - Default 0
        IMtgTracker energyTracker = new TrackerEnergy(0);
        addTracker(energyTracker);

        // Poison - Default 10
        IMtgTracker poisonTracker = new TrackerPoison(10);
        addTracker(poisonTracker);

        // Deck - Created but not added to the player
        new TrackerDeck();

    }

}
