/*
 * Sends recent-track requests to the v3 API through Volley: two GET calls parse one recent track
 * or a list into RecentTrackModel objects, one POST reports the new record's id to a listener, and
 * a second POST on the slow queue only logs its outcome. Each request builds its URL from
 * PartnerConfig, sends JSON and bearer-token headers read from the authentication manager, and
 * uses RequestManager's shared retry policy. On a 401 without the sneak-peek text, a request
 * trades the current Facebook access token through the authentication manager and reissues itself
 * with attempt + 1 while attempt is below 2. The list call also stores its last parsed result in
 * the singleton's songs field.
 */
package com.zalrodor.components.managers;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.components.models.RecentTrackModel;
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
 * The Recent Track Manager handles interactions with the API having to do with creating and obtaining information from the recent track objects in the API
 */
public class RecentTrackManager {
    /* Logging */
    private static final Logger logger = LoggerFactory.getLogger(RecentTrackManager.class);

    public static final int RESUME_LAST_PLAYED_UNSET = 0;
    public static final int RESUME_LAST_PLAYED_NO = 1;
    public static final int RESUME_LAST_PLAYED_YES = 2;

    // private instance of the class
    private static volatile RecentTrackManager _rtm = new RecentTrackManager();
    /* Models */
    private ArrayList<RecentTrackModel> songs;

    /**
     * Returns the instance of the class
     *
     * @return the instance of the class
     */
    public static RecentTrackManager getInstance() {
        synchronized (_rtm) {
            // The instance is created when the class loads and is only assigned at its declaration
            // in this class, so every call returns the same object and callers share its songs
            // field.
            return _rtm;
        }
    }

    /**
     * Converts a list of recent tracks to an array of song guids
     *
     * @param songs
     * @return a list of guids as an array of strings
     */
    public String[] convertRecentTrackModelToGuidArray(ArrayList<RecentTrackModel> songs) {
        // The array keeps the list's order, so index i holds the guid of the i-th recent track; an
        // empty list gives an empty array, and a null list throws a NullPointerException at
        // size().
        String[] returnValue = new String[songs.size()];
        for (int index = 0; index < returnValue.length; index++) {
            returnValue[index] = songs.get(index).getSongGuid();
        }
        return returnValue;
    }

