/*
 * Idle state. On entry it registers the owner with the event manager so the owner receives events,
 * then it waits for an EventStartWearConnection.
 */
package gdg.mtg.mtgdoctor.wear.logic.states;

import com.pelrero.android.utils.events.EventManager;
import com.pelrero.android.utils.fsm.interfaces.IFsmEvent;

import gdg.mtg.mtgdoctor.wear.logic.WearableOwner;
import gdg.mtg.mtgdoctor.wear.logic.events.EventStartWearConnection;

public class StateWearConnectionInitial extends AStateWearConnection {

    @Override
    public void onEnter(WearableOwner objectToManage) {
        super.onEnter(objectToManage);
        EventManager.getInstance().addObserver(objectToManage);
    }

    @Override
    public boolean onEvent(WearableOwner objectToManage, IFsmEvent event) {
        boolean result = super.onEvent(objectToManage, event);
        if(event instanceof EventStartWearConnection) {
            EventStartWearConnection startEvent = (EventStartWearConnection)event;
            // The start event carries the Context because the connecting state needs it to build
            // its client; each attempt gets a new state object.
            objectToManage.getFsm().changeState(new StateWearConnecting(startEvent.getContext()));
        }
        return result;
    }
}
