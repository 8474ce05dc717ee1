package mtg.pwc.utils.graphs;

import gdg.mtg.mtgdoctor.R;

import java.util.Map;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.graphs.extrainfo.ManaCurveCardPerCost;

/**
 * Bar chart of the active deck's cards per converted cost of the non-land cards.
 */
public class ManaCurveBarChartBuilder extends CurveBarChartBuilder
{
    @Override
    protected Map<Integer, Integer> getCurve(MTGDeck deck)
    {
        return deck.getManaCurve();
    }

    @Override
    protected String getChartTitle()
    {
        return "Mana Curve";
    }

    @Override
    protected String getXTitle()
    {
        return getString(R.string.converted_cost);
    }

    @Override
    protected String getGroupType()
    {
        return ManaCurveCardPerCost.TYPE_MANA_CURVE;
    }
}
