package gdg.mtg.mtgdoctor.battlehelper.nexus.players;

/**
 * Players of a Regular game: PLAYER_COUNT players of type PlayerBasic, with ids from 0 and names
 * "Player 1", "Player 2"...; the first PLAYER_SELECTION_COUNT_MIN of them are active.
 */
public class PlayerManagerBasic extends APlayerManager {

    /**
     * As many players as the player selection accepts at most.
     */
    public static final int PLAYER_COUNT = 6;

    public PlayerManagerBasic() {
        super();

        for (int i = 0; i < PLAYER_COUNT; i++) {
            addPlayer(new PlayerBasic(i, "Player " + (i + 1)), i < PLAYER_SELECTION_COUNT_MIN);
        }
    }

}
