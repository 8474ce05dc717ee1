/*
 * Shows a deck as an expandable list by passing every list call to a bridge implementation chosen
 * by deck kind. Decks whose IsCommanderDeck is true get the commander variant; all other decks get
 * the standard one. The adapter holds no card data of its own: grouping, counts, views and edits
 * such as removing a card or changing its quantity all happen in the bridge. refreshCards builds a
 * new bridge from the same deck, and any state the old bridge held is dropped.
 */
package mtg.pwc.utils.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.Map;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.adapters.bridge.IDeckExpandableListAdapterBridge;
import mtg.pwc.utils.adapters.bridge.impl.CommanderDeckExpandableListAdaperImpl_v2;
import mtg.pwc.utils.adapters.bridge.impl.DeckExpandableListAdapterImpl_v2;

public class DeckExpandableListAdapter extends BaseExpandableListAdapter {
	
	private IDeckExpandableListAdapterBridge m_deckListImpl;
	private MTGDeck m_deckToView;
	private Context m_Context;
	
	public DeckExpandableListAdapter(Context context, MTGDeck Deck) {
		m_deckToView = Deck;
		m_Context = context;
		selectedAdapter(m_Context, m_deckToView);
	}
	
	/**
	 * Called from both the constructor and refreshCards, so the choice is made again each time. A
	 * deck whose commander flag has changed gets the other implementation on refresh.
	 */
	private void selectedAdapter(Context context, MTGDeck deck) {
		if(deck.IsCommanderDeck()) {
			m_deckListImpl = new CommanderDeckExpandableListAdaperImpl_v2(context, deck);
		} else {
			m_deckListImpl = new DeckExpandableListAdapterImpl_v2(context, deck);
		}
	}
	
	public int getTotalCard(Map<MTGCard, Integer> deckStack) {
		return m_deckListImpl.getTotalCard(deckStack);
	}
 
	/**
	 * Only replaces the bridge; notifyDataSetChanged is not called here.
	 */
	public void refreshCards() { 
		selectedAdapter(m_Context, m_deckToView);
	} 
	
	@Override
	public Object getChild(int parernt, int child) {
		return m_deckListImpl.getChild(parernt, child);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return m_deckListImpl.getChildId(groupPosition, childPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return m_deckListImpl.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}
	
	public Map<MTGCard, Integer> getGroupCards(int groupPosition){
		return m_deckListImpl.getGroupCards(groupPosition);
	}
	
	public void removeCardFromGroup(int groupPosition, MTGCard card) {
		m_deckListImpl.removeCardFromGroup(groupPosition, card);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return m_deckListImpl.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return m_deckListImpl.getGroup(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return m_deckListImpl.getGroupCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return m_deckListImpl.getGroupId(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		return m_deckListImpl.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public boolean hasStableIds() {
		return m_deckListImpl.hasStableIds();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return m_deckListImpl.isChildSelectable(groupPosition, childPosition);
	}

	/**
	 * parentPos is the group index and is passed to the bridge unchanged, together with the new
	 * quantity.
	 */
	public void updateCardAmount(int parentPos, MTGCard card, int newQty) {
		m_deckListImpl.updateCardAmount(parentPos, card, newQty);
	}
	
}
