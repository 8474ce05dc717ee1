/*
 * Builds one red result row for a card that the checked format does not allow, and sends a tap on
 * it to the card-copies editor. getView fills the shared response-item layout with "Not In Format:
 * " and the card name and hides both count fields. handleTouch stores the card as active on the
 * deck manager and then opens the editor in deck or sideboard mode, chosen by the constructor
 * flag.
 */
package gdg.mtg.mtgdoctor.legality.responses;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.DeckEditCardCopiesActivity_v2;
import gdg.mtg.mtgdoctor.DeckEditCardCopiesActivity_v2.EDIT_CARD_TYPE;
import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeckManager;

public class LegalityResponseCardNotInFormat implements LegalityResponse {

	private MTGCard m_card;
	/**
	 * Tells handleTouch where the card was found: true means the main deck and false means the
	 * sideboard.
	 */
	private boolean m_isInDeck;

    public LegalityResponseCardNotInFormat(MTGCard card, boolean inDeck) {
		m_card = card;
		m_isInDeck = inDeck;
	}


	@Override
	public View getView(ViewGroup parent, Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The row is inflated against the parent for its layout parameters but not attached
		// (false), so the caller adds it.
		View outView = inflater.inflate(R.layout.legality_checker_response_item, parent,false);
		
		TextView cardNameView = (TextView)outView.findViewById(R.id.legality_response_card_name);
		cardNameView.setText("Not In Format: " + m_card.getCardName());
		cardNameView.setTextColor(context.getResources().getColor(R.color.ManaRed));
		
		View amountView = outView.findViewById(R.id.legality_response_res_curamnt);
		// Both count fields are removed from layout, because this response has only a card name to
		// show.
		amountView.setVisibility(View.GONE);
		
		View allowView = outView.findViewById(R.id.legality_response_res_indeck);
		allowView.setVisibility(View.GONE);
		
		return outView;
	}


	@Override
	public void handleTouch(Activity coller) {

		// Setting the active card must come before the editor opens, so the card is already set on
		// the manager when the editor starts.
		MTGDeckManager.getInstance().setActiveCard(m_card);
		
		// A sideboard copy (false) opens CARD_SIDEBOARD editing and a main-deck copy (true) opens
		// CARD_DECK editing.
		if (!m_isInDeck) {
			DeckEditCardCopiesActivity_v2.openEditCardActivity(EDIT_CARD_TYPE.CARD_SIDEBOARD, coller);
		} else {
			DeckEditCardCopiesActivity_v2.openEditCardActivity(EDIT_CARD_TYPE.CARD_DECK, coller);

		}
		
	}

}
