/*
 * Aggro deck type; toString gives its label, "Aggro".
 */
package mtg.pwc.utils.analitics.decktypes;

public class MTGAggroDeckType extends MTGDeckType {

    @Override
    public String toString() {
        return "Aggro";
    }
}
