/*
 * Keeps a cached list of the user's recent playlists and exchanges them with the server's recent
 * playlist endpoint through Volley. getRecentPlaylists asks for the list in the app's interface
 * language, rebuilds the shared playlists field from the JSON array and hands it to the listener;
 * getPlaylistModel looks entries up in that cache. addRecentPlaylist and postRecentPlaylist both
 * POST a playlist id with its privacy flag, the first reporting through a listener and the second
 * only logging. On a 401, all three listener or retry aware calls trade the SDK's current
 * AccessToken for a new server token and reissue themselves with retryCount raised by one,
 * stopping once it reaches two.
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
import com.zalrodor.components.models.RecentPlaylistModel;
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
 * One shared instance, reached through getInstance, owns the playlists cache, so every caller sees
 * the list written by the latest successful fetch.
 */
public class RecentPlaylistManager {
    // used for logging
    private final static Logger logger = LoggerFactory.getLogger(RecentPlaylistManager.class);

    // Static Variables
    private static volatile RecentPlaylistManager _rpm = new RecentPlaylistManager();

    // private variables
    private ArrayList<RecentPlaylistModel> playlists = new ArrayList<>();

    /**
     * Method to get single instance of RecentPlaylistManager
     */
    public static RecentPlaylistManager getInstance() {
        // The instance is built eagerly when the class loads, so the lock only wraps reading a
        // field that is already set.
        synchronized (_rpm) {
            return _rpm;
        }
    }

