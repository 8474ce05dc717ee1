/*
 * Shows one red result row naming a commander that the EDH check rejected as banned. The commander
 * is passed only as a name string, so the row prints it as given without looking up a card object.
 * Both count fields are hidden, and a tap does nothing because no card is handed on to the editor.
 */
package gdg.mtg.mtgdoctor.legality.responses;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.MTGDeck;

public class LegalityResponseEDHBannedCommander implements LegalityResponse {

	private MTGDeck m_deck;
	private boolean m_isInDeck;
	/**
	 * Display name only; it is printed as given after "EDH Banned Commander: ".
	 */
	private String m_sCommanderName;

	public LegalityResponseEDHBannedCommander(MTGDeck deck, String commanderName) {
		m_deck = deck;
		m_sCommanderName = commanderName;
	}


	@Override
	public View getView(ViewGroup parent, Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching (false), so the caller adds the returned row to its list.
		View outView = inflater.inflate(R.layout.legality_checker_response_item, parent,false);
		
		TextView cardNameView = (TextView)outView.findViewById(R.id.legality_response_card_name);
		cardNameView.setText("EDH Banned Commander: " + m_sCommanderName);
		cardNameView.setTextColor(context.getResources().getColor(R.color.ManaRed));
		
		View amountView = outView.findViewById(R.id.legality_response_res_curamnt);
		// Both count fields are removed from layout, so the row holds just the message line.
		amountView.setVisibility(View.GONE);
		
		View allowView = outView.findViewById(R.id.legality_response_res_indeck);
		allowView.setVisibility(View.GONE);
		
		return outView;
	}


	@Override
	public void handleTouch(Activity coller) {
		// Does nothing for a banned commander
		
	}

}
