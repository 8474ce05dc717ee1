/*
 * Holds one deck's win, loss and draw counts as plain values, with no check that they stay
 * non-negative. Wins and losses have setters; name and draws keep their constructed values.
 */
package mtg.pwc.utils;

/**
 * Wins, losses and draws recorded for one deck.
 */
public class MTGDeckHistory
{
	private String m_deckName;
	private int m_wins;
	private int m_losses;
	private int m_draws;

	public MTGDeckHistory(String deckName, int wins, int losses, int draws)
	{
		m_deckName = deckName;
		m_wins = wins;
		m_losses = losses;
		m_draws = draws;
	}

	public String getDeckName() { return m_deckName; }

	public int getWins() { return m_wins; }

	public int getLosses() { return m_losses; }

	public int getDraws() { return m_draws; }

	public void setWins(int wins) { m_wins = wins; }

	public void setLosses(int losses) { m_losses = losses; }
}
