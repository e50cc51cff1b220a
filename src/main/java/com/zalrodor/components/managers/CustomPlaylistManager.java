/*
 * Sends authenticated Volley requests that create, edit, delete, fetch and reorder a user's custom
 * playlists, and turns the JSON replies into CustomPlaylistModel objects reported through listener
 * callbacks. Each request method builds its URL on PartnerConfig's v3 base and reads the Bearer
 * token from the authentication manager when Volley asks for headers. On an HTTP 401 that is not
 * the sneak-peek expiry message, the current Facebook access token is exchanged and the same
 * method is called again with retryCount + 1, so a caller starting at 0 gets at most two reissues.
 * Only getCustomPlaylists writes the shared playlists_map that the count and lookup methods read.
 */
package com.zalrodor.components.managers;

import android.os.StrictMode;
import android.text.TextUtils;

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
import com.zalrodor.components.models.CustomPlaylistModel;
import com.zalrodor.components.models.CustomTagModel;
import com.zalrodor.components.models.TrackModel;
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
 * The shared instance lives in _cpm, but the constructor is public, so a separately built instance
 * gets its own empty map and its own monitor for the synchronized methods.
 */
public class CustomPlaylistManager {

    private final static Logger logger = LoggerFactory.getLogger(CustomPlaylistManager.class);
    /**
     * Built eagerly when the class loads, so the constructor's StrictMode change applies to
     * whichever thread first touches this class.
     */
    private static volatile CustomPlaylistManager _cpm = new CustomPlaylistManager();
    /**
     * Keyed by playlist id. It is cleared and refilled only inside a successful getCustomPlaylists
     * reply, and the listener receives this same map object rather than a snapshot.
     */
    private Map<Integer, CustomPlaylistModel> playlists_map;

    public CustomPlaylistManager() {

        // Lift all StrictMode restrictions on the current thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        playlists_map = new HashMap<>();
    }

    /**
     * Synchronizes on the shared instance, which is also the monitor used by the synchronized
     * request methods. A caller therefore waits only while another thread is building and queueing
     * a request, because replies are handled later outside that lock.
     */
    public static CustomPlaylistManager getInstance() {
        synchronized (_cpm) {
            return _cpm;
        }
    }

