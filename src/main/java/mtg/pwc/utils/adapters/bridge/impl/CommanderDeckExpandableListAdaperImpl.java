/*
 * Sorts a deck's cards into named groups for an expandable list and builds the header and row
 * views from those groups. The constructor first creates an empty list for each name in
 * GROUP_TYPES, with the deck's commander already in the Commander list. It then files each other
 * main-deck card under its first matching type and adds the sideboard cards to the Sideboard
 * group. Counts shown in headers and rows come from the deck's copy counts, not from list sizes.
 * removeCardFromGroup edits the deck directly and then rebuilds every group, so the lists always
 * mirror the deck after a removal.
 */
package mtg.pwc.utils.adapters.bridge.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.search.CardImageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDualCard;
import mtg.pwc.utils.adapters.bridge.IDeckExpandableListAdapterBridge;

// Only responsible to bridge between the xml layout and the deck card groups.
public class CommanderDeckExpandableListAdaperImpl implements
		IDeckExpandableListAdapterBridge {
	/**
	 * Supplies the layout inflater and the fallback thumbnail.
	 */
	@SuppressWarnings("unused")
	private Context m_Context = null;

	// For now it will be 1 to 1.
	// Total Cards amount will be the total subgroup card count.
	public static String GROUP_TYPES[] = { "Commander", "Creatures",
		"Enchantments", "Sorceries", "Instants", "Artifacts", "Lands",
		"Planeswalkers", "Sideboard" };
	
	/**
	 * The key is a group name from GROUP_TYPES. As a TreeMap it iterates alphabetically, but every
	 * lookup goes by name through a GROUP_TYPES index, so list positions follow the array order.
	 */
	private Map<String, List<MTGCard>> m_cardsInSection;
	private boolean m_bInvalidated = false;
	/**
	 * Edits from removeCardFromGroup go straight to this deck, and every count is read back from
	 * it.
	 */
	private MTGDeck m_deckToView = null;
	
	public CommanderDeckExpandableListAdaperImpl(Context context, MTGDeck deckToView)
	{
		// The order matters: populateCardGroupMap appends to the lists that initializeCardGroups
		// creates, so the groups must exist first.
		m_bInvalidated = true;
		m_Context = context;
		m_deckToView = deckToView;
		initializeCardGroups(deckToView);
		populateCardGroupMap(deckToView);		
	}
	
	/**
	 * Builds a new map with one new list per group name, which throws away any earlier grouping.
	 */
	private void initializeCardGroups(MTGDeck deckToView)
	{
		m_cardsInSection = new TreeMap<String, List<MTGCard>>();
		List<MTGCard> cardGroups = new ArrayList<MTGCard>();
		// This first value is never stored, because every pass assigns a new list, so no two
		// groups share a list.
		List<MTGCard> tempCardList = cardGroups;
		MTGDeck deck = deckToView;
		// fill our card groups with the proper values
		for (int i = 0; i < GROUP_TYPES.length; ++i) {
			String groupName = GROUP_TYPES[i];
			// fill all of our known card types
			if (groupName.equals("Commander")) {
				// set commander from deck
				tempCardList = new ArrayList<MTGCard>();
				tempCardList.add(deck.GetDeckCommander());
				
			} else
				tempCardList = new ArrayList<MTGCard>();
			m_cardsInSection.put(groupName, tempCardList);
		}
	}
		
	/**
	 * Adds up the deck's copy counts rather than the list size. For example, a Lands list holding
	 * two cards with 10 and 8 copies gives 18. Position 0 (Commander) and positions past the array
	 * return 0, because getGroupView counts the commander itself.
	 */
	private int getTotalCardsInGroup(int groupPosition)
	{
		int totalCardsInGroup = 0;
		
		if (groupPosition > 0 && groupPosition < GROUP_TYPES.length) {			
			String groupName = GROUP_TYPES[groupPosition];
			List<MTGCard> cardsInGroup = m_cardsInSection.get(groupName);
			for(MTGCard card : cardsInGroup)
			{
				// Sideboard cards are counted from the sideboard, so a card that is in both places
				// is counted separately in each.
				if (groupName.equals("Sideboard"))
					totalCardsInGroup += m_deckToView.getCopiesForCardInSideboard(card);
				else
					totalCardsInGroup += m_deckToView.getCopiesForCardInDeck(card);
			}
		}
		
		return totalCardsInGroup;
	}
	
	/**
	 * Reads the deck's main content, skips the card whose multiverse id equals the commander id,
	 * and files each remaining card under the first type that matches in this chain. For example,
	 * an artifact creature lands in Creatures only.
	 */
	private void populateCardGroupMap(MTGDeck deckToView)
	{
		String groupName = "";
		List<MTGCard> cards = null;
		MTGDeck deck = deckToView;
		
		SortedMap<MTGCard, Integer> deckContent = deck.getDeck();
		for (MTGCard card : deckContent.keySet()) {
			// if the card ids match, we have found our commander
			if (!card.getMultiverseID().equals(deck.getCommanderId())) {
				// A card that matches no type keeps the empty name. No group uses that key, so get
				// returns null and the card stays out of every group.
				groupName = "";
				// card types
				if (card.isCardCreature())
					groupName = "Creatures";
				else if (card.isCardEnchantment())
					groupName = "Enchantments";
				else if (card.isCardSorcery())
					groupName = "Sorceries";
				else if (card.isCardInstant())
					groupName = "Instants";
				else if (card.isCardArtifact())
					groupName = "Artifacts";
				else if (card.isCardLand())
					groupName = "Lands";
				else if (card.isCardPlaneswalker())
					groupName = "Planeswalkers";

				// add the card to correct group
				cards = m_cardsInSection.get(groupName);
				if (cards != null)
					cards.add(card);
			}
		}
		// Sideboard cards have their own group, whatever their type.
		m_cardsInSection.get("Sideboard").addAll(deck.getSideBoard().keySet());
	}

	/**
	 * Adds up the map's quantities, so {A:2, B:3} gives 5 and an empty map gives 0.
	 */
	@Override
	public int getTotalCard(Map<MTGCard, Integer> hMap) {
		int tot = 0;
		for (MTGCard key : hMap.keySet())
			tot += hMap.get(key);
		return tot;
	}

	/**
	 * Rebuilds both steps in the same order as the constructor, picking up whatever the deck holds
	 * now.
	 */
	@Override
	public void refreshCards() {
		initializeCardGroups(m_deckToView);
		populateCardGroupMap(m_deckToView);
	}

	@Override
	public Map<MTGCard, Integer> getGroupCards(int groupPosition) {
		return null;
	}

	/**
	 * Only the upper bounds are checked. A child position past the list gives null, which
	 * getChildView treats as an empty row.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object val = null;
		if (groupPosition < GROUP_TYPES.length
				&& m_cardsInSection.containsKey(GROUP_TYPES[groupPosition])) {
			List<MTGCard> cards = m_cardsInSection.get(GROUP_TYPES[groupPosition]);
			if (childPosition < cards.size())
				val = cards.get(childPosition);
		}
		return val;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0L;
	}
	
	/**
	 * Writes "S" or "D" before the multiverse id, depending on whether the row is in the
	 * sideboard. For example, id 123 in Sideboard gives "S123".
	 */
	private void setCardID(View childView, int groupPosition, MTGCard childCard)
	{
		MTGCard tempCard = childCard;
		TextView cardId = ((TextView) childView
				.findViewById(R.id.deck_group_card_id));		
		
		if (isGroupSideboard(groupPosition))
			cardId.setText("S" + tempCard.getMultiverseID());
		else
			cardId.setText("D" + tempCard.getMultiverseID());
	}
	
	/**
	 * Compares by name, so the answer depends on the array entry and not on a fixed index.
	 */
	private boolean isGroupSideboard(int pos)
	{
		return GROUP_TYPES[pos].equals("Sideboard");
	}

	/**
	 * Inflates a new row on every call and fills it from the card at this position. It also writes
	 * the group index into the row as text.
	 */
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) m_Context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View childView = layoutInflater.inflate(R.layout.deck_card_xl_child,
				parent, false);
		TextView cardName = ((TextView) childView
				.findViewById(R.id.deck_group_card_view));		
		TextView cardAmount = ((TextView) childView
				.findViewById(R.id.deck_group_card_amount));

		ImageView cardImage = ((ImageView) childView
				.findViewById(R.id.deck_group_card_image));
		TextView parentPos = ((TextView) childView
				.findViewById(R.id.deck_group_card_parent_pos));
		parentPos.setText("" + groupPosition);
		TextView cardMana = ((TextView) childView
				.findViewById(R.id.deck_group_card_mana));
		TextView cardText = ((TextView) childView
				.findViewById(R.id.deck_group_card_text));
		TextView cardStrength = ((TextView) childView
				.findViewById(R.id.deck_group_card_power));
		MTGCard childCard = (MTGCard) getChild(groupPosition, childPosition);
		if (childCard != null) {
			String cardNameText;

			// Dual cards show their stateful name instead of the plain card name.
			if (childCard instanceof MTGDualCard)
				cardNameText = ((MTGDualCard) childCard).getCardStatefulName();
			else
				cardNameText = childCard.getCardName();
			cardName.setText(cardNameText);
			int amount = 0;
			if (isGroupSideboard(groupPosition))
				amount = m_deckToView.getCopiesForCardInSideboard(childCard);
			else
				amount = m_deckToView.getCopiesForCardInDeck(childCard);
			cardAmount.setText("" + amount);
			cardImage.setBackgroundDrawable(createThumbNail(childCard));
			cardMana.setText(childCard.getManaString());
			cardText.setText(childCard.getCardText());

			// Power and toughness are cast to int before display. For cards that are not
			// creatures, the strength view keeps its inflated content.
			if (childCard.isCardCreature()) // regular creature
				cardStrength.setText((int)childCard.getPower() + "/"
						+ (int)childCard.getToughness());

			setCardID(childView, groupPosition, childCard);
		}

		// Return the child view
		return childView;
	}
	
	/**
	 * Uses the card's own thumbnail when it has one, otherwise the shared image-not-found
	 * thumbnail.
	 */
	private synchronized Drawable createThumbNail(MTGCard card) {
		Drawable d = card.getThumbnailDrawable();
		if (d == null)
			d = CardImageManager.getInstance()
					.getImageNotFoundThumbnailDrawble(m_Context);
		return d;
	}

	@Override
	public void updateCardAmount(int groupPosition, MTGCard childCard, int newVal) {

	}
	
	/**
	 * Picks the sideboard or the main deck by the group's name; the Commander group goes through
	 * removeCardFromDeck. It then rebuilds the groups so the counts and children match the deck.
	 */
	@Override
	public void removeCardFromGroup(int groupPosition, MTGCard card) {
		if (groupPosition < GROUP_TYPES.length)
		{
			// 0 at the moment removes the commander from the deck without trying to set legal commander status
			if (GROUP_TYPES[groupPosition].equals("Sideboard"))
				m_deckToView.removeCardFromSideBoard(card);
			else
				m_deckToView.removeCardFromDeck(card);
			refreshCards();
		}
	}

	/**
	 * Counts distinct cards in the group, not copies. The Commander list always holds exactly one
	 * entry after a build.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int val = 0;
		if (groupPosition < GROUP_TYPES.length
				&& m_cardsInSection.containsKey(GROUP_TYPES[groupPosition])) {
			val = m_cardsInSection.get(GROUP_TYPES[groupPosition]).size();
		}
		return val;
	}

	/**
	 * Returns the group's live list, so changes to it show up in getChild and getChildrenCount.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		Object val = null;
		if (groupPosition < GROUP_TYPES.length
				&& m_cardsInSection.containsKey(GROUP_TYPES[groupPosition])) {
			val = m_cardsInSection.get(GROUP_TYPES[groupPosition]);
		}
		return val;
	}

	@Override
	public int getGroupCount() {
		return GROUP_TYPES.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * The Commander header shows "(1)" when the deck has a non-empty commander id. Other headers
	 * show total copies, such as "Lands (18)". A zero total shows only the name.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) m_Context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View cardGroup = layoutInflater.inflate(R.layout.deck_card_xl_group,
				parent, false);
		TextView groupType = ((TextView) cardGroup
				.findViewById(R.id.deck_group_card_type));

		int totalAmount = 0;
		String amountTxt = "";
		if (groupPosition == 0)
		{
			if (m_deckToView.getCommanderId() == null || m_deckToView.getCommanderId().length() == 0) 
				totalAmount = 0;
			else
				totalAmount = 1;
		}
		else
			totalAmount = getTotalCardsInGroup(groupPosition);
		
		if (totalAmount > 0)
			amountTxt = " (" + totalAmount + ")";
		groupType.setText(GROUP_TYPES[groupPosition] + amountTxt);

		return cardGroup;
	}

	/**
	 * No ids are stable: both getGroupId and getChildId return 0.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
