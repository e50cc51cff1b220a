/*
 * Keeps the signed-in user's saved playlist in memory and exchanges it with the back-end's
 * saved-playlist endpoints through Volley. Four fetch methods each fill one in-memory list and
 * hand it to a typed listener: a single page of tracks, or the whole set of albums, performers,
 * stations or recommender-engine stations. Two write methods add or remove items chosen by a TYPE_
 * code. Each method builds a StringRequest whose headers carry a bearer token, enqueues it on the
 * shared queue, and gets its result later through anonymous Volley callbacks that share one error
 * path: no connection, an expired sneak peek, a 401 that exchanges tokens and calls the same
 * method again with retries + 1, or a plain failure message. The lists are cleared and refilled in
 * place and handed out by reference, so holders of a list see every later fetch of that view.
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
import com.zalrodor.components.models.SavedAlbumModel;
import com.zalrodor.components.models.SavedPerformerModel;
import com.zalrodor.components.models.SavedStationModel;
import com.zalrodor.components.models.SavedTrackModel;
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
 * Singleton class to manage fetching the user's saved playlist from the server, in different views (songs/albums/performers/stations).
 * The songs are retrieved page by page from the back-end service, while albums/performers/stations are retrieved in bulk at once.
 *
 * Also it manages add/delete operations to the saved playlist (all types)
 */
public class SavedPlaylistManager {

    private static final Logger logger = LoggerFactory.getLogger(SavedPlaylistManager.class);
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares this one instance and its five lists.
     */
    private static volatile SavedPlaylistManager _spm = new SavedPlaylistManager();
    /**
     * Holds only the most recently fetched page of tracks. Each successful getSavedPlaylistTracks
     * clears it before refilling, so earlier pages are not accumulated here; a caller that pages
     * must keep its own copy.
     */
    private ArrayList<SavedTrackModel> songs = new ArrayList<>();
    /**
     * Filled with every saved album by getSavedPlaylistAlbums. The field is only cleared and
     * refilled, never reassigned, so the reference handed out by getAlbums stays the live list.
     */
    private ArrayList<SavedAlbumModel> albums = new ArrayList<>();
    /**
     * Filled with every saved performer by getSavedPlaylistPerformers, cleared and refilled in
     * place on each successful response.
     */
    private ArrayList<SavedPerformerModel> performers = new ArrayList<>();
    /**
     * Filled with every saved station by getSavedPlaylistStations, cleared and refilled in place
     * on each successful response.
     */
    private ArrayList<SavedStationModel> stations = new ArrayList<>();
    /**
     * Recommender-engine stations are stored as SavedTrackModel, parsed with the same keys as a
     * non-full track item, which is why convertSavedModelToGuidArray casts them to
     * SavedTrackModel.
     */
    private ArrayList<SavedTrackModel> recEngStations = new ArrayList<>();
    /**
     * Type codes taken by addSavedPlaylistItems, deleteSavedPlaylistItem and
     * convertSavedModelToGuidArray. In the writers each code picks the URL path segment (tracks,
     * albums, performers, stations, rec_eng_stations). In the converter it picks the model class
     * to cast to. Any other value makes the writers fail at once with "unknown type".
     */
    public static final int TYPE_TRACK = 0,
            TYPE_ALBUM = 1,
            TYPE_PERFORMER = 2,
            TYPE_STATION = 3,
            TYPE_REC_ENG_STATION = 4;

    /**
     * Retrieves the Saved Playlist manager instance
     *
     * @return the shared instance
     */
    public static SavedPlaylistManager getInstance() {

        // Returns the instance created at class load. The field is assigned only there, so every
        // call returns the same object.
        synchronized (_spm) {
            return _spm;
        }
    }

