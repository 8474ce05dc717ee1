/*
 * Adapts the card array to a list by creating one MTGOracleInPlayComponent per card up front, in
 * the same order as the array. getView ignores convertView and has the component at that position
 * inflate a new row each time.
 */
package gdg.mtg.mtgdoctor.oracle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;

public class MTGOracleListAdapter extends ArrayAdapter<MTGCard> {

	MTGDeck m_deck;
	MTGCard[] m_cards;
	MTGOracleInPlayComponent[] m_components;

	public MTGOracleListAdapter(Context context, MTGCard[] cards, MTGDeck deck) {
		super(context, R.layout.oracle_in_play_block, cards);
		m_deck = deck;
		m_cards = cards;
		m_components = new MTGOracleInPlayComponent[m_cards.length];
		for (int i = 0; i < m_cards.length; i++) {
			System.out.println("Card: " + m_cards[i]);
			m_components[i] = new MTGOracleInPlayComponent(m_cards[i], m_deck,
					context);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return m_components[position].getView(parent);
	}
}
