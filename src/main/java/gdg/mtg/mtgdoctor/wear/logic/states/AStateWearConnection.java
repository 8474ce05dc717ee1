/*
 * Base state for the wear connection state machine that drives a WearableOwner. It logs entry,
 * exit and each event under one tag, and its onEvent reports the event as unhandled. Subclasses
 * call these first and then change state through the owner's FSM.
 */
package gdg.mtg.mtgdoctor.wear.logic.states;

import com.pelrero.android.utils.fsm.interfaces.IFsmEvent;
import com.pelrero.android.utils.fsm.interfaces.IFsmState;
import com.pelrero.android.utils.loggers.LoggerManager;

import gdg.mtg.mtgdoctor.wear.logic.WearableOwner;

public class AStateWearConnection implements IFsmState<WearableOwner> {
    public static final String TAG = "FSM-Wear";
    @Override
    public void onEnter(WearableOwner objectToManage) {
        LoggerManager.getInstance().getLogger().debug(TAG, "OnEnter - " + getClass().getSimpleName());
    }

    @Override
    public void onUpdate(WearableOwner objectToManage, long elapsetTimeInMilli) {
        /* Do Nothing */
    }

    @Override
    public void onExit(WearableOwner objectToManage) {
        LoggerManager.getInstance().getLogger().debug(TAG, "OnExit - " + getClass().getSimpleName());
    }

    @Override
    public boolean onEvent(WearableOwner objectToManage, IFsmEvent event) {
        boolean result = false;
        LoggerManager.getInstance().getLogger().debug(TAG, "OnEvent - " + event.getClass().getSimpleName() + " In " + getClass().getSimpleName());
        return result;
    }
}
