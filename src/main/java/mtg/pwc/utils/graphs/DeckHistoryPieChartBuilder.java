/*
 * Shows the active deck's win and loss record as a pie chart and lets the user reset that record.
 * onCreate loads the deck's history from the database into m_deckHistory, which BuildSeries reads
 * to make a green Wins slice and a red Losses slice, each only when its count is positive.
 * onResume creates the chart view and its touch handlers. A tap toasts the touched slice's count
 * and percentage from getSlicePercent, and a long press off the slices toasts the game totals. The
 * clear button writes an all-zero history back to the database and empties the chart.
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

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckHistory;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.database.MTGDatabaseHelper;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class DeckHistoryPieChartBuilder extends ChartActivity implements View.OnClickListener{
    public static final String TYPE = "type";
    private CategorySeries mSeries = new CategorySeries("");
    private DefaultRenderer mRenderer = new DefaultRenderer();

    private GraphicalView mChartView;
    private ArrayList<SimpleSeriesRenderer> m_RenderList;

    /**
     * Loaded in onCreate; BuildSeries, the toasts and getSlicePercent all read it, so it must be
     * set before onResume builds the chart.
     */
    private MTGDeckHistory m_deckHistory;
    /**
     * Kept so that the clear button can write the zeroed history under the same deck name.
     */
    private String m_sDeckName;
    
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Reads the series and renderer back from the bundle under these keys; each cast assumes
        // the stored value has that type.
        mSeries = (CategorySeries) savedState.getSerializable("deck_history_current_series");
        mRenderer = (DefaultRenderer) savedState.getSerializable("deck_history_current_renderer");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graph_layout);

		Resources res = getResources();
		long graphFontsSize = (long)res.getDimension(R.dimen.graph_fonts);
		long graphTitleFontSize = (long)res.getDimension(R.dimen.graph_fonts_title);
		
		MTGDeck activeDeck = MTGDeckManager.getInstance().getActiveDeck();
		if (null == activeDeck)
		{
			finish();
		}
		else
		{
			MTGDatabaseHelper db = new MTGDatabaseHelper(this);

			m_sDeckName = activeDeck.getName();
			// The database helper is closed right after the load, so the history object is the
			// only copy used while the chart is shown.
			m_deckHistory = db.loadDeckHistory(m_sDeckName);
			db.close();
			// Shows the history-only toolbar from the shared graph layout, which holds the clear
			// button handled by onClick.
			findViewById(R.id.chart_tools_deck_history).setVisibility(View.VISIBLE);
			
			View m_btnSuggestedLands = findViewById(R.id.clear_history_btn);
			m_btnSuggestedLands.setOnClickListener(this);
			
	        BuildSeries();
	        
	        if (null != mChartView) {
	            mChartView.repaint();
	        }
        }
    }

    /**
     * Builds new series and renderer objects and replaces the fields, so the chart view always
     * reflects the history as it stands when it is created.
     */
    private CategorySeries BuildSeries()
    {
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
        mRenderer.setChartTitle("Games History");
        mRenderer.setLabelsColor(Color.WHITE);
        
        m_RenderList = new ArrayList<SimpleSeriesRenderer>();
        
        // Wins are added before Losses, so when both exist, point index 0 is Wins and index 1 is
        // Losses; a zero count gets no slice, and draws never get one.
        if (m_deckHistory.getWins() > 0) {
        	mSeries.add("Wins", m_deckHistory.getWins());
     		SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
     		renderer.setColor(Color.GREEN);
     		mRenderer.addSeriesRenderer(renderer);
     		m_RenderList.add(renderer);
        }
        
        if (m_deckHistory.getLosses() > 0){
        	mSeries.add("Losses", m_deckHistory.getLosses());
     		SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
     		renderer.setColor(Color.RED);
     		mRenderer.addSeriesRenderer(renderer);
     		m_RenderList.add(renderer);
        }
        
        return mSeries;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (mChartView == null) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.chart);

            // BuildSeries runs before mRenderer is read as the next argument, so the chart gets
            // the renderer that was just built.
            mChartView = ChartFactory.getPieChartView(this, BuildSeries(),mRenderer);
            
            mRenderer.setClickEnabled(true);
            mRenderer.setSelectableBuffer(10);

            mChartView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
                    if (seriesSelection == null) {
                    	 // The game total here counts only wins and losses, while getSlicePercent
                    	 // also counts draws in its divisor.
                    	 displayTextToast("("+ (m_deckHistory.getWins() + m_deckHistory.getLosses()) + ") Games\n"
                    			 +"("+m_deckHistory.getWins()+") Wins\n"
                    			 +"("+m_deckHistory.getLosses()+") Losses");
                    	highlightSlice(-1);
                    	mChartView.repaint();
                    }
                    return false;
                }
            });

            mChartView.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
                    if (seriesSelection != null) {

                    	highlightSlice(seriesSelection.getPointIndex());

                    	mChartView.repaint();
                    	
                    	// The category text is "Wins" or "Losses", and getSlicePercent uses it to
                    	// choose which count to take.
                    	String sSliceType = mSeries.getCategory(seriesSelection.getPointIndex());
                    	displayTextToast(" ("+(int)seriesSelection.getValue() + ") " + sSliceType + ": " + getSlicePercent(sSliceType) + "%");
                    } 
                }
            });
            layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        } else {
            mChartView.repaint();
        }
    }

    /**
     * Highlights only the slice at nIndex and clears all the others; -1 clears every slice.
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
     * Sums the slice values, which equals wins plus losses because draws have no slice.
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
     * Divides the slice's count by wins plus losses plus draws; for example, 3 wins, 2 losses and
     * 1 draw give Wins 3 / 6 = 50% and Losses 2 / 6, which rounds to 33%.
     */
    public int getSlicePercent(String sElementType)
    {
    	int nTotal = m_deckHistory.getWins() + m_deckHistory.getLosses() + m_deckHistory.getDraws();
    	int nSliceTotal = 0;
    	
    	// Any text other than "wins", in any letter case, is treated as losses.
    	if (sElementType.equalsIgnoreCase("wins"))
    	{
    		nSliceTotal = m_deckHistory.getWins();
    	}
    	else
    	{
    		nSliceTotal = m_deckHistory.getLosses();
    	}
    	    	
    	// This is only reached from a tapped slice, and a slice exists only for a positive count,
    	// so the divisor is above zero here.
    	double nPercent = 1.0 * nSliceTotal / nTotal;    	
    	return (int)Math.round(nPercent * 100.0);
    }
    
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.clear_history_btn)
		{
			// Replaces the in-memory history with zero wins, losses and draws, so later toasts and
			// any rebuild show the cleared record.
			m_deckHistory = new MTGDeckHistory(m_sDeckName, 0, 0, 0);
			
			MTGDatabaseHelper db = new MTGDatabaseHelper(this);
			db.upsertDeckHistory(m_deckHistory);
			db.close();
			
			// Clears the renderers, the highlight list and the series together so that they stay
			// the same length, and the repaint then draws an empty chart.
			mRenderer.removeAllRenderers();
			m_RenderList.clear();
			mSeries.clear();
			mChartView.repaint();
		}
	}
}
