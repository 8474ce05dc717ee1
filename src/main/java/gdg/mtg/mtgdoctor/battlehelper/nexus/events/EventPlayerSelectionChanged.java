package gdg.mtg.mtgdoctor.battlehelper.nexus.events;

/**
 * Tells that the game type or the set of active players changed; observers read the new
 * selection from the PlayerManagerFactory.
 */
public class EventPlayerSelectionChanged implements IEventNexusBattlerHelper {
}
