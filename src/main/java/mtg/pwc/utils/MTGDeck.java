/*
 * Keeps one deck as two sorted maps from card to copy count, one for the main deck and one for the
 * sideboard, alongside lists of distinct cards per display group, a multiverse-id lookup, and a
 * map of copies already drawn. Changes made through addCopiesToDeck, addCopiesToSideboard, the
 * setters and transferCardsFromStacks pass through addCardsToStackofCards and setCardAmount. These
 * cap copies with the four-copy rule counted over deck and sideboard together, and keep the group
 * lists and id lookup in step. Read-only methods build type, rarity, mana and stat distributions,
 * curves and draw chances from the main-deck map. IsCommanderDeck detects and stores a commander,
 * and board views are built lazily from the two maps. After releaseMemory the maps are null.
 */
package mtg.pwc.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

import mtg.pwc.utils.boards.AMTGBoard;
import mtg.pwc.utils.boards.IMTGBoard;
import mtg.pwc.utils.boards.IMTGBoardCardTracker;
import mtg.pwc.utils.boards.MTGBoard;
import mtg.pwc.utils.boards.MTGBoardSide;
import mtg.pwc.utils.boards.group.ABoardGrouping;
import mtg.pwc.utils.comparators.LandSuggestionComparator;

import org.acra.ErrorReporter;
import org.apache.commons.math3.distribution.HypergeometricDistribution;

public class MTGDeck implements Comparable<MTGDeck>, IMTGDeck
{
        /**
         * Same text as the "Land" key that getCardTypeDistribution fills, so callers can read the
         * land count from that map with it.
         */
        public final static String DistLandKey = "Land";
        public boolean m_bShouldDispose = false;
        /**
         * Static, so one field is shared by every MTGDeck instance. getManaDistribution replaces
         * it with a new map on each call, and releaseMemory on any deck sets it to null.
         */
        private static TreeMap<String, Integer> m_distributionMap = null;
        /**
         * Per-card cap counted over main deck and sideboard together (see getSpacesLeftForCard);
         * basic lands and limit-free names are exempt.
         */
        private static final int MAX_CARD_COPIES_IN_DECK = 4;
        /**
         * With Integer.MAX_VALUE the size test in addCopiesToSideboard holds for any sideboard
         * total below it, so in effect only the per-card cap limits the sideboard.
         */
        private static final int MAX_CARDS_IN_SIDEBOARD = Integer.MAX_VALUE;
        private String m_sDeckName;
        private String m_sDeckDescription;
        /**
         * Keyed by MTGCard's natural ordering, with the value being the copy count. rebuildDeckMap
         * swaps in a whole new map, and volatile makes that new reference visible to other
         * threads.
         */
        private volatile SortedMap<MTGCard, Integer> m_deckCards;
        private volatile SortedMap<MTGCard, Integer> m_sideboardCards;
        /**
         * Card names exempt from the copy cap. Only the keys are read, through containsKey in
         * IsLimitFreeCard; the stored 0 values are never used.
         */
        private HashMap<String, Integer> m_limitFreeCards;
        /**
         * Copies of each main-deck card already drawn or played. getNextMostlikelyCards rebuilds
         * it with zeros when its key count differs from the deck's.
         */
        private volatile SortedMap<MTGCard, Integer> m_cardsInPlay;
        /**
         * Group name to the distinct cards shown in it, kept sorted. Code below reads the
         * "Commander" and "Sideboard" keys directly, so those names must be among the group types
         * given by MTGCardGroupsInfoManager.
         */
        private Map<String, List<MTGCard>> m_cardsPerGroup;
        /**
         * Filled when a card is added or its amount set. None of the removal paths here delete
         * from it, so getCard and setCommanderId can still find a card whose copies were removed.
         */
        private HashMap<String, MTGCard> m_idsToCards;
        /**
         * Written on each IsCommanderDeck call: true when every non-basic card in the main deck
         * has exactly one copy.
         */
        private boolean m_bHasSingleCopies = false;
        /**
         * Multiverse id of the chosen commander; null (before anything sets it) or "" means no
         * commander.
         */
        private String m_sCommanderId;
        /**
         * Resolved commander card, set by IsCommanderDeck or setCommanderId and cleared when its
         * id is cleared.
         */
        private MTGCard m_commanderCard;
        /**
         * Board model views of the two stacks, built on first use (see getBoardMain).
         */
        private IMTGBoard m_boardMain;
        private IMTGBoard m_boardSide;

        /**
         * Starts with empty stacks and a null commander id. The two named cards are registered as
         * limit-free, and one empty list is made per group type known at this moment.
         */
        public MTGDeck(String name, String description)
        {
                m_sDeckName = name;
                m_sDeckDescription = description;
                m_deckCards = new TreeMap<MTGCard, Integer>();
                m_sideboardCards = new TreeMap<MTGCard, Integer>();
                m_limitFreeCards = new HashMap<String, Integer>();
                m_limitFreeCards.put("Relentless Rats", 0);
                m_limitFreeCards.put("Shadowborn Apostle", 0);
                m_cardsInPlay = new TreeMap<MTGCard, Integer>();
                m_idsToCards = new HashMap<String, MTGCard>();
                initializeCardsPerGroup();
        }

        /**
         * The map is created raw and holds one empty ArrayList per group type. Group types added
         * to the manager later get no list, and get() on them returns null.
         */
        private void initializeCardsPerGroup()
        {
                String[] groups = MTGCardGroupsInfoManager.getInstance().getGroupTypes();
                m_cardsPerGroup = new HashMap();
                for (int i = 0; i < groups.length; i++)
                {
                        m_cardsPerGroup.put(groups[i], new ArrayList<MTGCard>());
                }
        }

        /**
         * Sorts each group list in place by MTGCard's natural order, so list references handed out
         * earlier see the new order. It expects a list to exist for every current group type.
         */
        private void sortCardGroups()
        {
                String[] groups = MTGCardGroupsInfoManager.getInstance().getGroupTypes();
                for (int i = 0; i < groups.length; i++)
                {
                        Collections.sort(m_cardsPerGroup.get(groups[i]));
                }
        }

        /**
         * Expands counts to one list entry per copy, repeating the same card object, in the map's
         * key order. For example, {A:2, B:1} gives [A, A, B]. An empty deck gives an empty list.
         */
        public ArrayList<MTGCard> getDeckAsCardPile()
        {
                ArrayList<MTGCard> m_CardList = new ArrayList<MTGCard>();
                for (MTGCard card : m_deckCards.keySet())
                {
                        int count = m_deckCards.get(card);
                        for (int i = 0; i < count; i++)
                        {
                                m_CardList.add(card);
                        }
                }
                return m_CardList;
        }

        /**
         * Returns a fresh list, so shuffling never reorders m_deckCards. With excludeCommander,
         * copies whose multiverse id equals m_sCommanderId are dropped from the pile. A null or
         * empty commander id matches no card, so nothing is dropped.
         */
        public ArrayList<MTGCard> getShuffledDeck(boolean excludeCommander)
        {
                // definitely not thread SAFE.
                // array list to hold deck
                ArrayList<MTGCard> cardPile = getDeckAsCardPile();
                // swap da cardz
                Random rand = new Random();
                // Walks from the last index down. For each i, nextInt(i + 1) picks j in 0..i
                // inclusive, so a card may swap with itself and stay put.
                for (int i = cardPile.size() - 1; i >= 0; i--)
                {
                        int j = rand.nextInt(i + 1);
                        MTGCard tempCard = cardPile.get(i);
                        MTGCard replacementCard = cardPile.get(j);
                        if (excludeCommander)
                        {
                                // When either card of the pair is the commander, that copy is
                                // removed and the swap for this step is skipped.
                                if (tempCard.getMultiverseID().equals(m_sCommanderId))
                                {
                                        cardPile.remove(i);
                                        continue;
                                } else if (replacementCard.getMultiverseID().equals(m_sCommanderId))
                                {
                                        cardPile.remove(j);
                                        continue;
                                }
                        }
                        // Plain exchange of positions i and j through the two temporaries read
                        // above.
                        cardPile.set(i, replacementCard);
                        cardPile.set(j, tempCard);
                }
                return cardPile;
        }

        /**
         * Sums copies, not distinct cards. For example, 4 copies of one spell plus 2 of another
         * give 6; lands add nothing.
         */
        public int getAmountofNonLandCards()
        {
                // count how many non lands cards are present
                int total = 0;
                for (MTGCard card : m_deckCards.keySet())
                {
                        if (!card.isCardLand())
                        {
                                total = total + m_deckCards.get(card);
                        }
                }
                return total;
        }
        
