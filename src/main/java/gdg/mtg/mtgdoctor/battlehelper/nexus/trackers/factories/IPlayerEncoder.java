package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories;

import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;

/**
 * Turns a player into a form that can be sent (T) and back.
 */
public interface IPlayerEncoder<T> {

    T encode(IMtgBattleHelperPlayer playerToEncode);

    IMtgBattleHelperPlayer decode(T encodedPlayer);
}
