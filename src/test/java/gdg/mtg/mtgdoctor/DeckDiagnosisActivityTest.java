/*
 * Robolectric tests for the diagnosis screens of the active deck. Each test presses a diagnosis
 * button through AnalysisTestSupport.open and gets back the chart activity of the class it
 * expects. It then reads the chart's series, touches chart points to select them, or follows a
 * click on to the card, feedback or game-list screen. Every expected number comes from the fixed
 * 28-card deck built in setUp, and one test also uses a game history row stored beforehand.
 */
package gdg.mtg.mtgdoctor;

import static gdg.mtg.mtgdoctor.AnalysisTestSupport.activeDeck;
import static gdg.mtg.mtgdoctor.AnalysisTestSupport.chart;
import static gdg.mtg.mtgdoctor.AnalysisTestSupport.follow;
import static gdg.mtg.mtgdoctor.AnalysisTestSupport.lastToast;
import static gdg.mtg.mtgdoctor.AnalysisTestSupport.open;
import static gdg.mtg.mtgdoctor.AnalysisTestSupport.series;
import static gdg.mtg.mtgdoctor.AnalysisTestSupport.touch;
import static gdg.mtg.mtgdoctor.IoTestDecks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import gdg.mtg.mtgdoctor.gamesim.GameSimulationListViewerActivity;
import gdg.mtg.mtgdoctor.gamesim.GameSimulationViewerActivity;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckHistory;
import mtg.pwc.utils.analitics.AnalyticsFeedbackRequestActivity;
import mtg.pwc.utils.analitics.MTGDeckAnalyzer;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.graphs.CardOddsLineChartBuilder;
import mtg.pwc.utils.graphs.CardTypesOddsLineChartBuilder;
import mtg.pwc.utils.graphs.DeckCardPieChartBuilder;
import mtg.pwc.utils.graphs.DeckHistoryPieChartBuilder;
import mtg.pwc.utils.graphs.DeckPieChartBuilder;
import mtg.pwc.utils.graphs.DeckRarityPieChartBuilder;
import mtg.pwc.utils.graphs.GamesSimulatorPieChartBuilder;
import mtg.pwc.utils.graphs.LandCardDistributionPieChartBuilder;
import mtg.pwc.utils.graphs.ManaCurveStackedBarChartBuilder;
import mtg.pwc.utils.graphs.ManaPieChartBuilder;
import mtg.pwc.utils.graphs.PowerCurveBarChartBuilder;
import mtg.pwc.utils.graphs.PowerPieChartBuilder;
import mtg.pwc.utils.graphs.SuggestedLandsPieChartBuilder;
import mtg.pwc.utils.graphs.ToughnessCurveBarChartBuilder;
import mtg.pwc.utils.graphs.ToughnessPieChartBuilder;
import mtg.pwc.utils.graphs.extrainfo.ManaCurveCardPerCost;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeckDiagnosisActivityTest {
    private MTGDeck deck;

    /**
     * The deck is rebuilt before every test, so each expected count below can be traced to these
     * five entries: 16 spells and 12 lands.
     */
    @Before
    public void setUp() {
        // 28 cards: Baneslayer Angel 5/5 (cost 5), Snapcaster Mage 2/1 (cost 2), Elite Vanguard 2/1 (cost 1),
        // Lightning Bolt (cost 1), 12 Forests.
        deck = activeDeck("4x191902", "4x227676", "4x191903", "4x191089", "12x230105");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chartsCountTheActiveDeckAndItsStoredGames() throws Exception {
        // The history row gives the deck 3 wins and 1 loss, which is what the history pie expects.
        // The helper is closed before the chart screens open and read the data themselves.
        MTGDatabaseHelper db = new MTGDatabaseHelper(RuntimeEnvironment.getApplication());
        db.upsertDeckHistory(new MTGDeckHistory(deck.getName(), 3, 1, 0));
        db.close();
        // Each row holds a button id, the chart class expected to open, and the expected series as
        // sorted name=value pairs. The mana pie counts colour symbols: Baneslayer brings 2 white
        // symbols times 4 copies and Elite Vanguard 1 times 4, giving White=12. Snapcaster gives
        // Blue=4 and the Bolt gives Red=4. For the suggested lands, 16 lands across 20 symbols
        // give Plains 16·12/20 = 9.6 → 10, and Island and Mountain 16·4/20 = 3.2 → 3 each, for 16
        // in all.
        Object[][] charts = {
                { R.id.dgt_mana_distribution_button, ManaPieChartBuilder.class, "Blue=4 Red=4 White=12" },
                { R.id.dgt_deck_distribution_button, DeckPieChartBuilder.class, "Creature=12 Instant=4 Land=12" },
                { R.id.dgt_deck_basic_land_button, LandCardDistributionPieChartBuilder.class, "Forest=12" },
                { R.id.dgt_power_distribution_button, PowerPieChartBuilder.class, "2=8 5=4" },
                { R.id.dgt_toughness_distribution_button, ToughnessPieChartBuilder.class, "1=8 5=4" },
                { R.id.dgt_power_curve_button, PowerCurveBarChartBuilder.class, "2=8 5=4" },
                { R.id.dgt_toughness_curve_button, ToughnessCurveBarChartBuilder.class, "1=8 5=4" },
                { R.id.dgt_deck_card_distribution_button, DeckCardPieChartBuilder.class,
                        "Baneslayer Angel=4 Elite Vanguard=4 Forest=12 Lightning Bolt=4 Snapcaster Mage=4" },
                { R.id.dgt_card_rarity_button, DeckRarityPieChartBuilder.class, "Common=16 Mythic Rare=4 Rare=4 Uncommon=4" },
                // 16 lands for 16 spells, shared by the symbols
                { R.id.suggested_lands_dist_btn, SuggestedLandsPieChartBuilder.class, "Island=3 Mountain=3 Plains=10" },
                { R.id.deck_game_history_button, DeckHistoryPieChartBuilder.class, "Losses=1 Wins=3" } };
        // The cast of c[1] is unchecked, which is why the method carries @SuppressWarnings.
        for (Object[] c : charts)
            assertEquals(c[2], series(open((Integer) c[0], (Class<? extends Activity>) c[1])));
    }

    @Test
    public void powerPieShowsAShareAndPowerCurveOpensItsCards() throws Exception {
        Activity pie = open(R.id.dgt_power_distribution_button, PowerPieChartBuilder.class);
        GraphicalView view = chart(pie, R.id.chart);
        // Touching point 0 selects the power-2 slice, so the click that follows has a selection to
        // report.
        assertNotNull(touch(view, 0, 0));
        view.performClick();
        // 8 of the 12 creatures have power 2. 8/12 is 66.7%, and it is shown as 66, so the
        // percentage is truncated, not rounded.
        assertEquals(" (8)  Power - 2 : 66%", lastToast());

        Activity power = open(R.id.dgt_power_curve_button, PowerCurveBarChartBuilder.class);
        view = chart(power, R.id.chart);
        // Point 2 of the power curve is the power-2 bar, which holds the 8 Snapcaster Mages and
        // Elite Vanguards.
        assertEquals(8, touch(view, 0, 2).getValue(), 0);
        // The long click passes the power-curve group type and the group id "2" to the card list,
        // and the chart screen finishes itself.
        view.performLongClick();
        Intent cards = shadowOf(power).getNextStartedActivity();
        assertEquals(ManaCurveCardPerCost.TYPE_POWER_CURVE, cards.getStringExtra(ManaCurveCardPerCost.EXTRA_GROUP_TYPE));
        assertEquals("2", cards.getStringExtra(ManaCurveCardPerCost.EXTRA_GROUP_ID));
        assertTrue(power.isFinishing());
    }

    @Test
    public void manaCurveOpensTheCardsOfACost() throws Exception {
        Activity curve = open(R.id.dgt_mana_curve_button, ManaCurveStackedBarChartBuilder.class);
        GraphicalView view = chart(curve, R.id.chart);
        // cost 1: 4 Lightning Bolt (red, series 6) under 4 Elite Vanguard (white, series 3): the white segment tops at 8
        assertEquals(4, touch(view, 6, 1).getValue(), 0);
        assertEquals(8, touch(view, 3, 1).getValue(), 0);
        view.performLongClick();
        final Activity cards = follow(curve, 0, ManaCurveCardPerCost.class, false);
        final LinearLayout hand = (LinearLayout) cards.findViewById(R.id.drawSimHandLayout);
        // the white cards of cost 1
        waitFor(() -> hand.getChildCount() == 1 + 4);
    }

    @Test
    public void drawOddsOfACardAndOfACardType() throws Exception {
        Activity card = open(R.id.dgt_odds_card_button, CardOddsLineChartBuilder.class);
        // the first card is Baneslayer Angel: 4 of 28, at least one in the opening 7
        assertEquals(70.77, touch(chart(card, R.id.chart), 0, 0).getValue(), 0);

        Activity type = open(R.id.dgt_odds_card_type_button, CardTypesOddsLineChartBuilder.class);
        // the first type is Creature: 12 of 28; turn 2 draws 8 cards
        assertEquals(99.03, touch(chart(type, R.id.chart), 1, 0).getValue(), 0);
        // On turn 2, with 8 cards seen, it is 1 − C(16,8)/C(28,8) = 1 − 12870/3108105 ≈ 99.59%.
        assertEquals(99.59, touch(chart(type, R.id.chart), 1, 1).getValue(), 0);
    }

    @Test
    public void suggestedLandsSendTheDeckTypeToTheFeedbackScreen() throws Exception {
        Activity lands = open(R.id.suggested_lands_dist_btn, SuggestedLandsPieChartBuilder.class);
        AnalyticsFeedbackRequestActivity feedback =
                (AnalyticsFeedbackRequestActivity) follow(lands, R.id.feedback_btn, AnalyticsFeedbackRequestActivity.class);
        // The feedback text has to name the same deck type the analyzer gives for this deck.
        assertTrue(feedback.writeDeckToText().contains(
                "MTG Doctor says it is: " + MTGDeckAnalyzer.getInstance().getDeckType(deck)));
    }

    @Test
    public void gameSimulatorSortsEveryGameAndListsThem() throws Exception {
        // The simulation runs 20 games of 3 turns each. The results are read only once the button
        // is enabled again.
        final Activity sim = open(R.id.dgt_game_simulator_button, GamesSimulatorPieChartBuilder.class);
        ((EditText) sim.findViewById(R.id.game_simulator_game_amount_edit)).setText("20");
        ((EditText) sim.findViewById(R.id.game_simulator_turn_amount_edit)).setText("3");
        sim.findViewById(R.id.game_simulator_simulate_btn).performClick();
        // the button is enabled again once the results are shown
        waitFor(() -> sim.findViewById(R.id.game_simulator_simulate_btn).isEnabled());
        GraphicalView view = chart(sim, R.id.chart_show);
        int games = 0;
        SeriesSelection slice;
        // touch returns null past the last slice, so this loop adds up every slice. A total of 20
        // shows that each game was sorted into exactly one slice.
        for (int i = 0; (slice = touch(view, 0, i)) != null; i++)
            games += (int) slice.getValue();
        assertEquals(20, games);

        // The first slice is saved before the long click so its count can be compared with the
        // rows of the list that click opens.
        SeriesSelection first = touch(view, 0, 0);
        view.performLongClick();
        Activity list = follow(sim, 0, GameSimulationListViewerActivity.class, false);
        ListView rows = (ListView) list.findViewById(R.id.game_sim_list_results);
        assertEquals((int) first.getValue(), rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        final Activity game = follow(list, 0, GameSimulationViewerActivity.class, false);
        // the opening hand and 3 draws
        waitFor(() -> ((LinearLayout) game.findViewById(R.id.drawSimHandLayout)).getChildCount() == 1 + 10);
    }
}
