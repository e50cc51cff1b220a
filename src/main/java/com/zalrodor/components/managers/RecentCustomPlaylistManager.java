/*
 * Keeps a cached list of the signed-in user's recent custom playlists and talks to the server's
 * recent custom playlist endpoint through Volley. getRecentCustomPlaylists fetches the list,
 * rebuilds the shared playlists field from the JSON and hands it to the listener;
 * getCustomPlaylistModel then looks entries up in that cached list. addRecentCustomPlaylist and
 * postRecentCustomPlaylist both POST a playlist id, the first reporting back through a listener
 * and the second only logging. Both listener-based calls react to a 401 by exchanging the SDK's
 * current AccessToken for a new server token and reissuing themselves, up to two times.
 */
package com.zalrodor.components.managers;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.components.models.RecentCustomPlaylistModel;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Callers reach the one shared instance through getInstance; the playlists field lives on that
 * instance, so every caller sees the list left by the latest successful fetch.
 */
public class RecentCustomPlaylistManager {

    // used for logging
    private final static Logger logger = LoggerFactory.getLogger(RecentCustomPlaylistManager.class);

    // Static Variables
    private static volatile RecentCustomPlaylistManager _rcpm = new RecentCustomPlaylistManager();

    // private variables
    private ArrayList<RecentCustomPlaylistModel> playlists = new ArrayList<>();

    /**
     * Method to get single instance of RecentCustomPlaylistManager
     */
    public static RecentCustomPlaylistManager getInstance() {
        // The instance is created eagerly when the class loads, so this lock only guards a read of
        // a field that is already set, and every call returns the same object.
        synchronized (_rcpm) {
            return _rcpm;
        }
    }

