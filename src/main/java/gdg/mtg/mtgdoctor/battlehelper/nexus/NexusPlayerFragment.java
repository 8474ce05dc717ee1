/*
 * Drives one player's panel of the battle helper: a flipper switches between a counter panel and
 * an options panel, and counter changes come from taps on plus and minus (by 1) or a horizontal
 * swipe on the panel (by 5). Each change redraws the count, checks whether the player is newly
 * defeated or no longer defeated, updates the deck's loss total and broadcasts an event through
 * the shared EventDispatcher singleton. The player object is supplied through setFragmentPlayer,
 * and updateView copies its name, deck and active tracker into the views. The fragment observes
 * the dispatcher from onAttach to onDetach and reacts only to a game reset.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import gdg.mtg.mtgdoctor.DieRollActivity;
import gdg.mtg.mtgdoctor.FlipCoinActivity;
import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.battlehelper.DeckHistoryManager;
import gdg.mtg.mtgdoctor.battlehelper.PlayerGameInfoTracker;
import gdg.mtg.mtgdoctor.battlehelper.nexus.activities.EditPlayerNameActivity;
import gdg.mtg.mtgdoctor.battlehelper.nexus.activities.PlayerSelectActivity;
import gdg.mtg.mtgdoctor.battlehelper.nexus.adapters.RotatingAdapter;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventDispatcher;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventPlayerLoss;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventPlayerLossRevert;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventPlayerNameUpdated;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventPlayerTrackerSelected;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventPlayerTrackerUpdated;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventPlayerTrackersReset;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventResetGame;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.IMtgTracker;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.TrackerAdapter;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories.ITrackerResourceFactory;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories.TrackerResourceFactory;

import java.util.Observable;
import java.util.Observer;

import mtg.pwc.utils.MTGDeckHistory;
import mtg.pwc.utils.MTGToastManager;

public class NexusPlayerFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
		TrackerAdapter.TrackerClickListener, AdapterView.OnItemSelectedListener, View.OnLongClickListener, Observer {

	/**
	 * Minimum horizontal distance, in pixels, between ACTION_DOWN and ACTION_UP for a swipe; e.g.
	 * down at x=100 and up at x=160 gives 60 > 50, so the count rises by 5.
	 */
	public static final float SWIPE_DELTA = 50f;
	/**
	 * Child positions inside mPanelsFlipper; the counter panel is child 0 and is shown first.
	 */
	private static final int VIEW_INDEX_PLAYER_COUNTER = 0;
	private static final int VIEW_INDEX_PLAYER_OPTIONS = 1;
	/**
	 * Request code used to recognise the name-editing result in onActivityResult.
	 */
	private static int REQUEST_PLAYER_NAME_UPDATE = 111;
	private View mBtnCounterPlus;
	private View mBtnCounterMinus;
	private TextView mPlayerCounterDisplay;
	/**
	 * X of the last ACTION_DOWN, compared with the X of the following ACTION_UP.
	 */
	private float mFingerStart;
	private ImageView mTrackerIcon;
	private ViewFlipper mPanelsFlipper;
	/**
	 * Copy of the flipper's displayed child, refreshed after each options toggle; counter changes
	 * are ignored unless it equals the counter panel index.
	 */
	private int mActivePanelIndex = VIEW_INDEX_PLAYER_COUNTER;
	private TextView mPlayerNameView;
	private ListView mTrackerListView;
	/**
	 * Tracker shown at the last redraw; updateView uses it to skip the pulse when neither the
	 * tracker nor the text changed.
	 */
	private IMtgTracker mPrevTracker;
	private TrackerAdapter mPlayerTrackerAdapter;
	private ImageView mOptionsIcon;
	private Spinner mDeckListSpinned;
	private Button mPlayerNameButton;
	private ITrackerResourceFactory mTrackerResourceFactory;
	private IMtgBattleHelperPlayer mPlayer;
	/**
	 * Angle in degrees applied to the root view and passed on to the deck adapter, the die and
	 * coin screens, the player picker and the defeat toast.
	 */
	private float mFragmentRotation = 0;
	private View mFragmentView;
	/**
	 * Deck names loaded in onCreateView; spinner positions index straight into this array.
	 */
	private String[] m_arrDecksList;

	public NexusPlayerFragment() {
		// Required empty public constructor
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mTrackerResourceFactory = TrackerResourceFactory.getInstance();
		mFragmentView = inflater.inflate(R.layout.fragment_battle_helper_nexus_player, container, false);
		mFragmentView.setId(R.id.holder_player_fragment);
		// The root view takes touches so onTouch can read swipes anywhere on the panel.
		mFragmentView.setOnTouchListener(this);
		mPanelsFlipper = (ViewFlipper) mFragmentView.findViewById(R.id.flipper_player_panels);

		mPlayerCounterDisplay = (TextView) mFragmentView.findViewById(R.id.tv_counter);
		mTrackerIcon = (ImageView) mFragmentView.findViewById(R.id.img_counter_icon);

		View optionsButton = mFragmentView.findViewById(R.id.btn_player_options);
		optionsButton.setOnClickListener(this);
		mOptionsIcon = (ImageView) optionsButton;

		mBtnCounterPlus = mFragmentView.findViewById(R.id.holder_plus);
		mBtnCounterPlus.setOnClickListener(this);
		mBtnCounterMinus = mFragmentView.findViewById(R.id.holder_minus);
		mBtnCounterMinus.setOnClickListener(this);

		mPlayerNameView = (TextView) mFragmentView.findViewById(R.id.tv_player_name);
		mTrackerListView = (ListView) mFragmentView.findViewById(R.id.lst_counters_list);

		View btn = mFragmentView.findViewById(R.id.battle_helper_coin);
		btn.setOnClickListener(this);
		btn = mFragmentView.findViewById(R.id.battle_helper_die);
		btn.setOnClickListener(this);
		btn = mFragmentView.findViewById(R.id.battle_helper_reset);
		btn.setOnClickListener(this);
		// The reset button has two actions: a short click resets only this player's trackers, a
		// long click broadcasts a whole-game reset.
		btn.setOnLongClickListener(this);
		btn = mFragmentView.findViewById(R.id.battle_helper_add_player);
		btn.setOnClickListener(this);

		mPlayerNameButton = (Button)mFragmentView.findViewById(R.id.player_block_player_name);
		mPlayerNameButton.setOnClickListener(this);

		mDeckListSpinned = (Spinner)mFragmentView.findViewById(R.id.bhn_deck_block_list);
		mDeckListSpinned.setOnItemSelectedListener(this);

		m_arrDecksList = PlayerGameInfoTracker.getInstance().loadDeckList(getContext());
		// The adapter is built with the current rotation, so the spinner items are drawn at the
		// fragment's angle.
		ArrayAdapter<String> decksChoiceAdapter = new RotatingAdapter<String>(getContext(),R.layout.simple_choice_battle_helper,m_arrDecksList, mFragmentRotation);
		decksChoiceAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
		mDeckListSpinned.setAdapter(decksChoiceAdapter);

		// Fills the views if a player was assigned before the view existed, then applies the
		// stored rotation to the new root view.
		updateView(mPlayer);
		ViewModifcationManager.getInstance().rotateView(mFragmentView,mFragmentRotation);

		return mFragmentView;
	}

	/**
	 * Redraws, then re-runs the defeat check; mPlayer and its active tracker must be non-null,
	 * because handlePlayerDefeat reads both without checks.
	 */
	public void notifyDataChanged() {
		updateView(mPlayer);
		handlePlayerDefeat(mPlayer,mPlayer.getActiveTracker());
	}

	public void setVisibility(int visibility) {
		if(mFragmentView != null) {
			mFragmentView.setVisibility(visibility);
		}
	}

	private void updateView(IMtgBattleHelperPlayer player) {
		if(player != null) {
			updateVisualDefeatState(mPlayer);
			mPlayerNameButton.setText(mPlayer.getPlayerName());
			mDeckListSpinned.setSelection(mPlayer.getSelectedDeckIndex());

			// The tracker adapter is built once per player; setFragmentPlayer clears it so the
			// next call wraps the new player's tracker list.
			if(mPlayerTrackerAdapter == null) {
				mPlayerTrackerAdapter = new TrackerAdapter(getContext(),mPlayer.getTrackers(),this);
				mTrackerListView.setAdapter(mPlayerTrackerAdapter);
			}

			IMtgTracker activeTracker = player.getActiveTracker();
			if(activeTracker != null) {
				if(mPlayerCounterDisplay != null) {
					String text="" + activeTracker.getCount();

					// The pulse runs unless the text and the tracker are both unchanged; e.g.
					// switching from one tracker at 20 to another also at 20 still animates
					// because the tracker differs.
					boolean animate = true;
					if(text.equals(mPlayerCounterDisplay.getText().toString())) {
						if(activeTracker.equals(mPrevTracker)) {
							animate = false;
						}
					}

					mPlayerCounterDisplay.setText(text);
					if(animate) {
						animateView(mPlayerCounterDisplay, R.anim.view_scale_up);
					}
					mPrevTracker = activeTracker;
				}

				if(mPlayerNameView != null) {
					mPlayerNameView.setText(mPlayer.getPlayerName());
				}

				// The big icon follows the active tracker's resting image from the shared resource
				// factory.
				mTrackerIcon.setImageResource(mTrackerResourceFactory.getIconRest(activeTracker));

				if(mPlayerTrackerAdapter != null) {
					mPlayerTrackerAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * RotatingAdapter takes its rotation when it is constructed, so the deck adapter is rebuilt to
	 * pick up the new angle, and the player's deck is selected in it again. Call this only after
	 * onCreateView, since mDeckListSpinned must exist.
	 */
	public void rotatePlayerPanel(float rotation) {
		mFragmentRotation = rotation;
		ArrayAdapter<String> decksChoiceAdapter = new RotatingAdapter<String>(getContext(),R.layout.simple_choice_battle_helper,m_arrDecksList,mFragmentRotation);
		decksChoiceAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
		mDeckListSpinned.setAdapter(decksChoiceAdapter);
		mDeckListSpinned.setSelection(mPlayer != null ? mPlayer.getSelectedDeckIndex() : 0);
		ViewModifcationManager.getInstance().rotateView((View)mDeckListSpinned.getParent(),mFragmentRotation);
		ViewModifcationManager.getInstance().rotateView(mFragmentView,mFragmentRotation);
	}

	private void animateView(View viewToAnimate, int animResId) {
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.view_scale_up);
		// Clearing first restarts the pulse on quick repeated taps instead of leaving the earlier
		// run to finish.
		viewToAnimate.clearAnimation();
		viewToAnimate.startAnimation(anim);
	}


	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.holder_plus) {
			incrementCurrentCounter(1);
		} else if (v.getId() == R.id.holder_minus) {
			decrementCurrentCounter(1);

		} else if (v.getId() == R.id.btn_player_options) {
			// Animation direction depends on the panel being left, and the options button's icon
			// is swapped to the image for the other panel.
			if (mPanelsFlipper.getDisplayedChild()==VIEW_INDEX_PLAYER_COUNTER) {
				mPanelsFlipper.setInAnimation(getActivity(), R.anim.view_transition_in_right);
				mPanelsFlipper.setOutAnimation(getActivity(),R.anim.view_transition_out_left);
				mOptionsIcon.setImageResource(R.drawable.ic_player_64_64);
			} else if(mPanelsFlipper.getDisplayedChild()==VIEW_INDEX_PLAYER_OPTIONS) {
				mPanelsFlipper.setInAnimation(getActivity(),R.anim.view_transition_in_left);
				mPanelsFlipper.setOutAnimation(getActivity(),R.anim.view_transition_out_right);
				mOptionsIcon.setImageResource(R.drawable.ic_tracker_settings_64_64);
			}

			mPanelsFlipper.showNext();
			// Keeps mActivePanelIndex in step with the flipper, since showNext wraps from the last
			// child back to child 0.
			mActivePanelIndex = mPanelsFlipper.getDisplayedChild();
		} else if(v.getId()== R.id.battle_helper_die) {
			DieRollActivity.openActivity(getContext(),mFragmentRotation);
		} else if (v.getId() == R.id.battle_helper_coin) {
			FlipCoinActivity.openActivity(getContext(),mFragmentRotation);
		} else if (v.getId() == R.id.player_block_player_name) {
			Intent i = new Intent(getContext(),EditPlayerNameActivity.class);
			// The current name goes out under "PLAYER_NAME", the same key read back from the
			// result.
			i.putExtra("PLAYER_NAME",mPlayer.getPlayerName());
			startActivityForResult(i,REQUEST_PLAYER_NAME_UPDATE);
		} else if(v.getId() == R.id.battle_helper_reset) {
			resetPlayerCounters(mPlayer);
			// After a reset the first tracker becomes active; the tracker list must not be empty
			// here.
			mPlayer.setActiveTracker(mPlayer.getTrackers().get(0));
			updateView(mPlayer);
			// Other fragments learn of this player's reset through the dispatcher.
			EventDispatcher.getInstance().notifyObservers(new EventPlayerTrackersReset(mPlayer));
		} else if(v.getId() == R.id.battle_helper_add_player) {
			Intent intent = new Intent(getContext(), PlayerSelectActivity.class);
			intent.putExtra("EXTRA_VIEW_ROTATION",mFragmentRotation);
			startActivity(intent);
		}
	}

	private void resetPlayerCounters(IMtgBattleHelperPlayer player) {
		if(player != null) {
			player.resetTrackers();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, results without data, or a missing player leave everything unchanged.
		if(data != null && mPlayer != null) {
			if (Activity.RESULT_OK == resultCode) {

				if (requestCode == REQUEST_PLAYER_NAME_UPDATE) {
					String playerName = data.getStringExtra("PLAYER_NAME");
					mPlayer.setPlayerName(playerName);
					updateView(mPlayer);
					EventDispatcher.getInstance().notifyObservers(new EventPlayerNameUpdated(mPlayer));
				}
			}
		}
	}


	/**
	 * Works only on the counter panel with an active tracker: adds amount, redraws the count and
	 * list, pulses the number, checks defeat and then broadcasts the update; e.g. 3 + 5 = 8 after
	 * a right swipe.
	 */
	private void incrementCurrentCounter(int amount) {
		if(mActivePanelIndex==VIEW_INDEX_PLAYER_COUNTER && mPlayer != null) {
			IMtgTracker activeTracker = mPlayer.getActiveTracker();
			if(activeTracker != null) {
				Integer countInt = activeTracker.getCount();
				activeTracker.setCount(countInt + amount);
				mPlayerCounterDisplay.setText( "" + activeTracker.getCount());
				mPlayerTrackerAdapter.notifyDataSetChanged();
				animateView(mPlayerCounterDisplay, R.anim.view_scale_up);

				handlePlayerDefeat(mPlayer, activeTracker);
				EventDispatcher.getInstance().notifyObservers(new EventPlayerTrackerUpdated(mPlayer, activeTracker));
			}
		}
	}

	/**
	 * Mirror of incrementCurrentCounter that subtracts amount; a count of 2 becomes -3 after a
	 * left swipe, since no lower bound is applied here.
	 */
	private void decrementCurrentCounter(int amount) {
		if(mActivePanelIndex==VIEW_INDEX_PLAYER_COUNTER && mPlayer != null) {
			IMtgTracker activeTracker = mPlayer.getActiveTracker();
			if(activeTracker != null) {
				Integer countInt = activeTracker.getCount();
				activeTracker.setCount(countInt - amount);
				mPlayerTrackerAdapter.notifyDataSetChanged();
				mPlayerCounterDisplay.setText("" + activeTracker.getCount());
				animateView(mPlayerCounterDisplay, R.anim.view_scale_up);

				handlePlayerDefeat(mPlayer, activeTracker);
				EventDispatcher.getInstance().notifyObservers(new EventPlayerTrackerUpdated(mPlayer, activeTracker));
			}
		}
	}

	/**
	 * The first branch handles a newly reached defeat: toast, mark the player defeated, add one
	 * loss to the deck history and save it, broadcast a loss and recolor. Otherwise evaluateDefeat
	 * is asked again for the whole player, and if it no longer reports defeat while the player is
	 * still flagged, the flag and one loss are undone and a revert event is sent.
	 */
	private void handlePlayerDefeat(IMtgBattleHelperPlayer player, IMtgTracker trackerCause) {
		boolean defeated = trackerCause.isDefeatReached();
		boolean isPlayerDefeatedAlready = mPlayer.isDefeated();
		MTGDeckHistory deckHistory = mPlayer.getDeckHistory();

		if(defeated && !isPlayerDefeatedAlready) {
			int gravity = Gravity.BOTTOM;
			// The toast is placed at the bottom of the screen, or at the top when the panel is
			// turned by exactly 180 degrees.
			if(mFragmentRotation == 180f) {
				gravity = Gravity.TOP;
			}

			MTGToastManager.getInstance().displayTextToast(player.getPlayerName() + " Lost", getActivity(),mFragmentRotation,gravity);
			mPlayer.setDefeated(defeated);

			if (deckHistory != null) {
				deckHistory.setLosses(deckHistory.getLosses() + 1);
				DeckHistoryManager.getInstance().updateDeckHistory(getContext(), deckHistory);
			}

			EventDispatcher.getInstance().notifyObservers(new EventPlayerLoss(player,trackerCause));
			updateVisualDefeatState(mPlayer);
		} else {
			boolean playerDefeated = mPlayer.evaluateDefeat();
			if(!playerDefeated && mPlayer.isDefeated()) {
				mPlayer.setDefeated(false);
				if(deckHistory != null) {
					int deckLoss = deckHistory.getLosses();
					deckLoss--;
					// Losses are clamped so a revert on a deck with 0 losses stays at 0 instead of
					// becoming -1.
					if(deckLoss < 0) {
						deckLoss = 0;
					}

					deckHistory.setLosses(deckLoss);
					DeckHistoryManager.getInstance().updateDeckHistory(getContext(), deckHistory);
				}
				EventDispatcher.getInstance().notifyObservers(new EventPlayerLossRevert(mPlayer, trackerCause));
				updateVisualDefeatState(mPlayer);
			}
		}
	}

	/**
	 * Only the background colour shows defeat; a null player leaves it as it is.
	 */
	private void updateVisualDefeatState(IMtgBattleHelperPlayer player) {
		if(player != null) {
			if(player.isDefeated()) {
				mFragmentView.setBackgroundResource(R.color.BattleHelperDefeated);
			} else {
				mFragmentView.setBackgroundResource(R.color.BattleHelperNormal);
			}
		}
	}

	/**
	 * Dropping the adapter makes updateView build a fresh one over the new player's trackers.
	 */
	public void setFragmentPlayer(IMtgBattleHelperPlayer player) {
		mPlayer = player;
		if(mPlayer != null) {
			mPlayerTrackerAdapter = null;
		}
		updateView(mPlayer);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		// ACTION_DOWN must be consumed, or Android delivers no later ACTION_UP for the gesture to
		// this listener.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mFingerStart = event.getX();
			handled = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float fingerEnd = event.getX();
			// Moves of 50 pixels or less are ignored; a move to the right adds 5 and a move to the
			// left subtracts 5.
			if (Math.abs(fingerEnd - mFingerStart) > SWIPE_DELTA) {
				if (fingerEnd > mFingerStart) {
					incrementCurrentCounter(5);
				} else {
					decrementCurrentCounter(5);
				}
			}
			handled = true;
		}

		return handled;
	}

	@Override
	public void onTrackerClicked(IMtgTracker trackerClicked) {
		if(mPlayer != null) {
			IMtgTracker activeTracker = mPlayer.getActiveTracker();
			// Picking the tracker that is already active does nothing, so no redundant redraw or
			// event.
			if(!trackerClicked.equals(activeTracker)) {
				mPlayer.setActiveTracker(trackerClicked);
				updateView(mPlayer);
				EventDispatcher.getInstance().notifyObservers(new EventPlayerTrackerSelected(mPlayer, trackerClicked));
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 leaves the player's deck index and history untouched; any other position
		// stores its index and loads that deck's history by name.
		if(position > 0) {
			if (mPlayer != null) {
				mPlayer.setSelectedDeckIndex(position);
				String deckName = m_arrDecksList[position];
				MTGDeckHistory deckHistory = DeckHistoryManager.getInstance().getGetDeckHistory(getContext(), deckName);
				mPlayer.setDeckHistory(deckHistory);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public boolean onLongClick(View v) {
		boolean result = false;
		// Returning true consumes the long press, so Android does not also fire the short-click
		// reset.
		if(v.getId()==R.id.battle_helper_reset) {
			EventDispatcher.getInstance().notifyObservers(new EventResetGame());
			result = true;
		}

		return result;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Registration here is paired with removal in onDetach so a detached fragment no longer
		// gets dispatcher events.
		EventDispatcher.getInstance().addObserver(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventDispatcher.getInstance().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object event) {
		// Only a game reset is handled; since this fragment also broadcasts it on long click, it
		// resets its own player as well as the others.
		if(event instanceof EventResetGame) {
			if(mPlayer != null) {
				mPlayer.resetPlayer();
				updateView(mPlayer);
			}
		}
	}
}
