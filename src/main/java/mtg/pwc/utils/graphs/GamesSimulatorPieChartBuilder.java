/*
 * Simulates many draws from the active deck on a background thread, sorts each simulated game into
 * mana flood, color screw, mana screw or OK, and shows the counts as a pie chart. A button click
 * reads the game and turn counts and calls runGamesSimulation. That method stops any earlier
 * worker through the volatile flag, waits for it to end and starts a new thread. For each game the
 * worker shuffles the deck, examines the first seven cards plus one card per turn, and files a
 * result record under its category. When the loop ends, it posts the counts to the UI thread,
 * which rebuilds the series and adds the chart. Results, counts and the worker live in static
 * fields, so they outlive one activity instance. Tapping a slice shows its share, and a long press
 * opens the recorded games of that category.
 */
package mtg.pwc.utils.graphs;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.gamesim.GameSimulationListViewerActivity;
import gdg.mtg.mtgdoctor.gamesim.GameSimulationResultRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.analitics.decktypes.MTGDeckType;
import mtg.pwc.utils.comparators.ManaProducersComparator;
import mtg.pwc.utils.manacost.MTGCostUnitManager;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * The worker thread fills the static count map and result lists, and the UI thread reads them only
 * inside runnables that the worker posts after its loop ends.
 */
public class GamesSimulatorPieChartBuilder extends ChartActivity implements View.OnClickListener
{
	/**
	 * Joined in updateUserOfProgres into text such as "Simulating Game 3 of 100 Games".
	 */
	private static final String PROCESSING_MSG_1 = "Simulating Game ";
	private static final String PROCESSING_MSG_2 = " of ";
	private static final String PROCESSING_MSG_3 = " Games";
	
	/**
	 * Minimum gap in milliseconds between two posted progress messages.
	 */
	private static final double UPDATE_DELAY = 1000;
	
	/**
	 * Static so that a new instance of this activity can see a worker still running from an
	 * earlier one and tell it to stop.
	 */
	public static Thread m_currThread;
	/**
	 * Maps each category label to the games filed under it; the long-press handler looks up a
	 * tapped slice's label here, so the keys must equal the series labels.
	 */
	private static HashMap<String, ArrayList<GameSimulationResultRecord>> m_simulationResults;
	
	
	/**
	 * Per-category game counts that feed the pie; replaced with zeros at the start of each run and
	 * filled once the loop completes.
	 */
	private static HashMap<String,Integer> m_dataGathered = null;
	/**
	 * Set from the edit fields in onClick; the worker lowers m_simTurns when the deck has too few
	 * cards.
	 */
	private static int m_simTurns=0,m_simGames=0;
	
	private Handler uiHandler;
	
	private EditText m_editGamesAmount;
	private EditText m_editTurnsAmount;

	/**
	 * Wall-clock time in milliseconds before which progress updates are skipped; only the worker
	 * thread reads and writes it.
	 */
	private double m_dNextUpdateTime =0;
	private View m_toolsHolder;
	private View m_btnSimulateGame;
	private View m_chartView;
	private View m_progressLayout;
	
	private TextView m_progressMessage;
	
	public static final String TYPE = "type";
	
	/**
	 * These four strings serve as slice labels, as keys of both maps and as inputs to
	 * getColorForSeries.
	 */
	private static String SERIES_KEY_MANA_FLOOD="Mana Flood";
	private static String SERIES_KEY_MANA_SCREW="Mana Screw";
	private static String SERIES_KEY_COLOR_SCREW="Color Screw";
	private static String SERIES_KEY_NO_PROBLEM="OK";

	private CategorySeries mSeries = new CategorySeries("");
	private DefaultRenderer mRenderer = new DefaultRenderer(); 
	private GraphicalView mChartView;

	/**
	 * Holds slice renderers in the same order as the series items, so a slice's point index is
	 * also its index here for highlightSlice.
	 */
	private ArrayList<SimpleSeriesRenderer> m_RenderList;
	
