package com.pelrero.android.utils.fsm.interfaces;

/**
 * One state of an {@link IFsm}, acting on the owner.
 */
public interface IFsmState<T> {
    void onEnter(T owner);

    void onUpdate(T owner, long time);

    void onExit(T owner);

    boolean onEvent(T owner, IFsmEvent event);
}
