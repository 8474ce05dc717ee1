/*
 * Turns a player into a JSON object and back. encode writes the player's class name, id, name,
 * defeat flag and active tracker's class name, plus an array giving each tracker's class name and
 * count. decode reads those fields and builds a fresh player of the named class through
 * getPlayerFromType. It then copies each stored count onto the player's trackers whose class name
 * matches. Simple class names are the only link between the JSON and the types, so renaming a
 * player or tracker class stops older saved data from being read.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories;

import gdg.mtg.mtgdoctor.battlehelper.nexus.players.IMtgBattleHelperPlayer;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.PlayerBasic;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.PlayerCommander;
import gdg.mtg.mtgdoctor.battlehelper.nexus.players.PlayerTwoHeadedGiant;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.IMtgTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPlayerEncoder implements IPlayerEncoder<JSONObject>{

    private JsonPlayerEncoder(){}

    private static class Holder{
        public static final IPlayerEncoder<JSONObject> INSTANCE = new JsonPlayerEncoder();
    }

    public static IPlayerEncoder getInstance(){
        return Holder.INSTANCE;
    }

    /*************************************************************************
     * Static Constants
     *************************************************************************/
    public static final String TAG_TRACKERS = "trackers";
    public static final String TAG_TRACKER_ACTIVE = "active_tracker";
    public static final String TAG_TRACKER_TYPE = "type";
    public static final String TAG_TRACKER_VALUE = "value";
    public static final String TAG_PLAYER_NAME = "name";
    public static final String TAG_PLAYER_LOST = "lost";
    /**
     * Player and tracker share the key "type" without clashing, because tracker entries are
     * separate objects inside the array.
     */
    public static final String TAG_PLAYER_TYPE = "type";
    public static final String TAG_PLAYER_ID = "id";

    @Override
    public JSONObject encode(IMtgBattleHelperPlayer playerToEncode) {
        JSONObject outPlayer = null;

        try {
            outPlayer = new JSONObject();
            // A simple class name such as "PlayerCommander" is what getPlayerFromType matches on
            // decode.
            outPlayer.put(TAG_PLAYER_TYPE, playerToEncode.getClass().getSimpleName());
            outPlayer.put(TAG_PLAYER_ID, playerToEncode.getPlayerID());
            outPlayer.put(TAG_PLAYER_NAME, playerToEncode.getPlayerName());
            outPlayer.put(TAG_PLAYER_LOST, playerToEncode.isDefeated());
            // The active tracker is stored by class name, not position; decode marks the tracker
            // of that class as active.
            outPlayer.put(TAG_TRACKER_ACTIVE, playerToEncode.getActiveTracker().getClass().getSimpleName());
            JSONArray trackers = new JSONArray();
            // The array is attached before it is filled; the object keeps a reference to it, so
            // trackers added below still appear in the output.
            outPlayer.put(TAG_TRACKERS, trackers);

            for(IMtgTracker tracker : playerToEncode.getTrackers()){
                JSONObject tempTracker = new JSONObject();
                tempTracker.put(TAG_TRACKER_TYPE, tracker.getClass().getSimpleName());
                tempTracker.put(TAG_TRACKER_VALUE, tracker.getCount());
                trackers.put(tempTracker);
            }
        } catch (JSONException e) {
            // On a JSONException the partly filled object is returned, not null.
            e.printStackTrace();
        }

        return outPlayer;
    }

    @Override
    public IMtgBattleHelperPlayer decode(JSONObject encodedPlayer) {
        IMtgBattleHelperPlayer outPlayer = null;

        // Null input returns null. A missing header field throws before any player is built and
        // also gives null. A failure while reading trackers returns the player with only the
        // counts set so far.
        if(encodedPlayer != null){
            try {
                String playerType = encodedPlayer.getString(TAG_PLAYER_TYPE);
                String playerName = encodedPlayer.getString(TAG_PLAYER_NAME);
                int playerId = encodedPlayer.getInt(TAG_PLAYER_ID);
                boolean defeated = encodedPlayer.getBoolean(TAG_PLAYER_LOST);
                String activeTrackerType = encodedPlayer.getString(TAG_TRACKER_ACTIVE);

                // An unknown type string gives null, and the trackers are skipped.
                outPlayer = getPlayerFromType(playerType, playerName, playerId);

                if(outPlayer != null){
                    outPlayer.setDefeated(defeated);

                    JSONArray trackers = encodedPlayer.getJSONArray(TAG_TRACKERS);
                    //The instance of player from the factory should have the correct number of
                    //trackers, just iterate through them and update the values
                    for(int i = 0 ; i < trackers.length(); i++){
                        JSONObject tempTracker = trackers.getJSONObject(i);
                        String trackerType = tempTracker.getString(TAG_TRACKER_TYPE);
                        int trackerValue = tempTracker.getInt(TAG_TRACKER_VALUE);

                        // Each stored entry is checked against all of the player's trackers. For
                        // example, {"type":"TrackerLife","value":17} sets 17 on every TrackerLife.
                        // Values go through setCount, so a stored poison count of -2 becomes 0.
                        for(IMtgTracker tracker: outPlayer.getTrackers()){
                            String playerTrackerType = tracker.getClass().getSimpleName();

                            if(playerTrackerType.equals(trackerType)){
                                tracker.setCount(trackerValue);
                            }

                            // This runs inside the per-entry loop, so the active tracker is set
                            // again for each entry. With an empty array the player keeps its
                            // starting active tracker.
                            if(playerTrackerType.equals(activeTrackerType)){
                                outPlayer.setActiveTracker(tracker);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return outPlayer;
    }

    /**
     * Builds a new player of the class whose simple name matches; any other string gives null.
     */
    private IMtgBattleHelperPlayer getPlayerFromType(String type, String playerName, int playerId){
        IMtgBattleHelperPlayer outPlayer = null;

        if(PlayerBasic.class.getSimpleName().equals(type)){
            outPlayer = new PlayerBasic(playerId, playerName);
        }else if(PlayerCommander.class.getSimpleName().equals(type)){
            outPlayer = new PlayerCommander(playerId, playerName);
        }else if(PlayerTwoHeadedGiant.class.getSimpleName().equals(type)){
            outPlayer = new PlayerTwoHeadedGiant(playerId, playerName);
        }

        return outPlayer;
    }
}
