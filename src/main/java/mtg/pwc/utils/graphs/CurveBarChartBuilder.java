/*
 * Draws one bar chart of the active deck from a subclass's curve map, where bar i counts the cards
 * with value i. onCreate copies the curve into the values array and builds the renderer. onResume
 * builds the chart view once and only repaints it afterwards. A long press maps the touched bar
 * back to its value and hands it to ManaCurveCardPerCost. With no active deck, onCreate finishes
 * the screen and values stays null.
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

import java.util.Map;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.graphs.extrainfo.ManaCurveCardPerCost;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * One bar per value of a curve of the active deck (value : amount of cards). A long press on a bar
 * opens the cards with that value and closes this screen; the card list re-opens it.
 */
public abstract class CurveBarChartBuilder extends ChartActivity
{
    private GraphicalView mChartView;
    private XYMultipleSeriesRenderer renderer;
    /**
     * Bar heights indexed by curve value; null until onCreate finds an active deck.
     */
    private double[] values;

    /** The curve to draw, keyed from 0 without gaps. */
    protected abstract Map<Integer, Integer> getCurve(MTGDeck deck);

    protected abstract String getChartTitle();

    protected abstract String getXTitle();

    /** The ManaCurveCardPerCost group type a long press opens. */
    protected abstract String getGroupType();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graph_layout);

        MTGDeck activeDeck = MTGDeckManager.getInstance().getActiveDeck();
        if(activeDeck == null)
        {
            finish();
            return;
        }
        Map<Integer, Integer> curve = getCurve(activeDeck);
        // The array is sized by the entry count and indexed by key, so keys must run from 0 to
        // size-1 with no gaps: {0:2, 1:5, 3:1} has size 3 and throws at key 3.
        values = new double[curve.size()];
        for(Integer key : curve.keySet())
            values[key] = curve.get(key);
        buildRenderer();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // values is null only when onCreate found no active deck; nothing is drawn then.
        if(values == null)
            return;
        // The view is created and added to the layout once; later resumes only repaint it, so the
        // bars keep the data read in onCreate.
        if (mChartView == null)
        {
            CategorySeries series = new CategorySeries(getChartTitle());
            for(double v : values)
                series.add(v);
            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
            dataset.addSeries(series.toXYSeries());

            LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
            mChartView = ChartFactory.getBarChartView(this, dataset, renderer, BarChart.Type.DEFAULT);
            mChartView.setOnLongClickListener(createBarChartLongClickListener());
            layout.addView(mChartView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        else
            mChartView.repaint();
    }

    private void buildRenderer()
    {
        renderer = new XYMultipleSeriesRenderer();
        SimpleSeriesRenderer r = new SimpleSeriesRenderer();
        r.setColor(Color.CYAN);
        r.setDisplayChartValues(true);
        renderer.addSeriesRenderer(r);

        renderer.setChartTitle(getChartTitle());
        renderer.setXTitle(getXTitle());
        renderer.setYTitle(getString(R.string.quantity));
        // The first view spans x 0 to 10 and y 0 to 15; the panning enabled below reaches bars and
        // heights beyond that window.
        renderer.setXAxisMin(0.0);
        renderer.setXAxisMax(10.0);
        renderer.setYAxisMin(0.0);
        renderer.setYAxisMax(15.0);

        Resources res = getResources();
        renderer.setLabelsTextSize((long)res.getDimension(R.dimen.graph_fonts));
        renderer.setChartTitleTextSize((long)res.getDimension(R.dimen.graph_fonts_title));
        renderer.setShowLegend(false);
        renderer.setLabelsColor(Color.WHITE);
        renderer.setAxesColor(Color.WHITE);
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.BLACK);

        // Value i is drawn at x = i + 1, as toXYSeries places it.
        renderer.setXLabels(0);
        renderer.setYLabels(15);
        // For three values the labels 0, 1 and 2 sit at x 1, 2 and 3, replacing the numeric x
        // labels that are turned off above.
        for(int i = 0; i < values.length; i++)
            renderer.addXTextLabel(i + 1, "" + i);
        renderer.setShowCustomTextGrid(true);
        renderer.setXLabelsAlign(Paint.Align.LEFT);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setPanEnabled(true, true);
        renderer.setBarSpacing(0.1f);
        renderer.setShowGrid(true);
        renderer.setClickEnabled(true);
        renderer.setSelectableBuffer(50);
    }

    private View.OnLongClickListener createBarChartLongClickListener()
    {
        return new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
                // A missing selection or a bar of height 0 counts as no bar, so an empty value
                // never opens an empty card group.
                if (seriesSelection == null || seriesSelection.getValue() <= 0)
                {
                    displayTextToast("No chart element was clicked");
                    return false;
                }
                // The x value is one more than the curve value, so a press on the bar at x 4 opens
                // the group for value 3; the screen then finishes.
                ManaCurveCardPerCost.openCardGroup(getGroupType(), "" + ((int)seriesSelection.getXValue() - 1), CurveBarChartBuilder.this);
                finish();
                return true;
            }
        };
    }
}
