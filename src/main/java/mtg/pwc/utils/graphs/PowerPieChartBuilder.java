/*
 * Shows the active deck's power curve as a pie chart in an Android activity, drawn with
 * AChartEngine. onCreate styles a renderer and fills a series from the deck's power-to-count map,
 * and closes the activity when no deck is active. onResume then rebuilds the series and renderer
 * from scratch through BuildSeries and creates the chart view once, reusing it on later resumes.
 * Slice renderers kept in m_RenderList let a tap highlight one slice, and the values in mSeries
 * feed both the percentage toast and the total card count.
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

public class PowerPieChartBuilder extends ChartActivity
{
	
	/**
	 * One entry per power value with a nonzero count: the category is the power as text and the
	 * value is its card count.
	 */
	private CategorySeries mSeries = new CategorySeries(""); //for pie chart
	private DefaultRenderer mRenderer = new DefaultRenderer();
	

	private GraphicalView mChartView;
	public static final String TYPE = "type";
	
	// changing renderer values
	private ArrayList<SimpleSeriesRenderer> m_RenderList;


	@Override
    protected void onRestoreInstanceState(Bundle savedState) {
    	super.onRestoreInstanceState(savedState);
    	// Replaces the series and renderer built in onCreate with the objects saved under these
    	// keys; the casts assume both were stored as these types.
    	mSeries = (CategorySeries) savedState.getSerializable("power_current_series");
		mRenderer = (DefaultRenderer) savedState.getSerializable("power_current_renderer");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graph_layout);
		
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.BLACK);
		
		Resources rs = this.getResources();
		// getDimension returns pixels as a float, and the cast drops the fraction, so 14.7 becomes
		// 14.
		long fontSize = (long)rs.getDimension(R.dimen.graph_fonts);
		long titleFontSize = (long)rs.getDimension(R.dimen.graph_fonts_title);
		
		
	
		mRenderer.setLabelsTextSize(fontSize);
		mRenderer.setLegendTextSize(fontSize);
		mRenderer.setShowLegend(false);
		mRenderer.setChartTitleTextSize(titleFontSize);
		// AChartEngine reads margins as top, left, bottom, right.
		mRenderer.setMargins(new int[] { 100, 30, 15, 0 });
		mRenderer.setZoomButtonsVisible(true);
	    mRenderer.setStartAngle(90);
	    mRenderer.setChartTitle("Power Distribution");
	    mRenderer.setLabelsColor(Color.WHITE);
		
 // put some start data
		MTGDeck activeDeck = MTGDeckManager.getInstance().getActiveDeck();
		
		// With no active deck there is nothing to chart, so the activity closes, and the return
		// keeps the code below from calling getPowerCurve on null.
		if (activeDeck == null)
		{
			finish();
			return;
		}

		Map<Integer,Integer> deckManaDistribution = MTGDeckManager.getInstance().getActiveDeck().getPowerCurve();
		SimpleSeriesRenderer renderer = null;
		// Only powers with a count above zero become slices, and each renderer is added in the
		// same order, so slice i matches renderer i; for example {0:0, 2:5, 3:4} gives two slices,
		// "2" with 5 and "3" with 4.
		for(int s :deckManaDistribution.keySet())
		{
			if (deckManaDistribution.get(s) > 0){
				mSeries.add(""+s, deckManaDistribution.get(s));
				renderer = new SimpleSeriesRenderer();
				renderer.setColor(getColorForPower(s));
				
				mRenderer.addSeriesRenderer(renderer);
			}
		}
		
		// renderer holds only the last slice's renderer, so only that slice shows its value; null
		// means no slice was added.
		if (renderer != null)
		{
			renderer.setDisplayChartValues(true);
			if (mChartView != null)
				mChartView.repaint();
		}

    }
    
    /**
     * Builds a new series and renderer with the same styling as onCreate and records each slice
     * renderer in m_RenderList in slice order, so highlightSlice can use chart point indices
     * directly. getActiveDeck is used without a null check here.
     */
    private CategorySeries BuildSeries()
    {
    	mSeries = new CategorySeries(""); //for pie chart
    	mRenderer = new DefaultRenderer();
    	mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.BLACK);
		
		Resources rs = this.getResources();
		long fontSize = (long)rs.getDimension(R.dimen.graph_fonts);
		long titleFontSize = (long)rs.getDimension(R.dimen.graph_fonts_title);
		mRenderer.setLabelsTextSize(fontSize);
		mRenderer.setLegendTextSize(fontSize);
		mRenderer.setShowLegend(false);
		mRenderer.setChartTitleTextSize(titleFontSize);
		mRenderer.setMargins(new int[] { 100, 30, 15, 0 });
		mRenderer.setZoomButtonsVisible(true);
	    mRenderer.setStartAngle(90);
	    mRenderer.setChartTitle("Power Distribution");
	    mRenderer.setLabelsColor(Color.WHITE);
		
	 // put some start data
	    Map<Integer,Integer> deckManaDistribution = MTGDeckManager.getInstance().getActiveDeck().getPowerCurve();
	    
		m_RenderList = new ArrayList<SimpleSeriesRenderer>();
		for(int s :deckManaDistribution.keySet())
		{
			if (deckManaDistribution.get(s) > 0){
				mSeries.add(""+s, deckManaDistribution.get(s));
				SimpleSeriesRenderer r = new SimpleSeriesRenderer();
				r.setColor(getColorForPower(s));
				mRenderer.addSeriesRenderer(r);
				m_RenderList.add(r);
			}
		}
		
		// As in onCreate, only the last slice added gets its value drawn on the chart.
		if (!m_RenderList.isEmpty())
			m_RenderList.get(m_RenderList.size() - 1).setDisplayChartValues(true);
		return mSeries;
    }

	/**
	 * Powers 0 to 11 get fixed colors; any other value, negatives included, is drawn gray.
	 */
	public int getColorForPower(int power)
	{
		switch(power){
			case 0:
				return Color.rgb(185,211,238);
			case 1:
				return Color.rgb(83,134,139);
			case 2:
				return Color.rgb(112,219,147);
			case 3:
				return Color.rgb(123,104,238);
			case 4:
				return Color.rgb(0,0,255);
			case 5:
				return Color.rgb(255,0,0);
			case 6:
				return Color.rgb(165,42,96);
			case 7:
				return Color.rgb(244,164,96);
			case 8:
				return Color.rgb(255,211,155);
			case 9:
				return Color.rgb(202,255,112);
			case 10:
				return Color.rgb(255,127,0);
			case 11: 
				return Color.rgb(255,20,147);
			default:
				return Color.GRAY;
		}
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        // The view is built only once, and BuildSeries runs first, so the view and both listeners
        // share the new mSeries and mRenderer.
        if (mChartView == null) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
            mChartView = ChartFactory.getPieChartView(this, BuildSeries(), mRenderer);
            // These settings go on the same renderer object the view already holds; the selectable
            // buffer is the touch margin, in pixels, around a slice.
            mRenderer.setClickEnabled(true);
            mRenderer.setSelectableBuffer(10);
            mChartView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
            		SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
            		// A null selection means the press did not land on a slice; returning false
            		// leaves the long press unconsumed.
            		if (seriesSelection == null) { // no touch
                            displayTextToast("("+getTotalCards()+") Cards");
            			highlightSlice(-1); // highlights nothing
            			mChartView.repaint();
            		}
            		
                    return false;
                }
            });
            mChartView.setOnClickListener(new View.OnClickListener()
            {
                    @Override
                    public void onClick(View v)
                    {
                		SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
                		if (seriesSelection != null) { // activity touch
                			// The point index is the slice's position in both mSeries and
                			// m_RenderList.
                			highlightSlice(seriesSelection.getPointIndex());
                			mChartView.repaint();
                			
                			String manaType = mSeries.getCategory(seriesSelection.getPointIndex());
	
                			// For slice "3" with 4 of 9 cards, this shows " (4)  Power - 3 : 44%".
                			displayTextToast(" ("+(int)seriesSelection.getValue()+")  Power - "+ manaType + " : " + 
                							getManaColorPercent(manaType) +"%");
                		}
                    }
            });
            
            
            layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        } else {
        	mChartView.repaint();
        }
    }
    
    public void highlightSlice(int index)
    {
    	SimpleSeriesRenderer rend;
		// An index in range highlights exactly one slice; -1 or any out-of-range index clears
		// every highlight.
		for (int i=0; i < m_RenderList.size(); i++){
			rend = m_RenderList.get(i);
			if (i != index) 
				rend.setHighlighted(false);
			else
				rend.setHighlighted(true);
		}

		
    }
    
    /**
     * Sums every slice into the total and takes the value of the matching category (the last one
     * if several match). The integer cast truncates, so 4 of 9 gives 0.444 and returns 44; an
     * empty series gives 0/0, which is NaN and casts to 0.
     */
    public int getManaColorPercent(String manaType)
    {
    	int colorAmount=0;
		int colorTotal=0;
			
		for (int i=0; i < mSeries.getItemCount(); i++){
			if (mSeries.getCategory(i).equals(manaType))
				colorAmount = (int)mSeries.getValue(i);
			colorTotal += (int)mSeries.getValue(i);
		}
		
		double percent = (double)colorAmount / (double)colorTotal;
		return (int)(percent * 100);
    }
    
    /**
     * Slices with a zero count were never added to the series, so the sum counts only powers that
     * have cards.
     */
    public int getTotalCards()
    {
    	int cardTotal=0;
			
		for (int i=0; i < mSeries.getItemCount(); i++){
                        cardTotal += (int)mSeries.getValue(i);
		}
		return cardTotal;
    }
}
