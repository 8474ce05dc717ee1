/*
 * Simulates drawing an opening hand from the active deck: a worker thread takes a shuffled copy of
 * the deck, then the UI thread lays out the first m_nHandSize cards as image views in a horizontal
 * hand layout, and each card's image is fetched on its own thread. The shuffled list, holders,
 * hand size and the mulligan and scry flags are static, so they outlive a recreated activity and
 * are cleared only on reshuffle, mulligan or when the activity finishes. A mulligan shrinks the
 * hand and redraws from a fresh shuffle. Scry passes the card just past the hand to a separate
 * activity, which may send it to the bottom of the list. A pinch on the card strip scales every
 * holder's zoom between 0.1 and 1.0.
 */
package gdg.mtg.mtgdoctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import gdg.mtg.mtgdoctor.drawsim.ActivityScry;
import gdg.mtg.mtgdoctor.drawsim.DrawSimCardHolder;
import gdg.mtg.mtgdoctor.search.CardImageManager;

import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.FunnyCrashMessenger;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGDualCard;
import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.database.MTGDatabaseHelper;

public class DeckDrawSimulator extends Activity implements View.OnClickListener, View.OnLongClickListener, ViewTreeObserver.OnPreDrawListener, View.OnTouchListener
{

	public static String CARD_VIEWS_KEY = "Cards_Views";
	public static String DECK_KEY = "Deck_Cards";
	public static String HOLDERS_KEY = "Holder_List";
	/**
	 * Starting hand size, the point a mulligan steps down from, and the ceiling below which scry
	 * is allowed.
	 */
	public static final int MAX_HAND_SIZE = 7;
	private TextView m_progressText;
	private View m_progressLayout;
	private View m_cardsView;
	/**
	 * Static lock shared by resetHandHolder and the posted runnables that add holders, so a reset
	 * and an add never interleave.
	 */
	private static Object m_lock = new Object();
	private double scaleFactor = 1.0;
	MTGDeck m_activeDeck;
	private static ArrayList<View> m_CardImages = null;
	private static ArrayList<MTGCard> m_LastDeck = null;
	private static List<DrawSimCardHolder> m_HolderList = null;
	/**
	 * Number of leading cards of m_LastDeck that form the hand; -1 means unset, and onCreate
	 * replaces it with MAX_HAND_SIZE.
	 */
	private static int m_nHandSize = -1;
	private ScaleGestureDetector m_scaleListener;
	private View m_activeCardView;
	private static boolean mBAlreadyScried = false;
	private static boolean mBMulliganed = false;
	/**
	 * Card handed to the scry activity, kept until onActivityResult so it can be moved within
	 * m_LastDeck.
	 */
	private static MTGCard mCardToScry;
	private Handler uiHandler;

	private Toast m_myToast = null;
	private TextView m_myToastTextView = null;

