/*
 * Draws a pie chart of how many basic lands of each color the active deck should run, and builds a
 * database condition for land cards that produce those colors. On resume the chart view is created
 * once: BuildSeries resets the series and renderer, then calculateSuggestedLandDistribution
 * classifies the deck, sizes the deck and its land count, splits the lands by colored mana symbols
 * and fills the series alongside a parallel renderer list. Tapping a slice highlights it and shows
 * its share, and a long tap away from any slice explains the land total. The buttons open a land
 * search with the stored condition, or the feedback screen for the last computed deck type.
 */
package mtg.pwc.utils.graphs;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import gdg.mtg.mtgdoctor.R;
import gdg.mtg.mtgdoctor.search.CardSearchAdvanced;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mtg.pwc.utils.DebugManager;
import mtg.pwc.utils.EManaCostTypes;
import mtg.pwc.utils.FunnyCrashMessenger;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.analitics.AnalyticsFeedbackRequestActivity;
import mtg.pwc.utils.analitics.MTGDeckAnalyzer;
import mtg.pwc.utils.analitics.decktypes.MTGAggroDeckType;
import mtg.pwc.utils.analitics.decktypes.MTGCommanderDeckType;
import mtg.pwc.utils.analitics.decktypes.MTGControlDeckType;
import mtg.pwc.utils.analitics.decktypes.MTGDeckType;
import mtg.pwc.utils.analitics.decktypes.MTGHeavyControlDeckType;
import mtg.pwc.utils.analitics.decktypes.MTGMidDeckType;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class SuggestedLandsPieChartBuilder extends ChartActivity implements View.OnClickListener
{

	/**
	 * Chart data with one category per suggested land name and its count; each point index here
	 * matches the same index in m_RenderList.
	 */
	private CategorySeries mSeries = new CategorySeries("");
	private DefaultRenderer mRenderer = new DefaultRenderer();
	private GraphicalView mChartView;

	public static final String TYPE = "type";

	private View m_btnSuggestedLands;

	/**
	 * Built by buildSuggestedLandDatabaseSearchString; null when no color received a land, in
	 * which case the search button shows a toast instead.
	 */
	private String m_searchString;

	/**
	 * Land count after the deck type's mana cut; it can be zero or negative when the cut exceeds
	 * the computed count.
	 */
	private int mSuggestedTotalLands;

	/**
	 * Brace-wrapped symbols of the colors that got at least one land, in black, white, red, blue,
	 * green, colorless order.
	 */
	private ArrayList<String> m_ManaSymbolsSearch;
	private View m_toolsHolder;

	/**
	 * One renderer per slice, added together with its series entry, so highlightSlice can address
	 * slices by point index.
	 */
	private ArrayList<SimpleSeriesRenderer> m_RenderList;
	/**
	 * Set by calculateSuggestedLandDistribution; the long-click toast and the feedback button read
	 * it, so they rely on a chart having been built first.
	 */
	private MTGDeckType m_lastDeckType;

	@Override
	protected void onRestoreInstanceState(Bundle savedState)
	{
		super.onRestoreInstanceState(savedState);
		// Series and renderer are read back from the bundle under these two keys.
		mSeries = (CategorySeries) savedState
				.getSerializable("suggested_land_current_series");
		mRenderer = (DefaultRenderer) savedState
				.getSerializable("suggested_land_current_renderer");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_layout);

		// BuildSeries later replaces this renderer with a fresh one configured the same way before
		// the chart view is created.
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.BLACK);
		Resources res = getResources();
		long smallFonts = ((long) res.getDimension(R.dimen.graph_fonts));
		long largeFonts = ((long) res.getDimension(R.dimen.graph_fonts_title));
		mRenderer.setLabelsTextSize(smallFonts);
		mRenderer.setLegendTextSize(smallFonts);
		mRenderer.setShowLegend(false);
		mRenderer.setChartTitleTextSize(largeFonts);
		mRenderer.setMargins(new int[]
		{ 100, 30, 15, 0 });
		mRenderer.setZoomButtonsVisible(true);
		mRenderer.setStartAngle(90);
		mRenderer.setChartTitle("Suggested Land Distribution");
		mRenderer.setLabelsColor(Color.WHITE);

		m_toolsHolder = findViewById(R.id.chart_tools);
		m_toolsHolder.setVisibility(View.VISIBLE);
		m_btnSuggestedLands = findViewById(R.id.sug_lans_btn);
		m_btnSuggestedLands.setOnClickListener(this);

		View feedBackBtn = findViewById(R.id.feedback_btn);
		feedBackBtn.setOnClickListener(this);

		// Without an active deck there is nothing to chart, so the screen closes.
		MTGDeck activeDeck = MTGDeckManager.getInstance().getActiveDeck();
		if (activeDeck == null)
			this.finish();
		else if (mChartView != null)
			mChartView.repaint();

	}

	CategorySeries BuildSeries()
	{
		// Fresh objects make each build start from an empty series with no slice renderers left
		// over.
		mSeries = new CategorySeries("");
		mRenderer = new DefaultRenderer();

		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.BLACK);
		Resources res = getResources();
		long smallFonts = ((long) res.getDimension(R.dimen.graph_fonts));
		long largeFonts = ((long) res.getDimension(R.dimen.graph_fonts_title));
		mRenderer.setLabelsTextSize(smallFonts);
		mRenderer.setLegendTextSize(smallFonts);
		mRenderer.setShowLegend(false);
		mRenderer.setChartTitleTextSize(largeFonts);
		mRenderer.setMargins(new int[]
		{ 100, 30, 15, 0 });
		mRenderer.setZoomButtonsVisible(true);
		mRenderer.setStartAngle(90);
		mRenderer.setChartTitle("Suggested Land Distribution");
		mRenderer.setLabelsColor(Color.WHITE);

		calculateSuggestedLandDistribution();
		return mSeries;
	}

	private void updateGraphTitleFromType(MTGDeckType deckType)
	{
		// The heavy-control test sits inside the control branch, so it only matches types that are
		// also control types; commander and any other type keep the default title set in
		// BuildSeries.
		if (deckType instanceof MTGAggroDeckType)
			mRenderer.setChartTitle("(Aggro Deck) \nSuggested Land Distribution");
		else if (deckType instanceof MTGMidDeckType)
			mRenderer.setChartTitle("(Mid Deck) \nSuggested Land Distribution");
		else if (deckType instanceof MTGControlDeckType)
		{
			if (deckType instanceof MTGHeavyControlDeckType)
				mRenderer.setChartTitle("(Heavy Control Deck) \nSuggested Land Distribution");
			else
				mRenderer.setChartTitle("(Control Deck) \nSuggested Land Distribution");
		}
		else if (deckType instanceof MTGCommanderDeckType)
		{
			// Commander decks keep the default title
		}

	}

	public void calculateSuggestedLandDistribution()
	{
		MTGDeck deck = MTGDeckManager.getInstance().getActiveDeck();
		if (deck == null)
		{
			new FunnyCrashMessenger().toastErrorMessage(this);
			this.finish();
		}
		else
		{
			m_ManaSymbolsSearch = new ArrayList<String>();
			// The deck type supplies the land percent and mana cut used by every step below.
			m_lastDeckType = MTGDeckAnalyzer.getInstance().getDeckType(deck);

			updateGraphTitleFromType(m_lastDeckType);

			int nonLandCard = deck.getAmountofNonLandCards();
			boolean isCommander = false;
			// Deck size is back-computed from the non-land count: with 36 non-land cards and a
			// land percent of 0.4, 3600 / (100 - 40) gives 60.
			int totalCardsInDeck = (int) (nonLandCard * 100 / (100 - m_lastDeckType
					.getLandPercent() * 100));

			if (deck.IsCommanderDeck())
			{
				totalCardsInDeck = 100;
				isCommander = true;
			}
			else if (totalCardsInDeck < 60)
			{
				// Small results snap to a standard size: 35 becomes 40, and 50 becomes 60.
				if (totalCardsInDeck <= 40)
					totalCardsInDeck = 40;
				else
					totalCardsInDeck = 60;
			}

			// Continuing the example, 60 * 0.4 gives 24 suggested lands.
			mSuggestedTotalLands = (int) (totalCardsInDeck * m_lastDeckType.getLandPercent());

			if (isCommander)
			{// only add Lands Accordingly...
				// A commander deck is fixed at 100 cards, so lands are capped by the free slots:
				// land percent 0.4 gives 40, but 65 non-land cards leave only 35.
				int maxAllowed = totalCardsInDeck - nonLandCard;
				mSuggestedTotalLands = Math.min(mSuggestedTotalLands, maxAllowed);
			}
			// The cut is applied after the commander cap; a cut of 2 turns 24 into 22.
			mSuggestedTotalLands -= m_lastDeckType.getManaCut();

			Map<String, Integer> m_manaDist = MTGDeckManager.getInstance().getActiveDeck()
					.getManaDistributionImproved();
			int totalNumberOfSymbols = 0;

			// Generic costs are left out of the total, so only colored and colorless symbols share
			// the lands.
			for (String s : m_manaDist.keySet())
				if (!s.equalsIgnoreCase(EManaCostTypes.COST_TYPE_GENERIC.getName()))
				{
					totalNumberOfSymbols += m_manaDist.get(s);
				}

			SimpleSeriesRenderer renderer = null;
			int finalLandTotal = 0;
			double deltaConst = 0.0;
			Map<String, Integer> m_suggestedLandDis = new HashMap<String, Integer>();
			// These three arrays are parallel: index i names the mana type, its land name and its
			// brace-wrapped symbol.
			String[] m_ManaColor = new String[]
			{ EManaCostTypes.COST_TYPE_BLACK.getName(), EManaCostTypes.COST_TYPE_WHITE.getName(),
					EManaCostTypes.COST_TYPE_RED.getName(), EManaCostTypes.COST_TYPE_BLUE.getName(),
					EManaCostTypes.COST_TYPE_GREEN.getName(),
					EManaCostTypes.COST_TYPE_COLORLESS.getName() };

			// Colorless takes the second land name of its type, every color the first.
			String[] m_ManaCardName = new String[]
			{ EManaCostTypes.COST_TYPE_BLACK.getTypeLand()[0],
					EManaCostTypes.COST_TYPE_WHITE.getTypeLand()[0],
					EManaCostTypes.COST_TYPE_RED.getTypeLand()[0],
					EManaCostTypes.COST_TYPE_BLUE.getTypeLand()[0],
					EManaCostTypes.COST_TYPE_GREEN.getTypeLand()[0],
					EManaCostTypes.COST_TYPE_COLORLESS.getTypeLand()[1] };

			String[] m_ManaSymbolInCard = new String[]
			{ "{" + EManaCostTypes.COST_TYPE_BLACK.getSymbol() + "}",
					"{" + EManaCostTypes.COST_TYPE_WHITE.getSymbol() + "}",
					"{" + EManaCostTypes.COST_TYPE_RED.getSymbol() + "}",
					"{" + EManaCostTypes.COST_TYPE_BLUE.getSymbol() + "}",
					"{" + EManaCostTypes.COST_TYPE_GREEN.getSymbol() + "}",
					"{" + EManaCostTypes.COST_TYPE_COLORLESS.getSymbol() + "}" };

			for (int i = 0; i < m_ManaColor.length; i++)
			{
				String mana = m_ManaColor[i];
				String land = m_ManaCardName[i];

				double delta = 0.0;
				// The distribution map must hold an entry for all six names in m_ManaColor, or
				// unboxing the missing value throws a NullPointerException. deltaConst is never
				// changed here, so delta stays 0.0.
				if (m_manaDist.get(mana) != 0)// Only colors in use get the extra delta
					delta = deltaConst;
				// Each type gets its share of symbols: with 22 lands, 6 black and 4 red symbols
				// out of 10, black gets round(13.2) = 13 and red round(8.8) = 9.
				int landAmount = (int) Math.round((1.0 * mSuggestedTotalLands
						* m_manaDist.get(mana) / totalNumberOfSymbols)
						+ delta);
				if (m_manaDist.get(mana) > 0 && landAmount <= 0)
					landAmount = 1; // A used color always gets at least one land

				// Rounding and the one-land minimum can make this total differ from
				// mSuggestedTotalLands; it is only printed in debug mode.
				finalLandTotal += landAmount;
				m_suggestedLandDis.put(land, landAmount);

				if (landAmount > 0)
				{
					// Only types that received lands take part in the land search.
					m_ManaSymbolsSearch.add(m_ManaSymbolInCard[i]);
				}
			}

			m_searchString = buildSuggestedLandDatabaseSearchString(m_ManaSymbolsSearch);

			if (DebugManager.getInstance().isDebugOn())
			{
				System.out.println("Sug: " + mSuggestedTotalLands + " Final to:" + finalLandTotal);
			}

			m_RenderList = new ArrayList<SimpleSeriesRenderer>();
			// HashMap key order decides slice order, and the renderer list follows the same order.
			for (String landKey : m_suggestedLandDis.keySet())
			{
				// Types with no lands get no slice.
				if (m_suggestedLandDis.get(landKey) > 0)
				{
					mSeries.add(landKey, m_suggestedLandDis.get(landKey));
					renderer = new SimpleSeriesRenderer();
					renderer.setColor(getColorForLand(landKey));
					mRenderer.addSeriesRenderer(renderer);
					m_RenderList.add(renderer);
				}
			}
			// Can happen coz of land cut...
			if (mSeries.getItemCount() == 0)
			{
				// Also reached when the deck has no non-generic symbols: each share is then 0.0 /
				// 0, NaN, which Math.round turns into 0, so this single gray slice carries the
				// whole count.
				mSeries.add("Any Land", mSuggestedTotalLands);
				renderer = new SimpleSeriesRenderer();
				renderer.setColor(Color.GRAY);
				mRenderer.addSeriesRenderer(renderer);
				m_RenderList.add(renderer);
			}

			if (renderer != null)
				renderer.setDisplayChartValues(true); //Only Once...
		}
	}

	// Pairwise searches in both orders: ADD RED OR WHITE, WHITE OR RED...
	private String buildSuggestedLandDatabaseSearchString(ArrayList<String> manaSymbolsSearch)
	{
		MTGLocalDatabaseHelper localHelper = new MTGLocalDatabaseHelper(this);
		localHelper.tryDBOpen();

		String outSearchString = null;

		StringBuilder m_searchBuilder = new StringBuilder();
		String OR = " OR ";

		// Each ordered pair of distinct symbols X and Y adds clauses for both "Add X OR Y" and
		// "Add Y OR X", so every unordered pair is written four times in total.
		for (int i = 0; i < manaSymbolsSearch.size(); i++)
			for (int j = 0; j < manaSymbolsSearch.size(); j++)
			{
				if (!manaSymbolsSearch.get(i).equals(manaSymbolsSearch.get(j)))
				{
					if (m_searchBuilder.length() > 0)
						m_searchBuilder.append(OR);
					m_searchBuilder.append("(");
					m_searchBuilder.append("cards");
					m_searchBuilder.append(".");
					m_searchBuilder.append("cardRulesPrinted");
					m_searchBuilder.append(" LIKE '%Add ");
					m_searchBuilder.append(manaSymbolsSearch.get(i));
					m_searchBuilder.append(OR);
					m_searchBuilder.append(manaSymbolsSearch.get(j));
					m_searchBuilder.append("%')");

					m_searchBuilder.append(" OR (");
					m_searchBuilder.append("cards");
					m_searchBuilder.append(".");
					m_searchBuilder.append("cardRulesPrinted");
					m_searchBuilder.append(" LIKE '%Add ");
					m_searchBuilder.append(manaSymbolsSearch.get(j));
					m_searchBuilder.append(OR);
					m_searchBuilder.append(manaSymbolsSearch.get(i));
					m_searchBuilder.append("%')");
				}
			}

		// Any Color Search
		if (m_searchBuilder.length() > 0)
		{
			// The any-color clause is appended only when at least one pair exists, that is, with
			// two or more symbols.
			m_searchBuilder.append(" OR (");
			m_searchBuilder.append("cards");
			m_searchBuilder.append(".");
			m_searchBuilder.append("cardRulesPrinted");
			m_searchBuilder.append(" LIKE '%Add mana of any color to your mana pool%')");

			// Restricts matches to cards whose printed type contains Land and whose rules match
			// one of the clauses.
			outSearchString = "cards.cardTypePrinted LIKE '%Land%' AND ( "
					+ m_searchBuilder.toString() + " )";
		}

		// single color search...
		if (m_ManaSymbolsSearch.size() == 1)
		{
			// With one symbol no pair clause is written, so the builder is empty here and holds
			// only the single-color clause; an empty list leaves the result null.
			m_searchBuilder.append("(");
			m_searchBuilder.append("cards");
			m_searchBuilder.append(".");
			m_searchBuilder.append("cardRulesPrinted");
			m_searchBuilder.append(" LIKE '%Add ");
			m_searchBuilder.append(manaSymbolsSearch.get(0));
			m_searchBuilder.append("%')");
			outSearchString = "cards.cardTypePrinted LIKE '%Land%' AND ( "
					+ m_searchBuilder.toString() + " )";
		}

		localHelper.close();
		return outSearchString;
	}

	public int getColorForLand(String landType)
	{
		// Maps each basic land name to its slice color; "Basic Land" is gray and any other name
		// light gray, which includes the "Any Land" fallback.
		return landType.equals(EManaCostTypes.COST_TYPE_BLACK.getTypeLand()[0]) ? Color.DKGRAY
				: landType.equals(EManaCostTypes.COST_TYPE_WHITE.getTypeLand()[0]) ? Color.WHITE
						: landType.equals(EManaCostTypes.COST_TYPE_RED.getTypeLand()[0]) ? Color.RED
								: landType.equals(EManaCostTypes.COST_TYPE_BLUE.getTypeLand()[0]) ? Color.BLUE
										: landType.equals(EManaCostTypes.COST_TYPE_GREEN
												.getTypeLand()[0]) ? Color.GREEN : landType
												.equals("Basic Land") ? Color.GRAY : Color.LTGRAY;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mChartView == null)
		{
			LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
			// BuildSeries runs first as an argument, so the renderer passed here is the fresh one
			// it creates.
			mChartView = ChartFactory.getPieChartView(this, BuildSeries(), mRenderer);
			mRenderer.setClickEnabled(true);
			mRenderer.setSelectableBuffer(10);

			mChartView.setOnLongClickListener(new View.OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					//Extra Mana Cut Accelerator
					int accMod = (int)m_lastDeckType.getManaCut();

					// A null selection means the long tap missed every slice.
					SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();

					if (seriesSelection == null)
					{
						displayTextToast(
								"(" + getTotalCards() + ") Cards\n" + "("+(accMod>0?"-":"")+ ((int) (m_lastDeckType.getManaCut())) + ") Mana Accelerator Modifier\n"
										+ "(" + (getTotalCards() + accMod)
										+ ") = " + "(" + (getTotalCards()) + ")"
										+ " + " + "(" + (int) (m_lastDeckType.getManaCut()) + ")"
										+ " Safe Amount");

						// Index -1 matches no renderer, so every highlight is cleared.
						highlightSlice(-1);

						mChartView.repaint();
					}

					// Returning false leaves the event unconsumed, so the click listener can still
					// run; it ignores a null selection.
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
						// Clear all others

						highlightSlice(seriesSelection.getPointIndex());
						mChartView.repaint();

						// The selection's point index addresses both the series category and its
						// renderer.
						String landType = mSeries.getCategory(seriesSelection.getPointIndex());

						displayTextToast(" (" + ((int) seriesSelection.getValue()) + ") "
								+ landType + " : " + getBasicLandPercent(landType) + "%");
					}
				}
			});
			layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
		}
		else
		{
			mChartView.repaint();
		}
	}

	public void highlightSlice(int index)
	{
		// Exactly one renderer is highlighted at a time, or none for an index outside the list.
		for (int i = 0; i < m_RenderList.size(); i++)
		{
			SimpleSeriesRenderer rend = m_RenderList.get(i);
			if (i != index)
			{
				rend.setHighlighted(false);
			}
			else
				rend.setHighlighted(true);
		}
	}

	public int getBasicLandPercent(String manaType)
	{
		int colorAmount = 0;
		int colorTotal = 0;
		// The sum covers every slice, including the "Any Land" fallback.
		for (int i = 0; i < mSeries.getItemCount(); i++)
		{
			if (mSeries.getCategory(i).equals(manaType))
				colorAmount = ((int) mSeries.getValue(i));
			colorTotal += ((int) mSeries.getValue(i));
		}

		// Example: slices of 13 and 9 give 13 / 22 * 100 = 59.09, truncated to 59.
		return (int) (1.0 * colorAmount / colorTotal * 100);
	}

	public int getTotalCards()
	{
		// Both branches return mSuggestedTotalLands.
		int cardTotal = mSuggestedTotalLands;
		return cardTotal == 0 ? cardTotal = mSuggestedTotalLands : cardTotal;
	}

	@Override
	public void onClick(View v)
	{
		// Both buttons share this listener and are told apart by view id.
		if (v.getId() == R.id.sug_lans_btn)
		{
			if (m_searchString != null && m_searchString.length() > 0)
			{
				CardSearchAdvanced.openSearchWindow(SuggestedLandsPieChartBuilder.this,
						CardSearchAdvanced.SEARCH_TYPE.SEARCH_DUAL_LANDS, m_searchString);
			}
			else
			{
				displayTextToast("No Cards To Suggest...");
			}
		}

		if (v.getId() == R.id.feedback_btn)
		{
			// Passes the deck type from the last calculation to the feedback screen.
			AnalyticsFeedbackRequestActivity.openAnalyticsRequestWindow(this, m_lastDeckType);
		}
	}

}
