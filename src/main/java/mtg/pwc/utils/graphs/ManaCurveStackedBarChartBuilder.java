/*
 * Draws the active deck's mana curve as a stacked bar chart, with one bar per converted cost and
 * one segment per colour group, and opens the cards behind a segment on long press. onCreate reads
 * the deck's curve. populateManaCosts turns it into eight arrays indexed by cost, accumulates them
 * so the bars stack, and sets the average cost. buildRenderer then uses that average and the array
 * length for the title and the axis labels. onResume builds the view from titles, values and
 * renderer on the first resume only, so onCreate must fill them before it runs.
 */
package mtg.pwc.utils.graphs;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import gdg.mtg.mtgdoctor.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mtg.pwc.utils.EManaCostTypes;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGPair;
import mtg.pwc.utils.graphs.extrainfo.ManaCurveCardPerCost;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.RangeCategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ManaCurveStackedBarChartBuilder extends ChartActivity
{
    public static final String TYPE = "type";

    /**
     * Colours by series index: index 0 is the running-total series, and indexes 1 to 7 line up
     * with the INDEX_ constants below (INDEX_RED 6 gets Color.RED, INDEX_BLACK 5 gets
     * Color.DKGRAY). Its length of 8 also sets how many value arrays populateManaCosts creates.
     */
    private static int[] COLORS = new int[] {
            Color.CYAN, Color.YELLOW, Color.LTGRAY, Color.WHITE,
            Color.BLUE, Color.DKGRAY, Color.RED, Color.GREEN
    };

    /**
     * Series indexes that pick the array a card's copies go into and, on long press, map a
     * selected series back to a colour code. No constant is 0, because series 0 only ever receives
     * accumulated totals.
     */
    private static int INDEX_INVALID = -1, INDEX_MULTICOLOR = 1, INDEX_COLORLESS = 2, INDEX_WHITE = 3,
                        INDEX_BLUE = 4, INDEX_BLACK = 5, INDEX_RED = 6, INDEX_GREEN = 7;
    private RangeCategorySeries mSeries = new RangeCategorySeries("");
    private DefaultRenderer mRenderer = new DefaultRenderer();
    private GraphicalView mChartView;

    XYMultipleSeriesRenderer renderer;
    String[] titles;
    List<double[]> values;
    /**
     * Set by populateManaCosts and formatted into the chart title by buildRenderer; stays 0.0 when
     * the curve holds no cards.
     */
    private double mAverageCMC = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graph_layout);

        // buildBarDataset pairs titles[i] with values.get(i), so this array must not be longer
        // than the COLORS.length arrays populateManaCosts adds.
        titles = new String[] {
                "Amount of Cards", "Black Cards", "White Cards", "Red Cards",
                "Blue Cards", "Green Cards", "Colorless Cards", "Multicolor Cards"
        };

        values = new ArrayList<double[]>();

        MTGDeck activeDeck = MTGDeckManager.getInstance().getActiveDeck();
        if(activeDeck==null)
            this.finish();
        else
        {
            Map<Integer, List<MTGPair<MTGCard,Integer>>> manaCurve =
                    activeDeck.getManaCurveImproved();
            // Order matters: populateManaCosts sets mAverageCMC and the array lengths that
            // buildRenderer reads for the title and the x labels.
            populateManaCosts(values, manaCurve);
            buildRenderer();

            if(renderer!=null)
            {
                renderer.setDisplayChartValues(false);
                renderer.setClickEnabled(true);
                if (mChartView != null)
                {
                    mChartView.repaint();
                    mChartView.setClickable(true);
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The view is created once, from the dataset and renderer prepared in onCreate; later
        // resumes only redraw it.
        if (mChartView == null)
        {
            LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
            mChartView = ChartFactory.getBarChartView(this, buildBarDataset(titles, values),
                    renderer, BarChart.Type.STACKED);
            mChartView.setOnLongClickListener(createBarChartLongClickListener());
            layout.addView(mChartView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        else
        {
            mChartView.repaint();
            mRenderer.setClickEnabled(true);
        }
    }

    /**
     * CategorySeries.toXYSeries numbers points from 1, so the value at array index k, which is
     * mana cost k, sits at x = k + 1.
     */
    protected XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values)
    {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++)
        {
            CategorySeries series = new CategorySeries(titles[i]);
            double[] v = values.get(i);
            int seriesLength = v.length;
            for (int k = 0; k < seriesLength; k++)
                series.add(v[k]);
            dataset.addSeries(series.toXYSeries());
        }
        return dataset;
    }

    private void buildRenderer()
    {
        int[] colors = COLORS;
        DecimalFormat df = new DecimalFormat("#.##");

        renderer = buildBarRenderer(colors);
        String graphTitle = getString(R.string.graph_mana_curve_title);
        // The resource string is a format pattern; an average of 2.333 is inserted as "2.33" by
        // the #.## pattern.
        graphTitle = String.format(graphTitle, df.format(mAverageCMC));

        // The initial window shows costs 0 to 10 and 0 to 15 cards; panning, enabled below,
        // reaches anything outside it.
        setChartSettings(renderer, graphTitle,
                 getString(R.string.converted_cost), getString(R.string.quantity), 0.0, 10.0,
                0.0, 15.0, Color.GRAY, Color.LTGRAY);
        Resources res = getResources();
        long fontSize = (long)res.getDimension(R.dimen.graph_fonts);
        long titleFontSize = (long)res.getDimension(R.dimen.graph_fonts_title);

        renderer.setLabelsTextSize(fontSize);
        renderer.setLegendTextSize(fontSize);
        renderer.setShowLegend(false);
        renderer.setChartTitleTextSize(titleFontSize);
        renderer.setLabelsColor(Color.WHITE);
        renderer.setAxesColor(Color.WHITE);
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.BLACK);

        // Numeric x labels are turned off, so only the text labels added next appear: x = 1 shows
        // "0", x = 2 shows "1", matching the dataset's 1-based x values.
        renderer.setXLabels(0);
        renderer.setYLabels(15);

        // Adding text labels to the x axis
        for(int i = 0;i<values.get(0).length;i++)
            renderer.addXTextLabel(i + 1, "" + i);

        renderer.setShowCustomTextGrid(true);
        renderer.setXLabelsAlign(Paint.Align.LEFT);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setPanEnabled(true, true);
        renderer.setZoomRate((float)1.1);
        renderer.setBarSpacing(0.1f);
        renderer.setShowGrid(true);
        renderer.setShowLegend(false);

        renderer.setClickEnabled(true);
        renderer.setSelectableBuffer(50);
    }

    public XYMultipleSeriesRenderer buildBarRenderer(int[] colors)
    {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setAxisTitleTextSize(16);
        renderer.setChartTitleTextSize(20);
        renderer.setLabelsTextSize(15);
        renderer.setLegendTextSize(15);
        int length = colors.length;
        for (int i = 0; i < length; i++)
        {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(colors[i]);
            r.setDisplayChartValues(false);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor)
    {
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
     * Each of the COLORS.length arrays gets one slot per distinct cost, and each card's copies are
     * added to the slot for its cost in its colour's array. The cost key is used directly as an
     * array index, so keys must run from 0 to the key count minus 1.
     */
    private void populateManaCosts(List<double[]> manaCostList,
                                   Map<Integer, List<MTGPair<MTGCard, Integer>>> manaCurve)
    {
        int curveSize = manaCurve.keySet().size();
        for(int i = 0; i < COLORS.length; i++)
            manaCostList.add(new double[curveSize]);
        double totalCost = 0.0d;
        int totalCards = 0;
        for(Integer manaCost : manaCurve.keySet())
        {
            List<MTGPair<MTGCard, Integer>> cardsForCost = manaCurve.get(manaCost);
            for(MTGPair<MTGCard, Integer> cardPair : cardsForCost)
            {
                MTGCard card = cardPair.first;
                Integer numberOfCopies = cardPair.second;
                int colorIndex = getManaColorIndex(card);
                double[] valuesForColor = manaCostList.get(colorIndex);
                valuesForColor[manaCost] += numberOfCopies;

                totalCost += (manaCost * numberOfCopies);
                totalCards += numberOfCopies;
            }
            // Accumulate each color into the series below it so the bars stack
            for(int costColorIndex = manaCostList.size()-1;
                costColorIndex >  0; costColorIndex--)
            {
                // Walking down from the last series, each series adds the one above it, so series
                // k ends up holding the sum of series k to 7. Example at cost 2 with 3 white
                // (index 3) and 2 red (index 6): indexes 4 to 6 become 2, and indexes 0 to 3
                // become 5.
                double[] costPrev = manaCostList.get(costColorIndex);
                double[] cost = manaCostList.get(costColorIndex-1);
                cost[manaCost] += costPrev[manaCost];
            }
        }
        // An empty curve leaves the average at 0.0 rather than dividing by zero; 4 copies at cost
        // 2 plus 2 at cost 3 give 14 / 6 = 2.33.
        if(totalCards > 0)
            mAverageCMC = totalCost / totalCards;
    }

    /**
     * A card is classified by the distinct symbols in its cost: none gives colourless, and more
     * than one gives multicolour. A single symbol is tested for black, blue, green, red, then
     * white, and anything else falls back to colourless.
     */
    private int getManaColorIndex(MTGCard card)
    {
        if(card == null)
            return INDEX_INVALID;

        Map<String,Integer> manaSymbols = card.getManaSymbolsString();
        Set<String> manaSymbolKeys = manaSymbols.keySet();
        if(manaSymbolKeys.size() == 0)
            return INDEX_COLORLESS;
        else if(manaSymbolKeys.size() > 1)
            return INDEX_MULTICOLOR;

        String manaCost = manaSymbolKeys.iterator().next();

        int index = manaCost.contains(EManaCostTypes.COST_TYPE_BLACK.getSymbol()) ? INDEX_BLACK :
                manaCost.contains(EManaCostTypes.COST_TYPE_BLUE.getSymbol()) ? INDEX_BLUE :
                        manaCost.contains(EManaCostTypes.COST_TYPE_GREEN.getSymbol()) ? INDEX_GREEN :
                                manaCost.contains(EManaCostTypes.COST_TYPE_RED.getSymbol()) ? INDEX_RED :
                                        manaCost.contains(EManaCostTypes.COST_TYPE_WHITE.getSymbol()) ? INDEX_WHITE :
                                                manaCost.contains(EManaCostTypes.COST_TYPE_COLORLESS.getSymbol()) ? INDEX_COLORLESS :
                                                        INDEX_COLORLESS;
        return index;
    }

    private View.OnLongClickListener createBarChartLongClickListener()
    {
        return new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                boolean clickProcessed = false;
                SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();

                if (seriesSelection == null)
                    displayTextToast("No chart element was clicked");
                else
                {
                    // Undoes the 1-based x numbering, so x = 3 means mana cost 2.
                    int index = (int)seriesSelection.getXValue() - 1;
                    // This is the series' stored value at that cost, which populateManaCosts has
                    // already accumulated with the series above it.
                    int cardAmount = (int)seriesSelection.getValue();
                    int seriesIndex = seriesSelection.getSeriesIndex();
                    if(cardAmount > 0)
                    {
                        int cardColor = getCardColorFromIndex(seriesIndex);

                        // Passes the cost and colour code to the card list and closes this chart;
                        // only this path returns true and so consumes the long press.
                        ManaCurveCardPerCost.openCardGroup("MANA_CURVE", "" + index,
                                cardColor, ManaCurveStackedBarChartBuilder.this);
                        ManaCurveStackedBarChartBuilder.this.finish();
                        clickProcessed = true;
                    }
                }
                return clickProcessed;
            }
        };
    }

    /**
     * Gives back the index itself for 1 to 7, and -1 for anything else, including the totals
     * series 0.
     */
    private int getCardColorFromIndex(int seriesIndex)
    {
        int cardColor;
        if(seriesIndex == INDEX_BLACK)
            cardColor = 5;
        else if(seriesIndex == INDEX_BLUE)
            cardColor = 4;
        else if(seriesIndex == INDEX_COLORLESS)
            cardColor = 2;
        else if(seriesIndex == INDEX_GREEN)
            cardColor = 7;
        else if(seriesIndex == INDEX_MULTICOLOR)
            cardColor = 1;
        else if(seriesIndex == INDEX_RED)
            cardColor = 6;
        else if(seriesIndex == INDEX_WHITE)
            cardColor = 3;
        else
            cardColor = -1;
        return cardColor;
    }
}
