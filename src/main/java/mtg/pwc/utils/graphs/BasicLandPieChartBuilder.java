/*
 * Shows the active deck's basic land counts as a pie chart of one slice per land type. onCreate
 * styles mRenderer and fills mSeries from the deck's basic land distribution, skipping the generic
 * entry and empty counts. On its first run onResume replaces both through BuildSeries and hands
 * them to a pie chart view. A tap on a slice shows that land's count and percentage, and a long
 * press shows the total card count. getBasicLandPercent and getTotalCards read whatever series
 * BuildSeries last stored in mSeries, which is the series the chart draws.
 */
package mtg.pwc.utils.graphs;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import gdg.mtg.mtgdoctor.R;

import java.util.Map;

import mtg.pwc.utils.EManaCostTypes;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGToastManager;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class BasicLandPieChartBuilder extends Activity {
	public static final String TYPE = "type";
	private GraphicalView mChartView;
	private CategorySeries mSeries = new CategorySeries("");
	private DefaultRenderer mRenderer = new DefaultRenderer();

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		mSeries = (CategorySeries) savedState.getSerializable("basic_land_current_series");
		mRenderer = (DefaultRenderer) savedState.getSerializable("basic_land_current_renderer");
	}
	
	/**
	 * Replaces both fields with new objects rather than adding to them, so the view built in
	 * onResume does not get the slices onCreate already put in mSeries; reusing them would show
	 * each land twice.
	 */
	private CategorySeries BuildSeries(){
		mSeries = new CategorySeries("");
		mRenderer = new DefaultRenderer();
		// Setup the Renderer
				mRenderer.setApplyBackgroundColor(true);
		        mRenderer.setBackgroundColor(Color.BLACK);
		        Resources res = getResources();

		        // getDimension gives pixels as a float, and the cast drops the fraction; labels
		        // and legend share one size resource.
		        long labelTextSize = (long) res.getDimension(R.dimen.graph_fonts);
		        long legendTextSize = (long) res.getDimension(R.dimen.graph_fonts);
		    	long titleTextSize = (long) res.getDimension(R.dimen.graph_fonts_title);
		    	
		        mRenderer.setLabelsTextSize(labelTextSize);
				mRenderer.setLegendTextSize(legendTextSize); 
				mRenderer.setShowLegend(false);
				mRenderer.setChartTitleTextSize(titleTextSize);
				
				// Margins follow the library's top, left, bottom, right order.
				int[] margins = {100, 30, 15, 0};
		        mRenderer.setMargins(margins);
		        mRenderer.setZoomButtonsVisible(true);
		        mRenderer.setStartAngle(90);
		        mRenderer.setChartTitle("Basic Land Distribution");
		        mRenderer.setLabelsColor(Color.WHITE);
				
		        // ADDING Mana info
				SimpleSeriesRenderer renderer = null;
				Map<String, Integer> basic_land_distribution = MTGDeckManager.getInstance().getActiveDeck().getBasicLandDistribution();
				// Each kept key adds a value and its renderer together, so renderer i always
				// colors slice i in the map's key order.
				for(String key : basic_land_distribution.keySet()){
					// The generic entry and counts of zero or less are skipped, so {Forest: 8,
					// Island: 0} gives a single Forest slice and a single renderer.
					if(!key.equals(EManaCostTypes.COST_TYPE_GENERIC.getName())){
						if(basic_land_distribution.get(key) > 0){
							mSeries.add(key,  basic_land_distribution.get(key));
							renderer = new SimpleSeriesRenderer();
							int color = getColorForLand(key);
							renderer.setColor(color);
							mRenderer.addSeriesRenderer(renderer);
						}
					}
				}
				// Only the renderer of the last slice added gets chart values on; with no slices
				// renderer stays null and nothing is set.
				if (renderer != null) {
					renderer.setDisplayChartValues(true);
				}
				return mSeries;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_layout);

		// Setup the Renderer
		mRenderer.setApplyBackgroundColor(true);
        mRenderer.setBackgroundColor(Color.BLACK);
        Resources res = getResources();

        long labelTextSize = (long) res.getDimension(R.dimen.graph_fonts);
        long legendTextSize = (long) res.getDimension(R.dimen.graph_fonts);
    	long titleTextSize = (long) res.getDimension(R.dimen.graph_fonts_title);
    	
        mRenderer.setLabelsTextSize(labelTextSize);
		mRenderer.setLegendTextSize(legendTextSize); 
		mRenderer.setShowLegend(false);
		mRenderer.setChartTitleTextSize(titleTextSize);
		
		int[] margins = {100, 30, 15, 0};
        mRenderer.setMargins(margins);
        mRenderer.setZoomButtonsVisible(true);
        mRenderer.setStartAngle(90);
        mRenderer.setChartTitle("Basic Land Distribution");
        mRenderer.setLabelsColor(Color.WHITE);
		
		// With no active deck the activity closes without filling the series.
		MTGDeck deck = MTGDeckManager.getInstance().getActiveDeck();
		
		if(deck == null){
			finish();
		}
		else{
			// ADDING Mana info
			SimpleSeriesRenderer renderer = null;
			Map<String, Integer> basic_land_distribution = MTGDeckManager.getInstance().getActiveDeck().getBasicLandDistribution();
			for(String key : basic_land_distribution.keySet()){
				if(!key.equals(EManaCostTypes.COST_TYPE_GENERIC.getName())){
					if(basic_land_distribution.get(key) > 0){
						mSeries.add(key,  basic_land_distribution.get(key));
						renderer = new SimpleSeriesRenderer();
						int color = getColorForLand(key);
						renderer.setColor(color);
						mRenderer.addSeriesRenderer(renderer);
					}
				}
			}
			if (renderer != null) {
				// This displays the values correctly.
				renderer.setDisplayChartValues(true);
				if (mChartView != null) {
					mChartView.repaint();
				}
			}
		}
	}
	
	/**
	 * Matches the name against the first land name of each color; black uses dark gray so it shows
	 * on the black background, and any other name falls back to gray.
	 */
	public int getColorForLand(String land_name){
		// Generic is the default if no type is found.
		if(land_name.equals(EManaCostTypes.COST_TYPE_BLACK.getTypeLand()[0])){
			return Color.DKGRAY;
		}
		else if(land_name.equals(EManaCostTypes.COST_TYPE_WHITE.getTypeLand()[0])){
			return Color.WHITE;
		}
		else if(land_name.equals(EManaCostTypes.COST_TYPE_RED.getTypeLand()[0])){
			return Color.RED;
		}
		else if(land_name.equals(EManaCostTypes.COST_TYPE_BLUE.getTypeLand()[0])){
			return Color.BLUE;
		}
		else if(land_name.equals(EManaCostTypes.COST_TYPE_GREEN.getTypeLand()[0])){
			return Color.GREEN;
		}
		else return Color.GRAY;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The view is built once per activity instance; later resumes only repaint it.
		if (mChartView == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
			// Java evaluates arguments left to right, so BuildSeries runs and replaces mRenderer
			// before mRenderer is read for the third argument.
			mChartView = ChartFactory.getPieChartView(this, BuildSeries(),
					mRenderer);
			mRenderer.setClickEnabled(true);
			// Sets how far from a slice, in pixels, a tap still selects it.
			mRenderer.setSelectableBuffer(10);
			mChartView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Toast.makeText(BasicLandPieChartBuilder.this, "(" + getTotalCards() + ") Cards", Toast.LENGTH_SHORT).show();

					// Returning false leaves the long press unconsumed, so Android may still
					// deliver a click when the finger lifts.
					return false;
				}
			});
			mChartView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					SeriesSelection seriesSelection = mChartView
							.getCurrentSeriesAndPoint();

					if (seriesSelection != null) {
						
						// The point index maps into mSeries because it is the same series object
						// BuildSeries returned to the chart.
						String mana_name = mSeries
								.getCategory(seriesSelection.getPointIndex());
						double mana_amount = seriesSelection.getValue();
						MTGToastManager.getInstance().displayTextToast(
								" (" + (int) mana_amount + ") " + mana_name + " : " + getBasicLandPercent(mana_name) + "%",
								BasicLandPieChartBuilder.this);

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
	 * Sums every slice and keeps the value of the one named, truncating the share to a whole
	 * percent: Forest 8 of 8 + 12 gives 40. An absent name gives 0, a duplicate name keeps the
	 * last match, and an empty series gives 0.0 / 0, a NaN that casts to 0.
	 */
	public int getBasicLandPercent(String lookup_land_name){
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
	 * Adds every slice value, each truncated to int first.
	 */
	public int getTotalCards(){
		int total = 0;
		
		for(int i=0; i<mSeries.getItemCount(); i++){
			total += (int)mSeries.getValue(i);
		}		
		return total;
	}
}
