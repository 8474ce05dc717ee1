/*
 * Shows the active deck's cards that belong to one group picked from a chart, as a horizontal
 * strip of card images: a converted mana cost (optionally limited to one main color), a toughness,
 * a power, or a mana color. Callers start it through openCardGroup, which puts the group type and
 * id in the intent and keeps the caller in a static field. onCreate reads those extras and picks
 * one Handle method. That method runs on a worker thread: it fills m_LastDeck, loads each card's
 * image and stores cards flagged dirty, then calls loadCardHelper, which rebuilds the strip on the
 * UI thread. Pinch gestures scale every card holder, and when the screen finishes, onPause reopens
 * a chart that matches the caller's class.
 */
package mtg.pwc.utils.graphs.extrainfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.drawsim.DrawSimCardHolder;
import gdg.mtg.mtgdoctor.search.CardImageManager;

import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.FunnyCrashMessenger;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.graphs.ManaCurveBarChartBuilder;
import mtg.pwc.utils.graphs.ManaCurveStackedBarChartBuilder;
import mtg.pwc.utils.graphs.PowerCurveBarChartBuilder;
import mtg.pwc.utils.graphs.ToughnessCurveBarChartBuilder;

public class ManaCurveCardPerCost extends Activity implements View.OnClickListener, View.OnLongClickListener, ViewTreeObserver.OnPreDrawListener, View.OnTouchListener
{
	private MTGDeck m_activeDeck;
	/**
	 * Upper bound on how many cards loadCardHelper shows; each Handle method sets it to the
	 * filtered list size, so every matching card is shown.
	 */
	private int m_nHandSize = 7;
	/**
	 * Cards of the chosen group, read by index in getNextCard; the cost, toughness and power paths
	 * append to the empty list made in onCreate, while the mana-color path replaces it.
	 */
	private ArrayList<MTGCard> m_LastDeck;
	private View m_progressLayout;
	TextView m_progressText;
	
	/**
	 * Group types matched in onCreate; TYPE_MANA_PIE takes a color string as its id, and the other
	 * three take an id parsed with Integer.parseInt.
	 */
	public static final String TYPE_MANA_CURVE = "MANA_CURVE";
	public static final String TYPE_TOUGHNESS_CURVE = "TOUGHNESS_CURVE";
	public static final String TYPE_POWER_CURVE = "POWER_CURVE";
	public static final String TYPE_MANA_PIE = "MANA_PIE";
	public static final String EXTRA_GROUP_TYPE = "GroupType";
	public static final String EXTRA_GROUP_ID = "GroupId";
	public static final String EXTRA_COLOR = "ColorFilter";
	private String groupType;
	private String groupId;
	private int colorFilter;
	/**
	 * Set by openCardGroup and shared by all instances; the two mana paths build their database
	 * helper from it, and onPause uses its class to choose which chart to reopen.
	 */
	private static Activity m_lastCallerActitivity;
	/**
	 * One DrawSimCardHolder per shown image, appended on the UI thread by addCardHelper;
	 * notifyScaleFactor walks it to apply zoom.
	 */
	private List<DrawSimCardHolder> m_HolderList;
	private View m_cardsView;

