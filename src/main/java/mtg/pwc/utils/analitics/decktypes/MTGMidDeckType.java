/*
 * Mid deck type; toString gives its label, "Mid".
 */
package mtg.pwc.utils.analitics.decktypes;

public class MTGMidDeckType extends MTGDeckType {

    @Override
    public String toString() {
        return "Mid";
    }
}
