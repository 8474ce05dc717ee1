/*
 * Static helpers for the deck screen tests. They build cards from the local card database, store
 * decks, read views and toasts, fake context-menu items, and poll the main looper until a screen
 * finishes its background loading. Every helper uses the Robolectric application as its context.
 */
package gdg.mtg.mtgdoctor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

/** Decks and cards for the deck screen tests, made through the app's own classes. */
public final class DecksTestData {

    /**
     * The card is looked up by multiverse id in the local card database. If the id is not found,
     * found.get(0) throws.
     */
    public static MTGCard card(String multiverseId) {
        MTGLocalDatabaseHelper local = new MTGLocalDatabaseHelper(RuntimeEnvironment.getApplication());
        local.tryDBOpen();
        List<MTGCard> found = new ArrayList<MTGCard>();
        local.getCardsByMultiverseID(new String[] { multiverseId }, found);
        local.close();
        return found.get(0);
    }

    /** Stores a deck with the given main deck cards: id, copies, id, copies... */
    static MTGDeck store(String name, String desc, Object... idsAndCopies) {
        MTGDeck deck = new MTGDeck(name, desc);
        // The arguments alternate between a String id and an Integer copy count, so their number
        // must be even.
        for (int i = 0; i < idsAndCopies.length; i += 2) {
            deck.setDeckCardAmount(card((String) idsAndCopies[i]), (Integer) idsAndCopies[i + 1]);
        }
        return store(deck);
    }

    static MTGDeck store(MTGDeck deck) {
        MTGDatabaseHelper db = db();
        // insertDeck runs before updateDeck. The tests depend on this pair leaving the description
        // and the card amounts both readable from the database.
        db.insertDeck(deck);
        db.updateDeck(deck);
        db.close();
        return deck;
    }

    static MTGDatabaseHelper db() {
        // A new helper is made on each call.
        return new MTGDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** Runs posted work until the condition holds; the screens load on their own threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The check is tried up to 200 times, 25 ms apart, so about 5 seconds plus idle time. Each
        // try first idles the main looper so that UI updates posted by the loading threads run
        // before the condition is checked.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    static MenuItem item(int id, final ContextMenu.ContextMenuInfo info) {
        // getMenuInfo returns the given info, so an activity's onContextItemSelected can read
        // which row was pressed.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String lastToast() {
        // The text is read from R.id.toast_text inside the latest toast's view, so this works only
        // for toasts built with a view that has that field.
        return text(ShadowToast.getLatestToast().getView(), R.id.toast_text);
    }

    private DecksTestData() {
    }
}
