/*
 * Charts, for one card picked from the active deck in a spinner, the percent chance of having
 * drawn at least one copy by each of 20 turns, drawn as two line series split at the card's
 * converted mana cost. calulateDistribution picks the card by its position in the deck map's key
 * order and fills one array through calculateOdds. buildRenderer then styles the chart from
 * titles[0] and values.get(0), so it must run after calulateDistribution. onResume or
 * calculateAndDisplayData then turns titles and values into a dataset through buildBarDataset and
 * a new line chart view. A long press on a point makes the selected card the active card and opens
 * the copy editor, and onResume recomputes when that card's copy count has changed.
 */
package mtg.pwc.utils.graphs;

import android.app.Activity;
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

import gdg.mtg.mtgdoctor.DeckEditCardCopiesActivity_v2;
import gdg.mtg.mtgdoctor.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mtg.pwc.utils.EManaCostTypes;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.RangeCategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.apache.commons.math3.distribution.HypergeometricDistribution;

public class CardOddsLineChartBuilder extends Activity implements AdapterView.OnItemSelectedListener {
	public static final String TYPE = "type";
	private GraphicalView mChartView;
	/**
	 * Spinner position of the charted card, reused by onResume to recompute the same card.
	 */
	private int m_lastSelectedIndex;
    String[] titles;
    List<double[]> values;
	private RangeCategorySeries mSeries = new RangeCategorySeries("");
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
	private static int[] COLORS = new int[] { Color.BLACK, Color.WHITE, Color.RED, Color.BLUE,
            Color.GREEN};
	Spinner m_cardsSpinner = null;
	/**
	 * Converted mana cost of the selected card; buildBarDataset splits the two series at this
	 * turn.
	 */
	private int m_cutOffPoint = 0;
	
