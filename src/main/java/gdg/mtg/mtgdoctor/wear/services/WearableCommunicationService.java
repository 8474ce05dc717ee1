/*
 * Service that receives wearable messages. For the player-update path it parses the payload as
 * JSON, decodes a player from it, and broadcasts that player as a remote player update to the
 * event dispatcher's observers.
 */
package gdg.mtg.mtgdoctor.wear.services;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventDispatcher;
import gdg.mtg.mtgdoctor.battlehelper.nexus.events.EventRemotePlayerUpdate;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories.JsonPlayerEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WearableCommunicationService extends WearableListenerService {

    public static final String UPDATE_PLAYER = "/update/Player";


    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        // Messages with any other path are ignored.
        if(UPDATE_PLAYER.equals(messageEvent.getPath())) {
            // The bytes are decoded with the platform default charset.
            String message = new String(messageEvent.getData());
            IMtgBattleHelperPlayer decodedPlayer = null;
            try {
                decodedPlayer = JsonPlayerEncoder.getInstance().decode(new JSONObject(message));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stays null when the payload is not valid JSON, because the exception is only
            // printed; in that case nothing is dispatched.
            if(decodedPlayer != null) {
                EventDispatcher.getInstance().notifyObservers(new EventRemotePlayerUpdate(decodedPlayer));
            }
        }
    }
}
