/*
 * Base for legality responses tied to one card. A touch makes that card and its owning tracker
 * active in the deck manager, then opens the copies editor in deck mode when the card is in the
 * deck and in sideboard mode otherwise.
 */
package gdg.mtg.mtgdoctor.legality.responses;

import android.app.Activity;

import gdg.mtg.mtgdoctor.DeckEditCardCopiesActivity_v3;

import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeckManager;

public abstract class ALegalityResponse implements LegalityResponse
{
	protected IMTGCard m_card;
	protected boolean m_isInDeck;
	
	public void handleTouch(Activity coller)
	{
		// The cast throws ClassCastException unless m_card is an MTGCard.
		MTGDeckManager.getInstance().setActiveCard((MTGCard) m_card);
		MTGDeckManager.getInstance().setActiveTracker(m_card.getOwner());

		if(!m_isInDeck) {
			DeckEditCardCopiesActivity_v3.openEditCardActivity(DeckEditCardCopiesActivity_v3.EDIT_CARD_TYPE.CARD_SIDEBOARD, coller);
		} else {
			DeckEditCardCopiesActivity_v3.openEditCardActivity(DeckEditCardCopiesActivity_v3.EDIT_CARD_TYPE.CARD_DECK, coller);
		}
	}
}