	@Override
	protected void onSaveInstanceState(Bundle outs)
	{
		super.onSaveInstanceState(outs);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		uiHandler = new Handler();
		m_activeDeck = MTGDeckManager.getInstance().getActiveDeck();
		setContentView(R.layout.sample_draw);
		// With no active deck, the error toast and finish are posted, so they run after onCreate
		// has returned.
		if(m_activeDeck == null)
		{
			uiHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					new FunnyCrashMessenger().toastErrorMessage(DeckDrawSimulator.this);
					DeckDrawSimulator.this.finish();
				}
			});
			return;
		}
		
		View b = this.findViewById(R.id.reshuffle_bnt);
		b.setOnClickListener(this);
		b = this.findViewById(R.id.mulligan_bnt);
		b.setOnClickListener(this);
		this.registerForContextMenu(b);
		b = this.findViewById(R.id.addToHand_bnt);
		b.setOnClickListener(this);

		m_progressLayout = this.findViewById(R.id.detailed_deck_progress_layout);
		m_progressLayout.setVisibility(View.GONE);

		m_progressText = (TextView)this.findViewById(R.id.progress_text);
		m_progressText.setText("");
		m_progressText.setVisibility(View.GONE);

		m_cardsView = this.findViewById(R.id.horizontalScrollView1);
		m_cardsView.setVisibility(View.VISIBLE);

		// A positive size left by an earlier instance, for example after a mulligan, is kept so
		// the same hand size is redrawn.
		if(m_nHandSize < 0)
		{
			m_nHandSize = MAX_HAND_SIZE;
		}
		AsynchDeckLoading();

		m_scaleListener = new ScaleGestureDetector(this, new ScaleListener());
		m_cardsView.setOnTouchListener(this);
	}

	/**
	 * Hides the card strip behind the progress layout, shuffles on a new thread, then posts the
	 * strip visible again; the per-card threads started from loadCardHelper keep filling the hand
	 * after that.
	 */
	private void AsynchDeckLoading()
	{

		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						m_cardsView.setVisibility(View.GONE);
						m_progressLayout.setVisibility(View.VISIBLE);
					}
				});

				DeckDrawSimulator.this.shuffleDeck();
				uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						m_cardsView.setVisibility(View.VISIBLE);
						m_progressLayout.setVisibility(View.GONE);
					}
				});
			}
		});
		t.start();

	}

	/**
	 * Rebuilds the hand on the UI thread. It clears the holders, hides the layout's first child
	 * and removes every other ImageView child, then starts one addCardHelper for each of the first
	 * m_nHandSize cards of m_LastDeck.
	 */
	private void loadCardHelper()
	{
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				m_cardsView.setVisibility(View.GONE);
				m_progressLayout.setVisibility(View.VISIBLE);

				if(m_CardImages == null)
				{
					m_CardImages = new ArrayList<View>();
				}
				if(m_HolderList == null)
				{
					m_HolderList = new ArrayList<DrawSimCardHolder>();
				}
				m_HolderList.clear();

				LinearLayout lay = (LinearLayout)DeckDrawSimulator.this.findViewById(R.id.drawSimHandLayout);
				int i = 0;
				for(i = 0; i < lay.getChildCount(); ++i)
				{
					if(i == 0)
					{
						lay.getChildAt(i).setVisibility(View.GONE);
					}
					else
					{
						if(lay.getChildAt(i) instanceof ImageView)
						{
							lay.removeViewAt(i);
							// Removing shifts later children left, so i steps back to examine the
							// child now at this index.
							i--;
						}
					}
				}

				// Example: a hand size of 6 with a 40-card list adds indices 0 to 5, while a
				// 4-card list adds only 0 to 3.
				for(i = 0; i < m_nHandSize && m_LastDeck != null; ++i)
				{
					if(i < m_LastDeck.size())
					{
						addCardHelper(i);
					}
				}

				HorizontalScrollView scroll = (HorizontalScrollView)DeckDrawSimulator.this.findViewById(R.id.horizontalScrollView1);
				scroll.scrollTo(0, 0);
			}
		});
	}

	@Deprecated
	public void loadCardImages()
	{
		m_CardImages = new ArrayList<View>();
		m_LastDeck = new ArrayList<MTGCard>();
		View image = this.findViewById(R.id.img_draw_1);
		m_CardImages.add(image);

		image = this.findViewById(R.id.img_draw2);
		m_CardImages.add(image);

		image = this.findViewById(R.id.img_draw3);
		m_CardImages.add(image);

		image = this.findViewById(R.id.img_draw4);
		m_CardImages.add(image);

		image = this.findViewById(R.id.img_draw5);
		m_CardImages.add(image);

		image = this.findViewById(R.id.img_draw6);
		m_CardImages.add(image);

		image = this.findViewById(R.id.img_draw7);
		m_CardImages.add(image);
	}

	/**
	 * A non-empty m_LastDeck is reused without reshuffling, so a recreated activity shows the same
	 * draw; only an empty list gets a new shuffled copy. This method runs on the worker thread,
	 * and loadCardHelper posts the UI work.
	 */
	public void shuffleDeck()
	{
		if(m_LastDeck == null)
		{
			m_LastDeck = new ArrayList<MTGCard>();
		}
		if(m_activeDeck == null)
		{
			uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						new FunnyCrashMessenger().toastErrorMessage(DeckDrawSimulator.this);
						DeckDrawSimulator.this.finish();
					}
				});
			return;
		}
		if(m_LastDeck.size() <= 0)
		{
			m_LastDeck = m_activeDeck.getShuffledDeck(true);
		}
		loadCardHelper();
	}

	/**
	 * Returns null past the end of the list, which addCardHelper reports as no more cards.
	 */
	private MTGCard getNextCard(int currIndex)
	{
		return (m_LastDeck != null && m_LastDeck.size() > currIndex) ? m_LastDeck.get(currIndex) : null;
	}

	/**
	 * Copies layout params and clickability from the img_draw_1 view so added cards size like it;
	 * the id is that view's id offset by index.
	 */
	private ImageView createImageView(int index)
	{

		View image = this.findViewById(R.id.img_draw_1);

		ImageView b1 = new ImageView(this);
		b1.setId(R.id.img_draw_1 + index);
		b1.setLayoutParams(image.getLayoutParams());
		b1.setClickable(image.isClickable());
		b1.setAdjustViewBounds(true);

		return b1;
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if(m_myToast != null)
		{
			m_myToast.cancel();
		}

		// State is reset only when the activity is really finishing; a pause before recreation
		// keeps the static hand.
		if(this.isFinishing())
		{
			mBAlreadyScried = false;
			mBMulliganed = false;
			m_nHandSize = MAX_HAND_SIZE;
			resetHandHolder();
		}
	}

	private void resetHandHolder()
	{
		synchronized(m_lock)
		{
			m_HolderList = null;
			m_LastDeck = null;
			m_CardImages = null;
		}
	}

	/**
	 * Draws the card at index on a new thread. A posted runnable first adds the view and a holder
	 * that shows the downloading drawable; the real image is then fetched on this thread and
	 * swapped in, with the not-found drawable as fallback. Does nothing while m_HolderList is
	 * null.
	 */
	private void addCardHelper(final int index)
	{
		if(m_HolderList != null)
		{
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final MTGCard currentCard = DeckDrawSimulator.this.getNextCard(index);
					if(currentCard == null)
					{
						uiHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								CharSequence text = "There are no more cards to add.";
								displayTextToast(text);

							}

						});

						return;
					}

					m_currImg = index;
					uiHandler.post(new Runnable()
					{
						@Override
						public void run()
						{

							m_progressText.setText("Fetching Image: " + m_currImg + " of " + m_totalImg);
						}
					});
					m_currImg++;

					final ImageView cardImageView = DeckDrawSimulator.this.createImageView(index);
					DeckDrawSimulator.this.registerForContextMenu(cardImageView);

					/*
					 * Display a loading image while the call to get the card
					 * image is processing.
					 */
					final DrawSimCardHolder holder = new DrawSimCardHolder(CardImageManager.getInstance().getImageDownloadingDrawable(DeckDrawSimulator.this), cardImageView, (HorizontalScrollView)DeckDrawSimulator.this.m_cardsView, currentCard, DeckDrawSimulator.this);
					uiHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							holder.setCardImage(CardImageManager.getInstance().getImageDownloadingDrawable(DeckDrawSimulator.this));
							LinearLayout m_handLayout = (LinearLayout)DeckDrawSimulator.this.findViewById(R.id.drawSimHandLayout);
							m_handLayout.addView(cardImageView);

							// Rechecked under the lock because a reset may have nulled the list
							// since this thread started.
							synchronized(m_lock)
							{
								if(m_HolderList != null)
								{
									m_HolderList.add(holder);
								}
							}

						}
					});

					// set the actual image once it gets loaded
					final Drawable cardImg = currentCard.getCardImage();

					// For a dual card, the back face's image is also fetched, and the card is then
					// set unflipped again.
					if(currentCard instanceof MTGDualCard)
					{
						MTGDualCard dualCard = (MTGDualCard)currentCard;
						dualCard.setFlipped(true);
						dualCard.getCardImage();
						dualCard.setFlipped(false);
					}
					// A card flagged dirty is written to the database on this worker thread, with
					// the flag cleared before the store.
					if(currentCard.isDirty())
					{
						MTGDatabaseHelper db = new MTGDatabaseHelper(DeckDrawSimulator.this);
						currentCard.setDirty(false);
						db.storeCard(currentCard);
						db.close();
					}

					uiHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(cardImg == null)
							{
							}

							holder.setCardImage((cardImg == null) ? CardImageManager.getInstance().getImageNotFoundDrawable(DeckDrawSimulator.this) : cardImg);

						}
					});

				}
			});

			t.start();
		}
	}

	/**
	 * The mulligan button gets the mulligan options; every other registered view, which means each
	 * card image, gets the card tool menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		MenuInflater inflater = this.getMenuInflater();
		if(v.getId() == R.id.mulligan_bnt)
		{
			inflater.inflate(R.menu.mulligan_options, menu);
		}
		else
		{
			inflater.inflate(R.menu.simulator_tool_menu, menu);
		}

	}

	public void setActiveCardView(View cardView)
	{
		m_activeCardView = cardView;
	}

	/**
	 * Mulligan and scry items are handled first. Card actions then need m_activeCardView, set
	 * through setActiveCardView, and without it the method returns false even after a mulligan.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.mulligan_paris)
		{
			this.performMulligan();
		}
		else if(item.getItemId() == R.id.mulligan_scry_1)
		{
			// Scry is offered only after at least one mulligan, with the hand below 7, and only once per
			// hand. A mulligan or reshuffle clears mBAlreadyScried.
			if(m_nHandSize >= MAX_HAND_SIZE || !mBMulliganed)
			{
				MTGToastManager.getInstance().displayTextToast(this.getString(R.string.mulligan_vancouver_error_message), this);
			}
			else if(mBAlreadyScried)
			{
				MTGToastManager.getInstance().displayTextToast(this.getString(R.string.mulligan_vancouver_error_message_2), this);
			}
			else
			{
				// Scry targets the card just after the hand, index m_nHandSize; a 6-card hand
				// scries m_LastDeck.get(6). With no such card nothing opens.
				if(!(m_LastDeck.size() > m_nHandSize))
				{
					return true;
				}
				mCardToScry = m_LastDeck.get(m_nHandSize);
				ActivityScry.openScryActivity(mCardToScry, this, REQUEST_SCRY_CARD);

			}
		}

		if(m_activeCardView == null)
		{
			return false;
		}
		else
		{
			if(item.getItemId() == R.id.choice_simulator_play)
			{
				this.removeCardViewFromHand(m_activeCardView);
			}

			if(item.getItemId() == R.id.choice_simulator_gatherer)
			{
				// A card view's tag holds its MTGCard; the details page is opened by the card's
				// multiverse id.
				MTGCard card = (MTGCard) m_activeCardView.getTag();
				String gathererLink = "http://gatherer.wizards.com/Pages/Card/Details.aspx?multiverseid=" + card.getMultiverseID();
				Intent gathererCard = new Intent(Intent.ACTION_VIEW, Uri.parse(gathererLink));
				startActivity(gathererCard);
			}
			if(item.getItemId() == R.id.choice_nothing)
			{
				this.closeContextMenu();
			}

		}

		return true;
	}

	/**
	 * Playing a card removes it from both the layout and m_LastDeck, so later cards shift down and
	 * the hand size drops by one, not below 0. The next draw therefore still reads
	 * m_LastDeck.get(m_nHandSize).
	 */
	public void removeCardViewFromHand(View cardView)
	{
		LinearLayout m_handLayout = (LinearLayout)DeckDrawSimulator.this.findViewById(R.id.drawSimHandLayout);
		m_handLayout.removeView(cardView);
		m_LastDeck.remove((MTGCard) cardView.getTag());
		m_nHandSize = m_nHandSize > 0 ? m_nHandSize - 1 : 0;
	}

	public void openContextMenuForCard(View cardView)
	{
		this.openContextMenu(cardView);
	}

	/**
	 * Draws index m_nHandSize and grows the hand only if that card exists. Example: a 7-card hand
	 * with 9 cards in the list adds index 7 and becomes 8; at 7 of 7 the helper toasts and the
	 * size stays.
	 */
	private void addNewCardToHand()
	{
		this.addCardHelper(m_nHandSize);
		m_nHandSize += m_LastDeck.size() <= m_nHandSize ? 0 : 1;
	}

	public void onClick(View v)
	{
		if(v.getId() == R.id.reshuffle_bnt)
		{
			mBAlreadyScried = false;
			mBMulliganed = false;
			this.resetHandHolder();
			m_nHandSize = MAX_HAND_SIZE;
			AsynchDeckLoading();

		}
		else if(v.getId() == R.id.mulligan_bnt)
		{
			this.openContextMenu(v);
		}
		else if(v.getId() == R.id.addToHand_bnt)
		{
			addNewCardToHand();
			HorizontalScrollView scroll = (HorizontalScrollView)this.findViewById(R.id.horizontalScrollView1);
			scroll.fullScroll(View.FOCUS_RIGHT);
			// The card view is added later by a posted runnable, so a second scroll after 100 ms
			// reaches it once it is in the layout.
			scroll.postDelayed(new Runnable()
			{
				public void run()
				{
					HorizontalScrollView scroll = (HorizontalScrollView)DeckDrawSimulator.this.findViewById(R.id.horizontalScrollView1);
					scroll.fullScroll(View.FOCUS_RIGHT);
				}
			}, 100);
		}
	}

	/**
	 * From a full hand the size becomes 6, otherwise one less, never below 1: 7 becomes 6, 3
	 * becomes 2, and 1 stays 1. Marking the mulligan and clearing the scry flag lets each new hand
	 * scry once.
	 */
	private void performMulligan()
	{
		this.resetHandHolder();
		m_nHandSize = m_nHandSize >= MAX_HAND_SIZE ? (MAX_HAND_SIZE - 1) : (m_nHandSize - 1);
		m_nHandSize = m_nHandSize > 0 ? m_nHandSize : 1;
		AsynchDeckLoading();
		mBAlreadyScried = false;
		mBMulliganed = true;
	}

	/**
	 * Returns false for every view, so no long click is consumed here.
	 */
	public boolean onLongClick(View view)
	{
		switch(view.getId())
		{
			case R.id.img_draw_1:
				break;
			case R.id.img_draw2:
				break;
			case R.id.img_draw3:
				break;
			case R.id.img_draw4:
				break;
			case R.id.img_draw5:
				break;
			case R.id.img_draw6:
				break;
			case R.id.img_draw7:
				break;
			default:
		}

		return false;
	}

	public boolean onPreDraw()
	{
		return false;
	}

	int m_currImg = 0;
	int m_totalImg = 0;

	/**
	 * Multiplies the running scale by each gesture step and clamps it to 0.1 through 1.0; for
	 * example 0.8 × 1.5 = 1.2 clamps to 1.0.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			scaleFactor *= detector.getScaleFactor();
			scaleFactor = Math.max(.1f, Math.min(scaleFactor, 1.0f));
			notifyScaleFactor();
			return true;
		}
	}

	/**
	 * Pushes the current scale to every holder and then redraws the card strip.
	 */
	private void notifyScaleFactor()
	{
		if(m_HolderList != null)
		{
			for(int i = 0; i < m_HolderList.size(); ++i)
			{
				m_HolderList.get(i).setZoom(scaleFactor);
			}
		}
		this.m_cardsView.invalidate();
	}

	/**
	 * Every touch goes to the scale detector, but false is returned so the scroll view still
	 * handles its own scrolling.
	 */
	public boolean onTouch(View v, MotionEvent event)
	{
		m_scaleListener.onTouchEvent(event);
		return false;
	}

	/**
	 * The toast and its inflated view are built on the first call and reused, so later calls only
	 * change the text; onPause cancels it.
	 */
	public void displayTextToast(CharSequence text)
	{
		if(m_myToast == null)
		{
			m_myToast = new Toast(getApplicationContext());
			m_myToast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);

			LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layoutView = inflater.inflate(R.layout.mtg_toast, (ViewGroup)findViewById(R.id.toast_layout_root));

			m_myToastTextView = (TextView)layoutView.findViewById(R.id.toast_text);

			m_myToast.setView(layoutView);

		}

		m_myToastTextView.setText(text);
		m_myToast.show();
	}

	public static final int REQUEST_SCRY_CARD = 100;
	/**
	 * A cancel from any request drops the pending scry card without setting mBAlreadyScried, so
	 * the hand may scry again. On a scry result, a bottom choice moves the card to the end of
	 * m_LastDeck, and any other position leaves it as the next draw. Either way the hand counts as
	 * scried.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_CANCELED)
		{
			mCardToScry = null;
		}
		else if(requestCode == REQUEST_SCRY_CARD)
		{
			final int deckLocation = data.getIntExtra("EXTRA_DECK_POITION", 0);
			data.getStringExtra("EXTRA_CARD");
			if(deckLocation == ActivityScry.RESULT_BOTTOM_DECK)
			{
				m_LastDeck.remove(mCardToScry);
				m_LastDeck.add(mCardToScry);
			}
			mBAlreadyScried = true;
			mCardToScry = null;
		}
	}
}
