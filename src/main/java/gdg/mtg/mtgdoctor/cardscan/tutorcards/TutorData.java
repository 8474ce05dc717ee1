/*
 * Holds one parsed reply from the card search service; the same type serves the status, search and
 * result calls.
 */
package gdg.mtg.mtgdoctor.cardscan.tutorcards;

import org.json.JSONException;
import org.json.JSONObject;

public class TutorData {
    private static final String KEY_IS_READY = "isReady";
    private static final String KEY_IS_RESULT = "isResult";
    /**
     * TutorCardsTask sleeps this many milliseconds before polling for the result again.
     */
    private static final String KEY_WAIT = "wait";
    private static final String KEY_ID = "id";
    private static final String KEY_TUTOR_DATA_INFO = "info";
    
    private boolean mBIsReady;
    private boolean mBIsResult;
    private long mWait;
    private String mId;
    
    private TutorDataInfo mTutorData;
    
    public boolean isReady() {
        return mBIsReady;
    }
    
    public boolean isResult() {
        return mBIsResult;
    }
    
    public long getWait() {
        return mWait;
    }
    
    public String getId() {
        return mId;
    }
    
    public TutorDataInfo getTutorDataInfo() {
        return mTutorData;
    }
    
    /**
     * Copies only keys that are present, so absent ones stay false, 0 or null. A value of the
     * wrong type throws a JSONException, which stops parsing at that key: that field and every
     * later one keep their defaults, while earlier fields keep what was read.
     */
    public static TutorData parse(JSONObject response) {
        TutorData outData = new TutorData();
                
        try {
            if (response.has(KEY_IS_READY)) {
                outData.mBIsReady = response.getBoolean(KEY_IS_READY);
            }
            if (response.has(KEY_IS_RESULT)) {
                outData.mBIsResult = response.getBoolean(KEY_IS_RESULT);
            }
            if (response.has(KEY_WAIT)) {
                outData.mWait = response.getLong(KEY_WAIT);
            }
            if (response.has(KEY_ID)) {
                outData.mId = response.getString(KEY_ID);
            }
            if (response.has(KEY_TUTOR_DATA_INFO)) {
                outData.mTutorData = TutorDataInfo.create(response.getJSONObject(KEY_TUTOR_DATA_INFO));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
                
        return outData;
    }
    
}
