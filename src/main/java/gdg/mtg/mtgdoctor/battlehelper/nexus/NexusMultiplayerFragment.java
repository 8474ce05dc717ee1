/*
 * Draws the active players as tappable tiles split over two rows, rebuilding both rows from the
 * shared player manager whenever the view is created, the active player changes, the view becomes
 * visible, a tracker-reset event arrives or refreshUiState is called. It listens to the
 * EventDispatcher from attach to detach, and the owning activity sets the active player, whose
 * tile shows only its name.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventDispatcher;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventPlayerTrackersReset;
import gdg.mtg.mtgdoctor.battlehelper.nexus.listeners.MultiplayerUnitListener;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.IMtgTracker;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories.PlayerManagerFactory;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories.TrackerResourceFactory;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NexusMultiplayerFragment extends Fragment implements Observer
{
    /**
     * The tile of this player hides its tracker icon and count.
     */
    private IMtgBattleHelperPlayer mActivePlayer;

    private View mFragmentView;
    private LinearLayout mRowTop, mRowBottom;
    private LayoutInflater mLayoutInflater;


    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        mLayoutInflater = inflater;
        mFragmentView = inflater.inflate( R.layout.fragment_battle_helper_nexus_multiplayer, container, false );
        mRowTop = (LinearLayout) mFragmentView.findViewById( R.id.row_top );
        mRowBottom = (LinearLayout) mFragmentView.findViewById( R.id.row_bottom );

        populateLayouts();

        return mFragmentView;
    }


    /**
     * Rebuilds immediately, so the view must already exist, since populateLayouts uses the rows
     * and the inflater set in onCreateView.
     */
    public void setActivePlayer(IMtgBattleHelperPlayer player)
    {
        mActivePlayer = player;
        populateLayouts();
    }

    /**
     * Before the view exists, calls are ignored.
     */
    public void setVisibility(int v)
    {
        if ( mFragmentView != null )
        {
            mFragmentView.setVisibility( v );
            if ( v == View.VISIBLE )
            {
                // kinda heavy here to repopulate the UI if visible...
                populateLayouts();
            }
        }
    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        EventDispatcher.getInstance().addObserver(this);
    }


    @Override
    public void onDetach()
    {
        super.onDetach();
        EventDispatcher.getInstance().deleteObserver(this);



    }

    @Override
    public void update(Observable observable, Object event)
    {

        // A tracker reset for any player rebuilds all tiles, since counts and icons may have
        // changed.
        if(event instanceof EventPlayerTrackersReset)
        {
            refreshUiState();
        }

    }

    public void refreshUiState()
    {
        populateLayouts();
    }


    private void populateLayouts()
    {
        List<IMtgBattleHelperPlayer> activePlayer = PlayerManagerFactory.getInstance().getDefault().getActivePlayers();
        mRowBottom.removeAllViews();
        mRowTop.removeAllViews();



        // Players up to the median go in the top row and the rest in the bottom row. Math.round
        // rounds halves up, so 5 players give a median of 3 (3 on top, 2 below), 4 give 2 and 2,
        // and 3 give 2 and 1.
        int median = (int) Math.round( activePlayer.size()/2.0 );
        View unitView;
        LinearLayout row = mRowTop;
        IMtgBattleHelperPlayer tempPlayer;
        int i;


        for ( i = 0; i < activePlayer.size(); ++i )
        {
            if ( i == median )
            {
                row = mRowBottom;
            }

            tempPlayer = activePlayer.get( i );
            unitView = mLayoutInflater.inflate( R.layout.battle_helper_nexus_multiplayer_unit, row, false );
            populateMultiplayerUnit( unitView, tempPlayer );
            row.addView( unitView );
        }

        // pad the last row with invisible placeholders up to an even count
        int maxUnits = roundUp(i, 2);
        for ( int j = i; j < maxUnits; j++ )
        {
            unitView = mLayoutInflater.inflate( R.layout.battle_helper_nexus_multiplayer_unit, row, false );
            populateMultiplayerUnit(unitView, null);
            row.addView( unitView );
        }

    }

    /**
     * Rounds up to the next multiple, for example 7 with multiple 2 gives remainder 1 and returns
     * 8. A multiple of 0 returns the input unchanged.
     */
    private int roundUp(int numToRound, int multiple)
    {
        if(multiple == 0)
        {
            return numToRound;
        }

        int remainder = numToRound % multiple;
        if (remainder == 0)
        {
            return numToRound;
        }

        return numToRound + multiple - remainder;
    }


    private void populateMultiplayerUnit( View unitView, IMtgBattleHelperPlayer player )
    {
        // A null player becomes a placeholder. INVISIBLE still takes up space, so the rows stay
        // aligned, and the placeholder gets no click listener.
        if ( player == null )
        {
            unitView.setVisibility( View.INVISIBLE );
            return;
        }


        // Defeated players get the red background and everyone else the normal one.
        if ( player.isDefeated() )
        {
            unitView.setBackgroundResource( R.drawable.nice_button_red );
        }
        else
        {
            unitView.setBackgroundResource( R.drawable.nice_button );
        }


        TextView playerName = (TextView) unitView.findViewById( R.id.tv_player_name );
        playerName.setText( player.getPlayerName() );

        ImageView trackerIcon = (ImageView) unitView.findViewById( R.id.tracker_ic );

        // The icon and the count both come from the player's active tracker.
        IMtgTracker activeTracker = player.getActiveTracker();
        int iconRes = TrackerResourceFactory.getInstance().getIconThumbResource( activeTracker );
        trackerIcon.setImageResource( iconRes );

        TextView trackerCount = (TextView) unitView.findViewById( R.id.tracker_tv );
        trackerCount.setText( "" + activeTracker.getCount() );

        if ( player.equals( mActivePlayer ) )
        {
            trackerIcon.setVisibility( View.GONE );
            trackerCount.setVisibility( View.GONE );
        }

        // Each tile carries its own player to the listener.
        unitView.setOnClickListener( new MultiplayerUnitListener( player ) );
    }
}
