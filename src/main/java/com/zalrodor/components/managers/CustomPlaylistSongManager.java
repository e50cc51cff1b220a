/*
 * Keeps a local cache of one custom playlist's songs and wraps the server calls that list, add,
 * delete and reorder them, each sent as an authenticated Volley string request.
 * getCustomPlaylistSongsById refills the shared insertion-ordered map that getSongs exposes, and
 * the two helper methods read positions and guids from any such map in its iteration order. Every
 * request reads the bearer token when its headers are built. On a 401 that is not a sneak-peek
 * expiry, the manager exchanges the current Facebook token for a new app token and re-issues the
 * same call with requestCount raised by one, so a caller that passes 0 gets at most two
 * refresh-and-retry rounds. Results reach the caller through the listener interfaces, except for
 * reordering, which only logs.
 */
package com.zalrodor.components.managers;

import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.zalrodor.components.models.ArtistModel;
import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.components.models.CustomPlaylistSongModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomPlaylistSongManager {
    private static final Logger logger = LoggerFactory.getLogger(CustomPlaylistSongManager.class);

    /**
     * Keyed by custom playlist song id. LinkedHashMap keeps the order in which entries arrive in
     * the server response, and getArrayPosition and the guid conversion depend on that order. The
     * same map object is handed to fetch listeners and returned by getSongs.
     */
    private Map<Integer, CustomPlaylistSongModel> songs;

    /**
     * Created eagerly when the class loads, so getInstance never sees null. The constructor is
     * still public, so other instances with their own map can exist.
     */
    private static volatile CustomPlaylistSongManager _cpsm = new CustomPlaylistSongManager();

    /**
     * Returns the eagerly built instance. The lock creates nothing and only guards the read.
     */
    public static CustomPlaylistSongManager getInstance() {
        synchronized (_cpsm) {
            return _cpsm;
        }
    }

    public CustomPlaylistSongManager() {
        this.songs = new LinkedHashMap<>();
    }

    /**
     * Callback for add and delete. For add, the success id is the id the server assigned to the
     * new entry; for delete, it is the id that was passed in. networkUnavailable is used for a
     * NoConnectionError, and onSneakPeekExpired for a 401 whose body carries the expiry text.
     */
    public interface CustomPlaylistSongPostListener {
        void onCustomPlaylistSongPostListenerSuccess(int id);
        void onCustomPlaylistSongPostListenerFailure(String message);
        void onSneakPeekExpired();
        void networkUnavailable();
    }

    /**
     * Callback for fetching. Success receives the manager's own songs map, not a copy, so its
     * contents change on the next successful fetch.
     */
    public interface CustomPlaylistSongResponseListener {
        void onCustomPlaylistSongResponseListenerSuccess(Map<Integer, CustomPlaylistSongModel> songs);
        void onCustomPlaylistSongResponseListenerFailure(String message);
        void onSneakPeekExpired();
        void networkUnavailable();
    }

    /**
     * Fetches the entries of one playlist. With fullSongs false, each model holds only the guid,
     * the ids and the order; with fullSongs true, each also carries a TrackModel built from the
     * nested song object. requestCount is the number of refresh-and-retry rounds so far. The lock
     * covers only building and queueing the request; the callbacks run later, outside it.
     */
    public synchronized void getCustomPlaylistSongsById(final int customPlaylistId,
                                                        final boolean fullSongs,
                                                        final CustomPlaylistSongResponseListener listener,
                                                        final int requestCount) {
        logger.trace("getCustomPlaylistSongs");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        // For example, customPlaylistId 15 with fullSongs true gives base +
        // "/my/customplaylistsong/?playlist_id=15&full=true".
        final String url = PartnerConfig.getInstance().getBaseURLv3() +
                "/my/customplaylistsong/?playlist_id=" + customPlaylistId +
                "&full=" + Boolean.toString(fullSongs);
        StringRequest request = new StringRequest(
                Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    // Cleared before parsing, so results never merge with an earlier fetch. If a
                    // JSONException is thrown part way through, the map keeps the entries put
                    // before the failing element and the listener gets the failure callback.
                    songs.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject customPlaylistSongObj = array.getJSONObject(i);
                        // In the light form, the song guid comes from the entry's own songguid
                        // field.
                        if (!fullSongs) {
                            CustomPlaylistSongModel cpsm = new CustomPlaylistSongModel(
                                    customPlaylistSongObj.getString("songguid"),
                                    customPlaylistSongObj.getInt("id"),
                                    customPlaylistSongObj.getInt("custom_playlist"),
                                    customPlaylistSongObj.getInt("order"));
                            // A repeated id overwrites the earlier model but keeps the first one's
                            // place in the LinkedHashMap order.
                            songs.put(customPlaylistSongObj.getInt("id"), cpsm);
                        } else {
                            // A missing key in the entry, the song or an artist throws
                            // JSONException, which ends the whole parse in the catch below.
                            JSONObject songObj = customPlaylistSongObj
                                    .getJSONObject("song");
                            TrackModel song = new TrackModel();
                            song.setNameEn(songObj.getString("nameEn"));
                            song.setNameAr(songObj.getString("nameAr"));
                            song.setAlbumNameEn(songObj.getString("albumNameEn"));
                            song.setAlbumNameAr(songObj.getString("albumNameAr"));
                            song.setCoverImage(songObj.getString("albumCoverURL"));
                            song.setGuid(songObj.getString("guid"));
                            song.setAlbumGuid(songObj.getString("albumGuid"));

                            ArrayList<ArtistModel> artists = new ArrayList<>();
                            JSONArray artistArray = (JSONArray) songObj.get("artists");
                            for (int k = 0; k < artistArray.length(); k++) {
                                JSONObject artistObj = artistArray.getJSONObject(k);
                                ArtistModel artist = new ArtistModel();
                                // Asterisks are removed from both artist names before they are
                                // stored.
                                artist.setNameEn(artistObj.getString("nameEn")
                                        .replace("*",""));
                                artist.setNameAr(artistObj.getString("nameAr")
                                        .replace("*",""));
                                artist.setGuid(artistObj.getString("guid"));
                                artists.add(artist);
                            }

                            song.setArtists(artists);

                            // In full mode, the guid comes from the nested song's guid rather than
                            // from the entry's songguid field.
                            CustomPlaylistSongModel castSong = new CustomPlaylistSongModel(song.getGuid(),
                                    array.getJSONObject(i).getInt("id"),
                                    array.getJSONObject(i).getInt("custom_playlist"),
                                    array.getJSONObject(i).getInt("order"));
                            castSong.setTrack(song);

                            songs.put(castSong.getId(), castSong);
                        }
                    }
                    if (listener != null) {
                        listener.onCustomPlaylistSongResponseListenerSuccess(songs);
                    }
                } catch (JSONException e) {
                    Managers.getAnalyticsManager().trackException("Failed to parse response");
                    logger.error("failed to parse response " + response.toString());

                    if (listener != null) {
                        listener.onCustomPlaylistSongResponseListenerFailure("Can't get custom playlist songs");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A missing connection is reported only through networkUnavailable, with no
                // failure callback.
                if (error instanceof NoConnectionError) {
                    listener.networkUnavailable();
                } else {
                    // The default failure text, used for every path that reaches the failure call
                    // at the end.
                    String message = error.toString();
                    if (error.networkResponse != null) {
                        int sc = error.networkResponse.statusCode;
                        switch (sc) {
                            case 401:
                                // The body is decoded with the platform default charset and
                                // matched as plain text against the expiry message.
                                String body = new String(error.networkResponse.data);
                                // With a null listener, the expiry case does not return and falls
                                // to the failure call below, which is then skipped as well, so
                                // nothing is reported.
                                if (body.contains("Your sneak peek period has expired.")){
                                    if (listener != null){
                                        listener.onSneakPeekExpired();
                                        return;
                                    }
                                } else if (requestCount < 2) {
                                    // The app token is renewed by exchanging the current Facebook
                                    // token. With no Facebook token, or an empty one, the error is
                                    // logged and reported as a plain failure.
                                    if (AccessToken.getCurrentAccessToken() != null &&
                                            !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(
                                                AccessToken.getCurrentAccessToken().getToken(),
                                                new AuthenticationManager.AuthenticationCallback() {
                                                    @Override
                                                    public void OnAuthenticationSuccess(AuthenticationModel model) {
                                                        // Re-issues the whole fetch with the same arguments.
                                                        // getHeaders on the new request reads the refreshed
                                                        // token.
                                                        getCustomPlaylistSongsById(customPlaylistId, fullSongs,
                                                                listener, requestCount + 1);
                                                    }

                                                    @Override
                                                    public void OnAuthenticationFailure(String message) {
                                                        logger.error("refreshToken: failed to refresh - " + message);
                                                        if (listener != null) {
                                                            listener.onCustomPlaylistSongResponseListenerFailure(message);
                                                        }
                                                    }
                                                });
                                        // Ends here while the exchange is pending, so the listener
                                        // hears only from the retry or from the authentication
                                        // failure.
                                        return;
                                    } else {
                                        logger.error("refreshToken: Access token is empty");
                                    }
                                }
                        }
                    }
                    // Reached for statuses other than 401, for errors without a network response,
                    // and for a 401 that is out of retries or has no Facebook token. Each of these
                    // reports error.toString().
                    if (listener != null) {
                        listener.onCustomPlaylistSongResponseListenerFailure(message);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Built each time Volley asks for headers, so the access token is read when the
                // request is sent, not when the request object was made.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };
        // The shared retry policy governs network-level retries. These are separate from
        // requestCount, which counts token refreshes only.
        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(request);
    }

    /**
     * Returns the zero-based position of the entry whose model id equals songId, walking the map
     * in iteration order and comparing each model's getId rather than the key. With keys 12, 7 and
     * 30 holding matching ids, songId 7 gives 1. No match, or an empty map, gives -1.
     */
    public int getArrayPosition(Map<Integer, CustomPlaylistSongModel> songs, int songId) {
        int position = 0;
        for (int i : songs.keySet()) {
            if (songId == songs.get(i).getId()) {
                return position;
            } else {
                position++;
            }
        }
        return -1;
    }

    /**
     * Returns guids in the map's iteration order, which for the manager's LinkedHashMap is the
     * server's response order. An empty map gives an empty array.
     */
    public String[] convertCustomPlaylistSongModelToGuidArray(Map<Integer, CustomPlaylistSongModel> cpsMap) {
        String[] songGuids = new String[cpsMap.size()];

        int i = 0;
        for (int songId : cpsMap.keySet()) {
            songGuids[i] = cpsMap.get(songId).getSongGuid();
            i++;
        }

        return songGuids;
    }

    /**
     * Adds a song, by guid, to a playlist at the given order. The guid goes in the query string,
     * while the playlist id and order go in the form body from getParams. Success reports the id
     * the server assigned to the new entry.
     */
    public synchronized void addCustomPlaylistSong(final int customPlaylistId, final int order,
                                                   final String songGuid, final CustomPlaylistSongPostListener listener,
                                                   final int requestCount){
        logger.trace("addCustomPlaylistSong");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url =  PartnerConfig.getInstance().getBaseURLv3() + "/my/customplaylistsong/"
                + "?guid=" + songGuid;

        StringRequest request = new StringRequest(
                Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The response object must carry an integer id; without one, the catch reports
                    // failure.
                    int customPlaylistSong_id = jsonObject.getInt("id");
                    if (listener != null) {
                        listener.onCustomPlaylistSongPostListenerSuccess(customPlaylistSong_id);
                    }
                } catch (JSONException e) {
                    Managers.getAnalyticsManager().trackException("Failed to parse response");
                    logger.error("failed to parse response " + response.toString());

                    if (listener != null) {
                        // Uses the same fixed failure text as the fetch.
                        listener.onCustomPlaylistSongPostListenerFailure("Can't get custom playlist songs");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Starts empty. A status other than 401 or 403 leaves it empty, so the listener's
                // failure message is an empty string. Only errors without a network response use
                // error.toString().
                String message = "";
                if (error instanceof NoConnectionError){
                    listener.networkUnavailable();
                } else {
                    if (error.networkResponse != null) {
                        int sc = error.networkResponse.statusCode;
                        switch (sc) {
                            // For a 403, the message defaults to "JSON exception" and becomes the
                            // body's detail field when the body parses as JSON and has that field.
                            // A parse failure keeps the default.
                            case 403:
                                message = "JSON exception";
                                try {
                                    String responseBody = new String(error.networkResponse.data);
                                    JSONObject data = new JSONObject(responseBody);
                                    message = data.getString("detail");
                                } catch (JSONException e) {
                                }
                                break;
                            // Follows the same expiry and refresh flow as the fetch, with the same
                            // limit of two retries.
                            case 401:
                                String body = new String(error.networkResponse.data);
                                if (body.contains("Your sneak peek period has expired.")){
                                    if (listener != null){
                                        listener.onSneakPeekExpired();
                                        return;
                                    }
                                } else if (requestCount < 2) {
                                    if (AccessToken.getCurrentAccessToken() != null &&
                                            !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(
                                                AccessToken.getCurrentAccessToken().getToken(),
                                                new AuthenticationManager.AuthenticationCallback() {
                                                    @Override
                                                    public void OnAuthenticationSuccess(AuthenticationModel model) {
                                                        // Re-issues the add with identical arguments; the
                                                        // new request's headers carry the refreshed token.
                                                        addCustomPlaylistSong(customPlaylistId, order, songGuid, listener, requestCount + 1);
                                                    }

                                                    @Override
                                                    public void OnAuthenticationFailure(String message) {
                                                        logger.error("refreshToken: failed to refresh - " + message);
                                                        if (listener != null) {
                                                            listener.onCustomPlaylistSongPostListenerFailure(message);
                                                        }
                                                    }
                                                });
                                        // The return stops the failure callback while a refresh is
                                        // in flight. If the refresh fails, the failure is logged
                                        // and passed to the listener.
                                        return;
                                    } else {
                                        logger.error("refreshToken: Access token is empty");
                                    }
                                }
                                // A 401 that neither returned nor retried breaks out here and
                                // reaches the failure call with the message still empty.
                                break;
                        }
                    } else {
                        message = error.toString();
                    }
                    if (listener != null) {
                        listener.onCustomPlaylistSongPostListenerFailure(message);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Same header set as the fetch, with the token read at send time.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }

            @Override
            public Map<String, String> getParams()
            {
                // Volley form-encodes these into the POST body, with both ints sent as decimal
                // strings.
                Map<String, String> params = new HashMap<>();
                params.put("custom_playlist", Integer.toString(customPlaylistId));
                params.put("order", Integer.toString(order));
                return params;
            }
        };

        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(request);
    }

    /**
     * Deletes one playlist entry by its own entry id, not by song guid. The response body is
     * ignored, and success echoes customPlaylistSongId back to the listener.
     */
    public synchronized void deleteCustomPlaylistSong(final int customPlaylistSongId,
                                                      final CustomPlaylistSongPostListener listener,
                                                      final int requestCount){
        logger.trace("deleteCustomPlaylist");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        // For example, id 42 gives base + "/my/customplaylistsong/42/".
        String url =  PartnerConfig.getInstance().getBaseURLv3() + "/my/customplaylistsong/"
                + customPlaylistSongId + "/";

        StringRequest request = new StringRequest(
                Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    listener.onCustomPlaylistSongPostListenerSuccess(customPlaylistSongId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As with the fetch, a missing connection goes only to networkUnavailable.
                if (error instanceof NoConnectionError){
                    listener.networkUnavailable();
                } else {
                    String message = error.toString();
                    if (error.networkResponse != null) {
                        int sc = error.networkResponse.statusCode;
                        switch (sc) {
                            case 401:
                                String body = new String(error.networkResponse.data);
                                // With a null listener, this case falls through to the failure
                                // call, which is skipped as well.
                                if (body.contains("Your sneak peek period has expired.")){
                                    if (listener != null){
                                        listener.onSneakPeekExpired();
                                        return;
                                    }
                                } else if (requestCount < 2) {
                                    if (AccessToken.getCurrentAccessToken() != null &&
                                            !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(
                                                AccessToken.getCurrentAccessToken().getToken(),
                                                new AuthenticationManager.AuthenticationCallback() {
                                                    @Override
                                                    public void OnAuthenticationSuccess(AuthenticationModel model) {
                                                        // Re-issues the delete for the same id after the
                                                        // token has been refreshed.
                                                        deleteCustomPlaylistSong(customPlaylistSongId, listener, requestCount + 1);
                                                    }

                                                    @Override
                                                    public void OnAuthenticationFailure(String message) {
                                                        logger.error("refreshToken: failed to refresh - " + message);
                                                        if (listener != null) {
                                                            listener.onCustomPlaylistSongPostListenerFailure(message);
                                                        }
                                                    }
                                                });
                                        return;
                                    } else {
                                        logger.error("refreshToken: Access token is empty");
                                    }
                                }
                                // A 401 not handled above breaks here and reaches the failure
                                // call, with error.toString() as the message.
                                break;
                        }
                    }
                    if (listener != null) {
                        listener.onCustomPlaylistSongPostListenerFailure(message);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Same header set as the other calls; DELETE sends no body, so only the token
                // matters here.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };

        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(request);
    }

    /**
     * Sends the full id order for a playlist's entries as one GET, with no listener. The caller
     * gets no result, and success or failure is only logged. Runs on the slow queue instead of the
     * main request queue.
     */
    public synchronized void setCustomPlaylistSongOrders(final ArrayList<Long> order, 
                                                         final int requestCount) {
        logger.trace("setCustomPlaylistSongOrders");
        RequestQueue queue = RequestManager.getInstance().getSlowQueue();
        // TextUtils.join uses each Long's toString, so the list 4, 9, 2 yields "4,9,2" and the
        // query reads customplaylistsong_ids=[4,9,2]. An empty list yields
        // customplaylistsong_ids=[].
        String joinedIds = TextUtils.join(",", order);
        String url = PartnerConfig.getInstance().getBaseURLv3()
                + "/my/customplaylistsong/order"
                + "?customplaylistsong_ids=[" + joinedIds + "]";


        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Only the raw response text is logged; the body is not parsed.
                    logger.info("setCustomPlaylistSongOrders: onResponse: " + response);
                } catch (Exception e) {
                    logger.error(e.getMessage(), response);
                    return;
                }

                logger.info("setCustomPlaylistSongOrders success. ");
            }
        }, 
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = error.toString();
                
                // Errors without a network response (e.g. timeouts) carry no status code
                switch (error.networkResponse != null ? error.networkResponse.statusCode : 0) {
                    case 401:
                        // The same budget of two refresh rounds as the other calls applies.
                        if (requestCount < 2) {
                            if (AccessToken.getCurrentAccessToken() != null &&
                                    !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(
                                        AccessToken.getCurrentAccessToken().getToken(),
                                        new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel model) {
                                                // Retries with the same order list, so the server
                                                // receives the identical id sequence.
                                                setCustomPlaylistSongOrders(order, requestCount + 1);
                                            }

                                            @Override
                                            public void OnAuthenticationFailure(String message) {
                                                // A failed refresh is only logged, since there is no
                                                // listener to tell.
                                                logger.error("refreshToken: failed to refresh - " + message);
                                            }
                                        });
                            } else {
                                logger.error("refreshToken: Access token is empty");
                            }
                            // Returns whether or not a refresh was started, so a 401 with no
                            // Facebook token also skips the trace below.
                            return;
                        }

                    // A 401 that is out of retries falls through to here, as does every other
                    // status and any error without a response. All of these are only traced.
                    default:
                        logger.trace(String.format("setCustomPlaylistSongOrders error: %s", message));
                    }
                }
            }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };

        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        // Keeps Volley from storing this GET's response or serving it from cache, so a repeat call
        // with the same ids still reaches the server.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Returns the live map, not a copy. Its contents are replaced by each successful fetch, and
     * edits made through it change the manager's state.
     */
    public Map<Integer, CustomPlaylistSongModel> getSongs() {
        return songs;
    }
}
