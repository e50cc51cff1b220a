/*
 * Fetches one playlist by id from the partner API and turns its JSON into a PlaylistModel holding
 * TrackModel and ArtistModel children, reporting the outcome through a LoadPlaylistCallback.
 * loadPlaylistV2 queues an authenticated Volley request. The success listener parses the body,
 * stores the result in a static field that getLastLoadedPlaylist returns, then calls onSuccess.
 * The error listener sorts failures into no connection, sneak-peek expiry, a 401 that triggers a
 * Facebook-token exchange and a recursive retry with attempt raised by one, and everything else,
 * which goes to onFailure. Every callback use is guarded, so a null callback is allowed.
 */
package com.zalrodor.components.managers;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.zalrodor.components.models.ArtistModel;
import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.components.models.PlaylistModel;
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
 * Used as one shared instance obtained through getInstance; that instance is created eagerly when
 * the class loads.
 */
public class PlaylistManager {

    private static final Logger logger = LoggerFactory.getLogger(PlaylistManager.class);

    /**
     * Shared by all loads: each response replaces it with a new empty model before parsing begins,
     * so after a JSONException it holds only the fields set before the failure.
     */
    private static PlaylistModel playlist;
    //Thread safe singleton
    private static volatile PlaylistManager _pm = new PlaylistManager();

    /**
     * Returns the eagerly created instance, so the result is never null.
     */
    public static PlaylistManager getInstance() {
        synchronized (_pm) {
            return _pm;
        }
    }

    /**
     * Returns null until a response has arrived; the content reflects the most recent response,
     * not any particular playlist id.
     */
    public PlaylistModel getLastLoadedPlaylist() {
        return playlist;
    }

