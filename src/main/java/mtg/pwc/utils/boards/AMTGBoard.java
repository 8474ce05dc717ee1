/*
 * Keeps a board's cards as one tracker per card name, stored in an insertion-ordered list and in a
 * name-keyed map, and optionally registered with a grouper. The list serves iteration, id lookup
 * and totals; the map serves name lookups, amount queries and mutations. trackTracker and
 * untrackTracker update the map, the list and the grouper together. The add, set and remove
 * methods call them when a name first appears or its tracker's total reaches zero. Filter queries
 * and flattenBoard walk the map and report each tracker's primary card with the tracker's total
 * amount, in TreeMaps ordered by the cards' natural ordering.
 */
package mtg.pwc.utils.boards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.IMTGDeck;
import mtg.pwc.utils.boards.filters.CardFilterIsArtifact;
import mtg.pwc.utils.boards.filters.CardFilterIsCreature;
import mtg.pwc.utils.boards.filters.CardFilterIsEnchantment;
import mtg.pwc.utils.boards.filters.CardFilterIsInstant;
import mtg.pwc.utils.boards.filters.CardFilterIsLand;
import mtg.pwc.utils.boards.filters.CardFilterIsNotLand;
import mtg.pwc.utils.boards.filters.CardFilterIsPlaneswalker;
import mtg.pwc.utils.boards.filters.CardFilterIsSorcery;
import mtg.pwc.utils.boards.filters.CardFilterIsSpellCards;
import mtg.pwc.utils.boards.filters.ICardFilter;
import mtg.pwc.utils.boards.group.IBoardGrouping;

public abstract class AMTGBoard implements IMTGBoard {

	/**
	 * The deck this board belongs to, set from outside through setOwner.
	 */
	protected IMTGDeck mOwner;
	/**
	 * Integer.MAX_VALUE means no size cap; every constructor resets it to this before applying its
	 * own argument.
	 */
	protected int mMaxAllowedSize = Integer.MAX_VALUE;
	protected int mMaxCopiesAllowed = 4;

	// TODO: may need to use a TreeMap method of keeping the secondary indexing internal
	protected List<IMTGBoardCardTracker> mCardsInBoard = new ArrayList<IMTGBoardCardTracker>();

	// TODO: may need to migrate to use a more deterministic secondary indexing scheme
	// also could extend tree set secondary index to object
	protected Map<String, IMTGBoardCardTracker> mCardsInBoardHelper = new HashMap<String, IMTGBoardCardTracker>();


	/**
	 * May be null, for example when built with the int-only constructor; tracking then skips
	 * grouping and getGrouper returns null.
	 */
	protected IBoardGrouping mBoardGrouper;

	public IMTGDeck getOwner() {
		return mOwner;
	}

	public void setOwner(IMTGDeck owner) {
		this.mOwner = owner;
	}

	/**
	 * Every other constructor chains here through this(), so the size starts uncapped before any
	 * argument is applied.
	 */
	public AMTGBoard() {
		mMaxAllowedSize = Integer.MAX_VALUE;
	}

	public AMTGBoard(IBoardGrouping boardGrouper) {
		this();
		this.mBoardGrouper = boardGrouper;
	}

	public AMTGBoard(int maxAllowedCards) {
		this();
		this.mMaxAllowedSize = maxAllowedCards;
	}

	/**
	 * Chains through the grouper constructor and then overrides the uncapped size with the given
	 * maximum.
	 */
	public AMTGBoard(IBoardGrouping boardTracker, int maxBoardSize) {
		this(boardTracker);
		this.mMaxAllowedSize = maxBoardSize;
	}
	/**
	 * Get the card tracker which is in charge of that card
	 *
	 * @param cardMultiverseId id of the card to look for
	 * @return the tracker holding the card, or null if none does
	 */
	public IMTGBoardCardTracker getTrackerById(String cardMultiverseId) {
		// Scans the list in insertion order and returns the first tracker reporting the id, or
		// null.
		IMTGBoardCardTracker result = null;

		for (IMTGBoardCardTracker boardTracker : mCardsInBoard) {
			if (boardTracker.hasCardWithId(cardMultiverseId)) {
				result = boardTracker;
				break;
			}
		}

		return result;
	}

