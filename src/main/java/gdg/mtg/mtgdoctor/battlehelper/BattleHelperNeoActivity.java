/*
 * Runs the battle helper screen: a list of players taken from the shared player tracker, with
 * buttons to reset, flip a coin, roll a die and add a player. The screen registers with the
 * tracker for loss callbacks and with the activity notifier for refresh and removal events. Reset,
 * clear, add and both notifier events end in refreshList, which sets the same adapter again so the
 * list re-reads the tracker. While the screen is in the foreground, a dim-screen wake lock keeps
 * the display on; it is acquired in onResume and released in onPause.
 */
package gdg.mtg.mtgdoctor.battlehelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gdg.mtg.mtgdoctor.DieRollActivity;
import gdg.mtg.mtgdoctor.FlipCoinActivity;
import gdg.mtg.mtgdoctor.R;

import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.eventhandlers.MTGActivityNotifier;
import mtg.pwc.utils.eventhandlers.MTGEvent;
import mtg.pwc.utils.eventhandlers.MTGReceiverActivity;
import mtg.pwc.utils.eventhandlers.events.BattleHelperListRefreshEvent;
import mtg.pwc.utils.eventhandlers.events.BattleHelperPlayerRemovedEvent;

public class BattleHelperNeoActivity extends MTGReceiverActivity implements View.OnClickListener,View.OnLongClickListener, PlayerGameInfoListener  {

	private BattleHelperPlayerListAdapter m_aPlayersAdapter;
	private ListView m_lvPlayerList;
	/**
	 * Created on the first displayTextToast and then reused, so later messages change this one
	 * toast's text instead of making new toasts.
	 */
	private Toast 	m_myToast = null;
	private TextView m_myToastTextView;
	private PowerManager m_pmPowerMan;
	private PowerManager.WakeLock m_wlWakeLock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battle_helper_neo);
		ActivityID = "BattleHelperNeoActivity";
		
		View v = findViewById(R.id.battle_helper_reset);
        v.setOnClickListener(this);
        // Reset has two handlers: a tap resets the players, and a long press clears the game back
        // to two new players.
        v.setOnLongClickListener(this);
        v = findViewById(R.id.battle_helper_coin);
        v.setOnClickListener(this);
        v = findViewById(R.id.battle_helper_die);
        v.setOnClickListener(this);
        v = findViewById(R.id.battle_helper_add_player);
        v.setOnClickListener(this);
        
        m_lvPlayerList = findViewById(R.id.battle_helper_list_players);
        m_aPlayersAdapter = new BattleHelperPlayerListAdapter(this);
        m_lvPlayerList.setAdapter(m_aPlayersAdapter);
        
        PlayerGameInfoTracker tracker = PlayerGameInfoTracker.getInstance();
        tracker.setPlayerGameInfoListener(this);
        
        if (tracker != null)
        {
        	// An empty tracker starts a fresh two-player game. Existing players are kept, so
        	// coming back to this screen continues the current game.
        	if(tracker.GetActivePlayers() <= 0)
        	{
        		clearGame();
        	}        	
        }
        MTGActivityNotifier not = MTGActivityNotifier.getInstance();
        if (not != null)
        {
        	not.registerActvity(this);
        }
	}

	protected void onResume()
	{
		super.onResume();
		// A new wake lock is created on each resume; the previous one was released in onPause.
		m_pmPowerMan = (PowerManager) getSystemService(POWER_SERVICE);
		
		// Keep the screen on while the battle helper is visible.
		m_wlWakeLock = m_pmPowerMan.newWakeLock(
		    PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		if (m_wlWakeLock != null) {
			m_wlWakeLock.acquire();
		}
		
	}
	
	protected void onPause()
	{
		super.onPause();
		if (m_wlWakeLock != null)
		{
			
			// Releasing here lets the screen dim and sleep once the activity leaves the
			// foreground.
			m_wlWakeLock.release();
		}
	}
	
	private void clearGame()
	{
		PlayerGameInfoTracker tracker = PlayerGameInfoTracker.getInstance();
        if (tracker != null)
        {
        	// Removing everyone and then adding two players gives a fresh two-player game.
        	tracker.removeAllPlayers();
        	tracker.addNewPlayer();
        	tracker.addNewPlayer();
        	refreshList();
        }
	}
	private void resetGame()
	{
		PlayerGameInfoTracker tracker = PlayerGameInfoTracker.getInstance();
        if (tracker != null)
        {
        	// Keeps the same players and resets each one, unlike clearGame, which replaces them.
        	tracker.resetAllPlayers();
        	refreshList();
        }
	}
	
	private void refreshList()
	{
		// Setting the same adapter again makes the list rebuild its rows from the tracker's
		// current count and player data.
		m_lvPlayerList.setAdapter(m_aPlayersAdapter);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.battle_helper_reset)
		{
			resetGame();
		} else if (v.getId() == R.id.battle_helper_coin) {
			Intent i = new Intent(this, FlipCoinActivity.class);
			startActivity(i);
		} else if (v.getId() == R.id.battle_helper_die) {
			Intent i = new Intent (this,  DieRollActivity.class);
			startActivity(i);
		} else if (v.getId() == R.id.battle_helper_add_player) {
			PlayerGameInfoTracker tracker = PlayerGameInfoTracker.getInstance();
			if (tracker != null)
			{
				tracker.addNewPlayer();
				displayTextToast("Player Added");
				refreshList();
			}
		}
	}

    public void displayTextToast(CharSequence text) {
        // The custom toast layout is inflated only once; later calls change only its text.
        if (m_myToast == null) {
            m_myToast = new Toast(getApplicationContext());
            m_myToast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
            LayoutInflater inflater = (LayoutInflater)
                getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutView = inflater.inflate(R.layout.mtg_toast,
                    (ViewGroup) findViewById(R.id.toast_layout_root));

            m_myToastTextView = layoutView.findViewById(R.id.toast_text);
            m_myToast.setView(layoutView);
        }
        m_myToastTextView.setText(text);
        m_myToast.show();
    }

	@Override
	public void handleEvent(MTGEvent e) {
		
		if (e instanceof BattleHelperListRefreshEvent)
		{
			refreshList();
		} else if (e instanceof BattleHelperPlayerRemovedEvent) {
			BattleHelperPlayerRemovedEvent remP = (BattleHelperPlayerRemovedEvent) e;
			refreshList();
						
			MTGToastManager toast = MTGToastManager.getInstance();
			if (toast != null)
			{
				// The toast uses the removed player's name as carried by the event.
				toast.displayTextToast(remP.getPlayerRemoved().getPlayerName() + " - Removed" , this);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Only a long press on the reset button is consumed. Any other view returns false, so its
		// normal handling continues.
		boolean handled = false;
		if (v.getId() == R.id.battle_helper_reset)
		{
			clearGame();
			handled = true;
			MTGToastManager toast = MTGToastManager.getInstance();
			if (toast != null)
			{
				toast.displayTextToast("Game Cleared", this);
			}
		}
		return handled;
	}

	@Override
	public void playerLost(PlayerGameInfo info) {
		// Loss bookkeeping is passed to the tracker with the application context; the list is not
		// refreshed here.
		PlayerGameInfoTracker.getInstance().playerLost(getApplicationContext(), info);

		MTGToastManager toast = MTGToastManager.getInstance();
		if (toast != null)
		{
			toast.displayTextToast(info.getPlayerName() + " Lost" , this);
		}
	}

	@Override
	public void playerWon(PlayerGameInfo info) {
		
	}

}
