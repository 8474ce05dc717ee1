package mtg.pwc.utils.boards.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mtg.pwc.utils.EManaCostTypes;
import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.IMTGDeck;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.boards.IMTGBoard;
import mtg.pwc.utils.boards.IMTGBoardCardTracker;

/**
 * Singleton with deck-level helpers, plus the names of cards exempt from the copy limit.
 */
public class MtgDeckHelper {
	private static MtgDeckHelper INSTANCE = new MtgDeckHelper();
	private HashMap<String, Integer> limitFreeCards = new HashMap<String, Integer>();

	private MtgDeckHelper() {
		// Only the presence of the name as a key is checked, so the stored value is never read.
		// Matching is by exact, case-sensitive name.
		limitFreeCards.put("Relentless Rats", 0x0);
		limitFreeCards.put("Shadowborn Apostle", 0x0);
	}

	public static MtgDeckHelper getInstance() {
		return INSTANCE;
	}

	public Map<IMTGCard, Integer> getFlattenedBoard(
			final IMTGBoard boardToFlatten) {
		// A null board gives null instead of throwing.
		return boardToFlatten == null ? (null) : (boardToFlatten
				.flattenBoard());
	}

	/**
	 * Generates a map where the keys are the card's names instead of the card's
	 * trackers.
	 *
	 * @param cardPile
	 *            A single pile of cards. The funny thing is that it could be
	 *            either the hand or the deck or the grave...so I don't need a
	 *            method for these three specific piles, one should be enough!
	 *
	 * @return The <CARD_NAME> : <AMOUNT> pairs as detailed above
	 */
	public Map<String, Integer> getCardNameMapHelper(
			final Map<IMTGCard, Integer> cardPile) {

		Map<String, Integer> outMap;
		int amount;
		String cardName;

		outMap = new TreeMap<String, Integer>();

		// Different card objects with the same name are merged by adding their amounts. For
		// example, two entries of 3 and 1 give one entry of 4. The TreeMap keeps names in
		// alphabetical order.
		for (final IMTGCard card : cardPile.keySet()) {

			// Get the name, it will be the key for the map
			cardName = card.getCardName();

			// Check if the <KEY> is in the table already
			if (outMap.containsKey(cardName)) {
				// Get the current amount, and add this new amount to it
				amount = outMap.get(cardName).intValue();
				outMap.put(cardName, amount + cardPile.get(card).intValue());
			} else {
				outMap.put(cardName, cardPile.get(card));
			}

		}

		return (outMap);
	}

	/**
	 * Will return the card name as key and its amount on the current board. It
	 * is nothing else than a map with string = cardName - int = amount
	 * relationships.
	 *
	 * @param board The board to fill the map with
	 *
	 * @return A map with each name and the amount
	 */
	public Map<String, Integer> getCardNameMapHelper(final IMTGBoard board) {

		Map<String, Integer> outMap;
		int amount;
		String cardName;
		IMTGCard tempCard;

		outMap = new TreeMap<String, Integer>();

		// Counts each tracker's copies of its primary card only. Trackers sharing a name are added
		// into one entry.
		for (final IMTGBoardCardTracker tracker : board) {

			// Get the primary card to fill the table with an approximation of
			// cards
			tempCard = tracker.getPrimaryCard();

			// Get the name, it will be the key for the map
			cardName = tempCard.getCardName();

			// Check if the <KEY> is in the table already
			if (outMap.containsKey(cardName)) {
				// Get the current amount, and add this new amount to it
				amount = outMap.get(cardName).intValue();
				outMap.put(cardName,
						amount + tracker.getTotalCardAmount(tempCard));
			} else {
				outMap.put(cardName, tracker.getTotalCardAmount(tempCard));
			}

		}

		return (outMap);
	}

	/**
	 * Will return all the cards in the board that can produce the color passed
	 * as parameter. The color must be on its name, not the symbol, i.e. "Blue",
	 * "Red", "Green", etc.
	 *
	 * @param colorToSearch
	 *            The color to search
	 * @param board
	 *            The board to get the cards from, can be a partial card list
	 *            from the main list
	 *
	 * @return A list with all the cards that produce mana with the same color of
	 *         the provided name
	 */
	public List<IMTGCard> getCardsThatProduceMana(
			final String colorToSearch, final IMTGBoard board) {

		List<IMTGCard> cardsOut;
		IMTGCard tempCard;
		IMTGBoardCardTracker currentTracker;

		cardsOut = new ArrayList<IMTGCard>();

		for (final IMTGBoardCardTracker aBoardCardTracker : board) {

			currentTracker = aBoardCardTracker;
			// Walks every card inside each tracker, not just the primary one, so one tracker can
			// add several entries.
			for (final IMTGCard aIMTGCard : currentTracker) {
				tempCard = aIMTGCard;

				// If the card can "tap" for this mana, add it to the output
				if (tempCard.canProduceManaColor(tempCard
						.converColorToSymbol(colorToSearch))) {
					cardsOut.add(tempCard);
				}
			}
		}

		return (cardsOut);
	}