    /**
     * Adds a new playlist to the recent playlist list
     *
     * @param isPrivate add the new playlist to the recent playlist as private / public
     */
    public synchronized void addRecentPlaylist(final int playlistId, final boolean isPrivate, final RecentPlaylistPostListener listener, final int retryCount) {
        // Enqueues a single POST and returns at once; the listener later gets exactly one
        // callback, and nothing is reported when listener is null.
        logger.trace("addRecentPlaylist");
        // Get a RequestQueue
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();

        // Build the request URL
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/recentplaylist/";

        // Post recent playlists
        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parse the result of the request
                            final JSONObject json = new JSONObject(response);
                            // A reply lacking a numeric "id" throws JSONException and is reported
                            // through the failure callback with a fixed message.
                            final int id = json.getInt("id");

                            // Notify caller
                            if (listener != null) {
                                listener.onRecentPlaylistPostListenerSuccess(id);
                            }
                        } catch (JSONException e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            // Notify Caller of Failure
                            if (listener != null) {
                                listener.onRecentPlaylistPostListenerFailure("Can't post playlist");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Handled first and returned from, so a missing connection yields only
                        // networkUnavailable and never reaches the 401 logic.
                        if (volleyError instanceof NoConnectionError) {
                            if (listener != null) {
                                listener.networkUnavailable();
                            }
                            return;
                        }
                        String errorText = volleyError.toString();

                        // Only an HTTP 401 reply enters the refresh path; errors without a
                        // networkResponse, such as timeouts, go straight to the failure callback.
                        if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                            // access the error message and deserialize if needed
                            String errorBody = new String(volleyError.networkResponse.data);
                            if (errorBody.contains("Your sneak peek period has expired.")) {
                                if (listener != null) {
                                    listener.onSneakPeekExpired();
                                }
                                return;
                            }

                            // Starting at 0, a call allows the first send plus two retries; when
                            // retryCount is already 2 a further 401 skips the refresh and ends in
                            // the failure callback with errorText.
                            if (retryCount < 2) {
                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                        @Override
                                        public void OnAuthenticationFailure(String errorMessage) {
                                            logger.error("refreshToken: failed to refresh - " + errorMessage);
                                            if (listener != null) {
                                                listener.onRecentPlaylistPostListenerFailure(errorMessage);
                                            }
                                        }

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            // A new request is built, so its headers pick up the
                                            // token the authentication manager holds after the
                                            // refresh.
                                            addRecentPlaylist(playlistId, isPrivate, listener, retryCount + 1);
                                        }
                                    });
                                    // Prevents the generic failure below; the listener hears later
                                    // from the retry or from OnAuthenticationFailure.
                                    return;
                                } else {
                                    logger.error("refreshToken: Access token is empty");
                                }
                            }
                        }

                        // Notify caller
                        if (listener != null) {
                            listener.onRecentPlaylistPostListenerFailure(errorText);
                        }
                    }
                }
        ) {


            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // Read at send time from the authentication manager, which is why a reissued
                // request carries a refreshed token.
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }

            /**
             * Passing some request parameters
             */
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Both values go as form strings, for example playlistId 7 and isPrivate true
                // become "7" and "true".
                params.put("playlist", Integer.toString(playlistId));
                params.put("is_private", Boolean.toString(isPrivate));
                return params;
            }
        };

        // Execute REST request
        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        // Volley's own timeouts and re-sends follow this shared policy, separately from the 401
        // retry count.
        queue.add(request);
    }

    /**
     * Get the playlist model by playlist id
     *
     * @param playlistId the id of the playlist
     * @return the playlist model
     */
    public RecentPlaylistModel getPlaylistModel(int playlistId) {
        // Linear scan of the cache that returns the first entry with a matching playlist id.
        for (RecentPlaylistModel pm : playlists) {
            if (playlistId == pm.getPlaylistId()) {
                return pm;
            }
        }
        // Also returned before any fetch has filled the cache.
        return null;
    }

    /**
     * Gets the recent Playlists from the server
     */
    public synchronized void getRecentPlaylists(final RecentPlaylistResponseListener listener, final int retryCount) {
        // The app's interface language code is appended as the lang query parameter, so the list
        // the server returns follows the current app language.
        logger.trace("getRecentPlaylists");
        // get interfaceLanguageCode
        String interfaceLanguageCode = Managers.getPreferencesManager().getApplicationLanguageCode();
        // Get a RequestQueue
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();

        // Build the request URL
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/recentplaylist/?lang=" + interfaceLanguageCode;

        // Create a new Volley request
        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The cache is cleared only once the body parses as an array; a malformed
                        // element later throws with the cache partly refilled, and the listener
                        // gets the fixed failure message.
                        try {
                            // Parse the result of the request
                            JSONArray jsonArray = new JSONArray(response);

                            // reset playlist list
                            playlists.clear();

                            // Loop through the array elements
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Get the current JSON object
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // A missing "modified" field throws JSONException and fails the
                                // whole fetch.
                                String dateModified = jsonObject.getString("modified");
                                long dateModifiedInMilliseconds = 0;
                                // A literal Z in the pattern plus a forced UTC zone make the
                                // server time read as UTC regardless of device settings.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                try {
                                    // Pre-epoch times are clamped to 0, and an unparsable string
                                    // leaves 0 as well, so both cases look the same to callers.
                                    dateModifiedInMilliseconds = simpleDateFormat.parse(dateModified).getTime();
                                    if (dateModifiedInMilliseconds < 0) {
                                        dateModifiedInMilliseconds = 0;
                                    }
                                } catch (ParseException e1) {
                                    // The entry is still created after a bad date, with 0 as its
                                    // modified time.
                                    e1.printStackTrace();
                                }

                                // Create the playlist model
                                RecentPlaylistModel rpm = new RecentPlaylistModel(
                                        jsonObject.getInt("playlist"),
                                        jsonObject.getInt("id"),
                                        jsonObject.getBoolean("is_private"),
                                        jsonObject.getInt("user"),
                                        jsonObject.getString("name"),
                                        jsonObject.getString("coverImage"),
                                        dateModifiedInMilliseconds,
                                        jsonObject.getLong("duration")
                                );

                                // Unlike the custom playlist cache, no duplicate check is made;
                                // every array element becomes an entry, in server order.
                                playlists.add(rpm);
                            }

                            // Notify caller
                            if (listener != null) {
                                // The listener is handed the live cache, which the next fetch
                                // clears and refills in place.
                                listener.onRecentPlaylistResponseListenerSuccess(playlists);
                            }
                        } catch (JSONException e) {
                            // The raw response goes only to the log; the listener sees a fixed
                            // message.
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            // Notify Caller of Failure
                            if (listener != null) {
                                listener.onRecentPlaylistResponseListenerFailure("Can't get recent playlists");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (volleyError instanceof NoConnectionError) {
                            if (listener != null) {
                                listener.networkUnavailable();
                            }
                            return;
                        }
                        String errorText = volleyError.toString();
                        // Same handling as addRecentPlaylist: the sneak-peek sentence ends with
                        // onSneakPeekExpired, any other 401 tries a token refresh while retryCount
                        // is below two.
                        if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                            // access the error message and deserialize if needed
                            String errorBody = new String(volleyError.networkResponse.data);
                            if (errorBody.contains("Your sneak peek period has expired.")) {
                                if (listener != null) {
                                    listener.onSneakPeekExpired();
                                }
                                return;
                            }

                            // After a refresh the whole request is rebuilt by calling this method
                            // again with retryCount plus one, so the URL and language code are
                            // read afresh.
                            if (retryCount < 2) {
                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                        @Override
                                        public void OnAuthenticationFailure(String errorMessage) {
                                            logger.error("refreshToken: failed to refresh - " + errorMessage);
                                            if (listener != null) {
                                                listener.onRecentPlaylistResponseListenerFailure(errorMessage);
                                            }
                                        }

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            // The same listener is passed on, so the caller gets
                                            // the retried request's outcome as if from the first
                                            // call.
                                            getRecentPlaylists(listener, retryCount + 1);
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
                            listener.onRecentPlaylistResponseListenerFailure(errorText);
                        }
                    }
                }
        ) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };

        // Execute REST request
        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        // Volley sends the request later; this method returns before any callback runs.
        queue.add(request);
    }

    /**
     * Posts a new Recent Playlist
     *
     * @param playlistId the id of the playlist
     * @param isPrivate  indicates whether the playlist is private or not
     */
    public synchronized void postRecentPlaylist(final int playlistId, final boolean isPrivate, final int retryCount) {
        // A fire-and-forget POST on the slow queue; the caller gets no result, but a 401 still
        // triggers up to two refresh-and-retry rounds using retryCount.
        logger.trace("postRecentPlaylist");
        // Get a RequestQueue
        RequestQueue queue = RequestManager.getInstance().getSlowQueue();

        // Build the request URL
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/recentplaylist/";

        // Post recent playlists
        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Log the response
                            logger.info("postRecentPlaylist: onResponse: " + response);
                        } catch (Exception e) {
                            // Only an exception from the logging call above reaches here, and the
                            // return skips the success log.
                            logger.error(e.getMessage(), response);
                            return;
                        }
                        logger.info("postRecentPlaylist success. ");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Unlike addRecentPlaylist, there is no separate branch for a lost
                        // connection or an expired sneak peek; any 401 goes to the refresh logic.
                        String errorText = volleyError.toString();

                        if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {

                            // With retryCount starting at 0, at most two reissued posts follow the
                            // first; the third 401 is only logged.
                            if (retryCount < 2) {
                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                        @Override
                                        public void OnAuthenticationFailure(String errorMessage) {
                                            // A failed refresh is logged and the post is dropped,
                                            // since no listener exists to tell.
                                            logger.error("refreshToken: failed to refresh - " + errorMessage);
                                        }

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            // Reissuing rebuilds the request so its headers carry
                                            // the refreshed token.
                                            postRecentPlaylist(playlistId, isPrivate, retryCount + 1);
                                        }
                                    });
                                    return;
                                } else {
                                    logger.error("refreshToken: Access token is empty");
                                }
                            }
                        }
                        // Reached for every non-401 error and for a 401 once retries are spent or
                        // no AccessToken is available; it is only logged.
                        logger.trace(String.format("postRecentPlaylist error: %s", errorText));
                    }
                }
        ) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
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
                Map<String, String> params = new HashMap<String, String>();
                // Unlike postRecentCustomPlaylist, this post sends the privacy flag along with the
                // id.
                params.put("playlist", Integer.toString(playlistId));
                params.put("is_private", Boolean.toString(isPrivate));
                return params;
            }
        };

        // Execute REST request
        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        // Keeps this POST's response out of the queue's cache.
        request.setShouldCache(false);
        // The request joins the slow queue rather than the main request queue used by the other
        // calls.
        queue.add(request);
    }

    /**
     * Implemented by callers of addRecentPlaylist; each request ends in at most one of these
     * callbacks.
     */
    public interface RecentPlaylistPostListener {

        /**
         * Success Callback Method
         *
         * @param id id of the post
         */
        void onRecentPlaylistPostListenerSuccess(int id);

        /**
         * Failure Callback Method
         *
         * @param error error description
         */
        void onRecentPlaylistPostListenerFailure(String error);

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
     * getRecentPlaylists reports success through the list overload, passing the shared cache.
     */
    public interface RecentPlaylistResponseListener {

        /**
         * Success Callback Method
         *
         * @param playlists the list of playlists recently added
         */
        void onRecentPlaylistResponseListenerSuccess(ArrayList<RecentPlaylistModel> playlists);

        /**
         * Success Callback Method
         *
         * @param model the recent playlist model
         */
        void onRecentPlaylistResponseListenerSuccess(RecentPlaylistModel model);

        /**
         * Failure Callback Method
         *
         * @param error error description
         */
        void onRecentPlaylistResponseListenerFailure(String error);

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
