package mtg.pwc.utils.boards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.MTGCardGroupsInfoManager;
import mtg.pwc.utils.boards.group.IBoardGrouping;

/**
 * <p>
 * The MTGBoardCardTracker provides an implementation for an {@link IMTGBoardCardTracker}
 * that is to be used by {@link IMTGBoard boards} to keep track of a single card (of potentially many copies).<br/>
 * The tracker is identified by a single card name. Other cards can be included in it via
 * {@link #addCardCopies(IMTGCard, int)}
 * </p>
 *
 */
public class MTGBoardCardTracker implements IMTGBoardCardTracker {
	
	/** The board this tracker is associated with */
	private IMTGBoard mOwner;
	
	/** The tracker's previous owner */
	private IMTGBoard mPrevOwner;
	
	/** The card name */
	private String mCardName;
	
	/** Determines if the tracker has any commander cards */
	private boolean mIsCommander;
	
	/** The card to display when browsing the tracker */
	private IMTGCard mPrimaryCard;
	
	/** The last card that was made primary, used as a fallback when no primary card is set */
	private IMTGCard mLastPrimaryCard;

	/** A SortedMap implementation mapping card names to a map of "equal" cards to their amount on the board */
	private volatile SortedMap<String, SortedMap<IMTGCard, Integer>> mStackOfCards;
	
	/** Map from multi verse id to its associated card */
	private Map<String, IMTGCard> mIdToCardMap;
	
	/** Map from multi verse id to its associated removed card */
	private Map<String, IMTGCard> mRemovedCards;

	/**
	 * <p>
	 * Constructs a new MTGBoardCardTracker associated with a certain card name with no base cards
	 * </p>
	 * 
	 * @param cardName - The card name this tracker is associated with
	 */
	public MTGBoardCardTracker(String cardName) {
		mCardName = cardName;
		mStackOfCards = new TreeMap<String, SortedMap<IMTGCard,Integer>>();
		mIdToCardMap = new HashMap<String, IMTGCard>();
		mRemovedCards = new HashMap<String, IMTGCard>();
	}
	
	/*
	 * (non-Javadoc)
	 * @see mtg.pwc.utils.boards.IMTGBoardCardTracker#getOwner()
	 */
	@Override
	public IMTGBoard getOwner() {
		return mOwner;
	}
	
	/*
	 * (non-Javadoc)
	 * @see mtg.pwc.utils.boards.IMTGBoardCardTracker#getPrevOwner()
	 */
	@Override
	public IMTGBoard getPrevOwner()
	{
		return mPrevOwner;
	}
	
	/*
	 * (non-Javadoc)
	 * @see mtg.pwc.utils.boards.IMTGBoardCardTracker#setOwner(mtg.pwc.utils.boards.IMTGBoard)
	 */
	@Override
	public void setOwner(IMTGBoard owner) {
		mPrevOwner = mOwner;
		mOwner = owner;
	}

	/*
	 * (non-Javadoc)
	 * @see mtg.pwc.utils.boards.IMTGBoardCardTracker#hasCardWithId(java.lang.String)
	 */
	@Override
	public boolean hasCardWithId(String multiverseId) {
		return mIdToCardMap.containsKey(multiverseId);
	}

	/*
	 * (non-Javadoc)
	 * @see mtg.pwc.utils.boards.IMTGBoardCardTracker#getCardName()
	 */
	@Override
	public String getCardName() {
		return mCardName;
	}

	/*
	 * (non-Javadoc)
	 * @see mtg.pwc.utils.boards.IMTGBoardCardTracker#getPrimaryCard()
	 */
	@Override
	public IMTGCard getPrimaryCard() {
		if (mPrimaryCard != null)
			return mPrimaryCard;
		
		// The primary card is chosen lazily as the lowest-ordered version under the tracker's own
		// name. It is cached, so later calls return it until it is untracked.
		if (mStackOfCards.containsKey(mCardName) && mStackOfCards.get(mCardName).keySet().size() > 0) {
			mPrimaryCard = mStackOfCards.get(mCardName).firstKey();
			return mPrimaryCard;
		}
		
		// Falls back to the last card made primary. Returns null if no card was ever tracked.
		return mLastPrimaryCard != null ? mLastPrimaryCard : null;
	}

	/*
	 * (non-Javadoc)
	 * @see mtg.pwc.utils.boards.IMTGBoardCardTracker#getCardAmount(mtg.pwc.utils.IMTGCard)
	 */
	@Override
	public int getCardAmount(IMTGCard card) {
		if (card == null)
			return 0;
		
		SortedMap<IMTGCard, Integer> cards = mStackOfCards.get(card.getCardName());
		// The lookup uses the card's own name rather than the tracker's name. A card that is not
		// stored counts as 0.
		return (cards == null || !cards.containsKey(card)) ? 0 : cards.get(card);
	}

