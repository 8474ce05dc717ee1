/*
 * Holds the match details nested under the reply's info key: a single multiverse id plus the
 * similar and all lists of card ids.
 */
package gdg.mtg.mtgdoctor.cardscan.tutorcards;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorDataInfo {
    
    private static final String KEY_MULTIVERSE_ID = "multiverseid";
    private static final String KEY_SIMILAR_ID = "similar";
    private static final String KEY_ALL_ID = "all";
    
    private long mMultiverseId;
    /**
     * The getters return these lists themselves rather than copies, so callers see, and can
     * change, the stored ids.
     */
    private List<Long> mAllCardIds = new ArrayList<Long>();
    private List<Long> mSimilarCardIds = new ArrayList<Long>();
    
    public long getMultiverseId() {
        return mMultiverseId;
    }
    
    public List<Long> getSimilarCardsIds() {
        return mSimilarCardIds;
    }
    
    public List<Long> getAllCardIds() {
        return mAllCardIds;
    }
    
    /**
     * A null object yields an info with id 0 and empty lists. Keys are read in the order
     * multiverse id, similar, all, and a JSONException stops reading where it occurs: a bad entry
     * in the similar array leaves the all list empty, while ids already added stay.
     */
    public static TutorDataInfo create(JSONObject json) {
        TutorDataInfo outInfo = new TutorDataInfo();

        if (json != null) {
            try {
                if (json.has(KEY_MULTIVERSE_ID)) {
                    outInfo.mMultiverseId = json.getLong(KEY_MULTIVERSE_ID);
                }
                
                if (json.has(KEY_SIMILAR_ID)) {
                    JSONArray tempSimilarArr = json.getJSONArray(KEY_SIMILAR_ID);
                    for (int counter = 0; counter < tempSimilarArr.length(); counter++) {
                        Long tempSimilar = tempSimilarArr.getLong(counter);                  
                        outInfo.mSimilarCardIds.add(tempSimilar);
                    }
                }
                if (json.has(KEY_ALL_ID)) {
                    JSONArray tempAllArr = json.getJSONArray(KEY_ALL_ID);
                    for (int counter = 0; counter < tempAllArr.length(); counter++) {
                        long testvalue = tempAllArr.getLong(counter);
                        Long tempAll = Long.valueOf(testvalue);
                        outInfo.mAllCardIds.add(tempAll);
                    }
                }                  
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        return outInfo;
    }
}
