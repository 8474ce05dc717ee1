/*
 * Shows a deck's cards in an expandable list with seven groups: creatures, enchantments,
 * sorceries, instants, artifacts, lands and planeswalkers. refreshCards pulls a card-to-count map
 * for each type from the deck and snapshots its keys into an array. The child methods index those
 * arrays by position and look the counts up in the maps. Positions 0 to 6 map to the types in the
 * same order in getGroupCardList, getChildrenCount, getChildView and getGroupView, so that order
 * must be kept in step across all four. refreshCards has to run again after the deck changes, or
 * counts and positions go stale.
 */
package mtg.pwc.utils.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import java.util.Map;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;

/**
 * <code>ApriseDeckExpandableListAdapter</code> is a <code>BaseExpandableListAdapter</code>
 * used to display the different card listed in a deck. 
 * 
 * @deprecated
 */
@Deprecated
public class ApriseDeckExpandableListAdapter extends BaseExpandableListAdapter {

	private final Context context;
	/**
	 * Short labels returned by getGroup. The array's length of seven sets the group count and
	 * matches positions 0 to 6 used elsewhere.
	 */
	private String[] cardGroupType;
	
	/**
	 * Key arrays give each card a fixed child position. They are rebuilt only in refreshCards.
	 */
	private MTGCard[] m_artifactArr;
	private MTGCard[] m_enchantmentCardsArr;
	private MTGCard[] m_creatureCardsArr;
	private MTGCard[] m_landArr;
	private MTGCard[] m_planeWalkArr;
	private MTGCard[] m_instantCardsArr;
	private MTGCard[] m_sorceryCardsArr;
	
	/**
	 * Per-type maps from card to copy count, read for the amount text in child rows and for the
	 * distinct-card count in group headers.
	 */
	private Map<MTGCard, Integer> m_artifactCards;
	private Map<MTGCard, Integer> m_landCards;
	private Map<MTGCard, Integer> m_enchantmentCards;
	private Map<MTGCard, Integer> m_creatureCards;
	private Map<MTGCard, Integer> m_instantCards;
	private Map<MTGCard, Integer> m_sorceryCards;
	private Map<MTGCard, Integer> m_planeWalkCards;
	
	private MTGDeck deckToDisplay;
	
	
	public ApriseDeckExpandableListAdapter(Context context,
			MTGDeck objects) {
		this.context = context;
		cardGroupType = new String[] {"Crt", "Enc", "Sor", "Ins", "Art", "Lnd", "Plw"};
		deckToDisplay = objects;
		// The arrays must be filled before the list asks for counts or children.
		refreshCards();
	}
	
	public void refreshCards()
	{
	    m_creatureCards = deckToDisplay.getCreatureCards();
        
        // The empty array only supplies the element type. toArray returns a new array sized to the
        // key set, or this same empty array when there are no keys.
        m_creatureCardsArr = new MTGCard[0];
        // Child order follows the map's key iteration order.
        m_creatureCardsArr = m_creatureCards.keySet().toArray(m_creatureCardsArr);
        
        m_enchantmentCards = deckToDisplay.getEnchantmentCards();
        
        m_enchantmentCardsArr = new MTGCard[0];
        m_enchantmentCardsArr = m_enchantmentCards.keySet().toArray(m_enchantmentCardsArr);
        
        m_artifactCards = deckToDisplay.getArtifactCards();
        m_artifactArr = new MTGCard[0];
        m_artifactArr = m_artifactCards.keySet().toArray(m_artifactArr);
        
        m_instantCards = deckToDisplay.getInstantCards();
        
        m_instantCardsArr = new MTGCard[0];
        m_instantCardsArr = m_instantCards.keySet().toArray(m_instantCardsArr);
        
        m_landCards = deckToDisplay.getLandCards();
        m_landArr = new MTGCard[0];
        m_landArr = m_landCards.keySet().toArray(m_landArr);
        
        m_sorceryCards = deckToDisplay.getSorceryCards();
        
        m_sorceryCardsArr = new MTGCard[0];
        m_sorceryCardsArr = m_sorceryCards.keySet().toArray(m_sorceryCardsArr);
        
        m_planeWalkCards = deckToDisplay.getPlaneswalkerCards();
        m_planeWalkArr = new MTGCard[0];
        m_planeWalkArr = m_planeWalkCards.keySet().toArray(m_planeWalkArr);
	}
	
