/*
 * Lets the user pick a game type (regular, commander or two-headed giant) from a spinner and tick
 * which players take part, then commits that choice to PlayerManagerFactory. onCreate starts from
 * the factory's default manager. It fills the spinner with the three type labels and selects the
 * one matching the default's class. It then fills the list with that manager's players.
 * onItemSelected rebuilds the list from either a fresh manager of the chosen type or the current
 * default, and records whether the type differs. onClick checks that 2 to 6 players are ticked. It
 * then installs the chosen manager as the default, pushes each tick to it and fires
 * EventPlayerSelectionChanged if anything changed.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.battlehelper.nexus.ViewModifcationManager;
import gdg.mtg.mtgdoctor.battlehelper.nexus.adapters.PlayerCheckedAdapter;
import gdg.mtg.mtgdoctor.battlehelper.nexus.adapters.RotatingAdapter;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventDispatcher;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventPlayerSelectionChanged;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IPlayerManager;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.PlayerManagerBasic;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.PlayerManagerCommander;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.PlayerManagerTwoHeadedGiant;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories.PlayerManagerFactory;

import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.MTGPair;
import mtg.pwc.utils.MTGToastManager;

public class PlayerSelectActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener
{

    private static final String PLAYER_TYPE_REGULAR = "Regular";
    private static final String PLAYER_TYPE_COMMANDER = "Commander";
    private static final String PLAYER_TYPE_2HG = "Two-Headed Giant";
    /**
     * Key for a float extra giving the angle, in degrees, to which the dialog, spinner and spinner
     * rows are rotated.
     */
    public static final String EXTRA_VIEW_ROTATION = "EXTRA_VIEW_ROTATION";
    /**
     * The two bounds are inclusive. For example, 2 or 6 ticked players pass, while 1 or 7 keep the
     * dialog open with a toast.
     */
    private static final int PLAYER_COUNT_MIN = 2;
    private static final int PLAYER_COUNT_MAX = 6;

    /**
     * This manager is the one Done installs as the factory default. It starts as the current
     * default and is replaced whenever the spinner picks a type.
     */
    private IPlayerManager mPlayerManagerSelected = null;
    /**
     * These are the pairs the checkboxes edit. The manager only learns the ticks through
     * setPlayerActive in onClick.
     */
    private List<MTGPair<IMtgBattleHelperPlayer, Boolean>> mPlayerList;
    private PlayerCheckedAdapter mAdapter;
    private ListView mPlayerListView;
    private ArrayAdapter<String> mPlayerChoiceAdapter;
    private float mRotation;
    private View mSpinnerParent;
    /**
     * This is true when the spinner chose a type whose class differs from the factory default. It
     * forces the change event on Done even if no player's active flag changed.
     */
    private boolean mPlayerManagerChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battle_helper_nexus_player_select_activity);

        View btn = findViewById(R.id.player_selection_done_btn);
        btn.setOnClickListener(this);
        mPlayerListView = (ListView) findViewById(R.id.player_checkbox_list);
        // onItemSelected acts only on the spinner's id, so list selections fall through it without
        // effect.
        mPlayerListView.setOnItemSelectedListener(this);

        Intent startIntent = getIntent();
        if (startIntent != null)
        {
            // If the extra is missing the rotation is 0. If there is no intent, mRotation keeps
            // its field default of 0.
            mRotation = startIntent.getFloatExtra(EXTRA_VIEW_ROTATION, 0);
        }

        mPlayerManagerSelected = PlayerManagerFactory.getInstance().getDefault();

        // Load player types
        List<String> playerTypes = new ArrayList<String>();
        playerTypes.add(PLAYER_TYPE_REGULAR);
        playerTypes.add(PLAYER_TYPE_COMMANDER);
        playerTypes.add(PLAYER_TYPE_2HG);
        Spinner playerTypeSpinner = (Spinner) findViewById(R.id.bhn_player_type_list);
        playerTypeSpinner.setOnItemSelectedListener(this);

        // The spinner's parent is rotated separately at the end of onCreate, so the closed spinner
        // turns with the dialog.
        mSpinnerParent = (View) playerTypeSpinner.getParent();
        // Passing mRotation lets each spinner row and dropdown row rotate its parent to the same
        // angle as the dialog.
        mPlayerChoiceAdapter = new RotatingAdapter<String>(this,
                R.layout.simple_choice_battle_helper, playerTypes, mRotation);
        mPlayerChoiceAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
        playerTypeSpinner.setAdapter(mPlayerChoiceAdapter);

        // Read default, set spinner and list accordingly
        if (PlayerManagerFactory.getInstance().getDefault() instanceof PlayerManagerCommander)
        {
            // All three branches fill the list from the default manager. They differ only in which
            // spinner entry they select. Regular is index 0, the spinner's initial position, so
            // its branch sets no selection.
            populatePlayerList(PlayerManagerFactory.getInstance().getDefault());
            playerTypeSpinner.setSelection(playerTypes.indexOf(PLAYER_TYPE_COMMANDER));
        }
        else if (PlayerManagerFactory.getInstance().getDefault() instanceof PlayerManagerTwoHeadedGiant)
        {
            populatePlayerList(PlayerManagerFactory.getInstance().getDefault());
            playerTypeSpinner.setSelection(playerTypes.indexOf(PLAYER_TYPE_2HG));
        }
        else
        {
            populatePlayerList(PlayerManagerFactory.getInstance().getDefault());
        }

        // The decor view's first child holds the dialog content. Rotating it turns the whole
        // dialog by mRotation, for example upside down at 180.
        ViewGroup dialogHolder = (ViewGroup) getWindow().getDecorView();
        ViewModifcationManager.getInstance().rotateView(dialogHolder.getChildAt(0), mRotation);
        ViewModifcationManager.getInstance().rotateView(mSpinnerParent, mRotation);
    }

    /**
     * Populate player dialog list with player list
     * 
     * @param playerManager
     *            Currrent player manager
     */
    private void populatePlayerList(IPlayerManager playerManager)
    {
        // Each call replaces both the list and the adapter, so ticks made before a type switch are
        // dropped.
        mPlayerList = getPlayersToShow(playerManager);
        mAdapter = new PlayerCheckedAdapter(this, mPlayerList);
        mPlayerListView.setAdapter(mAdapter);
    }

    /**
     * Get all players for provided player manager for display in list
     * 
     * @param playerManager
     *            Current player manager
     * @return list of players to display
     */
    private List<MTGPair<IMtgBattleHelperPlayer, Boolean>> getPlayersToShow(IPlayerManager playerManager)
    {
        // Each entry is wrapped in a new MTGPair. This way the checkbox writes to .second land on
        // these new objects, not on the pairs getAllPlayers returned. An empty manager gives an
        // empty list.
        List<MTGPair<IMtgBattleHelperPlayer, Boolean>> playerList = playerManager.getAllPlayers();
        List<MTGPair<IMtgBattleHelperPlayer, Boolean>> listOut = new ArrayList<MTGPair<IMtgBattleHelperPlayer, Boolean>>();

        for (MTGPair<IMtgBattleHelperPlayer, Boolean> playerPair : playerList)
        {
            listOut.add(new MTGPair<IMtgBattleHelperPlayer, Boolean>(playerPair));
        }

        return listOut;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // If the selection is on the spinner type changed
        if (parent.getId() == R.id.bhn_player_type_list)
        {
            // Determine which player manager is currently in use and if it the
            // same as the one selected
            IPlayerManager currManager = PlayerManagerFactory.getInstance().getDefault();

            if (mPlayerChoiceAdapter.getItem(position).equals(PLAYER_TYPE_COMMANDER))
            {
                if (!(currManager instanceof PlayerManagerCommander))
                {
                    // Cycle players only if different manager selected
                    mPlayerManagerChanged = true;
                    // Every switch to a type other than the default's builds a new manager. So
                    // leaving a type and coming back gives a fresh instance with its own players.
                    mPlayerManagerSelected = new PlayerManagerCommander();
                    populatePlayerList(mPlayerManagerSelected);
                }
                else
                {
                    mPlayerManagerChanged = false;
                    mPlayerManagerSelected = currManager;
                    populatePlayerList(PlayerManagerFactory.getInstance().getDefault());
                }
            }
            else if (mPlayerChoiceAdapter.getItem(position).equals(PLAYER_TYPE_2HG))
            {
                if (!(currManager instanceof PlayerManagerTwoHeadedGiant))
                {
                    // Cycle players only if different manager selected
                    mPlayerManagerChanged = true;
                    mPlayerManagerSelected = new PlayerManagerTwoHeadedGiant();
                    populatePlayerList(mPlayerManagerSelected);
                }
                else
                {
                    mPlayerManagerChanged = false;
                    mPlayerManagerSelected = currManager;
                    populatePlayerList(PlayerManagerFactory.getInstance().getDefault());
                }
            }
            else if (mPlayerChoiceAdapter.getItem(position).equals(PLAYER_TYPE_REGULAR))
            {
                if (!(currManager instanceof PlayerManagerBasic))
                {
                    // Cycle players only if different manager selected
                    mPlayerManagerChanged = true;
                    mPlayerManagerSelected = new PlayerManagerBasic();
                    populatePlayerList(mPlayerManagerSelected);
                }
                else
                {
                    mPlayerManagerChanged = false;
                    mPlayerManagerSelected = currManager;
                    populatePlayerList(PlayerManagerFactory.getInstance().getDefault());
                }
            }
        }

        if (mAdapter == null)
        {
            return;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        // Do nothing
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.player_selection_done_btn)
        {

            // Load selections from adapter
            List<MTGPair<IMtgBattleHelperPlayer, Boolean>> selectedPlayers = mAdapter.getSelectedPlayers();

            // Check size of number of players selected
            if (selectedPlayers.size() < PLAYER_COUNT_MIN)
            {
                // Retrieve toast offset based on rotation of activity
                int toastOffset = 80;
                // The toast sits 80 pixels in by default and 48 when the dialog is upside down.
                // Only an angle of exactly 180 picks the smaller offset.
                if (mRotation == 180)
                {
                    toastOffset = 48;
                }

                String warning = getResources().getString(R.string.player_select_min_player_warning);
                MTGToastManager.getInstance().displayTextToast(warning, this, mRotation, toastOffset);
            }
            else if (selectedPlayers.size() > PLAYER_COUNT_MAX)
            {
                // Retrieve toast offset based on rotation of activity
                int toastOffset = 80;
                if (mRotation == 180)
                {
                    toastOffset = 48;
                }

                String warning = getResources().getString(R.string.player_select_min_player_warning);
                MTGToastManager.getInstance().displayTextToast(warning, this, mRotation, toastOffset);
            }
            else
            {
                // Update the player manager factory
                PlayerManagerFactory.getInstance().setDefault(mPlayerManagerSelected);
                boolean selectionChanged = false;

                // Update active players in the current player manger
                IPlayerManager playerManager = PlayerManagerFactory.getInstance().getDefault();
                List<MTGPair<IMtgBattleHelperPlayer, Boolean>> adapterPlayerList = mAdapter.getPlayers();

                for (MTGPair<IMtgBattleHelperPlayer, Boolean> playerPair : adapterPlayerList)
                {
                    // Every pair is applied, so unticked players are made inactive too. The loop
                    // never stops early, and once one call reports a change selectionChanged stays
                    // true.
                    boolean tempChanged = playerManager.setPlayerActive(playerPair.first, playerPair.second);
                    if (selectionChanged || tempChanged)
                    {
                        selectionChanged = true;
                    }
                }

                // If the selection changed, alert observers
                if (selectionChanged || mPlayerManagerChanged)
                {
                    // Observers are told only when a flag changed or the game type changed.
                    // Re-confirming the same setup sends no event.
                    EventDispatcher.getInstance().notifyObservers(new EventPlayerSelectionChanged());
                }

                // The dialog closes only on this path. Too few or too many ticks leave it open for
                // another try.
                finish();
            }
        }
    }
}
