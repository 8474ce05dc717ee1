package gdg.mtg.mtgdoctor.battlehelper;

/**
 * Told when a player of the battle helper loses or wins.
 */
public interface PlayerGameInfoListener
{
	public void playerLost(PlayerGameInfo info);

	public void playerWon(PlayerGameInfo info);
}
