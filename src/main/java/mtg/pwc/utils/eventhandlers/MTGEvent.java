package mtg.pwc.utils.eventhandlers;

/**
 * Base of the events that MTGActivityNotifier hands to its receivers.
 */
public abstract class MTGEvent
{
}
