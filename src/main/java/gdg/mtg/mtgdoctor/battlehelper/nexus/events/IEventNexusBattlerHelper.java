package gdg.mtg.mtgdoctor.battlehelper.nexus.events;

/**
 * Marks the events of the battle helper that go through the EventDispatcher.
 */
public interface IEventNexusBattlerHelper {
}
