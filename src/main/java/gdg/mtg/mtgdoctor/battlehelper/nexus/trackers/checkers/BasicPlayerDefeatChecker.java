/*
 * Decides whether a tracker's count ends the game for a PlayerBasic, using fixed limits rather
 * than the tracker's own threshold. Any other player type is logged as an error and reported as
 * not lost. Null arguments are also reported as not lost.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.checkers;

import android.util.Log;

import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.PlayerBasic;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.IMtgTracker;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerDeck;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerLife;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerPoison;

@Deprecated
public class BasicPlayerDefeatChecker implements IDefeatChecker{
    /**
     * Poison loses at 10 or more; life and deck lose at 0 or below.
     */
    private static final int POISON_LIMIT = 10;
    private static final int LIFE_LIMIT = 0;
    private static final int DECK_LIMIT = 0;

    @Override
    public boolean checkPlayerLoss(IMtgBattleHelperPlayer player, IMtgTracker activeTracker) {
        boolean isPlayerLoss = false;

        if(player!=null && activeTracker!=null){
            // A wrong player type is logged and returns false rather than throwing.
            if(!(player instanceof PlayerBasic)){
                Log.e("DefeatChecker", this.getClass().getSimpleName() +
                        " - Incompatible Player Type: " + player.getClass().getSimpleName());
            }else{
                // Only the tracker passed in is tested. A player at 0 life is not reported as lost
                // if a poison tracker is the one passed.
                if(activeTracker instanceof TrackerPoison && activeTracker.getCount() >= POISON_LIMIT){
                    isPlayerLoss = true;
                }else if(activeTracker instanceof TrackerLife && activeTracker.getCount() <= LIFE_LIMIT){
                    isPlayerLoss = true;
                }else if(activeTracker instanceof TrackerDeck && activeTracker.getCount() <= DECK_LIMIT){
                    isPlayerLoss = true;
                }
            }
        }

        return isPlayerLoss;
    }
}