	/*
	 * (non-Javadoc)
	 * @see mtg.pwc.utils.boards.IMTGBoardCardTracker#getCardVersionCount()
	 */
	@Override
	public int getCardVersionCount() {
		// Counts distinct multiverse ids, meaning one per version, however many copies each
		// version has.
		return mIdToCardMap.keySet().size();
	}
	
	public int getCardVersionAtIndex(int index) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see mtg.pwc.utils.boards.IMTGBoardCardTracker#getTotalCardAmount(mtg.pwc.utils.IMTGCard)
	 */
	@Override
	public int getTotalCardAmount(IMTGCard card) {
		return card == null ? 0 : getCardAmount(card.getCardName());
	}

	/**
	 * Sums the copies of every version stored under the name. For example, versions with 3 and 1
	 * copies give 4.
	 */
	protected int getCardAmount(String cardName) {
		if (cardName == null)
			return 0;
		
		int totalCopies = 0;
		Map<IMTGCard, Integer> cards = mStackOfCards.get(cardName);
		if (cards == null)
			return 0;
		for (IMTGCard card : cards.keySet())
			totalCopies += cards.get(card);
		
		return totalCopies;
	}
	
	/*
	 * (non-Javadoc)
	 * @see mtg.pwc.utils.boards.IMTGBoardCardTracker#addCardCopies(mtg.pwc.utils.IMTGCard, int)
	 */
	@Override
	public int addCardCopies(IMTGCard cardToAdd, int copiesToAdd) {
		
		if (cardToAdd == null)
			return 0;
		
		String cardName = cardToAdd.getCardName();
		
		SortedMap<IMTGCard, Integer> cards = mStackOfCards.get(cardName);

		// The bucket for a name is created on the first add of that name.
		if (cards == null) {
			cards = new TreeMap<IMTGCard, Integer>();
			mStackOfCards.put(cardName, cards);
		}
		
		int currCount = 0;
		if (cards.containsKey(cardToAdd)) {
			currCount = cards.get(cardToAdd);
		}
		// copiesToAdd is added as given to any existing count. For example, 2 present plus 3 added
		// stores 5.
		int totalCount = currCount + copiesToAdd;
		cards.put(cardToAdd, totalCount);
		
		// Called after the count is stored, so the id map, owner and primary card reflect the
		// added card.
		trackCard(cardToAdd);
		
		return totalCount;
	}

	private void trackCard(IMTGCard card) {
		// Only the first card tracked while no primary is set becomes primary. Later adds do not
		// replace it.
		if (mPrimaryCard == null) {
			mLastPrimaryCard = card;
			mPrimaryCard = card;
		}
		
		mIdToCardMap.put(card.getMultiverseID(), card);
		card.setOwner(this);
		
		// Re-adding a removed card takes it off the removed list.
		if (mRemovedCards.containsKey(card.getMultiverseID()))
			mRemovedCards.remove(card.getMultiverseID());
	}
	
	private void untrackCard(IMTGCard card) {
		// Only the bucket for the tracker's own name is searched. The card is recorded as removed
		// even if it was not present.
		Map<IMTGCard, Integer> cardCopies = mStackOfCards.get(mCardName);
		if (cardCopies != null && cardCopies.containsKey(card)) {
			cardCopies.remove(card);
			mIdToCardMap.remove(card.getMultiverseID());
			
			// Clearing the primary lets getPrimaryCard pick a new first version. mLastPrimaryCard
			// is kept as the fallback.
			if (card.equals(mPrimaryCard)) {
				mPrimaryCard = null;
			}
		}
		
		mRemovedCards.put(card.getMultiverseID(), card);
	}

	/*
	 * (non-Javadoc)
	 * @see mtg.pwc.utils.boards.IMTGBoardCardTracker#setCardCopies(mtg.pwc.utils.IMTGCard, int)
	 */
	@Override
	public int setCardCopies(IMTGCard cardToSet, int copiesToSet) {
		
		if (cardToSet == null) 
			return 0;
		
		String cardName = cardToSet.getCardName();
		// Only cards with the tracker's own name can be set. Any other name returns 0 and changes
		// nothing.
		if (!mCardName.equals(cardName))
			return 0;
		
		// A version not yet present with a positive count goes through addCardCopies, so it is
		// also tracked and owned.
		if (getCardAmount(cardToSet) == 0 && copiesToSet > 0) {
			// Need to add the card 
			addCardCopies(cardToSet, copiesToSet);
			return copiesToSet;
		}
		
		Map<IMTGCard, Integer> cardCopies = mStackOfCards.get(mCardName);
		// A count of zero untracks the card and lists it as removed instead of storing 0.
		if (copiesToSet == 0) {
			untrackCard(cardToSet);
			copiesToSet = 0;
		}
		else
		{
			// A nonzero count replaces the stored count rather than adding to it.
			cardCopies.put(cardToSet, copiesToSet);
		}
		
		return copiesToSet;
	}

