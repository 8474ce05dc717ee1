package mtg.pwc.utils.graphs;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import gdg.mtg.mtgdoctor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mtg.pwc.utils.MTGDeckManager;

/**
 * Charts, for one card type chosen from a spinner, the chance of having drawn at least one card of
 * that type by each of 20 turns: the card odds chart with a type's card count for a card's copies.
 * There is no cut-off turn, so the whole line is the second series.
 */
public class CardTypesOddsLineChartBuilder extends CardOddsLineChartBuilder {
	/** The types with at least one card in the deck, in spinner order. */
	private List<String> m_types = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(m_cardsSpinner != null){
			ArrayAdapter<String> typeChoiceAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_single_choice, m_types);
			typeChoiceAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
			m_cardsSpinner.setAdapter(typeChoiceAdapter);
		}
	}

	@Override
	protected void calulateDistribution(int typeIndex){
		Map<String, Integer> distribution = MTGDeckManager.getInstance().getActiveDeck().getCardTypeDistribution();
		if(m_types.isEmpty()){
			for(String type : distribution.keySet()){
				if(distribution.get(type) > 0)
					m_types.add(type);
			}
		}
		double[] odds = new double[20];
		values = new ArrayList<double[]>();
		values.add(odds);
		values.add(odds);
		titles[0] = "Card Type Odds";
		if(typeIndex < m_types.size()){
			titles[0] = m_types.get(typeIndex) + "\n" + titles[0];
			calculateOdds(odds, distribution.get(m_types.get(typeIndex)));
		}
	}

	/** A point stands for a card type: there is no card to edit. */
	@Override
	protected View.OnLongClickListener createBarChartLongClickListener() {
		return null;
	}
}
