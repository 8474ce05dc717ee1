/*
 * Builds one row of the in-play list for a card and changes that card's in-play count through its
 * plus and minus buttons. Each click writes the new count straight into the deck's in-play map and
 * updates the row's text. It then sends an OracleDataListRefresh event so registered screens
 * refresh.
 */
package gdg.mtg.mtgdoctor.oracle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.eventhandlers.MTGActivityNotifier;
import mtg.pwc.utils.eventhandlers.events.OracleDataListRefresh;

public class MTGOracleInPlayComponent implements View.OnClickListener {
	private MTGDeck m_deck;
	private MTGCard m_card;
	private Context m_context;
	private ViewGroup m_parent;
	private TextView m_cardAmount;

	public MTGOracleInPlayComponent(MTGCard card, MTGDeck deck, Context context) {
		m_card = card;
		m_deck = deck;
		m_context = context;
	}

	public View getView(ViewGroup parent) {
		// Each call inflates a new row and re-points m_cardAmount at it, so clicks update only the
		// newest row's text.
		m_parent = parent;

		LayoutInflater inflater = (LayoutInflater) m_context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View outView = inflater.inflate(R.layout.oracle_in_play_block, parent,
				false);
		TextView cardText = (TextView) outView
				.findViewById(R.id.oracle_in_play_card_name_txt);
		cardText.setText(m_card.getCardName());
		Button plusBtn = (Button) outView.findViewById(R.id.oracle_plus_btn);
		plusBtn.setOnClickListener(this);
		Button minusBtn = (Button) outView.findViewById(R.id.oracle_minus_btn);
		minusBtn.setOnClickListener(this);

		m_cardAmount = (TextView) outView
				.findViewById(R.id.oracle_in_play_card_count_txt);
		m_cardAmount.setText("" + m_deck.getCardInPlay().get(m_card));
		return outView;
	}

	@Override
	public void onClick(View v) {
		MTGActivityNotifier not = MTGActivityNotifier.getInstance();
		if (v.getId() == R.id.oracle_plus_btn) {
			int copiesIndeck = m_deck.getCopiesForCardInDeck(m_card);
			int copiesInPlay = m_deck.getCopiesForCardInPlay(m_card);
			// Capped at the copies in the deck: with 4 in the deck, 2 in play becomes 3, while 4
			// stays 4.
			int endTotal = Math.min(copiesInPlay + 1, copiesIndeck);
			m_deck.getCardInPlay().put(m_card, endTotal);
			m_cardAmount.setText("" + endTotal);
			if (not != null) {
				not.notifyEvent(new OracleDataListRefresh());
			}
		} else if (v.getId() == R.id.oracle_minus_btn) {
			int copiesInPlay = m_deck.getCopiesForCardInPlay(m_card);
			// Floored at zero, so minus on a count of 0 leaves 0.
			int endTotal = Math.max(copiesInPlay - 1, 0);
			m_deck.getCardInPlay().put(m_card, endTotal);
			m_cardAmount.setText("" + endTotal);
			if (not != null) {
				not.notifyEvent(new OracleDataListRefresh());
			}
		}
	}
}
