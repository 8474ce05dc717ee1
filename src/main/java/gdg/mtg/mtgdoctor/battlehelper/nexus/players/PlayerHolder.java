/*
 * Process-wide singleton shared by the listener service and the battle helper screen. The service
 * writes the decoded player and its source node, and the screen reads the player when laying out
 * and the node when sending. It starts with a default player with id 0 and no node.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.players;

/**
 *  Holds the active player and the node it was received from.
 */
public class PlayerHolder
{
    private static PlayerHolder INSTANCE = new PlayerHolder();
    private IMtgBattleHelperPlayer mActivePlayer;
    private String mActiveNode;

    private PlayerHolder()
    {
        mActivePlayer = new PlayerCommander(0, "Player 1");
    }

    public static PlayerHolder getInstance()
    {
        return INSTANCE;
    }

    public void setActivePlayer(IMtgBattleHelperPlayer activePlayer)
    {
        mActivePlayer = activePlayer;
    }

    public IMtgBattleHelperPlayer getActvePlayer()
    {
        return mActivePlayer;
    }

    public String getActiveNode()
    {
        return mActiveNode;
    }

    public void setActiveNode(String activeNode)
    {
        mActiveNode = activeNode;
    }
}