	/*
	 * (non-Javadoc)
	 * @see mtg.pwc.utils.boards.IMTGBoardCardTracker#removeCard(mtg.pwc.utils.IMTGCard)
	 */
	@Override
	public void removeCard(IMTGCard cardToRemove) {
		
		if (cardToRemove == null)
			return;
		
		String cardName = cardToRemove.getCardName();
		
		Map<IMTGCard, Integer> cards = mStackOfCards.get(cardName);
		
		if (cards != null) {
			// Unlike untrackCard, this clears the card's owner and does not add it to the removed
			// list.
			cards.remove(cardToRemove);
			mIdToCardMap.remove(cardToRemove.getMultiverseID());
			cardToRemove.setOwner(null);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see mtg.pwc.utils.boards.IMTGBoardCardTracker#removeAllCards(mtg.pwc.utils.IMTGCard)
	 */
	@Override
	public void removeAllCards(IMTGCard cardToRemove) {
		if (cardToRemove == null)
			return;

		// Drops every version sharing the card's name, not only this card.
		removeCard(cardToRemove.getCardName());
	}

	/*
	 * (non-Javadoc)
	 * @see mtg.pwc.utils.boards.IMTGBoardCardTracker#getCards()
	 */
	@Override
	public List<IMTGCard> getCards() {
		List<IMTGCard> cardsOut = new ArrayList<IMTGCard>();
		
		Map<IMTGCard, Integer> cardVersions = mStackOfCards.get(mCardName);
		if (cardVersions == null)
			return cardsOut;
		
		for (IMTGCard card : cardVersions.keySet())
			cardsOut.add(card);
		
		return cardsOut;
	}
	
	/*
	 * (non-Javadoc)
	 * @see mtg.pwc.utils.boards.IMTGBoardCardTracker#getRemovedCards()
	 */
	@Override
	public List<IMTGCard> getRemovedCards() {
		List<IMTGCard> removedCards = new ArrayList<IMTGCard>();
		for (String multiverseId : mRemovedCards.keySet())
			removedCards.add(mRemovedCards.get(multiverseId));
		
		return removedCards;
	}
	
	/*
	 * (non-Javadoc)
	 * @see mtg.pwc.utils.boards.IMTGBoardCardTracker#setCommander(boolean)
	 */
	@Override
	public boolean setCommander(boolean isCommander) {
		int prevGroup, newGroup;
		// The group is read before and after the commander flag changes, because the flag can
		// change which group the primary card belongs to.
		prevGroup = MTGCardGroupsInfoManager.getInstance().getGroupTypeForCard(getPrimaryCard());
		
		for (String cardId : mIdToCardMap.keySet())
			mIdToCardMap.get(cardId).setCommander(isCommander);
		
		newGroup = MTGCardGroupsInfoManager.getInstance().getGroupTypeForCard(getPrimaryCard());
		
		IMTGBoard owner = getOwner();
		
		// Without an owner or grouper, the cards' flags are already changed, but mIsCommander
		// keeps its old value and false is returned.
		if (owner == null)
			return false;
		
		IBoardGrouping grouping = owner.getGrouper();
		
		if (grouping == null)
			return false;
		
		grouping.moveTrackerToGroup(this, prevGroup, newGroup);
		
		mIsCommander = isCommander;
		return mIsCommander;
	}
	
	/*
	 * (non-Javadoc)
	 * @see mtg.pwc.utils.boards.IMTGBoardCardTracker#isCommander()
	 */
	@Override
	public boolean isCommander() {
		return mIsCommander;
	}
	
	/**
	 * <p>
	 * Removes all cards associated with the input card name
	 * </p>
	 * 
	 * @param cardName - The card name
	 */
	private void removeCard(String cardName) {
		
		if (cardName == null)
			return;
		
		// Removes the bucket and its ids only. Owners, the primary card and the removed list are
		// left unchanged.
		Map<IMTGCard, Integer> cardsRemoved = mStackOfCards.remove(cardName);
		
		if (cardsRemoved != null) {
			for (IMTGCard cardRemoved : cardsRemoved.keySet())
				mIdToCardMap.remove(cardRemoved.getMultiverseID());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<IMTGCard> iterator() {
		Map<IMTGCard, Integer> cards = mStackOfCards.get(mCardName);
		// Returns an empty iterator when nothing with the tracker's own name is
		// stored.
		return cards == null ? new ArrayList<IMTGCard>().iterator() : cards.keySet().iterator();
	}

	@Override
	public int compareTo(IMTGBoardCardTracker another) {
		// Trackers are ordered by their primary cards.
		return this.getPrimaryCard().compareTo(another.getPrimaryCard());
	}

}
