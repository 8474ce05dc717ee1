/*
 * Shows the active deck's cards in an expandable list and appraises the deck, showing low, mid,
 * high and foil price totals. onCreate builds the list adapter on a worker thread, and onResume
 * either shows cached totals or starts a TaskAppriseDeck. That task reports back through
 * onAppriseStart, onAppriseUpdate and onAppriseCompleted, and every view change is posted through
 * uiHandler. The totals and the fetched flag are static, so a recreated instance reuses them until
 * the activity finishes.
 */
package gdg.mtg.mtgdoctor.aprise;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.ConnectionCheckerManager;
import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.aprise.tasks.TaskAppriseDeck;
import gdg.mtg.mtgdoctor.search.CardSearchAddViewActivity_v2;

import java.text.DecimalFormat;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGPriceData;
import mtg.pwc.utils.MTGToastManager;
import mtg.pwc.utils.OnlineTCGPlayerPriceFetcher;
import mtg.pwc.utils.activities.MTGManagerActivityTools;
import mtg.pwc.utils.adapters.DeckExpandableListAdapter;

public class ApriseDeckViewActivity extends Activity implements ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener, View.OnClickListener, ExpandableListView.OnChildClickListener, TaskAppriseDeck.AppraiseDeckListener {

	/**
	 * Stays null until the worker thread started in onCreate posts it, which is why
	 * displayInformationHelper checks it first.
	 */
	DeckExpandableListAdapter adapter;
	
	ExpandableListView cardList;
	Handler	uiHandler;
	/**
	 * Index of the one open group, or -1 when none is open; used to reopen it after the list
	 * adapter is reset.
	 */
	private int m_nLastExpandedGroup = -1;
	
	/**
	 * Static, so it outlives a recreated instance; onPause clears it only when the activity is
	 * finishing.
	 */
	private static boolean m_bFetchedPrice = false;
	private static double low = 0;
	private static double mid = 0;
	private static double hi = 0;
	private static double foil = 0;
	
