/*
 * Legality response for one card, shown in red as its set short name and card name, with two
 * formatted counts: the copies the tracker holds and the copies in the collection. Touch handling
 * comes from the base class, so a touch opens the copies editor for this card.
 */
package gdg.mtg.mtgdoctor.legality.responses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.boards.IMTGBoardCardTracker;

public class LegalityResponseNotEnoughInCollection extends ALegalityResponse
{
	private IMTGBoardCardTracker mTracker;

	public LegalityResponseNotEnoughInCollection(IMTGBoardCardTracker tracker, IMTGCard card, boolean inDeck)
	{
		// m_card and m_isInDeck are base-class fields read by handleTouch, so they are set here
		// because the base class has no constructor that takes them.
		m_card = card;
		m_isInDeck = inDeck;
		mTracker = tracker;
	}
	
	public View getView(ViewGroup parent, Context context)
	{        
        View outView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.legality_checker_response_item_collection,parent,false);

        TextView cardNameView = (TextView) outView.findViewById(R.id.legality_response_card_name);
        cardNameView.setText(m_card.getCardSetShortName() + ": " + m_card.getCardName());
        cardNameView.setTextColor(context.getResources().getColor(R.color.ManaRed));

        TextView amountView = (TextView) outView.findViewById(R.id.legality_response_res_curamnt);
        // The tracker is queried when the view is built, not when the response is created, so the
        // count shown is the count at that time.
        String inDeck = context.getString(R.string.legality_error_collection_deck, mTracker.getCardAmount(m_card));
        amountView.setText(inDeck);
        
        TextView allowView = (TextView) outView.findViewById(R.id.legality_response_res_indeck);
		// The collection count comes from the card itself, not from the tracker.
		String inCol = context.getString(R.string.legality_error_collection_collection, m_card.getAmountInCollection());
        allowView.setText(inCol);
        	
		return outView;
	}
}
