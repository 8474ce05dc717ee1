/*
 * Receives messages from the paired node and acts on their path. Start opens the battle helper and
 * stop broadcasts a close event. Set-player and update-player both store the decoded player and
 * its sender node. Set-player then opens the screen, while update-player broadcasts EventPlayerSet
 * so a running screen redraws. Other paths are ignored, and UPDATE_PLAYER is also the path the
 * screen uses to send changes back.
 */
package gdg.mtg.mtgdoctor.services;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.pelrero.android.utils.events.EventManager;

import gdg.mtg.mtgdoctor.battlehelper.BattleHelperActivity;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.PlayerHolder;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories.JsonPlayerEncoder;
import gdg.mtg.mtgdoctor.events.EventCloseBattleHelper;
import gdg.mtg.mtgdoctor.events.EventPlayerSet;

import org.json.JSONException;
import org.json.JSONObject;

public class WearDataLayerService extends WearableListenerService
{
    public static final String START_BATTLE_ACTIVITY_PATH = "/start/BattleHelper";
    public static final String STOP_BATTLE_ACTIVITY_PATH = "/stop/BattleHelper";
    public static final String SET_PLAYER = "/set/PlayerType";
    public static final String UPDATE_PLAYER = "/update/Player";

    @Override
    public void onMessageReceived(MessageEvent messageEvent)
    {
        super.onMessageReceived(messageEvent);
        Log.d("MTGWear", "Message Received");

        if(START_BATTLE_ACTIVITY_PATH.equals(messageEvent.getPath()))
        {
            Intent i = new Intent(this, BattleHelperActivity.class);
            // An activity started from a service context needs NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        else if(STOP_BATTLE_ACTIVITY_PATH.equals(messageEvent.getPath()))
        {
            EventManager.getInstance().notifyObservers(new EventCloseBattleHelper());
        }
        else if(SET_PLAYER.equals(messageEvent.getPath()))
        {
           // The bytes are decoded with the platform default charset, the same one the screen's
           // getBytes uses when sending.
           String message = new String(messageEvent.getData());
           IMtgBattleHelperPlayer decodedPlayer = null;

            try
            {
                decodedPlayer = JsonPlayerEncoder.getInstance().decode(new JSONObject(message));
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }

            // Malformed JSON is only logged, so decodedPlayer stays null and the holder keeps the
            // previous player.
            if(decodedPlayer != null)
            {
                PlayerHolder.getInstance().setActivePlayer(decodedPlayer);
                PlayerHolder.getInstance().setActiveNode(messageEvent.getSourceNodeId());
                Intent i = new Intent(this, BattleHelperActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            }
        }
        else if(UPDATE_PLAYER.equals(messageEvent.getPath()))
        {
            String message = new String(messageEvent.getData());
            IMtgBattleHelperPlayer decodedPlayer = null;

            try
            {
                decodedPlayer = JsonPlayerEncoder.getInstance().decode(new JSONObject(message));
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }

            if(decodedPlayer != null)
            {
                // The holder is updated before the event, so a screen that inflates later reads
                // the same player.
                PlayerHolder.getInstance().setActivePlayer(decodedPlayer);
                PlayerHolder.getInstance().setActiveNode(messageEvent.getSourceNodeId());
                EventManager.getInstance().notifyObservers(new EventPlayerSet(decodedPlayer));
            }
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents)
    {
       super.onDataChanged(dataEvents);

    }
}