	/**
	 * Checks how much space there is still for adding more copies of the card.
	 * This method will always return a lot if the card is a basic land or a
	 * limit free card, this will make the card available all the time.
	 * Otherwise it will return how many copies are still missing to reach the
	 * maximum the user has set for that card.
	 * The space is in reference to both boards, main and side.
	 *
	 * @param cardToCheck
	 *            The card to check against
	 * @param deckToCheck
	 *            The deck instance that contains the boards to check
	 *
	 * @param maxAllowedCopies
	 *            The maximum number of copies the user can have for this card
	 *            in the deck
	 *            (will be ignored in case of basic lands and limit free cards)
	 *
	 * @return The space left for adding a new card, 20000 if it is a basic
	 *         land or a limit free card
	 */
	public int getSpaceLeftForCard(final IMTGCard cardToCheck,
			final MTGDeck deckToCheck, final int maxAllowedCopies) {
		int spaceOut;

		// Basic lands and limit-free cards skip counting and get 20000, large enough to act as
		// unlimited.
		if (cardToCheck.isBasicLand() || IsLimitFreeCard(cardToCheck)) {
			spaceOut = 20000;
		} else {
			// Main and side boards count together against one limit.
			spaceOut = getSpaceLeftForCard(cardToCheck,
					maxAllowedCopies,
					deckToCheck.getBoardMain(), deckToCheck.getBoardSide());
		}

		return (spaceOut);
	}

	/**
	 * Any number of boards share one limit, and the result never goes below zero. With a limit of
	 * 4 and 3 main plus 2 side copies, it returns 0, not -1.
	 */
	private int getSpaceLeftForCard(final IMTGCard cardToCheck,
			final int maxAllowedCopies,
			final IMTGBoard... boards) {
		int spaceOut;
		int[] copiesInBoard;
		int totalAcrossBoards;
		int boardIndex;
		IMTGBoard currBoard;

		spaceOut = 0;
		// Create the array that will keep the number of copies of this card
		// in each of the boards
		copiesInBoard = new int[boards.length];

		totalAcrossBoards = 0;

		// Count the copies of the card across all the boards
		for (boardIndex = 0; boardIndex < boards.length; boardIndex++) {
			// Get the current board
			currBoard = boards[boardIndex];

			// Check the current board for this card
			if (!currBoard.hasCard(cardToCheck.getCardName())) {
				copiesInBoard[boardIndex] = 0;
			}
			// This board has it, count the cards on it
			else {
				copiesInBoard[boardIndex] = currBoard
						.getTotalCardAmount(cardToCheck);
				totalAcrossBoards += copiesInBoard[boardIndex];
			}
		}

		// Check capacity for this card
		if (totalAcrossBoards < maxAllowedCopies) {
			spaceOut = maxAllowedCopies - totalAcrossBoards;
		}

		return spaceOut;
	}

	/**
	 * Checks whether or not the card passed as a parameter is a limit free
	 * card. Limit free cards do not have a restriction on the max amount you
	 * can add like regular cards.
	 * This also is true for basic lands.
	 *
	 * @param cardToCheck
	 *            The card to check if it's a basic land or a limit free card
	 *
	 * @return True if the card is either a basic land or a limit free card,
	 *         false otherwise
	 */
	public boolean IsLimitFreeCard(final IMTGCard cardToCheck) {
		// The basic land check is repeated here so this method gives the full answer on its own.
		return cardToCheck.isBasicLand() || limitFreeCards.containsKey(cardToCheck.getCardName());
	}

	/**
	 * Moves up to the requested amount of copies of a card from one board to
	 * another, limited by the copies present in the source board.
	 *
	 * @param card
	 *            The card to transfer
	 * @param ammount
	 *            The number of copies to transfer
	 * @param fromBoard
	 *            The board the copies are taken from
	 * @param toBoard
	 *            The board the copies are added to
	 *
	 * @return The number of copies actually transferred
	 */
	public int transferCardsFromBoard(final IMTGCard card, final int ammount,
			final IMTGBoard fromBoard, final IMTGBoard toBoard) {
		int maxRes;
		int totalCopiesFound;

		// Get the amount of cards in the source board
		totalCopiesFound = fromBoard.getCardAmount(card);

		// Check if we need all of them or less
		maxRes = ammount;
		// Clamps the request to what the source holds. For example, asking for 5 with 3 present
		// moves 3 and leaves 0.
		if (ammount > totalCopiesFound) {
			// This is the max of cards that the current board can give
			maxRes = totalCopiesFound;
		}

		// Leave the remaining copies in the source board
		totalCopiesFound -= maxRes;
		// The source is set to the exact remainder before the destination grows by the moved
		// count.
		fromBoard.setCardCopies(card, totalCopiesFound);

		// Add all the copies (any of them already existing will update the
		// counter)
		toBoard.addCardCopies(card, maxRes);

		return (maxRes);
	}