	private MTGDeck m_activeDeck;
	
	/**
	 * The worker checks this before each game and returns when it is false; each new worker sets
	 * it back to true when it starts.
	 */
	public static volatile boolean m_currThreadContinueRun = true;
	/**
	 * Flood means the drawn land share is above 1.5 times the 0.4 reference, i.e. above 60% lands.
	 */
	private static final double MANA_BASE_FLOOD_LOW_BOUND = 1.5;
	/**
	 * Used twice: the normalized land ratio must exceed it before color screw is checked, and a
	 * satisfied-spell fraction below it means color screw.
	 */
	private static final double MANA_BASE_COLOR_SCREW_UPPER_BOUND = 0.4;
	private static final double MANA_BASE_SCREW_UPPER_BOUND = 0.4;
	
	
	private static float DELTA_THRESHOLD = 0;

	private MTGDeckType m_lastDeckType;

	/**
	 * The Android lifecycle calls this after onCreate, so these objects replace the ones styled
	 * there; addChartToView later replaces them again through BuildSeries.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedState)
	{
		super.onRestoreInstanceState(savedState);
	 	mSeries = (CategorySeries) savedState.getSerializable("game_sim_current_series");
		mRenderer = (DefaultRenderer) savedState.getSerializable("game_sim_current_renderer");
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_layout);
		
		uiHandler = new Handler();
		
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.BLACK);
		
		if (m_dataGathered==null)
			m_dataGathered = new HashMap<String, Integer>();
		
		Resources res = this.getResources();
		
	    // getDimension returns pixels as a float, truncated here to a whole number.
	    long fontSize = (long) res.getDimension(R.dimen.graph_fonts);
	    long titleFontSize = (long) res.getDimension(R.dimen.graph_fonts_title);

		
		mRenderer.setLabelsTextSize(fontSize);
		mRenderer.setLegendTextSize(fontSize);
		
		mRenderer.setShowLegend(false);
		
		mRenderer.setChartTitleTextSize(titleFontSize);
		
		mRenderer.setMargins(new int[] { 100, 30, 15, 0 });
		
		mRenderer.setZoomButtonsVisible(true);
		mRenderer.setStartAngle(90);
		
		mRenderer.setChartTitle("Game Simulator");
		mRenderer.setLabelsColor(Color.WHITE);
		
		m_toolsHolder = findViewById(R.id.chart_tools_game_simulation);
		m_toolsHolder.setVisibility(View.VISIBLE);
		
		m_btnSimulateGame = findViewById(R.id.game_simulator_simulate_btn);
		m_btnSimulateGame.setOnClickListener(this);
		
		m_editGamesAmount = (EditText) findViewById(R.id.game_simulator_game_amount_edit);
		m_editTurnsAmount = (EditText) findViewById(R.id.game_simulator_turn_amount_edit);
		
		m_chartView = findViewById(R.id.chart_show);
		
		m_progressLayout = findViewById(R.id.progress_layout);
		m_progressMessage = (TextView) findViewById(R.id.progress_text);
		
		View feedBackBtn = findViewById(R.id.feedback_btn);
		feedBackBtn.setOnClickListener(this);
		
		// Without an active deck there is nothing to simulate, so the activity closes.
		m_activeDeck = MTGDeckManager.getInstance().getActiveDeck();
		
		if(m_activeDeck == null)
		{
			finish();
		}
		else
		{
			resetSimulationResultMap();
			// A worker left running by an earlier instance is told to stop at its next per-game
			// check.
			if (m_currThread!=null && m_currThread.isAlive())
			{
				m_currThreadContinueRun = false;				
			}
	
			if (mChartView!=null)
			{
				mChartView.repaint();
			}
		}
	}


	private void resetSimulationResultMap() 
	{
		// Every category starts with an empty list, so the worker's get(...).add never receives
		// null for any of the four keys.
		m_simulationResults = new HashMap<String, ArrayList<GameSimulationResultRecord>>();
		
		m_simulationResults.put(SERIES_KEY_COLOR_SCREW, new ArrayList<GameSimulationResultRecord>());
		m_simulationResults.put(SERIES_KEY_MANA_FLOOD, new ArrayList<GameSimulationResultRecord>());
		m_simulationResults.put(SERIES_KEY_MANA_SCREW, new ArrayList<GameSimulationResultRecord>());
		m_simulationResults.put(SERIES_KEY_NO_PROBLEM, new ArrayList<GameSimulationResultRecord>());
					
	}
	
	/**
	 * Runs on the UI thread because it changes views. It relies on m_RenderList having been
	 * created by loadValuesForDataDisplay, which onResume reaches through addChartToView.
	 */
	public void runGamesSimulation() 
	{
		mRenderer.removeAllRenderers();
		m_RenderList.clear();
		mSeries.clear();
		
		if (m_chartView!=null)
		{
			mChartView.repaint();
		}
		
		m_chartView.setVisibility(View.GONE);
		m_progressLayout.setVisibility(View.VISIBLE);
		
		m_dataGathered = new HashMap<String, Integer>();
		
		m_dataGathered.put(SERIES_KEY_MANA_FLOOD, 0);
		m_dataGathered.put(SERIES_KEY_MANA_SCREW, 0);
		m_dataGathered.put(SERIES_KEY_COLOR_SCREW, 0);
		m_dataGathered.put(SERIES_KEY_NO_PROBLEM, 0);
		
		
		// Clearing the flag makes the previous worker return at its next check, so the wait below
		// can end.
		m_currThreadContinueRun = false;
		
		final Thread previousThread = m_currThread;
		m_currThread = new Thread(new Runnable() 
        {
            public void run() 
            {
            	// This runs only after the previous worker has ended, so the reset cannot be
            	// overwritten by that thread's exit.
            	m_currThreadContinueRun = true;
            	
            	int totalCardsInDeck = 0;
            	int landsInDeck = 0;
            	
            	double landPercentInDeck = 0.0;
            	
            	final int sizeOfHand = 7;
            	int totalDrawAmount = 0;
            	double currPercentage = 0;
            	
            	int totalManaFlood = 0;
            	int totalManaScrew = 0;
            	int totalColorScrew = 0;
            	int totalNoProblem = 0;
            	
            	totalCardsInDeck = m_activeDeck.getTotalAmountOfCardsInDeck();
            	landsInDeck = m_activeDeck.getCardTypeDistribution().get("Land");
            	// Fixed expected land ratio used as the reference for flood/screw checks
            	landPercentInDeck = 0.4;
            	

            	m_activeDeck.getDeckAsCardPile();

            	
            	// One card drawn per turn after the opening hand: 3 turns give 7 + 3 = 10 cards
            	// examined per game.
            	totalDrawAmount = sizeOfHand+m_simTurns;
            	
            	// Clamps to the deck size: a 40-card deck with 50 turns gives 57 > 40, so 40 cards
            	// are examined and turns become 33. A deck under seven cards makes turns negative,
            	// which the posted runnable shows as 0.
            	if (totalDrawAmount>totalCardsInDeck)
            	{
            		totalDrawAmount = totalCardsInDeck;
            		m_simTurns = totalCardsInDeck - sizeOfHand;
            		
            		// The edit field and toast must be touched on the UI thread, so the change is
            		// posted through the handler.
            		uiHandler.post(new Runnable(){
            			
            			@Override
            			public void run() 
            			{
                    		if (m_simTurns<=0)
                    		{
                    			m_simTurns = 0;
                    		}
            				                        		
                    		m_editTurnsAmount.setText(""+m_simTurns);
                			displayTextToast("Number of turns exceed cards in deck!");
            			}
            		});
            	}

            	
        		int counter = 0;
        		while (counter<m_simGames)
        		{
        			// A stopped worker returns here without posting any results, so the chart and
        			// button stay as they were.
        			if (!m_currThreadContinueRun)
        			{
        				return;
        			}
        			updateUserOfProgres(counter+1,m_simGames);
        			counter++;
        			
        			// Each game gets its own shuffle, and only positions 0 to totalDrawAmount-1
        			// are examined.
        			ArrayList<MTGCard> m_library = m_activeDeck.getShuffledDeck(false);

        			
        			currPercentage = getPercentOfLandsInPile(m_library,0,totalDrawAmount);
        			
        			// Compares the drawn land share against the fixed 0.4 reference. Continuing
        			// the example, 0.4 / 0.4 = 1.0, which is neither flood (above 1.5) nor mana
        			// screw (below 0.4).
        			currPercentage /= landPercentInDeck;
        			
        			// Flood is tested first. Example with 10 cards: 7 lands gives 0.7/0.4 = 1.75,
        			// which is flood. 1 land gives 0.25, which goes to the mana screw test. A
        			// ratio of exactly 0.4 passes neither the color test nor the screw test and
        			// counts as OK.
        			if (currPercentage>MANA_BASE_FLOOD_LOW_BOUND)
        			{
        				totalManaFlood++;
        				
        				// The record keeps the shuffled library and the examined range so the list
        				// viewer can show that game.
        				GameSimulationResultRecord tempSimInstance = new GameSimulationResultRecord(m_library,0,totalDrawAmount,SERIES_KEY_MANA_FLOOD);
        				
        				m_simulationResults.get(SERIES_KEY_MANA_FLOOD).add(tempSimInstance);
        			}
        			else 
        			{
        				if (currPercentage>MANA_BASE_COLOR_SCREW_UPPER_BOUND && isColorScrewPile(m_library,0,totalDrawAmount))
        				{
        					totalColorScrew++;
        					
        					GameSimulationResultRecord tempSimInstance = new GameSimulationResultRecord(m_library,0,totalDrawAmount,SERIES_KEY_COLOR_SCREW);
            				
            				m_simulationResults.get(SERIES_KEY_COLOR_SCREW).add(tempSimInstance);
        				}
        				else if (currPercentage<MANA_BASE_SCREW_UPPER_BOUND && isManaScrew(m_library,0,totalDrawAmount))
        				{
        					totalManaScrew++;
        					
        					GameSimulationResultRecord tempSimInstance = new GameSimulationResultRecord(m_library,0,totalDrawAmount,SERIES_KEY_MANA_SCREW);
            				
            				m_simulationResults.get(SERIES_KEY_MANA_SCREW).add(tempSimInstance);
        				}
        				else
        				{
        					totalNoProblem++;
        					
        					GameSimulationResultRecord tempSimInstance = new GameSimulationResultRecord(m_library,0,totalDrawAmount,SERIES_KEY_NO_PROBLEM);
            				
            				m_simulationResults.get(SERIES_KEY_NO_PROBLEM).add(tempSimInstance);
        				}

        			}
        		}

        		// Counts are published only after the whole loop, so a stopped run leaves the
        		// previous totals in place.
        		m_dataGathered.put(SERIES_KEY_MANA_FLOOD, totalManaFlood);
        		m_dataGathered.put(SERIES_KEY_MANA_SCREW, totalManaScrew);
        		m_dataGathered.put(SERIES_KEY_COLOR_SCREW, totalColorScrew);
        		m_dataGathered.put(SERIES_KEY_NO_PROBLEM, totalNoProblem);
        		
        		// Builds and shows the chart, re-enables the simulate button and hides the
        		// progress panel on the UI thread.
        		uiHandler.post(new Runnable(){

        			@Override
        			public void run() 
        			{
                		BuildSeries();
                		m_chartView.setVisibility(View.VISIBLE);
                		
                		addChartToView();
                		
                		if (mChartView!=null)
                		{
                			mChartView.repaint();
                		}
                		
                		m_btnSimulateGame.setEnabled(true);
                		m_progressLayout.setVisibility(View.GONE);
        			}
        		});
            }
        });
		
		// Spins on the calling thread until the previous worker exits, which it does at its next
		// per-game check after the flag was cleared.
		while (previousThread !=null && previousThread.isAlive())
		{
			;
		}
		m_currThread.start();
	}
	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Only a finishing activity stops the worker; on a configuration change it keeps running
		// and its static results survive.
		if (isFinishing())
		{
			m_currThreadContinueRun = false;
		}
	}
	
	/**
	 * Called from the worker for every game but posts at most once per UPDATE_DELAY. Game 1 posts
	 * and sets the next time to now + 1000 ms, so games started within that second post nothing.
	 */
	private void updateUserOfProgres(final int currGame,final int totalGames)
	{
		if (m_dNextUpdateTime >System.currentTimeMillis())
		{
			return;
		}
		final StringBuilder builder = new StringBuilder();
		builder.append(PROCESSING_MSG_1);
		builder.append(currGame);
		builder.append(PROCESSING_MSG_2);
		builder.append(totalGames);
		builder.append(PROCESSING_MSG_3);
		
		m_dNextUpdateTime = System.currentTimeMillis()+UPDATE_DELAY;
		
		uiHandler.post(new Runnable(){

			@Override
			public void run() 
			{
				m_progressMessage.setText(builder.toString());
				
			}});
		
	}
	private double getPercentOfLandsInPile(ArrayList<MTGCard> cardsPile,int start,int end) 
	{
		double numOfLands = 0.0;
		// Divides by end-start, the number of cards counted. A 7-card hand plus 3 turns
		// gives end 10, so 4 lands over cards 0..9 yields 4/10 = 0.4.
		int totalCards = (end-start);
		
		for (int j= start; j<end;j++)
		{
			if (cardsPile.get(j).isCardLand())
			{
				numOfLands++;
			}
			
		}
		
		// With end equal to start this is 0.0/0, giving NaN. In the caller, NaN fails every
		// comparison, so such a game is counted as OK.
		return numOfLands/totalCards;
	}
	
	
	/**
	 * Lands are sorted with ManaProducersComparator and become the mana sources. Non-land mana
	 * producers are then tried in draw order, and each castable one joins the sources so that
	 * later producers and ordinary spells can use it. The result is a screw when fewer than 40% of
	 * all spells can be cast.
	 */
	private boolean isManaScrew(ArrayList<MTGCard> cardsPile,int start,int end) 
	{
		ArrayList<MTGCard> finalManaProducers = new ArrayList<MTGCard>();
		ArrayList<MTGCard> spellsToCast = new ArrayList<MTGCard>();
		ArrayList<MTGCard> spellsToCastProducers = new ArrayList<MTGCard>();
		
		MTGCard card;
		
		double spellsCastNum = 0;
		
		double percentageOfSuccess = 0;
		
		boolean didCardCast;
		
		for (int i=start; i<end;i++)
		{
			card = cardsPile.get(i);
			
			if (card.isCardLand())
			{
				finalManaProducers.add(card);
			}
			else if (card.canProduceMana())
			{
				spellsToCastProducers.add(card);
			}
			else
			{
				spellsToCast.add(card);
			}
		}
		
		Collections.sort(finalManaProducers, new ManaProducersComparator());
		
		for (MTGCard cardInQuestion : spellsToCastProducers)
		{
			didCardCast = MTGCostUnitManager.getInstance().canCardBeCast(cardInQuestion,finalManaProducers);
			if (didCardCast)
			{
				// Cards in this list were picked by canProduceMana, so every castable one is added
				// as a source here.
				if (cardInQuestion.canProduceMana())
				{
					finalManaProducers.add(cardInQuestion);
				}
				spellsCastNum++;
			}
		}
		for (MTGCard cardInQuestion : spellsToCast)
		{
			didCardCast = MTGCostUnitManager.getInstance().canCardBeCast(cardInQuestion,finalManaProducers);
			if (didCardCast)
			{
				spellsCastNum++;
			}
		}
		
		// The numerator and the denominator both count mana-producing spells and the other
		// spells. For example, 2 casts over 6 spells gives 0.33, which is a screw. With no
		// spells this is a division by zero in double arithmetic, the result is NaN,
		// and the comparison is false.
		percentageOfSuccess = spellsCastNum*1.0/(spellsToCast.size()+spellsToCastProducers.size());
		return percentageOfSuccess<MANA_BASE_SCREW_UPPER_BOUND;
	}
	
	
	/**
	 * For each spell, every mana symbol with a positive count must be covered one unit per source.
	 * A land covers it when it makes that color, or, for creature and artifact spells, when a
	 * nonbasic land makes it for that spell type only. Remaining units may be covered by fetch
	 * lands that can fetch the color. Sources are not used up, so each symbol scans all of them
	 * again: a spell needing two blue from one Island ends one short and is unsatisfied.
	 */
	private boolean isColorScrewPile(ArrayList<MTGCard> cardsPile,int start,int end)
	{
		ArrayList<MTGCard> manaProcucingCards = new ArrayList<MTGCard>();
		ArrayList<MTGCard> fetchLandCards = new ArrayList<MTGCard>();
		ArrayList<MTGCard> spellCards = new ArrayList<MTGCard>();
		
		double lackOfColors;
		int i,k;
		
		MTGCard tempCard,spellCardInQuestion;
		
		double spellsNotSatisfied = 0;
		
		for (i = start; i<end;i++)
		{
			tempCard = cardsPile.get(i);
			
			if (tempCard.isCardLand())
			{
				if (tempCard.isCardFetchLand())
				{
					fetchLandCards.add(tempCard);
				}
				else
				{
					manaProcucingCards.add(tempCard);
				}
			}
			else
			{
				spellCards.add(tempCard);
			}
		}
		
		HashMap<String, Integer> cardSymbolCount;
		
		
		for (i=0;i<spellCards.size();i++)
		{
			spellCardInQuestion = spellCards.get(i);
			cardSymbolCount = spellCardInQuestion.getManaSymbolsString();
			lackOfColors = 0;
			for (String symbols : cardSymbolCount.keySet())
			{
				lackOfColors = cardSymbolCount.get(symbols);
				// Might be a colorless cost, skip this one
				if (lackOfColors<=0)
				{
					continue;
				}
				
				for (k=0;k<manaProcucingCards.size() && lackOfColors>0;k++)
				{
					tempCard = manaProcucingCards.get(k);
					
					if (tempCard.canProduceManaColor(symbols))
					{
						lackOfColors--;
					}
					else if (!tempCard.isBasicLand() && spellCardInQuestion.isCardCreature()
														&& (
																tempCard.canProduceColorOnlyCreatures(symbols)
																||
																tempCard.canProduceMultiColorOnlyCreatures()
															)
							)
					{
						lackOfColors--;
					}
					else if (!tempCard.isBasicLand() && spellCardInQuestion.isCardArtifact()
														&& (
																tempCard.canProduceColorOnlyArtifiacts(symbols)
																||
																tempCard.canProduceMultiColorOnlyArtifacts()
															)
							)
					{
						lackOfColors--;
					}
					
				}
				
				for (k=0;k<fetchLandCards.size() && lackOfColors>0;k++)
				{
					tempCard = fetchLandCards.get(k);
					
					if (!tempCard.isBasicLand() && tempCard.canLandFetchColor(symbols))
					{
						lackOfColors--;
					}
				}
				
				// One uncovered symbol is enough to mark the spell unsatisfied, and the remaining
				// symbols are skipped.
				if (lackOfColors>0)
				{
					spellsNotSatisfied++;
					break;
				}
			}
			
			// lackOfColors stays positive only after the break, so a fully covered spell, or one
			// with no colored symbols, ends at zero or below and can become a source for later
			// spells.
			if (lackOfColors<=0 && spellCardInQuestion.canProduceMana())
			{
				manaProcucingCards.add(spellCardInQuestion);
			}
		}
		
		// Fraction of spells satisfied: 5 spells with 4 unsatisfied gives 1 - 0.8 = 0.2, which is
		// color screw; 3 unsatisfied gives 0.4, which is not. With no spells the result is NaN and
		// the answer is false.
		return ((1-(spellsNotSatisfied/spellCards.size()))<MANA_BASE_COLOR_SCREW_UPPER_BOUND);
	}
	
	/**
	 * Build the chart with data. 

	 */
	CategorySeries BuildSeries() 
	{
		// Fresh series and renderer objects are made on every call, so each chart starts with no
		// slices and the slice-renderer list is rebuilt along with them.
		mSeries = new CategorySeries("");
		mRenderer = new DefaultRenderer();
		
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.BLACK);
		
		Resources res = this.getResources();
	    long fontSize = (long) res.getDimension(R.dimen.graph_fonts);
	    long titleFontSize = (long) res.getDimension(R.dimen.graph_fonts_title);

	    mRenderer.setLabelsTextSize(fontSize);
		mRenderer.setLegendTextSize(fontSize);
		mRenderer.setShowLegend(false);
	    
		mRenderer.setChartTitleTextSize(titleFontSize);
		mRenderer.setMargins(new int[] { 100, 30, 15, 0 });
		
		mRenderer.setZoomButtonsVisible(true);
		mRenderer.setStartAngle(90);
		mRenderer.setChartTitle("Game Simulation");
		mRenderer.setLabelsColor(Color.WHITE);

		loadValuesForDataDisplay();
				
		return mSeries;
	}
	
	/**
	 * Only categories with a positive count get a slice, in the map's key order, and m_RenderList
	 * mirrors that order. With all counts zero, as before any run, the chart and the list are
	 * empty.
	 */
	public void loadValuesForDataDisplay() 
	{
		SimpleSeriesRenderer renderer = null;
		m_RenderList = new ArrayList<SimpleSeriesRenderer>();
		
		for (String manaProblemKey : m_dataGathered.keySet())
		{
			if (m_dataGathered.get(manaProblemKey)>0)
			{
				mSeries.add(manaProblemKey, m_dataGathered.get(manaProblemKey));

				renderer = new SimpleSeriesRenderer();
				renderer.setColor(getColorForSeries(manaProblemKey));
				mRenderer.addSeriesRenderer(renderer);
				m_RenderList.add(renderer);
				
			}		
		}
		
		// Only the last slice added has its value drawn on the chart.
		if (renderer!=null)
		{
			renderer.setDisplayChartValues(true);
		}
		
	}
	
	/**
	 * OK and any other label fall through to green.
	 */
	public int getColorForSeries(final String seriesID) 
	{
		if (SERIES_KEY_MANA_FLOOD.equals(seriesID))
		{
			return Color.BLUE;
		}
		else if (SERIES_KEY_MANA_SCREW.equals(seriesID))
		{
			return Color.RED;
		}
		else if (SERIES_KEY_COLOR_SCREW.equals(seriesID))
		{
			return Color.YELLOW;
		}
		else
		{
			return Color.GREEN;
		}	
	}

	
	private void addChartToView() 
	{
		if (m_chartView!=null)
		{
			LinearLayout layout = (LinearLayout) findViewById(R.id.chart_show);
			
	    	int layoutChildren = layout.getChildCount();
	    	if ( layoutChildren > 0)
	    	{
	    		layout.removeAllViews();
	    	}
	    	
	    	// Java evaluates arguments left to right, so BuildSeries has replaced mRenderer before
	    	// it is passed here and the view gets the new renderer.
	    	mChartView = ChartFactory.getPieChartView(this, BuildSeries(), mRenderer);
			
	    	
	        mRenderer.setClickEnabled(true);
	        // Touches within 10 pixels of a slice still count as selecting it for
	        // getCurrentSeriesAndPoint.
	        mRenderer.setSelectableBuffer(10);
	        
			mChartView.setOnLongClickListener(new View.OnLongClickListener()
			{
					
				@Override
				public boolean onLongClick(View v) 
				{
					SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
					if (seriesSelection == null)
					{
						displayTextToast("("+m_simGames+") Simulated Games\n"+"("+m_simTurns+") Turns Per Game");
						// Index -1 matches no slice, so every highlight is cleared.
						highlightSlice(-1);
						mChartView.repaint();
					}
					else
					{
													
						String manaProblem = mSeries.getCategory(seriesSelection.getPointIndex());
						
						// The slice label is the key into m_simulationResults, so this opens the
						// games recorded for that category.
						GameSimulationListViewerActivity.openGameSimListView(m_simulationResults.get(manaProblem),"Game Simulations - "+manaProblem,GamesSimulatorPieChartBuilder.this);
					}
					// Returning false leaves the long press unconsumed, so Android still delivers
					// the tap to the click listener below.
					return false;
				}
			});
			
			mChartView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
					if (seriesSelection != null) 
					{
						highlightSlice(seriesSelection.getPointIndex());
		            	
					  	mChartView.repaint();
					  	
		            	String manaProblem = mSeries.getCategory(seriesSelection.getPointIndex());
		            	// Shows text such as " (25) Mana Flood : 25%", with the count taken from
		            	// the slice value.
		            	displayTextToast(" ("+((int)seriesSelection.getValue())+") "
		            							+ manaProblem 
		            							+ " : " 
		            							+ getGamesPercent(manaProblem)
		            							+ "%");
					}
					
				}
			});

			layout.addView(mChartView, new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
		}
	}
	

	/**
	 * Sums every slice and takes the matching one. Because only positive counts have slices, the
	 * total equals the games that finished. The cast truncates, so 1 of 3 gives 33.
	 */
	public int getGamesPercent(String colorName) 
	{
		int colorAmount=0, colorTotal=0;
		
		for (int i = 0; i < mSeries.getItemCount(); i++) 
		{

		    if(mSeries.getCategory(i).equals(colorName))
		    {
		    	colorAmount = (int) mSeries.getValue(i);
		    }
		    colorTotal += (int) mSeries.getValue(i);
		}

		// Share of the selected problem type among all simulated games
		return (int)((colorAmount*1.0 / colorTotal) * 100);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		
		// The first resume builds the chart from whatever counts exist, which may come from an
		// earlier instance through the static map; later resumes only repaint.
		if (mChartView == null)
		{
			addChartToView();
		}
		else
		{
			mChartView.repaint();
		}	
	}

	
	/**
	 * Turns on exactly the renderer whose index matches and turns off all others; an index outside
	 * the list clears every highlight.
	 */
	public void highlightSlice(int index) 
	{
		// shine on the slice that was selected
		
		for (int i = 0; i < m_RenderList.size(); i++)
		{
			SimpleSeriesRenderer rend = m_RenderList.get(i);
			
			if (i != index) 
			{
				rend.setHighlighted(false);
			} 
			else 
			{
				rend.setHighlighted(true);
			}
		}
	}


	@Override
	public void onClick(View v) 
	{
		// The feedback button shares this listener, but only the simulate button's id is handled
		// here.
		if (v.getId() == R.id.game_simulator_simulate_btn)
		{

			// The button stays disabled until the worker's final UI runnable re-enables it.
			m_btnSimulateGame.setEnabled(false);
			
			resetSimulationResultMap();
		
			String temp = m_editGamesAmount.getText().toString();
			// An empty field counts as 0. With 0 games the loop does nothing and the chart is
			// rebuilt with no slices.
			m_simGames = temp.length()>0?Integer.parseInt(temp):0;
			
			temp = m_editTurnsAmount.getText().toString();
			m_simTurns = temp.length()>0?Integer.parseInt(temp):0;
			
			
			runGamesSimulation();
		}
	}
}