	/**
	 * Returns null for any position outside 0 to 6, which getChild passes on as a null child.
	 */
	private MTGCard[] getGroupCardList(int groupID)
	{
		return (groupID == 0 ? m_creatureCardsArr :
				(groupID == 1 ? m_enchantmentCardsArr : 
					(groupID == 2 ? m_sorceryCardsArr : 
						(groupID == 3 ? m_instantCardsArr :
							(groupID == 4 ? m_artifactArr : 
								(groupID == 5 ? m_landArr : 
									(groupID == 6 ? m_planeWalkArr : null)))))));
	}

	@Override
	public Object getChild(int parernt, int child) {

		MTGCard[] cardList = getGroupCardList(parernt);
		// A valid group with a child index past the array's end throws
		// ArrayIndexOutOfBoundsException.
		return (cardList == null ? null : cardList[child]);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	
	private Drawable createThumbNail(MTGCard card)
	{
		// Crops a 165x120 region that starts at x=30, y=40. The source bitmap must be at least 195
		// wide (30+165) and 160 high (40+120), or createBitmap throws IllegalArgumentException.
		Bitmap newBitmap = Bitmap.createBitmap(drawableToBitmap(card.getCardImage()), 30, 40, 165, 120, null, false);
		Drawable d = new BitmapDrawable(newBitmap);
		return d;
	}
	
	/**
	 * Reuses the bitmap inside a BitmapDrawable directly. Any other drawable is rendered onto a
	 * new ARGB_8888 bitmap at its intrinsic size.
	 */
	public static Bitmap drawableToBitmap (Drawable drawable) {
	    Bitmap bitmap;

	    if (drawable instanceof BitmapDrawable) {
	        bitmap = ((BitmapDrawable) drawable).getBitmap();
	    } else {
	        // A drawable with no intrinsic size reports -1, and createBitmap rejects widths or
	        // heights that are not positive.
	        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);
	        // Bounds must match the canvas, or draw() paints into whatever bounds the drawable
	        // already had.
	        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	        drawable.draw(canvas);
	    }

	    return bitmap;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Each call inflates a fresh row rather than reusing convertView, and builds a new
        // thumbnail for it.
        View childView = inflater.inflate(R.layout.aprise_deck_card_xl_child,
                parent, false);
        
        TextView cardName = (TextView) childView.findViewById(R.id.aprise_deck_group_card_view);
        TextView cardAmount = (TextView) childView.findViewById(R.id.aprise_deck_group_card_amount);
        ImageView cardImage = (ImageView) childView.findViewById(R.id.apprise_deck_group_card_image);
        
        if (groupPosition == 0)
        {
        	MTGCard tempCard = m_creatureCardsArr[childPosition];
        	// The count is looked up with the same card key, so the array and the map must come
        	// from the same refreshCards pass.
        	cardAmount.setText("" + String.valueOf(m_creatureCards.get(tempCard)));
        	cardName.setText(tempCard.getCardName());
            cardImage.setBackgroundDrawable(createThumbNail(tempCard));
        }
        else if (groupPosition == 1)    
        {
        	MTGCard tempCard = m_enchantmentCardsArr[childPosition];
        	cardAmount.setText("" + String.valueOf(m_enchantmentCards.get(tempCard)));
        	cardName.setText(tempCard.getCardName());
            cardImage.setBackgroundDrawable(createThumbNail(tempCard));
        }
        else if (groupPosition == 2)
        {
        	MTGCard tempCard = m_sorceryCardsArr[childPosition];
        	cardAmount.setText("" + String.valueOf(m_sorceryCards.get(tempCard)));
        	cardName.setText(tempCard.getCardName());
            cardImage.setBackgroundDrawable(createThumbNail(tempCard));
        }
        else if (groupPosition == 3)
        {
        	MTGCard tempCard = m_instantCardsArr[childPosition];
        	cardAmount.setText("" + String.valueOf(m_instantCards.get(tempCard)));
        	cardName.setText(tempCard.getCardName());
            cardImage.setBackgroundDrawable(createThumbNail(tempCard));
        }
        else if (groupPosition == 4)
        {
        	MTGCard tempCard = m_artifactArr[childPosition];
        	cardAmount.setText("" + String.valueOf(m_artifactCards.get(tempCard)));
        	cardName.setText(tempCard.getCardName());
            cardImage.setBackgroundDrawable(createThumbNail(tempCard));
        }
        else if (groupPosition == 5)
        {
        	MTGCard tempCard = m_landArr[childPosition];
        	cardAmount.setText("" + String.valueOf(m_landCards.get(tempCard)));
        	cardName.setText(tempCard.getCardName());
            cardImage.setBackgroundDrawable(createThumbNail(tempCard));
        }
        else if (groupPosition == 6)
        {
        	MTGCard tempCard = m_planeWalkArr[childPosition];
        	cardAmount.setText("" + String.valueOf(m_planeWalkCards.get(tempCard)));
        	cardName.setText(tempCard.getCardName());
            cardImage.setBackgroundDrawable(createThumbNail(tempCard));
        }
        
		return childView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// Returns 0 for positions outside 0 to 6.
		return (groupPosition == 0 ? m_creatureCardsArr.length :
				(groupPosition == 1 ? m_enchantmentCardsArr.length : 
					(groupPosition == 2 ? m_sorceryCardsArr.length : 
						(groupPosition == 3 ? m_instantCardsArr.length :
							(groupPosition == 4 ? m_artifactArr.length : 
								(groupPosition == 5 ? m_landArr.length : 
									(groupPosition == 6 ? m_planeWalkArr.length : 0)))))));
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		// Positions outside 0 to 6 throw ArrayIndexOutOfBoundsException.
		return cardGroupType[groupPosition];
	}

