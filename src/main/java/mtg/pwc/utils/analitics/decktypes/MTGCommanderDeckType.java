/*
 * Commander deck type; toString gives its label, "Commander".
 */
package mtg.pwc.utils.analitics.decktypes;

public class MTGCommanderDeckType extends MTGDeckType {

    @Override
    public String toString() {
        return "Commander";
    }
}