        /**
         * Drops the card and all its copies from the main deck. When it is the commander, the
         * commander fields are cleared and it leaves the "Commander" list. Sideboard copies and
         * the id lookup are not touched.
         */
        public void removeCardFromDeck(MTGCard card)
        {
                // removed card from everywhere
                if (card.getMultiverseID().equals(m_sCommanderId))
                {
                        m_commanderCard = null;
                        // Set to "" rather than null, so simpleIsCommanderDeck reports false
                        // afterward.
                        m_sCommanderId = "";
                        m_cardsPerGroup.get("Commander").remove(card);
                }
                removeCardFromStack(card, m_deckCards);
                String group = MTGCardGroupsInfoManager.getInstance().getGroupForCard(card);
                System.out.println("Group: "+group);
                // A card whose group the manager reports as "UNKNOWN" has no group-list entry
                // removed.
                if (!group.equals("UNKNOWN"))
                {
                        System.out.println("Card Removed: "+card);
                        m_cardsPerGroup.get(group).remove(card);
                }
        }

        /**
         * Removes every sideboard copy of the card, which frees its share of the four-copy room
         * for the main deck.
         */
        public void removeCardFromSideBoard(MTGCard card)
        {
                removeCardFromStack(card, m_sideboardCards);
                m_cardsPerGroup.get("Sideboard").remove(card);
        }

        private void removeCardFromStack(MTGCard card, SortedMap<MTGCard, Integer> cardStack)
        {
                // A null stack is ignored, which covers the case after releaseMemory has nulled
                // both stacks.
                if (cardStack != null)
                {
                        cardStack.remove(card);
                }
        }

        /**
         * Searches only the main deck and compares names exactly and case-sensitively. With
         * several printings of one name, the first in the map's sort order is returned. It returns
         * null when nothing matches.
         */
        public MTGCard findCardByName(String name)
        {
                for (MTGCard card : m_deckCards.keySet())
                {
                        if (card.getCardName().equals(name))
                        {
                                return card;
                        }
                }
                return null;
        }

        /**
         * Returns 0 for a card absent from the main deck. The lock is this deck instance, shared
         * with the other synchronized methods here.
         */
        public synchronized int getCopiesForCardInDeck(MTGCard card)
        {
                return getCopiesForCardInStack(card, m_deckCards);
        }

        public synchronized int getCopiesForCardInPlay(MTGCard card)
        {
                return getCopiesForCardInStack(card, m_cardsInPlay);
        }

        public synchronized int getCopiesForCardInSideboard(MTGCard card)
        {
                return getCopiesForCardInStack(card, m_sideboardCards);
        }

        /**
         * Missing cards count as 0; the stack must not be null.
         */
        private synchronized int getCopiesForCardInStack(MTGCard card, SortedMap<MTGCard, Integer> cardStack)
        {
                int stackCards = 0;
                if (cardStack.containsKey(card))
                {
                        stackCards = cardStack.get(card);
                }
                return stackCards;
        }

        /**
         * Each of these type filters builds a new TreeMap of matching main-deck cards with their
         * counts. A card with several types appears in every matching map; for example, an
         * artifact creature appears in both the creature and the artifact maps.
         */
        public TreeMap<MTGCard, Integer> getEnchantmentCards()
        {
                TreeMap<MTGCard, Integer> cards = new TreeMap<MTGCard, Integer>();
                for (MTGCard card : m_deckCards.keySet())
                {
                        if (card.isCardEnchantment())
                        {
                                cards.put(card, m_deckCards.get(card));
                        }
                }
                return cards;
        }

        public TreeMap<MTGCard, Integer> getSorceryCards()
        {
                TreeMap<MTGCard, Integer> cards = new TreeMap<MTGCard, Integer>();
                for (MTGCard card : m_deckCards.keySet())
                {
                        if (card.isCardSorcery())
                        {
                                cards.put(card, m_deckCards.get(card));
                        }
                }
                return cards;
        }

        public TreeMap<MTGCard, Integer> getInstantCards()
        {
                TreeMap<MTGCard, Integer> cards = new TreeMap<MTGCard, Integer>();
                for (MTGCard card : m_deckCards.keySet())
                {
                        if (card.isCardInstant())
                        {
                                cards.put(card, m_deckCards.get(card));
                        }
                }
                return cards;
        }

        /**
         * Artifact lands are left out here, unlike the other filters, which test one type only.
         */
        public TreeMap<MTGCard, Integer> getArtifactCards()
        {
                TreeMap<MTGCard, Integer> cards = new TreeMap<MTGCard, Integer>();
                for (MTGCard card : m_deckCards.keySet())
                {
                        if (card.isCardArtifact() && !card.isCardLand())
                        {
                                cards.put(card, m_deckCards.get(card));
                        }
                }
                return cards;
        }

        public TreeMap<MTGCard, Integer> getPlaneswalkerCards()
        {
                TreeMap<MTGCard, Integer> cards = new TreeMap<MTGCard, Integer>();
                for (MTGCard card : m_deckCards.keySet())
                {
                        if (card.isCardPlaneswalker())
                        {
                                cards.put(card, m_deckCards.get(card));
                        }
                }
                return cards;
        }

        public TreeMap<MTGCard, Integer> getLandCards()
        {
                TreeMap<MTGCard, Integer> cards = new TreeMap<MTGCard, Integer>();
                for (MTGCard card : m_deckCards.keySet())
                {
                        if (card.isCardLand())
                        {
                                cards.put(card, m_deckCards.get(card));
                        }
                }
                return cards;
        }

        public TreeMap<MTGCard, Integer> getCreatureCards()
        {
                TreeMap<MTGCard, Integer> cards = new TreeMap<MTGCard, Integer>();
                for (MTGCard card : m_deckCards.keySet())
                {
                        if (card.isCardCreature())
                        {
                                cards.put(card, m_deckCards.get(card));
                        }
                }
                return cards;
        }

        /**
         * Matches by multiverse id. When getCommanderId() is null, equals(null) is false for every
         * card, so all creatures are kept.
         */
        public TreeMap<MTGCard, Integer> getCreatureCardsNoCommander()
        {
                TreeMap<MTGCard, Integer> cards = new TreeMap<MTGCard, Integer>();
                for (MTGCard card : m_deckCards.keySet())
                {
                        if (card.isCardCreature() && !card.getMultiverseID().equals(getCommanderId()))
                        {
                                cards.put(card, m_deckCards.get(card));
                        }
                }
                return cards;
        }

        /**
         * Everything that is neither creature, land nor planeswalker: instants, sorceries,
         * enchantments, non-creature artifacts, conspiracies and anything with no recognized type.
         */
        public SortedMap<MTGCard, Integer> getSpellsCards()
        {
                SortedMap<MTGCard, Integer> cards = new TreeMap<MTGCard, Integer>();
                for (MTGCard card : m_deckCards.keySet())
                {
                        if (!card.isCardCreature() && !card.isCardLand() && !card.isCardPlaneswalker())
                        {
                                cards.put(card, m_deckCards.get(card));
                        }
                }
                return cards;
        }

        /**
         * Both stacks become new TreeMaps sorted by the current card comparison, and every group
         * list is re-sorted. Callers holding a map from getDeck or getSideBoard keep the old object.
         */
        public void rebuildDeckMap()
        {
                // rebuild the sorted stacks and re-sort the card groups
                m_deckCards = resorted(m_deckCards);
                m_sideboardCards = resorted(m_sideboardCards);
                // Group lists are sorted in place, unlike the two stacks, which become new
                // objects.
                sortCardGroups();
        }

        /**
         * Puts each entry into an empty TreeMap: copying a SortedMap (constructor or putAll) keeps
         * its old order without comparing the cards again.
         */
        private static SortedMap<MTGCard, Integer> resorted(SortedMap<MTGCard, Integer> cards)
        {
                SortedMap<MTGCard, Integer> sorted = new TreeMap<MTGCard, Integer>();
                for (Map.Entry<MTGCard, Integer> entry : cards.entrySet())
                {
                        sorted.put(entry.getKey(), entry.getValue());
                }
                return sorted;
        }

        /**
         * Returns the live map. Writes through it skip the copy cap, the group lists and the id
         * lookup, and rebuildDeckMap later replaces this object.
         */
        public SortedMap<MTGCard, Integer> getDeck()
        {
                return m_deckCards;
        }