	@Override
	public int getGroupCount() {
		
		return cardGroupType.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View groupView = inflater.inflate(R.layout.aprise_deck_card_xl_group,
				parent, false);
		
		TextView groupNameView = (TextView) groupView.findViewById(R.id.aprise_deck_group_card_type);
		
		if (groupPosition == 0)
		{
			// The header counts distinct cards, not copies. For example, 3 cards with 4 copies
			// each shows the label followed by " (3)", and an empty group shows the bare label.
			int count = m_creatureCards.keySet().size();
			groupNameView.setText(R.string.card_type_creatures);
			// The resource text is set first, then read back through getText() so the count can be
			// appended to it.
			groupNameView.setText(groupNameView.getText() + "" +
					(count > 0 ? " (" + count + ")" : ""));
		}
		else if (groupPosition == 1)	
		{
			int count = m_enchantmentCards.keySet().size();
			groupNameView.setText(R.string.card_type_enchantments);
			groupNameView.setText(groupNameView.getText() + "" +
					(count > 0 ? " (" + count + ")" : ""));
		}
		else if (groupPosition == 2)
		{
			int count = m_sorceryCards.keySet().size();
			groupNameView.setText(R.string.card_type_sorceries);
			groupNameView.setText(groupNameView.getText() + "" +
					(count > 0 ? " (" + count + ")" : ""));
		}
		else if (groupPosition == 3)
		{
			int count = m_instantCards.keySet().size();
			groupNameView.setText(R.string.card_type_instants);
			groupNameView.setText(groupNameView.getText() + "" +
					(count > 0 ? " (" + count + ")" : ""));
		}
		else if (groupPosition == 4)
		{
			int count = m_artifactCards.keySet().size();
			groupNameView.setText(R.string.card_type_artifacts);
			groupNameView.setText(groupNameView.getText() + "" +
					(count > 0 ? " (" + count + ")" : ""));
		}
		else if (groupPosition == 5)
		{
			int count = m_landCards.keySet().size();
			groupNameView.setText(R.string.card_type_lands);
			groupNameView.setText(groupNameView.getText() + "" +
					(count > 0 ? " (" + count + ")" : ""));
		}
		else if (groupPosition == 6)
		{
			int count = m_planeWalkCards.keySet().size();
			groupNameView.setText(R.string.card_type_planeswalker);
			groupNameView.setText(groupNameView.getText() + "" +
					(count > 0 ? " (" + count + ")" : ""));
		}
		
		return groupView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are not stable; getChildId returns 0 for every child.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
