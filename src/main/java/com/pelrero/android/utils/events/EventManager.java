package com.pelrero.android.utils.events;

import java.util.Observable;

/**
 * Host of a singleton using the Observer pattern that facilitates the propagation of generic events to subscribed
 * objects.  Utilizes Java's included Observer framework including the triggers.
 * 
 */
public class EventManager extends Observable {
    // Classes
    private static final class Holder {
        public static final EventManager INSTANCE = new EventManager();
    }

    // Constructors
    private EventManager() {
    }

    // Public Static Methods

    /**
     * Provides access to the singleton.
     * 
     * @return The singleton.
     */
    public static EventManager getInstance() {
        return Holder.INSTANCE;
    }

    // Base Overrides

    /**
     * Extends the base behavior by automatically setting the "changed" flag.
     * 
     * {@inheritDoc}
     */
    @Override
    public void notifyObservers(Object data) {
        // Observable skips notification unless the changed flag is set. Setting it here makes
        // every call reach subscribers, and the base call clears the flag again.
        setChanged();
        super.notifyObservers(data);
    }
}
