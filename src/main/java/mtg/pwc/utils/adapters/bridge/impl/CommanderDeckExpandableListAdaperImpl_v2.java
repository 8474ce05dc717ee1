/*
 * Shows a deck in an expandable list without keeping any card lists of its own. Group names come
 * from MTGCardGroupsInfoManager. Each child lookup, child count and header total is asked of the
 * deck at call time by group name or position. Because nothing is cached, refreshCards does
 * nothing, and a removal shows up on the next query. Rows and headers are built the same way as in
 * the first-version adapter, except that names are always the plain card name and vehicles also
 * show power and toughness.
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

import java.util.Map;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGCardGroupsInfoManager;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.adapters.bridge.IDeckExpandableListAdapterBridge;

// Only responsible to bridge between the xml layout and the deck card groups.
public class CommanderDeckExpandableListAdaperImpl_v2 implements
		IDeckExpandableListAdapterBridge {
	/**
	 * Supplies the layout inflater and the fallback thumbnail.
	 */
	@SuppressWarnings("unused")
	private Context m_Context = null;

	// For now it will be 1 to 1.
	// Total Cards amount will be the total subgroup card count.
	// will contain sideboard and commander as well
	public static String GROUP_TYPES[];

	private boolean m_bInvalidated = false;
	private MTGDeck m_deckToView = null;
	
	/**
	 * GROUP_TYPES is static, so each construction replaces it with the manager's array, and every
	 * instance shares the last one assigned. It stays null until the first instance is built.
	 */
	public CommanderDeckExpandableListAdaperImpl_v2(Context context, MTGDeck deckToView)
	{
		m_bInvalidated = true;
		m_Context = context;
		GROUP_TYPES = MTGCardGroupsInfoManager.getInstance().GROUP_TYPES;
		m_deckToView = deckToView;
	}
	
	@Override
	public int getTotalCard(Map<MTGCard, Integer> hMap) {
		int tot = 0;
		for (MTGCard key : hMap.keySet())
			tot += hMap.get(key);
		return tot;
	}

	@Override
	public void refreshCards() {
	}


	/**
	 * Positions past GROUP_TYPES give null. Otherwise the deck returns the card at cardPosition
	 * within the manager's group for groupPos.
	 */
	@Override
	public Object getChild(int groupPos, int cardPosition) {
		if (groupPos >= GROUP_TYPES.length) return null;
		
		return m_deckToView.getCardInPosition(
				MTGCardGroupsInfoManager.getInstance().getGroup(groupPos), cardPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0L;
	}
	
	/**
	 * Writes "S" or "D" before the multiverse id, depending on whether the row is in the
	 * sideboard. For example, id 123 in the main deck gives "D123".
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
	
	private boolean isGroupSideboard(int pos)
	{
		return GROUP_TYPES[pos].equals("Sideboard");
	}

	/**
	 * Inflates a new row on every call and fills it from the card the deck reports at this
	 * position. It also writes the group index into the row as text.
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
			String cardNameText = childCard.getCardName();

			cardName.setText(cardNameText);
			int amount = 0;
			// Sideboard rows show sideboard copies and all other rows show main-deck copies.
			if (isGroupSideboard(groupPosition))
				amount = m_deckToView.getCopiesForCardInSideboard(childCard);
			else
				amount = m_deckToView.getCopiesForCardInDeck(childCard);
			cardAmount.setText("" + amount);
			cardImage.setBackgroundDrawable(createThumbNail(childCard));
			cardMana.setText(childCard.getManaString());
			cardText.setText(childCard.getCardText());

			// Power and toughness are cast to int before display.
			if (childCard.isCardCreature() || childCard.isVehicle()) // creature or vehicle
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
	public Map<MTGCard, Integer> getGroupCards(int groupPosition) {
		return null;
	}
	
	/**
	 * Picks the sideboard or the main deck by the group's name. Since refreshCards is empty, the
	 * deck edit alone is what later queries see.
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
	 * The deck counts the cards in the named group, and positions past the array give 0.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int val = 0;
		if (groupPosition >= GROUP_TYPES.length) 
			return val;
		
		val = (m_deckToView.getCardCountInGroup(GROUP_TYPES[groupPosition]));
		
		return val;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object val = null;
		if (groupPosition >= GROUP_TYPES.length) 
			return val;
		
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
	 * show the deck's copy total for the group, and a zero total shows only the name.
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
			totalAmount = m_deckToView.getTotalCardCopiesInTheGroup(GROUP_TYPES[groupPosition]);
		
		if (totalAmount > 0)
			amountTxt = " (" + totalAmount + ")";
		groupType.setText(GROUP_TYPES[groupPosition] + amountTxt);

		return cardGroup;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void updateCardAmount(int parentPosition, MTGCard childCard,
			int newQty) {
		
	}
}
