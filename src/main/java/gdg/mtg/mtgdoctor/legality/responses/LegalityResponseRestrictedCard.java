/*
 * Builds one result row for a restricted card that is over its allowed count, and sends a tap on
 * it to the card-copies editor. getView reads the card's copies from the deck given at
 * construction, adding main-deck and sideboard copies together, and shows that total next to the
 * fixed limit of 1. handleTouch makes the card active on the deck manager and opens the editor in
 * deck or sideboard mode, chosen by the constructor flag.
 */
package gdg.mtg.mtgdoctor.legality.responses;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.DeckEditCardCopiesActivity_v2;
import gdg.mtg.mtgdoctor.DeckEditCardCopiesActivity_v2.EDIT_CARD_TYPE;
import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;

public class LegalityResponseRestrictedCard implements LegalityResponse {

	private MTGCard m_card;
	private boolean m_isInDeck;
	/**
	 * Read on every getView call, so the count shown reflects the deck at the time the row is
	 * built.
	 */
	private MTGDeck m_deck;

    public LegalityResponseRestrictedCard(MTGCard card, MTGDeck deck, boolean inDeck) {
		m_card = card;
		m_deck = deck;
		m_isInDeck = inDeck;
	}


	@Override
	public View getView(ViewGroup parent, Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false, so the parent only supplies layout parameters.
		View outView = inflater.inflate(R.layout.legality_checker_response_item, parent,false);
		
		TextView cardNameView = (TextView)outView.findViewById(R.id.legality_response_card_name);
		cardNameView.setText("Restricted: " + m_card.getCardName());
		cardNameView.setTextColor(context.getResources().getColor(R.color.ManaRed));
		// Overrides the ManaRed color from the line above, so the name text ends up orange,
		// rgb(255, 127, 0).
		cardNameView.setTextColor( Color.rgb( 255, 127, 0 ) );
		
		TextView amountView = (TextView)outView.findViewById(R.id.legality_response_res_curamnt);
		// Both zones are counted, because the limit covers main-deck and sideboard copies
		// together.
		int inDeck = m_deck.getCopiesForCardInDeck(m_card);
		int inSB = m_deck.getCopiesForCardInSideboard(m_card);
		
		// The label says "Deck" but the number is the sum; 1 in the deck plus 1 in the sideboard
		// shows "Amount in Deck: 2" against "Allowed: 1".
		amountView.setText("Amount in Deck: " + (inDeck + inSB));
		
		TextView allowView = (TextView)outView.findViewById(R.id.legality_response_res_indeck);
		allowView.setText("Allowed: 1");
		
		return outView;
	}


	@Override
	public void handleTouch(Activity coller) {

		// Set active first, so the card is already set when the editor starts.
		MTGDeckManager.getInstance().setActiveCard(m_card);
		
		// false opens CARD_SIDEBOARD and true opens CARD_DECK.
		if (!m_isInDeck) {
			DeckEditCardCopiesActivity_v2.openEditCardActivity(EDIT_CARD_TYPE.CARD_SIDEBOARD, coller);
		} else {
			DeckEditCardCopiesActivity_v2.openEditCardActivity(EDIT_CARD_TYPE.CARD_DECK, coller);

		}
		
	}

}
