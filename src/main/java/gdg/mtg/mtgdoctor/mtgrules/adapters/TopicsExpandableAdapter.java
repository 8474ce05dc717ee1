/*
 * Feeds a two-level expandable list in which the groups are topics and each topic's children are
 * the subtopics stored under that topic's ID in a map. getChildrenCount and getChild both resolve
 * the topic through getGroup and then look up its ID in the map, so every topic in the list needs
 * a map entry. Group and child rows are recycled through view holders kept as each view's tag.
 * Observer registration does nothing, every ID is 0 and isEmpty always returns false, so the list
 * is not told when the data changes.
 */
package gdg.mtg.mtgdoctor.mtgrules.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.mtgrules.interfaces.IGlossaryItem;
import gdg.mtg.mtgdoctor.mtgrules.interfaces.ISubtopic;
import gdg.mtg.mtgdoctor.mtgrules.interfaces.ITopic;

import java.util.HashMap;
import java.util.List;

public class TopicsExpandableAdapter implements ExpandableListAdapter {

    private Context mContext;
    private List<ITopic> mTopics;
    /**
     * Keyed by topic ID; each list holds the children of that topic in display order.
     */
    private HashMap<String, List<ISubtopic>> mSubtopicMap;

    private LayoutInflater mInflater;

    public TopicsExpandableAdapter(Context context,
                                   List<ITopic> topics,
                                   HashMap<String, List<ISubtopic>> subtopicsMap) {
        mContext = context;
        mTopics = topics;
        mSubtopicMap = subtopicsMap;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<ITopic> getTopics() {
        return mTopics;
    }

    public HashMap<String, List<ISubtopic>> getSubtopicMap() {
        return mSubtopicMap;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getGroupCount() {
        return mTopics.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ITopic topic = (ITopic)getGroup(groupPosition);
        // A topic with no entry in the map makes get return null and this line throw a
        // NullPointerException.
        return mSubtopicMap.get(topic.getID()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mTopics.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ITopic topic = (ITopic)getGroup(groupPosition);
        return mSubtopicMap.get(topic.getID()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child IDs are all 0, which is why hasStableIds returns false.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                              ViewGroup parent) {
        TopicViewHolder holder;
        // A new row is inflated only when there is no recycled view; the holder caches the three
        // lookups so later reuse skips findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.rules_topic_view, parent, false);
            holder = new TopicViewHolder();
            holder.id            = (TextView)convertView.findViewById(R.id.tv_topic_id);
            holder.text          = (TextView)convertView.findViewById(R.id.tv_topic_text);
            holder.separator     = (TextView)convertView.findViewById(R.id.tv_topic_sep);
            convertView.setTag(holder);
        }
        else {
            // A recycled view carries the holder that was attached when it was first inflated.
            holder = (TopicViewHolder)convertView.getTag();
        }

        ITopic currTopic = (ITopic)getGroup(groupPosition);

        holder.id.setText(currTopic.getID());
        holder.text.setText(currTopic.getText());

        // The separator is hidden when the topic has no text, so a topic with text "" shows only
        // its ID.
        if (currTopic.getText().length() <= 0) {
            holder.separator.setVisibility(View.GONE);
        }
        else {
            // Visibility is set in both branches because a recycled row may still have the
            // separator hidden from an earlier topic.
            holder.separator.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        SubtopicViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.rules_subtopic_view, parent, false);
            holder = new SubtopicViewHolder();
            holder.id            = (TextView)convertView.findViewById(R.id.tv_subtopic_id);
            holder.text          = (TextView)convertView.findViewById(R.id.tv_subtopic_text);
            holder.separator     = (TextView)convertView.findViewById(R.id.tv_subtopic_sep);

            convertView.setTag(holder);
        }
        else {
            holder = (SubtopicViewHolder)convertView.getTag();
        }

        ISubtopic subtopic = (ISubtopic)getChild(groupPosition, childPosition);

        holder.id.setText(subtopic.getID());

        String text = subtopic.getText();
        // Glossary entries show only their ID; blanking the text also hides the separator below.
        if (subtopic instanceof IGlossaryItem) {
            text = "";
        }
        holder.text.setText(text);


        // As with groups, both branches run so a reused row does not keep the previous child's
        // separator state.
        if (text.length() <= 0) {
            holder.separator.setVisibility(View.GONE);
        }
        else {
            holder.separator.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Returns false even when the topic list is empty.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Combined IDs are 0 for every child, matching the zero IDs above.
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    /**
     * Caches the three text views of a topic row.
     */
    static class TopicViewHolder {
        TextView id;
        TextView text;
        TextView separator;
    }

    /**
     * Caches the three text views of a subtopic row.
     */
    static class SubtopicViewHolder {
        TextView id;
        TextView text;
        TextView separator;
    }
}