	public IMTGBoardCardTracker getCardTrackerFromDeck(final MTGDeck deck,
			final String cardName,
			final int groupSelected) {
		IMTGBoardCardTracker outCard;

		// Try to get the specified card from the corresponding group (main or
		// side); group 10 is the sideboard
		if (groupSelected == 10) {
			outCard = deck.getBoardSide().getTracker(cardName);
		} else {
			outCard = deck.getBoardMain().getTracker(cardName);

			// The card might have a split name so try to remove it and look for
			// it again
			if (outCard == null) {
				// Only the main board retries, using the trimmed text before "//". For example, "A
				// // B" is retried as "A".
				if (cardName.contains("//")) {
					final String subName = cardName.substring(0,
							cardName.indexOf("//")).trim();

					// Get the card by the front name only
					outCard = deck.getBoardMain().getTracker(subName);
				}
			}
		}

		return (outCard);
	}

	/**
	 * Group 10 routes to the sideboard, and any other group routes to the main deck. Returns
	 * whatever the chosen deck setter returns.
	 */
	public int setCardCopies(final MTGDeck deck, final IMTGCard selectedCard,
			final int groupSelected, final int amountToSet) {
		int outValue;

		// Group 10 is the sideboard
		if (groupSelected == 10) {
			outValue = deck.setSideBoardCardAmount(selectedCard, amountToSet);
		} else {
			outValue = deck.setDeckCardAmount(selectedCard, amountToSet);
		}

		return (outValue);
	}

	/**
	 * True when every colored symbol of the card is found among the commander's symbols or in its
	 * rules text. Always false when the deck has no commander.
	 */
	public boolean DoCardColorsMatchCommander(final IMTGDeck deck,
			final IMTGCard currCard) {
		boolean bOut;
		int symbolIndex;
		final IMTGBoardCardTracker mCommanderTracker = deck.getCommander();
		String[] manaCard;
		String manaStringCard;
		final String commanderManaString;
		final String colorlessSymbol;

		if (mCommanderTracker == null) {
			deck.isCommanderDeck();
		}

		if (mCommanderTracker != null) {
			// Get the mana string for the commander
			commanderManaString = mCommanderTracker
					.getPrimaryCard().getUniqueSymbols();

			// The land's produced colors stand in for a cost here. The leading space from
			// getLandColors is trimmed before splitting.
			if (currCard.isCardLand()) {
				// Convert current land symbols to the format I am comparing against
				manaStringCard = MtgCardHelper.getInstance()
						.getLandColors(currCard).trim();
			} else {
				manaStringCard = currCard.getUniqueSymbols();
			}

			// By default, assume it is a match
			bOut = true;
			// Compare each of the card symbols against the commander to tag as
			// a match or not
			manaCard = manaStringCard.split(" ");

			colorlessSymbol = EManaCostTypes.COST_TYPE_COLORLESS
					.getSymbol();
			// Numbers, X and the colorless symbol never cause a mismatch. A symbol also counts as
			// found when it appears in braces in the commander text, or next to just an opening or
			// just a closing brace.
			for (symbolIndex = 0; symbolIndex < manaCard.length; symbolIndex++) {

				// Check that each card color that is not the colorless symbol,
				// X or a number is on the commander color
				// TODO,ADD SUPPORT FOR HYBRID MANA SYMBOLS
				if (!isNumber(manaCard[symbolIndex])
						&& !manaCard[symbolIndex].equals("X")
						&& !manaCard[symbolIndex].equals(colorlessSymbol)
						&& !commanderManaString
								.contains(manaCard[symbolIndex])
						&& !mCommanderTracker.getPrimaryCard()
								.getCardText()
								.contains("{" + manaCard[symbolIndex] + "}")
						&& !mCommanderTracker.getPrimaryCard()
								.getCardText().contains("{" + manaCard[symbolIndex])
						&& !mCommanderTracker.getPrimaryCard()
								.getCardText().contains(manaCard[symbolIndex] + "}")
				) {

					bOut = false;
				}
			}

		} else {
			// No commander means it cannot be the same colors
			bOut = false;
		}

		return bOut;
	}

	/**
	 * Check if the string is actually a number or not.
	 *
	 * @param num
	 *            The string to convert to number
	 *
	 * @return True if the number conversion worked, false otherwise
	 */
	private boolean isNumber(final String num) {
		// Anything Double.parseDouble accepts counts, for example "2" or "1.5". Any text it
		// rejects, or null, returns false because the exception is swallowed.
		boolean numOut = false;

		try {
			Double.parseDouble(num);
			numOut = true;
		} catch (final Exception e) {
		}

		return (numOut);
	}

}
