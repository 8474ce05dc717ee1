/*
 * Checks that the builder turns the any-color cost symbol into an MTGCostUnitAnyColor.
 */
package mtg.pwc.utils.manacost;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MTGCostUnitBuilderTest {

    @Test
    public void theAnyColorSymbolBuildsAnAnyColorUnit() {
        assertTrue(MTGCostUnitBuilder.getCostUnityFromSymbol(MTGCostUnit.SYMBOL_SPECIAL_ANY_COLOR) instanceof MTGCostUnitAnyColor);
    }
}
