/*
 * Shows one red result row giving the card count an EDH deck must have, passed in as a number. It
 * inflates the shared response-item layout, writes the label and number, and hides both count
 * fields. Tapping the row does nothing, since the requirement covers the whole deck and names no
 * single card.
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

public class LegalityResponseDeckSizeEDH implements LegalityResponse {

	private MTGDeck m_deck;
	private int m_deckMinSize;
	private boolean m_isInDeck;

	public LegalityResponseDeckSizeEDH(MTGDeck deck, int minSize) {
		m_deck = deck;
		m_deckMinSize = minSize;
	}


	@Override
	public View getView(ViewGroup parent, Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View outView = inflater.inflate(R.layout.legality_checker_response_item, parent,false);
		
		TextView cardNameView = (TextView)outView.findViewById(R.id.legality_response_card_name);
		// The number is appended unchanged; with minSize 100 the row reads "EDH Deck Size
		// Required: 100".
		cardNameView.setText("EDH Deck Size Required: " + m_deckMinSize);
		cardNameView.setTextColor(context.getResources().getColor(R.color.ManaRed));
		
		View amountView = outView.findViewById(R.id.legality_response_res_curamnt);
		// Hidden with GONE so the unused count fields take no space beneath the message.
		amountView.setVisibility(View.GONE);
		
		View allowView = outView.findViewById(R.id.legality_response_res_indeck);
		allowView.setVisibility(View.GONE);
		
		return outView;
	}


	@Override
	public void handleTouch(Activity coller) {
		// Does nothing for deck size
		
	}

}
