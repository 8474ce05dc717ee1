package mtg.pwc.utils.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.MTGDeck;

/**
 * Inflates a new row on every call and never reuses convertView. DeckListAdapterImproved is the
 * recycling version.
 */
@Deprecated
public class DeckListAdapter extends ArrayAdapter<MTGDeck> {

	private MTGDeck[] deckToDisplay;
	private final Context context;

	public DeckListAdapter(Context context, MTGDeck[] objects) {
		super(context, R.layout.deckviewlistitem, objects);
		// The array is kept by reference, so getView() and getDecks() see later changes to the
		// caller's array.
		deckToDisplay = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View rowView = inflater.inflate(R.layout.deckviewlistitem, parent, false);
		
		// Populate the row index
		TextView rowIDView = (TextView) rowView.findViewById(R.id.rowid);
		// Row numbers are shown starting at 1, so position 0 is displayed as "1".
		rowIDView.setText(""+(position + 1));
		
		// Look up the row index colon
		TextView rowIDViewColo = (TextView) rowView.findViewById(R.id.rowidcolon);

		// Populate the deck name for the specified list index
		TextView deckName = (TextView) rowView.findViewById(R.id.row_deck_name);
		deckName.setText(deckToDisplay[position].getName());
		deckName.setTextColor(Color.WHITE);
		
		// Populate the deck description for the specified list index
		TextView deckDesc = (TextView) rowView.findViewById(R.id.row_deck_description);
		deckDesc.setText(deckToDisplay[position].getDescription());
 
		return rowView;
	}
	
	/**
	 * Gets all the Decks housed by this custom adapter
	 */
	public MTGDeck[] getDecks()
	{
		return deckToDisplay;
	}

}
