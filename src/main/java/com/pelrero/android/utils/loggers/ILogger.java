package com.pelrero.android.utils.loggers;

/**
 * A place where log lines go.
 */
public interface ILogger
{
    void debug(String tag, String msg);

    void error(String tag, String msg);
}
