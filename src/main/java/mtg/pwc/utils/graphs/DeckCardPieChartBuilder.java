/*
 * Shows the active deck's contents as a pie chart, with one slice for each card whose count is
 * positive. Both onCreate and BuildSeries walk the deck's card-to-count map into the shared fields
 * mSeries, mRenderer and m_RenderList, and they add to all three in the same order so that one
 * index names the same slice in each. onResume builds the chart view from a fresh BuildSeries
 * result and attaches the touch handlers. A tap highlights the touched slice and shows a toast
 * with its count and share from getCardPercent. A long press away from every slice clears the
 * highlight.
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
import java.util.Random;
import java.util.SortedMap;

import mtg.pwc.utils.EManaCostTypes;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class DeckCardPieChartBuilder extends ChartActivity {
    public static final String TYPE = "type";
    private CategorySeries mSeries = new CategorySeries("");
    private DefaultRenderer mRenderer = new DefaultRenderer();

    private GraphicalView mChartView;
    /**
     * Holds each slice's renderer in the same order as mSeries, so a point index taken from a
     * chart selection is also an index into this list.
     */
    private ArrayList<SimpleSeriesRenderer> m_RenderList;

    /**
     * Set at the end of onCreate only when at least one slice was added, so both stay 0 for an
     * empty deck.
     */
    private int m_nTotalCard = 0;
    private int m_nTotalNonLand = 0;
    /**
     * Running sum of the counts added to mSeries and the divisor in getCardPercent; it is a double
     * so that the division there keeps its fraction.
     */
    private double m_dTotalcards = 0;

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        mSeries = (CategorySeries) savedState.getSerializable("deck_card_current_series");
        mRenderer = (DefaultRenderer) savedState.getSerializable("deck_card_current_renderer");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graph_layout);

        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setBackgroundColor(Color.BLACK);
        
        m_RenderList = new ArrayList<SimpleSeriesRenderer>();
        
		Resources res = getResources();
		long graphFontsSize = (long)res.getDimension(R.dimen.graph_fonts);
		long graphTitleFontSize = (long)res.getDimension(R.dimen.graph_fonts_title);
		
    	mRenderer.setLabelsTextSize(graphFontsSize);
        mRenderer.setLegendTextSize(graphFontsSize);
        mRenderer.setShowLegend(false);
        mRenderer.setChartTitleTextSize(graphTitleFontSize);
        // In achartengine the margins are given in the order top, left, bottom, right.
        mRenderer.setMargins(new int[]{100, 30, 15, 0});
        mRenderer.setZoomButtonsVisible(true);
        mRenderer.setStartAngle(90);
        mRenderer.setChartTitle("Card Distribution");
        mRenderer.setLabelsColor(Color.WHITE);
        m_dTotalcards = 0;
        
		MTGDeck activeDeck = MTGDeckManager.getInstance().getActiveDeck();
		// With no active deck the activity ends at once, and the chart fields keep their empty
		// defaults.
		if (null == activeDeck)
		{
			finish();
		}
		else
		{
			SortedMap<MTGCard, Integer> deckDistribution = MTGDeckManager.getInstance().getActiveDeck().getDeck();
			SimpleSeriesRenderer renderer = null;
            for (MTGCard card : deckDistribution.keySet())
            {
            	// Cards with a count of zero or less get no slice and add nothing to the total, so
            	// the slices and m_dTotalcards always cover the same cards.
            	if (deckDistribution.get(card) > 0)
            	{
            		m_dTotalcards += deckDistribution.get(card);
            		mSeries.add(card.getCardName(), deckDistribution.get(card));
            		renderer = new SimpleSeriesRenderer();

            		renderer.setColor(getColorForCardType(card.getCardName()));
            		
            		mRenderer.addSeriesRenderer(renderer);
            		m_RenderList.add(renderer);
            	}
            }
            // renderer is non-null only if the loop added a slice, and it then points at the last
            // one, which is the only slice that shows its value.
            if (null != renderer) {
                // To display the value
            	renderer.setDisplayChartValues(true);
            	if (null != mChartView)
            	{
            		mChartView.repaint();
            	}

            	m_nTotalCard = getTotalCards();
            	m_nTotalNonLand = MTGDeckManager.getInstance().getActiveDeck().getAmountofNonLandCards();
            }
        }
    }
    
    private CategorySeries BuildSeries()
    {
        // Creates new series and renderer objects and rebinds the fields, so whatever was built in
        // onCreate or restored from a bundle is replaced.
        mSeries = new CategorySeries("");
        mRenderer = new DefaultRenderer();

        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setBackgroundColor(Color.BLACK);

		Resources res = getResources();
		long graphFontsSize = (long)res.getDimension(R.dimen.graph_fonts);
		long graphTitleFontSize = (long)res.getDimension(R.dimen.graph_fonts_title);
		
    	mRenderer.setLabelsTextSize(graphFontsSize);
        mRenderer.setLegendTextSize(graphFontsSize);
        mRenderer.setShowLegend(false);
        mRenderer.setChartTitleTextSize(graphTitleFontSize);
        mRenderer.setMargins(new int[]{100, 30, 15, 0});
        mRenderer.setZoomButtonsVisible(true);
        mRenderer.setStartAngle(90);
        mRenderer.setChartTitle("Card Distribution");
        mRenderer.setLabelsColor(Color.WHITE);
        // Reset before summing so that repeated builds do not add the same cards twice.
        m_dTotalcards = 0;
        

        SortedMap<MTGCard, Integer> deckDistribution = MTGDeckManager.getInstance().getActiveDeck().getDeck();
 	   
        m_RenderList = new ArrayList<SimpleSeriesRenderer>();
        for (MTGCard card : deckDistribution.keySet())
        {
        	if (deckDistribution.get(card) > 0)
        	{
        		m_dTotalcards += deckDistribution.get(card);
        		mSeries.add(card.getCardName(), deckDistribution.get(card));
        		SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();

             	renderer.setColor(getColorForCardType(card.getCardName()));
             	mRenderer.addSeriesRenderer(renderer);
             	m_RenderList.add(renderer);
        	}
        }
        
    	
        // Guarded because an empty deck produces no renderers; only the last slice is set to show
        // its value.
        if (!m_RenderList.isEmpty()) {
            // To display the value
            m_RenderList.get(m_RenderList.size() - 1).setDisplayChartValues(true);
        }
        return mSeries;
    }
    
    /**
     * Compares the text with the first entry of each colour's getTypeLand() array and returns that
     * colour on a match; callers pass a card name, so only names equal to one of those entries get
     * a fixed colour.
     */
    public int getColorForCardType(String sType)
    {
    	int nColor = Color.BLACK;
		if (sType.equals(EManaCostTypes.COST_TYPE_BLACK.getTypeLand()[0]))
		{
			nColor = Color.DKGRAY;
		}
		else if (sType.equals(EManaCostTypes.COST_TYPE_WHITE.getTypeLand()[0]))
		{
			nColor = Color.WHITE;
		}
		else if (sType.equals(EManaCostTypes.COST_TYPE_RED.getTypeLand()[0]))
		{
			nColor = Color.RED;
		}
		else if (sType.equals(EManaCostTypes.COST_TYPE_BLUE.getTypeLand()[0]))
		{
			nColor = Color.BLUE;
		}
		else if (sType.equals(EManaCostTypes.COST_TYPE_GREEN.getTypeLand()[0]))
		{
			nColor = Color.GREEN;
		}
		else
		{
	    	// Any other name gets a new random colour on every call, so the same card may be drawn
	    	// in a different colour each time the series is rebuilt.
	    	Random rand = new Random();	
			nColor = Color.rgb(rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
		}
		return nColor;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The view is built only on the first resume; later resumes just repaint the existing
        // view.
        if (mChartView == null) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.chart);

            // Java evaluates arguments from left to right, so BuildSeries runs before mRenderer is
            // read and the chart receives the renderer that was just created.
            mChartView = ChartFactory.getPieChartView(this, BuildSeries(),mRenderer);
            
            mRenderer.setClickEnabled(true);
            // Lets a touch within 10 pixels of a slice still count as selecting it.
            mRenderer.setSelectableBuffer(10);

            // A long press that hits no slice removes the highlight from every slice by passing
            // -1, which matches no index.
            mChartView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
                    if (seriesSelection == null) {
                    	highlightSlice(-1);
                    	mChartView.repaint();
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            mChartView.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
                    if (seriesSelection != null) {
                    	// The point index is the slice's position in mSeries, so the card name is
                    	// read back from the series.
                    	String sCardName = mSeries.getCategory(seriesSelection.getPointIndex());
                    	highlightSlice(seriesSelection.getPointIndex());

                    	mChartView.repaint();
                    	// For example, 12 copies of a card in a 40-card deck produce the toast "
                    	// (12) Island Cards: 30%".
                    	displayTextToast(" ("+(int)seriesSelection.getValue() + ") " + sCardName + " Cards: " + getCardPercent(sCardName) + "%");
                    } 
                }
            });
            layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        } else {
            mChartView.repaint();
        }
    }

    /**
     * Highlights only the slice at nIndex and clears all the others; an index outside the list,
     * such as -1, clears every slice.
     */
    public void highlightSlice(int nIndex)
    {
    	for (int i = 0; i < m_RenderList.size(); i++)
    	{
    		SimpleSeriesRenderer rend = m_RenderList.get(i);
    		if (i != nIndex) {
    			rend.setHighlighted(false);
    		}
    		else
    		{
    			rend.setHighlighted(true);
    		}
    	}
    }
    
    /**
     * Sums the slice values in mSeries, which is the count of cards with positive quantities.
     */
    public int getTotalCards()
    {
    	int nTotal = 0;
    	for (int i = 0; i < mSeries.getItemCount(); i++)
    	{
    		nTotal += (int)mSeries.getValue(i);
    	}
    	return nTotal;
    }
    
    /**
     * Finds the slice whose name matches and divides its count by m_dTotalcards; if no slice
     * matches, the result is 0, and if several match, the last one wins.
     */
    public int getCardPercent(String sElementType)
    {
    	int nTotal = 0;
    	for (int i = 0; i < mSeries.getItemCount(); i++)
    	{
    		if (mSeries.getCategory(i).equals(sElementType))
    		{
    			nTotal = (int)mSeries.getValue(i);
    		}
    	}    	
    	double nPercent = 1.0 * nTotal / m_dTotalcards;    	
    	// Example: 12 / 40 = 0.3, times 100 gives 30.0, which rounds to 30.
    	return (int)Math.round(nPercent * 100.0);
    }
}
