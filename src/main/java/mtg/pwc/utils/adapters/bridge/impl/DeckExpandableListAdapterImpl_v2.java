/*
 * Supplies the header and row views for an expandable list that shows one deck's cards grouped by
 * card type. Group names come from the MTGCardGroupsInfoManager singleton, and card data and copy
 * counts come from the held MTGDeck. Every list group position is shifted by one before lookup, so
 * list position 0 maps to group type index 1 and the first group type never appears. Row views are
 * inflated once, a holder is cached in the view's tag, and setCardID and buildViews then fill it.
 * refreshCards, getGroupCards and removeCardFromGroup do no work here, so updateCardAmount finds
 * no map to write into.
 */
package mtg.pwc.utils.adapters.bridge.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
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

public class DeckExpandableListAdapterImpl_v2 implements IDeckExpandableListAdapterBridge
{
	/**
	 * Used to get the layout inflater and to load the fallback thumbnail when a card has no image.
	 */
	private final Context context;
	private MTGDeck deckToDisplay;

	/**
	 * Caches the header's name view in the view tag so recycled headers skip the findViewById
	 * lookup.
	 */
	static class GroupViewHolder
	{
		TextView groupNameView;

	}
	static class ViewHolder
	{
		TextView cardName;
		TextView cardAmount;
		ImageView cardImage;
		TextView parentPos; // text view holding the parent (group) position
		TextView cardMana;
		TextView cardText;
		TextView cardStrength;
	}

	/**
	 * These are reassigned from the view tag on every getGroupView or getChildView call, so each
	 * holds only the most recently bound holder and carries no state between rows.
	 */
	private GroupViewHolder m_groupViewHolder;
	private ViewHolder m_viewHolder;


	public DeckExpandableListAdapterImpl_v2(Context context, MTGDeck objects) 
	{
		this.context = context;
		deckToDisplay = objects;
		refreshCards();
	}

	@Override
	public int getTotalCard(Map<MTGCard, Integer> deckStack) {
		int total = 0;

		for (MTGCard card : deckStack.keySet()) {
			total += deckStack.get(card);
		}

		return total;
	}

	@Override
	public void refreshCards(){
	}

	@Override
	public Object getChild(int parent, int child) 
	{
		// The +1 skips the first group type, so parent 0 reads getGroupTypes()[1]; this matches
		// the offset used by getGroup and getChildrenCount.
		String group = MTGCardGroupsInfoManager.getInstance().getGroupTypes()[parent+1];
		return deckToDisplay.getCardInPosition(group, child);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) 
	{
		return 0;
	}

	/**
	 * Uses the card's own thumbnail and falls back to the shared image-not-found thumbnail when
	 * the card returns null; it is synchronized on this adapter.
	 */
	private synchronized Drawable createThumbNail(MTGCard card)
	{
		Drawable d = card.getThumbnailDrawable();

		if(d == null)
			d = CardImageManager.getInstance().getImageNotFoundThumbnailDrawble(context);

		return d;
	}



	/**
	 * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn onto a new ARGB_8888
	 * bitmap sized to its intrinsic width and height.
	 */
	@Deprecated
	public static Bitmap drawableToBitmap (Drawable drawable) 
	{
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable)
			bitmap =  ((BitmapDrawable)drawable).getBitmap();
		else
		{
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Setting the bounds to the whole canvas makes draw fill the new bitmap instead of
			// using whatever bounds the drawable had before.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		return bitmap;
	}

