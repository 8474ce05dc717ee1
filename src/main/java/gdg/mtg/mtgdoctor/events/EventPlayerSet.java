/*
 * Carries a decoded player from the listener service to observers, and the battle helper screen
 * redraws with it.
 */
package gdg.mtg.mtgdoctor.events;

import com.pelrero.android.utils.events.IEvent;

import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;

public class EventPlayerSet implements IEvent
{
    private IMtgBattleHelperPlayer mPlayerToSet;
    public EventPlayerSet(IMtgBattleHelperPlayer playerToLoad)
    {
        mPlayerToSet = playerToLoad;
    }
    public IMtgBattleHelperPlayer getPlayer()
    {
        return mPlayerToSet;
    }
}
