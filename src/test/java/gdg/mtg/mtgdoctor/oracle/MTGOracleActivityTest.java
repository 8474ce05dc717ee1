package gdg.mtg.mtgdoctor.oracle;

import static gdg.mtg.mtgdoctor.AnalysisTestSupport.activeDeck;
import static gdg.mtg.mtgdoctor.IoTestDecks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MTGOracleActivityTest {

    /** Starts the oracle on the active deck and waits for its cards, most likely first (off a window: its card images resize themselves on every frame). */
    private static Activity oracle(int shown) throws Exception {
        Activity oracle = Robolectric.buildActivity(MTGOracleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MTGOracleActivity.class)).create().start().resume().get();
        final LinearLayout cards = (LinearLayout) oracle.findViewById(R.id.oracle_content_holder);
        waitFor(() -> cards.getChildCount() == shown);
        return oracle;
    }

    private static String firstChance(Activity oracle) {
        LinearLayout cards = (LinearLayout) oracle.findViewById(R.id.oracle_content_holder);
        return ((TextView) cards.getChildAt(0).findViewById(R.id.oracle_card_chance)).getText().toString();
    }

    @Test
    public void ranksTheNextCardsAndCountsTheCardsInPlay() throws Exception {
        // 20 cards: Baneslayer Angel 4, Forest 14, Snapcaster Mage 2
        activeDeck("4x191902", "14x230105", "2x227676");
        Activity oracle = oracle(3);
        assertEquals("Chance: 70.0%", firstChance(oracle));

        oracle.findViewById(R.id.oracle_in_play_btn).performClick();
        Activity inPlay = Robolectric.buildActivity(MTGOracleInPlayActivity.class,
                shadowOf(oracle).getNextStartedActivity()).create().start().resume().get();
        ListView rows = (ListView) inPlay.findViewById(R.id.oracle_in_play_list);
        // rows in name order: the second is Forest; two Forests go into play
        View forest = rows.getAdapter().getView(1, null, rows);
        forest.findViewById(R.id.oracle_plus_btn).performClick();
        forest.findViewById(R.id.oracle_plus_btn).performClick();
        assertEquals("2", ((TextView) forest.findViewById(R.id.oracle_in_play_card_count_txt)).getText().toString());
        // 12 Forests left in 18 cards
        assertEquals("Chance: 66.67%", firstChance(oracle(3)));
    }

    @Test
    public void showsAtMostFiveCards() throws Exception {
        // six different cards: only the five most likely are shown
        activeDeck("4x191089", "2x191902", "3x227676", "20x230105", "2x235597", "3x191909");
        oracle(5);
    }
}
