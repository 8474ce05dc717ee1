/*
 * Shows the active deck's cards by rarity as a pie chart activity. onCreate finishes when no deck
 * is active; otherwise it runs BuildSeries and records the total and non-land counts. onResume
 * rebuilds the series and renderer through BuildSeries, creates the chart view once and afterwards
 * only repaints it. A tap on a slice highlights it through the renderer list, whose order matches
 * the series, and toasts its count and percentage. A long press off the slices clears highlights
 * and toasts the totals.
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

public class DeckRarityPieChartBuilder extends ChartActivity {
	public static final String TYPE = "type";

	private CategorySeries mSeries = new CategorySeries("");
	private DefaultRenderer mRenderer = new DefaultRenderer();
	private ArrayList<SimpleSeriesRenderer> m_RenderList;

	private GraphicalView mChartView;
	private int m_nTotalCard = 0;
	private int m_nTotalNonLand = 0;

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// onResume replaces both restored objects through BuildSeries when it first creates the
		// chart view.
		mSeries = (CategorySeries) savedState.getSerializable("deck_rarity_current_series");
		mRenderer = (DefaultRenderer) savedState.getSerializable("deck_rarity_current_renderer");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_layout);

		Resources res = this.getResources();
		long graphTextSize = (long) res.getDimension(R.dimen.graph_fonts);
		long graphTitleTextSize = (long) res.getDimension(R.dimen.graph_fonts_title);

		MTGDeck m_lastDeck = MTGDeckManager.getInstance().getActiveDeck();
		if (m_lastDeck == null) {
			finish();
		} else {
			// Built here so the totals below can be summed; onResume builds the series again for
			// the view.
			BuildSeries();
			if (mChartView != null) {
				mChartView.repaint();
			}
			m_nTotalCard = getTotalCards();
			// The total is the sum of the rarity slices while the non-land count comes from the
			// deck itself, so the long-press land figure is their difference, e.g. 60 - 36 = 24.
			m_nTotalNonLand = MTGDeckManager.getInstance().getActiveDeck().getAmountofNonLandCards();
		}
	}

	/**
	 * Maps a rarity name to a slice color by exact, case-sensitive match; unknown names get white.
	 */
	public int getColorForCardType(String cardType) {
		if (cardType.equals("Common")) {
			return Color.DKGRAY;
		} else if (cardType.equals("Uncommon")) {
			return Color.LTGRAY;
		} else if (cardType.equals("Rare")) {
			return Color.YELLOW;
		} else if (cardType.equals("Mythic Rare")) {
			return Color.RED;
		} else if (cardType.equals("Timeshifted")) {
			return Color.MAGENTA;
		} else {
			return Color.WHITE;
		}
	}

	/**
	 * Resets the series, renderer and m_RenderList before filling them, so calls from both
	 * onCreate and onResume never double the slices. Rarities with a zero count get no slice and
	 * no renderer.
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
        mRenderer.setChartTitle("Rarity Distribution");
        mRenderer.setLabelsColor(Color.WHITE);

		Map<String, Integer> deckDistribution = MTGDeckManager.getInstance().getActiveDeck().getCardRarityDistribution();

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
		if (mChartView == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
			// BuildSeries() is evaluated before mRenderer is read, so the view gets the renderer
			// built in that same call.
			mChartView = ChartFactory.getPieChartView(DeckRarityPieChartBuilder.this, BuildSeries(), mRenderer);
			mRenderer.setClickEnabled(true);
			mRenderer.setSelectableBuffer(10);

			mChartView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
					if (seriesSelection == null) {
						StringBuilder message = new StringBuilder();
						message.append("(" + m_nTotalCard + ") Cards\n");
						message.append("(" + (m_nTotalCard - m_nTotalNonLand) + ") Lands\n");
						message.append("(" + m_nTotalNonLand + ") Others");
						displayTextToast(message.toString());

						highlightSlice(-1);
						mChartView.repaint();

					}
					// false leaves the long press unconsumed, so the tap handler also runs on
					// release.
					return false;
				}
			});

			mChartView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
					if (seriesSelection != null) {
						// The point index selects both the slice and its entry in m_RenderList.
						highlightSlice(seriesSelection.getPointIndex());
						mChartView.repaint();

						String manaType = mSeries.getCategory(seriesSelection.getPointIndex());
						StringBuilder message = new StringBuilder();
						message.append(" (");
						message.append((int) seriesSelection.getValue());
						message.append(") ");
						message.append(manaType);
						message.append(": ");
						message.append(getSlicePercent(manaType));
						message.append("%");
						displayTextToast(message.toString());
					}
				}
			});
			layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			mChartView.repaint();
		}
	}

	/**
	 * The index -1 passed from the long press matches no entry and so clears all highlights.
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

	public int getTotalCards() {
		int cardTotal = 0;
		for (int x = 0; x < mSeries.getItemCount(); x++) {
			cardTotal += (int) mSeries.getValue(x);
		}
		return cardTotal;
	}

	/**
	 * Uses the same share calculation as the card-type chart, e.g. 8 rares among 60 cards is
	 * 13.33, which rounds to 13.
	 */
	public int getSlicePercent(String manaType) {
		int colorAmount = 0;
		int colorTotal = 0;
		for (int x = 0; x < mSeries.getItemCount(); x++) {
			if (mSeries.getCategory(x).equals(manaType))
				colorAmount = (int) mSeries.getValue(x);
			colorTotal += (int) mSeries.getValue(x);
		}
		return (int) Math.round(((1.0 * colorAmount / colorTotal) * 100));
	}
}
