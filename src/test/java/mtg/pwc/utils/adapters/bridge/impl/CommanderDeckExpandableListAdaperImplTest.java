/*
 * Checks that the deck IoTestDecks builds under the name "Sideboarded" lists its sideboard cards
 * in the commander adapter's Sideboard group, with a counted header.
 */
package mtg.pwc.utils.adapters.bridge.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.IoTestDecks;
import gdg.mtg.mtgdoctor.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommanderDeckExpandableListAdaperImplTest {

    @Test
    public void sideboardCardsAreListedAndCountedInTheSideboardGroup() {
        Application app = RuntimeEnvironment.getApplication();
        CommanderDeckExpandableListAdaperImpl groups = new CommanderDeckExpandableListAdaperImpl(app, IoTestDecks.build(app, "Sideboarded"));
        // The group index is looked up by name in GROUP_TYPES rather than written in.
        int sideboard = Arrays.asList(CommanderDeckExpandableListAdaperImpl.GROUP_TYPES).indexOf("Sideboard");
        assertEquals(2, groups.getChildrenCount(sideboard));
        // The header shows 5 while the group holds 2 entries, so its number is not the entry
        // count.
        TextView header = groups.getGroupView(sideboard, false, null, new FrameLayout(app)).findViewById(R.id.deck_group_card_type);
        assertEquals("Sideboard (5)", header.getText().toString());
    }
}
