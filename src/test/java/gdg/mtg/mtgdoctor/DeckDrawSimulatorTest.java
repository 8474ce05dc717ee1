/*
 * Robolectric tests for the draw simulator. The simulator deals an opening hand from the active
 * deck into a layout whose child 0 is a hidden template, so every count is 1 + the cards in hand.
 * Its buttons and context-menu items draw, mulligan, play and scry. A scry goes through
 * ActivityScry by startActivityForResult, and the test hands the result back by hand. The last
 * test checks how the screen fails when there is no active deck.
 */
package gdg.mtg.mtgdoctor;

import static gdg.mtg.mtgdoctor.AnalysisTestSupport.activeDeck;
import static gdg.mtg.mtgdoctor.AnalysisTestSupport.close;
import static gdg.mtg.mtgdoctor.AnalysisTestSupport.lastToast;
import static gdg.mtg.mtgdoctor.AnalysisTestSupport.open;
import static gdg.mtg.mtgdoctor.IoTestDecks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import gdg.mtg.mtgdoctor.drawsim.ActivityScry;

import mtg.pwc.utils.MTGDeckManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeckDrawSimulatorTest {

    @Test
    public void dealsAHandThenDrawsMulligansAndScriesACardToTheBottom() throws Exception {
        // 20 different cards, one copy each
        activeDeck("1x230001", "1x230002", "1x230003", "1x230004", "1x230005", "1x227676", "1x235597", "1x230006",
                "1x230007", "1x230008", "1x230009", "1x230010", "1x230011", "1x230012", "1x191902", "1x191903",
                "1x191904", "1x191905", "1x191906", "1x191907");
        DeckDrawSimulator sim = (DeckDrawSimulator) open(R.id.draw_simul_button, DeckDrawSimulator.class, false);
        final LinearLayout hand = (LinearLayout) sim.findViewById(R.id.drawSimHandLayout);
        // child 0 is the hidden template image
        waitFor(() -> hand.getChildCount() == 1 + 7);
        sim.findViewById(R.id.addToHand_bnt).performClick();
        // Drawing one card takes the hand from 7 to 8.
        waitFor(() -> hand.getChildCount() == 1 + 8);
        sim.onContextItemSelected(new RoboMenuItem(R.id.mulligan_paris));
        // After the mulligan the hand holds 6: one fewer than the 7-card deal, not one fewer than
        // the 8 cards held.
        waitFor(() -> hand.getChildCount() == 1 + 6);

        sim.onContextItemSelected(new RoboMenuItem(R.id.mulligan_scry_1));
        // The static field is read before the scry result comes back, so it holds the card that
        // was offered for the scry.
        Object scried = ReflectionHelpers.getStaticField(DeckDrawSimulator.class, "mCardToScry");
        ShadowActivity.IntentForResult request = shadowOf(sim).getNextStartedActivityForResult();
        assertEquals(DeckDrawSimulator.REQUEST_SCRY_CARD, request.requestCode);
        Activity scry = Robolectric.buildActivity(ActivityScry.class, request.intent).create().start().resume().get();
        scry.findViewById(R.id.btn_scry_deck_bottom).performClick();
        assertTrue(scry.isFinishing());
        // The scry screen's result code and intent are passed to the simulator by hand, as the
        // request would deliver them.
        shadowOf(sim).receiveResult(request.intent, shadowOf(scry).getResultCode(), shadowOf(scry).getResultIntent());

        sim.findViewById(R.id.addToHand_bnt).performClick();
        waitFor(() -> hand.getChildCount() == 1 + 7);
        assertNotNull(scried);
        // With 6 cards in hand plus the template, the new draw sits at index 7. Every card in the
        // deck is a single copy, so a different object there shows that the scried card really
        // went to the bottom.
        assertNotSame(scried, hand.getChildAt(7).getTag());
        close(sim);
    }

    @Test
    public void playingACardIsNoMulliganForScry() throws Exception {
        activeDeck("4x191902", "4x191089", "4x227676", "4x230105", "4x230011");
        DeckDrawSimulator sim = (DeckDrawSimulator) open(R.id.draw_simul_button, DeckDrawSimulator.class, false);
        final LinearLayout hand = (LinearLayout) sim.findViewById(R.id.drawSimHandLayout);
        waitFor(() -> hand.getChildCount() == 1 + 7);
        // Child 1 is the first real card, because child 0 is the template.
        sim.setActiveCardView(hand.getChildAt(1));
        sim.onContextItemSelected(new RoboMenuItem(R.id.choice_simulator_play));

        // Playing a card also shrinks the hand, but it does not count as a mulligan, so the scry
        // is refused.
        sim.onContextItemSelected(new RoboMenuItem(R.id.mulligan_scry_1));
        assertEquals("Scry only after a mulligan.", lastToast());
        close(sim);
    }

    @Test
    public void withoutAnActiveDeckItShowsItsErrorAndCloses() {
        MTGDeckManager.getInstance().setActiveDeck(null);
        DeckDrawSimulator sim = Robolectric.buildActivity(DeckDrawSimulator.class).setup().get();
        // The main looper is idled so the screen's posted error handling runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sim.isFinishing());
        assertEquals("Oops! Something went wrong. Please try again.", lastToast());
    }
}
