// Stand-in for Google Play services, written for this project.
package com.google.android.gms.common.api;

/**
 * Success or failure of a call. It is also a Result of its own (DriveContents.commit returns one).
 */
public final class Status implements Result {
    public static final Status SUCCESS = new Status(true);
    public static final Status FAILURE = new Status(false);

    private final boolean mSuccess;

    private Status(boolean success) {
        mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