        public SortedMap<MTGCard, Integer> getSideBoard()
        {
                return m_sideboardCards;
        }

        /**
         * The board model's view of the main deck, built from the deck stack on first use and
         * kept. The IMTGCard setters below change stack and board together; the other setters
         * change only the stacks, and changes made on a board (MtgDeckHelper.transferCardsFromBoard)
         * reach only the board and, through MTGDatabaseHelper.updateTracker, the database.
         */
        public IMTGBoard getBoardMain()
        {
                if (m_boardMain == null)
                {
                        m_boardMain = fillBoard(new MTGBoard(new ABoardGrouping()), m_deckCards);
                }
                return m_boardMain;
        }

        /**
         * Same lazy build as getBoardMain, filled from the sideboard stack. Once built it is kept,
         * so later stack changes through the MTGCard setters do not reach it.
         */
        public IMTGBoard getBoardSide()
        {
                if (m_boardSide == null)
                {
                        m_boardSide = fillBoard(new MTGBoardSide(), m_sideboardCards);
                }
                return m_boardSide;
        }

        /**
         * The owner is set before copies are added. Each card gets the count it has in the stack
         * at build time; an empty stack gives an empty board.
         */
        private IMTGBoard fillBoard(AMTGBoard board, SortedMap<MTGCard, Integer> stack)
        {
                board.setOwner(this);
                for (MTGCard card : stack.keySet())
                {
                        board.addCardCopies(card, stack.get(card));
                }
                return board;
        }

        /**
         * Board model form of setDeckCardAmount: the amount is set on the deck stack, with its
         * rules, and the resulting amount on the main board, which is returned.
         */
        public synchronized int setDeckCardAmount(IMTGCard card, int amount)
        {
                // The cast requires the IMTGCard to be an MTGCard; any other implementation throws
                // ClassCastException.
                setDeckCardAmount((MTGCard) card, amount);
                // Uses the count after the stack's capping, so the board agrees with the stack.
                // For example, asking for 6 of a non-basic card absent from the deck stores 4 and
                // returns the board's answer for 4.
                return getBoardMain().setCardCopies(card, getCopiesForCardInDeck((MTGCard) card));
        }

        /**
         * Sideboard twin of the IMTGCard setDeckCardAmount: it caps on the sideboard stack, then
         * mirrors the result onto the side board.
         */
        public synchronized int setSideBoardCardAmount(IMTGCard card, int amount)
        {
                setSideBoardCardAmount((MTGCard) card, amount);
                return getBoardSide().setCardCopies(card, getCopiesForCardInSideboard((MTGCard) card));
        }

        /**
         * The main board tracker of the commander card, or null while no commander is known.
         */
        public IMTGBoardCardTracker getCommander()
        {
                return m_commanderCard == null ? null : getBoardMain().getTracker(m_commanderCard.getCardName());
        }

        /**
         * Runs the full IsCommanderDeck scan, which can change the stored commander id and card.
         */
        public boolean isCommanderDeck()
        {
                return IsCommanderDeck();
        }

        public String getName()
        {
                return m_sDeckName;
        }

        public void setName(String name)
        {
                m_sDeckName = name;
        }

        public void setDescription(String desc)
        {
                m_sDeckDescription = desc;
        }

        public String getDescription()
        {
                return m_sDeckDescription;
        }

        /**
         * Adds one copy with no cap check, no group-list entry and no id-lookup entry.
         */
        @Deprecated
        public void addCardToDeck(MTGCard card)
        {
                if (card != null)
                {
                        if (!m_deckCards.containsKey(card))
                        {
                                m_deckCards.put(card, 0);
                        }
                        int amount = m_deckCards.get(card);
                        amount++;
                        m_deckCards.put(card, amount);
                }
        }

        /**
         * Returns true for any non-null card, even when the amount was capped lower than asked.
         */
        public synchronized boolean setDeckCardAmount(MTGCard card, int amount)
        {
                return setCardAmount(card, amount, m_deckCards);
        }

        public synchronized boolean setSideBoardCardAmount(MTGCard card, int amount)
        {
                return setCardAmount(card, amount, m_sideboardCards);
        }

        /**
         * Caps non-exempt cards at four copies, so 7 becomes 4; basic lands and limit-free names
         * keep any amount. No lower bound is applied, so callers pass positive amounts.
         */
        private int correctAmountToMTGRules(MTGCard card, int amount)
        {
                if (!IsLimitFreeCard(card))
                {
                        amount = Math.min(MTGDeck.MAX_CARD_COPIES_IN_DECK, amount);

                }

                return amount;
        }

        /**
         * Adds the card to its group list before the room check, without duplicates. It returns
         * false when getSpacesLeftForCard reports no room.
         */
        public boolean addCopiesToDeck(MTGCard card, int amount)
        {
                String group = MTGCardGroupsInfoManager.getInstance().getGroupForCard(card);
                List<MTGCard> cardsInGroup = m_cardsPerGroup.get(group);
                if (!cardsInGroup.contains(card))
                {
                        cardsInGroup.add(card);
                }
                return addCardsToStackofCards(card, amount, m_deckCards);
        }

        // executes card addition logic based on mtg rules
        private boolean addCardsToStackofCards(MTGCard card, int amount, SortedMap<MTGCard, Integer> stackOfCards)
        {
                boolean result = false;
                int slotsLeft = getSpacesLeftForCard(card);
                if (slotsLeft > 0)
                {
                        if (!IsLimitFreeCard(card))
                        {
                                amount = Math.min(amount, slotsLeft);
                        }
                        // The id lookup entry is written before the amount, so a card is
                        // registered even if setCardAmount later removes it.
                        m_idsToCards.put(card.getMultiverseID(), card);
                        int currAmount = 0;
                        if (stackOfCards.containsKey(card))
                        {
                                currAmount = stackOfCards.get(card);
                        }
                        // A negative amount can bring the total to 0 or below, and setCardAmount
                        // then removes the card.
                        currAmount = currAmount + amount;
                        setCardAmount(card, currAmount, stackOfCards);
                        result = true;
                }
                return result;
        }

        /**
         * Because the per-card rule counts both stacks, deck copies limit the sideboard. For
         * example, with 3 in the deck, adding 2 to the sideboard adds 1.
         */
        public boolean addCopiesToSideboard(MTGCard card, int amount)
        {
                // add amounts manually based on sideboard rules
                boolean added = false;
                int totalSideBoardSize = getTotalCardAmountInSideboard();
                if (totalSideBoardSize < MTGDeck.MAX_CARDS_IN_SIDEBOARD)
                {
                        int slotsLeft = MTGDeck.MAX_CARDS_IN_SIDEBOARD - totalSideBoardSize;
                        // max slots left
                        int min = Math.min(slotsLeft, amount);
                        List<MTGCard> cardsInGroup = m_cardsPerGroup.get("Sideboard");
                        if (!cardsInGroup.contains(card))
                        {
                                cardsInGroup.add(card);
                        }
                        added = addCardsToStackofCards(card, min, m_sideboardCards);
                }
                return added;
        }

        /**
         * Exempt when the card is a basic land or its exact name is a key of m_limitFreeCards.
         */
        private boolean IsLimitFreeCard(MTGCard card)
        {
                // these cards have special exceptions from the one rule of the
                // deck
                return card.isBasicLand() || m_limitFreeCards.containsKey(card.getCardName());
        }

        /**
         * The commander always maps to the "Commander" list, whichever stack is passed. Otherwise
         * the main deck is recognized by reference identity with m_deckCards, so any other map,
         * including one fetched before rebuildDeckMap, is treated as the sideboard.
         */
        private List<MTGCard> getCardListForStack(MTGCard card, SortedMap<MTGCard, Integer> stackOfCards)
        {
                List<MTGCard> cardsList = null; 
                if (card.equals(m_commanderCard))
                {
                        cardsList = m_cardsPerGroup.get("Commander");
                } else
                {
                        if (stackOfCards == m_deckCards)
                        {
                                cardsList = m_cardsPerGroup.get(MTGCardGroupsInfoManager.getInstance().getGroupForCard(card));
                        } else
                        {
                                cardsList = m_cardsPerGroup.get("Sideboard");
                        }
                }
                return cardsList;
        }

