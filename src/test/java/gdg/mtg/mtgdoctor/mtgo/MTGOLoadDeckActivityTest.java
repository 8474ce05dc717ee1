/*
 * Checks deck loading and saving through the load screen and the deck view, judged by what ends up
 * in the app's deck database. To save, the test picks a deck-view menu item and then answers the
 * file dialog by hand. To load, it builds the load screen from a deck-list intent, clicks OK,
 * answers the file or folder dialog, and waits for the screen to finish. It then finds the added
 * deck by diffing the stored deck names before and after. Card lists are compared as
 * name-to-amount maps, so card order is never checked.
 */
package gdg.mtg.mtgdoctor.mtgo;

import static gdg.mtg.mtgdoctor.IoTestDecks.choose;
import static gdg.mtg.mtgdoctor.IoTestDecks.fromDeckList;
import static gdg.mtg.mtgdoctor.IoTestDecks.names;
import static gdg.mtg.mtgdoctor.IoTestDecks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.DetailedDeckViewActivity;
import gdg.mtg.mtgdoctor.IoTestDecks;
import gdg.mtg.mtgdoctor.R;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.OnlineMTGCardBuilder;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.filedialog.FileDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CardServicesServer;

@RunWith(RobolectricTestRunner.class)
public class MTGOLoadDeckActivityTest {

    /**
     * The Robolectric application of the running test; its files directory and database hold every
     * file and deck these tests write.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A new helper is opened for each lookup and closed only after the deck has been read, so no
     * connection stays open while an activity runs.
     */
    private MTGDeck stored(String deckName) {
        MTGDatabaseHelper db = new MTGDatabaseHelper(app);
        MTGDeck deck = db.loadDeck(deckName);
        db.close();
        return deck;
    }

    /** Answers a file dialog the screen opened with the given path. */
    private static void fileDialogAnswers(Activity screen, File file) {
        // Takes the next request started for a result, so it must be called right after the action
        // that opened the dialog; an earlier unconsumed request would be taken instead and fail
        // the class check.
        Intent fileDialog = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(FileDialogActivity.class.getName(), fileDialog.getComponent().getClassName());
        // Replies as the dialog would: the same request intent, RESULT_OK and the chosen path
        // under RETURN_ID.
        shadowOf(screen).receiveResult(fileDialog, Activity.RESULT_OK,
                new Intent().putExtra(FileDialogActivity.RETURN_ID, file.getPath()));
    }

    /** Deck list, load menu, "file": OK opens the file dialog, whose file is loaded as a new deck. */
    private MTGDeck loadFile(File file) throws Exception {
        // The names are taken before loading so the new deck can be found by set difference,
        // whatever name the loader gives it; for example a taken name gets a time stamp.
        Set<String> before = deckNames();
        MTGOLoadDeckActivity activity = Robolectric.buildActivity(MTGOLoadDeckActivity.class,
                fromDeckList(R.id.deck_load_file)).setup().get();
        activity.findViewById(R.id.mtgo_load_ok).performClick();
        fileDialogAnswers(activity, file);
        // The deck is read only once the activity reports isFinishing, which the test treats as
        // the end of the load.
        waitFor(activity::isFinishing);
        Set<String> added = deckNames();
        added.removeAll(before);
        // Exactly one new name: a load that stored nothing, or stored several decks, fails here.
        assertEquals(1, added.size());
        return stored(added.iterator().next());
    }

    private Set<String> deckNames() {
        MTGDatabaseHelper db = new MTGDatabaseHelper(app);
        // The TreeSet is a mutable sorted copy, so callers can removeAll on it; a name repeated in
        // the array collapses to one entry.
        Set<String> names = new TreeSet<String>(Arrays.asList(db.getDecksNames()));
        db.close();
        return names;
    }

    private File write(String name, String text) throws Exception {
        // Paths stay inside the app's files directory, the same place the save tests write to.
        File file = new File(app.getFilesDir(), name);
        // try-with-resources closes the writer, flushing it, before the file is handed to a
        // loader.
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        return file;
    }

    @Test
    public void aDeckSavedInEachFormatLoadsBackWithTheSameCardsAndSideboard() throws Exception {
        MTGDeck saved = IoTestDecks.build(app, "Round Trip");
        DetailedDeckViewActivity view = IoTestDecks.openDeckView(saved);
        // Every save uses the same menu item; only the chosen path's extension differs between
        // them.
        String[] extensions = { ".txt", ".dec", ".dek", ".wgc", ".dcsv" };
        for (String extension : extensions) {
            choose(view, R.id.menu_deck_sd_card);
            // Each save's dialog request is answered before the next choose, so fileDialogAnswers
            // always takes the request of its own save.
            fileDialogAnswers(view, new File(app.getFilesDir(), "deck" + extension));
        }
        // Back on the deck list (which drops the deck view's deck), each file is loaded.
        for (String extension : extensions) {
            // Every file is loaded as its own new deck; loadFile asserts that exactly one was
            // added each time.
            MTGDeck loaded = loadFile(new File(app.getFilesDir(), "deck" + extension));
            // The extension is the assertion message, so a failure names the format that broke.
            assertEquals(extension, names(saved.getDeck()), names(loaded.getDeck()));
            // A Wagic file has no sideboard.
            assertEquals(extension, extension.equals(".wgc") ? Collections.emptyMap() : names(saved.getSideBoard()),
                    names(loaded.getSideBoard()));
        }
    }

