package mtg.pwc.utils.eventhandlers.events;

import mtg.pwc.utils.eventhandlers.MTGEvent;

/**
 * The battle helper's player list changed.
 */
public class BattleHelperListRefreshEvent extends MTGEvent
{
}
