/*
 * Runs the deck legality check on decks built from "count x multiverse id" strings and checks its
 * verdict and reasons. `check` opens the screen from the diagnosis screen, picks a format by its
 * label and waits until the status text is filled in. Reasons sit in the first group of an
 * expandable list. Each test ends by closing the screen.
 */
package gdg.mtg.mtgdoctor.legality;

import static gdg.mtg.mtgdoctor.AnalysisTestSupport.activeDeck;
import static gdg.mtg.mtgdoctor.AnalysisTestSupport.close;
import static gdg.mtg.mtgdoctor.AnalysisTestSupport.open;
import static gdg.mtg.mtgdoctor.IoTestDecks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.legality.responses.LegalityResponseCardNotInFormat;
import gdg.mtg.mtgdoctor.legality.responses.LegalityResponseDeckSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeckLegalityCheckActivityTest {

    /** Opens the check from the diagnosis screen, picks the format and waits for the verdict. */
    private static DeckLegalityCheckActivity check(String format) throws Exception {
        final DeckLegalityCheckActivity check =
                (DeckLegalityCheckActivity) open(R.id.dgt_deck_legality_btn, DeckLegalityCheckActivity.class);
        Spinner formats = (Spinner) check.findViewById(R.id.legality_format_list);
        // The labels are copied out so the format can be found by name. A name that is not listed
        // gives position -1.
        String[] choices = new String[formats.getCount()];
        for (int i = 0; i < choices.length; i++)
            choices[i] = (String) formats.getItemAtPosition(i);
        formats.setSelection(Arrays.asList(choices).indexOf(format));
        final TextView status = (TextView) check.findViewById(R.id.legality_status_text);
        // The verdict is written asynchronously, and any text in the status view means the check
        // is done.
        waitFor(() -> status.getText().length() > 0);
        return check;
    }

    @Test
    public void aShortDeckWithACardOutOfTheFormatIsIllegalAndATapOpensTheCard() throws Exception {
        // Baneslayer Angel is only in Magic 2010; Standard here is Innistrad
        activeDeck("4x191902", "4x227676", "12x230105");
        DeckLegalityCheckActivity check = check("Standard");
        assertEquals("Illegal", ((TextView) check.findViewById(R.id.legality_status_text)).getText().toString());
        ExpandableListView reasons = (ExpandableListView) check.findViewById(R.id.legality_repsonse_list);
        ExpandableListAdapter adapter = reasons.getExpandableListAdapter();
        // The first group holds both reasons, deck size first and the card out of format second,
        // and the second group is empty.
        assertEquals(2, adapter.getChildrenCount(0));
        assertTrue(adapter.getChild(0, 0) instanceof LegalityResponseDeckSize);
        assertTrue(adapter.getChild(0, 1) instanceof LegalityResponseCardNotInFormat);
        assertEquals(0, adapter.getChildrenCount(1));

        reasons.expandGroup(0);
        // Running the looper lays out the expanded rows before the click.
        shadowOf(Looper.getMainLooper()).idle();
        // Flat position 2 counts the group header as 0 and the deck-size reason as 1, so it is the
        // out-of-format card's row.
        reasons.performItemClick(null, 2, 0);
        assertEquals("gdg.mtg.mtgdoctor.DeckEditCardCopiesActivity_v2",
                shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        // The tap makes Baneslayer Angel the active card before the copies editor opens.
        assertEquals("Baneslayer Angel", MTGDeckManager.getInstance().getActiveCard().getCardName());
        close(check);
    }

    @Test
    public void sixtyInnistradCardsAreLegalInStandard() throws Exception {
        // Nine cards at four copies plus 24 of one more make 60 cards, all from Innistrad.
        activeDeck("4x230001", "4x230002", "4x230003", "4x230004", "4x230005", "4x227676", "4x230006", "4x230008",
                "4x230009", "24x230105");
        DeckLegalityCheckActivity check = check("Standard");
        assertEquals("Legal", ((TextView) check.findViewById(R.id.legality_status_text)).getText().toString());
        close(check);
    }

    @Test
    public void aBannedCardIsReportedInItsFormat() throws Exception {
        // 1 + 59 = 60 cards, one of them Black Lotus.
        activeDeck("1x150003", "59x191954");
        DeckLegalityCheckActivity check = check("Commander");
        ExpandableListView reasons = (ExpandableListView) check.findViewById(R.id.legality_repsonse_list);
        ExpandableListAdapter adapter = reasons.getExpandableListAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getChildrenCount(0); i++)
            rows.add(((TextView) adapter.getChildView(0, i, false, null, reasons).findViewById(R.id.legality_response_card_name)).getText().toString());
        // The row labels are the failure message, so a miss shows what the check did report.
        assertTrue(rows.toString(), rows.contains("Banned: Black Lotus"));
        close(check);
    }

    @Test
    public void aCommanderDeckWithADoubledCardKeepsItsCommander() throws Exception {
        // 1 + 2 + 97 = 100 cards, with 191911 held twice.
        MTGDeck deck = activeDeck("1x230011", "2x191911", "97x191954");
        deck.setCommanderId("230011");
        DeckLegalityCheckActivity check = check("Commander");
        // Checking the deck must leave the commander chosen before it unchanged.
        assertEquals("230011", deck.getCommanderId());
        close(check);
    }
}
