package com.pelrero.android.utils.fsm.interfaces;

/**
 * An event that an {@link IFsm} hands to its current state.
 */
public interface IFsmEvent {
}
