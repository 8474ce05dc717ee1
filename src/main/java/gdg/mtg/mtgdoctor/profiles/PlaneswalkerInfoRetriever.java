package gdg.mtg.mtgdoctor.profiles;

/**
 * Looks up a player's planeswalker points by DCI number.
 */
public class PlaneswalkerInfoRetriever
{
	private static final PlaneswalkerInfoRetriever m_Instance = new PlaneswalkerInfoRetriever();

	private PlaneswalkerInfoRetriever()
	{
	}

	public static PlaneswalkerInfoRetriever getInstance()
	{
		return m_Instance;
	}

	/**
	 * The app names no points service to ask, so no answer can be had: the info returned holds
	 * no values, and its level of -1 makes the profile view show its failure message and retry
	 * button.
	 */
	public PlaneswalkerInfo RetrievePlaneswalkerPoints(String dciNumber)
	{
		return new PlaneswalkerInfo();
	}
}
