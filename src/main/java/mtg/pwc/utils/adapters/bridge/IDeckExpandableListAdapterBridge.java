/*
 * Declares what an expandable deck list needs from its data side. That covers group and child
 * counts and lookup, building the group header and card row views, item ids, and deck edits such
 * as removing a card from a group or changing its quantity.
 */
package mtg.pwc.utils.adapters.bridge;

import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import mtg.pwc.utils.MTGCard;

public interface IDeckExpandableListAdapterBridge {
	int getTotalCard(Map<MTGCard,Integer> hMap);
	void refreshCards();
	Map<MTGCard,Integer> getGroupCards(int groupPosition);
	void removeCardFromGroup(int groupPosition, MTGCard card);
	int getChildrenCount(int groupPosition);
	Object getGroup(int groupPosition);
	Object getChild(int groupPosition, int childPosition);
	boolean hasStableIds();
	View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);
	long getGroupId(int groupPosition);
	int getGroupCount();
	long getChildId(int groupPosition, int childPosition);
	boolean isChildSelectable(int groupPosition, int childPosition);
	View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent);	
	public void updateCardAmount(int parentPosition, MTGCard childCard, int newQty);
}
