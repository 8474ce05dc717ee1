/*
 * Checks that the local card database helper opens in a fresh Robolectric app and finds cards by
 * multiverse id and by name.
 */
package mtg.pwc.utils.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mtg.pwc.utils.MTGCard;

@RunWith(RobolectricTestRunner.class)
public class MTGLocalDatabaseHelperTest {

    @Test
    public void bootstrapsFromTheAssetAndFindsCardsByNameAndId() {
        MTGLocalDatabaseHelper db = new MTGLocalDatabaseHelper(RuntimeEnvironment.getApplication());
        assertTrue(db.tryDBOpen());

        List<MTGCard> byId = new ArrayList<MTGCard>();
        // Lookups take an array of keys and fill the list passed in; one id here yields exactly
        // one card.
        db.getCardsByMultiverseID(new String[] { "191902" }, byId);
        assertEquals(1, byId.size());
        assertEquals("Baneslayer Angel", byId.get(0).getCardName());
        assertEquals("Magic 2010", byId.get(0).getCardSetName());

        List<MTGCard> byName = new ArrayList<MTGCard>();
        db.getCardsByName(new String[] { "Avacyn's Pilgrim" }, byName);
        assertEquals(1, byName.size());
        assertEquals("Avacyn's Pilgrim", byName.get(0).getCardName());
        // The helper is closed once both lookups are done.
        db.close();
    }
}
