/*
 * Drives the collection screens through Robolectric and checks what ends up in the collection
 * database. The collection list, a set's card list, a card's count entry, the reset confirmation
 * and the file dialog are each built from the intent the previous screen started. Their results
 * are then handed back with `receiveResult`. Stored quantities are read straight from the database
 * by multiverse id, so the tests check both the screens' headers and what was written.
 */
package gdg.mtg.mtgdoctor.collections.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import gdg.mtg.mtgdoctor.DecksActivity;
import gdg.mtg.mtgdoctor.DetailedDeckViewActivity;
import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.booster.BoosterExtraActivityTest;
import gdg.mtg.mtgdoctor.collections.CollectionPreferenceManager;
import gdg.mtg.mtgdoctor.collections.MTGCollectionCardEntry;
import gdg.mtg.mtgdoctor.collections.MTGCollectionSetEntry;
import gdg.mtg.mtgdoctor.search.CardServices;
import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;
import mtg.pwc.utils.filedialog.FileDialogActivity;

@RunWith(RobolectricTestRunner.class)
public class MainCollectionViewActivityTest {

    private static MainCollectionViewActivity openCollection() throws Exception {
        // The controller is dropped, so callers that must pause, stop or destroy the screen use
        // `startCollection` instead.
        return startCollection().get();
    }

    private static ActivityController<MainCollectionViewActivity> startCollection() throws Exception {
        // Built from the intent the hub's collection button starts.
        ActivityController<MainCollectionViewActivity> controller = Robolectric.buildActivity(MainCollectionViewActivity.class,
                BoosterExtraActivityTest.open(R.id.extra_collection_button)).setup();
        final ListView sets = (ListView) controller.get().findViewById(R.id.col_list_sets);
        // The set list fills asynchronously, and a null adapter means it has not been loaded yet.
        CardServices.waitFor(() -> sets.getAdapter() != null);
        return controller;
    }

    private static String header(MainCollectionViewActivity main) {
        // The header reads as held over total, for example "1/46".
        return ((TextView) main.findViewById(R.id.tv_collection_cards_count)).getText().toString();
    }

    /** Opens the set from the collection screen and waits for its card list. */
    private static ActivityController<SetCollectionViewActivity> openSet(MainCollectionViewActivity main, String set) throws Exception {
        // The set screen reuses the id `col_list_sets` for its card list, which is why the same id
        // is looked up on both screens.
        ListView sets = (ListView) main.findViewById(R.id.col_list_sets);
        // Tapping the set's row makes the collection screen start the set screen, whose intent is
        // picked up on the next line.
        shadowOf(sets).performItemClick(position(sets, set));
        ActivityController<SetCollectionViewActivity> setController = Robolectric.buildActivity(SetCollectionViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        final ListView cards = (ListView) setController.get().findViewById(R.id.col_list_sets);
        CardServices.waitFor(() -> cards.getAdapter() != null);
        return setController;
    }

    /** Opens the set from the collection screen, enters the card's count on its card screen and comes back to the set. */
    private static ActivityController<SetCollectionViewActivity> enterCount(MainCollectionViewActivity main, String set,
            String card, String count) throws Exception {
        ActivityController<SetCollectionViewActivity> setController = openSet(main, set);
        SetCollectionViewActivity setView = setController.get();
        ListView cards = (ListView) setView.findViewById(R.id.col_list_sets);
        shadowOf(cards).performItemClick(position(cards, card));
        // The card screen is started for a result, and its intent is taken from that pending
        // request.
        CollectionCardEntryActivity entry = Robolectric.buildActivity(CollectionCardEntryActivity.class,
                shadowOf(setView).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) entry.findViewById(R.id.col_et_card_qty)).setText(count);
        // This button stores the typed quantity for the card.
        entry.findViewById(R.id.col_btn_set_info).performClick();
        // Pausing and resuming the set screen makes it come back to the front, as it would after
        // the card screen closes.
        return setController.pause().resume();
    }

