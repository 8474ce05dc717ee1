/*
 * Saves a deck to Google Drive from the deck view and loads it back through the deck list's Drive
 * entry, then compares the two decks. Robolectric only records the IntentSender each screen
 * launches for the Drive picker. So `pickerAnswers` feeds back a successful result by hand,
 * carrying a `DriveId` built from a title. Each screen must finish before the next step, and the
 * loaded deck is read from the local database by that title.
 */
package gdg.mtg.mtgdoctor.cloud.google.drive;

import static gdg.mtg.mtgdoctor.IoTestDecks.names;
import static gdg.mtg.mtgdoctor.IoTestDecks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.drive.DriveId;

import gdg.mtg.mtgdoctor.IoTestDecks;
import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.cloud.google.drive.load.PickDriveFileActivity;
import gdg.mtg.mtgdoctor.cloud.google.drive.save.SaveDeckActivity;

import java.lang.reflect.Method;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.database.MTGDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DriveRoundTripTest {

    /**
     * The application context shared by the deck builders and the database helpers in this test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Answers the Drive picker the screen opened (Robolectric only records the IntentSender). */
    private static void pickerAnswers(Activity screen, String title) throws Exception {
        // Fails early if the screen never launched the picker, since the result below reuses that
        // request's code.
        assertNotNull(shadowOf(screen).getLastIntentSenderRequest());
        // `onActivityResult` is protected, so it is fetched from `Activity` and made accessible.
        // `invoke` then dispatches to the screen's own override.
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        // The request code is the one the screen used, so the screen treats this as the answer to
        // its own picker. The picked file comes back under the `response_drive_id` extra.
        result.invoke(screen, shadowOf(screen).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
                new Intent().putExtra("response_drive_id", new DriveId(title)));
    }

    @Test
    public void aDeckSavedToDriveLoadsBackTheSame() throws Exception {
        MTGDeck saved = IoTestDecks.build(app, "Cloud");
        // The save screen is started with the intent the deck view fires when its Google Drive
        // menu item is chosen.
        SaveDeckActivity save = Robolectric.buildActivity(SaveDeckActivity.class,
                IoTestDecks.choose(IoTestDecks.openDeckView(saved), R.id.menu_deck_google_drive)).setup().get();
        pickerAnswers(save, "cloud.dec");
        // The save runs asynchronously, and the screen finishing marks it done.
        waitFor(save::isFinishing);

        PickDriveFileActivity pick = Robolectric.buildActivity(PickDriveFileActivity.class,
                IoTestDecks.fromDeckList(R.id.deck_load_drive_file)).setup().get();
        pickerAnswers(pick, "cloud.dec");
        waitFor(pick::isFinishing);

        MTGDatabaseHelper db = new MTGDatabaseHelper(app);
        MTGDeck loaded = db.loadDeck("cloud.dec");
        db.close();
        // Only card names are compared, for main deck and sideboard alike.
        assertEquals(names(saved.getDeck()), names(loaded.getDeck()));
        assertEquals(names(saved.getSideBoard()), names(loaded.getSideBoard()));
    }
}