        /**
         * With an amount of 0 or less, the card leaves the stack and its list, and the commander
         * is cleared when it matches. Otherwise, a card already in the stack is limited to its
         * current count plus free slots; a new entry is capped only by correctAmountToMTGRules. It
         * returns true for any non-null card.
         */
        private synchronized boolean setCardAmount(MTGCard card, int amount, SortedMap<MTGCard, Integer> stackOfCards)
        {
                // essentially remove
                boolean success = false;
                if (card != null)
                {
                        List<MTGCard> cardsList = getCardListForStack(card, stackOfCards);
                        if (amount <= 0)
                        {
                                stackOfCards.remove(card);
                                cardsList.remove(card);
                                System.out.println("Card: "+card+" Removed From Deck: "+stackOfCards.equals(m_deckCards)+" : "+cardsList.contains(card));
                                if (card.getMultiverseID().equals(m_sCommanderId))
                                {
                                        // setCommanderId("") already nulls the commander card; the
                                        // next line repeats that.
                                        setCommanderId("");
                                        m_commanderCard = null;
                                }
                                success = true;
                        } else
                        {
                                if (stackOfCards.containsKey(card))
                                {
                                        int currAmount = stackOfCards.get(card);
                                        int slots = getSpacesLeftForCard(card);
                                        // For example, with 2 copies here and 1 in the other
                                        // stack, slots are 1, so asking for 5 stores min(5, 3) =
                                        // 3.
                                        amount = Math.min(amount, currAmount + slots);
                                }
                                if (!cardsList.contains(card))
                                {
                                        cardsList.add(card);
                                        // Re-sorting after each insert keeps the list in natural
                                        // order, which getCardInPosition indexes into.
                                        Collections.sort(cardsList);
                                }
                                stackOfCards.put(card, correctAmountToMTGRules(card, amount));
                                m_idsToCards.put(card.getMultiverseID(), card);
                                success = true;
                        }
                }
                return success;
        }

        /**
         * A null card or a card absent from the stack gives 0.
         */
        private int getAmountInStack(MTGCard card, SortedMap<MTGCard, Integer> stack)
        {
                if (card != null && stack.containsKey(card))
                {
                        return stack.get(card);
                }
                return 0;
        }

        /**
         * The amount is clamped to what the source holds. The source is reduced before the
         * destination add, so the moved copies no longer count toward the four-copy room. For
         * example, with 4 in the deck and 0 in the sideboard, moving 2 leaves 2 in the deck and
         * adds 2 to the sideboard; in the reverse order the room would be 0.
         */
        public void transferCardsFromStacks(MTGCard card, int amount, SortedMap<MTGCard, Integer> fromStack,
                SortedMap<MTGCard, Integer> toStack)
        {
                // transfer cards between stacks
                int amountInFrom = getAmountInStack(card,fromStack);
                if (amount > amountInFrom)
                {
                        amount = amountInFrom;
                }
                int leftInFrom = amountInFrom - amount;
                // Passing the stack references matters here: getCardListForStack picks the main
                // deck's group list only when fromStack is the same object as m_deckCards.
                setCardAmount(card, leftInFrom, fromStack);
                addCardsToStackofCards(card, amount, toStack);
        }

        // creates a distribution based on card types which affect game
        // function
        public TreeMap<String, Integer> getCardTypeDistribution()
        {
                // generate distro map
                TreeMap<String, Integer> distribution = new TreeMap<String, Integer>();
                // prime the pump
                distribution.put("Creature", 0);
                distribution.put("Sorcery", 0);
                distribution.put("Enchantment", 0);
                distribution.put("Instant", 0);
                distribution.put("Artifact", 0);
                distribution.put("Land", 0);
                distribution.put("Planeswalker", 0);
                distribution.put("Conspiracy", 0);
                // Each card counts once, under the first matching type in this order: creature,
                // enchantment, instant, sorcery, artifact, land, planeswalker, conspiracy. An
                // artifact creature counts as Creature and an artifact land as Artifact; a card
                // matching none is not counted. All eight keys are present even at 0.
                for (MTGCard card : m_deckCards.keySet())
                {
                        if (card.isCardCreature())
                        {
                                // increase count
                                int counter = distribution.get("Creature");
                                // and replace value
                                distribution.put("Creature",
                                        counter + (m_deckCards.get(card) * 1));
                        } else if (card.isCardEnchantment())
                        {
                                int counter = distribution.get("Enchantment");
                                distribution.put("Enchantment",
                                        counter + (m_deckCards.get(card) * 1));
                        } else if (card.isCardInstant())
                        {
                                int counter = distribution.get("Instant");
                                distribution.put("Instant", counter + (m_deckCards.get(card) * 1));
                        } else if (card.isCardSorcery())
                        {
                                int counter = distribution.get("Sorcery");
                                distribution.put("Sorcery", counter + (m_deckCards.get(card) * 1));
                        } else if (card.isCardArtifact())
                        {
                                int counter = distribution.get("Artifact");
                                distribution.put("Artifact", counter + (m_deckCards.get(card) * 1));
                        } else if (card.isCardLand())
                        {
                                int counter = distribution.get("Land");
                                distribution.put("Land", counter + (m_deckCards.get(card) * 1));
                        } else if (card.isCardPlaneswalker())
                        {
                                int counter = distribution.get("Planeswalker");
                                distribution.put("Planeswalker",
                                        counter + (m_deckCards.get(card) * 1));
                        } else if (card.isCardConspiracy())
                        {
                                int counter = distribution.get("Conspiracy");
                                distribution.put("Conspiracy",
                                        counter + (m_deckCards.get(card) * 1));
                        }
                }
                return distribution;
        }

        public TreeMap<String, Integer> getCardRarityDistribution()
        {
                // rarity distribution
                // generate distro map
                TreeMap<String, Integer> distribution = new TreeMap<String, Integer>();
                // prime the pump
                distribution.put("Common", 0);
                distribution.put("Uncommon", 0);
                distribution.put("Rare", 0);
                distribution.put("Mythic Rare", 0);
                distribution.put("Timeshifted", 0);
                distribution.put("Unknown", 0);
                // Each card counts once, under the first matching rarity from mythic down. Land
                // rarity counts as Common, and anything unmatched goes to Unknown, weighted by
                // copies.
                for (MTGCard card : m_deckCards.keySet())
                {

                        if (card.isMythicRare())
                        {
                                increaseCountInMap(distribution, "Mythic Rare", m_deckCards.get(card));
                        } else if (card.isRare())
                        {
                                increaseCountInMap(distribution, "Rare", m_deckCards.get(card));
                        } else if (card.isUnCommon())
                        {
                                increaseCountInMap(distribution, "Uncommon", m_deckCards.get(card));
                        } else if (card.isCommon() || card.isLandRarity())
                        {
                                increaseCountInMap(distribution, "Common", m_deckCards.get(card));
                        } else
                        {

                                increaseCountInMap(distribution, "Unknown", m_deckCards.get(card));
                        }
                }
                return distribution;
        }

        /**
         * Keys not primed by the caller are ignored rather than created, so only the prefilled
         * rarity keys can grow.
         */
        private void increaseCountInMap(TreeMap<String, Integer> mMap, String key, int multiplier)
        {
                if (mMap.containsKey(key))
                {
                        int count = mMap.get(key);
                        mMap.put(key, count + multiplier * 1);
                }
        }

        /**
         * Primed with the first type-land name of each color. A basic land whose exact name is a
         * primed key adds its copies there. Otherwise its name is compared, ignoring case, with
         * each colorless type-land name and stored under its own name. Basic lands matching
         * neither are skipped.
         */
        public TreeMap<String, Integer> getBasicLandDistribution()
        {
                TreeMap<String, Integer> distribution = new TreeMap<String, Integer>();
                distribution.put(EManaCostTypes.COST_TYPE_BLACK.getTypeLand()[0], 0);
                distribution.put(EManaCostTypes.COST_TYPE_WHITE.getTypeLand()[0], 0);
                distribution.put(EManaCostTypes.COST_TYPE_RED.getTypeLand()[0], 0);
                distribution.put(EManaCostTypes.COST_TYPE_BLUE.getTypeLand()[0], 0);
                distribution.put(EManaCostTypes.COST_TYPE_GREEN.getTypeLand()[0], 0);
                distribution.put(EManaCostTypes.COST_TYPE_COLORLESS.getTypeLand()[0], 0);
                for (MTGCard card : m_deckCards.keySet())
                {
                        if (card.isBasicLand())
                        {
                                String cardName = card.getCardName();
                                // get count of this land type in the deck
                                if (distribution.containsKey(cardName))
                                {
                                        int counter = distribution.get(cardName);
                                        counter = counter + (m_deckCards.get(card) * 1);
                                        distribution.put(card.getCardName(), counter);
                                } else
                                {
                                        // generate the map with the correct land
                                        // types
                                        for (String landName : EManaCostTypes.COST_TYPE_COLORLESS.getTypeLand())
                                        {
                                                if (landName.equalsIgnoreCase(cardName))
                                                {
                                                        // For a name reached through this branch, a later
                                                        // card with the same exact name finds the key and
                                                        // adds to it in the branch above.
                                                        int counter = 0;
                                                        counter = counter + (m_deckCards.get(card) * 1);
                                                        distribution.put(card.getCardName(), counter);
                                                        break;
                                                }
                                        }
                                }
                        }
                }
                return distribution;
        }