	private MTGDeck m_activeDeck;
	private MTGCard m_selectedCard = null;
	/**
	 * Copy count the odds were computed from, compared in onResume to spot edits.
	 */
	private int m_lastCardAmount = 0;

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		mSeries = (RangeCategorySeries) savedState.getSerializable("card_odds_current_series");
		mRenderer = (XYMultipleSeriesRenderer) savedState.getSerializable("card_odds_current_renderer");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    outState.putSerializable("card_odds_current_series", mSeries);
	    outState.putSerializable("card_odds_current_renderer", mRenderer);
	  }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_layout);
		
		titles = new String[] {"Card Odds", "Card Odds"};
		values = new ArrayList<double[]>();
		
		MTGDeck deck = MTGDeckManager.getInstance().getActiveDeck();
		
		m_activeDeck = deck;
		
		if(deck == null){
			finish();
		}
		else{
			View spinnerLayout = findViewById(R.id.chart_tools_card_odds);
			m_cardsSpinner = (Spinner) findViewById(R.id.chart_tools_card_spinner);
			spinnerLayout.setVisibility(View.VISIBLE);
			
			// Names are read in the map's key order, the same order calulateDistribution indexes,
			// so spinner position i picks the same card while the map is unchanged.
			int deckSize = deck.getDeck().keySet().size();
			String[] deck_names_array = new String[deckSize];
			
			MTGCard[] deck_cards_array = deck.getDeck().keySet().toArray(new MTGCard[] {});

			for(int i=0; i<deckSize && i<deck_cards_array.length; i++){
				deck_names_array[i] = deck_cards_array[i].getCardName();
			}
			
	        ArrayAdapter<String> cardChoiceAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_single_choice, deck_names_array);
			cardChoiceAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
			m_cardsSpinner.setAdapter(cardChoiceAdapter);
			m_cardsSpinner.setOnItemSelectedListener(this);
			m_cardsSpinner.setBackgroundResource(R.drawable.nice_button);
			
			// Charts the first card before any selection, filling titles and values that
			// buildRenderer reads next.
			calulateDistribution(0);
			buildRenderer();
			
			if (mRenderer != null) {
				// This displays the values correctly.
				mRenderer.setDisplayChartValues(true);
				mRenderer.setClickEnabled(true);
				if (mChartView != null) {
					mChartView.repaint();
					mChartView.setClickable(true);
				}
			}
		}
	}
	
	/**
	 * When card_index is past the end, as with an empty deck, the array stays all zeros and
	 * titles[0] keeps its previous text.
	 */
	protected void calulateDistribution(int card_index){
		m_lastSelectedIndex = card_index;
		Map<MTGCard, Integer> deck = m_activeDeck.getDeck();
				
		 values = new ArrayList<double[]>();
		
		 // The same array backs every entry, so the first two series show the computed odds too
		 double[] valuesDouble = new double[20];
		 
		 values.add(valuesDouble);
		 values.add(valuesDouble);
		 
		if(deck.keySet().toArray().length > card_index){
			MTGCard card = (MTGCard) deck.keySet().toArray()[card_index];
			m_selectedCard = card;
			int card_amount = deck.get(card);
			m_lastCardAmount = card_amount;
			titles[0] = card.getCardName() + "\nCard Odds";
		    // Fractional costs are truncated by the int cast.
		    m_cutOffPoint = (int)card.getConvertedManaCost();
		    calculateOdds(valuesDouble, card_amount);
			
			values.add(valuesDouble);
			values.add(valuesDouble);
		}
	}

	/** Fills valuesDouble with the chance, in percent, of at least one of card_amount cards by each turn. */
	protected void calculateOdds(double[] valuesDouble, int card_amount){
			// Setup the format
			DecimalFormat df2 = new DecimalFormat("0.00");
		    // Forcing '.' as the separator lets Double.valueOf parse the formatted text in any
		    // locale, which also rounds each value to two decimals.
		    DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		    dfs.setDecimalSeparator('.');
		    df2.setDecimalFormatSymbols(dfs);
		    int totalCards = m_activeDeck.getTotalAmountOfCardsInDeck();
			for(int i=0; i<valuesDouble.length; i++){
				// Once 7 + i reaches the deck size, the point is fixed at 100 instead of being
				// computed from a distribution.
				if(i+7 < totalCards){
					HypergeometricDistribution hyp = new HypergeometricDistribution(totalCards, card_amount, i + 7);
					valuesDouble[i] = Double.valueOf(df2.format(hyp.upperCumulativeProbability(1) * 100));
				}
				else{
					valuesDouble[i] = Double.valueOf(df2.format(100L));
				}
			}
	}
	private void buildRenderer(){
		// Creating a  XYMultipleSeriesRenderer to customize the whole chart
		mRenderer = buildLineRenderer(new int[] {Color.RED, Color.GREEN});
		// The x range 0 to 5 shows the first turns and panning reveals the rest; the y range runs
		// to 120, above the 100 maximum.
		setChartSettings(mRenderer, titles[0], "Turn", "Percent (%)", 0, 5, 0, 120, Color.GRAY, Color.LTGRAY);
		Resources res = getResources();
	    long labelTextSize = (long) res.getDimension(R.dimen.graph_fonts);
		long titleTextSize = (long) res.getDimension(R.dimen.graph_fonts_title);
		mRenderer.setShowLegend(false);
		mRenderer.setChartTitleTextSize(titleTextSize);
		mRenderer.setLabelsColor(Color.WHITE);        
		mRenderer.setAxisTitleTextSize(getResources().getInteger(R.integer.odds_legend_text_size));
		mRenderer.setAxesColor(Color.WHITE);
		mRenderer.setApplyBackgroundColor(true);
        mRenderer.setBackgroundColor(Color.BLACK);
        mRenderer.getSeriesRendererAt(0).setDisplayChartValues(true);
        mRenderer.getSeriesRendererAt(0).setChartValuesTextSize(getResources().getInteger(R.integer.odds_text_size));
        mRenderer.getSeriesRendererAt(0).setChartValuesSpacing(getResources().getInteger(R.integer.odds_value_spacing));
        mRenderer.getSeriesRendererAt(1).setDisplayChartValues(true);
        mRenderer.getSeriesRendererAt(1).setChartValuesTextSize(getResources().getInteger(R.integer.odds_text_size));
        mRenderer.getSeriesRendererAt(1).setChartValuesSpacing(getResources().getInteger(R.integer.odds_value_spacing));
        // Zero turns off the automatic x labels, so only the custom turn labels added below
        // appear.
        mRenderer.setXLabels(0);
        mRenderer.setYLabels(15);
        mRenderer.setLabelsTextSize(getResources().getInteger(R.integer.odds_lables_text_size));
        // Labels positions 1 to 20 with their turn number, one per computed value.
        for(int i=0; i<values.get(0).length; i++){
        	mRenderer.addXTextLabel(i+1, ""+(i+1));
        }
        mRenderer.setShowCustomTextGrid(true);
        mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer.setYLabelsAlign(Paint.Align.CENTER);
        mRenderer.setPanEnabled(true, true);
        mRenderer.setZoomRate(1.1f);
        mRenderer.setBarSpacing(0.1f);
        // Show the grid
        mRenderer.setShowGrid(true);
        mRenderer.setShowLegend(false);
        mRenderer.setClickEnabled(true);
        mRenderer.setSelectableBuffer(50);
	}
	
	/**
	 * Maps a mana type name to a chart color, with gray for any name that matches none of the
	 * five.
	 */
	public int getColorForMana(String mana){
		if(mana.equals(EManaCostTypes.COST_TYPE_BLACK.getName())){
			return Color.BLACK;
		}
		else if(mana.equals(EManaCostTypes.COST_TYPE_WHITE.getName())){
			return Color.WHITE;
		}
		else if(mana.equals(EManaCostTypes.COST_TYPE_RED.getName())){
			return Color.RED;
		}
		else if(mana.equals(EManaCostTypes.COST_TYPE_BLUE.getName())){
			return Color.BLUE;
		}
		else if(mana.equals(EManaCostTypes.COST_TYPE_GREEN.getName())){
			return Color.GREEN;
		}
		else return Color.GRAY;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mChartView == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
			mChartView = ChartFactory.getLineChartView(this, buildBarDataset(titles,
					values), mRenderer);
			mChartView.setClickable(true);
			layout.addView(mChartView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mChartView.setOnLongClickListener(createBarChartLongClickListener());
		}
		else{
			mChartView.repaint();
			mChartView.setOnLongClickListener(createBarChartLongClickListener());
			mRenderer.setClickEnabled(true);
		}
		// Recomputes the last chosen card when its copy count differs from the one charted, as
		// after an edit made through the long press.
		if(m_selectedCard != null){
			if(m_lastCardAmount != m_activeDeck.getDeck().get(m_selectedCard)){
				calculateAndDisplayData(m_lastSelectedIndex);
			}
		}
	}
	/**
	 * Creates the image view long click listener.
	 * 
	 * @return the long click listener
	 */
	protected View.OnLongClickListener createBarChartLongClickListener() {
		return new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean result = false;
				if (mChartView != null) {
					// Acts only when the press lands on a point, but the card opened is the
					// charted card whichever point is hit; returning true consumes the press.
					SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
					if (seriesSelection != null) {
						MTGCard new_card = m_selectedCard;
						MTGDeckManager.getInstance().setActiveCard(new_card);
						DeckEditCardCopiesActivity_v2.openEditCardActivity(DeckEditCardCopiesActivity_v2.EDIT_CARD_TYPE.CARD_DECK, CardOddsLineChartBuilder.this);
						result = true;
					}
				}
				return result;
			}
		};
	}
	
	/**
	 * Share of the named category among all values of mSeries, truncated to a whole percent; an
	 * absent name or an empty series gives 0, since 0.0 / 0 is NaN and casts to 0.
	 */
	public int getManaColorPercent(String lookup_land_name){
		int total = 0;
		int land_lookup = 0;
		
		for(int i=0; i<mSeries.getItemCount(); i++){
			if(mSeries.getCategory(i).equals(lookup_land_name)){
				land_lookup = (int) mSeries.getValue(i);
			}
			total += (int)mSeries.getValue(i);
		}		
		return (int)((land_lookup * 1.0 / total) * 100.0);
	}
	
	/**
	 * Adds one filled-triangle series renderer per color, in array order, so series i draws with
	 * colors[i].
	 */
	public XYMultipleSeriesRenderer buildLineRenderer(int[] colors) {
	    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
	    renderer.setAxisTitleTextSize(16);
	    renderer.setChartTitleTextSize(20);
	    renderer.setLabelsTextSize(getResources().getInteger(R.integer.odds_lables_text_size));
	    renderer.setLegendTextSize(getResources().getInteger(R.integer.odds_legend_text_size));
	    int length = colors.length;
	    for (int i = 0; i < length; i++) {
	      XYSeriesRenderer r = new XYSeriesRenderer();
	      r.setColor(colors[i]);
	      r.setLineWidth(getResources().getInteger(R.integer.odds_line_size));
	      renderer.addSeriesRenderer(r);
	      r.setPointStyle(PointStyle.TRIANGLE);
	      r.setFillPoints(true);
	    }
	    renderer.setPointSize(getResources().getInteger(R.integer.odds_point_size));
	    return renderer;
	  }
	
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle,
		      double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
		    renderer.setChartTitle(title);
		    renderer.setXTitle(xTitle);
		    renderer.setYTitle(yTitle);
		    renderer.setXAxisMin(xMin);
		    renderer.setXAxisMax(xMax);
		    renderer.setYAxisMin(yMin);
		    renderer.setYAxisMax(yMax);
		    renderer.setAxesColor(axesColor);
		    renderer.setLabelsColor(labelsColor);
		  }
	
	  /**
	   * Builds one series per title, so only values.get(0) and values.get(1) are read. Hidden
	   * points get Double.MAX_VALUE, far above the y range. With cost 3, series 0 keeps k = 0 to 2
	   * (turns 1 to 3) and series 1 keeps k = 2 to 19, so the two lines meet at turn 3. With cost
	   * 0, series 0 is fully hidden and series 1 shows every turn.
	   */
	  protected XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
		    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		    int length = titles.length;
		    for (int i = 0; i < length; i++) {
		      CategorySeries series = new CategorySeries(titles[i]);
		      double[] v = values.get(i);
		      int seriesLength = v.length;
		      for (int k = 0; k < seriesLength; k++) {
		    	  // Hide the points of each series that lie on the other side of the cut-off turn
		    	  if((i == 0) && (k > m_cutOffPoint-1)){
		    		  series.add(Double.MAX_VALUE);
		    	  }
		    	  else if((i == 1) && (k < m_cutOffPoint-1)){
		    		  series.add(Double.MAX_VALUE);
		    	  }
		    	  else{
		    		  series.add(v[k]);
		    	  }
		      }
		      dataset.addSeries(series.toXYSeries());
		    }
		    return dataset;
	 }
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
		// Reacts only to the card spinner.
		if(parent.getId() == R.id.chart_tools_card_spinner){
			calculateAndDisplayData(position);
	        m_lastSelectedIndex = position;
		}
	}
	
	/**
	 * The dataset is read only when a view is created, so a new card needs a fresh view in place
	 * of the old one; this expects onResume to have built mChartView already.
	 */
	public void calculateAndDisplayData(int index){
		calulateDistribution(index);
		buildRenderer();
		LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
		mChartView.setOnClickListener(null);
		layout.removeView(mChartView);
		mChartView = ChartFactory.getLineChartView(this, buildBarDataset(titles,
				values), mRenderer);
		layout.addView(mChartView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mChartView.setClickable(true);
		mChartView.setOnLongClickListener(createBarChartLongClickListener());
	}

	/**
	 * Clearing the selection keeps the current chart.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
}
