/*
 * Drives the rules browser. The topics screen fills an expandable list of topics, and a child
 * click starts the rules screen for the chosen subtopic, which lists its rules and subrules. Both
 * screens fill their lists asynchronously, so the helpers wait for an adapter before reading. Rows
 * are read by asking the adapter for a fresh view rather than from views on screen.
 */
package gdg.mtg.mtgdoctor.mtgrules.activities;

import static gdg.mtg.mtgdoctor.IoTestDecks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.mtgrules.interfaces.ITopic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MTGRulesActivityTest {

    /**
     * The adapter being set is taken as the end of the rules load.
     */
    private static ListView openRules(Intent intent) throws Exception {
        MTGRulesActivity rules = Robolectric.buildActivity(MTGRulesActivity.class, intent).setup().get();
        ListView list = rules.findViewById(R.id.lst_rules);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String text(ListView list, int row, int viewId) {
        // getView with a null convertView inflates a fresh row, so any position can be read
        // whether or not it is on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(viewId)).getText().toString();
    }

    private static ExpandableListView openTopics() throws Exception {
        MTGRulesTopicsActivity topics = Robolectric.buildActivity(MTGRulesTopicsActivity.class).setup().get();
        ExpandableListView list = topics.findViewById(R.id.elv_topics);
        waitFor(() -> list.getExpandableListAdapter() != null);
        return list;
    }

    @Test
    public void aSubtopicOpensItsRulesEachFollowedByItsSubrules() throws Exception {
        ExpandableListView topicList = openTopics();
        ExpandableListAdapter topics = topicList.getExpandableListAdapter();
        // Four top-level topics; group 0's text and group 3's ID are pinned here, and the glossary
        // test relies on group 3.
        assertEquals(4, topics.getGroupCount());
        assertEquals("Game Concepts", ((ITopic) topics.getGroup(0)).getText());
        assertEquals("Glossary", ((ITopic) topics.getGroup(3)).getID());

        MTGRulesTopicsActivity activity = (MTGRulesTopicsActivity) topicList.getContext();
        // The handler is called directly with a null view and a zero id, so it must work from the
        // group and child positions alone.
        activity.onChildClick(topicList, null, 0, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("100. General", started.getStringExtra(MTGRulesActivity.EXTRA_TITLE));

        ListView rules = openRules(started);
        ListAdapter adapter = rules.getAdapter();
        // Rule ids carry a trailing space, and the row at position 2 shows rule id "100.2 " with
        // subrule id "a".
        assertEquals(4, adapter.getCount());
        assertEquals("100.1 ", text(rules, 0, R.id.tv_rule_id));
        assertEquals("100.2 ", text(rules, 2, R.id.tv_rule_id));
        assertEquals("a", text(rules, 2, R.id.tv_subrule_id));
        assertTrue(text(rules, 3, R.id.tv_subrule_text).startsWith("A limited deck"));
    }

    @Test
    public void aScreenTurnedBeforeTheTopicsLoadedLoadsThemAgain() throws Exception {
        // The state saved while the first load still ran holds no topics.
        MTGRulesTopicsActivity topics = Robolectric.buildActivity(MTGRulesTopicsActivity.class).setup(new Bundle()).get();
        ExpandableListView list = topics.findViewById(R.id.elv_topics);
        waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void storedQuotesAndApostrophesReadBackAsTyped() throws Exception {
        ListView rules = openRules(MTGRulesActivity.getLaunchingIntent(
                RuntimeEnvironment.getApplication(), "1", "101", "101."));
        // The expected text has straight double quotes and an apostrophe, so whatever escaping was
        // applied when the rules were stored must be undone on reading.
        assertEquals("When one rule or effect lets something happen and another says it can't, the \"can't\" wins.",
                text(rules, 1, R.id.tv_rule_text));
    }

    @Test
    public void aGlossaryTermOpensItsDefinition() throws Exception {
        ExpandableListView topicList = openTopics();
        MTGRulesTopicsActivity activity = (MTGRulesTopicsActivity) topicList.getContext();
        // Group 3 is the glossary group, whose ID the first test checks.
        activity.onChildClick(topicList, null, 3, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();

        ListView rules = openRules(started);
        // A glossary term opens a single row, with the term in the rule-id view and its definition
        // in the rule-text view.
        assertEquals(1, rules.getAdapter().getCount());
        assertEquals("Haste", text(rules, 0, R.id.tv_rule_id));
        assertTrue(text(rules, 0, R.id.tv_rule_text).startsWith("A keyword ability"));
    }
}