	View viewPlaceHolder;
	private TaskAppriseDeck mAppriseDeckTask;
	private MTGDeck	m_currDeck;
	View 			m_viewProgressLayout;
	View 			m_viewInfoLayout;
	private TextView	m_viewProgressText;
	/**
	 * Saved in onAppriseStart so onAppriseCompleted releases the same orientation that was locked.
	 */
	private int currOrientation ;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.aprise_view_deck);
		
		uiHandler = new Handler();
		TextView deckName = (TextView) findViewById(R.id.aprise_deck_name);
		
		MTGDeck activeDeck = MTGDeckManager.getInstance().getActiveDeck();
		
		if(activeDeck == null)
			finish();
		else {
			m_currDeck = activeDeck;
			deckName.setText(MTGDeckManager.getInstance().getActiveDeck().getName());
			
			View diagnosisBtn = findViewById(R.id.aprise_deck_buy_button);
			diagnosisBtn.setOnClickListener(this);
			
			m_viewProgressLayout = findViewById(R.id.aprise_deck_progress_layout);
			m_viewInfoLayout = findViewById(R.id.aprise_deck_info_layout);
			m_viewProgressText = (TextView)findViewById(R.id.progress_text);
			m_viewProgressText.setText("");
			
			cardList = (ExpandableListView) findViewById(R.id.aprise_deck_card_list);
			
			cardList.setOnGroupExpandListener(this);
			cardList.setOnGroupCollapseListener(this);
			
			cardList.setOnChildClickListener(this);
			
			// Totals are cleared only when no appraisal has finished, so a recreated instance
			// keeps the earlier result.
			if (m_bFetchedPrice == false) {
				resetPrices();
			}
			
			// Info stays hidden until pricing is done; displayInformationHelper or onResume shows
			// it.
			m_viewInfoLayout.setVisibility(View.GONE);
			// The adapter is built off the main thread; only its assignment and setAdapter are
			// posted to the UI thread.
			new Thread(new Runnable(){
				public void run() {
					final DeckExpandableListAdapter newAdapter = new DeckExpandableListAdapter(ApriseDeckViewActivity.this, MTGDeckManager.getInstance().getActiveDeck());
					
					uiHandler.post(new Runnable(){
						public void run() {
							adapter = newAdapter;
							adapter.refreshCards();
							
							cardList.setAdapter(adapter);
						}
					});				
							
				}
			}).start();			
		}
    }

	private void resetPrices() {
		low = 0;
		mid = 0;
		hi = 0;
		foil = 0;
	}
	
	private int currCards = 0;
	int totalCards = 0;
	/**
	 * Sums prices for the main deck, then the sideboard, skipping basic lands, then shows the
	 * totals. Orientation is locked for the whole run and released at the end.
	 */
	private void calculateTotalDeckPrice() {
		int currOrientation = getRequestedOrientation();
		MTGManagerActivityTools.getInstance().lockOrientation(currOrientation, this);
		currCards = 0;
		totalCards = m_currDeck.getDeck().keySet().size();
		for(MTGCard card : m_currDeck.getDeck().keySet()) {
			currCards++;
			if(!card.isBasicLand()) {
				MTGPriceData tempPrice = OnlineTCGPlayerPriceFetcher.getInstance().getPriceInfoForCard(card.getCardName(), card.getCardSetName());
				
				uiHandler.post(new Runnable(){
					public void run() {
						m_viewProgressText.setText("Appraising Deck Card "+currCards+" of "+totalCards);
					}
				});
				
				// Each price counts once per copy: 4 copies with a low price of 0.50 add 2.00 to
				// low.
				int cardAmount = m_currDeck.getDeck().get(card);
				
				//Calculate Prices.
				if(tempPrice != null) {
					low += tempPrice.getLowPrice()*cardAmount;
					hi += tempPrice.getHighPrice()*cardAmount;
					mid += tempPrice.getAveragePrice()*cardAmount;
					foil+= tempPrice.getAverageFoilPrice()*cardAmount;
				}
			}
		}
		
		currCards = 0;
		totalCards = m_currDeck.getSideBoard().keySet().size();
		for(MTGCard card : m_currDeck.getSideBoard().keySet()) {
			currCards ++;
			if(!card.isBasicLand()) {
				MTGPriceData tempPrice = OnlineTCGPlayerPriceFetcher.getInstance().getPriceInfoForCard(card.getCardName(), "");
				
				int cardAmount = m_currDeck.getSideBoard().get(card);
				if(tempPrice != null) {
					// Sideboard progress is shown only for cards that have a price.
					uiHandler.post(new Runnable(){
						public void run() {
							m_viewProgressText.setText("Appraising Sideboard Card "+currCards+" of "+totalCards);
						}
					});
					//Calculate Prices.
					
					low += tempPrice.getLowPrice()*cardAmount;
					hi += tempPrice.getHighPrice()*cardAmount;
					mid += tempPrice.getAveragePrice()*cardAmount;
					foil+= tempPrice.getAverageFoilPrice()*cardAmount;
				}
			}
		}
		
		displayPricingInformation();
		displayInformationHelper();
		MTGManagerActivityTools.getInstance().releaseOrientation(currOrientation, this);
	}

	private void displayPricingInformation() {
		uiHandler.post(new Runnable(){
			public void run() {
				//Show Price View.
				findViewById(R.id.aprise_deck_price_layout).setVisibility(View.VISIBLE);
				// Groups thousands and keeps two decimals, so 1234.5 shows as "1,234.50".
				DecimalFormat df2 = new DecimalFormat("#,###,###,##0.00");
				
				//Display Prices;
				TextView tempText = (TextView)findViewById(R.id.aprise_deck_priceHigh);
				// Zero or a negative total shows the "$-.--" placeholder rather than an amount.
				if(hi > 0) {
					tempText.setText("$"+df2.format(hi));
				}
				else {
					tempText.setText("$-.--");
				}
				
				tempText = (TextView)findViewById(R.id.aprise_deck_priceLow);
				if(low > 0) {
					tempText.setText("$"+df2.format(low));
				}
				else {
					tempText.setText("$-.--");
				}

				tempText = (TextView)findViewById(R.id.aprise_deck_priceMid);
				if(mid > 0) {
					tempText.setText("$"+df2.format(mid));
				}
				else {
					tempText.setText("$-.--");
				}

				tempText = (TextView)findViewById(R.id.aprise_deck_priceAvgFoil);
				if(foil > 0) {
					tempText.setText("F:$"+df2.format(foil));
				}
				else {
					tempText.setText("$-.--");
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Progress is shown first and stays up until the totals are displayed.
		m_viewProgressLayout.setVisibility(View.VISIBLE);
		cardList.invalidateViews();
		//Fetch Deck Pricing information.
		if(m_bFetchedPrice) {
			m_viewProgressLayout.setVisibility(View.GONE);
			m_viewInfoLayout.setVisibility(View.VISIBLE);
			displayPricingInformation();
			displayInformationHelper();
		}
		else {
			// A new task is made each time, since an AsyncTask-style task can be executed only
			// once.
			mAppriseDeckTask = new TaskAppriseDeck(this);
			mAppriseDeckTask.execute(new MTGDeck[]{m_currDeck});
		}
	}

	private void displayInformationHelper() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if(adapter != null) {
					adapter.refreshCards();
					
					cardList.setAdapter(adapter);
					// Reopens the group that was open before setAdapter reset the list.
					if(m_nLastExpandedGroup >= 0 ) {
						cardList.expandGroup(m_nLastExpandedGroup);
					}
				}

				// The nested post runs after the list refresh, so the info layout appears and the
				// flag is set only once the list is rebuilt.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						m_viewProgressLayout.setVisibility(View.GONE);
						m_viewInfoLayout.setVisibility(View.VISIBLE);
						
						m_bFetchedPrice = true;
					}
				});
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Only a finishing activity drops the cached totals; a rotation keeps them and leaves the
		// task running.
		if(isFinishing()) {
			m_bFetchedPrice = false;
			
			if(mAppriseDeckTask != null) {
				mAppriseDeckTask.cancel(true);
			}
		}
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Collapses every other group, so at most one group is open at a time.
		int size = adapter.getGroupCount();
		
		m_nLastExpandedGroup = groupPosition;
		
        for (int i = 0; i < size; i++) {
            if (i != groupPosition) {
            	cardList.collapseGroup(i);
            }
        }
	}
	
	@Override
	public void onGroupCollapse(int groupPosition) {
		// Collapsing another group leaves the remembered index alone.
		if(groupPosition == m_nLastExpandedGroup) {
			m_nLastExpandedGroup = -1;
		}
	}
	
	public void collapseAll() {
		int size = adapter.getGroupCount();
		
        for (int i = 0; i < size; i++) {
        	cardList.collapseGroup(i);
        }
        
        m_nLastExpandedGroup = -1;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.aprise_deck_buy_button) {
			// Without a data connection only a toast is shown; otherwise the price fetcher builds
			// a purchase link for the active deck, which opens in the browser.
			if(!ConnectionCheckerManager.getInstance().checkConnectionActive(this))
				MTGToastManager.getInstance().displayTextToast("Wifi or Data Not Available. Enable Wifi or Data.", this);
			else {
				Intent webBuyCard = new Intent(Intent.ACTION_VIEW, Uri.parse(OnlineTCGPlayerPriceFetcher.getInstance().createDeckPurchaseLink(MTGDeckManager.getInstance().getActiveDeck() ) ) );
				startActivity(webBuyCard);
			}
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Object object = adapter.getChild(groupPosition, childPosition);
		
		if(object == null) {
			// Returning false lets the list handle a click on an empty child itself.
			return false;
		}
		else {
			MTGCard card = (MTGCard)object;
			
			// The card is made active before the search screen opens.
			MTGDeckManager.getInstance().setActiveCard(card);
			CardSearchAddViewActivity_v2.openSearchActivity(card, this);
			return true;
		}
	}

	public void showView(View v, boolean show) {
		// The view is kept in a field so the posted runnables can reach it; a later call replaces
		// it before an earlier post runs.
		viewPlaceHolder = v;
		
		if (!show) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					viewPlaceHolder.setVisibility(View.GONE);
				}
			});
		}

		if (show) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					// Hiding and then showing in the same run always ends with the view visible.
					viewPlaceHolder.setVisibility(View.GONE);
					viewPlaceHolder.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public void onAppriseStart() {
		// Locks the current orientation while the appraisal runs.
		currOrientation = getRequestedOrientation();
		MTGManagerActivityTools.getInstance().lockOrientation(currOrientation, this);
	}

	@Override
	public void onAppriseUpdate(final String message) {
		// Posted through uiHandler, so the text changes on the UI thread whichever thread reports
		// progress.
		uiHandler.post(new Runnable(){
			public void run() {
				m_viewProgressText.setText(message);
			}
		});
	}
	
	@Override
	public void onAppriseCompleted(TaskAppriseDeck.DeckValueModel deckValue) {
		// Copies the task's totals into the static fields that displayPricingInformation reads,
		// then shows them and unlocks orientation.
		m_bFetchedPrice = true;
		low = deckValue.low;
		mid = deckValue.mid;
		hi = deckValue.hi;
		foil = deckValue.foil;
		
		displayPricingInformation();
		displayInformationHelper();
		MTGManagerActivityTools.getInstance().releaseOrientation(currOrientation, this);
	}
}