	private ArrayList<View> m_CardImages;
	/**
	 * Created on the UI thread in onCreate, so runnables posted to it from worker threads run on
	 * the main thread, where all view changes happen here.
	 */
	private Handler uiHandler;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sample_draw);
		uiHandler = new Handler();
		m_activeDeck = MTGDeckManager.getInstance().getActiveDeck();
		// With no active deck, an error toast is shown and the screen closes; no views or
		// listeners are set up on this path.
		if(m_activeDeck == null)
		{
			new FunnyCrashMessenger().toastErrorMessage(this);
			finish();
		}
		else
		{
			m_LastDeck = new ArrayList<MTGCard>();
			m_HolderList = new ArrayList<>();
			
			// The layout is shared with the draw simulator, so its shuffle, mulligan and add
			// buttons are hidden here, and onClick ignores them.
			View shuffleBtn = findViewById(R.id.reshuffle_bnt);
			shuffleBtn.setOnClickListener(this);
			shuffleBtn.setVisibility(View.GONE);
			
			View mulliganBtn = findViewById(R.id.mulligan_bnt);
			mulliganBtn.setOnClickListener(this);
			mulliganBtn.setVisibility(View.GONE);
			
			View addCardBtn = findViewById(R.id.addToHand_bnt);
			addCardBtn.setOnClickListener(this);
			addCardBtn.setVisibility(View.GONE);
			
			m_progressLayout = findViewById(R.id.detailed_deck_progress_layout);
			m_progressLayout.setVisibility(View.GONE);
			
			m_progressText = (TextView) findViewById(R.id.progress_text);
			m_progressText.setText("");
			m_progressText.setVisibility(View.GONE);

			m_cardsView = findViewById(R.id.horizontalScrollView1);
			m_cardsView.setVisibility(View.VISIBLE);
            // Touches on the strip are forwarded to m_scaleListener in onTouch, so the detector is
            // created here before any touch can arrive.
            m_cardsView.setOnTouchListener(this);
            m_scaleListener = new ScaleGestureDetector(this, new ScaleListener());
            
			Intent tempIntent = getIntent();
			groupType = (String) tempIntent.getExtras().get(EXTRA_GROUP_TYPE);
			groupId = (String) tempIntent.getExtras().get(EXTRA_GROUP_ID);
			// A colorFilter of -1 means no color limit; only the four-argument openCardGroup
			// supplies one, and only the mana-curve path reads it.
			if(tempIntent.hasExtra(EXTRA_COLOR))
				colorFilter = tempIntent.getIntExtra(EXTRA_COLOR, -1);
			else
				colorFilter = -1;
			
			// Example: type MANA_CURVE with id "3" runs HandleManaCurve(3, colorFilter); a
			// non-numeric id throws for the three numeric types, and an unknown type starts
			// nothing.
			if(TYPE_MANA_CURVE.equals(groupType))
			{
				HandleManaCurve(Integer.parseInt(groupId), colorFilter);
			}
			else if(TYPE_TOUGHNESS_CURVE.equals(groupType))
			{
				HandleToughnessCurve(Integer.parseInt(groupId));
			}
			else if(TYPE_POWER_CURVE.equals(groupType))
			{
				HandlePowerCurve(Integer.parseInt(groupId));
			}
			else if(TYPE_MANA_PIE.equals(groupType))
				HandleManaPie(groupId);
		}
		
	}

	/**
	 * Lists cards whose cost contains the given color. Each card is bound to a helper built from
	 * the caller activity and its image is fetched before display. Cards flagged dirty are written
	 * back through a short-lived helper that is closed at once.
	 */
	private void HandleManaPie(final String manaColor)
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
						m_progressLayout.setVisibility(View.VISIBLE);
						m_cardsView.setVisibility(View.GONE);	
					}
				});
				// Replaced before loadCardHelper queues new holders, so zoom reaches only this
				// screen's images.
				m_HolderList = new ArrayList<>();
				System.out.println("Mana Color: " + manaColor);
				m_LastDeck = m_activeDeck.getCardsWithColorInCost(manaColor);
				MTGDatabaseHelper helper = new MTGDatabaseHelper(m_lastCallerActitivity);
				for(MTGCard tempCard: m_LastDeck)
				{
					tempCard.SetDBReference(helper);
					// The drawable is dropped here and fetched again in addCardHelper; isDirty is
					// checked right after, so any change this call flags gets stored.
					tempCard.getCardImage();
					if(tempCard.isDirty())
					{
						MTGDatabaseHelper db = new MTGDatabaseHelper(ManaCurveCardPerCost.this);
						// The flag is cleared before storeCard, so the stored record is marked
						// clean.
						tempCard.setDirty(false);
						db.storeCard(tempCard);
						db.close();
					}
				}
				m_nHandSize = m_LastDeck.size();
				loadCardHelper();
				
				uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						setTitle("Producing Mana - (" + manaColor + ")");
						m_progressLayout.setVisibility(View.GONE);
						m_cardsView.setVisibility(View.VISIBLE);	
					}
				});
				
			}
		});
		t.start();
	}
	
	
	/**
	 * Same flow as HandleManaPie, but filtered by converted mana cost; the title shows cost and
	 * count, for example "Converted Mana Cost: 3 - (5)".
	 */
	private void HandleManaCurve(final int cost, final int colorFilter)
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
						m_progressLayout.setVisibility(View.VISIBLE);
						m_cardsView.setVisibility(View.GONE);	
					}
				});
				ArrayList<MTGCard> deckCards = m_activeDeck.getDeckAsCardPile();
				m_HolderList = new ArrayList<>();
				// Appends to m_LastDeck; it is empty when reached from onCreate, so it ends up
				// holding only this group.
				loadCardsWithCost(m_LastDeck, cost, colorFilter, deckCards);
				MTGDatabaseHelper helper = new MTGDatabaseHelper(m_lastCallerActitivity);
				for(MTGCard tempCard: m_LastDeck)
				{
					tempCard.SetDBReference(helper);
					tempCard.getCardImage();
					if(tempCard.isDirty())
					{
						MTGDatabaseHelper db = new MTGDatabaseHelper(ManaCurveCardPerCost.this);
						tempCard.setDirty(false);
						db.storeCard(tempCard);
						db.close();
					}
				}
				m_nHandSize = m_LastDeck.size();
				loadCardHelper();
				
				uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						setTitle("Converted Mana Cost: " + cost + " - (" + m_LastDeck.size() + ")");
						m_progressLayout.setVisibility(View.GONE);
						m_cardsView.setVisibility(View.VISIBLE);	
					}
				});
				
			}
		});
		t.start();
	}
	
	/**
	 * Skips lands by both checks and keeps cards whose converted cost equals cost and, unless
	 * colorFilter is -1, whose main color equals colorFilter. Each pile entry is tested, so
	 * repeated entries are added repeatedly; a null pile adds nothing. Example: cost 0 never picks
	 * a land, even though a land's cost may be 0.
	 */
	private void loadCardsWithCost(ArrayList<MTGCard> outList, int cost, int colorFilter, ArrayList<MTGCard> deckPile)
	{
		if(deckPile != null)
		{
			for(MTGCard card:deckPile)
			{
				if(!card.isLandRarity() && !card.isCardLand())
				{
					if(card.getConvertedManaCost() == cost)
					{
						if ( colorFilter==-1 || card.getCardMainColor() == colorFilter)
							outList.add(card);
					}
				}
			}
		}
	}
	
	/**
	 * Same flow for creatures of a given toughness; unlike the mana paths, it fetches images
	 * without setting a database reference first.
	 */
	private void HandleToughnessCurve(final int cost)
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
						m_progressLayout.setVisibility(View.VISIBLE);
						m_cardsView.setVisibility(View.GONE);	
					}
				});
				ArrayList<MTGCard> deckCards = m_activeDeck.getDeckAsCardPile();
				m_HolderList = new ArrayList<>();
				loadCardsToughness(m_LastDeck, cost, deckCards);
				for(MTGCard tempCard: m_LastDeck)
				{
					tempCard.getCardImage();
					if(tempCard.isDirty())
					{
						MTGDatabaseHelper db = new MTGDatabaseHelper(ManaCurveCardPerCost.this);
						tempCard.setDirty(false);
						db.storeCard(tempCard);
						db.close();
					}
				}
				m_nHandSize = m_LastDeck.size();
				loadCardHelper();
				
				uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						setTitle("Toughness: " + cost + " - (" + m_LastDeck.size() + ")");
						m_progressLayout.setVisibility(View.GONE);
						m_cardsView.setVisibility(View.VISIBLE);	
					}
				});
				
			}
		});
		t.start();
	}
	
	private void loadCardsToughness(ArrayList<MTGCard> outList, int toughness, ArrayList<MTGCard> deckPile)
	{
		if(deckPile != null)
		{
			for(MTGCard card:deckPile)
			{
				// Toughness is floored before comparing: 2.5 falls into group 2 and -0.5 into
				// group -1.
				if(card.isCardCreature() && ((int) Math.floor(card.getToughness()) == toughness))
				{
					outList.add(card);
				}
			}
		}
	}
	
	/**
	 * Same flow for creature power; the parameter named cost holds the power value.
	 */
	private void HandlePowerCurve(final int cost)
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
						m_progressLayout.setVisibility(View.VISIBLE);
						m_cardsView.setVisibility(View.GONE);	
					}
				});
				ArrayList<MTGCard> deckCards = m_activeDeck.getDeckAsCardPile();
				m_HolderList = new ArrayList<>();
				loadCardsPower(m_LastDeck, cost, deckCards);
				for(MTGCard tempCard: m_LastDeck)
				{
					tempCard.getCardImage();
					if(tempCard.isDirty())
					{
						MTGDatabaseHelper db = new MTGDatabaseHelper(ManaCurveCardPerCost.this);
						tempCard.setDirty(false);
						db.storeCard(tempCard);
						db.close();
					}
				}
				m_nHandSize = m_LastDeck.size();
				loadCardHelper();
				
				uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						setTitle("Power: " + cost + " - (" + m_LastDeck.size() + ")");
						m_progressLayout.setVisibility(View.GONE);
						m_cardsView.setVisibility(View.VISIBLE);	
					}
				});
				
				
			}
		});
		t.start();
	}
	
	/**
	 * The parameter named toughness holds the power value; power is floored the same way as
	 * toughness.
	 */
	private void loadCardsPower(ArrayList<MTGCard> outList, int toughness, ArrayList<MTGCard> deckPile)
	{
		if(deckPile != null)
		{
			for(MTGCard card:deckPile)
			{
				if(card.isCardCreature() && ((int) Math.floor(card.getPower()) == toughness))
				{
					outList.add(card);
				}
			}
		}
	}
	
	
	/**
	 * Starts this screen with no color limit and records the caller for the database context and
	 * for onPause.
	 */
	public static void openCardGroup(String groupType, String groupId, Activity callerActivity) {
	    Intent i = new Intent(callerActivity, ManaCurveCardPerCost.class);
	    i.putExtra(EXTRA_GROUP_TYPE, groupType);
	    i.putExtra(EXTRA_GROUP_ID, groupId);
	    callerActivity.startActivity(i);
	    m_lastCallerActitivity = callerActivity;
	}
	
	/**
	 * Same as the three-argument form, but passes colorFilter, which only the mana-curve path
	 * uses.
	 */
	public static void openCardGroup(String groupType, String groupId, int colorFilter, Activity callerActivity) {
	    Intent i = new Intent(callerActivity, ManaCurveCardPerCost.class);
	    i.putExtra(EXTRA_GROUP_TYPE, groupType);
	    i.putExtra(EXTRA_GROUP_ID, groupId);
	    i.putExtra(EXTRA_COLOR, colorFilter);
	    callerActivity.startActivity(i);
	    m_lastCallerActitivity = callerActivity;
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public boolean onLongClick(View view) {
		return false;
	}
	
	@Override
	public boolean onPreDraw() {
		return false;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Only when the screen is closing, including the no-deck finish in onCreate, is the
		// caller's chart started again; a caller of any other class gets nothing.
		if(isFinishing())
		{
			if(m_lastCallerActitivity instanceof ManaCurveBarChartBuilder)
			{
				Intent i = new Intent(this, ManaCurveBarChartBuilder.class);
				startActivity(i);
			}
			else if(m_lastCallerActitivity instanceof ManaCurveStackedBarChartBuilder)
			{
			    Intent i = new Intent(this, ManaCurveStackedBarChartBuilder.class);
			    startActivity(i);
			}
			else if(m_lastCallerActitivity instanceof ToughnessCurveBarChartBuilder)
			{
			    Intent i = new Intent(this, ToughnessCurveBarChartBuilder.class);
			    startActivity(i);
			}
			else if(m_lastCallerActitivity instanceof PowerCurveBarChartBuilder)
			{
			    Intent i = new Intent(this, PowerCurveBarChartBuilder.class);
			    startActivity(i);
			}
		}
		
	}
	
	/**
	 * Clears the previous images on the UI thread, then starts one addCardHelper thread per index
	 * below both m_nHandSize and the list size. The Handle method posts its final runnable after
	 * this one, and the handler runs posts in order, so the strip ends up visible again.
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
				
				//remove all images
				LinearLayout lay = (LinearLayout) findViewById(R.id.drawSimHandLayout);
				for(int i = 0; i < lay.getChildCount(); i++) {
					// The first child is the template view that createImageView copies from, so it
					// is hidden rather than removed.
					if(i == 0) {
						lay.getChildAt(i).setVisibility(View.GONE);
					}
					else if(lay.getChildAt(i) instanceof ImageView) {
						lay.removeViewAt(i);
						// Removing a child shifts the later ones down one place, so the same index
						// is checked again; without this, every other image would stay.
						i--;
					}
				}
				
				// Example: with five matching cards and m_nHandSize 5, indices 0 to 4 are loaded.
				for (int i = 0; i < m_nHandSize && m_LastDeck != null && i < m_LastDeck.size(); i++) {
					addCardHelper(i);
				}
				
				HorizontalScrollView scroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
				scroll.scrollTo(0, 0);
			}
		});
		
	}
	
	/**
	 * Returns null when there is no list or the index is past its end, which addCardHelper reports
	 * as a toast.
	 */
	private MTGCard getNextCard(int currIndex)
	{
		if (m_LastDeck != null && m_LastDeck.size() > currIndex) {
			return m_LastDeck.get(currIndex);
		}
		
		return null;
	}
	
	/**
	 * Copies layout params and clickability from the template img_draw_1; the id is the template
	 * id plus index, so index 0 shares the template's id.
	 */
	private ImageView createImageView(int index)
	{
		View image = findViewById(R.id.img_draw_1);
		ImageView newImage = new ImageView(this);
		newImage.setId(R.id.img_draw_1 + index);
		newImage.setLayoutParams(image.getLayoutParams());
		newImage.setClickable(image.isClickable());
		newImage.setAdjustViewBounds(true);
		
		return newImage;
	}
	
	/**
	 * The image fetch, which may block, and any store run on a worker thread; the view and holder
	 * are built on the UI thread. A missing image is replaced by the not-found drawable.
	 */
	private void addCardHelper(final int index)
	{
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final MTGCard card = getNextCard(index);
				
				if(card == null)
				{
					uiHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							MTGToastManager.getInstance().displayTextToast("There are no more cards to add.", ManaCurveCardPerCost.this);
						}
					});
				}
				else
				{
					final Drawable cardImg = card.getCardImage();
					//card is dirty, store it
					if (card.isDirty())
					{
						MTGDatabaseHelper db = new MTGDatabaseHelper(ManaCurveCardPerCost.this);
						card.setDirty(false);
						db.storeCard(card);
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
							ImageView cardImage = createImageView(index);
							cardImage.setBackgroundDrawable(cardImg == null ? CardImageManager.getInstance().getImageNotFoundDrawable(ManaCurveCardPerCost.this) : cardImg);
							

							DrawSimCardHolder holder = new DrawSimCardHolder(
									cardImg == null ? CardImageManager.getInstance().getImageNotFoundDrawable(ManaCurveCardPerCost.this) : cardImg,
											cardImage, (HorizontalScrollView) m_cardsView, card, ManaCurveCardPerCost.this);
							// Registered so later pinch zooms reach this card.
							m_HolderList.add(holder);
							
							LinearLayout handLayout = ((LinearLayout) findViewById(R.id.drawSimHandLayout));
							handLayout.addView(cardImage);
						}
					});
				}
			}
		});
		t.start();	
	}
	
	/**
	 * Pushes the current scaleFactor to every holder and redraws the strip; it is called from
	 * onScale on the UI thread.
	 */
	private void notifyScaleFactor()
	{
		for(int i = 0; i < m_HolderList.size(); i++)
		{
			m_HolderList.get(i).setZoom(scaleFactor);
		}
		m_cardsView.invalidate();
		
	}
	
    /**
     * Cumulative zoom, kept between 0.1 and 1 by onScale; it starts at 1, so cards begin at full
     * size and can only shrink.
     */
    private double scaleFactor = 1;
    private ScaleGestureDetector m_scaleListener;
	@Override
	public boolean onTouch(View vIn, MotionEvent m)
	{
        m_scaleListener.onTouchEvent(m);
		// Returning false lets the scroll view handle the same touch, so horizontal scrolling
		// still works during pinches.
		return false;
	}
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // Example: factors 0.8 then 0.5 give 0.4; a factor of 1.2 from 1 is clamped back to 1,
            // and a result of 0.05 is raised to 0.1.
            scaleFactor *= detector.getScaleFactor();
            
            // don't let the object get too small or too large.
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 1));
            notifyScaleFactor();
            return true;
        }
    }

}
