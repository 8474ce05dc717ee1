/*
 * Shows one fixed red result row saying the EDH deck has no commander. It takes the deck but shows
 * no deck data: the message is a constant string, both count fields are hidden, and a tap does
 * nothing because no card is tied to this result.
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

public class LegalityResponseEDHNoCommander implements LegalityResponse {

	private MTGDeck m_deck;
	private boolean m_isInDeck;

	public LegalityResponseEDHNoCommander(MTGDeck deck) {
		m_deck = deck;
	}


	@Override
	public View getView(ViewGroup parent, Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The parent gives layout parameters only; with attachToRoot false the caller attaches the
		// row.
		View outView = inflater.inflate(R.layout.legality_checker_response_item, parent,false);
		
		TextView cardNameView = (TextView)outView.findViewById(R.id.legality_response_card_name);
		// A fixed message, so every instance of this response looks the same whatever deck it was
		// built with.
		cardNameView.setText("EDH Missing Commander: Needs a legenday creature.");
		cardNameView.setTextColor(context.getResources().getColor(R.color.ManaRed));
		
		View amountView = outView.findViewById(R.id.legality_response_res_curamnt);
		// GONE removes the count fields from layout so only the message line remains.
		amountView.setVisibility(View.GONE);
		
		View allowView = outView.findViewById(R.id.legality_response_res_indeck);
		allowView.setVisibility(View.GONE);
		
		return outView;
	}


	@Override
	public void handleTouch(Activity coller) {
		// Does nothing for a missing commander
	}

}