        // gets the total mana distribution in the deck
        public TreeMap<String, Integer> getManaDistribution()
        {
                m_distributionMap = new TreeMap<String, Integer>();
                m_distributionMap.put(EManaCostTypes.COST_TYPE_BLACK.getName(), 0);
                m_distributionMap.put(EManaCostTypes.COST_TYPE_WHITE.getName(), 0);
                m_distributionMap.put(EManaCostTypes.COST_TYPE_RED.getName(), 0);
                m_distributionMap.put(EManaCostTypes.COST_TYPE_BLUE.getName(), 0);
                m_distributionMap.put(EManaCostTypes.COST_TYPE_GREEN.getName(), 0);
                m_distributionMap.put(EManaCostTypes.COST_TYPE_GENERIC.getName(), 0);
                m_distributionMap.put(EManaCostTypes.COST_TYPE_COLORLESS.getName(), 0);
                for (MTGCard card : m_deckCards.keySet())
                {
                        for (String s : m_distributionMap.keySet())
                        {
                                int counter = m_distributionMap.get(s);
                                int newMana = card.getManaAMount(s);
                                counter = counter + (m_deckCards.get(card) * newMana);
                                m_distributionMap.put(s, counter);
                        }
                }
                return m_distributionMap;
        }

        /**
         * Cards are split into three groups. Cards paid with life and plain-cost cards are counted
         * at once, the same way as in getManaDistribution. Split-mana cards are counted afterward
         * against the counts those produced.
         */
        public TreeMap<String, Integer> getManaDistributionImproved()
        {
                // separate the split cost cards
                // redo the double/hybrid cards algorithm
                TreeMap<String, Integer> distributionMap = new TreeMap<String, Integer>();
                distributionMap.put(EManaCostTypes.COST_TYPE_BLACK.getName(), 0);
                distributionMap.put(EManaCostTypes.COST_TYPE_WHITE.getName(), 0);
                distributionMap.put(EManaCostTypes.COST_TYPE_RED.getName(), 0);
                distributionMap.put(EManaCostTypes.COST_TYPE_BLUE.getName(), 0);
                distributionMap.put(EManaCostTypes.COST_TYPE_GREEN.getName(), 0);
                distributionMap.put(EManaCostTypes.COST_TYPE_GENERIC.getName(), 0);
                distributionMap.put(EManaCostTypes.COST_TYPE_COLORLESS.getName(), 0);
                // split the cards by simple and split/double
                ArrayList<MTGCard> basicCost = new ArrayList<MTGCard>();
                ArrayList<MTGCard> splitCost = new ArrayList<MTGCard>();
                ArrayList<MTGCard> lifeCost = new ArrayList<MTGCard>();
                // perform the distribution
                for (MTGCard card : m_deckCards.keySet())
                {
                        // The split test comes first, so a card that is both split and life-paid
                        // is handled as split.
                        if (card.containtsSplitMana())
                        {
                                // calculate the sum afterwards
                                splitCost.add(card);
                        } else if (card.containtsPaidWithLifeMana())
                        {
                                lifeCost.add(card);
                                for (String s : distributionMap.keySet())
                                {
                                        int counter = distributionMap.get(s);
                                        int newMana = card.getManaAMount(s);
                                        counter = counter + (m_deckCards.get(card) * newMana);
                                        distributionMap.put(s, counter);
                                }
                        } else
                        {
                                // standard cost
                                basicCost.add(card);
                                for (String s : distributionMap.keySet())
                                {
                                        int counter = distributionMap.get(s);
                                        int newMana = card.getManaAMount(s);
                                        counter = counter + (m_deckCards.get(card) * newMana);
                                        distributionMap.put(s, counter);
                                }
                        }
                }
                // if no split cards, nothing to do
                if (splitCost.size() > 0)
                {
                        // we sort the maps by content here
                        distributionMap = sortDistroMap(distributionMap);
                        // handle split card colors using the resulting map
                        for (MTGCard card : splitCost)
                        {
                                boolean bSplitCardHandled = false;
                                // first handle the 2 mana symbol cards, like
                                // red/white
                                for (String s : distributionMap.keySet())
                                {
                                        int counter = distributionMap.get(s);
                                        if (counter > 0)
                                        {
                                                int newMana = card.getManaAMount(s);
                                                if (newMana > 0)
                                                {
                                                        bSplitCardHandled = true;
                                                }
                                                counter = counter + (m_deckCards.get(card) * newMana);
                                                distributionMap.put(s, counter);
                                        }
                                }

                                // now handle the 1 mana symbol cards, like
                                // red/x
                                if (!bSplitCardHandled)
                                {
                                        for (String s : distributionMap.keySet())
                                        {
                                                // handle the simple symbols
                                                int counter = distributionMap.get(s);
                                                if (counter <= 0)
                                                {
                                                        int newMana = card.getManaAMount(s);
                                                        counter = counter + (m_deckCards.get(card) * newMana);
                                                        distributionMap.put(s, counter);
                                                }
                                        }

                                }
                        }
                }
                return distributionMap;
        }

        /**
         * The keys are sorted with LandSuggestionComparator, and each is then put with its
         * unchanged count into a new TreeMap.
         */
        private TreeMap<String, Integer> sortDistroMap(TreeMap<String, Integer> distro)
        {
                ArrayList<String> mapKeyList = new ArrayList<String>();
                for (String s : distro.keySet())
                {
                        mapKeyList.add(s);
                }
                LandSuggestionComparator comp = new LandSuggestionComparator(distro);
                Collections.sort(mapKeyList, comp);
                TreeMap<String, Integer> outMap = new TreeMap<String, Integer>();
                for (String s : mapKeyList)
                {
                        outMap.put(s, distro.get(s));
                }
                return outMap;
        }

        /**
         * A card is listed once per copy under each key where its mana amount is above 0, so a
         * two-color card appears under both colors and, when it has generic cost, under generic
         * too.
         */
        public TreeMap<String, ArrayList<MTGCard>> getManaSymbolsCardDistribution()
        {
                TreeMap<String, ArrayList<MTGCard>> distribution = new TreeMap<String, ArrayList<MTGCard>>();
                distribution.put(EManaCostTypes.COST_TYPE_BLACK.getName(), new ArrayList<MTGCard>());
                distribution.put(EManaCostTypes.COST_TYPE_WHITE.getName(), new ArrayList<MTGCard>());
                distribution.put(EManaCostTypes.COST_TYPE_RED.getName(), new ArrayList<MTGCard>());
                distribution.put(EManaCostTypes.COST_TYPE_BLUE.getName(), new ArrayList<MTGCard>());
                distribution.put(EManaCostTypes.COST_TYPE_GREEN.getName(), new ArrayList<MTGCard>());
                distribution.put(EManaCostTypes.COST_TYPE_GENERIC.getName(), new ArrayList<MTGCard>());
                distribution.put(EManaCostTypes.COST_TYPE_COLORLESS.getName(), new ArrayList<MTGCard>());
                for (MTGCard card : m_deckCards.keySet())
                {
                        for (String s : distribution.keySet())
                        {
                                int newMana = card.getManaAMount(s);
                                if (newMana > 0)
                                {
                                        ArrayList<MTGCard> cardsPerSymbol = distribution.get(s);
                                        int counter = m_deckCards.get(card);
                                        for (int i = 0; i < counter; i++)
                                        {
                                                cardsPerSymbol.add(card);
                                        }
                                        distribution.put(s, cardsPerSymbol);
                                }
                        }
                }
                return distribution;
        }

        /**
         * manaColor must be a key that getManaAMount understands, such as the EManaCostTypes names
         * used above. Each copy gives one entry, and an unknown key gives an empty list.
         */
        public ArrayList<MTGCard> getCardsWithColorInCost(String manaColor)
        {
                ArrayList<MTGCard> cardsOut = new ArrayList<MTGCard>();
                for (MTGCard card : m_deckCards.keySet())
                {
                        if (card.getManaAMount(manaColor) > 0)
                        {
                                int counter = m_deckCards.get(card);
                                while (counter > 0)
                                {
                                        cardsOut.add(card);
                                        counter--;
                                }

                        }
                }
                return cardsOut;
        }

