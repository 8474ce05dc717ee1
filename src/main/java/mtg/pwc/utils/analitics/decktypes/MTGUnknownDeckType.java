/*
 * Unknown deck type; toString gives its label, "Unknown".
 */
package mtg.pwc.utils.analitics.decktypes;

public class MTGUnknownDeckType extends MTGDeckType {

    @Override
    public String toString() {
        return "Unknown";
    }
}
