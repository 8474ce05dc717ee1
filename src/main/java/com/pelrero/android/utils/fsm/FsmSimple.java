package com.pelrero.android.utils.fsm;

import com.pelrero.android.utils.fsm.interfaces.IFsm;
import com.pelrero.android.utils.fsm.interfaces.IFsmEvent;
import com.pelrero.android.utils.fsm.interfaces.IFsmOwner;
import com.pelrero.android.utils.fsm.interfaces.IFsmState;

/**
 * Defines a very simple (and limited) Fsm that has access to the states owner and knows the previous state.  This Fsm
 * has nothing in the way of blocking or other more advanced features such as interuptions.
 * 
 * @param <T>
 *            The {@link IFsmOwner} that this Fsm transitions.
 */
public class FsmSimple<T extends IFsmOwner> implements IFsm<T> {
    // Members

    /** The current state this Fsm is in. */
    private IFsmState<T> mCurrentState;

    /** The states previous to this one. */
    private IFsmState<T> mPrevState;

    /** The owner that we will be changing state for. */
    private T mFsmOwner;

    // Constructors

    /**
     * Constructs a simple Fsm class that will work with the provided owner.
     * 
     * @param owner
     */
    public FsmSimple(T owner) {
        mFsmOwner = owner;
    }

    // Base Overrides (IFsm)

    @Override
    public void changeState(IFsmState<T> nextState) {
        // The outgoing state exits before the switch, so it still sees the owner as it left it. On
        // the first change there is no current state to exit.
        if (null != mCurrentState) {
            mCurrentState.onExit(mFsmOwner);
        }

        // A null nextState leaves the machine without a state. Events then report unhandled and
        // updates do nothing until another change.
        mPrevState = mCurrentState;
        mCurrentState = nextState;
        if (null != mCurrentState) {
            mCurrentState.onEnter(mFsmOwner);
        }
    }

    @Override
    public boolean onEvent(IFsmEvent event) {
        // With no current state, every event counts as unhandled.
        return (null == mCurrentState) ? false : mCurrentState.onEvent(mFsmOwner, event);
    }

    @Override
    public void onUpdate(long time) {
        if (null != mCurrentState) {
            mCurrentState.onUpdate(mFsmOwner, time);
        }
    }

    @Override
    public IFsmState<T> getCurrentState() {
        return mCurrentState;
    }

    @Override
    public T getOwner() {
        return mFsmOwner;
    }
}