    /**
     * Gets recent track by id
     * @param recentTrackId the id
     * @param listener the response listener
     * @param attempt the attempt
     */
    public synchronized void getRecentTrackById(final int recentTrackId, final RecentTrackResponseListener listener, final int attempt) {

        logger.trace( "getRecentTrackById");

        // Requests go on the regular queue from RequestManager, unlike postRecentTrack, which uses
        // the slow queue.
        RequestQueue rq = RequestManager.getInstance().getRequestQueue();
        // The id is placed in the path with a trailing slash, so an id of 42 requests the base v3
        // URL followed by /my/recenttrack/42/.
        final String urlAddition = PartnerConfig.getInstance().getBaseURLv3() + "/my/recenttrack/" + recentTrackId + "/";

        StringRequest getRecentTrackRequest = new StringRequest(
                Request.Method.GET,
                urlAddition,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body must be one JSON object with songguid, id, is_private and
                            // user; a missing key, a wrong type or a non-object body throws a
                            // JSONException, which is handled below.
                            JSONObject rtAsJSON = new JSONObject(response);
                            RecentTrackModel recentTrack;
                            recentTrack = new RecentTrackModel(rtAsJSON.getString("songguid"),
                                    rtAsJSON.getInt("id"),
                                    rtAsJSON.getBoolean("is_private"),
                                    rtAsJSON.getInt("user")
                            );
                            // The single-model overload of the success callback is used here;
                            // getRecentTracks uses the list overload.
                            if(listener != null) {
                                listener.onRecentTrackResponseListenerSuccess(recentTrack);
                            }
                        } catch (JSONException ex){
                            // A parse failure is sent to analytics and logged with the raw body,
                            // and the listener gets a fixed message instead of the parser's error
                            // text.
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if(listener != null) {
                                listener.onRecentTrackResponseListenerFailure("Can't get recent tracks");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A missing connection is reported only through networkUnavailable and
                        // returns at once, so the failure callback is not also called for it.
                        if (error instanceof NoConnectionError) {
                            if (listener != null) {
                                listener.networkUnavailable();
                            }
                            return;
                        }

                        // The error text is captured before the status checks so that every path
                        // that falls through to the failure callback below passes Volley's
                        // description of the error.
                        String errorText = error.toString();
                        NetworkResponse r = error.networkResponse;
                        if(r != null){
                            switch (error.networkResponse.statusCode) {
                                case 401:
                                    // The body bytes are decoded with the platform default charset
                                    // and searched for the sneak-peek text; a match with a
                                    // listener ends in onSneakPeekExpired alone, with no token
                                    // refresh and no retry.
                                    if (new String(error.networkResponse.data).contains("Your sneak peek period has expired.")) {
                                        if(listener != null) {
                                            listener.onSneakPeekExpired();
                                            return;
                                        }
                                        break;
                                    } else {
                                        // The attempt counter bounds token refreshes: starting
                                        // from 0, a 401 on attempt 0 reissues as 1, a 401 on 1
                                        // reissues as 2, and a 401 on attempt 2 skips this block
                                        // and reaches the failure callback.
                                        if ( attempt < 2) {
                                            // A refresh needs a current Facebook access token
                                            // whose string is not empty; without one the error is
                                            // logged and handling falls through to the failure
                                            // callback with errorText.
                                            if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                                // On a successful exchange the whole method runs
                                                // again, building a new request whose headers read
                                                // the access token again from the authentication
                                                // manager.
                                                Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                                    @Override
                                                    public void OnAuthenticationSuccess(AuthenticationModel authModel) {
                                                        getRecentTrackById(recentTrackId, listener, attempt + 1);
                                                    }

                                                    @Override
                                                    public void OnAuthenticationFailure(String errorMsg) {
                                                        // When the refresh fails, the error is logged
                                                        // and reported to this listener as a failure.
                                                        logger.error( "refreshToken: failed to refresh - " + errorMsg);
                                                        if(listener != null) {
                                                            listener.onRecentTrackResponseListenerFailure(errorMsg);
                                                        }
                                                    }
                                                });
                                                // Returning here keeps the original 401 from being
                                                // reported; the listener instead hears from the
                                                // reissued request or from the refresh failure
                                                // callback.
                                                return;
                                            } else {
                                                logger.error( "refreshToken: Access token is empty");
                                            }
                                        }
                                    }
                            }
                        }
                        // Reached for any status other than the handled 401 cases, for errors with
                        // no network response such as timeouts, when attempts are used up, and
                        // when no token is available.
                        if(listener != null) {
                            listener.onRecentTrackResponseListenerFailure(errorText);
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                // Volley calls getHeaders when it sends the request, so the bearer value is
                // whatever access token the authentication model holds at that time.
                Map headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                String accessToken = Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken();
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }
        };

        // Add the request to the queue
        getRecentTrackRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        // Adding to the queue returns at once; the result arrives later through the listener
        // objects built above, after this synchronized method has already exited.
        rq.add(getRecentTrackRequest);
    }

    /**
     * Gets a list of recent tracks
     *
     * @param listener the listener
     * @param attempt  the attempt
     */
    public synchronized void getRecentTracks(final RecentTrackResponseListener listener, final int attempt) {

        logger.trace( "getRecentTracks");

        RequestQueue rq = RequestManager.getInstance().getRequestQueue();
        // Without an id the same path returns the collection, which the response handler expects
        // to be a JSON array.
        final String urlAddition = PartnerConfig.getInstance().getBaseURLv3() + "/my/recenttrack/";

        StringRequest getRecentTrackRequest = new StringRequest(
                Request.Method.GET,
                urlAddition,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray rtAsJSON = new JSONArray(response);
                            // The songs field is replaced with a new list before parsing, so a
                            // JSONException partway through leaves it holding only the entries
                            // parsed up to that point.
                            songs = new ArrayList<>();
                            for (int index = 0; index < rtAsJSON.length(); ++index) {
                                // Each array element must carry songguid, id, is_private and user;
                                // one bad element ends the whole parse and sends the fixed failure
                                // message instead of a shorter list.
                                songs.add(new RecentTrackModel(rtAsJSON.getJSONObject(index).getString("songguid"),
                                        rtAsJSON.getJSONObject(index).getInt("id"),
                                        rtAsJSON.getJSONObject(index).getBoolean("is_private"),
                                        rtAsJSON.getJSONObject(index).getInt("user")
                                ));
                            }
                            if(listener != null) {
                                // The listener receives the same list object that is kept in the
                                // songs field, so both refer to one list.
                                listener.onRecentTrackResponseListenerSuccess(songs);
                            }
                        } catch (JSONException ex){
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if(listener != null) {
                                listener.onRecentTrackResponseListenerFailure("Can't get recent tracks");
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
                        NetworkResponse r = error.networkResponse;
                        if(r != null){
                            // Only 504 and 401 get special handling; any other status ends at the
                            // failure callback with errorText.
                            switch (r.statusCode) {
                                // The retry is limited by the same attempt counter as a token
                                // refresh. After scheduling it, handling returns so that only the
                                // retry reports to the listener. Once attempts are used up, the
                                // break falls through to the failure callback below.
                                case 504:
                                    // gateway timeout
                                    if ( attempt < 2) {
                                        getRecentTracks(listener, attempt + 1);
                                        return;
                                    }
                                    break;
                                case 401:
                                    // The sneak-peek check and token refresh below follow the same
                                    // rules as in getRecentTrackById, with a refresh success
                                    // reissuing getRecentTracks with attempt + 1.
                                    if (new String(error.networkResponse.data).contains("Your sneak peek period has expired.")) {
                                        if(listener != null) {
                                            listener.onSneakPeekExpired();
                                            return;
                                        }
                                        // Without a listener the break falls through to the
                                        // failure callback.
                                        break;
                                    } else {
                                        if ( attempt < 2) {
                                            if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                                Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                                    @Override
                                                    public void OnAuthenticationSuccess(AuthenticationModel authModel) {
                                                        // The reissued call shares the attempt counter with
                                                        // the 504 retry, so a 504 followed by a 401 uses two
                                                        // of the same attempts.
                                                        getRecentTracks(listener, attempt + 1);
                                                    }

                                                    @Override
                                                    public void OnAuthenticationFailure(String errorMsg) {
                                                        logger.error( "refreshToken: failed to refresh - " + errorMsg);
                                                        if(listener != null) {
                                                            listener.onRecentTrackResponseListenerFailure(errorMsg);
                                                        }
                                                    }
                                                });
                                                return;
                                            } else {
                                                logger.error( "refreshToken: Access token is empty");
                                            }
                                        }
                                    }
                            }
                        }
                        if(listener != null) {
                            listener.onRecentTrackResponseListenerFailure(errorText);
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                String accessToken = Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken();
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }
        };

        // Add the request to the queue
        getRecentTrackRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        rq.add(getRecentTrackRequest);
    }

    /**
     * Simple listener for recent track requests
     */
    public interface RecentTrackResponseListener {
        /**
         * The list overload is called by getRecentTracks and the single-model overload by
         * getRecentTrackById; implementers must provide both.
         */
        void onRecentTrackResponseListenerSuccess(final ArrayList<RecentTrackModel> recentTracks);

        void onRecentTrackResponseListenerSuccess(final RecentTrackModel recentTracks);

        /**
         * Receives either Volley's error text, the fixed parse-failure message, or the message
         * from a failed token exchange.
         */
        void onRecentTrackResponseListenerFailure(final String error);

        void onSneakPeekExpired();

        void networkUnavailable();
    }

    /**
     * Simple listener for recent track posts
     */
    public interface RecentTrackPostListener {
        /**
         * rtId is the id field parsed from the POST response body.
         */
        void onRecentTrackPostListenerSuccess(final int rtId);

        void onRecentTrackPostListenerFailure(final String error);

        void onSneakPeekExpired();

        void networkUnavailable();
    }

    /**
     * Posts a recent track to the API and reports its id
     *
     * @param guid The song GUID to add for a recent track.
     * @param isPrivate sent as the is_private flag of the recent track
     * @param listener
     * @param attempt the attempt number
     */
    public synchronized void addRecentTrack(final String guid, final boolean isPrivate, final RecentTrackPostListener listener, final int attempt) {
        logger.trace("addRecentTrack");

        RequestQueue rq = RequestManager.getInstance().getRequestQueue();

        // The guid is appended to the query string exactly as given, while is_private travels
        // separately in the form body built by getParams.
        final String urlAddition = PartnerConfig.getInstance().getBaseURLv3() + "/my/recenttrack/?guid=" + guid;

        StringRequest addRecentTrackRequest = new StringRequest(
                Request.Method.POST,
                urlAddition,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject recentTrackResponse = new JSONObject(response);
                            // Only the id key is read from the response; a body without an integer
                            // id is handled as a parse failure with the fixed "Can't post track"
                            // message.
                            int recentTrackId = recentTrackResponse.getInt("id");
                            if(listener != null) {
                                listener.onRecentTrackPostListenerSuccess(recentTrackId);
                            }
                        } catch (JSONException ex){
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if(listener != null) {
                                listener.onRecentTrackPostListenerFailure("Can't post track");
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
                        NetworkResponse r = error.networkResponse;
                        if(r != null){
                            switch (r.statusCode) {
                                case 401:
                                    // A sneak-peek 401 calls onSneakPeekExpired without retrying;
                                    // other 401s refresh the token and reissue addRecentTrack with
                                    // the same guid and privacy flag while attempt is below 2.
                                    if (new String(error.networkResponse.data).contains("Your sneak peek period has expired.")) {
                                        if(listener != null) {
                                            listener.onSneakPeekExpired();
                                            return;
                                        }
                                        break;
                                    } else {
                                        if ( attempt < 2) {
                                            if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                                Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                                    @Override
                                                    public void OnAuthenticationSuccess(AuthenticationModel authModel) {
                                                        // The reissued post repeats both the guid in the URL
                                                        // and the is_private body value, so the server sees
                                                        // the same request again with fresh headers.
                                                        addRecentTrack(guid, isPrivate, listener, attempt + 1);
                                                    }

                                                    @Override
                                                    public void OnAuthenticationFailure(String errorMsg) {
                                                        logger.error( "refreshToken: failed to refresh - " + errorMsg);
                                                        if(listener != null) {
                                                            listener.onRecentTrackPostListenerFailure(errorMsg);
                                                        }
                                                    }
                                                });
                                                return;
                                            } else {
                                                logger.error( "refreshToken: Access token is empty");
                                            }
                                        }
                                    }
                            }
                        }
                        // As in the GET calls, this covers other statuses, errors without a
                        // network response, used-up attempts and a missing access token.
                        if(listener != null) {
                            listener.onRecentTrackPostListenerFailure(errorText);
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                String accessToken = Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken();
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map body = new HashMap<>();
                // isPrivate goes in the form body as the string "true" or "false" under is_private,
                // in addition to the guid in the query string.
                body.put("is_private", Boolean.toString(isPrivate));
                return body;
            }
        };

        // Add the request to the queue
        addRecentTrackRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        rq.add(addRecentTrackRequest);
    }

    /**
     * Post to the recent track service
     *
     * @param guid
     * @param isPrivate
     * @param attempt
     */
    public synchronized void postRecentTrack(final String guid, final boolean isPrivate, final int attempt) {
        logger.trace("postRecentTrack");

        // Unlike addRecentTrack, this post uses the slow queue and has no listener, so callers
        // cannot learn the result or the new id.
        RequestQueue rq = RequestManager.getInstance().getSlowQueue();

        final String urlAddition = PartnerConfig.getInstance().getBaseURLv3() + "/my/recenttrack/?guid=" + guid;

        StringRequest postRecentTrackRequest = new StringRequest(
                Request.Method.POST,
                urlAddition,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The response body is only logged at info level; it is not parsed, so
                            // any successful response counts as success here.
                            logger.info("postRecentTrack: onResponse: " + response);
                        } catch (Exception ex) {
                            logger.error(ex.getMessage(), response);
                            return;
                        }
                        logger.info("postRecentTrack success. ");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // There is no separate handling for a missing connection; such errors,
                        // like every status other than 401, reach only the trace log at the end.
                        String errorText = error.toString();
                        NetworkResponse r = error.networkResponse;
                        if (r != null) {
                            switch (r.statusCode) {
                                case 401:
                                    // The same attempt limit applies as elsewhere: a 401 on
                                    // attempts 0 or 1 triggers a token exchange and a reissue,
                                    // while a refresh failure is only logged and stops there.
                                    if (attempt < 2) {
                                        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                            Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                                @Override
                                                public void OnAuthenticationSuccess(AuthenticationModel authModel) {
                                                    // The reissued call rebuilds the whole request, so
                                                    // it goes back onto the slow queue with the same
                                                    // guid and privacy flag.
                                                    postRecentTrack(guid, isPrivate, attempt + 1);
                                                }

                                                @Override
                                                public void OnAuthenticationFailure(String errorMsg) {
                                                    logger.error( "refreshToken: failed to refresh - " + errorMsg);
                                                }
                                            });
                                            return;
                                        } else {
                                            logger.error("refreshToken: Access token is empty");
                                        }
                                    }
                                    // Used-up attempts and a missing access token leave the switch
                                    // here and end in the trace log below.
                                    break;
                            }
                        }

                        // The error is written at trace level only, so it does not show at higher
                        // log levels and nothing else is notified.
                        logger.trace(String.format("postRecentTrack error: %s", errorText));
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                String accessToken = Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken();
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map body = new HashMap<>();
                // Same form body as addRecentTrack: is_private is "true" or "false" from isPrivate.
                body.put("is_private", Boolean.toString(isPrivate));
                return body;
            }
        };

        // The queue's retry policy covers transport retries, while the attempt counter above
        // separately bounds token refreshes after 401 responses.
        postRecentTrackRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        // Do not cache the response
        postRecentTrackRequest.setShouldCache(false);
        // The request runs asynchronously on the slow queue; this method returns right after
        // queuing it.
        rq.add(postRecentTrackRequest);
    }
}
