package mtg.pwc.utils.graphs;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import gdg.mtg.mtgdoctor.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.apache.commons.math3.distribution.HypergeometricDistribution;

/**
 * Charts, for one card type chosen from a spinner, the chance of having drawn at least one card of
 * that type by each of 20 turns.
 */
public class CardTypesOddsLineChartBuilder extends ChartActivity implements AdapterView.OnItemSelectedListener {
	private static final int TURNS = 20;
	private GraphicalView mChartView;
	private XYMultipleSeriesRenderer mRenderer;
	private MTGDeck m_activeDeck;
	/** The types with at least one card in the deck, in spinner order, and their card counts. */
	private List<String> m_types = new ArrayList<String>();
	private List<Integer> m_typeAmounts = new ArrayList<Integer>();
	private String m_title;
	private double[] m_odds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_layout);

		m_activeDeck = MTGDeckManager.getInstance().getActiveDeck();
		if(m_activeDeck == null){
			finish();
			return;
		}
		Map<String, Integer> distribution = m_activeDeck.getCardTypeDistribution();
		for(String type : distribution.keySet()){
			if(distribution.get(type) > 0){
				m_types.add(type);
				m_typeAmounts.add(distribution.get(type));
			}
		}

		findViewById(R.id.chart_tools_card_odds).setVisibility(View.VISIBLE);
		Spinner typesSpinner = (Spinner) findViewById(R.id.chart_tools_card_spinner);
		ArrayAdapter<String> typeChoiceAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_single_choice, m_types);
		typeChoiceAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
		typesSpinner.setAdapter(typeChoiceAdapter);
		typesSpinner.setOnItemSelectedListener(this);
		typesSpinner.setBackgroundResource(R.drawable.nice_button);

		calculateDistribution(0);
		buildRenderer();
	}

	/**
	 * At index i the sample holds i + 7 cards: the opening hand and one draw a turn. Once the whole
	 * deck would be drawn the chance is 100.
	 */
	private void calculateDistribution(int typeIndex){
		m_odds = new double[TURNS];
		if(typeIndex >= m_types.size()){
			m_title = "Card Type Odds";
			return;
		}
		m_title = m_types.get(typeIndex) + "\nCard Type Odds";
		int typeAmount = m_typeAmounts.get(typeIndex);
		int totalCards = m_activeDeck.getTotalAmountOfCardsInDeck();
		DecimalFormat df2 = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		for(int i = 0; i < TURNS; i++){
			if(i + 7 < totalCards){
				HypergeometricDistribution hyp = new HypergeometricDistribution(totalCards, typeAmount, i + 7);
				m_odds[i] = Double.valueOf(df2.format(hyp.upperCumulativeProbability(1) * 100));
			}
			else{
				m_odds[i] = 100;
			}
		}
	}

	private void buildRenderer(){
		mRenderer = new XYMultipleSeriesRenderer();
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(Color.GREEN);
		r.setLineWidth(getResources().getInteger(R.integer.odds_line_size));
		r.setPointStyle(PointStyle.TRIANGLE);
		r.setFillPoints(true);
		r.setDisplayChartValues(true);
		r.setChartValuesTextSize(getResources().getInteger(R.integer.odds_text_size));
		r.setChartValuesSpacing(getResources().getInteger(R.integer.odds_value_spacing));
		mRenderer.addSeriesRenderer(r);
		mRenderer.setPointSize(getResources().getInteger(R.integer.odds_point_size));

		mRenderer.setChartTitle(m_title);
		mRenderer.setXTitle("Turn");
		mRenderer.setYTitle("Percent (%)");
		mRenderer.setXAxisMin(0);
		mRenderer.setXAxisMax(5);
		mRenderer.setYAxisMin(0);
		mRenderer.setYAxisMax(120);
		Resources res = getResources();
		mRenderer.setChartTitleTextSize((long) res.getDimension(R.dimen.graph_fonts_title));
		mRenderer.setAxisTitleTextSize(res.getInteger(R.integer.odds_legend_text_size));
		mRenderer.setLabelsTextSize(res.getInteger(R.integer.odds_lables_text_size));
		mRenderer.setShowLegend(false);
		mRenderer.setLabelsColor(Color.WHITE);
		mRenderer.setAxesColor(Color.WHITE);
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.BLACK);
		mRenderer.setXLabels(0);
		mRenderer.setYLabels(15);
		for(int i = 0; i < TURNS; i++){
			mRenderer.addXTextLabel(i + 1, "" + (i + 1));
		}
		mRenderer.setShowCustomTextGrid(true);
		mRenderer.setXLabelsAlign(Paint.Align.CENTER);
		mRenderer.setYLabelsAlign(Paint.Align.CENTER);
		mRenderer.setPanEnabled(true, true);
		mRenderer.setZoomRate(1.1f);
		mRenderer.setShowGrid(true);
		mRenderer.setClickEnabled(true);
		mRenderer.setSelectableBuffer(50);
	}

	private XYMultipleSeriesDataset buildDataset(){
		CategorySeries series = new CategorySeries(m_title);
		for(double odds : m_odds){
			series.add(odds);
		}
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series.toXYSeries());
		return dataset;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(m_odds == null)
			return;
		if(mChartView == null){
			showChart();
		}
		else{
			mChartView.repaint();
		}
	}

	private void showChart(){
		LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
		if(mChartView != null){
			layout.removeView(mChartView);
		}
		mChartView = ChartFactory.getLineChartView(this, buildDataset(), mRenderer);
		layout.addView(mChartView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if(parent.getId() == R.id.chart_tools_card_spinner && mChartView != null){
			calculateDistribution(position);
			buildRenderer();
			showChart();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