    /**
     * Adds a new custom playlist to the recent custom playlist list
     *
     * @param isPrivate add the new playlist to the recent playlist as private / public
     */
    public synchronized void addRecentCustomPlaylist(final int customPlaylistId, final boolean isPrivate, final RecentCustomPlaylistPostListener listener, final int retryCount) {
        // Each call builds and enqueues a fresh request; the method returns at once and the
        // outcome arrives later through exactly one listener callback, or none when listener is
        // null.
        logger.trace("addRecentCustomPlaylist");
        // Get a RequestQueue
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();

        // Build the request URL
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/recentcustomplaylist/";

        // Post recent custom playlist
        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parse the result of the request
                            final JSONObject json = new JSONObject(response);
                            // getInt throws JSONException when "id" is missing or not numeric, so
                            // a reply without it is reported through the failure callback, not as
                            // a success.
                            final int id = json.getInt("id");

                            // Notify caller
                            if (listener != null) {
                                listener.onRecentCustomPlaylistPostListenerSuccess(id);
                            }
                        } catch (JSONException e) {
                            // The listener gets a fixed message here, not the response body, which
                            // goes only to the log.
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            // Notify Caller of Failure
                            if (listener != null) {
                                listener.onRecentCustomPlaylistPostListenerFailure("Can't post custom playlist");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Checked first, and the return keeps networkUnavailable as the only
                        // callback when the device has no connection, so neither the 401 handling
                        // nor the generic failure below runs.
                        if (error instanceof NoConnectionError) {
                            if (listener != null) {
                                listener.networkUnavailable();
                            }
                            return;
                        }
                        String errorText = error.toString();

                        // networkResponse is null when no HTTP reply arrived, such as on a
                        // timeout; those errors skip the token handling and go straight to the
                        // generic failure with errorText.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            // access the error message and deserialize if needed
                            String errorBody = new String(error.networkResponse.data);
                            // The body bytes are decoded with the platform default charset and
                            // searched for this exact sentence; a match ends handling with
                            // onSneakPeekExpired and no retry.
                            if (errorBody.contains("Your sneak peek period has expired.")) {
                                if (listener != null) {
                                    listener.onSneakPeekExpired();
                                }
                                return;
                            }

                            // retryCount counts re-sends after a 401. A caller passing 0 gets the
                            // first request plus at most two retries (1 and 2); a third 401, seen
                            // with retryCount 2, fails this test and falls through to the failure
                            // callback with errorText.
                            if (retryCount < 2) {
                                // Without an AccessToken, or with an empty token string, no
                                // refresh is tried; the error is logged and the code falls through
                                // to the failure callback below.
                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                    // The refresh is asynchronous, so this handler finishes before
                                    // either callback runs.
                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                        @Override
                                        public void OnAuthenticationFailure(String errorMessage) {
                                            logger.error("refreshToken: failed to refresh - " + errorMessage);
                                            if (listener != null) {
                                                listener.onRecentCustomPlaylistPostListenerFailure(errorMessage);
                                            }
                                        }

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            // Reissuing builds a brand-new request, and its
                                            // getHeaders reads whatever token the authentication
                                            // manager holds at send time, so the retry goes out
                                            // with the refreshed token.
                                            addRecentCustomPlaylist(customPlaylistId, isPrivate, listener, retryCount + 1);
                                        }
                                    });
                                    // Returning here stops the generic failure callback; the
                                    // listener will instead hear from the retried request or from
                                    // OnAuthenticationFailure.
                                    return;
                                } else {
                                    logger.error("refreshToken: Access token is empty");
                                }
                            }
                        }

                        // Notify caller
                        if (listener != null) {
                            // Reached for any non-connection error that is not a 401, for a 401
                            // once retries are used up, and for a 401 with no usable AccessToken.
                            listener.onRecentCustomPlaylistPostListenerFailure(errorText);
                        }
                    }
                }
        ) {


            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // The token is read when Volley builds the headers, not when this method was
                // called.
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }

            /**
             * Passing some request parameters
             */
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The server receives both values as strings, for example customPlaylistId 42 and
                // isPrivate false become "42" and "false".
                params.put("custom_playlist", Integer.toString(customPlaylistId));
                params.put("is_private", Boolean.toString(isPrivate));
                return params;
            }
        };

        // Execute REST request
        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        // The shared retry policy governs Volley's own timeouts and re-sends, separate from the
        // 401 retries counted by retryCount.
        queue.add(request);
    }

    /**
     * Get a specific custom playlist model by id
     *
     * @param playlistId the id of the playlist
     * @return the custom playlist model or null
     */
    public RecentCustomPlaylistModel getCustomPlaylistModel(int playlistId) {
        // Linear search over the cache; it returns the first entry whose playlist id matches, and
        // null when nothing matches, including before any successful fetch.
        for (RecentCustomPlaylistModel cpm : playlists) {
            if (cpm.getPlaylistId() == playlistId) {
                return cpm;
            }
        }
        return null;
    }

    /**
     * Gets the recent Custom Playlists from the server
     */
    public synchronized void getRecentCustomPlaylists(final RecentCustomPlaylistResponseListener listener, final int retryCount) {
        // Like addRecentCustomPlaylist, this enqueues one GET and reports through the listener; on
        // success it also replaces the shared playlists cache.
        logger.trace("getRecentCustomPlaylists");
        // Get a RequestQueue
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();

        // Build the request URL
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/recentcustomplaylist/";

        // Create a new Volley request
        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The cache is cleared only after the body parses as a JSON array; if a
                        // later element is malformed, the JSONException arrives with the cache
                        // already partly rebuilt, and the listener gets the failure message.
                        try {
                            // Parse the result of the request
                            JSONArray jsonArray = new JSONArray(response);

                            // reset playlist
                            playlists.clear();

                            // Loop through the array elements
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Get the current JSON object
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // getString throws JSONException when "modified" is absent,
                                // failing the whole fetch.
                                String dateModified = jsonObject.getString("modified");
                                long dateModifiedInMilliseconds = 0;
                                // The pattern takes the trailing Z as a literal and the zone is
                                // forced to UTC, so the timestamp is read as UTC whatever the
                                // device zone is.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                try {
                                    // Times before the epoch clamp to 0, and a parse failure also
                                    // leaves 0, so 0 means either no usable time or a pre-epoch
                                    // one.
                                    dateModifiedInMilliseconds = simpleDateFormat.parse(dateModified).getTime();
                                    if (dateModifiedInMilliseconds < 0) {
                                        dateModifiedInMilliseconds = 0;
                                    }
                                } catch (ParseException e1) {
                                    // A bad date is only printed; the entry is still built with a
                                    // modified time of 0.
                                    e1.printStackTrace();
                                }
                                // covers stays null when the array is empty, so callers must
                                // handle a null array as well as null slots.
                                String[] covers = null;
                                JSONArray childJSONArray = jsonObject.getJSONArray("covers");
                                // Every slot starts null, and JSON nulls stay null; for example
                                // [null, {"albumCoverURL": "x"}] gives a two-slot array with slot
                                // 0 null and slot 1 "x".
                                if (childJSONArray != null && childJSONArray.length() > 0) {
                                    covers = new String[childJSONArray.length()];
                                    for (int c = 0; c < childJSONArray.length(); c++) {
                                        covers[c] = null;
                                        if (!childJSONArray.isNull(c)) {
                                            // An element whose text starts with "http" is taken as
                                            // the cover string itself; any other element must be
                                            // an object with an albumCoverURL field, or
                                            // getJSONObject throws and the whole fetch fails.
                                            if (childJSONArray.get(c).toString().startsWith("http")) {
                                                covers[c] = childJSONArray.getString(c);
                                            } else {
                                                covers[c] = childJSONArray.getJSONObject(c).getString("albumCoverURL");
                                            }
                                        }
                                    }
                                }
                                // create and load the playlist
                                RecentCustomPlaylistModel cpm = new RecentCustomPlaylistModel(
                                        jsonObject.getInt("custom_playlist"),
                                        jsonObject.getInt("id"),
                                        jsonObject.getBoolean("is_private"),
                                        jsonObject.getInt("user"),
                                        jsonObject.getString("name"),
                                        jsonObject.getInt("song_count"),
                                        dateModifiedInMilliseconds,
                                        covers, null
                                );
                                // add a playlist
                                if (!playlists.contains(cpm)) {
                                    // An entry is added only when contains, which relies on the
                                    // model's equals, finds no equal entry already in the list.
                                    playlists.add(cpm);
                                }
                            }

                            // Notify caller
                            if (listener != null) {
                                // The listener receives the live cache itself, so a later fetch
                                // clears and refills the same list it was handed.
                                listener.onRecentCustomPlaylistResponseListenerSuccess(playlists);
                            }
                        } catch (JSONException e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            // Notify Caller of Failure
                            if (listener != null) {
                                listener.onRecentCustomPlaylistResponseListenerFailure("Can't get recent custom playlists");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError) {
                            if (listener != null) {
                                listener.networkUnavailable();
                            }
                            return;
                        }
                        String errorText = error.toString();

                        // The 401 path matches addRecentCustomPlaylist: sneak-peek text ends with
                        // onSneakPeekExpired, otherwise up to two token refreshes, each followed
                        // by a fresh call with retryCount plus one.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            // access the error message and deserialize if needed
                            String errorBody = new String(error.networkResponse.data);
                            if (errorBody.contains("Your sneak peek period has expired.")) {
                                if (listener != null) {
                                    listener.onSneakPeekExpired();
                                }
                                return;
                            }

                            if (retryCount < 2) {
                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                        @Override
                                        public void OnAuthenticationFailure(String errorMessage) {
                                            logger.error("refreshToken: failed to refresh - " + errorMessage);
                                            if (listener != null) {
                                                listener.onRecentCustomPlaylistResponseListenerFailure(errorMessage);
                                            }
                                        }

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            getRecentCustomPlaylists(listener, retryCount + 1);
                                        }
                                    });
                                    return;
                                } else {
                                    logger.error("refreshToken: Access token is empty");
                                }
                            }
                        }

                        // Notify caller
                        if (listener != null) {
                            listener.onRecentCustomPlaylistResponseListenerFailure(errorText);
                        }
                    }
                }
        ) {
            /*
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };

        // Execute REST request
        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(request);
    }

    /**
     * Posts a new Recent Custom Playlist
     *
     * @param customPlaylistId the id of the custom playlist
     */
    public synchronized void postRecentCustomPlaylist(final int customPlaylistId, final boolean isPrivate) {
        // This call takes no listener and goes on the slow queue; the caller gets no result, and
        // the outcome appears only in the log.
        logger.trace("postRecentCustomPlaylist");
        // Get a RequestQueue
        RequestQueue queue = RequestManager.getInstance().getSlowQueue();

        // Build the request URL
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/recentcustomplaylist/";

        // Post recent custom playlist
        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Log the response
                            logger.info("postRecentCustomPlaylist: onResponse: " + response);
                        } catch (Exception e) {
                            // Only an exception thrown by the logging call above lands here; the
                            // return skips the success line.
                            logger.error(e.getMessage(), response);
                            return;
                        }
                        logger.info("postRecentCustomPlaylist success. ");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every error, including a 401 or a lost connection, is only logged at
                        // trace level; nothing is retried or reported back.
                        String errorText = error.toString();
                        logger.trace(String.format("postRecentCustomPlaylist error: %s", errorText));
                    }
                }
        ) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }

            /**
             * Passing some request parameters
             */
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("custom_playlist", Integer.toString(customPlaylistId));
                // Only the playlist id is sent; this request carries no is_private field.
                return params;
            }
        };

        // Execute REST request
        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        // Keeps this POST's response out of the queue's cache.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Callers of addRecentCustomPlaylist implement this; each request ends in at most one of these
     * callbacks.
     */
    public interface RecentCustomPlaylistPostListener {

        /**
         * Success Callback Method
         *
         * @param id id of the post
         */
        void onRecentCustomPlaylistPostListenerSuccess(int id);

        /**
         * Failure Callback Method
         *
         * @param responseContent the content of the response
         */
        void onRecentCustomPlaylistPostListenerFailure(String responseContent);

        /**
         * Called when Volley reports NoConnectionError, in place of the failure callback.
         */
        void networkUnavailable();

        /**
         * Called when the sneak peek period has expired
         */
        void onSneakPeekExpired();

    }

    /**
     * getRecentCustomPlaylists reports success through the list overload, handing over the shared
     * cache.
     */
    public interface RecentCustomPlaylistResponseListener {

        /**
         * Success Callback Method
         *
         * @param customPlaylistModels the list of custom playlists recently added
         */
        void onRecentCustomPlaylistResponseListenerSuccess(ArrayList<RecentCustomPlaylistModel> customPlaylistModels);

        /**
         * Success Callback Method
         *
         * @param customPlaylistModel the custom playlist model
         */
        void onRecentCustomPlaylistResponseListenerSuccess(RecentCustomPlaylistModel customPlaylistModel);

        /**
         * Failure Callback Method
         *
         * @param responseContent the content of the response
         */
        void onRecentCustomPlaylistResponseListenerFailure(String responseContent);

        /**
         * Called when Volley reports NoConnectionError, in place of the failure callback.
         */
        void networkUnavailable();

        /**
         * Called when the sneak peek period has expired
         */
        void onSneakPeekExpired();
    }

}
