package com.pelrero.android.utils.loggers;

/**
 * Host that maintains a global access to an {@link ILogger} entity.  Simply call {@link #setLogger(ILogger)} on the
 * Singleton {@link #getInstance()} and you can flip the persistent logger being used.
 * 
 */
public class LoggerManager {
    // Classes
    private static final class Holder {
        /**
         * The holder class defers creating the manager until the first getInstance call.
         */
        public static final LoggerManager INSTANCE = new LoggerManager();
    }

    // Members
    private ILogger mCurrLogger;

    // Constructors
    private LoggerManager() {
        // Starts with a LogcatLogger so getLogger returns a usable logger before any setLogger
        // call.
        mCurrLogger = new LogcatLogger();
    }

    // Public Static Methods (Singleton Access)

    /**
     * Provides access to the manager.
     * 
     * @return The manager.
     */
    public static LoggerManager getInstance() {
        return Holder.INSTANCE;
    }

    // Public Methods

    /**
     * Permanently sets the {@link ILogger} that will be returned from the use of {@link #getLogger()}.
     * 
     * @param logger
     *            The logger to use.
     */
    public void setLogger(ILogger logger) {
        // The argument is stored as is, so a null here makes later getLogger calls return null.
        mCurrLogger = logger;
    }

    /**
     * Acts as a constant access to the currently assigned logger.
     * 
     * @return The logger information can be logged to.
     */
    public ILogger getLogger() {
        return mCurrLogger;
    }

}
