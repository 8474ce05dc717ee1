// Stand-in for Google Play services, written for this project.
package com.google.android.gms.common.api;

/**
 * The result of a call. The stand-in does every call's work when the call is made (on the caller's
 * thread), so the result is already here: a callback is run at once, and await returns it.
 */
public class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }

    public R await() {
        return mResult;
    }
}
