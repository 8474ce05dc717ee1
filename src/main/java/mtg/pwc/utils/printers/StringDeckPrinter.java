/*
 * Builds a plain-text listing of a deck: a name line, a description line, one block per non-empty
 * card group with its title and count-name rows, and a closing credit line. The name, description,
 * group-title and credit lines are prefixed with the configurable escape sequence, while card rows
 * are not. Groups follow the order given by MTGCardGroupsInfoManager, and the group named
 * Sideboard reads its counts from the sideboard.
 */
package mtg.pwc.utils.printers;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGCardGroupsInfoManager;
import mtg.pwc.utils.MTGDeck;

public class StringDeckPrinter implements IDeckPrettyPrinter<StringBuilder> {
    /**
     * The prefix put before each header-style line; a change made through the setter applies from
     * the next printDeck call.
     */
    private String mEscapeSequence = "";

    public StringDeckPrinter(String escapeSequence) {
        mEscapeSequence = escapeSequence;
    }

    public void setEscapeSequence(String escapeSequence) {
        mEscapeSequence = escapeSequence;
    }

    public String getEscapeSequence() {
        return mEscapeSequence;
    }

    @Override
    public StringBuilder printDeck(MTGDeck deckToWrite) {
        StringBuilder strBuild = new StringBuilder();

        // A null deck yields an empty builder rather than null.
        if (deckToWrite != null) {

            // Always use a Unix line separator
            String newLine = "\n";
            String deckName = deckToWrite.getName();
            String deckDesc = deckToWrite.getDescription();

            strBuild.append(mEscapeSequence);
            strBuild.append("Deck Name: ");
            strBuild.append(deckName);

            strBuild.append(newLine);

            strBuild.append(mEscapeSequence);
            strBuild.append("Deck Description: ");
            strBuild.append(deckDesc);

            strBuild.append(newLine);

            writeDeckGroups(deckToWrite, strBuild);

            strBuild.append(newLine);

            strBuild.append(mEscapeSequence);
            strBuild.append("Deck Created In MTGDoctor");

        }

        return strBuild;
    }

    private void writeDeckGroups(MTGDeck deckToWrite, StringBuilder strBuild) {

        String[] groups = MTGCardGroupsInfoManager.getInstance().getGroupTypes();

        for (int i = 0; i < groups.length; i++) {
            String group = groups[i];
            List<MTGCard> groupCards = deckToWrite.getCardsInGroup(group);
            TreeMap<MTGCard, Integer> temp = new TreeMap<MTGCard, Integer>();

            // Only this exact group name selects sideboard copy counts, and all other groups use
            // main-deck counts.
            boolean isSideboard = group.equals("Sideboard");

            for (MTGCard card : groupCards) {
                if (isSideboard) {
                    temp.put(card, deckToWrite.getCopiesForCardInSideboard(card));
                } else {
                    temp.put(card, deckToWrite.getCopiesForCardInDeck(card));
                }

            }

            String label = group;
            writeCardsPerCategory(deckToWrite, temp, label, strBuild);
        }
    }

    private void writeCardsPerCategory(MTGDeck deckToWrite, Map<MTGCard, Integer> cardPile, String label, StringBuilder strBuild) {
        String newLine = "\n";
        Map<String, Integer> deck = deckToWrite.getCardNameMapHelper(cardPile);

        // Each non-empty group starts with a blank line and then its title ending in a colon, for
        // example "Creatures:".
        if (cardPile.size() > 0) {
            strBuild.append(newLine);

            strBuild.append(mEscapeSequence);
            strBuild.append(label);
            strBuild.append(":");
            strBuild.append(newLine);
        }

        for (String cardName : deck.keySet()) {
            // Each row is the count, a space and the name, such as "4 Name", with no padding and
            // "\n" at the end.
            strBuild.append(deck.get(cardName));
            strBuild.append(" ");
            strBuild.append(cardName);
            strBuild.append(newLine);
        }

    }
}
