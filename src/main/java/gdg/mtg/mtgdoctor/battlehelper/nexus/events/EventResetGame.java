package gdg.mtg.mtgdoctor.battlehelper.nexus.events;

/**
 * Asks for the whole game to be reset: every player of the current manager starts over.
 */
public class EventResetGame implements IEventNexusBattlerHelper {
}