        // returns a map in the form CMC:amount_of_cards_by_cmc
        public TreeMap<Integer, Integer> getManaCurve()
        {
                // Keys 0 to 99 are prefilled with 0. The lookup below assumes each non-land card's
                // truncated converted cost falls in that range.
                TreeMap<Integer, Integer> m_ManaCurve = new TreeMap<Integer, Integer>();
                // populate the map
                for (int i = 0; i < 100; i++)
                {
                        m_ManaCurve.put(i, 0);
                }

                for (MTGCard card : m_deckCards.keySet())
                {
                        if (!card.isCardLand())
                        {
                                // The int cast truncates, so a cost of 2.5 is counted under 2.
                                int cardConvertedCost = (int) card.getConvertedManaCost();
                                // increase the amount of cards present for this
                                // particular cmc
                                int counter = m_ManaCurve.get(cardConvertedCost);
                                counter = counter + m_deckCards.get(card);
                                m_ManaCurve.put(cardConvertedCost, counter);
                        }
                }
                return m_ManaCurve;
        }

        /**
         * Unlike getManaCurve, each distinct non-land card appears once as a pair of card and copy
         * count, grouped under its truncated converted cost in 0 to 99.
         */
        public TreeMap<Integer, List<MTGPair<MTGCard, Integer>>> getManaCurveImproved()
        {
                // stores also how many of the cards with that cmc are there
                TreeMap<Integer, List<MTGPair<MTGCard, Integer>>> m_ManaCurve = new TreeMap<Integer, List<MTGPair<MTGCard, Integer>>>();
                // populate the map
                for (int i = 0; i < 100; i++)
                {
                        m_ManaCurve.put(i, new ArrayList<MTGPair<MTGCard, Integer>>());
                }

                for (MTGCard card : m_deckCards.keySet())
                {
                        if (!card.isCardLand())
                        {
                                int cardConvertedCost = (int) card.getConvertedManaCost();
                                // cards of appropriate converted cost.
                                List<MTGPair<MTGCard, Integer>> cardsWithCost = m_ManaCurve.get(cardConvertedCost);
                                int counter = m_deckCards.get(card);
                                MTGPair<MTGCard, Integer> cardInfoPair = new MTGPair<MTGCard, Integer>(card,
                                        (Integer) counter);
                                cardsWithCost.add(cardInfoPair);
                                m_ManaCurve.put(cardConvertedCost, cardsWithCost);
                        }
                }
                return m_ManaCurve;
        }

        // returns a map in the form Power:amount_of_cards_by_power
        public TreeMap<Integer, Integer> getPowerCurve()
        {
                TreeMap<Integer, Integer> m_PowerCurve = new TreeMap<Integer, Integer>();
                // populate the map
                for (int i = 0; i < 100; i++)
                {
                        m_PowerCurve.put(i, 0);
                }
                // Creatures are counted by power truncated to int. A power outside the prefilled 0
                // to 99, such as a negative one, is not counted; it is sent to ACRA as a silent
                // report with the value attached.
                for (MTGCard card : m_deckCards.keySet())
                {
                        if (card.isCardCreature())
                        {
                                int cardpPower = (int) card.getPower();
                                if (m_PowerCurve.containsKey(cardpPower))
                                {
                                        // increase the amount of cards present
                                        // for this
                                        // particular power
                                        int counter = m_PowerCurve.get(cardpPower);
                                        counter = counter + m_deckCards.get(card);
                                        m_PowerCurve.put(cardpPower, counter);
                                } else
                                {
                                        ErrorReporter.getInstance().putCustomData("Card Power:", "" + cardpPower);
                                        ErrorReporter.getInstance().handleSilentException(
                                                new Exception("Power Not Found: " + cardpPower));
                                }
                        }
                }
                return m_PowerCurve;
        }

        // returns a map in the form Toughness:amount_of_cards_by_toughness
        public TreeMap<Integer, Integer> getToughnessCurve()
        {
                TreeMap<Integer, Integer> m_ToughnessCurve = new TreeMap<Integer, Integer>();
                // populate the map
                for (int i = 0; i < 100; i++)
                {
                        m_ToughnessCurve.put(i, 0);
                }
                // Same scheme as getPowerCurve, applied to toughness: out-of-range values are
                // reported through ACRA and left out of the map.
                for (MTGCard card : m_deckCards.keySet())
                {
                        if (card.isCardCreature())
                        {
                                int cardToughness = (int) card.getToughness();
                                if (m_ToughnessCurve.containsKey(cardToughness))
                                {
                                        // increase the amount of cards present
                                        // for this
                                        // particular toughness
                                        int counter = m_ToughnessCurve.get(cardToughness);
                                        counter = counter + m_deckCards.get(card);
                                        m_ToughnessCurve.put(cardToughness, counter);
                                } else
                                {
                                        ErrorReporter.getInstance().putCustomData("Card Toughness:", "" + cardToughness);
                                        ErrorReporter.getInstance().handleSilentException(
                                                new Exception("Toughness Not Found: " + cardToughness));
                                }
                        }
                }
                return m_ToughnessCurve;
        }

        /**
         * Only main-deck cards are checked. getCardImage is called for its loading side effect,
         * and the returned value is discarded.
         */
        public void fecthMissingImages()
        {
                for (MTGCard card : m_deckCards.keySet())
                {
                        if (card != null)
                        {
                                if (card.needsToFetchCardImage())
                                {
                                        card.getCardImage();
                                }
                        }
                }
        }

        // helper used above
        private int getSpacesLeftForCard(MTGCard card)
        {
                int spacesLeft = 0;
                if (!card.isBasicLand() && !IsLimitFreeCard(card))
                {
                        int amountInDeck = 0;
                        if (!m_deckCards.containsKey(card))
                        {
                                amountInDeck = 0;
                        } else
                        {
                                amountInDeck = m_deckCards.get(card);
                        }
                        int amountInSB = 0;
                        if (!m_sideboardCards.containsKey(card))
                        {
                                amountInSB = 0;
                        } else
                        {
                                amountInSB = m_sideboardCards.get(card);
                        }
                        if (amountInDeck + amountInSB >= MAX_CARD_COPIES_IN_DECK)
                        {
                                spacesLeft = 0;
                        } else
                        {
                                // This branch runs only when the sum is below 4, so the difference
                                // is already positive.
                                spacesLeft = Math.abs(MAX_CARD_COPIES_IN_DECK - (amountInDeck + amountInSB));
                        }
                } else
                {
                        spacesLeft = 20000;
                }

                return spacesLeft;
        }

        /**
         * With MAX_CARDS_IN_SIDEBOARD at Integer.MAX_VALUE, an empty sideboard reports
         * Integer.MAX_VALUE here.
         */
        public int getSideDeckSpaceLeft()
        {
                // helper
                return MTGDeck.MAX_CARDS_IN_SIDEBOARD - getTotalCardAmountInSideboard();
        }

        public int getTotalCardAmountInSideboard()
        {
                // helper
                int totalCards = 0;
                for (MTGCard card : getSideBoard().keySet())
                {
                        totalCards = totalCards + getSideBoard().get(card);
                }
                return totalCards;
        }

        /**
         * Sums copies rather than distinct cards, skipping any null count.
         */
        public synchronized int getTotalAmountOfCardsInDeck()
        {
                int totalCards = 0;
                for (MTGCard card : getDeck().keySet())
                {
                        Integer cardCount = getDeck().get(card);
                        if (cardCount != null)
                        {
                                totalCards += cardCount;
                        }
                }
                return totalCards;
        }

        /**
         * Sums drawn copies; its total is subtracted from the deck total in
         * getNextMostlikelyCards.
         */
        public int getTotalAmountOfCardsInPlay()
        {
                int totalCards = 0;
                for (MTGCard card : getCardInPlay().keySet())
                {
                        totalCards = totalCards + getCardInPlay().get(card);
                }
                return totalCards;
        }

        public SortedMap<MTGCard, Integer> getCardInPlay()
        {
                return m_cardsInPlay;
        }

        /**
         * Public twin of getAmountInStack that also accepts a null stack, returning 0.
         */
        public int getAmountInCardStack(MTGCard card, SortedMap<MTGCard, Integer> cardStack)
        {
                // helper
                int result = 0;
                if (cardStack != null && cardStack.containsKey(card))
                {
                        result = cardStack.get(card);
                }
                return result;
        }

