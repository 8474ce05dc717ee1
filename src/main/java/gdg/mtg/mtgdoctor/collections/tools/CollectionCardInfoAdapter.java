/*
 * Feeds a list of collection card entries, one row each showing display name, regular quantity,
 * foil quantity and rarity, and colors each row by how many copies are owned. The constructor
 * copies the given set into an array, which fixes the row order and count, and reads the playset
 * size from the preference manager once. getView inflates a new row every time, fills in the text,
 * then picks the styling: red when no copies are owned, a gradient with bold black text for a full
 * playset, and green with black text otherwise. The m_temp fields are scratch storage reused by
 * every getView call, not per-row state.
 */
package gdg.mtg.mtgdoctor.collections.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.collections.CollectionPreferenceManager;
import gdg.mtg.mtgdoctor.collections.MTGCollectionCardEntry;

import java.util.Set;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.OnlineTCGPlayerPriceFetcher;

public class CollectionCardInfoAdapter extends BaseAdapter{
	private Context m_context;
	private LayoutInflater inflater;
	private MTGCollectionCardEntry[] m_setsInfo;
	private MTGCollectionCardEntry m_tempCard;
	private TextView m_tempTVCardName;
    private TextView m_tempTVCardQty;
    private TextView m_tempTVCardFoilQty;
    private TextView m_tempTVCardRarity;
	private View m_tempSetView;
    /**
     * Full-playset threshold; the 4 holds only until the constructor replaces it with the stored
     * preference.
     */
    private int mPlaysetSize = 4;
	
	public CollectionCardInfoAdapter(Context context, Set<MTGCollectionCardEntry> cardEntries){
		m_context = context;
		m_setsInfo = new MTGCollectionCardEntry[0];
		// Passing a zero-length array makes toArray return a typed array sized to the set; the
		// adapter keeps only this array, not the set.
		m_setsInfo = cardEntries.toArray(m_setsInfo);
		inflater = (LayoutInflater)m_context.getSystemService(
	      Context.LAYOUT_INFLATER_SERVICE);
        mPlaysetSize = CollectionPreferenceManager.getInstance().getPlaysetCount(context);
	}

	@Override
	public int getCount() {
		return m_setsInfo.length;
	}

	@Override
	public Object getItem(int position) {
		return m_setsInfo[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		m_tempCard = m_setsInfo[position];
		 
		// convertView is not reused, so styling applied to an earlier row never carries over into
		// this one.
		m_tempSetView = inflater.inflate(R.layout.collection_card_info, parent, false);
		
		// Load names and set them into views
		m_tempTVCardName = (TextView) m_tempSetView.findViewById(R.id.col_card_name);
		m_tempTVCardQty = (TextView) m_tempSetView.findViewById(R.id.col_card_qty);
        m_tempTVCardFoilQty = (TextView) m_tempSetView.findViewById(R.id.col_card_qty_foil);
        m_tempTVCardRarity = (TextView) m_tempSetView.findViewById(R.id.col_card_rarity);

        // The shown name comes from the price fetcher, built from every identifying field plus
        // whether the card is a basic land, rather than from the raw card name.
        String cardName = OnlineTCGPlayerPriceFetcher.getInstance().getSearchNameForCard(m_tempCard.getMultiverseID(), m_tempCard.getCardName(), m_tempCard.getCardSet(), m_tempCard.getCardRarity(),
                MTGCard.isBasicLand(m_tempCard.getCardName()), m_tempCard.getCardCollectorNumber());
		m_tempTVCardName.setText(cardName);
		m_tempTVCardQty.setText(""+m_tempCard.getCardQty());
		m_tempTVCardFoilQty.setText(""+m_tempCard.getCardFoilQty());
		m_tempTVCardRarity.setText(m_tempCard.getCardRarity());
		
		// Set item view color and numbers
        int cardQty = m_tempCard.getCardQty();
        int cardQtyFoil = m_tempCard.getCardFoilQty();

        // Typefaces start plain so only the playset branch makes them bold.
        m_tempTVCardName.setTypeface(Typeface.DEFAULT);
        m_tempTVCardQty.setTypeface(Typeface.DEFAULT);
        m_tempTVCardFoilQty.setTypeface(Typeface.DEFAULT);
        m_tempTVCardRarity.setTypeface(Typeface.DEFAULT);

        // With a playset size of 4: 0 regular and 0 foil gives red, 2+1=3 gives green, 3+1=4 gives
        // the gradient. The red branch leaves the text colors at the layout's defaults.
        if (cardQty == cardQtyFoil && cardQty == 0) {
			m_tempSetView.setBackgroundColor(Color.RED);

        } else if (cardQty + cardQtyFoil >= mPlaysetSize) {
			m_tempSetView.setBackgroundResource(R.drawable.collection_mythic_rare_gradient);

            m_tempTVCardName.setTextColor(Color.BLACK);
            m_tempTVCardQty.setTextColor(Color.BLACK);
            m_tempTVCardFoilQty.setTextColor(Color.BLACK);
            m_tempTVCardRarity.setTextColor(Color.BLACK);

            m_tempTVCardName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
            m_tempTVCardQty.setTypeface(Typeface.DEFAULT_BOLD);
            m_tempTVCardFoilQty.setTypeface(Typeface.DEFAULT_BOLD);
            m_tempTVCardRarity.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            m_tempSetView.setBackgroundColor(Color.GREEN);
            m_tempTVCardName.setTextColor(Color.BLACK);
            m_tempTVCardQty.setTextColor(Color.BLACK);
            m_tempTVCardFoilQty.setTextColor(Color.BLACK);
            m_tempTVCardRarity.setTextColor(Color.BLACK);
		}
		
		return m_tempSetView;
	}
	
	

}
