/*
 * Runs the battle helper screen: a main player panel plus a flipper that shows either the second
 * player's panel, rotated, for two players or a multiplayer grid for more. It observes the shared
 * EventDispatcher, and each event type updates the fragments, the winner flags and the persisted
 * deck win counts. It also mirrors one player (mWearPlayer) to the wearable by JSON-encoding it
 * and sending it on the SET_PLAYER or UPDATE_PLAYER path through WearManager. Updates arriving
 * from the watch are copied into that player, and the UI refresh is posted to the main thread. The
 * observer lives from onCreate to onDestroy, and the wake lock is held from onResume to onPause.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ViewFlipper;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.battlehelper.DeckHistoryManager;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventDispatcher;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventPlayerLoss;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventPlayerLossRevert;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventPlayerNameUpdated;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventPlayerSelected;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventPlayerSelectionChanged;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventPlayerTrackerSelected;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventPlayerTrackerUpdated;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventPlayerTrackersReset;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventRemotePlayerUpdate;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventResetGame;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.IMtgTracker;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories.IPlayerEncoder;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories.JsonPlayerEncoder;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories.PlayerManagerFactory;
import gdg.mtg.mtgdoctor.wear.WearManager;
import gdg.mtg.mtgdoctor.wear.logic.events.EventStartWearConnection;
import gdg.mtg.mtgdoctor.wear.logic.events.EventWearSendMessage;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import mtg.pwc.utils.MTGDeckHistory;
import mtg.pwc.utils.MTGToastManager;

public class BattleHelperNexusActivity extends FragmentActivity implements Observer
{
    /**
     * Child indexes for setDisplayedChild on the flipper, so the order of the flipper's children
     * in the layout must match: 0 is the secondary player panel and 1 is the multiplayer grid.
     */
    private static final int DISPLAYED_FRAGMENT_PLAYER_SECONDARY = 0;
    private static final int DISPLAYED_FRAGMENT_MULTIPLAYER = 1;
    /**
     * Message paths sent to the wearable; the stop path is sent with an empty payload.
     */
    public static final String UPDATE_PLAYER = "/update/Player";
    public static final String SET_PLAYER = "/set/PlayerType";
    public static final String START_BATTLE_ACTIVITY_PATH = "/start/BattleHelper";
    public static final String STOP_BATTLE_ACTIVITY_PATH = "/stop/BattleHelper";

    private Handler mHandler;
    private PowerManager.WakeLock m_wlWakeLock;
    private PowerManager m_pmPowerMan;
    private FragmentManager mFragMan;
    private ViewFlipper mFragmentViewPager;
    private int mCurrentFragmentIndex = DISPLAYED_FRAGMENT_PLAYER_SECONDARY;
    private NexusPlayerFragment mMainPlayerFragment;
    private NexusPlayerFragment mSecondaryPlayerFragment;
    private View mSecondaryPlayerFragmentHolder;
    private NexusMultiplayerFragment mMultiplayerFragment;
    private View mMultiplayerFragmentHolder;
    /**
     * mActivePlayer fills the main panel, mSecondaryPlayer is the second seat in two-player mode,
     * and mWearPlayer is the player mirrored to the watch and overwritten by remote updates.
     */
    private IMtgBattleHelperPlayer mActivePlayer;
    private IMtgBattleHelperPlayer mSecondaryPlayer;
    private IMtgBattleHelperPlayer mWearPlayer;
    private IPlayerEncoder mPlayerEncoder;
    private String mGameClearedMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView
                (
                        R.layout.activitity_battle_helper_nexus
                );

        // Loaded once here and shown as a toast whenever the game is reset.
        mGameClearedMessage = getResources().getString(R.string.battle_helper_game_cleared);
        // Created in onCreate, so runnables posted to it run on the main thread, which is where
        // the remote-update branch sends its UI work.
        mHandler = new Handler();
        // Events can arrive from this point on, and delivery stops only when the activity
        // unregisters in onDestroy.
        EventDispatcher.getInstance().addObserver(this);
        mFragmentViewPager = (ViewFlipper) findViewById(R.id.flipper_secondary_panels);


        mFragMan = getSupportFragmentManager();
        mMainPlayerFragment = (NexusPlayerFragment) mFragMan.findFragmentById(R.id.frag_player_main);
        mSecondaryPlayerFragment = (NexusPlayerFragment) mFragMan.findFragmentById(R.id.frag_player_secondary);
        mSecondaryPlayerFragmentHolder = findViewById(R.id.frag_player_secondary);

        mMultiplayerFragment = (NexusMultiplayerFragment) mFragMan.findFragmentById(R.id.frag_player_multiplayer);
        mMultiplayerFragmentHolder = findViewById(R.id.frag_player_multiplayer_holder);

        // Needs at least two active players, because indexes 0 and 1 are read unconditionally.
        List<IMtgBattleHelperPlayer> activePlayer = PlayerManagerFactory.getInstance().getDefault().getActivePlayers();
        mActivePlayer = activePlayer.get(0);
        mSecondaryPlayer = activePlayer.get(1);

        mPlayerEncoder = JsonPlayerEncoder.getInstance();

        //We always start with Player 1
        mWearPlayer = mActivePlayer;
        // Connects the watch link before the first message; once connected, a repeated start is
        // ignored.
        WearManager.getInstance().getOwner().onEvent( new EventStartWearConnection( getApplicationContext() ) );
        // Tells the watch which player it tracks, starting with the first active player.
        notifyWearPlayerSet();


    }


    private void notifyWearPlayerSet()
    {
        notifyWearPlayer( SET_PLAYER, mWearPlayer, mPlayerEncoder );
    }

    private void notifyWearPlayerUpdate()
    {
        notifyWearPlayer( UPDATE_PLAYER, mWearPlayer, mPlayerEncoder );
    }

    private void notifyWearPlayer( String path, IMtgBattleHelperPlayer player, IPlayerEncoder encoder )
    {
        // The encoder's result is turned into a string and then into bytes with the platform
        // default charset, and that byte array is the message payload.
        byte[] outPlayer = encoder.encode( player ).toString().getBytes();
        WearManager.getInstance().getOwner().onEvent( new EventWearSendMessage( path, outPlayer ) );
    }


    private void updateActivePlayers( List<IMtgBattleHelperPlayer> activePlayers )
    {
        // With more than two players the flipper shows the grid and the main panel shows the
        // active player. With exactly two, the second panel shows the other player upside down,
        // and the watch is reset to the active player with a SET message, which the grid branch
        // doesn't send.
        if ( activePlayers.size() > 2 )
        {
            mMainPlayerFragment.setFragmentPlayer( mActivePlayer );
            mMultiplayerFragment.setActivePlayer( mActivePlayer );

            mFragmentViewPager.setDisplayedChild( DISPLAYED_FRAGMENT_MULTIPLAYER );
        }
        else
        {
            mMainPlayerFragment.setFragmentPlayer( mActivePlayer );
            mSecondaryPlayerFragment.setFragmentPlayer( mSecondaryPlayer );
            mSecondaryPlayerFragment.rotatePlayerPanel( 180 );

            mFragmentViewPager.setDisplayedChild( DISPLAYED_FRAGMENT_PLAYER_SECONDARY );

            mWearPlayer = mActivePlayer;
            notifyWearPlayerSet();

        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        List<IMtgBattleHelperPlayer> activePlayers = PlayerManagerFactory.getInstance().getDefault().getActivePlayers();
        // Rebuilds the layout from the player manager on every resume, so changes made while
        // paused show up.
        updateActivePlayers(activePlayers);

        // Acquire a reference to the system Power Manager
        m_pmPowerMan = (PowerManager) getSystemService( Context.POWER_SERVICE );

        // keep the screen on
        m_wlWakeLock = m_pmPowerMan.newWakeLock
                (
                        PowerManager.SCREEN_DIM_WAKE_LOCK,
                        "My Tag"
                );

        if ( m_wlWakeLock != null )
        {
            m_wlWakeLock.acquire();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (m_wlWakeLock != null && m_wlWakeLock.isHeld())
        {
            m_wlWakeLock.release();
        }

        // Only a finishing activity tells the watch to stop; being backgrounded or recreated sends
        // nothing.
        if (isFinishing())
        {
            WearManager.getInstance().getOwner().onEvent( new EventWearSendMessage( STOP_BATTLE_ACTIVITY_PATH, new byte[0] ) );
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Unregistering keeps the singleton dispatcher from holding this activity and from calling
        // it after it is destroyed.
        EventDispatcher.getInstance().deleteObserver(this);
    }


    @Override
    public void update(Observable observable, Object event)
    {


        // Each event type is handled by exactly one branch of this chain and is matched by
        // instanceof.
        if (event instanceof EventPlayerSelected)
        {
            EventPlayerSelected selectedPlayerEvent = (EventPlayerSelected) event;
            mActivePlayer = selectedPlayerEvent.getPlayer();
            mMultiplayerFragment.setActivePlayer(mActivePlayer);
            mMainPlayerFragment.setFragmentPlayer(mActivePlayer);
        }
        else if(event instanceof EventPlayerTrackerUpdated)
        {
            EventPlayerTrackerUpdated trackerEvent = (EventPlayerTrackerUpdated) event;
            // Only changes to the player mirrored on the watch are sent to it.
            if ( trackerEvent.getPlayer().equals( mWearPlayer )  )
            {
                notifyWearPlayerUpdate();
            }
        }
        else if(event instanceof EventPlayerSelectionChanged)
        {
            // Rereads the players and resets every player's trackers. The first two players become
            // the active and secondary players, the layout is redone, and then an UPDATE is sent.
            // In two-player mode the watch therefore gets a SET from updateActivePlayers followed
            // by this UPDATE.
            List<IMtgBattleHelperPlayer> activePlayers =PlayerManagerFactory.getInstance().getDefault().getActivePlayers();
            PlayerManagerFactory.getInstance().getDefault().resetAllPlayersTrackers();
            mActivePlayer = activePlayers.get(0);
            mSecondaryPlayer = activePlayers.get(1);
            updateActivePlayers( activePlayers );

            mWearPlayer = mActivePlayer;
            notifyWearPlayerUpdate();

        }
        else if(event instanceof EventPlayerLoss)
        {
            List<IMtgBattleHelperPlayer> activePlayers =PlayerManagerFactory.getInstance().getDefault().getActivePlayers();

            // Only the grid needs an explicit refresh; the two-player panels aren't touched here.
            if ( activePlayers.size() > 2 )
            {
                mMultiplayerFragment.refreshUiState();
            }

            // Counts the players still standing and keeps the last one. For example, with 4
            // players and 3 defeated the count is 1, so that survivor is marked winner and its
            // deck's wins go from, say, 5 to 6 and are saved. If every player is defeated the
            // winner stays null and nothing changes.
            int nonDefeatedCount = 0;
            IMtgBattleHelperPlayer possibleWinner = null;
            for ( IMtgBattleHelperPlayer player : activePlayers )
            {
                if ( !player.isDefeated() )
                {
                    nonDefeatedCount++;
                    possibleWinner = player;
                }
            }

            if ( nonDefeatedCount <= 1 && possibleWinner != null )
            {
                possibleWinner.setWinner( true );

                MTGDeckHistory deckHistory = possibleWinner.getDeckHistory();
                if ( deckHistory != null )
                {
                    int wins = deckHistory.getWins();
                    wins++;
                    deckHistory.setWins( wins );

                    DeckHistoryManager.getInstance().updateDeckHistory( getApplication(), deckHistory );
                }
            }
        }
        else if(event instanceof EventPlayerLossRevert)
        {
            IMtgBattleHelperPlayer winner = null;
            List<IMtgBattleHelperPlayer> activePlayers =PlayerManagerFactory.getInstance().getDefault().getActivePlayers();

            if ( activePlayers.size() > 2 )
            {
                mMultiplayerFragment.refreshUiState();
            }

            // Undoes a win: it takes the first player who is both undefeated and flagged as
            // winner, clears the flag, and lowers the deck's wins by one, clamped at 0 (0 stays
            // 0), before saving.
            for ( IMtgBattleHelperPlayer player : activePlayers )
            {
                if ( !player.isDefeated() && player.isWinner() )
                {
                    winner = player;
                    break;
                }
            }

            if ( winner != null )
            {
                winner.setWinner( false );
                MTGDeckHistory deckHistory = winner.getDeckHistory();
                if ( deckHistory != null )
                {
                    int wins = deckHistory.getWins();
                    wins--;
                    if ( wins < 0 )
                    {
                        wins = 0;
                    }
                    deckHistory.setWins( wins );

                    DeckHistoryManager.getInstance().updateDeckHistory( getApplication(), deckHistory );
                }
            }
        }
        else if(event instanceof EventPlayerNameUpdated)
        {
            EventPlayerNameUpdated updateEvent = (EventPlayerNameUpdated) event;
            // Matched by player ID, unlike the tracker branches, which use equals.
            if ( updateEvent.getPlayer().getPlayerID() == mWearPlayer.getPlayerID() )
            {
                notifyWearPlayerUpdate();
            }
        }
        else if(event instanceof EventResetGame)
        {
            // Resets every player, redraws the grid, shows the cleared toast and sends the watch
            // the updated state.
            PlayerManagerFactory.getInstance().getDefault().resetAllPlayers(false);
            mMultiplayerFragment.refreshUiState();
            MTGToastManager.getInstance().displayTextToast( mGameClearedMessage, this );
            notifyWearPlayerUpdate();
        }
        else if(event instanceof EventPlayerTrackersReset)
        {
            EventPlayerTrackersReset trackerEvent = (EventPlayerTrackersReset) event;
            if ( trackerEvent.getPlayer().equals( mWearPlayer )  )
            {
                notifyWearPlayerUpdate();
            }
        }
        else if(event instanceof EventPlayerTrackerSelected)
        {
            EventPlayerTrackerSelected trackerEvent = (EventPlayerTrackerSelected) event;
            if ( trackerEvent.getPlayer().equals( mWearPlayer )  )
            {
                notifyWearPlayerUpdate();
            }
        }
        else if(event instanceof EventRemotePlayerUpdate)
        {
            EventRemotePlayerUpdate remoteEvent = (EventRemotePlayerUpdate) event;
            final IMtgBattleHelperPlayer player = remoteEvent.getPlayer();
            // The remote state is always written into mWearPlayer, whichever player the event
            // carries. The event's player ID then decides, on the main thread, whether the main
            // panel or the grid is refreshed.
            updatePlayerWithNewOne( mWearPlayer, player );

            mHandler.post( new Runnable()
            {
                @Override
                public void run()
                {
                    if ( mActivePlayer.getPlayerID() == player.getPlayerID() )
                    {
                        mMainPlayerFragment.notifyDataChanged();
                    }
                    else
                    {
                        mMultiplayerFragment.refreshUiState();
                    }
                }
            } );
        }
    }

    /**
     * Copies the defeat and win flags, then matches trackers by class simple name and copies each
     * matching count. Say the current player has Life 20 and Poison 0, and the new one has Life 15
     * and Poison 3 with Poison active: the result is 15 and 3, with the current Poison tracker set
     * as active. Trackers without a match on either side are left as they are.
     */
    private void updatePlayerWithNewOne( IMtgBattleHelperPlayer currPlayer, IMtgBattleHelperPlayer newPlayer )
    {
        currPlayer.setDefeated( newPlayer.isDefeated() );
        currPlayer.setWinner( newPlayer.isWinner() );

        List<IMtgTracker> currTrackers = currPlayer.getTrackers();

        for( IMtgTracker currTracker : currTrackers )
        {
            for ( IMtgTracker newTracker : newPlayer.getTrackers() )
            {
                if ( currTracker.getClass().getSimpleName().equals( newTracker.getClass().getSimpleName() ) )
                {
                    currTracker.setCount(newTracker.getCount());

                    if (newPlayer.getActiveTracker().getClass().getSimpleName().equals(currTracker.getClass().getSimpleName()))
                    {
                        currPlayer.setActiveTracker( currTracker );
                    }
                }
            }
        }
    }
}