	/**
	 * Finds the tracker by card name, then asks it for that exact card's amount; a null card or an
	 * unknown name gives 0.
	 */
	public int getCardAmount(IMTGCard targetCard) {
		int result = 0;

		if (null != targetCard) {
			String trackingIdentifier = targetCard.getCardName();
			IMTGBoardCardTracker cardTracker = mCardsInBoardHelper.get(trackingIdentifier);
			if (cardTracker != null) {
				result = cardTracker.getCardAmount(targetCard);
			}
		}

		return result;
	}

	/**
	 * Same name lookup as getCardAmount, but asks the tracker for its total amount instead.
	 */
	public int getTotalCardAmount(IMTGCard targetCard) {
		int result = 0;

		if (null != targetCard) {
			String trackingIdentifier = targetCard.getCardName();
			IMTGBoardCardTracker cardTracker = mCardsInBoardHelper.get(trackingIdentifier);
			if (cardTracker != null) {
				result = cardTracker.getTotalCardAmount(targetCard);
			}
		}

		return result;
	}


	/**
	 * Sums each tracker's total measured against its primary card; an empty board gives 0.
	 */
	public int getTotalAmountOfCardsInBoard() {
		int sum = 0;
		for (IMTGBoardCardTracker cardTracker : mCardsInBoard) {
			sum += cardTracker.getTotalCardAmount(cardTracker.getPrimaryCard());
		}
		return sum;
	}

	public int getTotalUniqueCardsInBoard() {
		return mCardsInBoard.size();
	}

	public boolean hasCard(String cardName) {
		return mCardsInBoardHelper.containsKey(cardName);
	}

	/**
	 * Returns the requested copy count, or 0 for a null card, without checking how many copies the
	 * tracker accepted. Copies are added before a new tracker is registered, so the tracker
	 * already holds the card when the map, list and grouper first see it.
	 */
	public int addCardCopies(IMTGCard cardToAdd, int copies) {
		int result = copies;
		if (null == cardToAdd) {
			result = 0;
		} else {
			String trackingIdentifier = cardToAdd.getCardName();
			IMTGBoardCardTracker cardTracker = mCardsInBoardHelper.get(trackingIdentifier);
			boolean trackerCreated = false;

			// new card being tracked
			if (cardTracker == null) {
				cardTracker = new MTGBoardCardTracker(trackingIdentifier);
				trackerCreated = true;
			}

			//TODO: make this safer
			cardTracker.addCardCopies(cardToAdd, copies);

			// make sure we are tracking this at all
			if (trackerCreated) {
				trackTracker(cardTracker);
			}
		}

		return result;
	}

