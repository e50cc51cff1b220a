/*
 * Fetches the current or the next track from the v3 API through the shared Volley request queue.
 * It turns the reply's "song" JSON object into a TrackModel handed to a LoadTrackCallback. Both
 * loaders send the same bearer-token headers, use RequestManager's retry policy and parse the song
 * the same way. On a 401, a body mentioning an expired sneak peek is reported as such; otherwise,
 * while retry is under 2, the current Facebook access token is exchanged through the
 * authentication manager and the same load is queued again with retry + 1. Results arrive later on
 * Volley's listeners, never as a return value.
 */
package com.zalrodor.components.managers;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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

public class TrackManager {
    private static final Logger logger = LoggerFactory.getLogger(TrackManager.class.getSimpleName());
    /**
     * Created eagerly at class load, so getInstance always returns the same non-null instance.
     */
    private static volatile TrackManager _tm = new TrackManager();

    public static TrackManager getInstance() {
        synchronized (_tm) {
            return _tm;
        }
    }


    /**
     * Receives the outcome of one load: a parsed track, an error text, the expired sneak-peek
     * case, or a missing connection.
     */
    public interface LoadTrackCallback {
        void onSuccess(TrackModel trackModel);

        void onFailure(String errorMessage);

        void onSneakPeekExpired();

        void networkUnavailable();
    }

    /**
     * retry counts the token-refresh rounds already made; callers start at 0, so a 401 triggers at
     * most two refresh-and-reload rounds. The method returns as soon as the request is queued, and
     * the lock covers only building and queueing, not the later response handling.
     */
    public synchronized void loadCurrentTrackV2(final LoadTrackCallback callback, final int retry) {
        logger.trace("loadCurrentTrackV2");
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        String url = PartnerConfig.getInstance().getBaseURLv3() + "/current_track";

        // A GET with no request body; the reply must be a JSON object, otherwise Volley reports it
        // through the error listener.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        TrackModel trackModel = new TrackModel();
                        try {
                            logger.trace("loadCurrentTrackV2: onResponse", result.toString());
                            // A missing "song" key throws JSONException and ends in the "Bad
                            // server reply." failure below.
                            JSONObject songObj = (JSONObject) result.get("song");
                            logger.info("loadCurrentTrackV2: onResponse", songObj.toString());
                            // getString throws when "message" is absent, so the catch falls
                            // through to normal parsing. When it is present, its text goes to
                            // onFailure and no track fields are read.
                            try {
                                String errorMessage = songObj.getString("message");
                                if (callback != null) {
                                    callback.onFailure(errorMessage);
                                }
                                return;
                            } catch (Exception ex) {
                                //use exception to continue
                            }
                            // Every key read here with getString or getBoolean is required, and a
                            // missing one fails the whole load as a bad reply. Only songURL is
                            // optional, guarded by has().
                            trackModel.setNameEn(songObj.getString("nameEn"));
                            trackModel.setNameAr(songObj.getString("nameAr"));
                            trackModel.setAlbumNameEn(songObj.getString("albumNameEn"));
                            trackModel.setAlbumNameAr(songObj.getString("albumNameAr"));
                            trackModel.setCoverImage(songObj.getString("albumCoverURL"));
                            trackModel.setStreamingURL(songObj.getString("streamingURL"));
                            if (songObj.has("songURL")) {
                                trackModel.setSongURL(songObj.getString("songURL"));
                            }
                            trackModel.setOverlayURL(songObj.getString("overlayURL"));
                            trackModel.setAd(songObj.getBoolean("isAd"));
                            trackModel.setGuid(songObj.getString("guid"));
                            trackModel.setAlbumGuid(songObj.getString("albumGuid"));

                            ArrayList<ArtistModel> artistModels = new ArrayList<ArtistModel>();
                            // The artists value must be a JSON array; an empty array yields a
                            // track with no artists.
                            JSONArray artists = (JSONArray) songObj.get("artists");
                            for (int i = 0; i < artists.length(); i++) {
                                JSONObject artistObj = artists.getJSONObject(i);
                                ArtistModel artistModel = new ArtistModel();
                                artistModel.setNameEn(artistObj.getString("nameEn").replace("*", ""));
                                artistModel.setNameAr(artistObj.getString("nameAr").replace("*", ""));
                                artistModel.setGuid(artistObj.getString("guid"));
                                // Asterisks are removed from both names before this check. Artists
                                // whose English name is "not available" in any letter case are
                                // dropped, so the stored list can be shorter than the array.
                                if (artistModel.getNameEn().toLowerCase().equals("not available") == false) {
                                    artistModels.add(artistModel);
                                }
                            }
                            trackModel.setArtists(artistModels);

                            logger.info("TrackModel Loaded...");
                        } catch (JSONException e) {
                            logger.info("loadCurrentTrackV2: onResponse : error: {}", result.toString());
                            logger.error("{} : {}", e.getMessage(), result.toString());
                            if (callback != null) {
                                callback.onFailure("Bad server reply.");
                            }
                            return;
                        }
                        logger.trace("TrackModel success, calling listeners. ");
                        // onSuccess is reached only when every required field parsed and no
                        // "message" was present.
                        if (callback != null) {
                            callback.onSuccess(trackModel);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No-connection errors skip the token logic and go straight to
                        // networkUnavailable.
                        if (error instanceof NoConnectionError) {
                            callback.networkUnavailable();
                            return;
                        }
                        logger.trace(error.getMessage());
                        if (callback != null) {

                            String errorMessage = error.getMessage();
                            // Only errors that carry an HTTP response can be a 401 or have a
                            // status and body appended. Without one, the callback gets Volley's
                            // message as is.
                            if (error.networkResponse != null) {
                                if (error.networkResponse.statusCode == 401) {
                                    String errorString = new String(error.networkResponse.data);
                                    // The body is decoded with the platform default charset and
                                    // matched as plain text against the expiry phrase.
                                    if (errorString.contains("Your sneak peek period has expired.")) {
                                        if (callback != null) {
                                            callback.onSneakPeekExpired();
                                        }
                                        return;
                                    } else if (retry < 2) {

                                        // A refresh needs a non-empty Facebook access token;
                                        // without one, the 401 is reported as an ordinary failure
                                        // further down.
                                        if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getToken().isEmpty() == false) {
                                            Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                                @Override
                                                public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                                    // The reissued request reads the refreshed access
                                                    // token in getHeaders, because Volley builds the
                                                    // headers when it sends the request.
                                                    loadCurrentTrackV2(callback, retry + 1);
                                                }

                                                @Override
                                                public void OnAuthenticationFailure(String authenticationError) {
                                                    logger.error("refreshToken: failed to refresh - " + authenticationError);
                                                    if (callback != null) {
                                                        callback.onFailure(authenticationError);
                                                    }
                                                }
                                            });

                                            // Returning here means the callback hears only from
                                            // the retried load or from the refresh failure, never
                                            // from this 401 as well.
                                            return;
                                        } else {
                                            logger.error("refreshToken: Access token is empty");
                                        }

                                    }
                                }

