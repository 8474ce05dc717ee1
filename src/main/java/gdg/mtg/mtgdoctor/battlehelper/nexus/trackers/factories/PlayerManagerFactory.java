/*
 * Holds, for the whole process, the player manager other code should use. It starts as a new
 * PlayerManagerBasic and setDefault can swap it.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories;

import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IPlayerManager;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.PlayerManagerBasic;

public class PlayerManagerFactory implements IPlayerManagerFactory{
    private IPlayerManager mPlayerManger;

    private PlayerManagerFactory(){
        setDefault(new PlayerManagerBasic());
    }

    /**
     * The holder class builds the instance lazily on the first getInstance call, and class
     * initialisation does it only once.
     */
    private static class Holder{
        private static final PlayerManagerFactory INSTANCE = new PlayerManagerFactory();
    }

    public static PlayerManagerFactory getInstance(){
        return Holder.INSTANCE;
    }

    @Override
    public IPlayerManager getDefault(){
        return mPlayerManger;
    }

    @Override
    public void setDefault(IPlayerManager playerManager){
        mPlayerManger = playerManager;
    }
}
