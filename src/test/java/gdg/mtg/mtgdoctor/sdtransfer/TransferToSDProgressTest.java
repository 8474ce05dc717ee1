/*
 * Checks that the move-to-SD screen moves both the user database and the local card database out
 * of the app's internal database path and into its external files directory. The test first fakes
 * mounted external storage with room to spare. It then writes one collection entry and creates the
 * card database file. Next it starts the screen with the intent the extras menu's button builds
 * and polls until the screen finishes itself. Only then does it check both the file locations and
 * the contents.
 */
package gdg.mtg.mtgdoctor.sdtransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.booster.BoosterExtraActivityTest;
import gdg.mtg.mtgdoctor.collections.MTGCollectionCardEntry;
import gdg.mtg.mtgdoctor.search.CardServices;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class TransferToSDProgressTest {

    @Test
    public void theDatabasesMoveToTheSdCard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 total, free and available blocks for the external directory, so any
        // space query made there sees room to spare.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        MTGDatabaseHelper before = new MTGDatabaseHelper(context);
        before.upsertCollectionCardEntry(new MTGCollectionCardEntry("col1", "191089", "Lightning Bolt", "Magic 2010", "C", 2, 0));
        // Closing the helper leaves the written entry in the database file before the transfer
        // copies it.
        before.close();
        // Opening the card database once places its file in the internal database path, which
        // gives the transfer a second file to move.
        new MTGLocalDatabaseHelper(context).tryDBOpen();

        final TransferToSDProgress transfer = Robolectric.buildActivity(TransferToSDProgress.class,
                BoosterExtraActivityTest.open(R.id.move_to_sd_button)).setup().get();
        // isFinishing turns true once the screen finishes itself, which marks the end of the
        // transfer; waitFor idles the main looper for up to a minute until then.
        CardServices.waitFor(transfer::isFinishing);

        assertTrue(new File(context.getExternalFilesDir(null), MTGDatabaseHelper.dbName).exists());
        assertFalse(context.getDatabasePath(MTGDatabaseHelper.dbName).exists());
        // The entry written before the move, card 191089 with quantity 2, must still be readable
        // after it.
        assertEquals(2, new MTGDatabaseHelper(context).getCollectionCardEntry("191089").getCardQty());
        assertTrue(new File(context.getExternalFilesDir(null), MTGLocalDatabaseHelper.DB_NAME).exists());
        assertTrue(new MTGLocalDatabaseHelper(context).tryDBOpen());
        assertFalse(context.getDatabasePath(MTGLocalDatabaseHelper.DB_NAME).exists());
    }
}