    @Test
    public void aDeckCopiedToTheClipboardLoadsBackWithTheSameCardsAndSideboard() throws Exception {
        MTGDeck saved = IoTestDecks.build(app, "Round Trip");
        choose(IoTestDecks.openDeckView(saved), R.id.menu_deck_clipboard);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying finishes when the clipboard has a primary clip, so loading starts only after
        // that.
        waitFor(clipboard::hasPrimaryClip);

        // No OK click is needed: with the clipboard entry the load starts on setup alone.
        MTGOLoadDeckActivity activity = Robolectric.buildActivity(MTGOLoadDeckActivity.class,
                fromDeckList(R.id.deck_load_clipboard)).setup().get();
        waitFor(activity::isFinishing);
        // A clipboard deck is stored under the fixed name "clipboard.txt", so it is looked up
        // directly instead of by name diff.
        MTGDeck loaded = stored("clipboard.txt");
        assertEquals(names(saved.getDeck()), names(loaded.getDeck()));
        assertEquals(names(saved.getSideBoard()), names(loaded.getSideBoard()));
    }

    @Test
    public void savingOverAFileAsksFirst() throws Exception {
        DetailedDeckViewActivity view = IoTestDecks.openDeckView(IoTestDecks.build(app, "Overwritten"));
        // The file already exists, holding a single card, so the save must ask before overwriting
        // it.
        File file = write("old.txt", "1 Forest\n");

        choose(view, R.id.menu_deck_sd_card);
        fileDialogAnswers(view, file);
        // Because the chosen file exists, the view starts the overwrite prompt for a result
        // instead of writing at once.
        Intent ask = shadowOf(view).getNextStartedActivityForResult().intent;
        MTGOFileOverwriteActivity dialog = Robolectric.buildActivity(MTGOFileOverwriteActivity.class, ask).setup().get();
        dialog.findViewById(R.id.mtgo_overwrite_ok).performClick();
        // Only the dialog's result code is passed back; the view gets no data intent.
        shadowOf(view).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
        // After OK the file's single line has been replaced by the saved deck's list.
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("4 Lightning Bolt"));