    /** Resets the collection from the header menu and confirms. */
    private static void reset(MainCollectionViewActivity main) {
        // The reset is chosen through the context menu handler, which starts the confirmation
        // screen for a result.
        main.onContextItemSelected(new RoboMenuItem(R.id.menu_col_reset));
        ShadowActivity.IntentForResult confirm = shadowOf(main).getNextStartedActivityForResult();
        ResetCollectionConfirmActivity reset = Robolectric.buildActivity(ResetCollectionConfirmActivity.class, confirm.intent).setup().get();
        reset.findViewById(R.id.coll_confirm_reset_button).performClick();
        // The confirmation's result code is passed back to the collection screen by hand, since
        // Robolectric does not deliver it.
        shadowOf(main).receiveResult(confirm.intent, shadowOf(reset).getResultCode(), null);
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Set rows are matched by set name and every other row is taken as a card entry and
            // matched by card name.
            String itemName = item instanceof MTGCollectionSetEntry ? ((MTGCollectionSetEntry) item).getSetName()
                    : ((MTGCollectionCardEntry) item).getCardName();
            if (itemName.equals(name)) return i;
        }
        // A missing name fails the test with that name as the message, instead of returning an
        // invalid position.
        throw new AssertionError(name);
    }

    private static int storedQty(String multiverseId) {
        MTGCollectionCardEntry entry = new MTGDatabaseHelper(RuntimeEnvironment.getApplication()).getCollectionCardEntry(multiverseId);
        // A card with no stored entry counts as zero copies, so "never stored" and "reset" read
        // the same.
        return entry == null ? 0 : entry.getCardQty();
    }

    /** Answers the file dialog the collection screen opened with the given path. */
    private static void answerFileDialog(MainCollectionViewActivity main, String path) {
        ShadowActivity.IntentForResult dialog = shadowOf(main).getNextStartedActivityForResult();
        // Fails if the screen opened anything other than the file dialog before its answer is
        // sent.
        assertEquals(FileDialogActivity.class.getName(), dialog.intent.getComponent().getClassName());
        // The chosen path comes back under `RETURN_ID`, as the file dialog itself returns it.
        shadowOf(main).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent().putExtra(FileDialogActivity.RETURN_ID, path));
    }

    @Test
    public void setCompletionAndACardCountEnteredAreStored() throws Exception {
        MainCollectionViewActivity main = openCollection();
        ListView sets = (ListView) main.findViewById(R.id.col_list_sets);
        // Three sets are listed. Magic 2010 has 22 cards, none held yet.
        assertEquals(3, sets.getCount());
        MTGCollectionSetEntry m10 = (MTGCollectionSetEntry) sets.getItemAtPosition(position(sets, "Magic 2010"));
        assertEquals(22, m10.getTotalQty());
        assertEquals(0, m10.getCurrentQty());
        // the double-faced card counts once, as the set lists it
        assertEquals(20, ((MTGCollectionSetEntry) sets.getItemAtPosition(position(sets, "Innistrad"))).getTotalQty());

        ActivityController<SetCollectionViewActivity> setController = enterCount(main, "Magic 2010", "Lightning Bolt", "3");
        // Entering a count must not change the set's list of 22 cards.
        assertEquals(22, ((ListView) setController.get().findViewById(R.id.col_list_sets)).getCount());
        // Three copies of Lightning Bolt are stored under multiverse id 191089.
        assertEquals(3, storedQty("191089"));

        // Resuming the collection screen rereads the counts.
        main.onResume();
        // The header counts cards held, not copies, so three copies of one card read as 1.
        assertEquals("1/46", header(main));
    }

    @Test
    public void aResetAfterTheScreenWasClosedAndOpenedAgainKeepsTheTotals() throws Exception {
        // The controller is kept so the first screen can be fully destroyed below.
        ActivityController<MainCollectionViewActivity> first = startCollection();
        ActivityController<SetCollectionViewActivity> set = enterCount(first.get(), "Magic 2010", "Lightning Bolt", "3");
        set.get().finish();
        set.pause().stop().destroy();
        first.get().finish();
        // Both screens are finished and destroyed, so the screen opened next starts with no state
        // from them.
        first.pause().stop().destroy();

        final MainCollectionViewActivity main = openCollection();
        // The fresh screen shows the count stored earlier, so it reads from storage and not from
        // the old screen.
        assertEquals("1/46", header(main));
        reset(main);
        // The reset finishes asynchronously, and the header turning to "0/" marks it done.
        CardServices.waitFor(() -> header(main).startsWith("0/"));
        // The total after the slash stays at 46 after the reset, and only the held count goes to
        // zero.
        assertEquals("0/46", header(main));
        ListView sets = (ListView) main.findViewById(R.id.col_list_sets);
        MTGCollectionSetEntry m10 = (MTGCollectionSetEntry) sets.getItemAtPosition(position(sets, "Magic 2010"));
        assertEquals("0/22", m10.getCurrentQty() + "/" + m10.getTotalQty());
        assertEquals(0, storedQty("191089"));
    }

    @Test
    public void aSetOpenedASecondTimeListsItsCardsAndItsResetIsStored() throws Exception {
        MainCollectionViewActivity main = openCollection();
        ActivityController<SetCollectionViewActivity> first = openSet(main, "Innistrad");
        first.get().onContextItemSelected(new RoboMenuItem(R.id.menu_col_set_add_single));
        TextView firstHeader = (TextView) first.get().findViewById(R.id.tv_collection_cards_count);
        // By the header, adding singles gives each of Innistrad's 20 cards one copy, so 227676
        // holds one and the header reaches 20/20.
        CardServices.waitFor(() -> storedQty("227676") == 1 && firstHeader.getText().toString().startsWith("20/20"));
        first.get().finish();
        first.pause().stop().destroy();
        // The set screen is destroyed and the collection screen resumed before the set is opened a
        // second time.
        main.onResume();

        ActivityController<SetCollectionViewActivity> second = openSet(main, "Innistrad");
        // The second opening must list the same 20 cards as the first.
        assertEquals(20, ((ListView) second.get().findViewById(R.id.col_list_sets)).getCount());
        second.get().onContextItemSelected(new RoboMenuItem(R.id.menu_col_set_reset));
        // A reset from the set's own menu must reach the database and clear the copy added above.
        CardServices.waitFor(() -> storedQty("227676") == 0);
    }

    @Test
    public void filesAreImportedExportedAndTheCollectionReset() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File deckBox = new File(dir, "mine.dbx");
        // A Deckbox export with a header row and two rows. Its edition "Magic 2010 Core Set"
        // differs from the set name the collection shows, "Magic 2010".
        Files.write(deckBox.toPath(), ("Count,Tradelist Count,Name,Foil,Textless,Promo,Signed,Edition,Condition,Language,Card Number\n"
                + "2,0,Lightning Bolt,,,,,Magic 2010 Core Set,Near Mint,English,146\n"
                + "1,0,Snapcaster Mage,,,,,Innistrad,Near Mint,English,78\n").getBytes());
        MainCollectionViewActivity main = openCollection();
        // "Add" merges the file into the collection, while the "replace" entry used further down
        // reloads it from a file.
        main.onContextItemSelected(new RoboMenuItem(R.id.menu_col_from_file_add));
        answerFileDialog(main, deckBox.getPath());
        CardServices.waitFor(() -> storedQty("227676") == 1);
        // Both rows are stored: two Lightning Bolts under 191089 and one Snapcaster Mage under
        // 227676.
        assertEquals(2, storedQty("191089"));

        // The same backup entry is used twice, and only the chosen path's extension differs
        // between the two files.
        File backup = new File(dir, "backup.dcol"), sheet = new File(dir, "backup.xls");
        main.onContextItemSelected(new RoboMenuItem(R.id.menu_col_backup));
        answerFileDialog(main, backup.getPath());
        // A non-empty file marks the backup as written.
        CardServices.waitFor(() -> backup.length() > 0);
        main.onContextItemSelected(new RoboMenuItem(R.id.menu_col_backup));
        answerFileDialog(main, sheet.getPath());
        // The wait holds until the closing workbook tag is present, so the sheet is read only once
        // fully written.
        CardServices.waitFor(() -> sheet.exists() && new String(Files.readAllBytes(sheet.toPath())).contains("</ss:Workbook>"));
        String xml = new String(Files.readAllBytes(sheet.toPath()));
        // The spreadsheet lists card names and has a worksheet named after each set, as the
        // Innistrad check shows.
        assertTrue(xml.contains("Lightning Bolt") && xml.contains("ss:Name=\"Innistrad\""));

        reset(main);
        // The reset clears both cards imported above.
        CardServices.waitFor(() -> storedQty("191089") == 0 && storedQty("227676") == 0);

        main.onContextItemSelected(new RoboMenuItem(R.id.menu_col_from_file_replace));
        answerFileDialog(main, backup.getPath());
        // Replacing from the backup written before the reset restores both counts, 2 and 1.
        CardServices.waitFor(() -> storedQty("191089") == 2);
        assertEquals(1, storedQty("227676"));

        main.onContextItemSelected(new RoboMenuItem(R.id.menu_col_update_playset));
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        UpdatePlaysetActivity playset = Robolectric.buildActivity(UpdatePlaysetActivity.class, ask.intent).setup().get();
        ((EditText) playset.findViewById(R.id.edit_playset_count)).setText("3");
        playset.findViewById(R.id.btn_update_playset).performClick();
        // The playset screen's result code and data are passed back to the collection screen by
        // hand.
        shadowOf(main).receiveResult(ask.intent, shadowOf(playset).getResultCode(), shadowOf(playset).getResultIntent());
        // The new playset size, 3, is kept in the collection preferences.
        assertEquals(3, CollectionPreferenceManager.getInstance().getPlaysetCount(main));
    }

    @Test
    public void theDeckViewAddsTheDecksCardsToTheCollectionBeforeItWasEverOpened() throws Exception {
        MTGLocalDatabaseHelper cards = new MTGLocalDatabaseHelper(RuntimeEnvironment.getApplication());
        cards.tryDBOpen();
        List<MTGCard> bolt = new ArrayList<MTGCard>();
        // Looks up Lightning Bolt by multiverse id in the card database and puts it into `bolt`.
        cards.getCardsByMultiverseID(new String[] { "191089" }, bolt);
        MTGDeck deck = new MTGDeck("Burn", "");
        // The deck holds four copies of that one card.
        deck.setDeckCardAmount(bolt.get(0), 4);
        MTGDatabaseHelper db = new MTGDatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertDeck(deck);
        db.updateDeck(deck);

        // Only created, not set up. It serves as the caller from which the deck view is started.
        DecksActivity decks = Robolectric.buildActivity(DecksActivity.class).get();
        DetailedDeckViewActivity.openSpecificDeck("Burn", "", decks);
        DetailedDeckViewActivity view = Robolectric.buildActivity(DetailedDeckViewActivity.class,
                shadowOf(decks).getNextStartedActivity()).setup().get();
        final ExpandableListView deckList = (ExpandableListView) view.findViewById(R.id.detailed_deck_card_list);
        // The deck's card list loads asynchronously, and the menu action is used only once the
        // adapter is set.
        CardServices.waitFor(() -> deckList.getExpandableListAdapter() != null);
        view.onContextItemSelected(new RoboMenuItem(R.id.menu_deck_collection_update));
        // The deck view's collection update stores all four copies, before the collection screen
        // has ever been opened in this test.
        CardServices.waitFor(() -> storedQty("191089") == 4);

        MainCollectionViewActivity main = openCollection();
        ListView sets = (ListView) main.findViewById(R.id.col_list_sets);
        // The set and the header both count one card held, although four copies are stored.
        assertEquals(1, ((MTGCollectionSetEntry) sets.getItemAtPosition(position(sets, "Magic 2010"))).getCurrentQty());
        assertTrue(((TextView) main.findViewById(R.id.tv_collection_cards_count)).getText().toString().startsWith("1/"));
    }
}
