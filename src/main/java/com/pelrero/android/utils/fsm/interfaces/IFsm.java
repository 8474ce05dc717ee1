package com.pelrero.android.utils.fsm.interfaces;

/**
 * A state machine that moves its owner between states.
 */
public interface IFsm<T extends IFsmOwner> {
    void changeState(IFsmState<T> nextState);

    boolean onEvent(IFsmEvent event);

    void onUpdate(long time);

    IFsmState<T> getCurrentState();

    T getOwner();
}
