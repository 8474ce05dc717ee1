/*
 * Shows how the active deck's mana symbols split across colours as a pie chart: a tap shows a
 * slice's share, and a long press opens the cards for that symbol. onCreate fills mSeries and
 * mRenderer from the deck's mana distribution. However, onResume calls BuildSeries when it first
 * creates the view, which replaces both and fills m_RenderList, the list highlightSlice works on.
 * Slice i, renderer i and category i stay aligned because all three are added in the same loop.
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
import java.util.TreeMap;

import mtg.pwc.utils.EManaCostTypes;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.graphs.extrainfo.ManaCurveCardPerCost;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class ManaPieChartBuilder extends ChartActivity
{
    public static final String TYPE = "type";

    private static int[] COLORS = new int[] { Color.BLACK, Color.WHITE, Color.RED, Color.BLUE, Color.GREEN };
    /**
     * The series shown in the pie chart
     */
    private CategorySeries mSeries = new CategorySeries("");
    /**
     * A renderer for the pie chart
     */
    private DefaultRenderer mRenderer = new DefaultRenderer();
    /**
     * Slice renderers in category order, so a selected point index addresses its renderer; only
     * BuildSeries fills this list.
     */
    private ArrayList<SimpleSeriesRenderer> m_RenderList;
    /**
     * Cards per mana symbol name; the tap handler reads it to count the cards carrying the tapped
     * symbol.
     */
    private TreeMap<String,ArrayList<MTGCard>> m_CardsPerSymbol;
    MTGDeck activeDeck;

    /**
     * These restored objects last only until onResume: a fresh instance has no chart view yet, so
     * BuildSeries replaces both.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState)
    {
        super.onRestoreInstanceState(savedState);
        mSeries = (CategorySeries) savedState.getSerializable("mana_current_series");
        mRenderer = (DefaultRenderer) savedState.getSerializable("mana_current_renderer");
    }

    /**
     * The graphical view
     */
    private GraphicalView mChartView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.graph_layout);

        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setBackgroundColor(Color.BLACK);

        Resources res = getResources();
        long fontSize = (long)res.getDimension(R.dimen.graph_fonts);
        long titleFontSize = (long)res.getDimension(R.dimen.graph_fonts_title);

        mRenderer.setLabelsTextSize(fontSize);
        mRenderer.setLegendTextSize(fontSize);
        mRenderer.setShowLegend(false);
        mRenderer.setChartTitleTextSize(titleFontSize);
        // AChartEngine margins run top, left, bottom, right.
        mRenderer.setMargins(new int[] { 100, 30, 15, 0 });
        mRenderer.setZoomButtonsVisible(true);
        mRenderer.setStartAngle(90);

        mRenderer.setChartTitle("Mana Distribution");
        mRenderer.setLabelsColor(Color.WHITE);

        activeDeck = MTGDeckManager.getInstance().getActiveDeck();
        if(activeDeck==null)
            this.finish();
        else
        {
            Map<String,Integer> deckManaDistribution = MTGDeckManager.getInstance().getActiveDeck().getManaDistribution();
            m_CardsPerSymbol = MTGDeckManager.getInstance().getActiveDeck().getManaSymbolsCardDistribution();
            SimpleSeriesRenderer renderer = null;
            // The generic-cost entry and zero counts are skipped, so only symbols actually present
            // become slices, each with its own coloured renderer.
            for(String s : deckManaDistribution.keySet())
            {
                if(!s.equals(EManaCostTypes.COST_TYPE_GENERIC.getName()))
                {
                    if (deckManaDistribution.get(s) > 0)
                    {
                        mSeries.add(s, deckManaDistribution.get(s));
                        renderer = new SimpleSeriesRenderer();
                        renderer.setColor(getColorForMana(s));
                        mRenderer.addSeriesRenderer(renderer);
                    }
                }
            }
            // Only the last slice's renderer gets chart values turned on; renderer is still null
            // when no slice was added.
            if (renderer != null)
            {
                renderer.setDisplayChartValues(true);
                if (mChartView != null)
                {
                    mChartView.repaint();
                }
            }
        }
    }

    /**
     * Black is drawn dark gray rather than black, the background colour, and unknown names fall
     * back to gray.
     */
    public int getColorForMana(String mana)
    {
        int color = Color.GRAY;
        if(mana.equals(EManaCostTypes.COST_TYPE_BLACK.getName()))
            color = Color.DKGRAY;
        else if(mana.equals(EManaCostTypes.COST_TYPE_WHITE.getName()))
            color = Color.WHITE;
        else if(mana.equals(EManaCostTypes.COST_TYPE_RED.getName()))
            color = Color.RED;
        else if(mana.equals(EManaCostTypes.COST_TYPE_BLUE.getName()))
            color = Color.BLUE;
        else if(mana.equals(EManaCostTypes.COST_TYPE_GREEN.getName()))
            color = Color.GREEN;
        else if(mana.equals(EManaCostTypes.COST_TYPE_COLORLESS.getName()))
            color = Color.GRAY;
        return color;
    }

    /**
     * Rebuilds the chart model from scratch: a new series, a renderer with the same styling as
     * onCreate, and a new m_RenderList. It dereferences getActiveDeck() directly, so an active
     * deck must exist.
     */
    private CategorySeries BuildSeries()
    {
        mSeries = new CategorySeries("");
        mRenderer = new DefaultRenderer();
        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setBackgroundColor(Color.BLACK);

        Resources res = getResources();
        long fontSize = (long)res.getDimension(R.dimen.graph_fonts);
        long titleFontSize = (long)res.getDimension(R.dimen.graph_fonts_title);

        mRenderer.setLabelsTextSize(fontSize);
        mRenderer.setLegendTextSize(fontSize);
        mRenderer.setShowLegend(false);
        mRenderer.setChartTitleTextSize(titleFontSize);
        mRenderer.setMargins(new int[] { 100, 30, 15, 0 });
        mRenderer.setZoomButtonsVisible(true);
        mRenderer.setStartAngle(90);

        mRenderer.setChartTitle("Mana Distribution");
        mRenderer.setLabelsColor(Color.WHITE);

        Map<String,Integer> deckManaDistribution = MTGDeckManager.getInstance().getActiveDeck().getManaDistribution();
        m_RenderList = new ArrayList<>();
        for(String s : deckManaDistribution.keySet())
        {
            if(!s.equals(EManaCostTypes.COST_TYPE_GENERIC.getName()))
            {
                if (deckManaDistribution.get(s) > 0)
                {
                    mSeries.add(s, deckManaDistribution.get(s));
                    SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
                    renderer.setColor(getColorForMana(s));
                    mRenderer.addSeriesRenderer(renderer);
                    m_RenderList.add(renderer);
                }
            }
        }
        if (!m_RenderList.isEmpty()) {
            // As in onCreate, the last slice's renderer shows the chart values.
            m_RenderList.get(m_RenderList.size() - 1).setDisplayChartValues(true);
        }
        return mSeries;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (mChartView == null)
        {
            LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
            // Java evaluates arguments left to right, so BuildSeries replaces mRenderer before the
            // field is read and the view receives the new renderer.
            mChartView = ChartFactory.getPieChartView(this, BuildSeries(), mRenderer);

            mRenderer.setClickEnabled(true);
            mRenderer.setSelectableBuffer(10);
            mChartView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
                    // With nothing under the touch, it shows the total symbol count and card
                    // count, clears every highlight (no slice has index -1) and redraws.
                    if (seriesSelection == null)
                    {
                        displayTextToast("(" + getTotalCards() + ") Symbols\n(" + activeDeck.getTotalAmountOfCardsInDeck() + ") Cards");
                        highlightSlice(-1);
                        mChartView.repaint();
                    }
                    else
                    {

                        if(seriesSelection.getPointIndex()>=0)
                        {
                            ManaCurveCardPerCost.openCardGroup("MANA_PIE",
                                    "" + mSeries.getCategory(seriesSelection.getPointIndex()), ManaPieChartBuilder.this);
                        }
                    }
                    // Returning false leaves the long press unconsumed, so Android still delivers
                    // the tap to the click listener when the finger lifts.
                    return false;
                }
            });
            mChartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
                    if (seriesSelection != null)
                    {
                        // The repaint is what makes the highlight change visible.
                        highlightSlice(seriesSelection.getPointIndex());
                        //Force the graph to refresh
                        mChartView.repaint();
                        String manaType = mSeries.getCategory(seriesSelection.getPointIndex());
                        int cardCount = m_CardsPerSymbol.get(manaType).size();
                        // Shows the slice's symbol count, its rounded share and the number of
                        // cards carrying that symbol.
                        displayTextToast(" (" + (int)seriesSelection.getValue() + ") " + manaType + " Mana: " + getManaColorPercent(manaType) + "%\n (" + cardCount + ") Cards");
                    }
                }
            });
            layout.addView(mChartView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        else
        {
            mChartView.repaint();
        }
    }

    /**
     * Any index outside the list, such as -1, clears every highlight.
     */
    public void highlightSlice(int index)
    {
        for(int i = 0; i < m_RenderList.size(); i++)
        {
            SimpleSeriesRenderer rend = m_RenderList.get(i);
            if(i != index)
            {
                rend.setHighlighted(false);
            }
            else
            {
                rend.setHighlighted(true);
            }
        }
    }

    /**
     * Rounds one type's share of all slice values to a whole percent: with 6 black and 4 red,
     * black gives 6 / 10 * 100 = 60. With no slices, the total is 0, the division gives NaN, and
     * Math.round returns 0.
     */
    public int getManaColorPercent(String manaType)
    {
        int colorAmount = 0;
        int colorTotal = 0;
        for(int i = 0; i < mSeries.getItemCount(); i++)
        {
            if(mSeries.getCategory(i).equals(manaType))
            {
                colorAmount = (int)mSeries.getValue(i);
            }
            colorTotal += (int)mSeries.getValue(i);
        }

        return (int)Math.round(1.0 * colorAmount / colorTotal * 100);
    }

    /**
     * Sums the slice values, which count mana symbols rather than cards.
     */
    public int getTotalCards()
    {
        int cardTotal = 0;
        for(int i = 0; i < mSeries.getItemCount(); i++)
        {
            cardTotal += (int)mSeries.getValue(i);
        }
        return cardTotal;
    }
}
