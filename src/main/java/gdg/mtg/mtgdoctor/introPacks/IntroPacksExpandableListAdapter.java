/*
 * Feeds an ExpandableListView with prebuilt decks grouped by set, picking intro or event decks
 * from the activity's current deck type when constructed. Set names are copied into an array once,
 * so a group position indexes that array and a child position indexes that set's deck list. Each
 * group row and deck row carries a button that starts a set or single-deck load.
 */
package gdg.mtg.mtgdoctor.introPacks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import mtg.pwc.utils.loaders.MTGPreBuiltDeckLoader;
import mtg.pwc.utils.loaders.MTGPrebuiltDeck;

/**
 * Expandable list adapter for intro packs
 *
 */
public class IntroPacksExpandableListAdapter extends BaseExpandableListAdapter 
{
	private Context m_context; // context
	
	/**
	 * Filled from the map's key order at construction; the map is a LinkedHashMap, so groups
	 * follow its insertion order.
	 */
	private String[] m_setArr; // array containing the set names
	
	private LinkedHashMap<String, ArrayList<MTGPrebuiltDeck>> m_preBuiltDecks; // decks stored under corresponding set names
	
	public IntroPacksExpandableListAdapter(Context context)
	{
		super();
		
		m_context = context;
		
		// LoadIntroPacksActivity.m_currDeckType must already be set, as openActivity or onCreate
		// does, because m_setArr is built from the map chosen here.
		if(LoadIntroPacksActivity.m_currDeckType.equals(LoadIntroPacksActivity.INTRO_DECK_TYPES.INTRO_DECK))
		{
			m_preBuiltDecks = MTGPreBuiltDeckLoader.getInstance().getPreBuiltDecks();
		}
		else if(LoadIntroPacksActivity.m_currDeckType.equals(LoadIntroPacksActivity.INTRO_DECK_TYPES.EVENT_DECK))
		{
			m_preBuiltDecks = MTGPreBuiltDeckLoader.getInstance().getEventDecks();
		}
		
		// Sets added to the map later do not appear, since group count and positions read only
		// this array.
		m_setArr = m_preBuiltDecks.keySet().toArray(new String[0]);
	}
	
	@Override
	public Object getChild(int arg0, int arg1) {
		
		return null;
	}

	@Override
	public long getChildId(int arg0, int arg1) {

		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
        LayoutInflater inflater = (LayoutInflater) m_context.getSystemService
          (Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call; convertView is not reused.
        View childView = inflater.inflate(R.layout.intro_packs_item, parent, false);
        
        TextView deckNameView = (TextView)childView.findViewById(R.id.intro_pack_deck_name);
        
        String setName = m_setArr[groupPosition];
        String deckName = m_preBuiltDecks.get(setName).get(childPosition).getDeckName();
		// Positions are zero-based, so childPosition 0 shows as "1. " followed by the deck name.
		deckNameView.setText((childPosition+1) + ". " + deckName);
		
		View loadDeckBtn = childView.findViewById(R.id.intro_pack_load_deck_btn);
		// Keeping the button unfocusable lets the row itself still take touches.
		loadDeckBtn.setFocusable(false);
		loadDeckBtn.setOnClickListener(new LoadDeckClickListener(m_context, setName, deckName));
        
		return childView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		String setName = m_setArr[groupPosition];
		ArrayList<MTGPrebuiltDeck> preBuiltDeck = m_preBuiltDecks.get(setName);
		
		return preBuiltDeck.size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		return m_setArr[groupPosition];
	}

	@Override
	public int getGroupCount() {

		return m_setArr.length;
	}

	@Override
	public long getGroupId(int groupPosition) {

		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
        LayoutInflater inflater = (LayoutInflater) m_context.getSystemService
			          (Context.LAYOUT_INFLATER_SERVICE);
        View groupView = inflater.inflate(R.layout.intro_packs_group, parent, false);
        
        
        TextView groupNameView = (TextView)groupView.findViewById(R.id.intro_pack_group_name);
		
		String groupName = m_setArr[groupPosition];
		// A set holding 3 decks reads "SetName (3)".
		groupNameView.setText(groupName + 
				" (" + m_preBuiltDecks.get(groupName).size() + ")");
		
		View loadBtn = groupView.findViewById(R.id.intro_pack_load_set_btn);
		loadBtn.setFocusable(false);
		loadBtn.setOnClickListener(new LoadSetClickListener(m_context, groupName));
		
		return groupView;
	}

	/**
	 * Group and child IDs are all 0, so they are reported as unstable.
	 */
	@Override
	public boolean hasStableIds() {

		return false;
	}

	/**
	 * Deck rows act only through their load button, not by selection.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return false;
	}
	
	
}
