package com.pelrero.android.utils.fsm.interfaces;

/**
 * The object whose state an {@link IFsm} changes.
 */
public interface IFsmOwner {
    IFsm getFsm();

    boolean onEvent(IFsmEvent event);
}
