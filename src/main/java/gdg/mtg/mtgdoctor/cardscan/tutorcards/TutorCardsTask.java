/*
 * Sends a camera bitmap to a remote card recognition service and hands the matched card id back to
 * a listener. On the worker thread, doInBackground first checks the service's status endpoint,
 * then posts a shrunken JPEG of the image to the search endpoint, then polls the result endpoint
 * with the returned id until the answer is final or the retry limit is reached. Each HTTP helper
 * creates its own client, parses only the first line of the body as JSON into a TutorData, and
 * shuts the client down afterwards. The listener is held weakly and gets start, clean-up and end
 * callbacks, and onSearchEnd receives null whenever no positive card id comes back.
 */
package gdg.mtg.mtgdoctor.cardscan.tutorcards;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TutorCardsTask extends AsyncTask<Bitmap, Void, String> {
    
    /**
     * Caps the result polls after the search post: with 5, the service is asked for the result at
     * most five times before the task stops and returns null.
     */
    private static final int MAX_RETRIES = 5;
    /**
     * Target size in pixels for the shorter side of the image sent; postSearchRequest uses this
     * constant for landscape images and the height constant for portrait or square ones.
     */
    private static final int REDUCE_WIDTH_TO_SEND = 320;
    private static final int REDUCE_HEIGHT_TO_SEND = 320;

    /** Where the card search service answers; a setting, so that a test can point it at this machine. */
    public static String sServiceUrl = "https://api.tutor.cards/v1/";
    
    /**
     * Held weakly so a pending task does not keep the listener alive; every callback checks for a
     * cleared reference and skips the call if it is gone.
     */
    private WeakReference<TutorCardsListener> mListener;
    
    /**
     * onSearchStart and onSearchEnd run on the UI thread through onPreExecute and onPostExecute,
     * while performCleanUp is called from doInBackground on the worker thread.
     */
    public interface TutorCardsListener {
        
        public void onSearchStart();
        
        /**
         * Receives the card id as a decimal string, or null when the service was not ready, a
         * request failed, polling ran out, or no positive id came back.
         */
        public void onSearchEnd(String foundCardId);
        
        public void performCleanUp();
    }
    
    public TutorCardsTask(TutorCardsListener lis) {
        mListener = new WeakReference<TutorCardsListener>(lis);
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        if (mListener != null) {
            TutorCardsListener lis = mListener.get();
            if (lis != null) {
                lis.onSearchStart();
            }
        }
    }
    
    private void cleanUp() {
        if (mListener != null) {
            TutorCardsListener lis = mListener.get();
            if (lis != null) {
                lis.performCleanUp();
            }
        }
    }
    
    @Override
    protected String doInBackground(Bitmap... params) {
        // Only the first bitmap is used, and postSearchRequest recycles it once the service
        // reports ready, so the caller must not draw it after starting the task.
        Bitmap sendBitmap = params[0];
        
        // The listener's clean-up runs here on the worker thread, before any network call.
        cleanUp();
        
        // A not-ready or unreachable service skips the search entirely and the task yields null.
        boolean bIsReady = getServiceStatus();
        if (bIsReady) {
            TutorData postResult = postSearchRequest(sendBitmap);
            if (postResult != null) {
                int numRetries = 0;
                // Each pass sleeps for the wait the service last returned, passed to Thread.sleep
                // as milliseconds (a missing wait sleeps 0 ms), then fetches the result again by
                // id; a failed poll ends the task with null at once.
                while (postResult.isResult() == false && numRetries < MAX_RETRIES) {
                    try {
                        Thread.sleep(postResult.getWait());
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    
                    postResult = getResult(postResult.getId());
                    if (postResult == null) {
                        return null;
                    }
                    
                    numRetries++;
                }
                
                if (postResult != null && postResult.isResult() == true) {
                    TutorDataInfo postDataInfo = postResult.getTutorDataInfo();
                    if (postDataInfo != null) {
                        // At least one match
                        if (postDataInfo.getMultiverseId() > 0) {
                            return Long.toString(postDataInfo.getMultiverseId());
                        }
                        else {
                            // Take the first card id that is greater than 0
                            List<Long> allCards = postDataInfo.getAllCardIds();
                            Iterator<Long> it = allCards.iterator();

                            long tempCardId = 0;
                            // Stops at the first positive id: for [0, -1, 42, 7] it reads 0, then
                            // -1, then 42 and returns "42"; for an empty list or one with only ids
                            // of 0 or less, tempCardId stays at or below 0 and null is returned.
                            while (it.hasNext() && tempCardId <= 0) {
                                tempCardId = it.next().longValue();
                            }

                            if (tempCardId > 0) {
                                return Long.toString(tempCardId);
                            }
                        }
                    }
                }
            }
        }
        
        return null;
    }
    
    @Override
    protected void onPostExecute(String foundCardId) {
        super.onPostExecute(foundCardId);
        
        if (mListener != null) {
            TutorCardsListener lis = mListener.get();
            if (lis != null) {
                lis.onSearchEnd(foundCardId);
            }
        }
    }
    
    /**
     * Asks the status endpoint whether the service accepts searches; a response without a body
     * gives false, and so does any exception, such as a first line that is not a JSON object.
     */
    private boolean getServiceStatus() {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        
        HttpGet get = new HttpGet(sServiceUrl + "status");
        boolean bReturnValue = false;
        InputStreamReader tempStream = null;
        try {
            HttpResponse httpResponse = httpclient.execute(get);

            org.apache.http.HttpEntity resEntity = httpResponse.getEntity();

            if (resEntity != null) {
                // Only the first line of the response is read
                tempStream = new InputStreamReader(resEntity.getContent());
                BufferedReader buff = new BufferedReader(tempStream);
                
                String strResponse = buff.readLine();
                JSONObject statusQuery = new JSONObject(strResponse);
                TutorData tutorData = TutorData.parse(statusQuery);
            
                bReturnValue = tutorData.isReady();
            }
        }
        catch (Exception e) {
            // Any failure means the service is treated as not ready
            bReturnValue = false;
        }
        finally {
            if (tempStream != null) {
                try {
                    tempStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Shutting down the connection manager releases this call's connections; each helper
            // builds and discards its own client, so no connection is reused between the status,
            // search and result calls.
            httpclient.getConnectionManager().shutdown();
        }
        
        return bReturnValue;
    }

    /**
     * Fetches the current state of a search by its id; returns null on any exception or when the
     * response has no body, and either makes doInBackground stop polling.
     */
    private TutorData getResult(String id) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
            
        HttpGet get = new HttpGet(sServiceUrl + "result/" + id);
        TutorData resultsQuery = null;
        InputStreamReader tempStream = null;
        try {
            HttpResponse httpResponse = httpclient.execute(get);

            org.apache.http.HttpEntity resEntity = httpResponse.getEntity();

            if (resEntity != null) {
                // Only the first line of the response is read
                tempStream = new InputStreamReader(resEntity.getContent());
                BufferedReader buff = new BufferedReader(tempStream);
                
                String strResponse = buff.readLine();
                JSONObject statusQuery = new JSONObject(strResponse);
                resultsQuery = TutorData.parse(statusQuery);
            }
        }
        catch (Exception e) {
            return null;
        }
        finally {
            if (tempStream != null) {
                try {
                    tempStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            httpclient.getConnectionManager().shutdown();
        }
        
        return resultsQuery;
    }
    
    /**
     * Shrinks and JPEG-encodes the bitmap, posts it as the form field img, and parses the reply
     * into the TutorData whose id and wait drive the polling loop; returns null if the post or
     * parsing throws.
     */
    private TutorData postSearchRequest(Bitmap sendBitmap) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        
        HttpPost httppost = new HttpPost(sServiceUrl + "search");
        
        // Scale the shorter side down to 320 pixels, keeping the aspect ratio
        int oldHeight = sendBitmap.getHeight();
        int oldWidth = sendBitmap.getWidth();
        
        int newWidth;
        int newHeight;
        
        // For a 640x480 image, height 480 is less than width 640 and the ratio is 1.333, so the
        // result is 426x320, the int cast truncating 426.67; a 480x640 portrait becomes 320x426,
        // and a square image takes the else branch and becomes 320x320.
        if (oldHeight < oldWidth) {
            float ratio = oldWidth / (float) oldHeight;
            newHeight = REDUCE_WIDTH_TO_SEND;
            newWidth = (int) (REDUCE_WIDTH_TO_SEND * ratio);
        }
        else {
            float ratio = oldHeight / (float) oldWidth;
            newWidth = REDUCE_HEIGHT_TO_SEND;
            newHeight = (int) (REDUCE_HEIGHT_TO_SEND * ratio);
        }
        
        Bitmap resizeBitmap = Bitmap.createScaledBitmap(sendBitmap, newWidth, newHeight, true);
                
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 75 on the 0 to 100 JPEG scale.
        resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
        
        // URL_SAFE swaps + and / for - and _, NO_WRAP drops line breaks and NO_PADDING drops the
        // trailing = signs, and the data URI prefix goes on before the value is form-encoded.
        String encodedImage = "data:image/jpeg;base64," + Base64.encodeToString(baos.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        // Both bitmaps are freed before the network call, so the caller's bitmap is unusable from
        // this point on.
        resizeBitmap.recycle();
        sendBitmap.recycle();
              
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
        nvps.add(new BasicNameValuePair("img", encodedImage));
        
        TutorData postRequest = null;
        InputStreamReader tempStream = null;
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);

            if (response != null) {
                HttpEntity resEntity = response.getEntity();

                if (resEntity != null) {
                    // Only the first line of the response is read
                    tempStream = new InputStreamReader(resEntity.getContent());
                    BufferedReader buff = new BufferedReader(tempStream);
                    
                    String strResponse = buff.readLine();
                    JSONObject statusQuery = new JSONObject(strResponse);
                    postRequest = TutorData.parse(statusQuery);
                }
            }
        }
        catch (Exception e) {
            return null;
        }
        finally {
            if (tempStream != null) {
                try {
                    tempStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            httpclient.getConnectionManager().shutdown();
        }
        
        return postRequest;
    }
}
