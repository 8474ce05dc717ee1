/*
 * Sends debug lines to logcat's debug level and error lines to its error level, keeping tag and
 * message.
 */
package com.pelrero.android.utils.loggers;

import android.util.Log;

/**
 * Logs to Android's logcat.
 */
public class LogcatLogger implements ILogger
{
    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
