package mtg.pwc.utils.boards.analyzers;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.boards.IMTGBoard;
import mtg.pwc.utils.boards.IMTGBoardCardTracker;

public class CombatProwessAnalyzer {
	
	private static final CombatProwessAnalyzer INSTANCE;
	
	static {
		INSTANCE = new CombatProwessAnalyzer();
	}
	
	/**
	 * Weak references let the cached curves be collected once nothing else holds them. A cleared
	 * reference forces recomputation.
	 */
	private WeakReference<IMTGBoard> mLastAnalyzed;
	private WeakReference<Map<Integer, Integer>> mLastPower;
	private WeakReference<Map<Integer, Integer>> mLastToughness;
	
	private CombatProwessAnalyzer() {}
	
	public static CombatProwessAnalyzer getInstance() {
		return INSTANCE;
	}
	
	/**
	 * <p>
	 * Generates a linear map of amounts of cards by their power attribute
	 * on the current board.
	 * </p>
	 * 
	 * @param boardToAnalyze - The board to analyze
	 * 
	 * @return The map of integers associating the power to the amount of cards on the board with this power
	 */
	public synchronized Map<Integer, Integer> getPowerCurve(IMTGBoard boardToAnalyze) {
		
		// The cache is reused only for an equal board whose previous map is still reachable.
		// Changes to that board since the last call are not detected.
		Map<Integer, Integer> cachedPower = (mLastPower == null) ? null : mLastPower.get();
		if (!isLastAnalyzed(boardToAnalyze) || cachedPower == null) {
			TreeMap<Integer, Integer> powerCurve = new TreeMap<Integer, Integer>();
			// Power 0 to 99 is always present with a count starting at 0. Values outside that
			// range are skipped by the containsKey check.
			for (int i = 0; i < 100; i++)
				powerCurve.put(i, Integer.valueOf(0));

			for (IMTGBoardCardTracker tracker : boardToAnalyze) {
				// The primary card alone decides creature status and power. All copies of its name
				// are counted in that one bucket.
				IMTGCard card = tracker.getPrimaryCard();
				if (card.isCardCreature()) {
					// The cast truncates the power. For example, 2.5 is counted under 2.
					int cardpPower = (int)card.getPower();
					if (powerCurve.containsKey(cardpPower)) {
						int counter = powerCurve.get(cardpPower);
						counter += tracker.getTotalCardAmount(card);
						powerCurve.put(cardpPower, counter);
					}
				}
			}
			
			mLastPower = new WeakReference<Map<Integer,Integer>>(powerCurve);
			// Both curves share mLastAnalyzed, so analyzing a different board for one curve
			// invalidates the other's cache.
			mLastAnalyzed = new WeakReference<IMTGBoard>(boardToAnalyze);
			return powerCurve;
		}
		else {
			return cachedPower;
		}
	}
	
	/**
	 * <p>
	 * Generates a linear map of amounts of cards by their toughness attribute
	 * on the current board.
	 * </p>
	 * 
	 * @param boardToAnalyze - The board to analyze
	 * 
	 * @return The map of integers associating the toughness to the amount of cards on the board with this toughness
	 */
	public synchronized Map<Integer, Integer> getToughnessCurve(IMTGBoard boardToAnalyze) {
		
		Map<Integer, Integer> cachedToughness = (mLastToughness == null) ? null : mLastToughness.get();
		if (!isLastAnalyzed(boardToAnalyze) || cachedToughness == null) {
			TreeMap<Integer, Integer> m_ToughnessCurve = new TreeMap<Integer, Integer>();
			for (int i = 0; i < 100; i++)
				m_ToughnessCurve.put(i, Integer.valueOf(0));
			
			for (IMTGBoardCardTracker tracker : boardToAnalyze) {
				IMTGCard card = tracker.getPrimaryCard();
				if (card.isCardCreature()) {
					// The cast truncates the toughness, as with power.
					int cardToughness = (int)card.getToughness();
					if (m_ToughnessCurve.containsKey(cardToughness)) {
						int counter = m_ToughnessCurve.get(cardToughness);
						counter += tracker.getTotalCardAmount(card);
						m_ToughnessCurve.put(cardToughness, counter);
					}
				}
			}
			
			mLastToughness = new WeakReference<Map<Integer,Integer>>(m_ToughnessCurve);
			mLastAnalyzed = new WeakReference<IMTGBoard>(boardToAnalyze);
			return m_ToughnessCurve;
		}
		else {
			return cachedToughness;
		}
	}
	
	private boolean isLastAnalyzed(IMTGBoard board) {
		if (mLastAnalyzed != null) {
			IMTGBoard lastAnalyzed = mLastAnalyzed.get();
			if (lastAnalyzed != null) {
				if (lastAnalyzed.equals(board)) {
					return true;
				}
			}
		}
		// curves cached for another board no longer apply
		mLastPower = null;
		mLastToughness = null;
		return false;
	}
}
