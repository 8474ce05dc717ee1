package gdg.mtg.mtgdoctor.events;

import com.pelrero.android.utils.events.IEvent;

/**
 *  Posted when the phone asks the battle helper to close.
 */
public class EventCloseBattleHelper implements IEvent
{
    //INTENTIONALLY LEFT BLANK
}