	// set
	public int setCardCopies(IMTGCard cardToSet, int copies) {
		// An unknown name with positive copies is delegated to addCardCopies. Otherwise an
		// existing tracker is set and untracked if its total drops to 0. Setting 0 on an unknown
		// name finds no tracker and returns 0; setting 0 on a card held 3 times removes its
		// tracker from the board.
		int result = 0;
		if (null != cardToSet) {
			String trackingIdentifier = cardToSet.getCardName();

			if (!mCardsInBoardHelper.containsKey(trackingIdentifier) && copies > 0) {
				result = addCardCopies(cardToSet, copies);
			} else {
				IMTGBoardCardTracker cardTracker = mCardsInBoardHelper.get(trackingIdentifier);

				if (cardTracker != null) {
					result = cardTracker.setCardCopies(cardToSet, copies);

					if (cardTracker.getTotalCardAmount(cardToSet) == 0) {
						untrackTracker(cardTracker);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Callers only pass trackers whose name is not yet in the map, which keeps the map and list
	 * holding the same trackers.
	 */
	protected void trackTracker(IMTGBoardCardTracker cardTracker) {
		if (null != cardTracker) {
			cardTracker.setOwner(this);

			String cardName = cardTracker.getCardName();

			mCardsInBoardHelper.put(cardName, cardTracker);
			mCardsInBoard.add(cardTracker);


			if (null != mBoardGrouper) {
				mBoardGrouper.trackInGroup(cardTracker);
			}
		}
	}

	/**
	 * Clears the owner and drops the tracker from the map, the list and the grouper; returns the
	 * tracker, or null when given null.
	 */
	protected IMTGBoardCardTracker untrackTracker(IMTGBoardCardTracker cardTracker ) {
		IMTGBoardCardTracker result = null;

		if (null == cardTracker) {
			// pass
		} else {
			result = cardTracker;
			cardTracker.setOwner(null);

			String cardName = cardTracker.getCardName();
			mCardsInBoardHelper.remove(cardName);
			mCardsInBoard.remove(cardTracker);

			if (null != mBoardGrouper) {
				mBoardGrouper.untrackFromGroup(cardTracker);
			}
		}

		return result;
	}

	/**
	 * After the tracker removes the card, the whole tracker is untracked only when the remaining
	 * total is 0.
	 */
	public void removeCard(IMTGCard cardToRemove) {
		if (cardToRemove != null) {
			String trackingIdentifier = cardToRemove.getCardName();
			IMTGBoardCardTracker cardTracker = mCardsInBoardHelper.get(trackingIdentifier);

			if (cardTracker != null) {
				cardTracker.removeCard(cardToRemove);
				int totalLeft = cardTracker.getTotalCardAmount(cardToRemove);

				if (totalLeft == 0) {
					untrackTracker(cardTracker);
				}
			}
		}
	}

	/**
	 * Drops the whole tracker regardless of its amounts and returns it, or null when the card is
	 * null or its name is untracked.
	 */
	public IMTGBoardCardTracker removeAllCards(IMTGCard cardToRemove) {
		IMTGBoardCardTracker result = null;

		if (null != cardToRemove) {
			String trackingIdentifier = cardToRemove.getCardName();
			IMTGBoardCardTracker cardTracker = mCardsInBoardHelper.get(trackingIdentifier);

			if (cardTracker != null) {
				result = untrackTracker(cardTracker);
			}
		}

		return result;
	}

	/**
	 * Emits one list entry per copy, so a tracker holding card A twice and card B once contributes
	 * A, A, B. The order follows HashMap key iteration, which is unspecified.
	 */
	public List<IMTGCard> getDeckAsCardPile() {
		List<IMTGCard> result = new ArrayList<IMTGCard>();

		for (String key : mCardsInBoardHelper.keySet()) {
			IMTGBoardCardTracker cardTracker =  mCardsInBoardHelper.get(key);
			List<IMTGCard> uniqueTrackedCards = cardTracker.getCards();
			for (IMTGCard card : uniqueTrackedCards) {
				int amount = cardTracker.getCardAmount(card);
				for (int i = 0; i < amount; i++) {
					result.add(card);
				}
			}
		}

		return result;
	}

	public  int getAmountOfNonLandCards() {
		return getAmountOfCardsMatchingFilter(new CardFilterIsNotLand());
	}
	/**
	 * Matches on each tracker's primary card only, but counts the tracker's whole total; a null
	 * filter gives 0.
	 */
	protected int getAmountOfCardsMatchingFilter(ICardFilter filter) {

		int result = 0;
		if (null != filter) {
			for ( String key : mCardsInBoardHelper.keySet()) {
				IMTGBoardCardTracker tracker = mCardsInBoardHelper.get(key);
				IMTGCard primaryCard = tracker.getPrimaryCard();
				if (filter.match(primaryCard)) {
					result += tracker.getTotalCardAmount(primaryCard);
				}
			}
		}

		return result;
	}

	/**
	 * The TreeMap orders keys by IMTGCard's natural ordering, so cards that compare equal share
	 * one entry, with the later put winning.
	 */
	protected Map<IMTGCard, Integer> getCardsMatchingFilter(ICardFilter filter) {
		Map<IMTGCard, Integer> result = new TreeMap<IMTGCard,Integer>();

		if (null != filter) {
			for (String key : mCardsInBoardHelper.keySet()) {

				IMTGBoardCardTracker tracker = mCardsInBoardHelper.get(key);
				IMTGCard primaryCard = tracker.getPrimaryCard();

				if (filter.match(primaryCard)) {
					int amount = tracker.getTotalCardAmount(primaryCard);
					result.put(primaryCard, amount);
				}
			}
		}

		return result;
	}
	@Override
	public Map<IMTGCard, Integer> getEnchantmentCards() {
		return getCardsMatchingFilter(new CardFilterIsEnchantment());
	}

	@Override
	public Map<IMTGCard, Integer> getSorceryCards() {
		return getCardsMatchingFilter(new CardFilterIsSorcery());
	}

	@Override
	public Map<IMTGCard, Integer> getInstantCards() {
		return getCardsMatchingFilter(new CardFilterIsInstant());
	}

	@Override
	public Map<IMTGCard, Integer> getArtifactCards() {
		return getCardsMatchingFilter(new CardFilterIsArtifact());
	}

	@Override
	public Map<IMTGCard, Integer> getPlaneswalkerCards() {
		return getCardsMatchingFilter(new CardFilterIsPlaneswalker());
	}

	@Override
	public Map<IMTGCard, Integer> getLandCards() {
		return getCardsMatchingFilter(new CardFilterIsLand());
	}

	@Override
	public Map<IMTGCard, Integer> getCreatureCards() {
		return getCardsMatchingFilter(new CardFilterIsCreature());
	}

	@Override
	public Map<IMTGCard, Integer> getSpellsCards() {
		return getCardsMatchingFilter(new CardFilterIsSpellCards());
	}

	/**
	 * Unlike the filter queries, trackers without a primary card are skipped here rather than
	 * passed on.
	 */
	@Override
	public Map<IMTGCard, Integer> flattenBoard() {
		//TODO: cache this with observer pattern
		SortedMap<IMTGCard, Integer> result = new TreeMap<IMTGCard, Integer>();

		for (String trackerIdentifier : mCardsInBoardHelper.keySet()) {

			IMTGBoardCardTracker cardTracker =  mCardsInBoardHelper.get(trackerIdentifier);
			IMTGCard primaryCard = cardTracker.getPrimaryCard();
			if (null != primaryCard) {
				result.put(primaryCard, cardTracker.getTotalCardAmount(primaryCard));
			}
		}
		return result;
	}

	@Override
	public  IBoardGrouping getGrouper() {
		return mBoardGrouper;
	}

	/**
	 * True only when the tracker has a positive amount of this exact card, not merely a card with
	 * the same name.
	 */
	public boolean hasSpecificCard(IMTGCard cardToMatch) {

		boolean result = false;

		if (null != cardToMatch) {

			String trackingIdentifier = cardToMatch.getCardName();
			IMTGBoardCardTracker cardTracker = mCardsInBoardHelper.get(trackingIdentifier);

			if (null != cardTracker) {
				result = (cardTracker.getCardAmount(cardToMatch) > 0);
			}
		}

		return result;
	}

	/**
	 * Looks up by the tracker's card name in the map; returns null when the name is not tracked.
	 */
	public IMTGBoardCardTracker getTracker(String trackerName) {
		return mCardsInBoardHelper.get(trackerName);
	}
	public int getMaxAllowedSize() {
		return mMaxAllowedSize;
	}
	public void setMaxAllowedSize(int mMaxAllowedCards) {
		this.mMaxAllowedSize = mMaxAllowedCards;
	}

	/**
	 * Iterates the list in insertion order; changes made through this iterator would bypass the
	 * name map and the grouper.
	 */
	@Override
	public Iterator<IMTGBoardCardTracker> iterator() {
		return mCardsInBoard.iterator();
	}
}
