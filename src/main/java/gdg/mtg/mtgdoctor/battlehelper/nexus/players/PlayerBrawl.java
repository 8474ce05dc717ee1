/*
 * Brawl player that sets up its counters in the constructor through the base class's addTracker,
 * in this order. First comes a life tracker starting at 30, which becomes the active tracker. Then
 * come planeswalker loyalty, commander cast-count and energy trackers starting at 0, and a poison
 * tracker built with 10.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.players;

import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.IMtgTracker;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerCommanderCastTimes;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerDeck;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerEnergy;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerLife;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerPlaneswalker;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerPoison;

public class PlayerBrawl extends AMtgBattleHelperPlayer
{
    public PlayerBrawl(int playerId, String playerName)
    {
        super(playerId, playerName);
        IMtgTracker lifeTracker = new TrackerLife(30);
        addTracker(lifeTracker);
        setActiveTracker(lifeTracker);


        IMtgTracker loyaltyCounter = new TrackerPlaneswalker(0);
        addTracker(loyaltyCounter);

        IMtgTracker commanderTimesTracker = new TrackerCommanderCastTimes(0);
        addTracker(commanderTimesTracker);

        IMtgTracker energyTracker = new TrackerEnergy(0);
        addTracker(energyTracker);

        IMtgTracker poisonTracker = new TrackerPoison(10);
        addTracker(poisonTracker);

        TrackerDeck deckTracker = new TrackerDeck(60);

    }
}
