/*
 * Shows the active deck's card-type counts as a pie chart activity. onCreate styles the renderer
 * and fills the series, recording the total and non-land counts, or finishes when no deck is
 * active. onResume then rebuilds a fresh series and renderer through BuildSeries, creates the
 * chart view once, and afterwards only repaints it. A tap on a slice highlights it and toasts its
 * count and percentage, while a long press off every slice clears highlights and toasts the card,
 * land and other totals. Slice index, series index and renderer-list index stay aligned because
 * all three are appended in the same loop.
 */
package mtg.pwc.utils.graphs;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import gdg.mtg.mtgdoctor.R;

import java.util.ArrayList;
import java.util.Map;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class DeckPieChartBuilder extends ChartActivity {
	public static final String TYPE = "type";

	/**
	 * Slice labels and counts; entry i here is slice i on the chart and entry i in m_RenderList.
	 */
	private CategorySeries mSeries = new CategorySeries("");
	private DefaultRenderer mRenderer = new DefaultRenderer();
	/**
	 * One renderer per slice, kept so highlightSlice can toggle them by index; null until onCreate
	 * or BuildSeries fills it.
	 */
	private ArrayList<SimpleSeriesRenderer> m_RenderList;

	private GraphicalView mChartView;
	/**
	 * Totals for the long-press toast, set only in onCreate; the land count is derived from them
	 * as a difference.
	 */
	private int m_nTotalCard = 0;
	private int m_nTotalNonLand = 0;

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// onResume calls BuildSeries when it first creates the chart view, and that call replaces
		// both restored objects.
		mSeries = (CategorySeries) savedState.getSerializable("deck_current_series");
		mRenderer = (DefaultRenderer) savedState.getSerializable("deck_current_renderer");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_layout);

		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.BLACK);

		Resources res = this.getResources();
		long graphTextSize = (long) res.getDimension(R.dimen.graph_fonts);
		long graphTitleTextSize = (long) res.getDimension(R.dimen.graph_fonts_title);

		mRenderer.setLabelsTextSize(graphTextSize);
		mRenderer.setLegendTextSize(graphTextSize);
		mRenderer.setShowLegend(false);
		mRenderer.setChartTitleTextSize(graphTitleTextSize);
		mRenderer.setMargins(new int[] { 100, 30, 15, 0 });
		mRenderer.setZoomButtonsVisible(true);
		mRenderer.setStartAngle(90);
        mRenderer.setChartTitle("Deck Distribution");
        mRenderer.setLabelsColor(Color.WHITE);

		// Without an active deck there is nothing to chart, so the activity closes itself.
		MTGDeck m_lastDeck = MTGDeckManager.getInstance().getActiveDeck();
		if (m_lastDeck == null) {
			finish();
		} else {
			Map<String, Integer> deckDistribution = MTGDeckManager.getInstance().getActiveDeck()
					.getCardTypeDistribution();

			SimpleSeriesRenderer r = null;
			m_RenderList = new ArrayList<SimpleSeriesRenderer>();
			for (String key : deckDistribution.keySet()) {
				// Zero counts are skipped so no empty slice or unused renderer is added, e.g.
				// {Creature=20, Land=24, Instant=0} gives two slices.
				if (deckDistribution.get(key) > 0) {
					mSeries.add(key, deckDistribution.get(key));

					r = new SimpleSeriesRenderer();
					r.setColor(getColorForCardType(key));
					mRenderer.addSeriesRenderer(r);
					m_RenderList.add(r);
				}
			}
			// r is still null only when every count was zero; only the renderer of the last slice
			// added is set to show its value.
			if (r != null) {
				r.setDisplayChartValues(true);
				if (mChartView != null) {
					mChartView.repaint();
				}
				// The total is the sum of the slice values, e.g. 20 + 24 = 44.
				m_nTotalCard = getTotalCards();
				m_nTotalNonLand = MTGDeckManager.getInstance().getActiveDeck().getAmountofNonLandCards();
			}
		}
	}

	/**
	 * Maps a type name to a fixed slice color by exact, case-sensitive match; any other name falls
	 * to magenta.
	 */
	public int getColorForCardType(String cardType) {
		if (cardType.equals("Instant")) {
			return Color.YELLOW;
		} else if (cardType.equals("Artifact")) {
			return Color.WHITE;
		} else if (cardType.equals("Creature")) {
			return Color.RED;
		} else if (cardType.equals("Sorcery")) {
			return Color.BLUE;
		} else if (cardType.equals("Enchantment")) {
			return Color.GREEN;
		} else if (cardType.equals("Land")) {
			return Color.CYAN;
		} else {
			return Color.MAGENTA;
		}
	}

	/**
	 * Styles the current renderer and appends slices to the existing series without resetting
	 * either, and does not record the new slice renderers in m_RenderList.
	 */
	private void createRenderedAndSeries() {
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.BLACK);
		mRenderer.setDisplayValues(true);

		Resources res = this.getResources();
		long graphTextSize = (long) res.getDimension(R.dimen.graph_fonts);
		long graphTitleTextSize = (long) res.getDimension(R.dimen.graph_fonts_title);

		mRenderer.setLabelsTextSize(graphTextSize);
		mRenderer.setLegendTextSize(graphTextSize);
		mRenderer.setShowLegend(false);
		mRenderer.setChartTitleTextSize(graphTitleTextSize);
		mRenderer.setMargins(new int[] { 100, 30, 15, 0 });
		mRenderer.setZoomButtonsVisible(true);
		mRenderer.setStartAngle(90);
        mRenderer.setChartTitle("Deck Distribution");
        mRenderer.setLabelsColor(Color.WHITE);

		Map<String, Integer> deckDistribution = MTGDeckManager.getInstance().getActiveDeck().getCardTypeDistribution();

		SimpleSeriesRenderer r = null;
		m_RenderList = new ArrayList<SimpleSeriesRenderer>();
		for (String key : deckDistribution.keySet()) {
			if (deckDistribution.get(key) > 0) {
				mSeries.add(key, deckDistribution.get(key));

				r = new SimpleSeriesRenderer();
				r.setColor(getColorForCardType(key));
				mRenderer.addSeriesRenderer(r);
				mRenderer.addSeriesRenderer(r);
			}
		}
		if (r != null) {
			r.setDisplayChartValues(true);
			m_nTotalCard = getTotalCards();
			m_nTotalNonLand = MTGDeckManager.getInstance().getActiveDeck().getAmountofNonLandCards();
		}
	}

	/**
	 * Starts over with a new series, renderer and m_RenderList, so repeated calls never append
	 * duplicate slices. It then fills them from the active deck's type counts, which it reads
	 * without a null check, so an active deck must exist.
	 */
	private CategorySeries BuildSeries() {
		mSeries = new CategorySeries("");
		mRenderer = new DefaultRenderer();

		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.BLACK);

		Resources res = this.getResources();
		long graphTextSize = (long) res.getDimension(R.dimen.graph_fonts);
		long graphTitleTextSize = (long) res.getDimension(R.dimen.graph_fonts_title);

		mRenderer.setLabelsTextSize(graphTextSize);
		mRenderer.setLegendTextSize(graphTextSize);
		mRenderer.setShowLegend(false);
		mRenderer.setChartTitleTextSize(graphTitleTextSize);
		mRenderer.setMargins(new int[] { 100, 30, 15, 0 });
		mRenderer.setZoomButtonsVisible(true);
		mRenderer.setStartAngle(90);
        mRenderer.setChartTitle("Deck Distribution");
        mRenderer.setLabelsColor(Color.WHITE);

		Map<String, Integer> deckDistribution = MTGDeckManager.getInstance().getActiveDeck().getCardTypeDistribution();

		m_RenderList = new ArrayList<SimpleSeriesRenderer>();
		for (String key : deckDistribution.keySet()) {
			if (deckDistribution.get(key) > 0) {
				mSeries.add(key, deckDistribution.get(key));

				SimpleSeriesRenderer r = new SimpleSeriesRenderer();
				r.setColor(getColorForCardType(key));
				mRenderer.addSeriesRenderer(r);
				m_RenderList.add(r);
			}
		}
		return mSeries;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The view is built only once per activity instance; later resumes just redraw it.
		if (mChartView == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
			// Java evaluates BuildSeries() before reading the mRenderer argument, so the view
			// receives the renderer created in that same call.
			mChartView = ChartFactory.getPieChartView(DeckPieChartBuilder.this, BuildSeries(), mRenderer);
			mRenderer.setClickEnabled(true);
			// Enables click handling on the chart, and the buffer widens the touch area used to
			// pick a slice.
			mRenderer.setSelectableBuffer(10);

			mChartView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A null selection means the press was not on a slice.
					SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
					if (seriesSelection == null) {
						StringBuilder message = new StringBuilder();
						message.append("(" + m_nTotalCard + ") Cards\n");
						// Lands are the total minus non-land cards, e.g. 44 cards with 20 non-land
						// gives 24 lands.
						message.append("(" + (m_nTotalCard - m_nTotalNonLand) + ") Lands\n");
						message.append("(" + m_nTotalNonLand + ") Others");
						displayTextToast(message.toString());

						highlightSlice(-1);
						mChartView.repaint();

					}
					// Returning false leaves the long press unconsumed, so Android also delivers
					// the click when the finger lifts.
					return false;
				}
			});

			mChartView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
					if (seriesSelection != null) {
						// The point index is the slice index, which also indexes m_RenderList.
						highlightSlice(seriesSelection.getPointIndex());
						mChartView.repaint();

						String manaType = mSeries.getCategory(seriesSelection.getPointIndex());
						StringBuilder message = new StringBuilder();
						message.append(" (");
						message.append((int) seriesSelection.getValue());
						message.append(") ");
						message.append(manaType);
						message.append(" Cards: ");
						message.append(getManaColorPercent(manaType));
						message.append("%");
						displayTextToast(message.toString());
					}
				}
			});
			layout.addView(mChartView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			mChartView.repaint();
		}
	}

	/**
	 * Highlights only the slice at index and clears all others; an index outside the list, such as
	 * -1, clears every highlight.
	 */
	public void highlightSlice(int index) {
		for (int i = 0; i < m_RenderList.size(); i++) {
			SimpleSeriesRenderer rend = m_RenderList.get(i);
			if (i != index) {
				rend.setHighlighted(false);
			} else {
				rend.setHighlighted(true);
			}
		}
	}

	/**
	 * Sums the slice values, truncating each to int.
	 */
	public int getTotalCards() {
		int cardTotal = 0;
		for (int x = 0; x < mSeries.getItemCount(); x++) {
			cardTotal += (int) mSeries.getValue(x);
		}
		return cardTotal;
	}

	/**
	 * Takes the last slice whose label equals manaType and rounds its share of the total to a
	 * whole percent, e.g. 20 of 44 is 45.45 and returns 45; an unmatched label returns 0.
	 */
	public int getManaColorPercent(String manaType) {
		int colorAmount = 0;
		int colorTotal = 0;
		for (int x = 0; x < mSeries.getItemCount(); x++) {
			if (mSeries.getCategory(x).equals(manaType))
				colorAmount = (int) mSeries.getValue(x);
			colorTotal += (int) mSeries.getValue(x);
		}
		// The 1.0 factor forces floating-point division; integer division would make every partial
		// share 0.
		return (int) Math.round(((1.0 * colorAmount / colorTotal) * 100));
	}
}
