/*
 * Fetches the signed-in user's listening history from the v3 API: most-played custom playlists,
 * most-played playlists, most-played tracks, and a paged list of plays. Each fetch builds a Volley
 * GET with a JSON Accept header and a bearer token, enqueues it, and reports back through its own
 * listener interface. Playlist results are also cached in maps keyed by id, which
 * getCustomPlaylistModel and getPlaylistModel read after a fetch succeeds. A 401 is either
 * reported as an expired sneak peek or answered by exchanging the current Facebook token and
 * calling the same fetch again, at most twice.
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
import com.zalrodor.components.models.MostPlayedCustomPlaylistModel;
import com.zalrodor.components.models.MostPlayedPlaylistModel;
import com.zalrodor.components.models.MostPlayedTrackModel;
import com.zalrodor.components.models.TrackHistoryModel;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistoryManager {
    private static final Logger logger = LoggerFactory.getLogger(HistoryManager.class);
    /**
     * Created eagerly when the class loads, so getInstance never returns null and never builds a
     * second instance.
     */
    private static volatile HistoryManager _hm = new HistoryManager();
    /**
     * Paging state of the last history response; set to 0, -1 and -1 before each response is
     * parsed.
     */
    private int historyCount, nextPage, previousPage;
    /**
     * A single list shared across history fetches; the success callback gets this same instance,
     * which the next history response clears and refills.
     */
    private ArrayList<TrackHistoryModel> tracks_history;
    /**
     * Filled by getMostPlayedCustomPlaylists and read by getCustomPlaylistModel; keyed by each
     * item's id field.
     */
    private Map<Integer, MostPlayedCustomPlaylistModel> custom_playlists_map;
    /**
     * Filled by getMostPlayedPlaylists and read by getPlaylistModel; keyed by playlist_id.
     */
    private Map<Integer, MostPlayedPlaylistModel> playlists_map;

    public HistoryManager() {
        custom_playlists_map = new HashMap<Integer, MostPlayedCustomPlaylistModel>();
        playlists_map = new HashMap<Integer, MostPlayedPlaylistModel>();
        tracks_history = new ArrayList<TrackHistoryModel>();
    }

    /**
     * The field is already set at class load, so this only hands back that one instance.
     */
    public static HistoryManager getInstance() {
        synchronized (_hm) {
            return _hm;
        }
    }

    /**
     * Entries keep the history order, so ids[i] is the guid of history.get(i); an empty list gives
     * an empty array.
     */
    public String[] convertHistoryTracksToGuidArray(ArrayList<TrackHistoryModel> history) {

        String[] ids = new String[history.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = history.get(i).getGuid();

        return ids;
    }

    /**
     * One guid per entry in list order, as with the history conversion.
     */
    public String[] convertMostPlayedTrackModelToGuidArray(ArrayList<MostPlayedTrackModel> mostPlayedTracks) {
        String[] ids = new String[mostPlayedTracks.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = mostPlayedTracks.get(i).getGuid();

        return ids;
    }

    /**
     * Returns null until a custom-playlist fetch has stored this id, and after a later fetch whose
     * response lacks it, since each response clears the map first.
     */
    public MostPlayedCustomPlaylistModel getCustomPlaylistModel(int id) {
        return custom_playlists_map.get(id);
    }

    /**
     * The lock only covers building and enqueuing; the response and error handlers run later,
     * outside it. top goes straight into the query string. Callers start with retryCount 0; the
     * token-refresh path re-enters with 1 and then 2.
     */
    public synchronized void getMostPlayedCustomPlaylists(final int top, final MostPlayedCustomPlaylistsResponseListener listener, final int retryCount) {
        logger.trace("getMostPlayedCustomPlaylists");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/history/mostplayed/customplaylist?top=" + top;

        StringRequest myReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // A body that is not a JSON array, or an item missing any field read
                            // below, throws JSONException and ends in the failure callback; items
                            // already stored stay in the map.
                            JSONArray playlistsList = new JSONArray(response);
                            // Cleared per response so the map reflects only the latest result.
                            custom_playlists_map.clear();
                            for (int i = 0; i < playlistsList.length(); i++) {

                                JSONObject jsonObject = playlistsList.getJSONObject(i);
                                String modifiedDateString = jsonObject.getString("modified");
                                // Built per item because SimpleDateFormat keeps parse state. The
                                // quoted 'Z' is matched as literal text, so the zone is set to UTC.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                // Stays 0 when the date cannot be parsed; the ParseException is
                                // only printed.
                                long modifiedDateLong = 0;
                                try {
                                    Date modifiedDate = dateFormat.parse(modifiedDateString);
                                    modifiedDateLong = modifiedDate.getTime();
                                    // A date before the epoch gives a negative time and is stored
                                    // as 0.
                                    modifiedDateLong = modifiedDateLong > 0 ? modifiedDateLong : 0;
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // getJSONArray throws on a missing key, so covers must be present
                                // even when empty.
                                JSONArray coversArray = jsonObject.getJSONArray("covers");
                                // Stays null for an empty covers array rather than becoming a
                                // zero-length array.
                                String[] covers = null;
                                if (coversArray != null && coversArray.length() > 0) {
                                    covers = new String[coversArray.length()];
                                    for (int j = 0; j < coversArray.length(); j++) {
                                        covers[j] = null;
                                        if (!coversArray.isNull(j)) {
                                            if (coversArray.get(j).toString().startsWith("http")) {
                                                covers[j] = coversArray.getString(j);
                                            } else
                                                covers[j] = coversArray.getJSONObject(j).getString("albumCoverURL");
                                        }
                                    }
                                }

                                // When ids repeat, the first item wins and later duplicates are
                                // skipped.
                                if (!custom_playlists_map.containsKey(jsonObject.getInt("id")))
                                    custom_playlists_map.put(jsonObject.getInt("id"),
                                            new MostPlayedCustomPlaylistModel(playlistsList.getJSONObject(i).getInt("count"),
                                                    playlistsList.getJSONObject(i).getString("custom_playlist_name"),
                                                    playlistsList.getJSONObject(i).getInt("song_count"),
                                                    modifiedDateLong,
                                                    covers,
                                                    playlistsList.getJSONObject(i).getInt("id"),
                                                    null));

                            }
                            // The listener receives the cache map itself, so it changes when the
                            // next response is parsed.
                            if (listener != null)
                                listener.onMostPlayedCustomPlaylistsResponseListenerSuccess(custom_playlists_map);
                        } catch (JSONException e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if (listener != null)
                                listener.onMostPlayedCustomPlaylistsResponseListenerFailure("Can't get most played custom playlists");
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A connection failure carries no status, so only networkUnavailable is
                        // called.
                        if (error instanceof NoConnectionError) {
                            listener.networkUnavailable();
                            return;
                        }

                        String errorResponse = error.toString();
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            // Unlike the other fetches, this failure text carries the HTTP status
                            // and body, for example "500 : " followed by the body; with no network
                            // response it stays error.toString().
                            errorResponse = String.valueOf(networkResponse.statusCode) + " : " + new String(networkResponse.data);
                            if (networkResponse.statusCode == 401) {
                                String errorResponseBody = new String(networkResponse.data);
                                // Expiry is recognised only by this exact text inside a 401 body,
                                // and it is never retried.
                                if (errorResponseBody.contains("Your sneak peek period has expired.")) {
                                    if (listener != null)
                                        listener.onSneakPeekExpired();
                                    return;
                                }
                                // Retries happen only while retryCount is 0 or 1: a first 401
                                // leads to call 1, a second to call 2, and a third 401 at
                                // retryCount 2 falls through to the failure callback.
                                if (retryCount < 2) {
                                    // The refresh needs a non-empty Facebook access token; without
                                    // one the 401 is logged and reported as a plain failure.
                                    if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                                // Re-enters the whole fetch, so a new request is
                                                // built and queued with the next retry count.
                                                getMostPlayedCustomPlaylists(top, listener, retryCount + 1);
                                            }

                                            @Override
                                            public void OnAuthenticationFailure(String errorMessage) {
                                                logger.error("refreshToken: failed to refresh - " + errorMessage);
                                                if (listener != null) {
                                                    listener.onMostPlayedCustomPlaylistsResponseListenerFailure(errorMessage);
                                                }
                                            }
                                        });
                                        // Returning here leaves the outcome to the authentication
                                        // callbacks, so the failure callback below is not also
                                        // sent.
                                        return;
                                    }
                                    logger.error("refreshToken: Access token is empty");
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onMostPlayedCustomPlaylistsResponseListenerFailure(errorResponse);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };
        // The shared policy governs Volley's own resends and is separate from the 401
        // token-refresh retries.
        myReq.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(myReq);

    }

    /**
     * Same flow as the custom-playlist fetch, but each item carries one coverImage string and a
     * duration, and the cache is keyed by playlist_id.
     */
    public synchronized void getMostPlayedPlaylists(final int top, final MostPlayedPlayistsResponseListener listener, final int retryCount) {
        logger.trace("getMostPlayedPlaylists");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/history/mostplayed/playlist?top=" + top;

        StringRequest myReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray playlistsList = new JSONArray(response);
                            // Cleared before parsing; a failure partway leaves only the items read
                            // so far.
                            playlists_map.clear();
                            for (int i = 0; i < playlistsList.length(); i++) {

                                JSONObject jsonObject = playlistsList.getJSONObject(i);
                                String modifiedDateString = jsonObject.getString("modified");
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                long modifiedDateLong = 0;
                                try {
                                    Date modifiedDate = dateFormat.parse(modifiedDateString);
                                    modifiedDateLong = modifiedDate.getTime();
                                    modifiedDateLong = modifiedDateLong > 0 ? modifiedDateLong : 0;
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Duplicate playlist_id values keep the first item.
                                if (!playlists_map.containsKey(jsonObject.getInt("playlist_id")))
                                    playlists_map.put(jsonObject.getInt("playlist_id"),
                                            new MostPlayedPlaylistModel(jsonObject.getInt("count"),
                                                    jsonObject.getString("playlist_name"),
                                                    jsonObject.getString("coverImage"),
                                                    modifiedDateLong,
                                                    jsonObject.getLong("duration"),
                                                    jsonObject.getInt("playlist_id")));

                            }
                            if (listener != null)
                                listener.onMostPlayedPlayistsResponseListenerSuccess(playlists_map);
                        } catch (JSONException e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if (listener != null)
                                listener.onMostPlayedPlayistsResponseListenerFailure("Can't get most played playlists");
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error instanceof NoConnectionError) {
                            listener.networkUnavailable();
                            return;
                        }

                        // Here the failure text is always error.toString(), even when a status
                        // code is present.
                        String errorResponse = error.toString();
                        NetworkResponse networkResponse = error.networkResponse;
                        // Only 401 is handled specially; any other status goes straight to the
                        // failure callback.
                        if (networkResponse != null && networkResponse.statusCode == 401) {
                            String errorResponseBody = new String(networkResponse.data);
                            if (errorResponseBody.contains("Your sneak peek period has expired.")) {
                                if (listener != null)
                                    listener.onSneakPeekExpired();
                                return;
                            } else if (retryCount < 2) {
                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            getMostPlayedPlaylists(top, listener, retryCount + 1);
                                        }

                                        @Override
                                        public void OnAuthenticationFailure(String errorMessage) {
                                            logger.error("refreshToken: failed to refresh - " + errorMessage);
                                            if (listener != null) {
                                                listener.onMostPlayedPlayistsResponseListenerFailure(errorMessage);
                                            }
                                        }
                                    });
                                    return;
                                } else
                                    logger.error("refreshToken: Access token is empty");
                            }
                        }
                        if (listener != null) {
                            listener.onMostPlayedPlayistsResponseListenerFailure(errorResponse);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };
        myReq.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(myReq);

    }

    /**
     * Nothing is cached here: the list is built fresh per response and handed only to the
     * listener, in response order with duplicates kept.
     */
    public synchronized void getMostPlayedTracks(final int top, final MostPlayedTracksResponseListener listener, final int retryCount) {
        logger.trace("getMostPlayedTracks");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/history/mostplayed/track?top=" + top;

        StringRequest myReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray tracksList = new JSONArray(response);
                            ArrayList<MostPlayedTrackModel> mostPlayedTracks = new ArrayList<MostPlayedTrackModel>();
                            for (int i = 0; i < tracksList.length(); i++) {
                                // Each item needs count and guid; one missing field drops the
                                // whole list and sends the failure callback.
                                mostPlayedTracks.add(new MostPlayedTrackModel(tracksList.getJSONObject(i).getInt("count"), tracksList.getJSONObject(i).getString("guid")));
                            }
                            if (listener != null)
                                listener.onMostPlayedTracksResponseListenerSuccess(mostPlayedTracks);
                        } catch (JSONException e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if (listener != null)
                                listener.onMostPlayedTracksResponseListenerFailure("Can't get most played tracks");
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error instanceof NoConnectionError) {
                            listener.networkUnavailable();
                            return;
                        }
                        String errorResponse = error.toString();
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.statusCode == 401) {
                            String errorResponseBody = new String(networkResponse.data);
                            if (errorResponseBody.contains("Your sneak peek period has expired.")) {
                                if (listener != null)
                                    listener.onSneakPeekExpired();
                                return;
                            }
                            // Same two-retry ladder as the playlist fetches, starting from the
                            // caller's retryCount.
                            if (retryCount < 2) {
                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            getMostPlayedTracks(top, listener, retryCount + 1);
                                        }

                                        @Override
                                        public void OnAuthenticationFailure(String errorMessage) {
                                            logger.error("refreshToken: failed to refresh - " + errorMessage);
                                            if (listener != null) {
                                                listener.onMostPlayedTracksResponseListenerFailure(errorMessage);
                                            }
                                        }
                                    });
                                    return;
                                }
                                logger.error("refreshToken: Access token is empty");
                            }
                        }
                        if (listener != null) {
                            listener.onMostPlayedTracksResponseListenerFailure(errorResponse);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };
        myReq.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(myReq);

    }

    /**
     * Returns null until a playlist fetch has stored this playlist_id.
     */
    public MostPlayedPlaylistModel getPlaylistModel(int id) {
        return playlists_map.get(id);
    }

    /**
     * Requests one page of plays; page and page_size go into the query as given. Success reports
     * the total count, the page's entries and the neighbouring page numbers, with -1 where there
     * is none.
     */
    public synchronized void getTrackHistory(final int page, final int page_size, final TrackHistoryResponseListener listener, final int retryCount) {

        logger.trace("getTrackHistory");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/history/?page=" + page + "&page_size=" + page_size;

        StringRequest myReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Reset before parsing, so after a parse failure the shared fields hold an
                        // empty list, a count of 0 and no neighbours.
                        tracks_history.clear();
                        nextPage = -1;
                        previousPage = -1;
                        historyCount = 0;
                        try {
                            JSONObject tracksList = new JSONObject(response);
                            JSONArray recordsList = tracksList.getJSONArray("records");
                            historyCount = tracksList.getInt("count");
                            JSONObject linksObject = tracksList.getJSONObject("links");
                            // Only whether a link is present is used, not its URL: for page 3 with
                            // both links set the callback gets next 4 and previous 2; on the last
                            // page next stays -1.
                            if (!linksObject.isNull("next")) {
                                nextPage = page + 1;
                            }
                            if (!linksObject.isNull("previous")) {
                                previousPage = page - 1;
                            }

                            for (int i = 0; i < recordsList.length(); i++) {

                                String createdDateString = recordsList.getJSONObject(i).getString("created");
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                long createdDateLong = 0;
                                try {
                                    Date createdDate = dateFormat.parse(createdDateString);
                                    createdDateLong = createdDate.getTime();
                                    // Negative times are stored as 0, and an unparseable created
                                    // value also leaves 0.
                                    createdDateLong = createdDateLong > 0 ? createdDateLong : 0;
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Entries keep the order of the records in the response.
                                tracks_history.add(new TrackHistoryModel(createdDateLong, recordsList.getJSONObject(i).getString("guid")));
                            }
                            // tracks_history is the shared field, so the list the listener holds
                            // is cleared by the next history response.
                            if (listener != null)
                                listener.onTrackHistoryResponseListenerSuccess(historyCount, tracks_history, nextPage, previousPage);
                        } catch (JSONException e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if (listener != null)
                                listener.onTrackHistoryResponseListenerFailure("Can't get track history");
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError) {
                            listener.networkUnavailable();
                            return;
                        }
                        String errorResponse = error.toString();
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.statusCode == 401) {
                            String errorResponseBody = new String(networkResponse.data);
                            if (errorResponseBody.contains("Your sneak peek period has expired.")) {
                                if (listener != null)
                                    listener.onSneakPeekExpired();
                                return;
                            }
                            if (retryCount < 2) {
                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            // The retry reuses the same page and page_size.
                                            getTrackHistory(page, page_size, listener, retryCount + 1);
                                        }

                                        @Override
                                        public void OnAuthenticationFailure(String errorMessage) {
                                            logger.error("refreshToken: failed to refresh - " + errorMessage);
                                            if (listener != null) {
                                                listener.onTrackHistoryResponseListenerFailure(errorMessage);
                                            }
                                        }
                                    });
                                    return;
                                }
                                logger.error("refreshToken: Access token is empty");
                            }
                        }
                        if (listener != null) {
                            listener.onTrackHistoryResponseListenerFailure(errorResponse);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };
        myReq.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(myReq);

    }

    /**
     * Each request ends in at most one of these callbacks, counting the requests re-issued after a
     * token refresh.
     */
    public interface MostPlayedTracksResponseListener {
        void onMostPlayedTracksResponseListenerSuccess(ArrayList<MostPlayedTrackModel> tracks);

        void onSneakPeekExpired();

        void onMostPlayedTracksResponseListenerFailure(String errorResponse);

        void networkUnavailable();
    }

    /**
     * The success map is the manager's cache, keyed by playlist_id.
     */
    public interface MostPlayedPlayistsResponseListener {
        void onMostPlayedPlayistsResponseListenerSuccess(Map<Integer, MostPlayedPlaylistModel> playlists);

        void onSneakPeekExpired();

        void onMostPlayedPlayistsResponseListenerFailure(String errorResponse);

        void networkUnavailable();
    }

    /**
     * The success map is keyed by each playlist's id and also backs getCustomPlaylistModel.
     */
    public interface MostPlayedCustomPlaylistsResponseListener {
        void onMostPlayedCustomPlaylistsResponseListenerSuccess(Map<Integer, MostPlayedCustomPlaylistModel> playlists);

        void onSneakPeekExpired();

        void onMostPlayedCustomPlaylistsResponseListenerFailure(String errorResponse);

        void networkUnavailable();
    }

    /**
     * next and previous are page numbers, or -1 when the response has no such link.
     */
    public interface TrackHistoryResponseListener {
        void onTrackHistoryResponseListenerSuccess(int count, ArrayList<TrackHistoryModel> tracks_history, int next, int previous);

        void onTrackHistoryResponseListenerFailure(String errorResponse);

        void onSneakPeekExpired();

        void networkUnavailable();
    }
}
