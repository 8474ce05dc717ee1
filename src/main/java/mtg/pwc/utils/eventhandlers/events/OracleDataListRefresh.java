package mtg.pwc.utils.eventhandlers.events;

import mtg.pwc.utils.eventhandlers.MTGEvent;

/**
 * The oracle's in-play card list changed.
 */
public class OracleDataListRefresh extends MTGEvent
{
}
