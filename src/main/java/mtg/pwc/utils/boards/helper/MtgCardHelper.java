package mtg.pwc.utils.boards.helper;

import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.EManaCostTypes;
import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.boards.IMTGBoard;
import mtg.pwc.utils.boards.IMTGBoardCardTracker;

/**
 * Stateless singleton with card-level helpers.
 */
public class MtgCardHelper {

    private static MtgCardHelper INSTANCE = new MtgCardHelper();

    public static MtgCardHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Will return the string with the symbols associated with each type of
     * land that the parameter card represents.
     *
     * @param currCard
     *            The card to get its land type string
     * @return A string with the mana symbols for all the colors this card can
     *         produce
     */
    public String getLandColors(final IMTGCard currCard) {
        String typeOut;
        final String cardType;

        // Null cards and non-land cards both yield an empty string.
        if (currCard == null) {
            typeOut = "";
        } else {
            if (!currCard.isCardLand()) {
                typeOut = "";
            } else {
                cardType = currCard.getCardType();
                typeOut = "";

                // Each color is detected when the type text contains the first land subtype listed
                // for that color. Every match appends a space plus the symbol, so a non-empty
                // result starts with a space.
                if (cardType.contains(EManaCostTypes.COST_TYPE_BLUE.getTypeLand()[0])) {
                    typeOut += " " + EManaCostTypes.COST_TYPE_BLUE.getSymbol();
                }

                if (cardType.contains(EManaCostTypes.COST_TYPE_RED.getTypeLand()[0])) {
                    typeOut += " " + EManaCostTypes.COST_TYPE_RED.getSymbol();
                }

                if (cardType.contains(EManaCostTypes.COST_TYPE_BLACK.getTypeLand()[0])) {
                    typeOut += " " + EManaCostTypes.COST_TYPE_BLACK.getSymbol();
                }

                if (cardType.contains(EManaCostTypes.COST_TYPE_GREEN.getTypeLand()[0])) {
                    typeOut += " " + EManaCostTypes.COST_TYPE_GREEN.getSymbol();
                }

                if (cardType.contains(EManaCostTypes.COST_TYPE_WHITE.getTypeLand()[0])) {
                    typeOut += " " + EManaCostTypes.COST_TYPE_WHITE.getSymbol();
                }
            }
        }

        return typeOut;
    }

    /**
     * Will return all the cards in the board passed as parameter that have in
     * their mana cost (symbols) the color passed as parameter, one entry per
     * copy.
     *
     * @param itBoard
     *            The board to search the cards with the same color from
     * @param colorToSearch
     *            The color that the cards being retrieved should have in their
     *            mana cost
     * @return A list of all the cards with the specified color in their mana
     *         cost symbols
     */
    public List<IMTGCard> getCardsWithColorInCost(final IMTGBoard itBoard, final String colorToSearch) {
        IMTGCard tempCardPtr;
        int totalCardCount;
        List<IMTGCard> cardsOut = new ArrayList<>();

        // Precondition: itBoard is non-null and every tracker has a primary card.
        for (final IMTGBoardCardTracker cardTracker : itBoard) {

            tempCardPtr = cardTracker.getPrimaryCard();

            // Only the primary card of each tracker is tested for the color.
            if (tempCardPtr.getManaAMount(colorToSearch) > 0) {

                // The same card reference is added once per copy. For example, a tracker holding 3
                // copies adds three identical entries.
                totalCardCount = cardTracker.getTotalCardAmount(tempCardPtr);
                while (totalCardCount > 0) {
                    cardsOut.add(tempCardPtr);
                    totalCardCount--;
                }
            }
        }

        return cardsOut;
    }

}
