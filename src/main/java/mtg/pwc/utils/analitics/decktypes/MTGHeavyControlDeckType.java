/*
 * Subclass of the control type, so instanceof control checks match it.
 */
package mtg.pwc.utils.analitics.decktypes;

public class MTGHeavyControlDeckType extends MTGControlDeckType {

    @Override
    public String toString() {
        return "Heavy Control";
    }
}
