/*
 * Draws the active deck's toughness curve as a pie chart, one slice per toughness value with a
 * positive count, colored by getColorForPower. onCreate configures mRenderer and fills mSeries,
 * but onResume builds the chart from BuildSeries, which replaces both with fresh objects and
 * records each slice renderer in m_RenderList. Tapping a slice highlights it and shows its count
 * and percentage. A long press that hits no slice clears highlighting and shows the total card
 * count. The click handlers, getManaColorPercent and getTotalCards all read the shared mSeries.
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

public class ToughnessPieChartBuilder extends ChartActivity {
	private CategorySeries mSeries = new CategorySeries("");
	private DefaultRenderer mRenderer = new DefaultRenderer();
	private GraphicalView mChartView;
	public static final String TYPE = "type";
	
	/**
	 * Slice renderers in the same order as mSeries points, so index i in one matches point i in
	 * the other; it is set only in BuildSeries, so highlightSlice depends on onResume having built
	 * the chart first.
	 */
	private ArrayList<SimpleSeriesRenderer> m_RenderList;
	
	/**
	 * Restores series and renderer stored under these keys, replacing what onCreate set up; when
	 * mChartView is still null, onResume's BuildSeries rebuilds both again.
	 */
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		mSeries = (CategorySeries) savedState
				.getSerializable("toughness_current_series");
		mRenderer = (DefaultRenderer) savedState
				.getSerializable("toughness_current_renderer");
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_layout);
												
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.BLACK);

		Resources r = getResources();
		long font_size = (long) r.getDimension(R.dimen.graph_fonts);
		long title_font_size = (long) r
				.getDimension(R.dimen.graph_fonts_title);

		mRenderer.setLabelsTextSize(font_size);
		mRenderer.setLegendTextSize(font_size);
		mRenderer.setShowLegend(false);
		mRenderer.setChartTitleTextSize(title_font_size);
		// achartengine reads margins as top, left, bottom, right.
		mRenderer.setMargins(new int[] { 100, 30, 15, 0 });
		mRenderer.setZoomButtonsVisible(true);
		mRenderer.setStartAngle(90);
		mRenderer.setChartTitle("Toughness Distribution");
		mRenderer.setLabelsColor(Color.WHITE);

		MTGDeck activeDeck = MTGDeckManager.getInstance().getActiveDeck();
		// With no active deck the activity closes before the toughness curve is read; BuildSeries
		// has no such check.
		if (activeDeck == null) {
			finish();
			return;
		}

		Map<Integer, Integer> TC = activeDeck.getToughnessCurve();

		SimpleSeriesRenderer ssr = null;
		// Zero counts are skipped and the map's key order sets slice order, e.g. {1:4, 2:0, 3:6}
		// yields slices "1" (4) and "3" (6).
		for (int s : TC.keySet()) {
			if (TC.get(s) > 0) {
				mSeries.add("" + s, TC.get(s));
				ssr = new SimpleSeriesRenderer();
				ssr.setColor(getColorForPower(s));
				mRenderer.addSeriesRenderer(ssr);
			}
		}

		// Only the last slice added gets its value drawn on the chart.
		if (ssr != null) {
			ssr.setDisplayChartValues(true);
			if (mChartView != null)
				mChartView.repaint();
		}
	}

	/**
	 * Rebuilds renderer and series from the active deck with the same styling as onCreate, also
	 * collecting each slice renderer into m_RenderList for highlightSlice.
	 */
	private CategorySeries BuildSeries() {
		mSeries = new CategorySeries("");
		mRenderer = new DefaultRenderer();

		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.BLACK);

		Resources r = getResources();
		long font_size = (long) r.getDimension(R.dimen.graph_fonts);
		long title_font_size = (long) r
				.getDimension(R.dimen.graph_fonts_title);

		mRenderer.setLabelsTextSize(font_size);
		mRenderer.setLegendTextSize(font_size);
		mRenderer.setShowLegend(false);
		mRenderer.setChartTitleTextSize(title_font_size);
		mRenderer.setMargins(new int[] { 100, 30, 15, 0 });
		mRenderer.setZoomButtonsVisible(true);
		mRenderer.setStartAngle(90);
		mRenderer.setChartTitle("Toughness Distribution");
		mRenderer.setLabelsColor(Color.WHITE);

		MTGDeck activeDeck = MTGDeckManager.getInstance().getActiveDeck();
		Map<Integer, Integer> TC = activeDeck.getToughnessCurve();
	

		SimpleSeriesRenderer ssr = null;
		m_RenderList = new ArrayList<SimpleSeriesRenderer>();
		for (int s : TC.keySet()) {
			if (TC.get(s) > 0) {
				mSeries.add("" + s, TC.get(s));
				ssr = new SimpleSeriesRenderer();
				ssr.setColor(getColorForPower(s));
				mRenderer.addSeriesRenderer(ssr);
				m_RenderList.add(ssr);
			}
		}

		if (ssr != null)
			ssr.setDisplayChartValues(true);

		return mSeries;
	}

	/**
	 * Values 0 to 11 each map to a fixed color; any other value, such as 12 or a negative, falls
	 * back to gray.
	 */
	public int getColorForPower(int power) {
		int toReturn = Color.GRAY;

		switch (power) {
		case 0:
			toReturn = Color.rgb(185, 211, 238);
			break;

		case 1:
			toReturn = Color.rgb(83, 134, 139);
			break;

		case 2:
			toReturn = Color.rgb(112, 219, 147);
			break;

		case 3:
			toReturn = Color.rgb(123, 104, 238);
			break;

		case 4:
			toReturn = Color.rgb(0, 0, 255);
			break;

		case 5:
			toReturn = Color.rgb(255, 0, 0);
			break;

		case 6:
			toReturn = Color.rgb(165, 42, 96);
			break;

		case 7:
			toReturn = Color.rgb(244, 164, 96);
			break;

		case 8:
			toReturn = Color.rgb(255, 211, 155);
			break;

		case 9:
			toReturn = Color.rgb(202, 255, 112);
			break;

		case 10:
			toReturn = Color.rgb(255, 127, 0);
			break;

		case 11:
			toReturn = Color.rgb(255, 20, 147);
			break;
		}

		return toReturn;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The view is created once per activity instance; later resumes only repaint it.
		if (mChartView == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.chart);

			mChartView = ChartFactory.getPieChartView(this, BuildSeries(),
					mRenderer);
			mRenderer.setClickEnabled(true);
			mRenderer.setSelectableBuffer(10);
			mChartView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					SeriesSelection seriesSelection = mChartView
							.getCurrentSeriesAndPoint();

					// Passing -1 matches no slice index, so every slice is unhighlighted;
					// returning false leaves the long press unconsumed.
					if (seriesSelection == null) {
						displayTextToast("(" + getTotalCards() + ") Cards");
						highlightSlice(-1);
						mChartView.repaint();
					}
					return false;
				}
			});
			mChartView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SeriesSelection seriesSelection = mChartView
							.getCurrentSeriesAndPoint();
					if (seriesSelection != null) {

						// The point index addresses both m_RenderList and mSeries because both
						// were filled in the same loop.
						highlightSlice(seriesSelection.getPointIndex());
						mChartView.repaint();

						String type = mSeries.getCategory(seriesSelection
								.getPointIndex());

						// With 6 cards of toughness 3 out of 10 the toast reads " (6)  Toughness -
						// 3 : 60%".
						displayTextToast(" (" + (int) seriesSelection.getValue()
								+ ")  Toughness - " + type + " : "
								+ getManaColorPercent(type) + "%");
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
	 * Only the renderer at index is highlighted; -1 or an index past the list clears all of them.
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
	 * Takes the value of the slice whose label equals manaType and divides by the sum of all
	 * slices, truncating, e.g. 1 of 3 gives 33. An unknown label gives 0; an empty series gives
	 * 0/0, which is NaN and casts to 0.
	 */
	public int getManaColorPercent(String manaType) {
		int colorAmount = 0;
		int colorTotal = 0;

		for (int i = 0; i < mSeries.getItemCount(); i++) {

			if (mSeries.getCategory(i).equals(manaType)) {
				colorAmount = (int) mSeries.getValue(i);
			}

			colorTotal = colorTotal + (int) mSeries.getValue(i);

		}

		return (int) ((1.0 * colorAmount / colorTotal) * 100);
	}
	/**
	 * Sums every slice value, so only toughness values with positive counts contribute; an empty
	 * series gives 0.
	 */
	public int getTotalCards() {

		int cardTotal = 0;

		for (int i = 0; i < mSeries.getItemCount(); i++) {
			cardTotal = cardTotal + (int) mSeries.getValue(i);

		}

		return cardTotal;
	}

}
