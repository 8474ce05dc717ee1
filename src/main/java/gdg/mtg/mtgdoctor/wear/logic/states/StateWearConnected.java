/*
 * Connected state, whose client is the one held by the owner. A stop event disconnects and moves
 * to the final state. A send-message event asks for the connected nodes and leaves it to a
 * callback to send the event's path and data to them.
 */
package gdg.mtg.mtgdoctor.wear.logic.states;

import com.google.android.gms.wearable.Wearable;
import com.pelrero.android.utils.fsm.interfaces.IFsmEvent;

import gdg.mtg.mtgdoctor.wear.callbacks.SendMessageNodeCallback;
import gdg.mtg.mtgdoctor.wear.logic.WearableOwner;
import gdg.mtg.mtgdoctor.wear.logic.events.EventStopWearConnection;
import gdg.mtg.mtgdoctor.wear.logic.events.EventWearSendMessage;

public class StateWearConnected extends AStateWearConnection {

    @Override
    public boolean onEvent(WearableOwner objectToManage, IFsmEvent event) {
        boolean result = super.onEvent(objectToManage, event);
        // Only the stop event is reported as handled. The final state disconnects again and clears
        // the owner's client, so the client is dropped only after this point.
        if(event instanceof EventStopWearConnection) {
            result = true;
            objectToManage.getWearableClient().disconnect();
            objectToManage.getFsm().changeState(new StateWearConnectionFinal());
        } else if(event instanceof EventWearSendMessage) {
            EventWearSendMessage wearMsgEvent = (EventWearSendMessage)event;
            SendMessageNodeCallback callback = new SendMessageNodeCallback(objectToManage.getWearableClient(), wearMsgEvent.getPath(), wearMsgEvent.getData());
            // The node lookup is asynchronous, so the message goes out later from the callback,
            // not before onEvent returns.
            Wearable.NodeApi.getConnectedNodes(objectToManage.getWearableClient()).setResultCallback(callback);
        }
        return result;
    }
}
