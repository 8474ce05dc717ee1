/*
 * Supplies CurveBarChartBuilder with the deck's power curve, its titles and the power group type
 * that a long press on a bar opens in ManaCurveCardPerCost.
 */
package mtg.pwc.utils.graphs;

import java.util.Map;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.graphs.extrainfo.ManaCurveCardPerCost;

/**
 * Bar chart of the active deck's cards per creature power.
 */
public class PowerCurveBarChartBuilder extends CurveBarChartBuilder
{
    @Override
    protected Map<Integer, Integer> getCurve(MTGDeck deck)
    {
        return deck.getPowerCurve();
    }

    @Override
    protected String getChartTitle()
    {
        return "Power Curve";
    }

    @Override
    protected String getXTitle()
    {
        return "Power";
    }

    @Override
    protected String getGroupType()
    {
        return ManaCurveCardPerCost.TYPE_POWER_CURVE;
    }
}
