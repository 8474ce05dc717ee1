/*
 * Shows the active deck's lands as a pie chart with one slice per land with a count above zero,
 * coloured by the mana it names or produces. onCreate reads the deck from the deck manager and
 * closes the screen if either is missing. onResume then builds the visible chart once through
 * BuildSeries, which puts fresh series and renderer objects into mSeries and mRenderer, groups
 * lands by colour via organizeCardsByColor and records each slice renderer in m_RenderList. The
 * click handlers rely on that shared state: a slice index from the chart indexes mSeries and
 * m_RenderList alike, and long presses look cards up in deckDistribution.
 */
package mtg.pwc.utils.graphs;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.search.CardSearchAddViewActivity_v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.SortedMap;
import java.util.TreeMap;

import mtg.pwc.utils.EManaCostTypes;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class LandCardDistributionPieChartBuilder extends ChartActivity {

    public static final String TYPE = "type";
    private CategorySeries mSeries = new CategorySeries("");
    private DefaultRenderer mRenderer = new DefaultRenderer();
    private GraphicalView mChartView;
    /**
     * Slice renderers in the same order as the series entries, so a chart point index selects the
     * matching renderer; only BuildSeries adds to it.
     */
    private ArrayList<SimpleSeriesRenderer> m_RenderList;
    private MTGDeck m_activeDeck;
    private int m_nTotalCard = 0, m_nTotalNonLand = 0;
    /**
     * Sum of the counts of charted lands; getCardPercent divides by it and the long-press toast
     * shows it.
     */
    private double m_dTotalcards = 0;

    private MTGDeckManager m_deckMan;
    /**
     * Land counts that the long-press handler searches by name; assigned in BuildSeries, not in
     * onCreate, whose local variable of the same name hides this field.
     */
    SortedMap<MTGCard, Integer> deckDistribution;



    /**
     * Restores the series and renderer stored under these two keys; the casts assume the bundle
     * holds those types under them.
     */
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);

        mSeries = (CategorySeries) savedState.getSerializable("land_card_current_series");
        mRenderer = (DefaultRenderer) savedState.getSerializable("land_card_current_renderer");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.graph_layout);
        m_RenderList = new ArrayList<SimpleSeriesRenderer>();

        // Black background with white labels, no legend, zoom buttons and a first slice starting
        // at 90 degrees; BuildSeries repeats this setup on the new renderer it creates.
        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setBackgroundColor(0xff000000);

        Resources res = this.getResources();
        long fontSize = (long) res.getDimension(R.dimen.graph_fonts);
        long titleFontSize = (long) res.getDimension(R.dimen.graph_fonts_title);

        mRenderer.setLabelsTextSize(fontSize);
        mRenderer.setLegendTextSize(fontSize);
        mRenderer.setShowLegend(false);
        mRenderer.setChartTitleTextSize(titleFontSize);
        mRenderer.setMargins(new int[]{100, 30, 15, 0});
        mRenderer.setZoomButtonsVisible(true);
        mRenderer.setStartAngle(90);
        mRenderer.setChartTitle("Land Card Distribution");
        mRenderer.setLabelsColor(0xffffffff);
        m_dTotalcards = 0;

        // Get Instance of the Deck Manager
        m_deckMan = MTGDeckManager.getInstance();

        // Verify that there was a deck manager
        if(m_deckMan == null) {
            finish();
            return;
        }

        // Get the active deck
        m_activeDeck = m_deckMan.getActiveDeck();

        // Verify that the active deck is not null
        if(m_activeDeck == null) {
            finish();
            return;
        }



        // Get the deck distribution
        SimpleSeriesRenderer renderer = null;
        // Each land with a positive count becomes one slice labelled by card name, with one solid
        // colour from getColorForCardType; these renderers are not added to m_RenderList.
        SortedMap<MTGCard, Integer> deckDistribution = m_activeDeck.getLandCards();
        for (MTGCard card : deckDistribution.keySet()) {
            if (deckDistribution.get(card) > 0) {
                // Update the Total Cards
                m_dTotalcards += deckDistribution.get(card).intValue();

                // Add an entry to the series
                mSeries.add(card.getCardName(), deckDistribution.get(card));

                renderer = new SimpleSeriesRenderer();
                int color = getColorForCardType(card);
                renderer.setColor(color);
                mRenderer.addSeriesRenderer(renderer);
            }
        }



        // renderer stays null when no land has a positive count; otherwise only the last slice
        // added gets its values drawn on the chart.
        if (renderer != null) {
            renderer.setDisplayChartValues(true);

            if (mChartView != null) {
                mChartView.repaint();
            }
            // getTotalCards sums the series built just above, so it runs after the loop.
            m_nTotalCard = getTotalCards();
            m_nTotalNonLand = MTGDeckManager.getInstance().getActiveDeck().getAmountofNonLandCards();
        }
    }

    /**
     * Rebuilds the series and a new renderer from the deck's land counts and returns the series;
     * the caller must pass mRenderer as it is after this call, since the old renderer object is
     * replaced.
     */
    private CategorySeries BuildSeries() {
        mSeries = new CategorySeries("");
        mRenderer = new DefaultRenderer();

        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setBackgroundColor(0xff000000);

        Resources res = this.getResources();
        long fontSize = (long) res.getDimension(R.dimen.graph_fonts);
        long titleFontSize = (long) res.getDimension(R.dimen.graph_fonts_title);

        mRenderer.setLabelsTextSize(fontSize);
        mRenderer.setLegendTextSize(fontSize);
        mRenderer.setShowLegend(false);
        mRenderer.setChartTitleTextSize(titleFontSize);
        mRenderer.setMargins(new int[]{100, 30, 15, 0});
        mRenderer.setZoomButtonsVisible(true);
        mRenderer.setStartAngle(90);
        mRenderer.setChartTitle("Land Card Distribution");
        mRenderer.setLabelsColor(0xffffffff);
        m_dTotalcards = 0;

        SimpleSeriesRenderer renderer = null;
        // Slices come out grouped by colour, in the key order of organizeCardsByColor, and within
        // a colour in the deck map's key order.
        deckDistribution = m_activeDeck.getLandCards();
        Map<Integer, ArrayList<MTGCard>> arrangedCards = organizeCardsByColor(deckDistribution);
        for(Integer color : arrangedCards.keySet()) {
            ArrayList<MTGCard> cards = arrangedCards.get(color);
            for(int i = 0; i < cards.size(); i++) {
                MTGCard card = cards.get(i);
                // As in onCreate, lands whose count is zero are skipped.
                if (deckDistribution.get(card) <= 0) {
                    continue;
                }
                m_dTotalcards += deckDistribution.get(card).intValue();

                // Add an entry to the series
                mSeries.add(card.getCardName(), deckDistribution.get(card));

                // Generate the simple series renderer
                renderer = new SimpleSeriesRenderer();
                // Added in step with mSeries.add, which keeps renderer index equal to series index
                // for highlightSlice.
                m_RenderList.add(renderer);

                // Set simple Series Renderer Parameters
                int[] colors = getColorForCardTypes(card);
                if (colors[0] == colors[1]) {
                    renderer.setColor(colors[0]);
                } else {
                    renderer.setGradientEnabled(true);
                    renderer.setGradientStart(0, colors[0]);
                    renderer.setGradientStop(0, colors[1]);
                }
                // Every slice gets a round-capped dashed outline (dash pattern 2 on, 1 off).
                renderer.setStroke(new BasicStroke(Paint.Cap.ROUND,
                        Paint.Join.MITER, 10, new float[]{2, 1}, 1));

                // Add this entry to the default renderer
                mRenderer.addSeriesRenderer(renderer);
            }
        }
        // As in onCreate, only the last slice added gets chart values shown.
        if (renderer != null) {
            renderer.setDisplayChartValues(true);
        }
        return mSeries;
    }

    /**
     * Returns lands keyed by their single colour from getColorForCardType, in a TreeMap, so groups
     * are in ascending signed int order. The colours all have alpha 0xFF and so are negative, and
     * the order is blue 0xFF0000ff (-16776961), green, dark grey, grey, red, magenta, then white
     * 0xFFffffff (-1). Zero-count lands are included here and skipped by BuildSeries.
     */
    private Map<Integer, ArrayList<MTGCard>> organizeCardsByColor(SortedMap<MTGCard, Integer> cards) {
        TreeMap<Integer, ArrayList<MTGCard>> cardsOut = new TreeMap<Integer, ArrayList<MTGCard>>();
        for(MTGCard card : cards.keySet()) {
            int tempColor = getColorForCardType(card);
            if(cardsOut.containsKey(tempColor)) {
                List<MTGCard> cardList = cardsOut.get(tempColor);
                cardList.add(card);
            } else {
                ArrayList<MTGCard> cardList = new ArrayList<MTGCard>();
                cardList.add(card);
                cardsOut.put(tempColor, cardList);
            }

        }
        return cardsOut;
    }

    /**
     * Gets the Card Color for the Pie Chart Based on a Pre-set Algorithm
     * @param card MTGCard representing the MTGCard colors
     * @return array of two integers representing the pie chart gradient colors
     */
    public int[] getColorForCardTypes(MTGCard card) {

        int[] color = new int[2];
        String cardType = card.getCardType();

        // Continue if there has not been 2 colors yet found
        int colorCount = 0;
        // colorCount is 0 here, so the first test is always true; the guard keeps the pattern the
        // same for each check.
        if (colorCount < 2
                && cardType.contains(EManaCostTypes.COST_TYPE_BLACK.getTypeLand()[0])) {
            color[colorCount] = 0xFF444444;
            colorCount++;
        }
        if (colorCount < 2
                && cardType.contains(EManaCostTypes.COST_TYPE_GREEN.getTypeLand()[0])) {
            color[colorCount] = 0xFF00ff00;
            colorCount++;
        }
        if (colorCount < 2
                && cardType.contains(EManaCostTypes.COST_TYPE_RED.getTypeLand()[0])) {
            color[colorCount] = 0xFFff0000;
            colorCount++;
        }
        if (colorCount < 2
                && cardType.contains(EManaCostTypes.COST_TYPE_WHITE.getTypeLand()[0])) {
            color[colorCount] = 0xFFffffff;
            colorCount++;
        }
        if (colorCount < 2
                && cardType.contains(EManaCostTypes.COST_TYPE_BLUE.getTypeLand()[0])) {
            color[colorCount] = 0xFF0000ff;
            colorCount++;
        }
        if (colorCount < 2
                && cardType.equals("Basic Land")) {
            color[colorCount] = 0xFF888888;
            colorCount++;
        }

        // Only one color found, use it for both ends
        if (colorCount == 1) {
            color[colorCount] = color[colorCount-1];
            colorCount++;
        }

        // Find if the card has a color
        if (colorCount <= 1) {
            // Braced mana symbols mapped to colours; colourless maps to white here, while
            // getColorForCardType uses grey for it.
            HashMap<String, Integer> m_mana;
            m_mana = new HashMap<String, Integer>();
            String symbol = EManaCostTypes.COST_TYPE_RED.getSymbol();
            m_mana.put("{" + symbol + "}", 0xFFFF0000);
            symbol = EManaCostTypes.COST_TYPE_BLACK.getSymbol();
            m_mana.put("{" + symbol + "}", 0xFF444444);
            symbol = EManaCostTypes.COST_TYPE_GREEN.getSymbol();
            m_mana.put("{" + symbol + "}", 0xFF00FF00);
            symbol = EManaCostTypes.COST_TYPE_BLUE.getSymbol();
            m_mana.put("{" + symbol + "}", 0xFF0000FF);
            symbol = EManaCostTypes.COST_TYPE_WHITE.getSymbol();
            m_mana.put("{" + symbol + "}", 0xFFFFFFFF);
            symbol = EManaCostTypes.COST_TYPE_COLORLESS.getSymbol();
            m_mana.put("{" + symbol + "}", 0xFFFFFFFF);

            int counter = 0;
            Scanner cardScanner = new Scanner(card.getCardText());

            // Go through each line until two colors are found
            while (counter < 2 && cardScanner.hasNextLine()) {
                // Find any references to tap for mana
                String cardText = cardScanner.nextLine();
                for (String manaString : m_mana.keySet()) {
                    if(cardText.contains("Add ") || cardText.contains("add either")) {
                        if (cardText.contains(manaString)) {
                            // Map that color
                            color[counter] = m_mana.get(manaString);

                            // Found a number of colors exit the loop
                            counter++;
                            if (counter > 1) {
                                break;
                            }

                        }
                    }
                }
            }

            // Only one color found, use it for both ends
            if (counter == 1) {
                color[counter] = color[0];
                counter++;
            }

            // Indicate that there are no colors in this land
            if (counter <= 1) {
                color[0] = 0xffff00ff;
                color[1] = 0xffff00ff;
            }
        }

        return color;
    }

    /**
     * Picks one colour from the card name, which must equal a land-type string exactly, or from
     * card text that contains "Add " plus that colour's braced symbol. Checks go black, white,
     * red, blue, green, then colourless as grey, and the first match wins. Text adding both the
     * black and white symbols gives black. With no match the result is magenta.
     */
    public int getColorForCardType(MTGCard card) {
            String cardType = card.getCardName();

            if(cardType.equals(EManaCostTypes.COST_TYPE_BLACK.getTypeLand()[0]) ||
                    (card.getCardText().contains("Add ") && card.getCardText().contains("{" +EManaCostTypes.COST_TYPE_BLACK.getSymbol()+"}"))) {
                return 0xFF444444;
            } else if(cardType.equals(EManaCostTypes.COST_TYPE_WHITE.getTypeLand()[0]) ||
                    (card.getCardText().contains("Add ") && card.getCardText().contains("{" +EManaCostTypes.COST_TYPE_WHITE.getSymbol()+"}"))) {
                return 0xFFffffff;
            } else if(cardType.equals(EManaCostTypes.COST_TYPE_RED.getTypeLand()[0]) ||
                    (card.getCardText().contains("Add ") && card.getCardText().contains("{" +EManaCostTypes.COST_TYPE_RED.getSymbol()+"}"))) {
                return 0xFFff0000;
            } else if(cardType.equals(EManaCostTypes.COST_TYPE_BLUE.getTypeLand()[0]) ||
                    (card.getCardText().contains("Add ") && card.getCardText().contains("{" +EManaCostTypes.COST_TYPE_BLUE.getSymbol()+"}"))) {
                return 0xFF0000ff;
            } else if(cardType.equals(EManaCostTypes.COST_TYPE_GREEN.getTypeLand()[0]) ||
                    (card.getCardText().contains("Add ") && card.getCardText().contains("{" +EManaCostTypes.COST_TYPE_GREEN.getSymbol()+"}"))) {
                return 0xFF00ff00;
            } else if((card.getCardText().contains("Add ") && card.getCardText().contains("{" +EManaCostTypes.COST_TYPE_COLORLESS.getSymbol()+"}"))) {
                return 0xFF888888;
            } else {
                return 0xFFff00ff;
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chart view is created and added to the layout only once; later resumes just repaint
        // it, so BuildSeries runs once per view.
        if (mChartView == null) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
            mChartView = ChartFactory.getPieChartView(this, BuildSeries(), mRenderer);
            // Clicks are enabled on the renderer that BuildSeries just created, with a selection
            // tolerance of 10 around each slice.
            mRenderer.setClickEnabled(true);
            mRenderer.setSelectableBuffer(10);

            // Add Long Click Listener
            mChartView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A null selection means the press missed every slice.
                    SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
                    if (seriesSelection != null) {
                        // Highlight the slice on the chart
                        highlightSlice(seriesSelection.getPointIndex());
                        mChartView.repaint();

                        // Get the cardName
                        String cardName = mSeries.getCategory(seriesSelection.getPointIndex());

                        MTGCard found = null;
                        for(MTGCard card : deckDistribution.keySet()) {
                            if(card.getCardName().equalsIgnoreCase(cardName)) {
                                found = card;
                                break;
                            }
                        }

                        m_deckMan.setActiveCard(found);

                        CardSearchAddViewActivity_v2.openSearchActivity(found,LandCardDistributionPieChartBuilder.this);
                    } else {
                        // If no slice, display total number of cards
                        displayTextToast("(" + (int)m_dTotalcards + ") Lands");
                        highlightSlice(-1);
                        mChartView.repaint();
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            mChartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
                    if (seriesSelection != null) {
                        highlightSlice(seriesSelection.getPointIndex());

                        mChartView.repaint();
                        String cardName = mSeries.getCategory(seriesSelection.getPointIndex());
                        // Shows the slice's count, its name and its share of all charted lands,
                        // for example " (7) Forest Cards: 29%".
                        displayTextToast(" (" + (int)seriesSelection.getValue() + ") " + cardName + " Cards: " + getCardPercent(cardName) + "%");
                    }
                }
            });
            // FILL_PARENT makes the chart fill the chart container in both directions.
            layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        } else {
            mChartView.repaint();
        }
    }

    /**
     * Method that will highlight a slice in the chart view
     * @param index integer representing the index to make opaque
     */
    public void highlightSlice(int index) {
        // Exactly one renderer is highlighted when index is within range; -1 or any other index
        // outside it clears every highlight.
        for(int i = 0; i < m_RenderList.size(); i++) {
            SimpleSeriesRenderer rend = m_RenderList.get(i);
            if(i != index) {
                rend.setHighlighted(false);
            } else {
                rend.setHighlighted(true);
            }
        }
    }

    /**
     * Get the total cards in the series
     *
     * @return amount of the total cards in the series
     */
    public int getTotalCards() {
        // Each value is cast to int before adding, so any fraction is dropped.
        int cardTotal = 0;
        for (int i = 0; i < mSeries.getItemCount(); i++) {
            cardTotal += (int) mSeries.getValue(i);
        }
        return cardTotal;
    }

    /**
     * Method to get the percent a card takes among the lands
     * @param cardName name of the card in question
     * @return integer to return the percent
     */
    public int getCardPercent(String cardName) {
        // If several slices share the name, the last one's count is used; an unknown name counts
        // as 0.
        int colorAmount = 0;
        for (int i = 0; i < mSeries.getItemCount(); i++) {
            if (mSeries.getCategory(i).equals(cardName)) {
                colorAmount = (int) mSeries.getValue(i);
            }

        }
        // Rounded share of m_dTotalcards, for example 7 of 24 is 29.17, which gives 29; a zero
        // total gives NaN, which Math.round turns into 0.
        return  (int)Math.round(((1.0*colorAmount)/ m_dTotalcards) * 100);
    }

}
