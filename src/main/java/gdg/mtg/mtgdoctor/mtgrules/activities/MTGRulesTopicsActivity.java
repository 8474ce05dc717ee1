/*
 * Shows the rules topics as an expandable list, where each topic is a group and its subtopics are
 * the children, with a Glossary topic appended at the end. On first start, DBLoaderTask reads all
 * topics, subtopics and glossary entries from the rules database in the background and builds the
 * adapter. setListAdapter then copies the topic list and subtopic map back from the adapter so
 * onSaveInstanceState can store them. After a restart, onCreate reads the topics and each topic's
 * subtopic list back from the bundle and rebuilds the adapter without a query. Tapping a subtopic
 * opens MTGRulesActivity, either for that subtopic's rules or for a glossary entry.
 */
package gdg.mtg.mtgdoctor.mtgrules.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.mtgrules.adapters.TopicsExpandableAdapter;
import gdg.mtg.mtgdoctor.mtgrules.baseimp.BasicGlossary;
import gdg.mtg.mtgdoctor.mtgrules.database.MTGRulesDBHelper;
import gdg.mtg.mtgdoctor.mtgrules.interfaces.IGlossaryItem;
import gdg.mtg.mtgdoctor.mtgrules.interfaces.ISubtopic;
import gdg.mtg.mtgdoctor.mtgrules.interfaces.ITopic;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mtg.pwc.utils.fragments.ProgressDialogFragment;

