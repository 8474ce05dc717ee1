package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.checkers;

import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.IMtgTracker;

/**
 * Tells whether a player has lost, given the tracker that just changed.
 */
public interface IDefeatChecker {

    boolean checkPlayerLoss(IMtgBattleHelperPlayer player, IMtgTracker activeTracker);
}
