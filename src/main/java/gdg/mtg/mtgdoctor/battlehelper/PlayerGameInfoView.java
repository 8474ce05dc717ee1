/*
 * Builds and drives the on-screen block for one player. It inflates the layout, routes every
 * button to this object's onClick, shows the player's counters, and fills a deck spinner from the
 * tracker's cached deck names. Counter buttons update the shown number and the model together. The
 * name button stores this player as the tracker's current one before it opens the edit screen, and
 * the remove button drops the player from the tracker and posts a removal event. Choosing any deck
 * other than position 0 loads that deck's history from the database into the player, so a later
 * win or loss is recorded against it.
 */
package gdg.mtg.mtgdoctor.battlehelper;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.MTGDeckHistory;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.eventhandlers.MTGActivityNotifier;
import mtg.pwc.utils.eventhandlers.events.BattleHelperPlayerRemovedEvent;

public class PlayerGameInfoView implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
	private PlayerGameInfo m_playerInfo;
	private View m_vGameView;
	private String[] m_arrDecksList;
	private Context m_cContext;
	
	public PlayerGameInfoView(PlayerGameInfo info, Context context, ViewGroup parent, boolean attachTo)
	{
		// The helper also sets m_vGameView; with null info, it returns null and the block has no
		// view.
		m_vGameView = getPLayerInfoView(info, context, parent, attachTo);
	}
	
	private View getPLayerInfoView(PlayerGameInfo info, Context context, ViewGroup parent, boolean attachTo)
	{
		// Stays null when info is null, in which case no listeners are wired and getView returns
		// null.
		View finalView = null;
		
		m_cContext = context;
		
		if (info != null)
		{
			//save
			m_playerInfo = info;
			
				
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// With attachTo true, inflate returns the parent rather than the block, so the lookups
			// below then search the whole parent.
			finalView = inflater.inflate(
					R.layout.battle_helper_neo_player_block,
					parent, attachTo);

			Button b1 = (Button) finalView.findViewById(R.id.player_block_add_counter);
			b1.setOnClickListener(this);
			
			Button b2 = (Button) finalView.findViewById(R.id.player_block_player_name);
			b2.setOnClickListener(this);
			b2.setText(m_playerInfo.getPlayerName());
			
			Button b3 = (Button) finalView.findViewById(R.id.player_block_player_remove);
			b3.setOnClickListener(this);

			Button b4 = (Button) finalView.findViewById(R.id.player_block_life_five_minus);
			b4.setOnClickListener(this);
			
			Button b5 = (Button) finalView.findViewById(R.id.player_block_life_five_plus);
			b5.setOnClickListener(this);
			
			Button b6 = (Button) finalView.findViewById(R.id.player_block_life_one_minus);
			b6.setOnClickListener(this);
			
			Button b7 = (Button) finalView.findViewById(R.id.player_block_life_one_plus);
			b7.setOnClickListener(this);
			
			Button b8 = (Button) finalView.findViewById(R.id.player_block_poison_one_minus);
			b8.setOnClickListener(this);
			
			Button b9 = (Button) finalView.findViewById(R.id.player_block_poison_one_plus);
			b9.setOnClickListener(this);
			
			Button b10 = (Button) finalView.findViewById(R.id.player_block_planeswalker_one_minus);
			b10.setOnClickListener(this);
			
			Button b11 = (Button) finalView.findViewById(R.id.player_block_planeswalker_one_plus);
			b11.setOnClickListener(this);
			
			// Kept so that the update methods can find the counter text views later.
			m_vGameView = finalView;
			
			//set life
			TextView life = (TextView)m_vGameView.findViewById(R.id.player_block_life_counter_amount);
			life.setText(m_playerInfo.getLife() + "");
			
			//set planeswalker amount
			TextView plan = (TextView)m_vGameView.findViewById(R.id.player_block_planeswalker_counter_amount);
			plan.setText(m_playerInfo.getPlanesWalker() + "");

			//set poison counter
			TextView poison = (TextView)m_vGameView.findViewById(R.id.player_block_poison_counter_amount);
			poison.setText(m_playerInfo.getPoison() + "");
			
			//setup deck selection
			Spinner decksView = (Spinner) m_vGameView.findViewById(R.id.bhn_deck_block_list);
			decksView.setOnItemSelectedListener(this);

			PlayerGameInfoTracker tracker  = PlayerGameInfoTracker.getInstance();
			
			// The tracker caches the names, so every player block shares one array that is loaded
			// once.
			m_arrDecksList = tracker.loadDeckList(context);

			ArrayAdapter<String> decksChoiceAdapter = new ArrayAdapter<String>(
					context, R.layout.simple_choice_battle_helper,
					m_arrDecksList);
			
			decksChoiceAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);

			decksView.setAdapter(decksChoiceAdapter);
			
			// Restores the earlier choice; the spinner may then call onItemSelected, which reloads
			// that deck's history.
			decksView.setSelection(info.getDeckSelectedIndex());
		}
		
		return finalView; 
	}

	public View getView()
	{
		return m_vGameView;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.player_block_add_counter)
		{
		}
		
		if (v.getId() == R.id.player_block_player_name)
		{
			PlayerGameInfoTracker tracker = PlayerGameInfoTracker.getInstance();
			
			if (tracker == null)
			{
				return;
			}
			
			tracker.setCurrentInfo(m_playerInfo);
			
			// The current info is set before the activity starts, so it is already in place when
			// that screen opens.
			Intent i = new Intent(m_cContext, BHNEditPlayerActivity.class);

			m_cContext.startActivity(i);
		}
		
		// A separate if, not part of the name check; from here the else-if chain matches each
		// remaining button id to at most one branch.
		if (v.getId() == R.id.player_block_player_remove)
		{
			PlayerGameInfoTracker tracker = PlayerGameInfoTracker.getInstance();
			if (tracker != null)
			{
				tracker.removePlayer(m_playerInfo);
				
				MTGActivityNotifier not = MTGActivityNotifier.getInstance();
				
				if (not != null)
				{
					// The event carries the removed player's info.
					not.notifyEvent(new BattleHelperPlayerRemovedEvent(m_playerInfo));
				}
			}
		}
		
		//Life Counters
		else if (v.getId() == R.id.player_block_life_five_minus)
		{
			updatePlayerLife(-5);
		}
		else if (v.getId() == R.id.player_block_life_five_plus)
		{
			updatePlayerLife(5);
		}
		else if (v.getId() == R.id.player_block_life_one_minus)
		{
			updatePlayerLife(-1);
		}
		else if (v.getId() == R.id.player_block_life_one_plus)
		{
			updatePlayerLife(1);
		}
		
		//Poison Counters
		else if (v.getId() == R.id.player_block_poison_one_minus)
		{
			updatePlayerPoison(-1);
		}
		else if (v.getId() == R.id.player_block_poison_one_plus)
		{
			updatePlayerPoison(1);
		}
		
		//Planeswalker Counters
		else if (v.getId() == R.id.player_block_planeswalker_one_minus)
		{
			updatePlaneswalker(-1);
		}
		else if (v.getId() == R.id.player_block_planeswalker_one_plus)
		{
			updatePlaneswalker(1);
		}
	}
	
	private void updatePlayerLife(int nChange)
	{
		TextView life = (TextView)m_vGameView.findViewById(R.id.player_block_life_counter_amount);

		// The shown number is parsed and changed here rather than reread from the model: for
		// example, a display of 7 with -5 pressed shows 2, while changeLife separately subtracts 5
		// from the stored life.
		int nCurrentLife = Integer.parseInt(life.getText().toString());
		
		
		nCurrentLife += nChange;
		
		life.setText(nCurrentLife + "");
		
		// The model is updated after the text, so a listener fired by a loss runs with the new
		// number already on screen.
		m_playerInfo.changeLife(nChange);
	}

	private void updatePlaneswalker(int nChange)
	{
		TextView plan = (TextView)m_vGameView.findViewById(R.id.player_block_planeswalker_counter_amount);

		// Same parse-and-add pattern as life, with no threshold check on the model side.
		int nCurrentPlan = Integer.parseInt(plan.getText().toString());
		
		nCurrentPlan += nChange;
		
		plan.setText(nCurrentPlan + "");
		
		m_playerInfo.changePlanesWalker(nChange);
	}

	private void updatePlayerPoison(int nChange)
	{
		TextView poison = (TextView)m_vGameView.findViewById(R.id.player_block_poison_counter_amount);

		int nCurrentPoison = Integer.parseInt(poison.getText().toString());
		
		nCurrentPoison += nChange;
		
		poison.setText(nCurrentPoison + "");
		
		// Poison reaching 10 at this step makes changePoison notify the listener.
		m_playerInfo.changePoison(nChange);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Position 0 is stored as the selection but loads no history, so any history set earlier
		// stays attached.
		if (position >= 0 && m_playerInfo != null)
		{
			m_playerInfo.setDeckSelectionIndex(position);
			
			if (position != 0)
			{
				MTGDatabaseHelper db = new MTGDatabaseHelper(m_cContext);
				
				MTGDeckHistory deckHistory;
				// The finally closes the database even if loading throws; the history is assigned
				// only after a load that succeeds.
				try
				{
					deckHistory = db.loadDeckHistory(m_arrDecksList[position]);
				}
				finally
				{
					db.close();
				}
				
				m_playerInfo.setDeckHistory(deckHistory);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
