package gdg.mtg.mtgdoctor.wear.logic.events;

import gdg.mtg.mtgdoctor.wear.IWearEvent;

/**
 * Asks a connected wearable link to disconnect.
 */
public class EventStopWearConnection implements IWearEvent {
}
