/*
 * Control deck type; its subclass is heavy control.
 */
package mtg.pwc.utils.analitics.decktypes;

public class MTGControlDeckType extends MTGDeckType {

    @Override
    public String toString() {
        return "Control";
    }
}
