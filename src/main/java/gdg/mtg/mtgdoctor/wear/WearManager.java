package gdg.mtg.mtgdoctor.wear;

import gdg.mtg.mtgdoctor.wear.logic.WearableOwner;
import gdg.mtg.mtgdoctor.wear.logic.states.StateWearConnectionInitial;

/**
 * Process-wide holder of the wearable link. Its owner's state machine starts in
 * StateWearConnectionInitial, where it waits for an EventStartWearConnection; until then messages
 * sent to it are only logged.
 */
public class WearManager {

    private WearableOwner mOwner;

    private WearManager() {
        mOwner = new WearableOwner();
        mOwner.getFsm().changeState(new StateWearConnectionInitial());
    }

    public static WearManager getInstance() {
        return Holder.INSTANCE;
    }

    public WearableOwner getOwner() {
        return mOwner;
    }

    private static class Holder {
        private static final WearManager INSTANCE = new WearManager();
    }
}
