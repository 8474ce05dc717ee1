/*
 * Lists decks one per row, showing a one-based position, the deck name and its description. Rows
 * are recycled through a ViewHolder stored as each row's tag. A row is inflated and its text views
 * looked up only when the list offers no view to reuse; recycled rows are just filled again.
 * getDecks returns the list that was passed in.
 */
package mtg.pwc.utils.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import java.util.List;

import mtg.pwc.utils.MTGDeck;

public class DeckListAdapterImproved extends ArrayAdapter<MTGDeck> {

	private List<MTGDeck> deckToDisplay;
	private final Context context;
	private ViewHolder viewHolder;

	public DeckListAdapterImproved(Context context, List<MTGDeck> objects) {
		super(context, R.layout.deckviewlistitem, objects);
		deckToDisplay = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			rowView = inflater.inflate(R.layout.deckviewlistitem, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.rowIDView = (TextView) rowView.findViewById(R.id.rowid);
			viewHolder.rowIDViewColo = (TextView) rowView.findViewById(R.id.rowidcolon);
			viewHolder.deckName = (TextView) rowView.findViewById(R.id.row_deck_name);
			// The text colour is set once, when the row is inflated; recycled rows keep it because
			// nothing else here changes it.
			viewHolder.deckName.setTextColor(Color.WHITE);
			viewHolder.deckDesc = (TextView) rowView.findViewById(R.id.row_deck_description);
			rowView.setTag(viewHolder);
		}
		
		// The holder is read back from the tag for both new and recycled rows, so the shared field
		// always refers to the holder of the row being filled.
		viewHolder = (ViewHolder) rowView.getTag();
		
		// Populate the row index
		viewHolder.rowIDView.setText(""+(position + 1));

		// Populate the deck name for the specified list index
		viewHolder.deckName.setText(deckToDisplay.get(position).getName());

		
		// Populate the deck description for the specified list index
		viewHolder.deckDesc.setText(deckToDisplay.get(position).getDescription());
 
		return rowView;
	}
	
	/**
	 * Gets all the Decks housed by this custom adapter
	 */
	public List<MTGDeck> getDecks()
	{
		return deckToDisplay;
	}
	
	static class ViewHolder {
	    public TextView rowIDView;
	    public TextView rowIDViewColo;
	    public TextView deckName;
	    public TextView deckDesc;
	}

}
