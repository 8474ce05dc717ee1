// Stand-in for Google Play services, written for this project.
package com.google.android.gms.common;

import android.app.PendingIntent;

/**
 * Why a client could not connect. The stand-in client always connects, so nothing creates one
 * today; it carries an error code and an optional intent that could fix the problem.
 */
public class ConnectionResult {
    private final int mErrorCode;
    private final PendingIntent mResolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    public PendingIntent getResolution() {
        return mResolution;
    }
}
