/*
 * Final state that tears the connection down on entry. It disconnects and clears the owner's
 * client when one is set, and removes the owner from the event manager. It then moves straight to
 * the initial state, whose entry registers the owner again.
 */
package gdg.mtg.mtgdoctor.wear.logic.states;

import com.google.android.gms.common.api.GoogleApiClient;
import com.pelrero.android.utils.events.EventManager;

import gdg.mtg.mtgdoctor.wear.logic.WearableOwner;

public class StateWearConnectionFinal extends AStateWearConnection {
    @Override
    public void onEnter(WearableOwner objectToManage) {
        super.onEnter(objectToManage);
        GoogleApiClient client = objectToManage.getWearableClient();
        if(client != null) {
            client.disconnect();
            objectToManage.setWearableClient(null);
        } else {
            objectToManage.setWearableClient(null);
        }
        EventManager.getInstance().deleteObserver(objectToManage);
        objectToManage.getFsm().changeState(new StateWearConnectionInitial());
    }
}