        public Map<MTGCard, Double> getNextMostlikelyCards()
        {
                // hypergeometric distribution
                // generates: probability of drawing at least one card if you were to draw n cards.
                HashMap<MTGCard, Double> map = new HashMap<MTGCard, Double>();
                // format the damn number
                DecimalFormat df2 = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                // Only key counts are compared. When they differ, the in-play map is rebuilt with
                // every deck card at 0, which drops all recorded draws.
                if (m_cardsInPlay.keySet().size() != m_deckCards.keySet().size())
                {
                        // desync error
                        m_cardsInPlay = new TreeMap<MTGCard, Integer>();
                        for (MTGCard card : m_deckCards.keySet())
                        {
                                m_cardsInPlay.put(card, 0); // reset
                        }
                }
                int totalInPlay = getTotalAmountOfCardsInPlay();
                // Cards still in the library. For example, a 60-card deck with 7 drawn gives 53.
                int deckCurrentTotal = Math.abs(getTotalAmountOfCardsInDeck() - totalInPlay);
                for (MTGCard card : m_deckCards.keySet())
                {
                        if (m_cardsInPlay.containsKey(card))
                        {
                                int cardAmountInPlay = m_cardsInPlay.get(card);
                                int cardAmountLeftInDeck = m_deckCards.get(card) - cardAmountInPlay;
                                if (cardAmountLeftInDeck > 0)
                                {
                                        // Population is the library, successes are this card's
                                        // remaining copies, and the sample is one draw. P(X ≥ 1)
                                        // then equals K/N. For example, 3 copies left among 53
                                        // cards give 3/53, about 5.66 after scaling to a
                                        // percentage.
                                        HypergeometricDistribution hyperDist = new HypergeometricDistribution(
                                                deckCurrentTotal, cardAmountLeftInDeck, 1);
                                        double probability = hyperDist.upperCumulativeProbability(1) * 100;
                                        // Formatting with US symbols keeps a dot as the decimal
                                        // mark, so Double.valueOf can parse the rounded text on
                                        // any device locale.
                                        double data = Double.valueOf(df2.format(probability));
                                        map.put(card, data);
                                }
                        }
                }
                // The cast works because sortByValue returns a LinkedHashMap, a HashMap subclass,
                // so iteration keeps the descending order.
                map = (HashMap) sortByValue(map);
                return map;
        }

        /**
         * Sorts entries by value in descending order by comparing o2 with o1. Collections.sort is
         * stable, so equal values keep the input map's order. Values must be mutually Comparable.
         */
        Map sortByValue(Map map)
        {
                // sort by probability
                List list = new LinkedList(map.entrySet());
                Collections.sort(list, new Comparator()
                {
                        public int compare(Object o1, Object o2)
                        {
                                return ((Comparable) ((Map.Entry) (o2)).getValue()).compareTo(((Map.Entry) (o1))
                                        .getValue());
                        }
                });
                Map result = new LinkedHashMap();
                for (Iterator it = list.iterator(); it.hasNext();)
                {
                        Map.Entry entry = (Map.Entry) it.next();
                        result.put(entry.getKey(), entry.getValue());
                }
                return result;
        }

        private int getTotalAmountsInStack(SortedMap<MTGCard, Integer> stack)
        {
                int totalCards = 0;
                for (MTGCard card : stack.keySet())
                {
                        totalCards += stack.get(card);
                }
                return totalCards;
        }

        /**
         * Keeps every key and sets its count to 0. Putting to existing keys is not a structural
         * change, so iterating keySet here does not throw ConcurrentModificationException.
         */
        public void resetInPlayCount()
        {
                for (MTGCard card : m_cardsInPlay.keySet())
                {
                        m_cardsInPlay.put(card, 0);
                }
        }

        /**
         * Orders decks by name, ignoring case.
         */
        @Override
        public int compareTo(MTGDeck another)
        {
                return this.m_sDeckName.compareToIgnoreCase(another.getName());
        }

        public synchronized boolean IsCommanderDeck()
        {
                // check if deck contains a commander card, if it does it's very
                // likely it's a commander deck
                // validate if it has only single copies of cards
                // if it does then it's very likely to be a commander deck
                boolean isCommander = true;
                // Reset on each call, then cleared by the first non-basic card that does not have
                // exactly one copy.
                m_bHasSingleCopies = true;
                int totalCards = 0;
                for (MTGCard tempCard : m_deckCards.keySet())
                {
                        if (tempCard != null) {
                                // With a stored id, the card carrying that id becomes the
                                // commander. Without one, candidates compete on most unique color
                                // symbols, and ties go to the higher commander rank.
                                if (m_sCommanderId != null && m_sCommanderId.length() > 0)
                                {
                                        if (tempCard.getMultiverseID().equals(m_sCommanderId))
                                        {
                                                m_commanderCard = tempCard;
                                        }

                                } else if (tempCard.isCommanderCandidate())
                                {
                                        if (m_commanderCard == null)
                                        {
                                                m_commanderCard = tempCard;
                                        } else if (tempCard.getUniqueColorSymbolsCount() > m_commanderCard
                                                .getUniqueColorSymbolsCount())
                                        {
                                                m_commanderCard = tempCard;
                                        } else if (tempCard.getUniqueColorSymbolsCount() == m_commanderCard
                                                .getUniqueColorSymbolsCount()
                                                && tempCard.getCardCommanderRank() > m_commanderCard.getCardCommanderRank())
                                        {
                                                m_commanderCard = tempCard;
                                        }
                                }
                                // count the copies of this card
                                Integer cardCount = m_deckCards.get(tempCard);
                                int tempAmount = 0;
                                if (cardCount == null)
                                {
                                        tempAmount = 0;
                                } else
                                {
                                        tempAmount = cardCount;
                                }
                                totalCards += tempAmount;
                                // Without a stored id, a non-basic card with other than one copy
                                // drops the current pick. Later candidates can be picked again, but
                                // m_bHasSingleCopies stays false, so the result is still false.
                                if (!tempCard.isBasicLand() && tempAmount != 1)
                                {
                                        m_bHasSingleCopies = false;
                                        if (m_sCommanderId == null || m_sCommanderId.length() == 0)
                                        {
                                                m_commanderCard = null;
                                        }
                                }
                        }
                }
                // A stored id that matches no main-deck card is cleared, which also nulls the
                // commander card.
                if (m_commanderCard == null && m_sCommanderId != null && m_sCommanderId.length() > 0)
                {
                        setCommanderId("");
                }
                // True only with all non-basics single, a total of 41 to 100 cards and a commander
                // found. For example, 99 singles plus a commander give 100 and pass, while a
                // 40-card deck fails.
                if (m_bHasSingleCopies == false || totalCards <= 40 || totalCards > 100 || m_commanderCard == null)
                {
                        isCommander = false;
                }
                if (isCommander == true)
                {
                        // On success, the id is stored and setCommanderId places the card in the
                        // "Commander" list when the id lookup knows it.
                        m_sCommanderId = m_commanderCard.getMultiverseID();
                        setCommanderId(m_sCommanderId);
                }
                return isCommander;
        }

        /**
         * Runs detection only while no commander card is held, and can still return null.
         */
        public MTGCard GetDeckCommander()
        {
                if (m_commanderCard == null)
                {
                        IsCommanderDeck();
                }
                return m_commanderCard;
        }

        /**
         * Reads only the stored id, without scanning the deck or resolving the card.
         */
        public boolean simpleIsCommanderDeck()
        {
                return m_sCommanderId != null && m_sCommanderId.length() > 0;
        }

