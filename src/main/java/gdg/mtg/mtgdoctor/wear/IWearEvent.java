package gdg.mtg.mtgdoctor.wear;

import com.pelrero.android.utils.fsm.interfaces.IFsmEvent;

/**
 * Marks the events of the wearable connection state machine.
 */
public interface IWearEvent extends IFsmEvent {
}
