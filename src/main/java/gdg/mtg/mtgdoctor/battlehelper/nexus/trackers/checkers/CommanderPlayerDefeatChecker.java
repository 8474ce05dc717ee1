/*
 * Tests a tracker's count against fixed limits to decide whether a PlayerCommander has lost. Any
 * other player type, or a null argument, gives false; the wrong type is also logged as an error.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.checkers;

import android.util.Log;

import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.PlayerCommander;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.IMtgTracker;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerDeck;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerLife;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerPoison;

@Deprecated
public class CommanderPlayerDefeatChecker implements IDefeatChecker {
    /**
     * Poison loses at 15 or more here, not 10 as for PlayerBasic; life and deck still lose at 0 or
     * below.
     */
    private static final int POISON_LIMIT = 15;
    private static final int LIFE_LIMIT = 0;
    private static final int DECK_LIMIT = 0;


    @Override
    public boolean checkPlayerLoss(IMtgBattleHelperPlayer player, IMtgTracker activeTracker) {
        boolean isPlayerLoss = false;

        if(player!=null && activeTracker!=null){
            // The exact player type matters because each checker holds its own limits.
            if(!(player instanceof PlayerCommander)){
                Log.e("DefeatChecker", this.getClass().getSimpleName() +
                        " - Incompatible Player Type: " + player.getClass().getSimpleName());
            }else{
                // Only the one tracker passed in is checked. For example, life 0 with the poison
                // tracker passed returns false.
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