        /**
         * Without a commander, even after detection, the answer is false.
         */
        public boolean DoCardColorsMatchCommander(MTGCard currCard)
        {
                if (m_commanderCard == null)
                {
                        IsCommanderDeck();
                }
                if (m_commanderCard != null)
                {
                        String commanderManaString = m_commanderCard.getUniqueSymbols();
                        String manaStringCard = "";
                        // For lands, colors come from basic land types in the type line rather
                        // than from cost symbols.
                        if (currCard.isCardLand())
                        {
                                manaStringCard = this.getLandColors(currCard).trim();
                        } else
                        {
                                manaStringCard = currCard.getUniqueSymbols();
                        }
                        // Tokens are split on single spaces. For a land with no basic type, the
                        // trimmed string is "", which splits into one empty token;
                        // commanderManaString.contains("") is true, so such lands match.
                        String[] manaCard = manaStringCard.split(" ");
                        boolean matches = true;
                        String colorlessSymbol = EManaCostTypes.COST_TYPE_COLORLESS.getSymbol();
                        for (int i = 0; i < manaCard.length; i++)
                        {
                                // Numbers, X and the colorless symbol never restrict a match. Any
                                // other token must appear in the commander's unique symbols or in
                                // its text as {T}, {T or T}; one failing token ends the loop with
                                // false.
                                if (isNumber(manaCard[i]) || manaCard[i].equals("X") || manaCard[i].equals(colorlessSymbol))
                                {
                                        continue;
                                } else if (commanderManaString.contains(manaCard[i]))
                                {
                                        continue;
                                } else if (m_commanderCard.getCardText().contains("{" + manaCard[i] + "}"))
                                {
                                        continue;
                                } else if (m_commanderCard.getCardText().contains("{" + manaCard[i]))
                                {
                                        continue;
                                } else if (m_commanderCard.getCardText().contains(manaCard[i] + "}"))
                                {
                                        continue;
                                } else
                                {
                                        matches = false;
                                        break;
                                }
                        }
                        return matches;
                }
                return false;
        }

        /**
         * True for any string Double.parseDouble accepts, such as "2" or "1.5"; parse failures are
         * swallowed and give false.
         */
        private boolean isNumber(String num)
        {
                boolean isNum = false;
                try
                {
                        Double.parseDouble(num);
                        isNum = true;
                } catch (Exception e)
                {
                        // do nothing
                }

                return isNum;
        }

        /**
         * Returns "" for null or non-land cards. Otherwise each color whose first type-land name
         * appears in the type line adds a space and its symbol, in the order blue, red, black,
         * green, white, so the result starts with a space that the caller trims.
         */
        private String getLandColors(MTGCard currCard)
        {
                String typeOut = "";
                if (currCard == null)
                {

                } else if (!currCard.isCardLand())
                {

                } else
                {
                        String cardType = currCard.getCardType();
                        if (cardType.contains(EManaCostTypes.COST_TYPE_BLUE.getTypeLand()[0]))
                        {
                                typeOut += " " + EManaCostTypes.COST_TYPE_BLUE.getSymbol();
                        }
                        if (cardType.contains(EManaCostTypes.COST_TYPE_RED.getTypeLand()[0]))
                        {
                                typeOut += " " + EManaCostTypes.COST_TYPE_RED.getSymbol();
                        }
                        if (cardType.contains(EManaCostTypes.COST_TYPE_BLACK.getTypeLand()[0]))
                        {
                                typeOut += " " + EManaCostTypes.COST_TYPE_BLACK.getSymbol();
                        }
                        if (cardType.contains(EManaCostTypes.COST_TYPE_GREEN.getTypeLand()[0]))
                        {
                                typeOut += " " + EManaCostTypes.COST_TYPE_GREEN.getSymbol();
                        }
                        if (cardType.contains(EManaCostTypes.COST_TYPE_WHITE.getTypeLand()[0]))
                        {
                                typeOut += " " + EManaCostTypes.COST_TYPE_WHITE.getSymbol();
                        }
                }
                return typeOut;
        }

        /**
         * A non-empty id known to the lookup becomes the commander and replaces slot 0 of the
         * "Commander" list. An unknown id is stored while the previous card stays. Null or ""
         * clears the card without touching the "Commander" list.
         */
        public void setCommanderId(String multiverseID)
        {
                m_sCommanderId = multiverseID;
                if (m_sCommanderId != null && m_sCommanderId.length() > 0) {
                        if (m_idsToCards.containsKey(m_sCommanderId))
                        {
                                m_commanderCard = m_idsToCards.get(m_sCommanderId);
                                List<MTGCard> cards = m_cardsPerGroup.get("Commander");
                                if (cards.size() == 0)
                                {
                                        cards.add(m_commanderCard);
                                } else
                                {
                                        cards.set(0, m_commanderCard);
                                }
                        }
                } else
                {
                        m_commanderCard = null;
                }
        }

        public String getCommanderId()
        {
                return m_sCommanderId;
        }

        /**
         * Looks the id up in m_idsToCards, which can still hold cards whose copies were removed;
         * an unknown id gives null.
         */
        public MTGCard getCard(String multiverseID)
        {
                MTGCard card = null;
                if (m_idsToCards.containsKey(multiverseID))
                {
                        card = m_idsToCards.get(multiverseID);
                }
                return card;
        }

        /**
         * Works on the expanded pile, so each copy of a producing card appears once. The color
         * name is converted to its symbol before testing.
         */
        public ArrayList<MTGCard> getCardsThatProduceMana(String manaColor)
        {
                ArrayList<MTGCard> cardsOut = new ArrayList<MTGCard>();
                ArrayList<MTGCard> deckCards = getDeckAsCardPile();
                for (MTGCard tempCard : deckCards)
                {
                        if (tempCard.canProduceManaColor(tempCard.converColorToSymbol(manaColor)) == true)
                        {
                                cardsOut.add(tempCard);
                        }
                }
                return cardsOut;
        }

        /**
         * Indexes the group's sorted list. An unknown group or a position at or beyond its size
         * gives null; the position must not be negative.
         */
        public synchronized MTGCard getCardInPosition(String group, int cardPosition)
        {
                MTGCard card = null;
                if(m_cardsPerGroup != null)
                {
                        if (m_cardsPerGroup.containsKey(group))
                        {
                                List<MTGCard> cardsInGroup = m_cardsPerGroup.get(group);
                                if (cardPosition < cardsInGroup.size())
                                {
                                        card = cardsInGroup.get(cardPosition);
                                }
                        }
                }
                return card;
        }

        /**
         * Counts distinct cards in the group, not copies; a null or unknown group gives 0.
         */
        public int getCardCountInGroup(String group)
        {
                int cardCount = 0;
                if (group != null)
                {
                        if (m_cardsPerGroup.containsKey(group))
                        {
                                cardCount = m_cardsPerGroup.get(group).size();
                        }
                }
                return cardCount;
        }

        /**
         * "Sideboard" sums sideboard copies, and any other group, "Commander" included, sums
         * main-deck copies. The group must have a list, since its contents are iterated directly.
         */
        public synchronized int getTotalCardCopiesInTheGroup(String group)
        {
                int total = 0;
                boolean isGroupDeck = true;
                if ("Sideboard".equals(group))
                {
                        isGroupDeck = false;
                }
                if(m_cardsPerGroup != null)
                {
                        for (MTGCard card : m_cardsPerGroup.get(group))
                        {
                                if (isGroupDeck)
                                {
                                        Integer cardCount = m_deckCards.get(card);
                                        if (cardCount != null)
                                        {
                                                total += cardCount;
                                        }
                                } else
                                {
                                        if (m_sideboardCards.containsKey(card))
                                        {
                                                total += m_sideboardCards.get(card);
                                        }
                                }
                        }
                }
                return total;
        }

        /**
         * Each card in both stacks releases its own memory before the maps are nulled. The static
         * distribution map is shared, so it is nulled for all decks. Board views and the commander
         * fields are kept.
         */
        public void releaseMemory()
        {
                for (MTGCard card : m_deckCards.keySet())
                {
                        card.releaseMemory();
                }
                m_deckCards = null;
                for (MTGCard card : m_sideboardCards.keySet())
                {
                        card.releaseMemory();
                }
                m_sideboardCards = null;
                m_distributionMap = null;
                m_cardsPerGroup = null;
                m_cardsInPlay = null;
                m_idsToCards = null;
                m_limitFreeCards = null;
        }

        /**
         * Returns the live sorted list, or null for a group with no list; changes by the caller
         * alter the deck's grouping.
         */
        public List<MTGCard> getCardsInGroup(String group)
        {
                List<MTGCard> outCards = m_cardsPerGroup.get(group);
                return outCards;
        }

        // helper
        public Map<String, Integer> getCardNameMapHelper(Map<MTGCard, Integer> cardPile)
        {
                Map<String, Integer> outMap = new TreeMap<String, Integer>();
                for (MTGCard card : cardPile.keySet())
                {
                        String cardName = card.getCardName();
                        if (outMap.containsKey(cardName))
                        {
                                int amount = outMap.get(cardName);
                                outMap.put(cardName, amount + cardPile.get(card));
                        } else
                        {
                                outMap.put(cardName, cardPile.get(card));
                        }
                }
                return outMap;
        }

}