    /**
     * Fetches the playlist songs from the server
     *
     * @param full     whether full track details are requested
     * @param page     page number to fetch
     * @param listener to listen to the success/failure of the call
     * @param retries  current retry number in case of token refreshing
     */
    public synchronized void getSavedPlaylistTracks(final boolean full, int page, final SavedPlaylistTracksResponseListener listener, final int retries) {

        logger.trace("getSavedPlaylist");

        // The request runs asynchronously after queue.add, so this synchronized method returns
        // before any callback fires. The callbacks that clear and refill songs run later, outside
        // this method's lock.
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        // Example: full=true, page=2 gives base + "/my/savedplaylist/tracks?full=true&page=2",
        // since string concatenation writes the boolean as true or false. The page is not
        // range-checked here; the server's current_page and total_pages tell the caller where it
        // stands.
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/savedplaylist/tracks?full=" + full + "&page=" + page;

        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                try {

                    // The body must be a JSON object holding a "saved_list" array. Any missing key
                    // or wrong type throws JSONException, which ends in the failure callback
                    // below.
                    JSONObject resObj = new JSONObject(response);

                    JSONArray array = resObj.getJSONArray("saved_list");
                    // Cleared only after "saved_list" has been found, so a body without it leaves
                    // the previous page untouched. A parse error later in the loop leaves songs
                    // holding the items parsed before it.
                    songs.clear();

                    // iterate through the tracks
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject object = array.getJSONObject(i);
                        final SavedTrackModel sModel = new SavedTrackModel();

                        // get details of the track

                        // check if it needs full details
                        if (!full) {
                            // Non-full items are flat, with snake_case keys at the item level and
                            // no album name or album guid, so those model fields keep whatever
                            // defaults SavedTrackModel gives them.
                            sModel.setNameEn(object.getString("name_en"));
                            sModel.setNameAr(object.getString("name_ar"));
                            sModel.setCoverImage(object.getString("albumCoverURL"));
                            sModel.setGuid(object.getString("guid"));

                            JSONArray arr = (JSONArray) object.get("artists");
                            final ArrayList<ArtistModel> artists = new ArrayList<>();

                            // get artists for each track
                            for (int y = 0; y < arr.length(); y++) {

                                JSONObject object_model = arr.getJSONObject(y);
                                ArtistModel model = new ArtistModel();

                                // Every "*" is removed from both artist names, so "Name*" becomes
                                // "Name". Every artist is kept in this branch, with no name-based
                                // filtering.
                                model.setNameEn(object_model.getString("nameEn").replace("*", ""));
                                model.setNameAr(object_model.getString("nameAr").replace("*", ""));
                                model.setGuid(object_model.getString("guid"));
                                artists.add(model);
                            }

                            sModel.setArtists(artists);
                        } else {

                            // Full items nest the track under "song" and use camelCase keys,
                            // adding album names and the album guid. A response whose items lack
                            // "song" fails the whole parse.
                            JSONObject objectS = object.getJSONObject("song");
                            sModel.setNameEn(objectS.getString("nameEn"));
                            sModel.setNameAr(objectS.getString("nameAr"));
                            sModel.setAlbumNameEn(objectS.getString("albumNameEn"));
                            sModel.setAlbumNameAr(objectS.getString("albumNameAr"));
                            sModel.setCoverImage(objectS.getString("albumCoverURL"));
                            sModel.setGuid(objectS.getString("guid"));
                            sModel.setAlbumGuid(objectS.getString("albumGuid"));

                            JSONArray arr = (JSONArray) objectS.get("artists");
                            final ArrayList<ArtistModel> artists = new ArrayList<>();

                            // iterate through artists for that track
                            for (int y = 0; y < arr.length(); y++) {

                                JSONObject object_model = arr.getJSONObject(y);
                                ArtistModel model = new ArtistModel();

                                model.setNameEn(object_model.getString("nameEn").replace("*", ""));
                                model.setNameAr(object_model.getString("nameAr").replace("*", ""));
                                model.setGuid(object_model.getString("guid"));

                                // Only in the full branch, an artist whose English name equals
                                // "not available" in any letter case, such as "Not Available", is
                                // dropped. A track can therefore end up with an empty artist list.
                                if (!model.getNameEn().toLowerCase().equals("not available"))
                                    artists.add(model);
                            }

                            sModel.setArtists(artists);
                        }

                        // Models are added in response order, so songs keeps the server's ordering
                        // for this page.
                        songs.add(sModel);

                    } // loop through songs

                    // The page counters are read only when a listener exists. If either key is
                    // missing, the JSONException reaches the failure callback even though songs
                    // has already been refilled.
                    if (listener != null) {

                        // get current page and total number of pages from the server
                        int currentPage = resObj.getInt("current_page");
                        int totalPages = resObj.getInt("total_pages");
                        // The listener receives the manager's own songs list, not a copy, so its
                        // contents change when the next page is fetched. The arguments are passed
                        // as (list, total pages, current page).
                        listener.onSavedPlaylistResponseListenerSuccess(songs, totalPages, currentPage);
                    }

                } catch (JSONException e) {
                    // Parse failures are reported to analytics and logged with the raw body. The
                    // listener gets a fixed message rather than the exception text.
                    Managers.getAnalyticsManager().trackException("Failed to parse response");
                    logger.error("failed to parse response " + response.toString());

                    if (listener != null)
                        listener.onSavedPlaylistResponseListenerFailure("Can't get saved playlist songs");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A NoConnectionError means the request never reached the server. It goes straight
                // to networkUnavailable with no token refresh or retry, before any status code is
                // examined.
                if (error instanceof NoConnectionError) {
                    listener.networkUnavailable();
                    return;
                }

                // Default failure message, used for any error that does not leave through an
                // earlier return: statuses other than 401, errors without a network response, and
                // a 401 whose retries or token have run out.
                String responseMsg = error.toString();

                // Errors such as timeouts carry no networkResponse, so they skip the status checks
                // and report error.toString().
                if (error.networkResponse != null) {

                    // if the token expired
                    if (error.networkResponse.statusCode == 401) {
                        // The 401 body is decoded with the platform default charset and searched
                        // for a fixed sneak-peek sentence. Only that text separates an ended trial
                        // from an expired token.
                        String errorDetails = new String(error.networkResponse.data);
                        if (errorDetails.contains("Your sneak peek period has expired.")) {
                            // With a null listener this return is not reached. The final failure
                            // call is guarded too, so nothing is reported in that case.
                            if (listener != null) {
                                listener.onSneakPeekExpired();
                                return;
                            }
                        } else {
                            // refresh the token and try again
                            if (retries < 2) {

                                // Worked example for a call started with retries 0: a 401
                                // refreshes and calls again with 1, a second 401 refreshes and
                                // calls again with 2, and a third 401 fails with error.toString().
                                // That is at most two refreshes and three requests per original
                                // call. A refresh also needs a non-null, non-empty Facebook SDK
                                // access token.
                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {

                                    // The current SDK token is traded for a new back-end token by
                                    // the authentication manager. The request is not resent as is:
                                    // this method is called again, building a new request whose
                                    // getHeaders reads whatever token the authentication model
                                    // then holds.
                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authModel) {
                                            // after refreshing corresponding token, re-try to fetch the list
                                            getSavedPlaylistTracks(full, page, listener, retries + 1);
                                        }

                                        // On a failed exchange the listener receives the
                                        // exchange's own message instead of the original 401 text.
                                        @Override
                                        public void OnAuthenticationFailure(String msg) {
                                            // On a failed refresh this logs and reports the
                                            // failure to the listener.
                                            logger.error("refreshToken: failed to refresh - " + msg);
                                            if (listener != null)
                                                listener.onSavedPlaylistResponseListenerFailure(msg);
                                        }
                                    });
                                    // Returning here keeps the generic failure below from also
                                    // firing while the exchange is pending. The outcome then comes
                                    // only from the two callbacks above.
                                    return;
                                }
                                // Reached when the SDK token is null or empty. Control falls
                                // through to the failure call with the 401's error text.
                                logger.error("refreshToken: Access token is empty");
                            }
                        }
                    }
                }

                if (listener != null)
                    listener.onSavedPlaylistResponseListenerFailure(responseMsg);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley calls getHeaders when it sends the request, so the bearer token is read
                // at send time rather than when the request is built.
                Map<String, String> p = new HashMap<>();
                p.put("Accept", "application/json");
                p.put("Content-Type", "application/x-www-form-urlencoded");
                // Access-Token
                p.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return p;
            }
        };
        // Uses RequestManager's shared retry policy, unlike the album, performer and station
        // fetchers, which set a zero-retry policy. Any resends under that policy are separate from
        // the retries argument, which counts only token refreshes.
        sr.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(sr);
    }

    /**
     * Fetches user saved playlist albums
     *
     * @param listener to listen to the success/failure of the call
     * @param retries  current retry number in case of token refreshing
     */
    public synchronized void getSavedPlaylistAlbums(final SavedPlaylistAlbumsResponseListener listener, final int retries) {

        logger.trace("getSavedPlaylistAlbums");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        // No query parameters are sent. The server returns every saved album at once, with no
        // paging.
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/savedplaylist/albums";

        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                try {

                    JSONObject resObj = new JSONObject(response);

                    JSONArray array = resObj.getJSONArray("saved_list");
                    // Cleared only after "saved_list" is found. As with tracks, a parse error
                    // partway through leaves the albums read so far.
                    albums.clear();

                    // iterate through albums
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject object = array.getJSONObject(i);
                        final SavedAlbumModel sModel = new SavedAlbumModel();

                        // get album related details
                        sModel.setNameEn(object.getString("name_en"));
                        sModel.setNameAr(object.getString("name_ar"));
                        sModel.setCoverImage(object.getString("albumCoverURL"));
                        sModel.setGuid(object.getString("guid"));
                        // The server-supplied "group" is kept on each album.
                        // deleteSavedPlaylistItem and addSavedPlaylistItems take a group value
                        // with the guids.
                        sModel.setGroup(object.getString("group"));

                        JSONArray arr = (JSONArray) object.get("artists");
                        final ArrayList<ArtistModel> artists = new ArrayList<>();

                        // iterate through the artists of the album
                        for (int y = 0; y < arr.length(); y++) {

                            JSONObject object_model = arr.getJSONObject(y);
                            ArtistModel model = new ArtistModel();

                            // Artist names lose every "*", as in the track parser. No "not
                            // available" filter applies to albums.
                            model.setNameEn(object_model.getString("nameEn").replace("*", ""));
                            model.setNameAr(object_model.getString("nameAr").replace("*", ""));
                            model.setGuid(object_model.getString("guid"));
                            artists.add(model);
                        }

                        sModel.setArtists(artists);

                        albums.add(sModel);

                    } // albums loop

                    // The listener receives the live albums list, which the next successful album
                    // fetch clears and refills.
                    if (listener != null)
                        listener.onSavedPlaylistResponseListenerSuccess(albums);

                } catch (JSONException e) {
                    // The fixed failure message names albums. Analytics and the log receive the
                    // same record as for the other fetchers.
                    Managers.getAnalyticsManager().trackException("Failed to parse response");
                    logger.error("failed to parse response " + response.toString());

                    if (listener != null)
                        listener.onSavedPlaylistResponseListenerFailure("Can't get saved playlist albums");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Same error path as getSavedPlaylistTracks: no connection, then sneak-peek text
                // on a 401, then up to two token refreshes, then the Volley error text.
                if (error instanceof NoConnectionError) {
                    listener.networkUnavailable();
                    return;
                }

                String responseMsg = error.toString();

                if (error.networkResponse != null) {

                    // if the token expired, refresh and re-try
                    if (error.networkResponse.statusCode == 401) {
                        // Decoded and searched for the sneak-peek sentence. Any other 401 body is
                        // treated as an expired back-end token.
                        String errorDetails = new String(error.networkResponse.data);
                        if (errorDetails.contains("Your sneak peek period has expired.")) {
                            if (listener != null) {
                                listener.onSneakPeekExpired();
                                return;
                            }
                        } else {
                            // refresh the token and try again
                            if (retries < 2) {

                                // Refresh needs a non-null, non-empty SDK token and retries below
                                // 2. Otherwise control falls through to the failure call after
                                // logging.
                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {

                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authModel) {
                                            // Rebuilds the album request with retries + 1, so
                                            // headers carry the token the authentication model
                                            // holds after the exchange.
                                            getSavedPlaylistAlbums(listener, retries + 1);
                                        }

                                        @Override
                                        public void OnAuthenticationFailure(String msg) {
                                            logger.error("refreshToken: failed to refresh - " + msg);
                                            if (listener != null)
                                                listener.onSavedPlaylistResponseListenerFailure(msg);
                                        }
                                    });
                                    // Ends this error callback so the result comes only from the
                                    // exchange callbacks.
                                    return;
                                }
                                logger.error("refreshToken: Access token is empty");
                            }
                        }
                    }
                }

                if (listener != null)
                    listener.onSavedPlaylistResponseListenerFailure(responseMsg);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> p = new HashMap<>();
                p.put("Accept", "application/json");
                p.put("Content-Type", "application/x-www-form-urlencoded");
                // Access-Token
                p.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return p;
            }
        };
        // no timeout and no retries
        sr.setRetryPolicy(new DefaultRetryPolicy(0, 0, 0.0F));
        // With zero retries Volley makes a single attempt, so a timeout or server error reaches
        // onErrorResponse at once. Only the 401 path above sends the request again.
        queue.add(sr);
    }

    /**
     * Fetches saved playlist performers from server
     *
     * @param listener to listen to the success/failure of the call
     * @param retries  current retry number in case of token refreshing
     */
    public synchronized void getSavedPlaylistPerformers(final SavedPlaylistPerformersResponseListener listener, final int retries) {

        logger.trace("getSavedPlaylistPerformers");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        // Performers are fetched in one request with no paging or language parameter.
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/savedplaylist/performers";

        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                try {

                    JSONObject resObj = new JSONObject(response);

                    JSONArray array = resObj.getJSONArray("saved_list");
                    // Cleared after "saved_list" is found. A parse error partway through leaves
                    // the performers read so far.
                    performers.clear();

                    // iterate through the performers
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject object = array.getJSONObject(i);
                        final SavedPerformerModel sModel = new SavedPerformerModel();

                        // Performers have no nested artist list, so "*" is stripped from the
                        // performer's own names. For example, "Name*" becomes "Name".
                        sModel.setNameEn(object.getString("name_en").replace("*", ""));
                        sModel.setNameAr(object.getString("name_ar").replace("*", ""));
                        // The image comes from "performerImageURL", unlike the album-cover key
                        // used by tracks and albums.
                        sModel.setCoverImage(object.getString("performerImageURL"));
                        sModel.setGuid(object.getString("guid"));
                        // Each performer keeps its server-supplied group for later add or delete
                        // calls.
                        sModel.setGroup(object.getString("group"));

                        performers.add(sModel);

                    } // loop through the performers

                    // Hands the live performers list to the listener.
                    if (listener != null)
                        listener.onSavedPlaylistResponseListenerSuccess(performers);

                } catch (JSONException e) {
                    Managers.getAnalyticsManager().trackException("Failed to parse response");
                    logger.error("failed to parse response " + response.toString());

                    if (listener != null)
                        listener.onSavedPlaylistResponseListenerFailure("Can't get saved playlist performers");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error instanceof NoConnectionError) { //in case of network error
                    listener.networkUnavailable();
                    return;
                }

                // Used unless a 401 is resolved by sneak-peek handling or a token refresh.
                String responseMsg = error.toString();

                if (error.networkResponse != null) {

                    // the token expired
                    if (error.networkResponse.statusCode == 401) {
                        // A 401 body containing the sneak-peek sentence ends the call through
                        // onSneakPeekExpired. Any other 401 may trigger a refresh.
                        String errorDetails = new String(error.networkResponse.data);
                        if (errorDetails.contains("Your sneak peek period has expired.")) {
                            if (listener != null) { //call in case of sneakPeek
                                listener.onSneakPeekExpired();
                                return;
                            }
                        } else {
                            // refresh the token and try again
                            if (retries < 2) {

                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {

                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authModel) {
                                            // Starts a new performers request with retries + 1. A
                                            // call started at 0 stops refreshing after the second
                                            // refresh.
                                            getSavedPlaylistPerformers(listener, retries + 1);
                                        }

                                        @Override
                                        public void OnAuthenticationFailure(String msg) {
                                            logger.error("refreshToken: failed to refresh - " + msg);
                                            if (listener != null)
                                                listener.onSavedPlaylistResponseListenerFailure(msg);
                                        }
                                    });
                                    return;
                                }
                                // Logged when no usable SDK token exists. The listener then gets
                                // the 401's error text.
                                logger.error("refreshToken: Access token is empty");
                            }
                        }
                    }
                }

                if (listener != null)
                    listener.onSavedPlaylistResponseListenerFailure(responseMsg);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> p = new HashMap<>();
                p.put("Accept", "application/json");
                p.put("Content-Type", "application/x-www-form-urlencoded");
                // Access-Token
                p.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return p;
            }
        };
        // no timeout and no retries
        sr.setRetryPolicy(new DefaultRetryPolicy(0, 0, 0.0F));
        // Single attempt, as for albums. Failures are not resent except through the 401 refresh
        // path.
        queue.add(sr);
    }

    /**
     * Fetches saved playlist rec engine stations
     *
     * @param listener to listen to the success/failure of the call
     * @param retries  current retry number in case of token refreshing
     */
    public synchronized void getSavedPlaylistRecommenderEngineStations(final SavedPlaylistRecommenderEngineStationsResponseListener listener, final int retries) {

        logger.trace("getSavedPlaylistRecommenderEngineStations");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        // Adds the app's language code from preferences as "lang". For a code such as en the URL
        // ends "/rec_eng_stations?lang=en", so the server can answer in that language.
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/savedplaylist/rec_eng_stations?lang="+ Managers.getPreferencesManager().getApplicationLanguageCode();

        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                try {

                    JSONObject resObj = new JSONObject(response);

                    JSONArray array = resObj.getJSONArray("saved_list");
                    // Cleared only after "saved_list" is found. Partial results remain if a later
                    // item fails to parse.
                    recEngStations.clear();

                    // iterate through stations
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject object = array.getJSONObject(i);
                        // Each station is parsed as a SavedTrackModel with the same flat keys as a
                        // non-full track: name_en, name_ar, albumCoverURL, guid and artists.
                        final SavedTrackModel sModel = new SavedTrackModel();

                        sModel.setNameEn(object.getString("name_en"));
                        sModel.setNameAr(object.getString("name_ar"));
                        sModel.setCoverImage(object.getString("albumCoverURL"));
                        sModel.setGuid(object.getString("guid"));

                        JSONArray arr = (JSONArray) object.get("artists");
                        final ArrayList<ArtistModel> artists = new ArrayList<>();

                        // iterate through artists for that station
                        for (int y = 0; y < arr.length(); y++) {

                            JSONObject object_model = arr.getJSONObject(y);
                            ArtistModel model = new ArtistModel();

                            // Artist names lose every "*". No artist is filtered out here.
                            model.setNameEn(object_model.getString("nameEn").replace("*", ""));
                            model.setNameAr(object_model.getString("nameAr").replace("*", ""));
                            model.setGuid(object_model.getString("guid"));

                            artists.add(model);
                        }

                        sModel.setArtists(artists);

                        recEngStations.add(sModel);

                    } // stations loop

                    // Hands the live recEngStations list to the listener.
                    if (listener != null)
                        listener.onSavedPlaylistResponseListenerSuccess(recEngStations);

                } catch (JSONException e) {
                    // Fixed failure message after reporting to analytics and logging the raw body.
                    Managers.getAnalyticsManager().trackException("Failed to parse response");
                    logger.error("failed to parse response " + response.toString());

                    if (listener != null)
                        listener.onSavedPlaylistResponseListenerFailure("Can't get saved playlist stations");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // No connection goes straight to networkUnavailable, with no retry.
                if (error instanceof NoConnectionError) {
                    listener.networkUnavailable();
                    return;
                }

                String responseMsg = error.toString();

                if (error.networkResponse != null) {

                    // token expired
                    if (error.networkResponse.statusCode == 401) {
                        String errorDetails = new String(error.networkResponse.data);
                        // The sneak-peek sentence in a 401 body ends the call through
                        // onSneakPeekExpired.
                        if (errorDetails.contains("Your sneak peek period has expired.")) {
                            if (listener != null) {
                                listener.onSneakPeekExpired();
                                return;
                            }
                        } else {
                            // refresh the token and try again
                            if (retries < 2) {

                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {

                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authModel) {
                                            // Rebuilds the request with retries + 1. The lang
                                            // parameter is read from preferences again on this new
                                            // call.
                                            getSavedPlaylistRecommenderEngineStations(listener, retries + 1);
                                        }

                                        @Override
                                        public void OnAuthenticationFailure(String msg) {
                                            logger.error("refreshToken: failed to refresh - " + msg);
                                            if (listener != null)
                                                listener.onSavedPlaylistResponseListenerFailure(msg);
                                        }
                                    });
                                    return;
                                }
                                // Reached without a usable SDK token. The listener gets the Volley
                                // error text.
                                logger.error("refreshToken: Access token is empty");
                            }
                        }
                    }
                }

                if (listener != null)
                    listener.onSavedPlaylistResponseListenerFailure(responseMsg);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> p = new HashMap<>();
                p.put("Accept", "application/json");
                p.put("Content-Type", "application/x-www-form-urlencoded");
                // Access-Token
                p.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return p;
            }
        };
        // no timeout and no retries
        sr.setRetryPolicy(new DefaultRetryPolicy(0, 0, 0.0F));
        // Single attempt with the zero-retry policy.
        queue.add(sr);
    }

    /**
     * Fetches station saved playlist from the server
     *
     * @param listener to listen to the success/failure of the call
     * @param retries  current retry number in case of token refreshing
     */
    public synchronized void getSavedPlaylistStations(final SavedPlaylistStationsResponseListener listener, final int retries) {

        logger.trace("getSavedPlaylistStations");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        // Sends the preferred language code as "lang", just as the recommender-engine station
        // fetch does.
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/savedplaylist/stations?lang="+Managers.getPreferencesManager().getApplicationLanguageCode();

        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                try {

                    JSONObject respObj = new JSONObject(response);
                    JSONArray array = respObj.getJSONArray("saved_list");
                    // Cleared once "saved_list" is present. Items parsed before a failure stay in
                    // the list.
                    stations.clear();

                    // parse stations
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        final SavedStationModel sModel = new SavedStationModel();

                        // Station items carry a plain "name" as well as the English and Arabic
                        // names, a cover under "stationCoverURL", a numeric "id" read with getInt,
                        // and "is_skippable" read with getBoolean. Any missing or mistyped key
                        // aborts the whole parse.
                        sModel.setName(object.getString("name"));
                        sModel.setNameEn(object.getString("name_en"));
                        sModel.setNameAr(object.getString("name_ar"));
                        sModel.setCoverImage(object.getString("stationCoverURL"));
                        sModel.setGuid(object.getString("guid"));
                        sModel.setGroup(object.getString("group"));
                        sModel.setStationId(object.getInt("id"));
                        sModel.setSkippable(object.getBoolean("is_skippable"));

                        stations.add(sModel);
                    }

                    // Hands the live stations list to the listener.
                    if (listener != null)
                        listener.onSavedPlaylistResponseListenerSuccess(stations);

                } catch (JSONException e) {
                    Managers.getAnalyticsManager().trackException("Failed to parse response");
                    logger.error("failed to parse response " + response.toString());

                    if (listener != null)
                        listener.onSavedPlaylistResponseListenerFailure("Can't get saved playlist performers");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // No connection goes straight to networkUnavailable, with no retry.
                if (error instanceof NoConnectionError) {
                    listener.networkUnavailable();
                    return;
                }

                String responseMsg = error.toString();

                if (error.networkResponse != null) {

                    // if token expired, refresh and re-try
                    if (error.networkResponse.statusCode == 401) {
                        String errorDetails = new String(error.networkResponse.data);
                        // The sneak-peek sentence in a 401 body ends the call through
                        // onSneakPeekExpired.
                        if (errorDetails.contains("Your sneak peek period has expired.")) {
                            if (listener != null) {
                                listener.onSneakPeekExpired();
                                return;
                            }
                        } else {
                            // refresh the token and try again
                            if (retries < 2) {

                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {

                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authModel) {
                                            // Starts a new stations request with retries + 1 after
                                            // a successful token exchange.
                                            getSavedPlaylistStations(listener, retries + 1);
                                        }

                                        @Override
                                        public void OnAuthenticationFailure(String msg) {
                                            logger.error("refreshToken: failed to refresh - " + msg);
                                            if (listener != null)
                                                listener.onSavedPlaylistResponseListenerFailure(msg);
                                        }
                                    });
                                    return;
                                }
                                // Reached without a usable SDK token. The listener gets the Volley
                                // error text.
                                logger.error("refreshToken: Access token is empty");
                            }
                        }
                    }
                }

                if (listener != null)
                    listener.onSavedPlaylistResponseListenerFailure(responseMsg);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> p = new HashMap<>();
                p.put("Accept", "application/json");
                p.put("Content-Type", "application/x-www-form-urlencoded");
                // Access-Token
                p.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return p;
            }
        };
        // no timeout and no retries
        sr.setRetryPolicy(new DefaultRetryPolicy(0, 0, 0.0F));
        // Single attempt with the zero-retry policy.
        queue.add(sr);
    }

    /**
     * Adds items in the list by group type (tracks, albums, performers, stations) to the saved playlist of the user
     *
     * @param type     item group type (per TYPE_X)
     * @param group    property returned by the server
     * @param guids    list of item guids
     * @param listener to listen to the success/failure sub-calls
     * @param retries  current sub-retry number according to the authorization status
     */
    public synchronized void addSavedPlaylistItems(final int type, final String group, final String[] guids, final SavedPlaylistItemsPostListener listener, final int retries) {

        logger.trace("addSavedPlaylistItems");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();

        // The collection path is completed by the type switch below. The items themselves travel
        // in the request body.
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/savedplaylist/";

        // each type has a target url component
        switch (type) {
            case TYPE_TRACK:
                url += "tracks";
                break;

            case TYPE_ALBUM:
                url += "albums";
                break;

            case TYPE_PERFORMER:
                url += "performers";
                break;

            case TYPE_STATION:
                url += "stations";
                break;

            case TYPE_REC_ENG_STATION:
                url += "rec_eng_stations";
                break;

            // Any code outside 0 to 4, such as 5, reports "unknown type" and returns before a
            // request is built or enqueued.
            default:
                listener.onSavedPlaylistPostListenerFailure("unknown type");
                return;
        }

        // POSTs to the type's collection path. The guids and group go in the JSON body built by
        // getBody, not in the URL.
        final StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {

                // The response body is ignored, so any successful response counts as success and
                // nothing is re-fetched here.
                if (listener != null)
                    listener.onSavedPlaylistPostListenerSuccess();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // No connection goes straight to networkUnavailable, with no retry.
                if (error instanceof NoConnectionError) { //in case of network error
                    listener.networkUnavailable();
                    return;
                }

                // Starts empty and stays "" for any response that is not a 403 and does not end
                // earlier. A 500, or a 401 whose retries have run out, therefore reports an empty
                // message. Errors without a network response use error.toString() instead.
                String responseMsg = "";

                if (error.networkResponse != null) {

                    // A 403 carries a JSON body whose "detail" text becomes the failure message.
                    // If the body is not JSON or lacks "detail", the message stays "JSON
                    // exception".
                    if (error.networkResponse.statusCode == 403) {
                        final String json = new String(error.networkResponse.data);
                        responseMsg = "JSON exception";

                        try {
                            // use the error details from the server as the failure message
                            JSONObject jobj = new JSONObject(json);
                            responseMsg = jobj.getString("detail");
                        } catch (JSONException e) {

                        }

                    } else if (error.networkResponse.statusCode == 401) {
                        // The 401 handling matches the fetchers: the sneak-peek sentence ends the
                        // call, and any other 401 may refresh the token.
                        if (new String(error.networkResponse.data).contains("Your sneak peek period has expired.")) {
                            if (listener != null) { //call in case of sneakPeek
                                listener.onSneakPeekExpired();
                                return;
                            }
                        } else {
                            // refresh the token and try again
                            if (retries < 2) {

                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {

                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {

                                        // The retry passes the same type, group and guids again,
                                        // so getBody rebuilds an identical payload with the new
                                        // token in the headers.
                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authModel) {
                                            // after refreshing corresponding token, re-try to add to the list
                                            addSavedPlaylistItems(type, group, guids, listener, retries + 1);
                                        }

                                        @Override
                                        public void OnAuthenticationFailure(String msg) {
                                            // The listener gets the exchange's message, not the
                                            // 401 text.
                                            logger.error("refreshToken: failed to refresh - " + msg);
                                            if (listener != null)
                                                listener.onSavedPlaylistPostListenerFailure(msg);
                                        }
                                    });
                                    // Stops here so no failure is reported while the exchange is
                                    // pending.
                                    return;
                                }
                                logger.error("refreshToken: Access token is empty");
                            }
                        }
                    }

                } else {

                    // No network response, as with a timeout, so Volley's error text is the
                    // message.
                    responseMsg = error.toString();
                }

                if (listener != null)
                    listener.onSavedPlaylistPostListenerFailure(responseMsg);
            }
        }) {

            @Override
            public byte[] getBody() {

                // Example: guids {"a","b"} with group "g" gives {"guids":["a","b"],"group":"g"}.
                // An empty guids array still sends "guids":[].
                JSONObject json = new JSONObject();
                JSONArray array = new JSONArray();

                // serialize items guids as a json array
                for (String guid : guids)
                    array.put(guid);

                try {
                    // On Android's JSONObject, put with a null value removes the key, so a null
                    // group produces a body with only "guids".
                    json.put("guids", array);
                    json.put("group", group);

                } catch (JSONException e) {
                    // The exception is only printed. The body is still sent with whatever keys
                    // were already added.
                    e.printStackTrace();
                }

                // Encoded with the platform default charset, which on Android is UTF-8 and matches
                // the charset declared below.
                return json.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                // specify as json object
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                // JSON here, unlike the form-encoded type the other requests declare, because this
                // request carries a JSON body.
                params.put("Content-Type", "application/json");

                // Access-Token
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }
        };

        // Resends follow RequestManager's shared policy, independently of the retries argument
        // that counts token refreshes.
        sr.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(sr);
    }

    /**
     * Removes items from a saved playlist of user
     *
     * @param type     item group type
     * @param guid     item guid
     * @param group    group property
     * @param listener to listen to the success/failure sub-calls
     * @param retries  current sub-retry number in case of token refreshing
     */
    public synchronized void deleteSavedPlaylistItem(final int type, final String guid, final String group, final SavedPlaylistItemsPostListener listener, final int retries) {

        logger.trace("deleteSavedPlaylistItem");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();

        // The type switch below appends the collection segment, and the item is then selected
        // through the query string.
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/savedplaylist/";

        // get url component per group type
        switch (type) {
            case TYPE_TRACK:
                url += "tracks";
                break;

            case TYPE_ALBUM:
                url += "albums";
                break;

            case TYPE_PERFORMER:
                url += "performers";
                break;

            case TYPE_STATION:
                url += "stations";
                break;

            case TYPE_REC_ENG_STATION:
                url += "rec_eng_stations";
                break;

            default:
                // An unknown type reports "unknown type" and returns before any request is built.
                listener.onSavedPlaylistPostListenerFailure("unknown type");
                return;
        }

        // Example: TYPE_ALBUM, guid "abc", group "g" gives base +
        // "/my/savedplaylist/albums?guid=abc&group=g". Both values are appended as given, and a
        // null becomes the text "null".
        url += "?guid=" + guid + "&group=" + group;

        // The DELETE request has no body, so the query string alone identifies the item to remove.
        final StringRequest sr = new StringRequest(Request.Method.DELETE,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {

                // The response body is ignored, and the local lists are not updated. Callers
                // refetch to see the change.
                if (listener != null)
                    listener.onSavedPlaylistPostListenerSuccess();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (error instanceof NoConnectionError) { //in case of network error
                    listener.networkUnavailable();
                    return;
                }

                // Unlike addSavedPlaylistItems, a 403 gets no special case. Every error outside
                // the 401 branches reports Volley's error text.
                String responseMsg = error.toString();

                // The null check and the status test are combined, so an error with no network
                // response goes straight to the failure below.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    if (new String(error.networkResponse.data).contains("Your sneak peek period has expired.")) {
                        if (listener != null) { //call in case of sneakPeek
                            listener.onSneakPeekExpired();
                            return;
                        }
                    } else {
                        // refresh the token and try again
                        if (retries < 2) {

                            if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {

                                Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {

                                    // On success the same type, guid and group are sent again with
                                    // the refreshed token.
                                    @Override
                                    public void OnAuthenticationSuccess(AuthenticationModel authModel) {
                                        // after refreshing corresponding token, re-try to remove from the list
                                        deleteSavedPlaylistItem(type, guid, group, listener, retries + 1);
                                    }

                                    @Override
                                    public void OnAuthenticationFailure(String msg) {
                                        // The listener gets the exchange's message.
                                        logger.error("refreshToken: failed to refresh - " + msg);
                                        if (listener != null)
                                            listener.onSavedPlaylistPostListenerFailure(msg);
                                    }
                                });
                                return;
                            }
                            // Reached without a usable SDK token. The listener gets the 401's
                            // error text.
                            logger.error("refreshToken: Access token is empty");
                        }
                    }
                }

                if (listener != null)
                    listener.onSavedPlaylistPostListenerFailure(responseMsg);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // Access-Token
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                // Read when Volley sends the request, so a retried call picks up the refreshed
                // token.
                return params;
            }
        };

        // Resends follow the shared policy, separately from the token-refresh counter.
        sr.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(sr);
    }

    /**
     * @param modelsArray Array of models of items
     * @param type        Item group type
     * @return array of guids (strings)
     */
    public String[] convertSavedModelToGuidArray(ArrayList<?> modelsArray, int type) {

        // One slot per model, in list order, so an empty list gives an empty array. Example: two
        // SavedAlbumModel items with TYPE_ALBUM give their two guids in order, in the String[]
        // form that addSavedPlaylistItems takes.
        String[] guids = new String[modelsArray.size()];

        for (int i = 0; i < modelsArray.size(); i++) {

            // The type decides the cast. A model of another class throws ClassCastException, and a
            // type outside 0 to 4 leaves that slot null.
            switch (type) {
                case TYPE_TRACK:
                    guids[i] = ((SavedTrackModel) modelsArray.get(i)).getGuid();
                    break;

                case TYPE_ALBUM:
                    guids[i] = ((SavedAlbumModel) modelsArray.get(i)).getGuid();
                    break;

                case TYPE_PERFORMER:
                    guids[i] = ((SavedPerformerModel) modelsArray.get(i)).getGuid();
                    break;

                case TYPE_STATION:
                    guids[i] = ((SavedStationModel) modelsArray.get(i)).getGuid();
                    break;

                case TYPE_REC_ENG_STATION:
                    // Recommender-engine stations are stored as SavedTrackModel, so they share the
                    // track cast.
                    guids[i] = ((SavedTrackModel) modelsArray.get(i)).getGuid();
                    break;
            }
        }

        return guids;
    }

    /**
     * @return Getter for user's saved songs
     */
    public ArrayList<SavedTrackModel> getSongs() {
        // Returns the manager's own list. A caller keeping it sees it cleared and refilled by the
        // next track fetch, and changes made through it show up here.
        return songs;
    }

    /**
     * @return Getter for user's saved albums
     */
    public ArrayList<SavedAlbumModel> getAlbums() {
        // Returns the live albums list, refilled in place by each album fetch.
        return albums;
    }

    /**
     * @return Getter for user's saved performers
     */
    public ArrayList<SavedPerformerModel> getPerformers() {
        // Returns the live performers list, refilled in place by each performer fetch.
        return performers;
    }

    /**
     * @return Getter for user's saved stations
     */
    public ArrayList<SavedStationModel> getStations() {
        // Returns the live stations list, refilled in place by each station fetch.
        return stations;
    }

    /**
     * @return Getter for user's saved rec-eng stations
     */
    public ArrayList<SavedTrackModel> getRecommenderEngineStations() {
        // Returns the live list of recommender-engine stations held as track models.
        return recEngStations;
    }

    /**
     * Basic listener for fetching saved playlist tracks operations
     */
    public interface SavedPlaylistTracksResponseListener {
        /**
         * response is the manager's songs list holding one page; total comes from "total_pages"
         * and current from "current_page".
         */
        void onSavedPlaylistResponseListenerSuccess(ArrayList<SavedTrackModel> response, int total, int current);

        /**
         * error is a fixed parse message, a token-exchange message, or Volley's error text.
         */
        void onSavedPlaylistResponseListenerFailure(String error);

        /**
         * Called only when a 401 body contains the sneak-peek sentence.
         */
        void onSneakPeekExpired();

        /**
         * Called for a NoConnectionError, with no retry attempted.
         */
        void networkUnavailable();
    }

    /**
     * Basic listener for fetching saved rec-eng stations operations
     */
    public interface SavedPlaylistRecommenderEngineStationsResponseListener {
        /**
         * response is the manager's recEngStations list itself.
         */
        void onSavedPlaylistResponseListenerSuccess(ArrayList<SavedTrackModel> response);

        void onSavedPlaylistResponseListenerFailure(String error);

        void onSneakPeekExpired();

        void networkUnavailable();
    }

    /**
     * Basic listener for fetching saved station operations
     */
    public interface SavedPlaylistStationsResponseListener {
        /**
         * response is the manager's stations list itself.
         */
        void onSavedPlaylistResponseListenerSuccess(ArrayList<SavedStationModel> response);

        void onSavedPlaylistResponseListenerFailure(String error);

        void onSneakPeekExpired();

        void networkUnavailable();
    }

    /**
     * Basic listener for fetching saved performers operations
     */
    public interface SavedPlaylistPerformersResponseListener {
        /**
         * response is the manager's performers list itself.
         */
        void onSavedPlaylistResponseListenerSuccess(ArrayList<SavedPerformerModel> response);

        void onSavedPlaylistResponseListenerFailure(String error);

        void onSneakPeekExpired();

        void networkUnavailable();
    }

    /**
     * Basic listener for fetching saved albums operations
     */
    public interface SavedPlaylistAlbumsResponseListener {
        /**
         * response is the manager's albums list itself.
         */
        void onSavedPlaylistResponseListenerSuccess(ArrayList<SavedAlbumModel> response);

        void onSavedPlaylistResponseListenerFailure(String error);

        void onSneakPeekExpired();

        void networkUnavailable();
    }

    /**
     * Basic listener for modifying saved playlist operations
     */
    public interface SavedPlaylistItemsPostListener {
        /**
         * Carries no data. The add or delete succeeded whatever the response body held.
         */
        void onSavedPlaylistPostListenerSuccess();

        /**
         * error may be "unknown type", a 403 "detail" text, "JSON exception", an empty string, a
         * token-exchange message, or Volley's error text.
         */
        void onSavedPlaylistPostListenerFailure(String error);

        /**
         * Called when a 401 body contains the sneak-peek sentence, ending the add or delete
         * without a retry.
         */
        void onSneakPeekExpired();

        void networkUnavailable();
    }
}
