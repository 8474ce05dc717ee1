/*
 * Tests the set image screen, started with the intent the extras menu's download button builds. It
 * lists 3 sets with their image state, downloads a set's card images on a click and removes them
 * on a long click. Progress shows in a per-set flag in the PREFS_SET_IMAGES preferences and in the
 * card image stored in the user database.
 */
package gdg.mtg.mtgdoctor.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.booster.BoosterExtraActivityTest;
import gdg.mtg.mtgdoctor.search.CardServices;
import mtg.pwc.utils.database.MTGDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class FetchSetsImagesActivityTest {

    /**
     * A per-test Rule here, so each test gets its own server.
     */
    @Rule
    public final CardServices services = new CardServices();

    @Test
    public void aSetsImagesAreStoredAndCleared() throws Exception {
        final FetchSetsImagesActivity screen = Robolectric.buildActivity(FetchSetsImagesActivity.class,
                BoosterExtraActivityTest.open(R.id.extra_download_images)).setup().get();
        final ListView sets = (ListView) screen.findViewById(R.id.fetch_sets_list);
        CardServices.waitFor(() -> sets.getCount() == 3);
        assertEquals("Magic 2010 - no images", sets.getItemAtPosition(2));
        final SharedPreferences flags = screen.getSharedPreferences(FetchSetsImagesActivity.PREFS_SET_IMAGES, 0);
        MTGDatabaseHelper userDb = new MTGDatabaseHelper(screen);

        shadowOf(sets).performItemClick(2);
        // The M10 flag turns true once the download ends.
        CardServices.waitFor(() -> flags.getBoolean("M10", false));
        assertNotNull(userDb.getCardImage("191089"));
        assertEquals("Magic 2010 - images stored", sets.getItemAtPosition(2));

        sets.getOnItemLongClickListener().onItemLongClick(sets, null, 2, 2);
        // Defaulting to true means the wait ends only once the flag is actually stored as false,
        // not when it is just missing.
        CardServices.waitFor(() -> !flags.getBoolean("M10", true));
        assertNull(userDb.getCardImage("191089"));
        // Sets that were never clicked, such as ISD, stay unflagged.
        assertFalse(flags.getBoolean("ISD", false));
    }
}