        choose(view, R.id.menu_deck_sd_card);
        fileDialogAnswers(view, file);
        ask = shadowOf(view).getNextStartedActivityForResult().intent;
        dialog = Robolectric.buildActivity(MTGOFileOverwriteActivity.class, ask).setup().get();
        // Second round on the same file, now answered with cancel.
        dialog.findViewById(R.id.mtgo_overwrite_cancel).performClick();
        shadowOf(view).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
        // Cancel goes back to the save dialog.
        assertEquals(FileDialogActivity.class.getName(),
                shadowOf(view).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aDeckThatCannotBeWrittenSaysSo() throws Exception {
        DetailedDeckViewActivity view = IoTestDecks.openDeckView(IoTestDecks.build(app, "Unsaved"));
        choose(view, R.id.menu_deck_sd_card);
        // The "missing" folder is never created, so the write fails and the view must report it.
        fileDialogAnswers(view, new File(app.getFilesDir(), "missing/deck.txt"));
        // The toast uses a custom view, so its text is read through the toast_text id.
        assertEquals(view.getString(R.string.mtgo_error_failed_file_save),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    }

    @Test
    public void aLineWithoutAnAmountEndsTheReadKeepingTheCardsBeforeIt() throws Exception {
        // The second line has no leading amount, so reading stops there and the "2 Forest" line
        // after it is dropped too.
        File file = write("bad.txt", "4 Lightning Bolt\nSnapcaster\n2 Forest\n");
        assertEquals(Collections.singletonMap("Lightning Bolt", 4), names(loadFile(file).getDeck()));
    }

    @Test
    public void aCsvRowWithoutAMultiverseIdIsFoundByName() throws Exception {
        // A header row, then a row whose Multiverse Id column is empty; the card must be resolved
        // from the name column.
        File file = write("noid.dcsv", "Card Amount,Card Name,Multiverse Id\n4,Lightning Bolt,\n");
        assertEquals(Collections.singletonMap("Lightning Bolt", 4), names(loadFile(file).getDeck()));
    }

    @Test
    public void aCardNotInTheLocalDatabaseIsLookedUpOnlineAndOneFoundNowhereIsLeftOut() throws Exception {
        // The online card service knows one card the local database lacks.
        File serviceCards = write("service.sql", "INSERT INTO cards VALUES (999001, 'Grizzly Bears', 'C', '1 G', "
                + "'Creature - Bear', 2, 2, '', '', 2, 'Magic 2010', 'M10', 99, 'Painter', '', '');\n");
        // Selects a DOM parser implementation through the standard system property; it is cleared
        // in the finally block so later tests see the default.
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "org.apache.harmony.xml.parsers.DocumentBuilderFactoryImpl");
        // Serves the card rows of the SQL file written above; stopped in the finally block.
        CardServicesServer service = new CardServicesServer(serviceCards);
        // The search's scratch file defaults to the device's data folder; here it goes to the test's.
        OnlineMTGCardBuilder.getInstance().setTempSerchDir(app.getApplicationInfo().dataDir);
        try {
            // Four cases: a card known locally, a card only the service knows, a card found
            // nowhere, and an "SB:" sideboard line.
            File file = write("missing.dec", "4 Lightning Bolt\n2 Grizzly Bears\n1 Card That Was Never Printed\nSB: 2 Doom Blade\n");
            MTGDeck loaded = loadFile(file);
            // The card found nowhere is dropped without failing the load, and the main deck keeps
            // only the locally known card.
            assertEquals(Collections.singletonMap("Lightning Bolt", 4), names(loaded.getDeck()));
            assertEquals(Collections.singletonMap("Doom Blade", 2), names(loaded.getSideBoard()));
            // The card found online is stored with its copies (a deck loads only cards of the local database).
            MTGDatabaseHelper db = new MTGDatabaseHelper(app);
            assertEquals(2, db.getCardAmountInDeck(loaded, db.loadCard("Grizzly Bears")));
            db.close();
        } finally {
            service.stop();
            System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
        }
    }

    @Test
    public void everyFileOfAChosenDirectoryBecomesADeck() throws Exception {
        File folder = new File(app.getFilesDir(), "decks");
        // A subfolder next to the deck files; the assertion below shows it does not become a deck.
        new File(folder, "older").mkdirs();
        write("decks/burn.txt", "4 Lightning Bolt\n");
        write("decks/control.dec", "2 Doom Blade\n");
        Set<String> before = deckNames();

        // Directory mode from the deck list; OK then opens the folder picker.
        MTGOLoadDeckActivity activity = Robolectric.buildActivity(MTGOLoadDeckActivity.class,
                fromDeckList(R.id.deck_load_directory)).setup().get();
        activity.findViewById(R.id.mtgo_load_ok).performClick();
        // The folder picker shows no file-name box or SAVE button.
        FileDialogActivity picker = Robolectric.buildActivity(FileDialogActivity.class,
                shadowOf(activity).peekNextStartedActivityForResult().intent).setup().get();
        assertEquals(View.GONE, picker.findViewById(R.id.file_save_layout).getVisibility());
        fileDialogAnswers(activity, folder);
        waitFor(activity::isFinishing);
        Set<String> added = deckNames();
        added.removeAll(before);
        // Decks are named after their files, extension included, and only the two files become
        // decks.
        assertEquals(new TreeSet<String>(Arrays.asList("burn.txt", "control.dec")), added);
    }

    @Test
    public void aTakenNameGetsATimeStamp() throws Exception {
        File file = write("twice.txt", "4 Lightning Bolt\n");
        // The first load keeps the file name as the deck name.
        assertEquals("twice.txt", loadFile(file).getName());
        // The second load of the same file finds the name taken, so the name gets a space and a
        // stamp; only the prefix is checked because the stamp varies.
        assertTrue(loadFile(file).getName().startsWith("twice.txt "));
    }

    @Test
    public void aOneLinePasteIsSplitIntoCardsAndSideboard() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The whole deck is on one line: each amount starts a card, and "Sideboard:" starts the
        // sideboard.
        clipboard.setPrimaryClip(ClipData.newPlainText("deck", "4 Lightning Bolt 20 Forest Sideboard: 2 Doom Blade"));

        MTGOLoadDeckActivity activity = Robolectric.buildActivity(MTGOLoadDeckActivity.class,
                fromDeckList(R.id.deck_load_clipboard)).setup().get();
        waitFor(activity::isFinishing);
        MTGDeck loaded = stored("clipboard.txt");
        // A TreeMap compares equal to any map with the same entries, so it can be checked against
        // the map that names returns.
        Map<String, Integer> main = new TreeMap<String, Integer>();
        main.put("Forest", 20);
        main.put("Lightning Bolt", 4);
        assertEquals(main, names(loaded.getDeck()));
        assertEquals(Collections.singletonMap("Doom Blade", 2), names(loaded.getSideBoard()));
    }
}
