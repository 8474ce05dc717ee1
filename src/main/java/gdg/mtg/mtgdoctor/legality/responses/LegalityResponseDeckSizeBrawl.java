/*
 * Legality response that reports a Brawl deck-size requirement. Its row shows only the required
 * minimum, in red, and hides the other two fields of the shared response layout; a touch does
 * nothing.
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

public class LegalityResponseDeckSizeBrawl implements LegalityResponse
{
	private boolean m_isInDeck;
	private MTGDeck m_deck;
	private int m_deckMinSize;
	
	public LegalityResponseDeckSizeBrawl(MTGDeck deck, int minSize)
	{
		m_deck = deck;
		m_deckMinSize = minSize;
	}
	
	public View getView(ViewGroup parent, Context context)
	{        
        // Inflated with attachToRoot false, so the caller decides where the row is added; parent
        // only supplies layout parameters.
        View outView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.legality_checker_response_item,parent,false);

        TextView cardNameView = (TextView) outView.findViewById(R.id.legality_response_card_name);
        // Shows only the minimum passed to the constructor, e.g. minSize 60 gives "Brawl Deck Size
        // Required: 60".
        cardNameView.setText("Brawl Deck Size Required: " + m_deckMinSize);
        cardNameView.setTextColor(context.getResources().getColor(R.color.ManaRed));

        View amountView = outView.findViewById(R.id.legality_response_res_curamnt);
        // GONE rather than INVISIBLE, so the hidden fields take up no space in the row.
        amountView.setVisibility(View.GONE);
        
        View allowView = outView.findViewById(R.id.legality_response_res_indeck);
        allowView.setVisibility(View.GONE);
        	
		return outView;
	}
	
	public void handleTouch(Activity coller)
	{

	}
}
