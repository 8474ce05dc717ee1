/*
 * Lists every card in the active deck with controls for how many copies are in play, and can reset
 * all in-play counts. It registers with MTGActivityNotifier so that OracleDataListRefresh events
 * from rows or other screens re-bind the list. After a reset it broadcasts that event itself. It
 * closes at once when no deck is active.
 */
package gdg.mtg.mtgdoctor.oracle;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.eventhandlers.MTGActivityNotifier;
import mtg.pwc.utils.eventhandlers.MTGEvent;
import mtg.pwc.utils.eventhandlers.MTGReceiverActivity;
import mtg.pwc.utils.eventhandlers.events.OracleDataListRefresh;

public class MTGOracleInPlayActivity extends MTGReceiverActivity implements
		View.OnClickListener {
	private MTGDeck m_activeDeck;
	private ListView m_oracle_list;
	MTGOracleListAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oracle_in_play_main);
		ActivityID = "MTGOracleInPlayActivity";

		m_activeDeck = MTGDeckManager.getInstance().getActiveDeck();
		if (m_activeDeck == null) {
			finish();
		} else {
			m_oracle_list = (ListView) findViewById(R.id.oracle_in_play_list);
			// One row per distinct card, taken from the keys of the deck's card map.
			m_adapter = new MTGOracleListAdapter(this, m_activeDeck.getDeck()
					.keySet().toArray(new MTGCard[0]), m_activeDeck);
			m_oracle_list.setAdapter(m_adapter);

			View resetBtn = findViewById(R.id.oracle_reset_btn);
			resetBtn.setOnClickListener(this);

			MTGActivityNotifier not = MTGActivityNotifier.getInstance();
			if (not != null) {
				not.registerActvity(this);
			}
		}
	}

	@Override
	public void handleEvent(MTGEvent e) {
		if (e instanceof OracleDataListRefresh) {
			refreshList();
		}
	}

	private void refreshList() {
		// Setting the same adapter again makes the list rebuild its visible rows, which re-reads
		// the counts from the deck.
		m_oracle_list.setAdapter(m_adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.oracle_reset_btn) {
			m_activeDeck.resetInPlayCount();
			refreshList();

			MTGActivityNotifier not = MTGActivityNotifier.getInstance();
			if (not != null) {
				// Other registered screens learn of the reset through this event.
				not.notifyEvent(new OracleDataListRefresh());
			}
		}
	}
}
