/*
 * Shows one player's trackers on a watch, lets the wearer change the selected tracker's count, and
 * sends each change back to the node the player came from. Views exist only after the stub
 * inflates, so onCreate just starts the stub and the wearable client, and onLayoutInflated does
 * the view setup. Plus and minus taps change the count by 1 and a horizontal swipe over the player
 * area changes it by 5. Each change updates the defeat flag and background, then sends the whole
 * player as JSON to PlayerHolder's active node. Player updates from the phone arrive through
 * EventManager and are redrawn on the handler's thread.
 */
package gdg.mtg.mtgdoctor.battlehelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WatchViewStub;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.pelrero.android.utils.events.EventManager;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.PlayerHolder;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.IMtgTracker;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerAdapter;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories.JsonPlayerEncoder;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories.TrackerResourceFactory;
import gdg.mtg.mtgdoctor.events.EventCloseBattleHelper;
import gdg.mtg.mtgdoctor.events.EventPlayerSet;
import gdg.mtg.mtgdoctor.services.WearDataLayerService;

import java.util.Observable;
import java.util.Observer;

public class BattleHelperActivity extends WearableActivity implements View.OnClickListener, TrackerAdapter.TrackerClickListener, Observer, GoogleApiClient.ConnectionCallbacks, WatchViewStub.OnLayoutInflatedListener, View.OnTouchListener
{
    /**
     * Smallest horizontal distance, in pixels, between finger down and up that counts as a swipe;
     * for example down at 100 and up at 170 gives 70, which is over 50, so the count goes up by 5.
     */
    public static final float SWIPE_DELTA = 50f;
    private WatchViewStub mWatchViewStub;
    private TextView mTvActiveTrackerCounter;
    private ImageView mImgActiveTrackerIcon;
    /**
     * Player currently shown. It stays null until onLayoutInflated runs, and updateUIWithPlayer
     * reads its old active tracker before replacing it, so it must be set before any redraw.
     */
    private IMtgBattleHelperPlayer mActivePlayer;
    private ListView mLvTrackers;
    private TrackerAdapter mTrackersAdapter;
    private View mCtrlPlus;
    private View mCtrlMinus;
    private Handler mHandler;
    private TextView mPlayerNameView;
    private View mPlayerHolder;
    /**
     * X position of the last finger-down on the player area, read again on finger-up.
     */
    private float mFingerStart;
    private GoogleApiClient mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battle_helper);

        setAmbientEnabled();
        //Turn the screen on when the battle helper is shown
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        mWatchViewStub = (WatchViewStub) findViewById(R.id.holder_battle_helper);
        // The stub inflates its layout later, so every view lookup waits for onLayoutInflated.
        mWatchViewStub.setOnLayoutInflatedListener(this);

        // The client is used only for sending player updates; it is disconnected in onDestroy or
        // when its connection is suspended.
        mClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(this).build();
        mClient.connect();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The redraw compares against mActivePlayer, so it only runs once the layout has inflated;
        // before that, onLayoutInflated reads the holder's player itself.
        if(mActivePlayer != null)
        {
            updateUIWithPlayer(PlayerHolder.getInstance().getActvePlayer());
        }
    }

    @Override
    public void onLayoutInflated(WatchViewStub watchViewStub)
    {

        // The handler belongs to the thread running this view callback, and update() posts redraws
        // here because the listener service notifies from its own callback thread.
        mHandler = new Handler();
        mPlayerHolder  = mWatchViewStub.findViewById(R.id.holder_player);
        mPlayerHolder.setOnTouchListener(this);

        // Old and new player are the same object on this first draw, so updateUIWithPlayer takes
        // its same-tracker branch and animates the counter.
        mActivePlayer = PlayerHolder.getInstance().getActvePlayer();
        mCtrlPlus = mWatchViewStub.findViewById(R.id.holder_plus);
        mCtrlPlus.setOnClickListener(this);

        mCtrlMinus = mWatchViewStub.findViewById(R.id.holder_minus);
        mCtrlMinus.setOnClickListener(this);

        mTvActiveTrackerCounter = (TextView)mWatchViewStub.findViewById(R.id.tv_counter);
        mImgActiveTrackerIcon =   (ImageView)mWatchViewStub.findViewById(R.id.img_counter_icon);
        mLvTrackers = (ListView) mWatchViewStub.findViewById(R.id.lst_counters_list);
        mPlayerNameView = (TextView) mWatchViewStub.findViewById(R.id.tv_player_name);
        updateUIWithPlayer(mActivePlayer);

        // Registering only after the views and handler exist means update() can never run against
        // null views.
        EventManager.getInstance().addObserver(this);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventManager.getInstance().deleteObserver(this);
        mClient.disconnect();
    }

    /**
     * Animates the counter unless the active tracker changed and the old and new counts are equal;
     * for example, switching from a tracker at 20 to another at 20 shows no animation. It then
     * rebuilds the list adapter for the new player's trackers, makes that player current and sets
     * its name and defeat colour.
     */
    private void updateUIWithPlayer(IMtgBattleHelperPlayer activePlayer)
    {
        IMtgTracker activeTracker = activePlayer.getActiveTracker();
        IMtgTracker currActiveTracker = mActivePlayer.getActiveTracker();

        if(currActiveTracker.equals(activeTracker))
        {
            animateView(mTvActiveTrackerCounter, R.anim.view_scale_up);
        }
        else if(currActiveTracker.getCount() != activeTracker.getCount())
        {
            animateView(mTvActiveTrackerCounter, R.anim.view_scale_up);
        }
        String newValues = String.valueOf(activeTracker.getCount());

        mTvActiveTrackerCounter.setText(newValues);

        int activeTrackerResource = TrackerResourceFactory.getInstance().getIconRest(activeTracker);

        mImgActiveTrackerIcon.setImageResource(activeTrackerResource);
        mTrackersAdapter = new TrackerAdapter(this, activePlayer.getTrackers(), this);
        mLvTrackers.setAdapter(mTrackersAdapter);
        mActivePlayer = activePlayer;
        mPlayerNameView.setText(mActivePlayer.getPlayerName());
        // The colour follows the player's stored defeat flag; it is not recomputed from the
        // trackers here.
        updateVisualDefeatState(mActivePlayer);

    }

    @Override
    public void onClick(View v)
    {
        // Each tap changes the active tracker by 1 and then sends the whole player, not just the
        // changed value.
        if(v.getId() == R.id.holder_plus)
        {
            incrementCurrentCounter(1);
            sendRemotePlayerUpdate(mActivePlayer);
        }
        else if(v.getId() == R.id.holder_minus)
        {
            decrementCurrentCounter(1);
            sendRemotePlayerUpdate(mActivePlayer);
        }
    }

    /**
     * Adds with no upper limit and then sets the defeat flag from the tracker, so moving a
     * defeated tracker back over its limit clears the defeat. For example, a count of 20 becomes
     * 21 on a plus tap.
     */
    private void incrementCurrentCounter(int amount)
    {
        if(mActivePlayer != null)
        {
            IMtgTracker activeTracker = mActivePlayer.getActiveTracker();
            if (activeTracker != null)
            {
                Integer countInt = activeTracker.getCount();
                activeTracker.setCount(Integer.valueOf(countInt.intValue() + amount));
                mTvActiveTrackerCounter.setText("" + activeTracker.getCount());
                animateView(mTvActiveTrackerCounter, R.anim.view_scale_up);
                mActivePlayer.setDefeated(activeTracker.isDefeatReached());
                updateVisualDefeatState(mActivePlayer);

            }
        }
    }

    /**
     * Subtracts with no floor, so a count of 3 becomes -2 after a left swipe; the defeat flag is
     * then taken from the tracker again.
     */
    private void decrementCurrentCounter(int amount)
    {
        if(mActivePlayer != null)
        {
            IMtgTracker activeTracker = mActivePlayer.getActiveTracker();
            if (activeTracker != null)
            {
                Integer countInt = activeTracker.getCount();
                activeTracker.setCount(Integer.valueOf(countInt.intValue() - amount));
                mTvActiveTrackerCounter.setText("" + activeTracker.getCount());
                animateView(mTvActiveTrackerCounter, R.anim.view_scale_up);
                mActivePlayer.setDefeated(activeTracker.isDefeatReached());
                updateVisualDefeatState(mActivePlayer);

            }
        }
    }

    private void animateView(View viewToAnimate, int animResId)
    {
        Animation anim = AnimationUtils.loadAnimation(this, animResId);
        // Clearing first makes a quick run of taps restart the scale animation each time instead
        // of ignoring the later taps.
        viewToAnimate.clearAnimation();
        viewToAnimate.startAnimation(anim);
    }

    @Override
    public void onTrackerClicked(IMtgTracker trackerClicked)
    {
       // Clicking the tracker that is already active does nothing: no redraw and no message.
       if(mActivePlayer != null) {
           if(!trackerClicked.equals(mActivePlayer.getActiveTracker()))
           {
               mActivePlayer.setActiveTracker(trackerClicked);
               updateUIWithPlayer(mActivePlayer);
               sendRemotePlayerUpdate(mActivePlayer);
           }
       }
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // A close event ends the activity. A player event is redrawn through the handler, and any
        // other data is ignored.
        if(data instanceof EventCloseBattleHelper)
        {
            finish();
        }
        else if(data instanceof EventPlayerSet)
        {
            final EventPlayerSet playerEvent = (EventPlayerSet)data;
            final IMtgBattleHelperPlayer playerToSet = playerEvent.getPlayer();
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    updateUIWithPlayer(playerToSet);
                }
            });
        }
    }

    @Override
    public void onConnected(Bundle bundle)
    {

    }

    /**
     * There is no reconnect; losing the connection closes the battle helper.
     */
    @Override
    public void onConnectionSuspended(int cause)
    {
        mClient.disconnect();
        finish();
    }

    /**
     * A null player leaves the background as it was.
     */
    private void updateVisualDefeatState(IMtgBattleHelperPlayer player)
    {
        if(player != null) {
            if (player.isDefeated())
            {
                mPlayerHolder.setBackgroundResource(R.color.BattleHelperDefeated);
            } else {
                mPlayerHolder.setBackgroundResource(R.color.BattleHelperNormal);
            }
        }
    }

    private void sendRemotePlayerUpdate(IMtgBattleHelperPlayer player)
    {
        // The node is set only by the service when a player message arrives, so it stays null
        // until the phone has sent a player. The payload uses the platform default charset, the
        // same one the service uses to decode it.
        String activeNode = PlayerHolder.getInstance().getActiveNode();
        byte[] playerData = JsonPlayerEncoder.getInstance().encode(player).toString().getBytes();
        Wearable.MessageApi.sendMessage(mClient, activeNode, WearDataLayerService.UPDATE_PLAYER, playerData);
    }


    /**
     * Finger-down stores x and returns true so that the matching finger-up is delivered here.
     * Finger-up compares positions: down at 120 and up at 40 gives 80, and since up is left of
     * down the count drops by 5. Other actions return false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {

        boolean handled = false;
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            mFingerStart = event.getX();

            handled = true;
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            float fingerEnd = event.getX();
            float delta = Math.abs(fingerEnd - mFingerStart);
            if(delta > SWIPE_DELTA)
            {
                if (fingerEnd > mFingerStart)
                {
                    incrementCurrentCounter(5);
                    sendRemotePlayerUpdate(mActivePlayer);
                }
                else
                {
                    decrementCurrentCounter(5);
                    sendRemotePlayerUpdate(mActivePlayer);
                }
            }

            handled = true;
        }
        return handled;
    }
}
