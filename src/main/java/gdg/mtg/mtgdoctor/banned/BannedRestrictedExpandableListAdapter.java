/*
 * Feeds an expandable list with two groups, banned then restricted, for one format name fixed at
 * construction. Each call asks the card set information singleton for that group's name array
 * again, so counts, rows and headers follow whatever it returns at that moment. A null array
 * counts as an empty group: it has zero children, its child value is an empty string, and its
 * header shows no count.
 */
package gdg.mtg.mtgdoctor.banned;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.search.CardSetInformationManager;

public class BannedRestrictedExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private String m_formatName;

    public BannedRestrictedExpandableListAdapter(Context context, String formatName) {
        this.context = context;
        m_formatName = formatName;
    }

    /**
     * Maps group 0 to the banned heading and group 1 to the restricted heading; any other position
     * gives an empty name.
     */
    private String getGroupName(int groupPosition)
    {
        String groupName = "";
        if (groupPosition == 0)
        {
            groupName = "Banned Cards";
        } else if (groupPosition == 1) {
            groupName = "Restricted Cards";
        }
        return groupName;
    }

    /**
     * Returns null for any position other than 0 or 1, and also when the singleton has no list for
     * the format.
     */
    private String[] getCardList(int groupPosition)
    {
        String[] cardList = null;
        if (groupPosition == 0)
        {
            cardList = CardSetInformationManager.getInstance().getBannedCardsInFormat(m_formatName);
        } else if (groupPosition == 1) {
            cardList = CardSetInformationManager.getInstance().getRestrictedCardsInFormat(m_formatName);
        }

        return cardList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String[] cardList = getCardList(groupPosition);
        String cardName = "";
        if (cardList != null)
        {
            // childPosition is used as an array index without a bounds check, so it must be below
            // getChildrenCount for this group.
            cardName = cardList[childPosition];
        }
        return cardName;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child and group reports ID 0, which goes with hasStableIds returning false.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so a row never shows
        // text left over from an earlier item.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.banned_restricted_child, parent, false);
        TextView textView = rowView.findViewById(R.id.card_name_view);
        String[] cardList = getCardList(groupPosition);
        if (cardList != null)
        {
            textView.setText(cardList[childPosition]);
        }
        return rowView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String[] cardList = getCardList(groupPosition);
        int children = 0;
        if (cardList != null)
        {
            children = cardList.length;
        }
        return children;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group object is the card name array itself, or null.
        return getCardList(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Fixed at two, so both headers appear even when a list is missing.
        return 2;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.banned_restricted_group, parent, false);
        TextView textView = rowView.findViewById(R.id.group_type);
        String[] cardList = getCardList(groupPosition);
        String combinedString = getGroupName(groupPosition);
        if (cardList != null)
        {
            // The header shows the list length; a twelve-name banned array gives "Banned Cards
            // (12)". With a null list only the heading is shown.
            combinedString += " (" + cardList.length + ")";
        }
        textView.setText(combinedString);
        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the activity's child click handler to be called.
        return true;
    }

}
