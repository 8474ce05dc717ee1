/*
 * Adapts the activity's list of response lists to an ExpandableListView, with one group per inner
 * list and one child per response. Group headers are inflated from a layout, and child rows come
 * from each response's own getView. Group 0 is labelled as the deck and group 1 as the sideboard,
 * with the response count appended when the group is not empty.
 */
package gdg.mtg.mtgdoctor.legality;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.legality.responses.LegalityResponse;

import java.util.ArrayList;

import mtg.pwc.utils.MTGDeck;

public class LegalityExpandableListAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private ArrayList<ArrayList<LegalityResponse>> m_LegalityResponses;
	private MTGDeck deckToDisplay;

	   public LegalityExpandableListAdapter(Context context, ArrayList<ArrayList<LegalityResponse>> validityResponses) 
	   {
	      this.context = context;
	      m_LegalityResponses = validityResponses;
	   }

	   @Override
	   public Object getChild(int parernt, int child) {
		   return m_LegalityResponses.get(parernt).get(child);
	   }

	   @Override
	   public long getChildId(int groupPosition, int childPosition) {
	      // Every child reports id 0, which matches hasStableIds returning false.
	      return 0;
	   }

	   @Override
	   public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	      LayoutInflater inflater = (LayoutInflater) context
	          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      // The convertView argument is ignored, so every row is freshly built by its response.
	      View row = m_LegalityResponses.get(groupPosition).get(childPosition).getView(parent, context);
			
	      return row;
	   }

	   @Override
	   public int getChildrenCount(int groupPosition) {
	      return m_LegalityResponses.get(groupPosition).size();
	   }

	   @Override
	   public Object getGroup(int groupPosition) {
	      return m_LegalityResponses.get(groupPosition);
	   }

	   @Override
	   public int getGroupCount() {
	      return m_LegalityResponses.size();
	   }

	   @Override
	   public long getGroupId(int groupPosition) {
	      return groupPosition;
	   }

	   @Override
	   public View getGroupView(int groupPosition, boolean isExpanded,
	       View convertView, ViewGroup parent) {
	   	LayoutInflater layoutInflater = 
	          (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      // Inflated anew on every call, so the count appended below always starts from the
	      // layout's own text and never piles up across redraws.
	      convertView = layoutInflater.inflate(R.layout.legality_checker_response_group, parent, false);
	      

			TextView tvGroupName = (TextView) convertView.findViewById(R.id.legality_group_type);
			
			int count = m_LegalityResponses.get(groupPosition).size();
			
			// Groups after index 1 keep the text from the layout.
			if(groupPosition == 0)
			{
				tvGroupName.setText(R.string.legality_deck);	
			}
			else if(groupPosition == 1)
			{
				tvGroupName.setText(R.string.legality_sideboard);
			}
			
			// Example: three deck responses give the deck label followed by " (3)", and an empty
			// group shows the label alone.
			tvGroupName.setText(tvGroupName.getText() + "" + (count > 0 ? (" (" + count + ")") : ""));
	      return convertView;
	   }


	   @Override
	   public boolean hasStableIds() {
	      return false;
	   }
	   
	   @Override
	   public boolean isChildSelectable(int groupPosition, int childPosition) {
	      // Rows must be selectable for the activity's onChildClick to receive taps.
	      return true;
	   }
}
