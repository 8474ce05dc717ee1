package gdg.mtg.mtgdoctor.wear.logic;

import com.google.android.gms.common.api.GoogleApiClient;
import com.pelrero.android.utils.fsm.interfaces.IFsm;
import com.pelrero.android.utils.fsm.interfaces.IFsmEvent;
import com.pelrero.android.utils.fsm.interfaces.IFsmOwner;

/**
 * Owner of the wearable connection state machine; keeps the client once it is connected.
 */
public interface IWearableOwner extends IFsmOwner {

    @Override
    IFsm getFsm();

    @Override
    boolean onEvent(IFsmEvent event);

    void setWearableClient(GoogleApiClient client);

    GoogleApiClient getWearableClient();
}