	private void buildViews(int childPosition, MTGCard tempCard, String group, ViewHolder holder)
	{
		holder.cardMana.setText("" + tempCard.getManaString());
		holder.cardText.setText(tempCard.getCardText());

		// Stats are shown only for creatures and vehicles, with the decimals cut off, so power 2.0
		// and toughness 3.0 become "2/3". Other cards get an empty string so a recycled row does
		// not keep the previous card's stats.
		if (tempCard.isCardCreature() || tempCard.isVehicle()) {
			String strength = (int) tempCard.getPower() + "/"
					+ (int) tempCard.getToughness();
			holder.cardStrength.setText(strength);
		} else {
			holder.cardStrength.setText("");
		}

		int cardAmount = 0;
		// The group name decides which count to show: rows in the "Sideboard" group use sideboard
		// copies and every other group uses main-deck copies.
		if("Sideboard".equals(group))
			cardAmount = deckToDisplay.getCopiesForCardInSideboard(tempCard);
		else
			cardAmount = deckToDisplay.getCopiesForCardInDeck(tempCard);
		holder.cardAmount.setText("" + cardAmount);

		String cardNameText = tempCard.getCardName();
		holder.cardName.setText(cardNameText);

		holder.cardImage.setBackgroundDrawable(createThumbNail(tempCard));
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) 
	{
		// A layout is inflated only when there is no view to recycle or the recycled view has no
		// holder in its tag.
		if (convertView == null || convertView.getTag() == null)
		{
			LayoutInflater thumbnailView = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = thumbnailView.inflate(R.layout.deck_card_xl_child, parent, false);

			m_viewHolder = new ViewHolder();
			m_viewHolder.cardName = (TextView) convertView.findViewById(R.id.deck_group_card_view);
			m_viewHolder.cardAmount = (TextView) convertView.findViewById(R.id.deck_group_card_amount);
			m_viewHolder.cardImage = (ImageView) convertView.findViewById(R.id.deck_group_card_image);
			m_viewHolder.parentPos = (TextView) convertView.findViewById(R.id.deck_group_card_parent_pos);

			m_viewHolder.cardMana = (TextView) convertView.findViewById(R.id.deck_group_card_mana);
			m_viewHolder.cardText = (TextView) convertView.findViewById(R.id.deck_group_card_text);
			m_viewHolder.cardStrength = (TextView) convertView.findViewById(R.id.deck_group_card_power);

			convertView.setTag(m_viewHolder);

		}
		
		
		// The holder is read back from the tag for both new and recycled views, so the code below
		// always fills the holder that belongs to this row.
		m_viewHolder = (ViewHolder) convertView.getTag();

		// set the group position for information.
		m_viewHolder.parentPos.setText(""+(groupPosition+1));

		// The same groupPosition+1 group name is used to fetch the card, to build its id and to
		// choose the copy count, so all three stay consistent.
		MTGCard tempCard = deckToDisplay.getCardInPosition(MTGCardGroupsInfoManager.getInstance().getGroup(groupPosition+1), childPosition);
		setCardID(convertView, tempCard, MTGCardGroupsInfoManager.getInstance().getGroup(groupPosition+1));

		buildViews(childPosition, tempCard, MTGCardGroupsInfoManager.getInstance().getGroup(groupPosition+1), m_viewHolder);

		return convertView;
	}

	/**
	 * Writes the multiverse id with a prefix that names its section, for example "S12345" for a
	 * sideboard card and "D12345" for any other group. The view is looked up on each call because
	 * the holder does not cache it.
	 */
	private void setCardID(View convertView, MTGCard tempCard, String group){
		
		TextView cardId = (TextView) convertView.findViewById(R.id.deck_group_card_id);

		
		if("Sideboard".equals(group))
			cardId.setText("S"+tempCard.getMultiverseID());
		else
			cardId.setText("D"+tempCard.getMultiverseID());
	}
	
	@Override
	public Map<MTGCard, Integer> getGroupCards(int groupPosition) 
	{
		return null;
	}

	@Override
	public void removeCardFromGroup(int groupPosition, MTGCard card) 
	{
	}

	@Override
	public int getChildrenCount(int groupPosition) 
	{
		// The count comes from the deck for the group named at position+1; it must agree with
		// getChild, which uses the same offset.
		String group = MTGCardGroupsInfoManager.getInstance().getGroup(groupPosition+1);
		return deckToDisplay.getCardCountInGroup(group);
	}

	@Override
	public Object getGroup(int groupPosition) 
	{
		return MTGCardGroupsInfoManager.getInstance().getGroupTypes()[groupPosition+1];
	}

	/**
	 * With N group types this reports N-1 groups, for list positions 0 to N-2, which map to type
	 * indexes 1 to N-1.
	 */
	@Override
	public int getGroupCount()
	{
		return MTGCardGroupsInfoManager.getInstance().getGroupTypes().length-1;  // The first group type is not shown here.
	}

	@Override
	public long getGroupId(int groupPosition) 
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) 
	{
		if (convertView == null || convertView.getTag() == null)
		{
			LayoutInflater thumbnailView = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = thumbnailView.inflate(R.layout.deck_card_xl_group, parent, false);

			m_groupViewHolder = new GroupViewHolder();
			m_groupViewHolder.groupNameView = (TextView) convertView.findViewById(R.id.deck_group_card_type);

			convertView.setTag(m_groupViewHolder);
		}
		
		m_groupViewHolder = (GroupViewHolder)convertView.getTag();

		// The header shows the group name and then, only when the group holds copies, their total
		// in brackets. For example 12 copies give "Creature (12)", and zero copies show the name
		// alone.
		int count = deckToDisplay.getTotalCardCopiesInTheGroup(MTGCardGroupsInfoManager.getInstance().getGroup(groupPosition+1));
		String spellName = MTGCardGroupsInfoManager.getInstance().getGroup(groupPosition+1);

		TextView groupNameView = m_groupViewHolder.groupNameView;

		m_groupViewHolder.groupNameView.setText(MTGCardGroupsInfoManager.getInstance().getGroup(groupPosition+1));

		m_groupViewHolder.groupNameView.setText(m_groupViewHolder.groupNameView.getText()+""+((count>0)?(" ("+count+")"):""));

		return convertView;
	}

	@Override
	public boolean hasStableIds() 
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		return true;
	}

	@Override
	public void updateCardAmount(int parentPos, MTGCard card, int newQty)
	{
		Map<MTGCard, Integer> cardMap = getGroupCards(parentPos);
		if(cardMap != null)
		{

			cardMap.put(card, newQty);
		}
	}
}
