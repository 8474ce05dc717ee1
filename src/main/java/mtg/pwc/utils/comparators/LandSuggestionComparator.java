package mtg.pwc.utils.comparators;

import java.util.Comparator;
import java.util.Map;

/**
 * Comparator for comparing two land types based on current distribution
 * 
 */
public class LandSuggestionComparator implements Comparator<String> {

	private Map<String, Integer> m_currentDistro;

	/**
	 * The default constructor
	 * @param distro
	 */
	public LandSuggestionComparator(Map<String, Integer> distro) {
		m_currentDistro = distro;
	}

	@Override
	public int compare(String lhs, String rhs) {
		// With no map, every pair of lands compares equal.
		if (m_currentDistro == null)
			return 0;

		Integer valueLeft = m_currentDistro.get(lhs);
		Integer valueRight = m_currentDistro.get(rhs);

		// Lands sort by ascending count. Both names must be keys of the map.
		return valueLeft.compareTo(valueRight);
	}

	/**
	 * Change the map that is used in order to suggest lands
	 * @param distro
	 */
	public void setMap(Map<String, Integer> distro) {
		m_currentDistro = distro;
	}

}