    //Load playlist
    public synchronized void loadPlaylistV2(final int playlistId, final LoadPlaylistCallback loadPlaylistCallback, final int attempt) {
        logger.trace("loadPlaylist");
        //Get the request queue
        RequestQueue volleyRequestQueue = RequestManager.getInstance().getRequestQueue();

        // The playlist id goes in the path and the app language code in the query, e.g. id 42 with
        // language "en" gives /playlist/42?lang=en after the v3 base URL.
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/playlist/" + playlistId + "?lang=" + Managers.getPreferencesManager().getApplicationLanguageCode();

        //Build request
        JsonObjectRequest loadPlaylistJsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //convert response to tracks ArrayList

                        playlist = new PlaylistModel();
                        try {
                            logger.trace("loadPlaylist: onResponse", response.toString());
                            // Every field is read with strict getters, so a missing or mistyped
                            // key such as is_skippable throws JSONException and sends control to
                            // the catch block instead of onSuccess.
                            JSONObject playlistDetails = (JSONObject) response.get("playlist");
                            playlist.setId(playlistDetails.getInt("id"));
                            playlist.setName(playlistDetails.getString("name"));
                            playlist.setCoverImage(playlistDetails.getString("coverImage"));

                            playlist.setSkippable(playlistDetails.getBoolean("is_skippable"));
                            playlist.setGuid(playlistDetails.getString("guid"));
                            playlist.setTotalDuration(playlistDetails.getString("total_duration"));

                            // Convert all the tracks


                            ArrayList<TrackModel> tracks = new ArrayList<>();
                            JSONArray songsList = playlistDetails.getJSONArray("songs");

                            // Track order follows the songs array; an empty array yields a
                            // playlist with an empty track list.
                            for (int i = 0; i < songsList.length(); i++) {
                                JSONObject songObj = songsList.getJSONObject(i);
                                TrackModel track = new TrackModel();
                                track.setNameEn(songObj.getString("nameEn"));
                                track.setNameAr(songObj.getString("nameAr"));
                                track.setAlbumNameEn(songObj.getString("albumNameEn"));
                                track.setAlbumNameAr(songObj.getString("albumNameAr"));
                                track.setCoverImage(songObj.getString("albumCoverURL"));
                                track.setAd(songObj.getBoolean("isAd"));
                                track.setGuid(songObj.getString("guid"));
                                track.setAlbumGuid(songObj.getString("albumGuid"));

                                JSONArray artistArray = songObj.getJSONArray("artists");

                                ArrayList<ArtistModel> artistList = new ArrayList<ArtistModel>();
                                for (int index = 0; index < artistArray.length(); index++) {
                                    JSONObject artistObj = artistArray.getJSONObject(index);

                                    ArtistModel artist = new ArtistModel();
                                    artist.setGuid(artistObj.getString("guid"));
                                    // Asterisks are stripped from both artist names, e.g. "Name*"
                                    // becomes "Name".
                                    artist.setNameEn(artistObj.getString("nameEn").replace("*", ""));
                                    artist.setNameAr(artistObj.getString("nameAr").replace("*", ""));
                                    artistList.add(artist);

                                }

                                track.setArtists(artistList);
                                tracks.add(track);
                            }

                            playlist.setTracks(tracks);

                            logger.info("PlaylistModel Loaded...");

                        } catch (JSONException e) {
                            logger.error(e.getMessage(), response.toString());
                            if (loadPlaylistCallback != null) {
                                // Notify failure due to bad JSONObject response from server
                                loadPlaylistCallback.onFailure("Bad server reply.");
                            }
                            // Returning here keeps onSuccess from being called after onFailure for
                            // the same response.
                            return;
                        }
                        logger.trace("loadPlaylist success, calling listeners. ");
                        if (loadPlaylistCallback != null)
                            loadPlaylistCallback.onSuccess(playlist);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A missing connection is reported through networkUnavailable alone, with
                        // no onFailure call.
                        if (error instanceof NoConnectionError) {
                            if (loadPlaylistCallback != null)
                                loadPlaylistCallback.networkUnavailable();
                        }
                        else {
                            logger.trace(error.getMessage());
                            NetworkResponse errorResponse = error.networkResponse;
                            // Only a 401 leads to the expiry check or a retry; any other status,
                            // or an error with no network response, falls through to onFailure.
                            if (errorResponse != null && errorResponse.statusCode == 401) {// HTTP Status Code: 401 Unauthorized
                                //Sneak peek expiry is reported as a 401 with a message in the body
                                String data = new String(errorResponse.data);

                                // The body is matched as raw text; when the message is present and
                                // a callback exists the method returns, so no token refresh or
                                // onFailure follows.
                                if (data.contains("Your sneak peek period has expired.")) {
                                    if (loadPlaylistCallback != null) {
                                        loadPlaylistCallback.onSneakPeekExpired();
                                        return;
                                    }
                                }
                                else if (attempt < 2) {
                                    // Reached for a 401 without the expiry message while attempt
                                    // is below 2: starting at 0, a first 401 refreshes and retries
                                    // with 1, a second refreshes and retries with 2, and a third
                                    // goes to onFailure. A refresh needs a non-empty Facebook
                                    // access token.
                                    if(AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                        final String fbToken = AccessToken.getCurrentAccessToken().getToken();

                                        // The current Facebook token is exchanged for an app
                                        // token; the retry starts only after that exchange
                                        // succeeds.
                                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(fbToken, new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel authenticationModelResponse) {
                                                // Builds and queues a fresh request with the same
                                                // callback, so the caller still receives a single
                                                // outcome.
                                                loadPlaylistV2(playlistId, loadPlaylistCallback, attempt + 1);//Retry the same request
                                            }

                                            @Override
                                            public void OnAuthenticationFailure(String errorMsg) {
                                                logger.error("refreshToken: failed to refresh - " + errorMsg);
                                                if (loadPlaylistCallback != null) {
                                                    loadPlaylistCallback.onFailure(errorMsg);
                                                }
                                            }

                                        });
                                        // Returning here leaves the outcome to the authentication
                                        // callback, so onFailure is not also called for this 401.
                                        return;
                                    }
                                    else
                                    {
                                        // With no Facebook token there is nothing to exchange, so
                                        // control falls through to the generic onFailure below.
                                        logger.error("refreshToken: Access token is empty");
                                    }

                                }
                            }

                            // Reached for non-401 errors, for a 401 once attempts are used up, for
                            // a missing Facebook token, and for the expiry message when the
                            // callback is null, in which case nothing is called.
                            if (loadPlaylistCallback != null) {
                                // Notify failure due to bad generic server reply
                                loadPlaylistCallback.onFailure(error.getMessage());
                            }
                        }

                    }

                })


        {
            // Volley calls this when it sends the request, so the bearer token is read at send
            // time rather than when loadPlaylistV2 builds the request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                String authHeader = "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken();
                params.put("Authorization",authHeader);
                return params;
            }

        };

        // Timeouts and Volley-level resends come from the shared policy, separate from the 401
        // retry counted by attempt.
        loadPlaylistJsonObjRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());

        // Queuing returns immediately; the result arrives later through the listeners above, never
        // from inside this method.
        volleyRequestQueue.add(loadPlaylistJsonObjRequest);
    }

    /**
     * When a callback is given, it receives exactly one call per load, including loads that went
     * through a token refresh and retry.
     */
    public interface LoadPlaylistCallback {
        void onSuccess(PlaylistModel playlist);

        /**
         * Called when a 401 body carries the sneak-peek expiry message; no retry is attempted in
         * that case.
         */
        void onSneakPeekExpired();

        /**
         * Called only for NoConnectionError.
         */
        void networkUnavailable();

        /**
         * Receives a fixed text for an unparsable reply, the authentication error for a failed
         * token exchange, or otherwise the Volley error message, which may be null.
         */
        void onFailure(String errorMsg);

    }
}
