/*
 * Fetches recommendation playlists and tracks from the back end's recommenderengine endpoints and
 * turns the JSON replies into TrackModel, ArtistModel and DiscoverWeeklyTrackModel objects for
 * callback listeners. Each of the four request methods builds a Volley GET StringRequest against
 * PartnerConfig's v3 base URL. It attaches JSON accept and bearer-token headers read from the
 * authentication manager, applies RequestManager's retry policy and enqueues the request on the
 * shared queue, so results arrive later through one of the four listener interfaces. Errors split
 * into no connection, an expired sneak peek, an HTTP 401 that exchanges the Facebook token and
 * then calls the same method again with retryCount plus one, and a generic failure message. All
 * four methods repeat the same track and artist parsing, asterisk stripping and filtering of "not
 * available" artists.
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
import com.zalrodor.components.models.ArtistModel;
import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.components.models.DiscoverWeeklyTrackModel;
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
 * Keeps no per-request state in fields; each request carries what it needs in final parameters
 * captured by its anonymous listeners, so the single instance can have several requests queued at
 * once.
 */
public class RecommenderEngineManager {
    private final static Logger logger = LoggerFactory.getLogger(RecommenderEngineManager.class);

    /**
     * Created eagerly when the class loads, so the field is never null when getInstance locks on
     * it, and no second instance is built here.
     */
    private static volatile RecommenderEngineManager _rem = new RecommenderEngineManager();

    /**
     * Returns the eagerly created instance; the field is never reassigned in this class, so every
     * caller gets the same manager.
     */
    public static RecommenderEngineManager getInstance() {
        synchronized (_rem) {
            return _rem;
        }
    }

    /**
     * Values meant for the type query parameter of getDiscoverWeeklyPlaylist; the method itself
     * appends whatever string it receives, so these are not checked.
     */
    public static final String DISCOVER_WEEKLY_TYPE_LIKED = "liked";
    public static final String DISCOVER_WEEKLY_TYPE_SAVED = "saved";
    public static final String DISCOVER_WEEKLY_TYPE_MOST_PLAYED = "most_played";