                                // The status is appended right after Volley's message with no
                                // separator, then " : " and the body. For example, status 500 with
                                // body X gives the message followed by "500 : X".
                                errorMessage += String.valueOf(error.networkResponse.statusCode);
                                errorMessage += " : " + new String(error.networkResponse.data);
                            }

                            callback.onFailure(errorMessage);
                        }
                    }
                }) {
            // Called by Volley for each send, so the Authorization header carries whatever access
            // token the authentication manager holds at that moment.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }
        };

        // Uses the shared retry policy, so timeouts and transport retries are the same as for
        // other requests.
        jsonObjectRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());

        // Queueing starts the request asynchronously; the listeners above run when it completes.
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Parsing, callback use and the refresh-and-retry rule follow loadCurrentTrackV2. The
     * differences are the endpoint, the user_skip flag and the plainer failure text.
     */
    public synchronized void loadNextTrackV2(final boolean userSkip, final LoadTrackCallback callback, final int retry) {
        logger.trace("loadNextTrackV2");

        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        String url = PartnerConfig.getInstance().getBaseURLv3();
        url += "/next_track";
        // Only a true userSkip adds the query parameter; otherwise the URL has no query string.
        if (userSkip == true) {
            url += "?user_skip=true";
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        TrackModel trackModel = new TrackModel();
                        try {
                            logger.trace("loadNextTrackV2: onResponse", result.toString());
                            // Same reply shape as the current-track endpoint: a "song" object, or
                            // a song carrying a "message" on failure.
                            JSONObject songObj = (JSONObject) result.get("song");
                            logger.info("loadNextTrackV2: onResponse", songObj.toString());
                            try {
                                String errorMessage = songObj.getString("message");
                                if (callback != null) {
                                    callback.onFailure(errorMessage);
                                }
                                return;
                            } catch (Exception ex) {
                                //use exception to continue
                            }
                            trackModel.setNameEn(songObj.getString("nameEn"));
                            trackModel.setNameAr(songObj.getString("nameAr"));
                            trackModel.setAlbumNameEn(songObj.getString("albumNameEn"));
                            trackModel.setAlbumNameAr(songObj.getString("albumNameAr"));
                            trackModel.setCoverImage(songObj.getString("albumCoverURL"));
                            trackModel.setStreamingURL(songObj.getString("streamingURL"));
                            if (songObj.has("songURL")) {
                                trackModel.setSongURL(songObj.getString("songURL"));
                            }
                            trackModel.setOverlayURL(songObj.getString("overlayURL"));
                            // As in loadCurrentTrackV2, only songURL may be missing; any other
                            // absent key ends in "Bad server reply."
                            trackModel.setAd(songObj.getBoolean("isAd"));
                            trackModel.setGuid(songObj.getString("guid"));
                            trackModel.setAlbumGuid(songObj.getString("albumGuid"));

                            ArrayList<ArtistModel> artistModels = new ArrayList<ArtistModel>();
                            JSONArray artists = (JSONArray) songObj.get("artists");
                            for (int i = 0; i < artists.length(); i++) {
                                JSONObject artistObj = artists.getJSONObject(i);
                                ArtistModel artistModel = new ArtistModel();
                                artistModel.setNameEn(artistObj.getString("nameEn").replace("*", ""));
                                artistModel.setNameAr(artistObj.getString("nameAr").replace("*", ""));
                                artistModel.setGuid(artistObj.getString("guid"));
                                if (artistModel.getNameEn().toLowerCase().equals("not available") == false) {
                                    artistModels.add(artistModel);
                                }
                            }
                            trackModel.setArtists(artistModels);

                            logger.info("TrackModel Loaded...");
                        } catch (JSONException e) {
                            logger.info("loadNextTrackV2: onResponse : error: {}", result.toString());
                            logger.error("{} : {}", e.getMessage(), result.toString());
                            if (callback != null) {
                                callback.onFailure("Bad server reply.");
                            }
                            return;
                        }
                        logger.trace("TrackModel success, calling listeners. ");
                        if (callback != null) {
                            callback.onSuccess(trackModel);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError) {
                            // No-connection errors skip the 401 handling entirely.
                            callback.networkUnavailable();
                            return;
                        }
                        logger.trace(error.getMessage());
                        // Unlike loadCurrentTrackV2, both the 401 check and the final failure here
                        // report only Volley's message, without the status code or body.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            String errorString = new String(error.networkResponse.data);
                            if (errorString.contains("Your sneak peek period has expired.")) {
                                if (callback != null) {
                                    callback.onSneakPeekExpired();
                                }
                                return;
                            } else if (retry < 2) {

                                // Without a usable Facebook token, control falls to the plain
                                // onFailure below.
                                if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getToken().isEmpty() == false) {
                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            // The retry keeps the same userSkip flag, so a skip
                                            // request is repeated as a skip.
                                            loadNextTrackV2(userSkip, callback, retry + 1);
                                        }

                                        @Override
                                        public void OnAuthenticationFailure(String authenticationError) {
                                            // A refresh failure reports the authentication error
                                            // text, not the original 401.
                                            logger.error("refreshToken: failed to refresh - " + authenticationError);
                                            if (callback != null) {
                                                callback.onFailure(authenticationError);
                                            }
                                        }
                                    });

                                    return;
                                } else {
                                    logger.error("refreshToken: Access token is empty");
                                }

                            }
                        }
                        // Reached for non-401 errors, for a 401 once retry is 2, and for a 401
                        // without a usable token.
                        if (callback != null) {
                            callback.onFailure(error.getMessage());
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                // Evaluated at send time, so a retried request picks up the token stored by the
                // refresh.
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }
        };

        jsonObjectRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());

        requestQueue.add(jsonObjectRequest);
    }
}
