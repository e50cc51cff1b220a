/*
 * Fetches track details from the partner's v3 API through the shared Volley request queue, parses
 * the JSON replies into TrackModel objects with their ArtistModel lists, and hands them to a
 * GetSongResponseListener. getSongByGuid sends a GET for one track, and getMultipleSongsByGuid
 * POSTs a JSON list of guids and returns a map keyed by guid. Both send a bearer token that the
 * authentication manager supplies when the request goes out. On a 401 that is not an expired sneak
 * peek, each exchanges the current Facebook token for a new app token and reissues itself with
 * retry + 1, stopping once retry reaches 2. The batch call also reissues on a 504 and turns off
 * Volley's own retries.
 */
package com.zalrodor.components.managers;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.zalrodor.components.models.ArtistModel;
import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton class offers getSongByGuid/getMultipleSongsByGuid methods
 *
 */
public class GetSongManager {

    private static final Logger logger = LoggerFactory.getLogger(GetSongManager.class);
    /**
     * The single instance is built when the class loads, so getInstance never creates one lazily.
     */
    private static volatile GetSongManager _gsm = new GetSongManager();

    public static GetSongManager getInstance() {
        synchronized (_gsm) {
            return _gsm;
        }
    }

    /**
     * Gets song details using its guid
     * @param trackGuid guid of required track
     * @param albumGuid guid of album which track belongs to, may be null or empty
     * @param listener receives the result
     * @param retry number of attempts already made
     */
    public synchronized void getSongByGuid(final String trackGuid, final String albumGuid, final GetSongResponseListener listener, final int retry) {
        // The synchronized lock covers only building and queueing the request. The reply arrives
        // later through the Volley callbacks, after this method has returned and the lock is
        // released.
        logger.trace("getSongByGuid");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        // trackGuid is joined to the URL as given, without encoding, so it must already be
        // URL-safe; for example, guid "abc" gives base + "/my/getsong/?guid=abc".
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/getsong/?guid=" + trackGuid;

        // A null or empty album guid leaves the URL without album_guid; "xyz" would give
        // "...?guid=abc&album_guid=xyz".
        if(albumGuid != null && !albumGuid.isEmpty())
        {
            url = url + "&album_guid=" + albumGuid;
        }

        logger.info("getSongByGuid request");

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        logger.info("getSongByGuid response");
                        try {
                            TrackModel track = new TrackModel();
                            // The reply must be a JSON array, and only its first element is read.
                            // An empty array, or a body that is not an array, throws JSONException
                            // and goes to the failure branch below.
                            JSONObject trackResponse = new JSONArray(response).getJSONObject(0);

                            // getString throws JSONException when a key is missing, so any one
                            // absent field fails the whole reply rather than leaving that field
                            // unset.
                            track.setNameEn(trackResponse.getString("nameEn"));
                            track.setNameAr(trackResponse.getString("nameAr"));
                            track.setAlbumNameEn(trackResponse.getString("albumNameEn"));
                            track.setAlbumNameAr(trackResponse.getString("albumNameAr"));
                            track.setCoverImage(trackResponse.getString("albumCoverURL"));
                            track.setStreamingURL(trackResponse.getString("streamingURL"));
                            track.setSongURL(trackResponse.getString("songURL"));
                            track.setOverlayURL(trackResponse.getString("overlayURL"));
                            track.setGuid(trackResponse.getString("guid"));
                            track.setAlbumGuid(trackResponse.getString("albumGuid"));

                            JSONObject obj;
                            ArrayList<ArtistModel> artistList = new ArrayList<>();
                            // "artists" must be a JSON array; each entry must carry nameEn, nameAr
                            // and guid.
                            JSONArray arr = (JSONArray) trackResponse.get("artists");
                            for(int i = 0; i < arr.length(); i++){
                                obj = arr.getJSONObject(i);

                                ArtistModel artist = new ArtistModel();
                                // Asterisks are stripped before the "not available" check, so "Not
                                // Available*" becomes "Not Available" and is dropped, while "Sam*"
                                // is kept as "Sam".
                                artist.setNameEn(obj.getString("nameEn").replace("*",""));
                                artist.setNameAr(obj.getString("nameAr").replace("*",""));
                                artist.setGuid(obj.getString("guid"));

                                // we ignore NA artists
                                if (!artist.getNameEn().toLowerCase().equals("not available")) {
                                    artistList.add(artist);
                                }
                            }

                            track.setArtists(artistList);

                            // A null listener is allowed; the parsed track is then simply
                            // discarded.
                            if(listener != null) listener.onGetSongResponseListenerSuccess(track);
                        } catch (JSONException e) {
                            // A parse failure is reported to analytics, logs the raw body, and
                            // gives the listener a fixed message instead of the JSON error.
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if(listener != null) listener.onGetSongResponseListenerFailure("Can't get song");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No Internet
                        if (error instanceof NoConnectionError) {
                            // Losing the connection goes only to networkUnavailable, and the
                            // failure callback is not called.
                            if(listener != null) listener.networkUnavailable();
                            return;
                        }

                        // The VolleyError text is the message for every path that reaches the
                        // final failure call.
                        String errorMessage = error.toString();

                        // Only a 401 with a response gets special handling; every other status
                        // goes straight to the failure callback.
                        if(error.networkResponse != null && error.networkResponse.statusCode == 401){
                            // The body is decoded with the platform default charset and then
                            // searched for the fixed sneak-peek text.
                            String returnedError = new String(error.networkResponse.data);
                            // check for expired sneak peek
                            if (returnedError.contains("Your sneak peek period has expired.") ) {
                                // An expired sneak peek is never retried or refreshed.
                                if(listener != null) listener.onSneakPeekExpired();
                                return;
                            }
                            else if (retry < 2) {
                                // The refresh runs only while retry is below 2. A call that starts
                                // at 0 can refresh at retry 0 and at retry 1; a third 401, at
                                // retry 2, falls through to failure.
                                if(AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()){
                                    // Volley calls getHeaders when it sends the reissued request,
                                    // so that request reads the token again at that moment rather
                                    // than reusing the old header.
                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            getSongByGuid(trackGuid, albumGuid, listener, retry + 1);
                                        }

                                        @Override
                                        public void OnAuthenticationFailure(String errMsg) {
                                            // A failed refresh passes on the authentication
                                            // manager's message, not the HTTP error.
                                            logger.error("refreshToken: failed to refresh - " + errMsg);
                                            if(listener != null) listener.onGetSongResponseListenerFailure(errMsg);
                                        }
                                    });
                                    // Returning here keeps the listener from also getting a
                                    // failure while the refresh is still pending.
                                    return;
                                }
                                else{
                                    // With no usable Facebook token, the code only logs and falls
                                    // through to failure with the original error text.
                                    logger.error("refreshToken: Access token is empty");
                                }
                            }
                        }

                        if(listener != null) listener.onGetSongResponseListenerFailure(errorMessage);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // The authentication model must be non-null when the request is sent, or building
                // the headers fails.
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }
        };

        // The single fetch uses RequestManager's shared retry policy, unlike the batch call below.
        stringRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(stringRequest);
    }

    /**
     * Fetches many tracks in one POST. The reply map is keyed by each returned guid, so a guid the
     * server does not return is absent from the map; if the reply repeats a guid, the later entry
     * replaces the earlier one.
     */
    public synchronized void getMultipleSongsByGuid(final String trackGuid[], final GetSongResponseListener listener, final int retry) {
        logger.trace("getMultipleSongsByGuid");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        // The URL has no query string; the guids travel in the body built by getBody.
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/getsongs/";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Map<String, TrackModel> dataList = new HashMap<>();
                            // The reply must be an object with a "songs" array. An empty array
                            // gives an empty map, which is reported as success.
                            JSONArray trackResponse = new JSONObject(response).getJSONArray("songs");
                            TrackModel track;
                            JSONObject trackItem;

                            for (int i = 0; i < trackResponse.length(); i++) {
                                track = new TrackModel();
                                trackItem = trackResponse.getJSONObject(i);

                                // Batch entries set fewer fields than the single fetch: no
                                // streaming, song or overlay URL is read.
                                track.setNameEn(trackItem.getString("nameEn"));
                                track.setNameAr(trackItem.getString("nameAr"));
                                track.setAlbumNameEn(trackItem.getString("albumNameEn"));
                                track.setAlbumNameAr(trackItem.getString("albumNameAr"));
                                track.setCoverImage(trackItem.getString("albumCoverURL"));
                                track.setGuid(trackItem.getString("guid"));
                                track.setAlbumGuid(trackItem.getString("albumGuid"));

                                JSONObject obj;
                                ArrayList<ArtistModel> artistList = new ArrayList<>();
                                JSONArray arr = (JSONArray) trackItem.get("artists");
                                for(int j = 0; j < arr.length(); j++){
                                    obj = arr.getJSONObject(j);

                                    ArtistModel artist = new ArtistModel();
                                    artist.setNameEn(obj.getString("nameEn").replace("*",""));
                                    artist.setNameAr(obj.getString("nameAr").replace("*",""));
                                    artist.setGuid(obj.getString("guid"));

                                    // we ignore NA artists
                                    if (!artist.getNameEn().toLowerCase().equals("not available")) {
                                        artistList.add(artist);
                                    }
                                }

                                track.setArtists(artistList);

                                // For example, songs [{guid:"a",…},{guid:"a",…}] yields one map
                                // entry holding the second track.
                                dataList.put(track.getGuid(), track);
                            }

                            // The map overload of the success callback is used here, not the
                            // TrackModel overload.
                            if(listener != null) listener.onGetSongResponseListenerSuccess(dataList);
                        } catch (JSONException e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if(listener != null) listener.onGetSongResponseListenerFailure("Can't get songs");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No Internet
                        if (error instanceof NoConnectionError) {
                            if(listener != null) listener.networkUnavailable();
                            return;
                        }

                        String errorMessage = error.toString();

                        // Unlike the single fetch, this handler looks at the status of any
                        // response, treating 401 and 504 specially.
                        if(error.networkResponse != null){
                            if(error.networkResponse.statusCode == 401 ){
                                String returnedError = new String(error.networkResponse.data);
                                // check for expired sneak peek
                                if (returnedError.contains("Your sneak peek period has expired.") ) {
                                    if(listener != null) listener.onSneakPeekExpired();
                                    return;
                                }
                                else if (retry < 2) {
                                    if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                                // The recursive call queues a fresh request, so the
                                                // whole error routing runs again with the higher
                                                // count.
                                                getMultipleSongsByGuid(trackGuid, listener, retry + 1);
                                            }

                                            @Override
                                            public void OnAuthenticationFailure(String errMsg) {
                                                logger.error("refreshToken: failed to refresh - " + errMsg);
                                                if(listener != null) listener.onGetSongResponseListenerFailure(errMsg);
                                            }
                                        });
                                        return;
                                    }
                                    else {
                                        logger.error("refreshToken: Access token is empty");
                                    }
                                }
                            }
                            else if (error.networkResponse.statusCode == 504 && retry < 2) {
                                // Retry this request on gateway timeout, up to a limited number of attempts
                                getMultipleSongsByGuid(trackGuid, listener, retry + 1);
                                // A 504 is reissued at once without a token refresh, and it shares
                                // the retry counter with the 401 path. Starting from 0, a 504 and
                                // then a 401 use up both reissues, and any later 401 or 504 fails.
                                return;
                            }
                        }

                        // Every path except NoConnectionError and a queued retry reaches this callback.
                        if(listener != null) listener.onGetSongResponseListenerFailure(errorMessage);
                    }
                }
        ) {
            @Override
            public byte[] getBody() {
                //reformat body
                JSONObject obj = new JSONObject();
                // The body is rebuilt on each call in array order; for ["a","b"] it is
                // {"guids":["a","b"]}, and an empty array sends {"guids":[]}.
                JSONArray arr = new JSONArray();

                for (String track : trackGuid) {
                    arr.put(track);
                }

                try {
                    obj.put("guids", arr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return obj.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                // Volley uses this value as the content type of the body bytes.
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }
        };

        // Zero retries means Volley never resends this request by itself; the only resends are the
        // 401 and 504 paths above.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 0.0f));
        queue.add(stringRequest);
    }

    /**
     * Each path in the handlers above ends in one of these callbacks or in a reissue. The single
     * fetch uses the TrackModel success overload and the batch fetch uses the map overload, so an
     * implementer must provide both.
     */
    public interface GetSongResponseListener {
        void onGetSongResponseListenerSuccess(TrackModel track);
        void onGetSongResponseListenerSuccess(Map<String, TrackModel> tracks);
        void onGetSongResponseListenerFailure(String message);
        /**
         * Called when a 401 body contains the sneak-peek expiry text.
         */
        void onSneakPeekExpired();
        /**
         * Called only for Volley's NoConnectionError; every other error goes to the failure
         * callback.
         */
        void networkUnavailable();
    }
}