    /**
     * Turns a response body into a String by mapping each byte directly to the char with the same
     * value, so only 7-bit ASCII bodies succeed; for example the bytes 123 and 125 give "{}". Any
     * byte above 127 is negative as a Java byte and makes it throw IllegalArgumentException, which
     * the error handlers catch so that they keep Volley's own error text.
     */
    private String convert(byte[] bytes) {
        // Capacity equals the byte count because each byte yields exactly one char.
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b: bytes) {
            if (b < 0) {
                throw new IllegalArgumentException();
            }
            sb.append((char)b);
        }
        return sb.toString();
    }

    /**
     * Requests the discover weekly list for the given type and reports it through listener.
     * retryCount counts the token refreshes already done in this call chain; callers start at 0,
     * so a run of 401 replies leads to at most two refresh-and-retry rounds (0 to 1 to 2) before
     * the failure is passed on. The synchronized lock covers only building and enqueuing; parsing
     * and callbacks run later, when Volley delivers the response.
     */
    public synchronized void getDiscoverWeeklyPlaylist(final String type, final DiscoverWeeklyResponseListener listener, final int retryCount) {
        logger.trace("getDiscoverWeeklyPlaylist");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        // type is appended to the query string as given, without URL encoding, so it must already
        // be URL-safe; for example "liked" gives .../recommenderengine/discoverweekly?type=liked.
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/recommenderengine/discoverweekly?type=" + type;

        StringRequest discoverWeeklyRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a top-level JSON array whose elements each wrap a
                            // song object together with its order number.
                            JSONArray trackspJSON = new JSONArray(response);
                            ArrayList<DiscoverWeeklyTrackModel> tracks = new ArrayList<>();

                            for (int i = 0; i < trackspJSON.length(); i++) {
                                JSONObject jsonObject = trackspJSON.getJSONObject(i);

                                // order is stored next to the track in DiscoverWeeklyTrackModel;
                                // the list keeps the server's array order and is not sorted here.
                                int playOrder = jsonObject.getInt("order");

                                // A missing key in the song or in any of its artists throws
                                // JSONException, which abandons the whole list, so the listener
                                // gets either every track or the failure message, never a partial
                                // list.
                                JSONObject trackJSON = jsonObject.getJSONObject("song");
                                TrackModel trackModel = new TrackModel();

                                trackModel.setNameEn(trackJSON.getString("nameEn"));
                                trackModel.setNameAr(trackJSON.getString("nameAr"));
                                trackModel.setAlbumNameEn(trackJSON.getString("albumNameEn"));
                                trackModel.setAlbumNameAr(trackJSON.getString("albumNameAr"));
                                trackModel.setCoverImage(trackJSON.getString("albumCoverURL"));
                                trackModel.setGuid(trackJSON.getString("guid"));
                                trackModel.setAlbumGuid(trackJSON.getString("albumGuid"));

                                ArrayList<ArtistModel> artists = new ArrayList<>();
                                // artists must be a JSON array; get followed by the cast takes the
                                // raw array object.
                                JSONArray artistsJSON = (JSONArray) trackJSON.get("artists");

                                for (int j = 0; j < artistsJSON.length(); j++) {
                                    JSONObject artistJSON = artistsJSON.getJSONObject(j);

                                    ArtistModel artistObject = new ArtistModel();
                                    // Every asterisk is removed from both names, so "Artist*"
                                    // becomes "Artist" before the filter below compares it.
                                    artistObject.setNameEn(artistJSON.getString("nameEn").replace("*", ""));
                                    artistObject.setNameAr(artistJSON.getString("nameAr").replace("*", ""));
                                    artistObject.setGuid(artistJSON.getString("guid"));

                                    // Artists whose cleaned English name equals "not available" in
                                    // any letter case, such as "Not Available", are dropped, so a
                                    // track whose only artist is that placeholder ends up with an
                                    // empty artist list.
                                    if (!artistObject.getNameEn().toLowerCase().equals("not available")) {
                                        artists.add(artistObject);
                                    }
                                }

                                trackModel.setArtists(artists);

                                DiscoverWeeklyTrackModel discoverWeeklyTrackModel = new DiscoverWeeklyTrackModel(playOrder, trackModel);
                                tracks.add(discoverWeeklyTrackModel);
                            }

                            // A null listener is allowed on every callback path; the request still
                            // runs, but its result is discarded.
                            if (listener != null) {
                                listener.onDiscoverWeeklyResponseListenerSuccess(tracks);
                            }
                        } catch (JSONException e) {
                            // Parse failures are reported to analytics and logged with the raw
                            // body, and the listener receives a fixed message rather than the
                            // parser's text.
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if (listener != null) {
                                listener.onDiscoverWeeklyResponseListenerFailure("Can't get discover weekly playlist songs");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A missing connection has its own callback and never reaches the token
                        // refresh or the generic failure.
                        if (error instanceof NoConnectionError) {
                            if (listener != null) {
                                listener.networkUnavailable();
                            }
                        } else {
                            // Unlike the other three methods, this handler does not read a JSON
                            // error body, so the generic failure message here is always Volley's
                            // error text.
                            String errorString = error.toString();
                            NetworkResponse networkResponse = error.networkResponse;
                            // Only an HTTP 401 that came with a response can lead to the sneak
                            // peek callback or a token refresh; other statuses, and errors without
                            // a response, fall through to the generic failure.
                            if (networkResponse != null && networkResponse.statusCode == 401) {
                                String data = new String(networkResponse.data);
                                // The expired sneak peek message is matched in the raw body text
                                // and takes precedence over a token refresh; the return skips the
                                // generic failure so the listener hears exactly one outcome.
                                if (data.contains("Your sneak peek period has expired.")) {
                                    if (listener != null) {
                                        listener.onSneakPeekExpired();
                                    }
                                    return;
                                }
                                // With callers starting at 0, a refresh is tried while retryCount
                                // is 0 or 1; the third 401 in a row goes to the generic failure.
                                if(retryCount < 2) {
                                    //check to see if fb session is valid
                                    if (AccessToken.getCurrentAccessToken()==null || AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                        // no usable Facebook token, the token cannot be refreshed
                                        logger.error("refreshToken: Access token is empty");
                                    } else {
                                        //get new token from the back end
                                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                            // A failed refresh ends the chain with the
                                            // authentication error message instead of the original
                                            // 401 text.
                                            @Override
                                            public void OnAuthenticationFailure(String errorMessage) {
                                                logger.error("refreshToken: failed to refresh - " + errorMessage);
                                                if (listener != null) {
                                                    listener.onDiscoverWeeklyResponseListenerFailure(errorMessage);
                                                }
                                            }

                                            // The retried request builds its Authorization header
                                            // from the authentication manager's current model at
                                            // send time, which is what lets it use whatever token
                                            // the exchange produced.
                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel authModel) {
                                                //retry request
                                                getDiscoverWeeklyPlaylist(type, listener, retryCount + 1);
                                            }
                                        });
                                        // Returning here leaves the outcome to the refresh
                                        // callbacks, so the generic failure below is not also
                                        // sent.
                                        return;
                                    }
                                }
                            }
                            // Reached for errors other than 401, for 401s past the retry limit and
                            // for 401s without a usable Facebook token, where the refresh branch
                            // only logs.
                            if (listener != null) {
                                listener.onDiscoverWeeklyResponseListenerFailure(errorString);
                            }
                        }
                    }
                }) {
            // Volley asks for headers when it performs the request, so the token is read at send
            // time rather than when this object is built.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // getAuthenticationModel() must return a model at send time; the header is "Bearer
                // " followed by its access token.
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };

        // This policy governs Volley's own timeouts and resends of this same request object, and
        // is separate from the retryCount token-refresh loop.
        discoverWeeklyRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());

        // Enqueuing returns at once; the listener is called later, from Volley's response
        // delivery.
        queue.add(discoverWeeklyRequest);
    }

    /**
     * Loads the playlist with the given guid and reports either the full track list or a single
     * playable track with a skip count, depending on playlist_mode in the reply; retryCount
     * follows the same refresh rules as getDiscoverWeeklyPlaylist.
     */
    public synchronized void loadPlaylist(final String guid, final LoadPlaylistResponseListener listener, final int retryCount) {
        logger.trace("loadPlaylist");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        // guid is appended to the query without URL encoding, so it must already be URL-safe.
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/recommenderengine/load_playlist?guid=" + guid;

        StringRequest loadPlaylistRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject parentObject = new JSONObject(response);
                            String playlistMode = parentObject.getString("playlist_mode");
                            // In full mode the reply carries a songs array whose tracks are parsed
                            // without a streaming URL; in single mode it carries one song with
                            // streamingURL plus skips_left. Any other mode string matches neither
                            // branch, so no listener method is called for that reply.
                            if (playlistMode.equals("full")) {
                                JSONArray trackspJSON = parentObject.getJSONArray("songs");
                                ArrayList<TrackModel> tracks = new ArrayList<>();

                                for (int i = 0; i < trackspJSON.length(); i++) {
                                    JSONObject trackJSON = trackspJSON.getJSONObject(i);
                                    TrackModel trackModel = new TrackModel();

                                    trackModel.setNameEn(trackJSON.getString("nameEn"));
                                    trackModel.setNameAr(trackJSON.getString("nameAr"));
                                    trackModel.setAlbumNameEn(trackJSON.getString("albumNameEn"));
                                    trackModel.setAlbumNameAr(trackJSON.getString("albumNameAr"));
                                    trackModel.setCoverImage(trackJSON.getString("albumCoverURL"));
                                    trackModel.setGuid(trackJSON.getString("guid"));
                                    trackModel.setAlbumGuid(trackJSON.getString("albumGuid"));

                                    ArrayList<ArtistModel> artists = new ArrayList<>();
                                    JSONArray artistsJSON = (JSONArray) trackJSON.get("artists");

                                    for (int j = 0; j < artistsJSON.length(); j++) {
                                        JSONObject artistJSON = artistsJSON.getJSONObject(j);

                                        ArtistModel artistObject = new ArtistModel();
                                        artistObject.setNameEn(artistJSON.getString("nameEn").replace("*", ""));
                                        artistObject.setNameAr(artistJSON.getString("nameAr").replace("*", ""));
                                        artistObject.setGuid(artistJSON.getString("guid"));

                                        if (!artistObject.getNameEn().toLowerCase().equals("not available")) {
                                            artists.add(artistObject);
                                        }
                                    }

                                    trackModel.setArtists(artists);

                                    // Tracks keep the order of the songs array.
                                    tracks.add(trackModel);
                                }

                                if (listener != null) {
                                    listener.onLoadPlaylistResponseListenerSuccess(tracks);
                                }
                            } else if (playlistMode.equals("single")) {
                                // skips_left is handed to the listener unchanged, alongside the
                                // track.
                                int skipsLeft = parentObject.getInt("skips_left");
                                JSONObject trackJSON = parentObject.getJSONObject("song");
                                TrackModel trackModel = new TrackModel();

                                trackModel.setNameEn(trackJSON.getString("nameEn"));
                                trackModel.setNameAr(trackJSON.getString("nameAr"));
                                trackModel.setAlbumNameEn(trackJSON.getString("albumNameEn"));
                                trackModel.setAlbumNameAr(trackJSON.getString("albumNameAr"));
                                trackModel.setCoverImage(trackJSON.getString("albumCoverURL"));
                                // streamingURL is required here and in getPlaylistNextTrack, but
                                // not in the full list, discover weekly or preview replies;
                                // without it the whole parse fails.
                                trackModel.setStreamingURL(trackJSON.getString("streamingURL"));
                                trackModel.setGuid(trackJSON.getString("guid"));
                                trackModel.setAlbumGuid(trackJSON.getString("albumGuid"));

                                ArrayList<ArtistModel> artists = new ArrayList<>();
                                JSONArray artistsJSON = (JSONArray) trackJSON.get("artists");

                                for (int j = 0; j < artistsJSON.length(); j++) {
                                    JSONObject artistJSON = artistsJSON.getJSONObject(j);

                                    ArtistModel artistObject = new ArtistModel();
                                    artistObject.setNameEn(artistJSON.getString("nameEn").replace("*", ""));
                                    artistObject.setNameAr(artistJSON.getString("nameAr").replace("*", ""));
                                    artistObject.setGuid(artistJSON.getString("guid"));

                                    if (!artistObject.getNameEn().toLowerCase().equals("not available")) {
                                        artists.add(artistObject);
                                    }
                                }

                                trackModel.setArtists(artists);

                                if (listener != null) {
                                    // Single mode uses the two-argument success overload, so an
                                    // implementation tells the modes apart by which overload is
                                    // called.
                                    listener.onLoadPlaylistResponseListenerSuccess(trackModel, skipsLeft);
                                }
                            }
                        } catch (JSONException e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if (listener != null) {
                                // Bad replies in either mode give the same fixed message, with the
                                // parser's detail only in the log.
                                listener.onLoadPlaylistResponseListenerFailure("Can't get playlist");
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
                        } else {
                            String errorString = error.toString();
                            NetworkResponse networkResponse = error.networkResponse;
                            // Before the status check, a JSON error body replaces Volley's text:
                            // {"error":"No such playlist"} gives "No such playlist", while
                            // {"code":5} gives the whole object text {"code":5}.
                            if (networkResponse != null) {
                                if(networkResponse.data != null) {
                                    try {
                                        // convert rejects non-ASCII bytes, and the JSONObject
                                        // constructor rejects bodies that are not a JSON object,
                                        // such as an HTML error page.
                                        JSONObject errorJSONObject = new JSONObject(convert(networkResponse.data));
                                        errorString = errorJSONObject.has("error") ? errorJSONObject.getString("error") : errorJSONObject.toString();

                                    } catch (JSONException | IllegalArgumentException e) {
                                        // On either exception the trace is printed and errorString
                                        // stays as Volley's text.
                                        e.printStackTrace();
                                    }
                                }

                                // The 401 handling matches getDiscoverWeeklyPlaylist, reading the
                                // body again as a String with the platform default charset to look
                                // for the sneak peek message.
                                if (networkResponse.statusCode == 401) {
                                    String data = new String(networkResponse.data);
                                    if (data.contains("Your sneak peek period has expired.")) {
                                        if (listener != null) {
                                            listener.onSneakPeekExpired();
                                        }
                                        return;
                                    }
                                    // With callers starting at 0, at most two refresh rounds
                                    // happen before a repeated 401 reaches the failure below.
                                    if (retryCount < 2) {
                                        //check to see if fb session is valid
                                        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                            // no usable Facebook token, the token cannot be refreshed
                                            logger.error("refreshToken: Access token is empty");
                                        } else {
                                            //get new token from the back end
                                            Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                                // A failed refresh reports the authentication error
                                                // and ends the chain.
                                                @Override
                                                public void OnAuthenticationFailure(String errorMessage) {
                                                    logger.error("refreshToken: failed to refresh - " + errorMessage);
                                                    if (listener != null) {
                                                        listener.onLoadPlaylistResponseListenerFailure(errorMessage);
                                                    }
                                                }

                                                // Calls loadPlaylist again with the same guid and
                                                // listener, so the retried response goes through
                                                // this same parsing and error handling.
                                                @Override
                                                public void OnAuthenticationSuccess(AuthenticationModel authModel) {
                                                    //retry request
                                                    loadPlaylist(guid, listener, retryCount + 1);
                                                }
                                            });
                                            // Prevents a second, generic failure callback while
                                            // the refresh is still pending.
                                            return;
                                        }
                                    }
                                }
                            }
                            // errorString here is the parsed error body text when one was
                            // readable, otherwise Volley's error text.
                            if (listener != null) {
                                listener.onLoadPlaylistResponseListenerFailure(errorString);
                            }
                        }
                    }
                }) {
            // Read by Volley at send time, so retried calls carry the current token.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };

        // Volley-level resends reuse this request object and its headers logic; they do not change
        // retryCount.
        loadPlaylistRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());

        // Returns immediately; the outcome arrives through listener.
        queue.add(loadPlaylistRequest);
    }

    /**
     * Asks for the next track; no playlist guid is sent, only the skip flag and the bearer token.
     * retryCount follows the same refresh rules as the other methods.
     */
    public synchronized void getPlaylistNextTrack(final boolean skip, final NextTrackResponseListener listener, final int retryCount) {
        logger.trace("getPlaylistNextTrack");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        // String.valueOf gives "true" or "false", so the query ends in skip=true or skip=false.
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/recommenderengine/get_next_track?skip=" + String.valueOf(skip);

        StringRequest getNextTrackRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject parentObject = new JSONObject(response);
                            // skips_left and song are both required; the reply has the same shape
                            // as the single mode of loadPlaylist.
                            int skipsLeft = parentObject.getInt("skips_left");
                            JSONObject trackJSON = parentObject.getJSONObject("song");
                            TrackModel trackModel = new TrackModel();

                            trackModel.setNameEn(trackJSON.getString("nameEn"));
                            trackModel.setNameAr(trackJSON.getString("nameAr"));
                            trackModel.setAlbumNameEn(trackJSON.getString("albumNameEn"));
                            trackModel.setAlbumNameAr(trackJSON.getString("albumNameAr"));
                            trackModel.setCoverImage(trackJSON.getString("albumCoverURL"));
                            trackModel.setStreamingURL(trackJSON.getString("streamingURL"));
                            trackModel.setGuid(trackJSON.getString("guid"));
                            trackModel.setAlbumGuid(trackJSON.getString("albumGuid"));

                            ArrayList<ArtistModel> artists = new ArrayList<>();
                            JSONArray artistsJSON = (JSONArray) trackJSON.get("artists");

                            for (int j = 0; j < artistsJSON.length(); j++) {
                                JSONObject artistJSON = artistsJSON.getJSONObject(j);

                                ArtistModel artistObject = new ArtistModel();
                                artistObject.setNameEn(artistJSON.getString("nameEn").replace("*", ""));
                                artistObject.setNameAr(artistJSON.getString("nameAr").replace("*", ""));
                                artistObject.setGuid(artistJSON.getString("guid"));

                                // The same placeholder filter as the other replies applies, so the
                                // track's artist list may be empty.
                                if (!artistObject.getNameEn().toLowerCase().equals("not available")) {
                                    artists.add(artistObject);
                                }
                            }

                            trackModel.setArtists(artists);

                            if (listener != null) {
                                // Success uses a callback whose name and signature match the
                                // single-track success of LoadPlaylistResponseListener, declared
                                // separately in NextTrackResponseListener.
                                listener.onLoadPlaylistResponseListenerSuccess(trackModel, skipsLeft);
                            }
                        } catch (JSONException e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if (listener != null) {
                                // A bad reply gives the same fixed message text as loadPlaylist,
                                // but through this listener's own failure method.
                                listener.onNextTrackResponseListenerFailure("Can't get playlist");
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
                        } else {
                            String errorString = error.toString();
                            NetworkResponse networkResponse = error.networkResponse;
                            // As in loadPlaylist, a readable JSON error body replaces Volley's
                            // text; non-ASCII or non-JSON bodies leave it unchanged.
                            if (networkResponse != null) {
                                if(networkResponse.data != null) {
                                    try {
                                        JSONObject errorJSONObject = new JSONObject(convert(networkResponse.data));
                                        errorString = errorJSONObject.has("error") ? errorJSONObject.getString("error") : errorJSONObject.toString();

                                    } catch (JSONException | IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The sneak peek check runs on the raw body before any refresh, so
                                // an expired sneak peek never triggers a token exchange.
                                if (networkResponse.statusCode == 401) {
                                    String data = new String(networkResponse.data);
                                    if (data.contains("Your sneak peek period has expired.")) {
                                        if (listener != null) {
                                            listener.onSneakPeekExpired();
                                        }
                                        return;
                                    }
                                    // With callers starting at 0, only retryCount 0 and 1 try a
                                    // refresh; the next 401 reaches the failure below.
                                    if (retryCount < 2) {
                                        //check to see if fb session is valid
                                        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                            // no usable Facebook token, the token cannot be refreshed
                                            logger.error("refreshToken: Access token is empty");
                                        } else {
                                            //get new token from the back end
                                            Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                                // A failed refresh reports the authentication
                                                // message through this listener's failure method.
                                                @Override
                                                public void OnAuthenticationFailure(String errorMessage) {
                                                    logger.error("refreshToken: failed to refresh - " + errorMessage);
                                                    if (listener != null) {
                                                        listener.onNextTrackResponseListenerFailure(errorMessage);
                                                    }
                                                }

                                                // The retry keeps the same skip value, so a skip
                                                // request that hit a 401 is sent again as a skip.
                                                @Override
                                                public void OnAuthenticationSuccess(AuthenticationModel authModel) {
                                                    //retry request
                                                    getPlaylistNextTrack(skip, listener, retryCount + 1);
                                                }
                                            });
                                            // Prevents the generic failure from also firing while
                                            // the refresh is pending.
                                            return;
                                        }
                                    }
                                }
                            }
                            // Carries the parsed error body text when one was readable, otherwise
                            // Volley's error text.
                            if (listener != null) {
                                listener.onNextTrackResponseListenerFailure(errorString);
                            }
                        }
                    }
                }) {
            // Read at send time, so a retry after a refresh carries the current token.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };

        // Volley's timeout and resend policy is separate from the token-refresh retries.
        getNextTrackRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());

        // Returns at once; results come back through listener.
        queue.add(getNextTrackRequest);
    }

    /**
     * Fetches one preview track for the playlist guid; the reply is the track object itself at the
     * top level, with no streaming URL and no skip count.
     */
    public synchronized void getPlaylistPreview(final String guid, final PlaylistPreviewResponseListener listener, final int retryCount) {
        logger.trace("getPlaylistPreview");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        // guid is appended without URL encoding, so it must already be URL-safe.
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/recommenderengine/get_playlist_preview?guid=" + guid;

        StringRequest playlistPreviewRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The top-level reply object is read directly as the track, unlike the
                            // other replies, which wrap it in song.
                            JSONObject trackJSON = new JSONObject(response);
                            TrackModel trackModel = new TrackModel();

                            trackModel.setNameEn(trackJSON.getString("nameEn"));
                            trackModel.setNameAr(trackJSON.getString("nameAr"));
                            trackModel.setAlbumNameEn(trackJSON.getString("albumNameEn"));
                            trackModel.setAlbumNameAr(trackJSON.getString("albumNameAr"));
                            trackModel.setCoverImage(trackJSON.getString("albumCoverURL"));
                            trackModel.setGuid(trackJSON.getString("guid"));
                            trackModel.setAlbumGuid(trackJSON.getString("albumGuid"));

                            ArrayList<ArtistModel> artists = new ArrayList<>();
                            JSONArray artistsJSON = (JSONArray) trackJSON.get("artists");

                            for (int j = 0; j < artistsJSON.length(); j++) {
                                JSONObject artistJSON = artistsJSON.getJSONObject(j);

                                ArtistModel artistObject = new ArtistModel();
                                artistObject.setNameEn(artistJSON.getString("nameEn").replace("*", ""));
                                artistObject.setNameAr(artistJSON.getString("nameAr").replace("*", ""));
                                artistObject.setGuid(artistJSON.getString("guid"));

                                // Placeholder artists are dropped here too, leaving the list empty
                                // if all of them match.
                                if (!artistObject.getNameEn().toLowerCase().equals("not available")) {
                                    artists.add(artistObject);
                                }
                            }

                            trackModel.setArtists(artists);

                            if (listener != null) {
                                // The preview track has no streaming URL set, since the reply is
                                // not read for one.
                                listener.onPlaylistPreviewResponseListenerSuccess(trackModel);
                            }
                        } catch (JSONException e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if (listener != null) {
                                // A bad reply yields a fixed message; the raw body goes only to
                                // the log.
                                listener.onPlaylistPreviewResponseListenerFailure("Can't get playlist");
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
                        } else {
                            String errorString = error.toString();
                            NetworkResponse networkResponse = error.networkResponse;
                            // A JSON error body replaces Volley's text, using the error field when
                            // present and the whole object text otherwise.
                            if (networkResponse != null) {
                                if(networkResponse.data != null) {
                                    try {
                                        JSONObject errorJSONObject = new JSONObject(convert(networkResponse.data));
                                        errorString = errorJSONObject.has("error") ? errorJSONObject.getString("error") : errorJSONObject.toString();

                                    } catch (JSONException | IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The 401 branch checks for the sneak peek message first, then
                                // tries a token refresh.
                                if (networkResponse.statusCode == 401) {
                                    String data = new String(networkResponse.data);
                                    if (data.contains("Your sneak peek period has expired.")) {
                                        if (listener != null) {
                                            listener.onSneakPeekExpired();
                                        }
                                        return;
                                    }
                                    // With callers starting at 0, at most two refresh rounds
                                    // happen before a repeated 401 is reported as a failure.
                                    if (retryCount < 2) {
                                        //check to see if fb session is valid
                                        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                            // no usable Facebook token, the token cannot be refreshed
                                            logger.error("refreshToken: Access token is empty");
                                        } else {
                                            //get new token from the back end
                                            Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                                // A failed refresh ends the chain with the
                                                // authentication error message.
                                                @Override
                                                public void OnAuthenticationFailure(String errorMessage) {
                                                    logger.error("refreshToken: failed to refresh - " + errorMessage);
                                                    if (listener != null) {
                                                        listener.onPlaylistPreviewResponseListenerFailure(errorMessage);
                                                    }
                                                }

                                                // The retry reuses the same guid and listener, so
                                                // its outcome reaches the original caller.
                                                @Override
                                                public void OnAuthenticationSuccess(AuthenticationModel authModel) {
                                                    //retry request
                                                    getPlaylistPreview(guid, listener, retryCount + 1);
                                                }
                                            });
                                            // Keeps the generic failure from also being sent while
                                            // the refresh is pending.
                                            return;
                                        }
                                    }
                                }
                            }
                            // Carries the parsed error body text when one was readable, otherwise
                            // Volley's error text.
                            if (listener != null) {
                                listener.onPlaylistPreviewResponseListenerFailure(errorString);
                            }
                        }
                    }
                }) {
            // Read by Volley when the request is performed, so the token is current at send time.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };

        // Governs Volley's own timeouts and resends, separate from retryCount.
        playlistPreviewRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());

        // Returns immediately; the result is delivered later through listener.
        queue.add(playlistPreviewRequest);
    }

    /**
     * Callbacks for loadPlaylist: the two-argument success comes from single mode and the list
     * success from full mode. Each call chain, retries included, ends in at most one of these
     * methods.
     */
    public interface LoadPlaylistResponseListener {
        void onLoadPlaylistResponseListenerSuccess(TrackModel trackModel, int skipsLeft);
        void onLoadPlaylistResponseListenerSuccess(ArrayList<TrackModel> tracks);
        void onLoadPlaylistResponseListenerFailure(String errorMessage);
        void onSneakPeekExpired();
        void networkUnavailable();
    }

    /**
     * Callbacks for getPlaylistNextTrack; the success method shares its name and signature with
     * the single-track success of LoadPlaylistResponseListener, so one class implementing both
     * interfaces handles both with one method.
     */
    public interface NextTrackResponseListener {
        void onLoadPlaylistResponseListenerSuccess(TrackModel trackModel, int skipsLeft);
        void onNextTrackResponseListenerFailure(String errorMessage);
        void onSneakPeekExpired();
        void networkUnavailable();
    }

    /**
     * Callbacks for getPlaylistPreview; success carries one track without a streaming URL or skip
     * count.
     */
    public interface PlaylistPreviewResponseListener {
        void onPlaylistPreviewResponseListenerSuccess(TrackModel trackModel);
        void onPlaylistPreviewResponseListenerFailure(String errorMessage);
        void onSneakPeekExpired();
        void networkUnavailable();
    }

    /**
     * Callbacks for getDiscoverWeeklyPlaylist. In all four interfaces, networkUnavailable is
     * called only for NoConnectionError; timeouts and server errors go to the failure method.
     */
    public interface DiscoverWeeklyResponseListener {
        void onDiscoverWeeklyResponseListenerSuccess(ArrayList<DiscoverWeeklyTrackModel> tracks);
        void onDiscoverWeeklyResponseListenerFailure(String errorMessage);
        void onSneakPeekExpired();
        void networkUnavailable();
    }
}
