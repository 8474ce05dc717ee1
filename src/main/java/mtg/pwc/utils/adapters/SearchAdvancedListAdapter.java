/*
 * Displays card search results, one row per MTGCardSearchInfo, with the set, name, mana cost, type
 * and rules text, plus power/toughness for creatures. The first time getView runs for a row, it
 * inflates the row and caches its text views in a ViewHolder tag. After that, recycled rows are
 * filled again from the result at that position. A null result list is treated as empty: getCount
 * returns 0 and getItem returns null.
 */
package mtg.pwc.utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import java.util.ArrayList;

import mtg.pwc.utils.MTGCardSearchInfo;

public class SearchAdvancedListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private final Context context;
	private ArrayList<MTGCardSearchInfo> m_searchResults;

	public SearchAdvancedListAdapter(Context context, ArrayList<MTGCardSearchInfo> searchResults) {
		this.context = context;
		this.m_searchResults = searchResults;
		mInflater =  (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public LayoutInflater getLayoutInflater()
	{
		return mInflater;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getCount() {
		return m_searchResults == null ? 0 : m_searchResults.size();
	}

	@Override
	public Object getItem(int arg0) {
		return m_searchResults == null ? null : m_searchResults.get(arg0);
	}

	/**
	 * Every row reports id 0, which matches hasStableIds returning false.
	 */
	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	public static class ViewHolder {
		View rowView;
		TextView cardSet;
		TextView cardName;
		TextView cardText;
		TextView cardMana;
		TextView cardType;
		TextView cardPowTough;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		
		// The whole fill depends on this size check. When the list is null or the position is past
		// its end, no view is made and null is returned.
		if(m_searchResults != null && m_searchResults.size() > position)
		{
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				rowView = getLayoutInflater().inflate(R.layout.search_card_advanced_list_item, parent, false);
				holder.cardSet = (TextView) rowView.findViewById(R.id.sca_list_item_card_set);
				holder.cardName = (TextView) rowView.findViewById(R.id.sca_list_item_card_name);
				holder.cardMana = (TextView) rowView.findViewById(R.id.sca_list_item_card_mana);
				holder.cardType = (TextView) rowView.findViewById(R.id.sca_list_item_card_type);
				holder.cardText = (TextView) rowView.findViewById(R.id.sca_list_item_card_text);
				holder.cardPowTough = (TextView) rowView.findViewById(R.id.sca_list_item_card_power);
				convertView = rowView;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
				rowView = convertView;
			}
			
			MTGCardSearchInfo minInfo = m_searchResults.get(position);
			
			holder.cardSet.setText(minInfo.getSetName());
			// The set line is hidden when the set name is null or empty, so rows without a set
			// take no space for it.
			if(minInfo.getSetName() != null && minInfo.getSetName().length() > 0) {
				holder.cardSet.setVisibility(View.VISIBLE);
			} else {
				holder.cardSet.setVisibility(View.GONE);
			}
			holder.cardName.setText(m_searchResults.get(position).getCardName());
			holder.cardMana.setText(minInfo.getCardMana());
			holder.cardType.setText(minInfo.getCardType());
			// Rules text always starts with a newline; with no text, the field holds a single line
			// break.
			if(minInfo.getCardText() == null) {
				holder.cardText.setText("\n");
			} else {
				holder.cardText.setText("\n" + minInfo.getCardText());
			}						
			// Power/toughness shows only when power is non-empty and the type contains "Creature".
			// For example, power "2" and toughness "3" give "2/3". Visibility is set in both
			// branches because a recycled row may still show a previous creature's value.
			if(minInfo.getCardPower() != null && minInfo.getCardPower().length() > 0 &&
				minInfo.getCardType().contains("Creature")) {
				holder.cardPowTough.setText(minInfo.getCardPower()+"/"+minInfo.getCardToughness());
				holder.cardPowTough.setVisibility(View.VISIBLE);
			} else {
				holder.cardPowTough.setVisibility(View.GONE);
			}
		}
		
		return rowView;
	}

}
