/*
 * Supplies CurveBarChartBuilder with the deck's toughness curve, its titles and the toughness
 * group type that a long press on a bar opens in ManaCurveCardPerCost.
 */
package mtg.pwc.utils.graphs;

import java.util.Map;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.graphs.extrainfo.ManaCurveCardPerCost;

/**
 * Bar chart of the active deck's cards per creature toughness.
 */
public class ToughnessCurveBarChartBuilder extends CurveBarChartBuilder
{
    @Override
    protected Map<Integer, Integer> getCurve(MTGDeck deck)
    {
        return deck.getToughnessCurve();
    }

    @Override
    protected String getChartTitle()
    {
        return "Toughness Curve";
    }

    @Override
    protected String getXTitle()
    {
        return "Toughness";
    }

    @Override
    protected String getGroupType()
    {
        return ManaCurveCardPerCost.TYPE_TOUGHNESS_CURVE;
    }
}
