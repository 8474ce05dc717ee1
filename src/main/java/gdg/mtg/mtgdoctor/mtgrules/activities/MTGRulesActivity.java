/*
 * Shows a list of rules chosen by the launching intent: either one glossary entry passed as a
 * parcelable, or the rules for one topic and subtopic pair read from the rules database. onCreate
 * reads the extras, then either reuses a list restored from the saved instance state or starts
 * DBLoadRuleTask. That task shows a progress dialog, queries off the main thread and hands its
 * result back through setListAdapter and hideProgress. setListAdapter keeps the list in
 * mLastResults so onSaveInstanceState can store it, and a rotation or restart rebuilds the screen
 * without another query.
 */
package gdg.mtg.mtgdoctor.mtgrules.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.mtgrules.adapters.RulesListAdapter;
import gdg.mtg.mtgdoctor.mtgrules.database.MTGRulesDBHelper;
import gdg.mtg.mtgdoctor.mtgrules.interfaces.IGlossaryItem;
import gdg.mtg.mtgdoctor.mtgrules.interfaces.IRule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.fragments.ProgressDialogFragment;

public class MTGRulesActivity
        extends FragmentActivity
        implements AdapterView.OnItemClickListener
{
    /**
     * Extra keys read by onCreate. Build intents with getLaunchingIntent so the keys and value
     * types match: strings for topic, subtopic and title, and a parcelable for the glossary item.
     */
    public static final String EXTRA_GLOSSARY_ITEM = "GLOSS_ITEM";
    public static final String EXTRA_SUBTOPIC_ID = "SUBTOPIC";
    public static final String EXTRA_TOPIC_ID = "TOPIC";
    public static final String EXTRA_TITLE = "TITLE";
    /**
     * Bundle key under which the loaded rule list survives configuration changes.
     */
    public static final String KEY_LOADED_RULES = "RULES";

    private ProgressDialogFragment m_progressFrag;
    private ListView mRulesList;

    /**
     * The list currently shown. It stays null until a load finishes or a saved list is restored,
     * and it is saved as is.
     */
    private ArrayList<IRule> mLastResults;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rules_rules_activity);

        Intent intent = getIntent();
        if (intent == null)
        {
            // Without an intent there is nothing to load, so the screen closes at once.
            finish();
        }
        else
        {
            // determine what to load...
            String title;
            String topicID;
            String subtopicID;
            IGlossaryItem glossItem = null;
            if (intent.hasExtra(EXTRA_TITLE))
            {
                title = intent.getStringExtra(EXTRA_TITLE);
            }
            else
            {
                title = getString(R.string.title_activity_rule_rules_default);
            }
            setTitle(title);

            // When the topic or subtopic extra is absent, the fixed defaults below are used. The
            // glossary intent sets neither, so it always gets these defaults, which the task then
            // ignores.
            if (intent.hasExtra(EXTRA_TOPIC_ID))
            {
                topicID = intent.getStringExtra(EXTRA_TOPIC_ID);
            }
            else
            {
                topicID = "1";
            }

            if (intent.hasExtra(EXTRA_SUBTOPIC_ID))
            {
                subtopicID = intent.getStringExtra(EXTRA_SUBTOPIC_ID);
            }
            else
            {
                subtopicID = "100";
            }

            if (intent.hasExtra(EXTRA_GLOSSARY_ITEM))
            {
                // When this item is present, DBLoadRuleTask uses it instead of the topic and
                // subtopic.
                glossItem = intent.getParcelableExtra(EXTRA_GLOSSARY_ITEM);
            }

            // Must exist before the task starts, because onPreExecute shows this fragment through
            // showProgress.
            m_progressFrag = ProgressDialogFragment.newInstance(R.string.mtg_rules_loading_rules);
            mRulesList = (ListView) findViewById(R.id.lst_rules);
            mRulesList.setOnItemClickListener(null);

            // CHECK FOR RESTART/REORIENTATION SIGNAL
            if (savedInstanceState != null)
            {
                // Restores the list stored by onSaveInstanceState. A null here means the previous
                // instance had nothing loaded, so the code falls through to a fresh query.
                mLastResults = savedInstanceState.getParcelableArrayList(KEY_LOADED_RULES);
            }

            if (mLastResults != null)
            {
                // we have loaded rules before, just set these bad boys up
                setListAdapter(mLastResults);
            }
            else
            {
                DBLoadRuleTask task = new DBLoadRuleTask(this, topicID, subtopicID, glossItem);
                task.execute();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores null when nothing has loaded yet, which onCreate reads back as a signal to load
        // again.
        outState.putParcelableArrayList(KEY_LOADED_RULES, mLastResults);
    }

    public void setListAdapter(final List<IRule> outRules)
    {
        // The cast means the list passed in must be an ArrayList or null, because mLastResults is
        // later saved with putParcelableArrayList.
        mLastResults = (ArrayList<IRule>) outRules;
        mRulesList.setAdapter(new RulesListAdapter(getApplicationContext(), outRules));
    }

    public void showProgress()
    {
        ProgressDialogFragment.startProgress(m_progressFrag, getSupportFragmentManager());
    }

    public void hideProgress()
    {
        ProgressDialogFragment.stopProgress(m_progressFrag);
    }

    /**
     * Intent for a topic and subtopic listing. Both IDs go to the rules query, and the title
     * becomes the screen title.
     */
    public static Intent getLaunchingIntent(Context context, String topicID, String subTopicID, String title)
    {
        Intent outIntent = new Intent(context, MTGRulesActivity.class);
        outIntent.putExtra(EXTRA_TOPIC_ID, topicID);
        outIntent.putExtra(EXTRA_SUBTOPIC_ID, subTopicID);
        outIntent.putExtra(EXTRA_TITLE, title);

        return outIntent;
    }

    /**
     * Intent for a single glossary entry. No topic or subtopic extras are set, so onCreate falls
     * back to its defaults, which the glossary path never uses.
     */
    public static Intent getLaunchingIntent(Context context,
                                            IGlossaryItem item,
                                            String title)
    {
        Intent outIntent = new Intent(context, MTGRulesActivity.class);
        outIntent.putExtra(EXTRA_TITLE, title);
        outIntent.putExtra(EXTRA_GLOSSARY_ITEM, item);

        return outIntent;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
    }

    /**
     * Loads rules off the main thread. It holds the activity only weakly, so a destroyed activity
     * can be collected while the query runs, and each callback skips UI work once the activity is
     * gone.
     */
    private static class DBLoadRuleTask extends AsyncTask<Void,Void,List<IRule>>
    {
        private final WeakReference<MTGRulesActivity> mActivity;
        private String mTopic;
        private String mSubtopic;
        private IGlossaryItem mGlossaryItem;

        /**
         * Constructor with no glossary item, so a task built with it always queries the database.
         */
        public DBLoadRuleTask(MTGRulesActivity activity, String topic, String subtopic)
        {
            this(activity, topic, subtopic, null);
        }

        public DBLoadRuleTask(MTGRulesActivity activity, String topic, String subtopic, IGlossaryItem glossaryItem)
        {
            mActivity = new WeakReference<>(activity);
            mGlossaryItem = glossaryItem;
            mTopic = topic;
            mSubtopic = subtopic;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            MTGRulesActivity activity = mActivity.get();
            if (activity != null)
            {
                activity.showProgress();
            }
        }

        @Override
        protected List<IRule> doInBackground(Void... voids)
        {
            MTGRulesActivity activity = mActivity.get();
            List<IRule> outRules;
            // With the activity gone there is no context for the database, so null is returned and
            // onPostExecute does nothing with it.
            if (activity == null)
            {
                outRules = null;
            }
            else
            {
                Context appContext = activity.getApplicationContext();
                outRules = new ArrayList<>();
                // A glossary item is shown as the only row, without any database access.
                if (mGlossaryItem != null)
                {
                    outRules.add(mGlossaryItem);
                }
                else
                {
                    // The helper is opened before the query and closed after getRules returns, all
                    // on this background thread. getRules receives the new empty list, and its
                    // return value becomes the result.
                    MTGRulesDBHelper helper = new MTGRulesDBHelper(appContext);
                    helper.tryDBOpen();
                    outRules = helper.getRules(mTopic, mSubtopic, outRules);
                    helper.close();
                }
            }

            return outRules;
        }

        @Override
        protected void onPostExecute(List<IRule> outRules)
        {
            super.onPostExecute(outRules);
            MTGRulesActivity activity = mActivity.get();
            if (activity != null)
            {
                // The adapter is set before the dialog is dismissed. Both steps are skipped when
                // the activity has been destroyed, and the result is then dropped.
                activity.setListAdapter(outRules);
                activity.hideProgress();
            }
        }
    }
}
