package gdg.mtg.mtgdoctor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Decks built from the shipped card database for the deck in/out tests, and a bounded wait. */
public final class IoTestDecks {

    private IoTestDecks() {}

    /** Main: 4 Lightning Bolt, 2 Baneslayer Angel, 3 Snapcaster Mage, 20 Forest; side: 2 Liliana of the Veil, 3 Doom Blade. */
    public static MTGDeck build(Context context, String name) {
        MTGLocalDatabaseHelper local = new MTGLocalDatabaseHelper(context);
        local.tryDBOpen();
        List<MTGCard> cards = new ArrayList<MTGCard>();
        local.getCardsByMultiverseID(new String[] { "191089", "191902", "227676", "230105", "235597", "191909" }, cards);
        local.close();
        Map<String, MTGCard> byId = new TreeMap<String, MTGCard>();
        for (MTGCard card : cards) {
            byId.put(card.getMultiverseID(), card);
        }
        MTGDeck deck = new MTGDeck(name, "io test deck");
        deck.addCopiesToDeck(byId.get("191089"), 4);
        deck.addCopiesToDeck(byId.get("191902"), 2);
        deck.addCopiesToDeck(byId.get("227676"), 3);
        deck.addCopiesToDeck(byId.get("230105"), 20);
        deck.addCopiesToSideboard(byId.get("235597"), 2);
        deck.addCopiesToSideboard(byId.get("191909"), 3);
        return deck;
    }

    /** Stores the deck and opens it the way the deck list's tap does; its save menu holds the jobs. */
    public static DetailedDeckViewActivity openDeckView(MTGDeck deck) throws Exception {
        MTGDatabaseHelper db = new MTGDatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertDeck(deck);
        db.upsertDeckCards(deck);
        db.close();
        DecksActivity decks = Robolectric.buildActivity(DecksActivity.class).setup().get();
        DetailedDeckViewActivity.openSpecificDeck(deck.getName(), deck.getDescription(), decks);
        DetailedDeckViewActivity view = Robolectric.buildActivity(DetailedDeckViewActivity.class,
                shadowOf(decks).getNextStartedActivity()).setup().get();
        final ExpandableListView cards = view.findViewById(R.id.detailed_deck_card_list);
        waitFor(() -> cards.getExpandableListAdapter() != null);
        return view;
    }

    /** Picks an item of a screen's context menu (the deck list's load menu, the deck view's save menu). */
    public static Intent choose(android.app.Activity screen, int menuItem) {
        screen.onContextItemSelected(new RoboMenuItem(menuItem));
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The deck list's load menu item's screen. */
    public static Intent fromDeckList(int loadMenuItem) {
        return choose(Robolectric.buildActivity(DecksActivity.class).setup().get(), loadMenuItem);
    }

    /** Card name to copies, so decks compare whatever printing a name lookup picked. */
    public static Map<String, Integer> names(Map<MTGCard, Integer> pile) {
        Map<String, Integer> out = new TreeMap<String, Integer>();
        for (Map.Entry<MTGCard, Integer> entry : pile.entrySet()) {
            out.put(entry.getKey().getCardName(), entry.getValue());
        }
        return out;
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", false);
    }
}
