package gdg.mtg.mtgdoctor.battlehelper.nexus.events;

import java.util.Observable;

/**
 * Simple event dispatcher built upon the Observable/Observer design pattern - Singleton implementation.
 *
 */

// Declare classes and interfaces - Declare that EventDispatcher extends Observable
public class EventDispatcher extends Observable {

    // Constructors - Private constructor for the singleton implementation
    private EventDispatcher() {

    }

    // Public Methods - Getter used to retrieve the instance to utilized the event dispatcher
    public static EventDispatcher getInstance() {

       // BEGIN: Implement getter method to retrieve the instance

        // Return the retrieved instance from the inner class
        return Holder.INSTANCE;

       // END: Implement getter method to retrieve the instance

    }

    // Method Overrides - Override the notifyObservers method
    @Override
    public void notifyObservers(Object data) {

        // BEGIN: Implement overriding notifyObservers method

        // Mark the dispatcher as changed so the observers are notified
        setChanged();

        // Delegate the notification to the super implementation
        super.notifyObservers(data);

        // END: Implement overriding notifyObservers method

    }

    // Inner classes - Create the holder class to provide the singleton capability to the event dispatcher
    private static class Holder {

        // BEGIN: Declare variable used to hold the instance of the event dispatcher - Declare as final

        private static final EventDispatcher INSTANCE = new EventDispatcher();

        // END: Declare variable used to hold the instance of the event dispatcher - Declare as final

    }

}