public class MTGRulesTopicsActivity
        extends FragmentActivity
        implements ExpandableListView.OnChildClickListener, AdapterView.OnItemClickListener
{
    private ProgressDialogFragment m_progressFrag;
    /**
     * Subtopic lists keyed by topic ID. The same IDs serve as bundle keys when saving and
     * restoring.
     */
    private HashMap<String,List<ISubtopic>> mSubtopicMap;
    /**
     * Group list for the adapter, including the appended glossary topic.
     */
    private List<ITopic> mTopics;

    ExpandableListView mTopicListView;
    private static final String KEY_LAST_TOPICS = "KEY_TOPICS";

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rules_topics_activity);

        mTopicListView = (ExpandableListView) findViewById(R.id.elv_topics);
        m_progressFrag = ProgressDialogFragment.newInstance(R.string.mtg_rules_loading_rules);

        mTopicListView.setOnChildClickListener(this);
        mTopicListView.setOnItemClickListener(this);

        if (savedInstanceState != null)
        {
            // A null here means no topics were saved, so the data is loaded from the database
            // instead.
            mTopics = savedInstanceState.getParcelableArrayList(KEY_LAST_TOPICS);

            if (mTopics != null)
            {
                mSubtopicMap =  new HashMap<>();

                for (int i = 0; i < mTopics.size(); i++)
                {
                    ITopic tempTopic = mTopics.get(i);
                    // Each topic ID is read only once, even if it repeats. Its list is looked up
                    // under the key onSaveInstanceState wrote for that ID and comes back null if
                    // none was saved.
                    if (!mSubtopicMap.containsKey(tempTopic.getID()))
                    {
                        List<ISubtopic> tempList = savedInstanceState.getParcelableArrayList(tempTopic.getID());
                        mSubtopicMap.put(tempTopic.getID(), tempList);
                    }
                }

                TopicsExpandableAdapter topicsAdapter = new TopicsExpandableAdapter(getApplicationContext(), mTopics, mSubtopicMap);
                setListAdapter(topicsAdapter);
            }
            else
            {
                // Saved state with no topics gets a fresh load, just like a first start. This
                // happens, for example, when the previous instance was rotated before loading
                // finished.
                new DBLoaderTask(this).execute();
            }
        }
        else
        {
            new DBLoaderTask(this).execute();
        }
    }

    public void setListAdapter(TopicsExpandableAdapter adapter)
    {
        mTopicListView.setAdapter(adapter);
        // The fields are taken from the adapter, so what is saved always matches what is
        // displayed.
        mSubtopicMap = adapter.getSubtopicMap();
        mTopics = adapter.getTopics();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Topics go under a fixed key and each subtopic list under its topic ID, the same keys
        // onCreate reads back. The raw ArrayList casts require the stored lists to be ArrayLists.
        outState.putParcelableArrayList(KEY_LAST_TOPICS, (ArrayList)mTopics);
        if (mSubtopicMap != null)
        {
            for (String key : mSubtopicMap.keySet())
            {
                outState.putParcelableArrayList(key, (ArrayList)mSubtopicMap.get(key));
            }
        }
    }

    public void showProgress()
    {
        ProgressDialogFragment.startProgress(m_progressFrag, getSupportFragmentManager());
    }

    public void hideProgress()
    {
        ProgressDialogFragment.stopProgress(m_progressFrag);
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView,
                                View view,
                                int groupPosition,
                                int childPosition,
                                long id)
    {
        // Only clicks from the topics list are acted on, yet clicks from other lists are still
        // reported as handled.
        if (expandableListView.getId() == R.id.elv_topics)
        {
            ExpandableListAdapter adapter = expandableListView.getExpandableListAdapter();
            Object child = adapter.getChild(groupPosition, childPosition);

            // Returning false leaves clicks on children that are not subtopics to the list's
            // default handling.
            if (!(child instanceof ISubtopic))
            {
                return false;
            }
            ISubtopic clickedTopic = (ISubtopic) child;
            if (clickedTopic != null)
            {
                Intent rulesIntent;
                // A glossary entry opens a single-entry screen titled with its ID. Any other
                // subtopic opens a query by parent topic ID and subtopic ID; for ID "100" and text
                // "General" the title is "100. General".
                if (clickedTopic instanceof IGlossaryItem)
                {
                    rulesIntent = MTGRulesActivity.getLaunchingIntent(this,
                            (IGlossaryItem) clickedTopic,
                            clickedTopic.getID());
                }
                else
                {
                    rulesIntent = MTGRulesActivity.getLaunchingIntent(this,
                            clickedTopic.getParentID(),
                            clickedTopic.getID(),
                            clickedTopic.getID() + ". " + clickedTopic.getText());
                }
                startActivity(rulesIntent);
            }
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l)
    {
    }

    /**
     * Builds the whole adapter off the main thread. It holds the activity weakly so a destroyed
     * activity is not kept alive, and the callbacks skip UI work once it is gone.
     */
    private static class DBLoaderTask extends AsyncTask<Void,Void, TopicsExpandableAdapter>
    {
        private final WeakReference<MTGRulesTopicsActivity> mActivity;

        public DBLoaderTask(MTGRulesTopicsActivity activity)
        {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            MTGRulesTopicsActivity activity = mActivity.get();
            if (activity !=null)
            {
                activity.showProgress();
            }
        }

        @Override
        protected TopicsExpandableAdapter doInBackground(Void... voids)
        {
            // Returns null when the activity is gone, since no context is then available for the
            // database.
            MTGRulesTopicsActivity activity = mActivity.get();
            TopicsExpandableAdapter adapter;
            if (activity == null)
            {
                adapter = null;
            }
            else {
                Context appContext = activity.getApplicationContext();
                MTGRulesDBHelper helper = new MTGRulesDBHelper(appContext);
                helper.tryDBOpen();

                // This list must be modifiable, because the glossary topic is appended to it next.
                List<ITopic> topicList = helper.getAllTopics();

                // add glossary
                String glossTopic = "Glossary";
                // Appended after the database topics, so the glossary appears last in the list.
                topicList.add(new BasicGlossary(glossTopic, ""));

                HashMap<String, List<ISubtopic>> subtopicMap = (HashMap<String, List<ISubtopic>>) helper.getAllSubtopics();
                // The map is passed in and any return value is ignored. Glossary children
                // therefore reach the adapter only through entries this call puts into
                // subtopicMap.
                helper.getGlossarySubtopics(subtopicMap);

                // The helper is closed before the adapter is built, so the adapter works only from
                // the lists and map already loaded.
                helper.close();
                adapter = new TopicsExpandableAdapter(appContext, topicList, subtopicMap);
            }

            return adapter;
        }

        @Override
        protected void onPostExecute(TopicsExpandableAdapter expandableListAdapter)
        {
            super.onPostExecute(expandableListAdapter);
            MTGRulesTopicsActivity activity = mActivity.get();
            {
                if (activity != null)
                {
                    // Installs the adapter before hiding the progress dialog. setListAdapter also
                    // refreshes the fields that onSaveInstanceState stores.
                    activity.setListAdapter(expandableListAdapter);
                    activity.hideProgress();
                }
            }
        }
    }
}
