package mtg.pwc.utils.fragments.listeners;

/**
 * Represents a listener to control the selector fragments
 */
public interface ICardControlListener {

    /** Constants defining the button identifiers */
    public static final int BTN_LEFT = 0x01;
    /**
     * Each button is a distinct bit. ControlId lists no values, so nothing checks that callers
     * pass only these constants.
     */
    public static final int BTN_RIGHT = 0x02;

    /**
     * Represents a valid button identifier
     */
    public @interface ControlId {}

    /**
     * Represents a callback for when a control is pressed
     *
     * @param controlId See ControlId for valid control identifiers
     */
    void onControlPressed(@ControlId int controlId);

    /**
     * Determines if we should show the control
     *
     * @return  true    yes, false    no;
     */
    boolean shouldShowControl();
}
