package gdg.mtg.mtgdoctor.battlehelper.nexus.players;

/**
 * Players of a Commander game: PLAYER_COUNT players of type PlayerCommander, with ids from 0 and names
 * "Player 1", "Player 2"...; the first PLAYER_SELECTION_COUNT_MIN of them are active.
 */
public class PlayerManagerCommander extends APlayerManager {

    /**
     * As many players as the player selection accepts at most.
     */
    public static final int PLAYER_COUNT = 6;

    public PlayerManagerCommander() {
        super();

        for (int i = 0; i < PLAYER_COUNT; i++) {
            addPlayer(new PlayerCommander(i, "Player " + (i + 1)), i < PLAYER_SELECTION_COUNT_MIN);
        }
    }

}