    /**
     * POSTs the new playlist as JSON and reports the id the server assigns. The lock covers only
     * request construction and queueing, and a retry after a token refresh re-enters this method
     * from the Volley callback.
     */
    public synchronized void createCustomPlaylist(final String name, final boolean isPrivate, final int order, final ArrayList<Integer> tags, final CustomPlaylistPostRequestListener listener, final int retryCount) {
        logger.trace("createCustomPlaylist");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/customplaylist/";

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            // Runs on a 2xx reply. Only the reply's "id" field is read, and the rest of the
            // playlist is not stored in playlists_map.
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // getInt throws JSONException when "id" is missing or not numeric, which sends
                    // the call to the fixed "Can't create custom playlist" failure below.
                    int lastCreatedPlaylistID = object.getInt("id");
                    if (listener != null) {
                        listener.onCustomPlaylistRequestSuccess(lastCreatedPlaylistID);
                    }
                } catch (JSONException e) {
                    Managers.getAnalyticsManager().trackException("Failed to parse response");
                    logger.error("failed to parse response " + response.toString());
                    if (listener != null) {
                        listener.onCustomPlaylistRequestFailure("Can't create custom playlist");
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Handles transport failures and non-2xx replies. In every branch the listener
            // receives at most one callback per attempt.
            @Override
            public void onErrorResponse(VolleyError error) {

                // A request that never reached the server reports networkUnavailable and skips all
                // status-code handling.
                if( error instanceof NoConnectionError)
                {
                    listener.networkUnavailable(); return;
                }
                // Starts empty, so an error reply with a status other than 403 or 401 reports an
                // empty string. Only a missing networkResponse yields the error's own text.
                String responseBody = "";
                if (error.networkResponse != null) {
                    switch (error.networkResponse.statusCode) {
                        case 403:
                            // Kept as the message when the 403 body is not JSON or has no "detail"
                            // string, because the catch below leaves it unchanged.
                            responseBody = "JSON exception";
                            try {
                                // Decodes the raw body with the platform default charset before
                                // parsing it as JSON.
                                JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                                responseBody = jsonObject.getString("detail");
                            } catch (JSONException exception) {

                            }
                            break;
                        case 401:
                            // The expiry check is a plain substring search on the raw 401 body. A
                            // match ends handling with onSneakPeekExpired and no token refresh.
                            if (new String(error.networkResponse.data).contains("Your sneak peek period has expired.")) {
                                if (listener != null) {
                                    listener.onSneakPeekExpired();
                                }
                                return;
                            }
                            // Refresh the access token and retry the request
                            if (retryCount < 2) {

                                // A refresh needs a non-empty Facebook access token to exchange.
                                // Without one, the listener gets the failure.
                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {

                                    // The exchanged token is not passed into the retry. The resent
                                    // request builds its Authorization header again from the
                                    // authentication model in getHeaders.
                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            // Trace for a caller passing 0: the first 401 resends
                                            // with 1, the second with 2, and a third 401 fails the
                                            // check above, so the break reports an empty
                                            // responseBody.
                                            createCustomPlaylist(name, isPrivate, order, tags, listener, retryCount + 1);
                                        }

                                        @Override
                                        public void OnAuthenticationFailure(String error) {

                                            logger.error("refreshToken: failed to refresh - " + error);
                                            if (listener != null) {
                                                listener.onCustomPlaylistRequestFailure(error);
                                            }
                                        }
                                    });

                                } else {
                                    // Reached when there is no Facebook token to exchange. The
                                    // listener gets the Volley error text, not responseBody.
                                    logger.error("refreshToken: Access token is empty");
                                    if (listener != null) {
                                        listener.onCustomPlaylistRequestFailure(error.toString());
                                    }
                                }

                                // Returning here keeps the generic failure callback below from
                                // firing alongside the refresh outcome.
                                return;

                            }
                            // Reached once retries are used up. Control falls through with
                            // responseBody still empty for a 401.
                            break;
                    }
                } else {
                    responseBody = error.toString();
                }
                if (listener != null) {
                    listener.onCustomPlaylistRequestFailure(responseBody);
                }
            }
        }) {
            // Volley calls this when it sends the request, so the body is rebuilt from the
            // captured arguments on each send. tags must not be null, because it is iterated
            // directly.
            @Override
            public byte[] getBody() {

                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (Integer tag_id : tags) {
                    jsonArray.put(tag_id.intValue());
                }

                try {
                    jsonObject.put("name", name);
                    jsonObject.put("is_private", isPrivate);
                    jsonObject.put("order", order);
                    // For example, name "Road", isPrivate false, order 3 and tags [5, 9] produce
                    // {"name":"Road","is_private":false,"order":3,"tags":[5,9]}, though JSONObject
                    // may emit the keys in another order.
                    jsonObject.put("tags", jsonArray);

                } catch (JSONException e) {
                    // A JSONException here leaves whichever fields were already put, and the
                    // request is still sent with that partial object.
                    e.printStackTrace();
                }

                return jsonObject.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            // Rebuilt on each call, so a token stored by a refresh is picked up by the retried
            // request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }
        };
        // The same policy object from RequestManager is shared by every request in this class.
        sr.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(sr);
    }

    /**
     * Sends a DELETE for one playlist. On success it reports the requested playlistId, because the
     * reply body is never read.
     */
    public synchronized void deleteCustomPlaylist(final int playlistId, final CustomPlaylistPostRequestListener listener, final int retryCount) {
        logger.trace("deleteCustomPlaylist");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/customplaylist/" + playlistId + "/";

        // Any 2xx reply counts as success, including one with an empty body.
        StringRequest sr = new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (listener != null) {
                    listener.onCustomPlaylistRequestSuccess(playlistId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // As in the other methods, a missing connection short-circuits to
                // networkUnavailable.
                if( error instanceof NoConnectionError)
                {
                    listener.networkUnavailable(); return;
                }
                // Unlike create, every unhandled status reports the Volley error's text here, so
                // the failure message is never empty.
                String responseBody = error.toString();
                if (error.networkResponse != null) {
                    switch (error.networkResponse.statusCode) {
                        case 401:
                            // Same substring check as in create. An expired sneak peek never
                            // triggers a token refresh.
                            if (new String(error.networkResponse.data).contains("Your sneak peek period has expired.")) {
                                if (listener != null) {
                                    listener.onSneakPeekExpired();
                                }
                                return;
                            }
                            // With retryCount already 2, a further 401 falls to the break and
                            // reports responseBody.
                            if (retryCount < 2) {

                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {

                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            // The reissued delete carries the same listener, so
                                            // the caller sees only the outcome of the last
                                            // attempt.
                                            deleteCustomPlaylist(playlistId, listener, retryCount + 1);
                                        }

                                        @Override
                                        public void OnAuthenticationFailure(String error) {

                                            logger.error("refreshToken: failed to refresh - " + error);
                                            if (listener != null) {
                                                listener.onCustomPlaylistRequestFailure(error);
                                            }
                                        }
                                    });

                                } else {
                                    logger.error("refreshToken: Access token is empty");
                                    if (listener != null) {
                                        listener.onCustomPlaylistRequestFailure(responseBody);
                                    }
                                }

                                // Stops after either the refresh callback or the empty-token
                                // failure, so the listener is called at most once.
                                return;

                            }
                            break;
                    }
                }
                if (listener != null) {
                    listener.onCustomPlaylistRequestFailure(responseBody);
                }
            }
        }) {
            // The DELETE carries no body. The Authorization header is the only part that changes
            // between attempts.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }
        };
        sr.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        // Caching is switched off for this request alone. The GET requests in this class keep
        // Volley's default caching.
        sr.setShouldCache(false);
        queue.add(sr);
    }

    /**
     * PUTs the full playlist state as JSON, with the same body layout as create, and reports the
     * id found in the reply.
     */
    public synchronized void editCustomPlaylist(final int playlistId, final String name, final boolean is_private, final int order, final ArrayList<Integer> tags, final CustomPlaylistPostRequestListener listener, final int retryCount) {
        logger.trace("editCustomPlaylist");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/customplaylist/" + playlistId + "/";

        // Success requires a JSON reply with an "id" field. A 2xx reply with no body fails parsing
        // and reports "Can't edit custom playlist".
        StringRequest sr = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int responsePlaylistID = jsonObj.getInt("id");
                    if (listener != null) {
                        listener.onCustomPlaylistRequestSuccess(responsePlaylistID);
                    }
                } catch (JSONException e) {
                    Managers.getAnalyticsManager().trackException("Failed to parse response");
                    logger.error("failed to parse response " + response.toString());
                    if (listener != null) {
                        listener.onCustomPlaylistRequestFailure("Can't edit custom playlist");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if( error instanceof NoConnectionError)
                {
                    listener.networkUnavailable(); return;
                }
                // As in delete, unhandled codes report the Volley error text rather than a server
                // detail message.
                String responseBody = error.toString();
                if (error.networkResponse != null) {
                    switch (error.networkResponse.statusCode) {
                        case 401:
                            if (new String(error.networkResponse.data).contains("Your sneak peek period has expired.")) {
                                if (listener != null) {
                                    listener.onSneakPeekExpired();
                                }
                                return;
                            }
                            // The retry check matches the other methods: reissues happen only
                            // while retryCount is below 2.
                            if (retryCount < 2) {

                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {

                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            // Every argument is passed back unchanged, so the
                                            // retried PUT sends the same body.
                                            editCustomPlaylist(playlistId, name, is_private, order, tags, listener, retryCount + 1);
                                        }

                                        @Override
                                        public void OnAuthenticationFailure(String error) {

                                            logger.error("refreshToken: failed to refresh - " + error);
                                            if (listener != null) {
                                                listener.onCustomPlaylistRequestFailure(error);
                                            }
                                        }
                                    });

                                } else {
                                    logger.error("refreshToken: Access token is empty");
                                    if (listener != null) {
                                        listener.onCustomPlaylistRequestFailure(responseBody);
                                    }
                                }

                                return;

                            }
                            break;
                    }
                }

                if (listener != null) {
                    listener.onCustomPlaylistRequestFailure(responseBody);
                }
            }
        }) {
            // Builds the same JSON shape as create. tags must not be null here either.
            @Override
            public byte[] getBody() {

                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (Integer tag_id : tags) {
                    jsonArray.put(tag_id.intValue());
                }

                try {
                    jsonObject.put("name", name);
                    jsonObject.put("is_private", is_private);
                    jsonObject.put("order", order);
                    jsonObject.put("tags", jsonArray);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return jsonObject.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                // This header map sets Content-Type to form encoding even though
                // getBodyContentType above declares JSON.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }
        };
        sr.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(sr);
    }

    /**
     * Fetches one playlist and delivers a fresh model through the single-model success callback
     * without touching playlists_map. full selects the reply shape: tag ids and song guids when
     * false, full tag, song and artist objects when true.
     */
    public synchronized void getCustomPlaylistById(final boolean full,
                                                   final int playlistID,
                                                   final CustomPlaylistResponseListener listener, final int retryCount) {
        logger.trace("getCustomPlaylistById");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        // For example, id 42 with full true gives .../my/customplaylist/42?full=true, with no
        // slash before the query.
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/customplaylist/" + playlistID + "?full=" + Boolean.toString(full);

        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // The "modified" key must be present, because getString throws when it is
                    // absent and sends the whole reply to the parse-failure path.
                    String modified_data = jsonObject.getString("modified");
                    // 'Z' is a literal here, so the format's zone is set to UTC explicitly. A
                    // value with fractional seconds does not match and leaves modified at
                    // 0. SimpleDateFormat is not thread-safe, so each parse gets its own instance.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    long modified_date = 0;
                    try {

                        // parse reads the leading part of the string, so a value with trailing
                        // text after the 'Z' still parses and the extra text is ignored.
                        modified_date = dateFormat.parse(modified_data).getTime();

                        // A time at or before the epoch collapses to 0, the same value an
                        // unparsable date leaves.
                        if (modified_date <= 0) {
                            modified_date = 0;
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // getJSONArray throws when "covers" is absent or not an array, which fails the
                    // whole reply. An empty array leaves albumCovers null instead of a zero-length
                    // array.
                    JSONArray albumCoversJsonArray = jsonObject.getJSONArray("covers");
                    String[] albumCovers = null;

                    if (albumCoversJsonArray != null && albumCoversJsonArray.length() > 0) {

                        albumCovers = new String[albumCoversJsonArray.length()];

                        // Covers are either plain URLs or objects holding an album cover URL
                        for (int i = 0; i < albumCoversJsonArray.length(); i++) {

                            // JSON null entries stay null, so cover positions stay aligned with
                            // the reply's positions.
                            albumCovers[i] = null;

                            if (!albumCoversJsonArray.isNull(i)) {
                                // The choice depends on the string form: an object prints as
                                // "{...}" and takes the else branch. A string not starting with
                                // "http", such as "/img/a.jpg", also takes the else branch, and
                                // getJSONObject then throws and fails the whole reply.
                                if (albumCoversJsonArray.get(i).toString().startsWith("http")) {
                                    albumCovers[i] = albumCoversJsonArray.getString(i);
                                } else {
                                    JSONObject albumCoverJSONObject = albumCoversJsonArray.getJSONObject(i);
                                    albumCovers[i] = albumCoverJSONObject.getString("albumCoverURL");
                                }
                            }
                        }
                    }


                    // The model gets its tags and songs through the setters below once both lists
                    // are built.
                    CustomPlaylistModel model = new CustomPlaylistModel(jsonObject.getString("name"),
                            jsonObject.getInt("id"), jsonObject.getBoolean("is_private"),
                            jsonObject.getInt("user"), jsonObject.getInt("order"),
                            modified_date,
                            jsonObject.getInt("song_count"),
                            null, albumCovers);

                    ArrayList<CustomTagModel> tags = new ArrayList<>();
                    ArrayList<TrackModel> songs = new ArrayList<>();

                    // In the short form each tag is a bare integer and each song a bare guid
                    // string. Other element types make getInt or getString throw and fail the
                    // reply.
                    if (!full) {
                        JSONArray tagsArray = jsonObject.getJSONArray("tags");
                        for (int i = 0; i < tagsArray.length(); i++) {
                            int tagId = tagsArray.getInt(i);
                            // Only the id comes from the reply, so the name is empty and the user
                            // is -1.
                            CustomTagModel tag = new CustomTagModel("", tagId, -1);
                            tags.add(tag);
                        }

                        JSONArray songsArray = jsonObject.getJSONArray("songs");
                        for (int i = 0; i < songsArray.length(); i++) {
                            String guid = songsArray.getString(i);
                            TrackModel song = new TrackModel();
                            song.setGuid(guid);
                            songs.add(song);
                        }

                        model.setTags(tags);
                        model.setSongs(songs);

                    } else {
                        // In the full form every tag and song must be an object with all the keys
                        // read below. One missing key fails the entire reply, not only that
                        // element.
                        JSONArray tagsArray = jsonObject.getJSONArray("tags");
                        for (int i = 0; i < tagsArray.length(); i++) {
                            JSONObject tagJsonObject = tagsArray.getJSONObject(i);
                            CustomTagModel tag = new CustomTagModel(tagJsonObject.getString("name"),
                                    tagJsonObject.getInt("id"),
                                    tagJsonObject.getInt("user"));
                            tags.add(tag);
                        }

                        JSONArray songsArray = jsonObject.getJSONArray("songs");
                        for (int i = 0; i < songsArray.length(); i++) {
                            TrackModel song = new TrackModel();
                            JSONObject songJsonObject = songsArray.getJSONObject(i);
                            song.setNameEn(songJsonObject.getString("nameEn"));
                            song.setNameAr(songJsonObject.getString("nameAr"));
                            song.setAlbumNameEn(songJsonObject.getString("albumNameEn"));
                            song.setAlbumNameAr(songJsonObject.getString("albumNameAr"));
                            song.setCoverImage(songJsonObject.getString("albumCoverURL"));
                            song.setGuid(songJsonObject.getString("guid"));
                            song.setAlbumGuid(songJsonObject.getString("albumGuid"));

                            ArrayList<ArtistModel> artists = new ArrayList<>();


                            // artists must be a JSON array, since the value is cast directly.
                            JSONArray artistsJson = (JSONArray) songJsonObject.get("artists");
                            for (int j = 0; j < artistsJson.length(); j++) {
                                JSONObject artistJon = artistsJson.getJSONObject(j);
                                ArtistModel artistModel = new ArtistModel();
                                artistModel.setNameEn(artistJon.getString("nameEn"));
                                artistModel.setNameAr(artistJon.getString("nameAr"));
                                artistModel.setGuid(artistJon.getString("guid"));
                                artists.add(artistModel);
                            }

                            song.setArtists(artists);

                            songs.add(song);
                        }

                        model.setTags(tags);
                        model.setSongs(songs);
                    }


                    // The listener is called only after tags and songs are both set, so it never
                    // sees a half-filled model.
                    if (listener != null) {
                        listener.onCustomPlaylistResponseListenerSuccess(model);
                    }

                } catch (JSONException e) {
                    Managers.getAnalyticsManager().trackException("Failed to parse response");
                    logger.error("failed to parse response " + response.toString());
                    if (listener != null) {
                        listener.onCustomPlaylistResponseListenerFailure("Can't get custom playlists");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The listener is used here without a null check, unlike the branches below.
                if( error instanceof NoConnectionError)
                {
                    listener.networkUnavailable(); return;
                }
                // Every unhandled status reports the Volley error text.
                String responseBody = error.toString();

                if (error.networkResponse != null) {

                    switch (error.networkResponse.statusCode) {

                        case 401:
                            if (new String(error.networkResponse.data).contains("Your sneak peek period has expired.")) {
                                if (listener != null) {
                                    listener.onSneakPeekExpired();
                                }
                                return;
                            }
                            // Past two retries, a 401 reports responseBody through the generic
                            // failure below.
                            if (retryCount < 2) {

                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {

                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            // The retry keeps the same full flag, so the reply
                                            // shape stays the same.
                                            getCustomPlaylistById(full, playlistID, listener, retryCount + 1);
                                        }

                                        @Override
                                        public void OnAuthenticationFailure(String error) {

                                            logger.error("refreshToken: failed to refresh - " + error);
                                            if (listener != null) {
                                                listener.onCustomPlaylistResponseListenerFailure(error);
                                            }
                                        }
                                    });

                                    // The return sits inside the token branch. With no token,
                                    // control continues past the log and the caller gets the
                                    // generic failure.
                                    return;

                                } else {
                                    // Unlike create, no callback fires here; the failure with
                                    // responseBody comes after the switch.
                                    logger.error("refreshToken: Access token is empty");
                                }

                            }
                            break;
                    }
                }

                if (listener != null) {
                    listener.onCustomPlaylistResponseListenerFailure(responseBody);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }
        };
        sr.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(sr);
    }

    /**
     * Returns 0 until a getCustomPlaylists reply has been parsed. The read takes no lock.
     */
    public int getCustomPlaylistCount() {
        return playlists_map.size();
    }

    /**
     * The int key is boxed to Integer for the lookup, and an unknown or not-yet-fetched id returns
     * null.
     */
    public CustomPlaylistModel getCustomPlaylistModel(int playlistId) {
        return playlists_map.get(playlistId);
    }

    /**
     * Fetches the user's playlists and rebuilds playlists_map from the reply. tag must not be
     * null, because equals is called on it, and an empty tag omits the filter.
     */
    public synchronized void getCustomPlaylists(final boolean full,
                                                final String tag,
                                                final CustomPlaylistResponseListener listener, final int retryCount) {
        logger.trace("getCustomPlaylists");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();

        String url;
        if (! tag.equals("")) {
            // For example, full false and tag "7" give .../my/customplaylist?full=false&tag=7. The
            // tag is appended as given.
            url = PartnerConfig.getInstance().getBaseURLv3() + "/my/customplaylist?full=" + Boolean.toString(full) + "&tag=" + tag;
        } else {
            url = PartnerConfig.getInstance().getBaseURLv3() + "/my/customplaylist?full=" + Boolean.toString(full);
        }


        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The reply must be a top-level JSON array. An object reply throws here before
                    // the map is cleared, so the old contents survive.
                    JSONArray jsonArray = new JSONArray(response);

                    // Cleared before entries are parsed, so if a later entry fails to parse the
                    // map keeps only the entries before it while the listener gets the failure.
                    playlists_map.clear();

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Each entry gets its own date format, following the same UTC and
                        // zero-fallback rules as the single-playlist fetch.
                        String modified_data = jsonObject.getString("modified");
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        long modified_date = 0;
                        try {

                            modified_date = dateFormat.parse(modified_data).getTime();

                            if (modified_date <= 0) {
                                modified_date = 0;
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Cover parsing runs even for an entry that is later skipped as a
                        // duplicate, so a malformed cover there still fails the whole reply.
                        JSONArray albumCoversJsonArray = jsonObject.getJSONArray("covers");
                        String[] albumCovers = null;

                        if (albumCoversJsonArray != null && albumCoversJsonArray.length() > 0) {

                            albumCovers = new String[albumCoversJsonArray.length()];

                            for (int j = 0; j < albumCoversJsonArray.length(); j++) {

                                albumCovers[j] = null;

                                if (!albumCoversJsonArray.isNull(j)) {
                                    if (albumCoversJsonArray.get(j).toString().startsWith("http")) {
                                        albumCovers[j] = albumCoversJsonArray.getString(j);
                                    } else {
                                        JSONObject albumCoverJSONObject = albumCoversJsonArray.getJSONObject(j);
                                        albumCovers[j] = albumCoverJSONObject.getString("albumCoverURL");
                                    }
                                }
                            }
                        }

                        // With duplicate ids in one reply, the first entry wins and later ones are
                        // dropped.
                        if (!playlists_map.containsKey(jsonObject.getInt("id"))) {

                            CustomPlaylistModel model = new CustomPlaylistModel(jsonObject.getString("name"),
                                    jsonObject.getInt("id"), jsonObject.getBoolean("is_private"),
                                    jsonObject.getInt("user"), jsonObject.getInt("order"),
                                    modified_date,
                                    jsonObject.getInt("song_count"),
                                    null, albumCovers);

                            ArrayList<CustomTagModel> tags = new ArrayList<>();
                            ArrayList<TrackModel> songs = new ArrayList<>();


                            // The two branches mirror getCustomPlaylistById, so both methods must
                            // change together when the reply format changes.
                            if (!full) {
                                JSONArray tagsArray = jsonObject.getJSONArray("tags");
                                for (int j = 0; j < tagsArray.length(); j++) {
                                    int tagId = tagsArray.getInt(j);
                                    CustomTagModel tag = new CustomTagModel("", tagId, -1);
                                    tags.add(tag);
                                }

                                JSONArray songsArray = jsonObject.getJSONArray("songs");
                                for (int j = 0; j < songsArray.length(); j++) {
                                    String guid = songsArray.getString(j);
                                    TrackModel song = new TrackModel();
                                    song.setGuid(guid);
                                    songs.add(song);
                                }
                            } else {
                                JSONArray tagsArray = jsonObject.getJSONArray("tags");
                                for (int j = 0; j < tagsArray.length(); j++) {
                                    JSONObject tagJsonObject = tagsArray.getJSONObject(j);
                                    CustomTagModel tag = new CustomTagModel(tagJsonObject.getString("name"),
                                            tagJsonObject.getInt("id"),
                                            tagJsonObject.getInt("user"));
                                    tags.add(tag);
                                }

                                JSONArray songsArray = jsonObject.getJSONArray("songs");
                                for (int j = 0; j < songsArray.length(); j++) {
                                    TrackModel song = new TrackModel();
                                    JSONObject songJsonObject = songsArray.getJSONObject(j);
                                    song.setNameEn(songJsonObject.getString("nameEn"));
                                    song.setNameAr(songJsonObject.getString("nameAr"));
                                    song.setAlbumNameEn(songJsonObject.getString("albumNameEn"));
                                    song.setAlbumNameAr(songJsonObject.getString("albumNameAr"));
                                    song.setCoverImage(songJsonObject.getString("albumCoverURL"));
                                    song.setGuid(songJsonObject.getString("guid"));
                                    song.setAlbumGuid(songJsonObject.getString("albumGuid"));

                                    ArrayList<ArtistModel> artists = new ArrayList<>();
                                    JSONArray artistsJson = (JSONArray) songJsonObject.get("artists");
                                    for (int k = 0; k< artistsJson.length(); k++){
                                        JSONObject artistJon = artistsJson.getJSONObject(k);
                                        ArtistModel artistModel = new ArtistModel();
                                        artistModel.setNameEn(artistJon.getString("nameEn"));
                                        artistModel.setNameAr(artistJon.getString("nameAr"));
                                        artistModel.setGuid(artistJon.getString("guid"));
                                        artists.add(artistModel);
                                    }

                                    song.setArtists(artists);

                                    songs.add(song);
                                }
                            }


                            model.setTags(tags);
                            model.setSongs(songs);

                            // The id is read again for the key, and it matches the id passed to
                            // the model constructor above.
                            playlists_map.put(jsonObject.getInt("id"), model);
                        }
                    }

                    if (listener != null) {
                        // Passes the live map, so a later fetch clears and refills the very object
                        // the listener holds.
                        listener.onCustomPlaylistResponseListenerSuccess(playlists_map);
                    }

                } catch (JSONException e) {
                    Managers.getAnalyticsManager().trackException("Failed to parse response");
                    logger.error("failed to parse response " + response.toString());
                    if (listener != null) {
                        listener.onCustomPlaylistResponseListenerFailure("Can't get custom playlists");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if( error instanceof NoConnectionError)
                {
                    listener.networkUnavailable(); return;
                }
                String responseBody = error.toString();

                if (error.networkResponse != null) {

                    switch (error.networkResponse.statusCode) {

                        case 401:
                            if (new String(error.networkResponse.data).contains("Your sneak peek period has expired.")) {
                                if (listener != null) {
                                    listener.onSneakPeekExpired();
                                }
                                return;
                            }
                            if (retryCount < 2) {

                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {

                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            // The retry reuses the same tag filter and full flag.
                                            getCustomPlaylists(full, tag, listener, retryCount + 1);
                                        }

                                        @Override
                                        public void OnAuthenticationFailure(String error) {

                                            logger.error("refreshToken: failed to refresh - " + error);
                                            if (listener != null) {
                                                listener.onCustomPlaylistResponseListenerFailure(error);
                                            }
                                        }
                                    });

                                    return;

                                } else {
                                    logger.error("refreshToken: Access token is empty");
                                }

                            }
                            break;
                    }
                }

                if (listener != null) {
                    listener.onCustomPlaylistResponseListenerFailure(responseBody);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }
        };
        sr.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(sr);
    }

    /**
     * Sends the playlist order as a GET with the ids in the query string. There is no listener, so
     * outcomes are only logged, and playlistIDs must not be null.
     */
    public synchronized void setCustomPlaylistOrders(final ArrayList<Long> playlistIDs, final int retryCount) {
        logger.trace("setCustomPlaylistOrders");

        // Uses RequestManager's slow queue rather than the main queue the other methods share.
        RequestQueue queue = RequestManager.getInstance().getSlowQueue();
        // For example, ids [12, 7, 30] join to "12,7,30", keeping the list's order.
        String playlistIdsParams = TextUtils.join(",", playlistIDs);

        // That example gives .../my/customplaylist/order?customplaylist_ids=[12,7,30]. An empty
        // list sends "[]".
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/customplaylist/order?customplaylist_ids=[" + playlistIdsParams + "]";

        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply body is only logged and never parsed.
                try {
                    logger.info("setCustomPlaylistOrders: onResponse: " + response);
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), response);
                    return;
                }

                logger.info("setCustomPlaylistOrders success. ");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Holds the Volley error text for the trace log at the end.
                String responseBody = error.toString();

                if (error.networkResponse != null) {

                    switch (error.networkResponse.statusCode) {

                        case 401:
                            // This method has no sneak-peek check, so any 401 body leads to a
                            // token refresh while retries remain.
                            if (retryCount < 2) {

                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {

                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            // Reissues the same id list. A refresh failure is only
                                            // logged, so the caller is never told.
                                            setCustomPlaylistOrders(playlistIDs, retryCount + 1);
                                        }

                                        @Override
                                        public void OnAuthenticationFailure(String error) {

                                            logger.error("refreshToken: failed to refresh - " + error);
                                        }
                                    });

                                    // Stops here so a refresh in progress does not also log the
                                    // generic error below.
                                    return;

                                } else {
                                    logger.error("refreshToken: Access token is empty");
                                }

                            }
                            break;
                    }
                }

                // Final failures are logged at trace level only, so they appear only when trace
                // logging is enabled.
                logger.trace(String.format("setCustomPlaylistOrders error: %s", responseBody));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }
        };
        sr.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(sr);
    }

    /**
     * Callback set for create, edit and delete. Each attempt ends with at most one of these calls,
     * and a 401 retry hands reporting to the reissued attempt.
     */
    public interface CustomPlaylistPostRequestListener {

        /**
         * For create and edit this is the id read from the reply; for delete it is the id that was
         * requested.
         */
        void onCustomPlaylistRequestSuccess(int playlistId);

        void onCustomPlaylistRequestFailure(String error);

        /**
         * Fired on a 401 whose body contains the sneak-peek expiry text. No refresh or retry
         * follows.
         */
        void onSneakPeekExpired();

        /**
         * Fired when Volley reports NoConnectionError, before any status handling.
         */
        void networkUnavailable();
    }

    /**
     * Callback set for the two fetch methods. The single-model success comes from
     * getCustomPlaylistById and the map success from getCustomPlaylists.
     */
    public interface CustomPlaylistResponseListener {

        void onCustomPlaylistResponseListenerSuccess(CustomPlaylistModel customPlaylistModel);

        /**
         * Receives playlists_map itself, keyed by playlist id.
         */
        void onCustomPlaylistResponseListenerSuccess(Map<Integer, CustomPlaylistModel> customPlaylistModels);

        void onCustomPlaylistResponseListenerFailure(String error);

        void onSneakPeekExpired();

        void networkUnavailable();

    }

    public interface CustomPlaylistCoverImageResponseListener {

        void onCustomPlaylistCoverImageResponseSuccess(int imageId);
    }

}
