/*
 * Fetches details for a batch of artist GUIDs with one POST to the v3 artist search endpoint. It
 * turns the returned "artists" array into SearchArtistModel objects keyed by lowercase GUID and
 * hands that map to a SearchArtistResponseListener. The mode string goes into the query and also
 * decides which sections of each artist object are parsed, with "full" enabling every section.
 * Each parsed response replaces the shared artists map that getArtists and clearArtists work on.
 * Failed requests are sorted into no connection, expired sneak peek and other 401 cases; the last
 * triggers a token exchange and a repeat call to getArtist.
 */
package com.zalrodor.components.managers;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.components.models.SearchAlbumModel;
import com.zalrodor.components.models.SearchArtistModel;
import com.zalrodor.components.models.SearchTrackModel;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchArtistManager {
    private static final Logger logger = LoggerFactory.getLogger(SearchArtistManager.class.getSimpleName());

    /**
     * Created eagerly when the class loads, so getInstance never returns null; the lock in
     * getInstance only guards reading this reference. The public constructor still allows separate
     * instances, each with its own artists map.
     */
    private static volatile SearchArtistManager _sarm = new SearchArtistManager();

    /**
     * Mode values are sent as the mode query parameter and compared again in onResponse to choose
     * which sections to parse. Each section check also accepts ARTIST_MODE_FULL, so "full" parses
     * metadata, the album lists, tracks, latest items and samples in one response.
     */
    public static final String ARTIST_MODE_MAIN = "main";
    public static final String ARTIST_MODE_OWNER = "owner";
    public static final String ARTIST_MODE_APPEARS = "appears";
    public static final String ARTIST_MODE_SINGLES = "singles";
    public static final String ARTIST_MODE_TRACKS = "tracks";
    public static final String ARTIST_MODE_LATEST = "latest";
    public static final String ARTIST_MODE_SAMPLE = "sample";
    public static final String ARTIST_MODE_FULL = "full";

    public static SearchArtistManager getInstance() {
        synchronized (_sarm) {
            return _sarm;
        }
    }

    /**
     * Assigned a new HashMap at the start of each successful response, before parsing begins. It
     * stays null until the first response arrives, so clearArtists needs at least one getArtist
     * call to have reached onResponse.
     */
    private Map<String, SearchArtistModel> artists;

    public void clearArtists() {
        artists.clear();
    }

    public SearchArtistManager(){

    }

    public Map<String, SearchArtistModel> getArtists() {
        return artists;
    }

    /**
     * Converts each album object in order. The first missing key or non-object element throws, and
     * the whole result becomes null rather than a partial list. Performers whose English name is
     * "Not Available" in any letter case are dropped, and '*' is stripped from names, so "*Band*"
     * is stored as "Band". Without an "artists" key, the album's artist list is left unset rather
     * than empty.
     */
    private ArrayList<SearchAlbumModel> JsonAlbumArrayToModel(JSONArray albumArr){
        ArrayList<SearchAlbumModel> albums = null;
        try {
            albums = new ArrayList<>();
            for (int i = 0; i < albumArr.length(); i++) {
                JSONObject jsonAlbum = albumArr.getJSONObject(i);
                SearchAlbumModel tempAlbum = new SearchAlbumModel();
                tempAlbum.setNameEn(jsonAlbum.getString("name_en"));
                tempAlbum.setNameAr(jsonAlbum.getString("name_ar"));
                tempAlbum.setReleaseDate(jsonAlbum.getString("release_date"));
                tempAlbum.setAlbumCover(jsonAlbum.getString("albumCoverURL"));
                tempAlbum.setGuid(jsonAlbum.getString("guid"));
                if (jsonAlbum.has("artists")) {
                    JSONArray jsonPerformers = jsonAlbum.getJSONArray("artists");
                    ArrayList<SearchArtistModel> tempPerformers = new ArrayList<>();
                    for (int y = 0; y < jsonPerformers.length(); y++) {
                        SearchArtistModel tempArtist = new SearchArtistModel();
                        JSONObject jsonArtist = jsonPerformers.getJSONObject(y);
                        String performerNameEn = jsonArtist.getString("nameEn");
                        if (!performerNameEn.equalsIgnoreCase("Not Available")) {
                            tempArtist.setGuid(jsonArtist.getString("guid"));
                            tempArtist.setNameAr(jsonArtist.getString("nameAr").replace("*", ""));
                            tempArtist.setNameEn(jsonArtist.getString("nameEn").replace("*", ""));
                            tempPerformers.add(tempArtist);
                        }
                    }
                    tempAlbum.setArtistList(tempPerformers);
                }
                albums.add(tempAlbum);
            }
            return albums;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Single-album variant used for the latest owner album. Unlike the array converter, it also
     * requires "physical_date" and does not read performers, so an object without physical_date
     * yields null.
     */
    private SearchAlbumModel JsonAlbumToModel(JSONObject jsonAlbum){
        SearchAlbumModel tempAlbum = null;
        try {
            tempAlbum = new SearchAlbumModel();
            tempAlbum.setNameEn(jsonAlbum.getString("name_en"));
            tempAlbum.setNameAr(jsonAlbum.getString("name_ar"));
            tempAlbum.setReleaseDate(jsonAlbum.getString("release_date"));
            tempAlbum.setAlbumCover(jsonAlbum.getString("albumCoverURL"));
            tempAlbum.setPhysicalDate(jsonAlbum.getString("physical_date"));
            tempAlbum.setGuid(jsonAlbum.getString("guid"));
            return tempAlbum;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Delegates each element to JsonTrackToModel, which returns null on its own failures, so the
     * list can hold null entries. Only a failing getJSONObject on an element turns the whole list
     * into null.
     */
    private ArrayList<SearchTrackModel> JsonTrackArrayToModel(JSONArray jsonArray){
        ArrayList<SearchTrackModel> tracks = null;
        try {
            tracks = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                tracks.add(JsonTrackToModel(jsonArray.getJSONObject(i)));
            }
            return tracks;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any missing track field makes this return null. The artists list is attached only when the
     * "artists" key exists, with the same "Not Available" filtering and '*' stripping as album
     * performers.
     */
    private SearchTrackModel JsonTrackToModel(JSONObject jsonTrack){
        SearchTrackModel tempTrack = null;
        try {
            tempTrack = new SearchTrackModel();
            tempTrack.setGuid(jsonTrack.getString("guid"));
            tempTrack.setCoverArt(jsonTrack.getString("albumCoverURL"));
            tempTrack.setNameAr(jsonTrack.getString("nameAr"));
            tempTrack.setNameEn(jsonTrack.getString("nameEn"));
            tempTrack.setAlbumAr(jsonTrack.getString("albumNameAr"));
            tempTrack.setAlbumEn(jsonTrack.getString("albumNameEn"));
            tempTrack.setAlbumGUID(jsonTrack.getString("albumGuid"));
            ArrayList<SearchArtistModel> artists = new ArrayList<>();
            if (jsonTrack.has("artists")) {
                JSONArray jsonArtists = jsonTrack.getJSONArray("artists");
                for (int y = 0; y < jsonArtists.length(); y++) {
                    JSONObject jsonArtist = jsonArtists.getJSONObject(y);
                    SearchArtistModel artistModel = new SearchArtistModel();
                    String performerNameEn = jsonArtist.getString("nameEn");
                    if (!performerNameEn.equalsIgnoreCase("Not Available")) {
                        artistModel.setNameAr(jsonArtist.getString("nameAr").replace("*", ""));
                        artistModel.setNameEn(jsonArtist.getString("nameEn").replace("*", ""));
                        artistModel.setGuid(jsonArtist.getString("guid"));
                        artists.add(artistModel);
                    }
                }
                tempTrack.setArtists(artists);
            }
            return tempTrack;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sample songs are assigned to the model only after every entry has parsed. One bad entry
     * leaves the model's sample songs untouched, and the exception is discarded, so a failed parse
     * looks the same to callers as an absent section.
     */
    private void setSampleTracks(JSONArray sampleSongs, SearchArtistModel artistModel) {
        try {
            ArrayList<SearchTrackModel> songs = new ArrayList<>();
            for (int i = 0; i < sampleSongs.length(); i++) {
                SearchTrackModel track = new SearchTrackModel();
                JSONObject jsonSample = sampleSongs.getJSONObject(i);
                track.setNameEn(jsonSample.getString("nameEn"));
                track.setNameAr(jsonSample.getString("nameAr"));
                track.setAlbumEn(jsonSample.getString("albumNameEn"));
                track.setAlbumAr(jsonSample.getString("albumNameAr"));
                track.setCoverArt(jsonSample.getString("albumCoverURL"));
                track.setGuid(jsonSample.getString("guid"));

                ArrayList<SearchArtistModel> tempPerformers = new ArrayList<>();
                if (jsonSample.has("artists")) {
                    JSONArray performers = jsonSample.getJSONArray("artists");
                    for (int x = 0; x < performers.length(); x++) {
                        SearchArtistModel performer = new SearchArtistModel();
                        JSONObject jsonPerformer = performers.getJSONObject(x);
                        if (!jsonPerformer.getString("nameEn").equalsIgnoreCase("Not Available")) {
                            performer.setNameAr(jsonPerformer.getString("nameAr").replace("*", ""));
                            performer.setNameEn(jsonPerformer.getString("nameEn").replace("*", ""));
                            performer.setGuid(jsonPerformer.getString("guid"));
                            tempPerformers.add(performer);
                        }
                    }
                    track.setArtists(tempPerformers);
                }
                songs.add(track);
            }
            artistModel.setSampleSongs(songs);
        } catch (Exception e) {

        }
    }

    /**
     * Both the "en" and "ar" arrays must exist before anything is set. The two lists are copied
     * independently and may differ in length, so they are not paired by index.
     */
    private void setArtistTypes(JSONObject types, SearchArtistModel artistModel) {
        try {
            JSONArray typesEn = types.getJSONArray("en");
            JSONArray typesAr = types.getJSONArray("ar");
            ArrayList<String> tempEn = new ArrayList<>();
            ArrayList<String> tempAr = new ArrayList<>();
            for (int i = 0; i < typesEn.length(); i++) {
                tempEn.add(typesEn.getString(i));
            }
            for (int i = 0; i < typesAr.length(); i++) {
                tempAr.add(typesAr.getString(i));
            }
            artistModel.setArtistTypesAr(tempAr);
            artistModel.setArtistTypesEn(tempEn);
        } catch (Exception e) {

        }
    }

    /**
     * Follows the same all-or-nothing rule as setArtistTypes: a missing "en" or "ar" array leaves
     * both genre lists unset.
     */
    private void setArtistGenres(JSONObject genres, SearchArtistModel artistModel) {
        try {
            JSONArray genresEn = genres.getJSONArray("en");
            JSONArray genresAr = genres.getJSONArray("ar");
            ArrayList<String> tempEn = new ArrayList<>();
            ArrayList<String> tempAr = new ArrayList<>();
            for (int i = 0; i < genresEn.length(); i++) {
                tempEn.add(genresEn.getString(i));
            }
            for (int i = 0; i < genresAr.length(); i++) {
                tempAr.add(genresAr.getString(i));
            }
            artistModel.setArtistGenresAr(tempAr);
            artistModel.setArtistGenresEn(tempEn);
        } catch (Exception e) {

        }
    }

    /**
     * Fields are set in order until the first missing key, and fields already set keep their
     * values. For example, if "city" is absent, the names, guid, photo, active_since and country
     * are set, while city, types and genres are skipped. The JSON "guid" here overwrites the GUID
     * that onResponse took from the request array.
     */
    private void setArtistMetaData(JSONObject artistObject, SearchArtistModel artistModel) {
        try {
            artistModel.setNameEn(artistObject.getString("name_en").replace("*", ""));
            artistModel.setNameAr(artistObject.getString("name_ar").replace("*", ""));
            artistModel.setGuid(artistObject.getString("guid"));
            artistModel.setPhoto(artistObject.getString("photo"));
            artistModel.setActiveSince(artistObject.getString("active_since"));
            artistModel.setArtistCountry(artistObject.getString("country"));
            artistModel.setArtistCity(artistObject.getString("city"));
            setArtistTypes(artistObject.getJSONObject("types"), artistModel);
            setArtistGenres(artistObject.getJSONObject("genres"), artistModel);
        } catch (Exception e) {

        }

    }

    /**
     * Callbacks for getArtist. On a 401 that leads to a token refresh, the failed request reports
     * nothing itself; the repeated call reports instead.
     */
    public interface SearchArtistResponseListener {
        void networkUnavailable();

        void onSuccess(Map<String, SearchArtistModel> artists);

        void onFailure(String error);

        void onSneakPeekExpired();
    }

    /**
     * attemptNumber counts token-refresh retries: starting from 0, a non-sneak-peek 401 retries
     * while it is below 2, so at most three requests go out, for attempts 0, 1 and 2. The
     * synchronized lock covers only building and queueing the request; the listeners run later,
     * when Volley delivers the result.
     */
    public synchronized void getArtist(final String[] artistGUID, final String category, final SearchArtistResponseListener listener, final int attemptNumber) {
        logger.trace("getAlbums");
        RequestQueue mRequestQueue = RequestManager.getInstance().getRequestQueue();
        // The mode is appended to the query string unencoded, so it needs to be one of the
        // ARTIST_MODE values.
        String postURL = PartnerConfig.getInstance().getBaseURLv3() + "/search/artist?mode=" + category ;

        StringRequest postRequest = new StringRequest(Request.Method.POST, postURL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A new map is created for every response, so results from an earlier
                            // call are dropped. If parsing then fails with a JSONException, the
                            // field keeps whatever was filled in before the failure.
                            artists = new HashMap<>();
                            JSONObject artistRespond = new JSONObject(response);
                            JSONArray artistsArray = artistRespond.getJSONArray("artists");
                            for (int i = 0; i < artistsArray.length(); i++) {
                                JSONObject artistObject = artistsArray.getJSONObject(i);
                                SearchArtistModel artist = new SearchArtistModel();
                                // The GUID comes from the request array by index, so the response
                                // is expected to list artists in the order they were requested,
                                // and no more of them than were sent. For example, requesting
                                // ["ABC", "def"] labels the first object "abc".
                                artist.setGuid(artistGUID[i].toLowerCase());
                                if (category.equals(ARTIST_MODE_MAIN) || category.equals(ARTIST_MODE_FULL))
                                    setArtistMetaData(artistObject, artist);
                                if (category.equals(ARTIST_MODE_OWNER) || category.equals(ARTIST_MODE_FULL)) {
                                    // isNull is checked first because getJSONArray throws on a
                                    // JSON null, which would send the whole response to onFailure.
                                    // Empty arrays are skipped, leaving that section unset.
                                    if (!artistObject.isNull("owner_albums") && artistObject.getJSONArray("owner_albums") != null && artistObject.getJSONArray("owner_albums").length() > 0)
                                        artist.setOwnerAlbums(JsonAlbumArrayToModel(artistObject.getJSONArray("owner_albums")));
                                }
                                if (category.equals(ARTIST_MODE_APPEARS) || category.equals(ARTIST_MODE_FULL)) {
                                    if (!artistObject.isNull("appears_albums") && artistObject.getJSONArray("appears_albums") != null && artistObject.getJSONArray("appears_albums").length() > 0)
                                        artist.setAppearsAlbums(JsonAlbumArrayToModel(artistObject.getJSONArray("appears_albums")));
                                }
                                if (category.equals(ARTIST_MODE_SINGLES) || category.equals(ARTIST_MODE_FULL)) {
                                    if (!artistObject.isNull("single_albums") && artistObject.getJSONArray("single_albums") != null && artistObject.getJSONArray("single_albums").length() > 0)
                                        artist.setSingleAlbums(JsonAlbumArrayToModel(artistObject.getJSONArray("single_albums")));
                                }
                                if (category.equals(ARTIST_MODE_TRACKS) || category.equals(ARTIST_MODE_FULL)) {
                                    if (!artistObject.isNull("tracks") && artistObject.getJSONArray("tracks") != null && artistObject.getJSONArray("tracks").length() > 0)
                                        artist.setTracks(JsonTrackArrayToModel(artistObject.getJSONArray("tracks")));
                                }
                                if (category.equals(ARTIST_MODE_LATEST) || category.equals(ARTIST_MODE_FULL)) {
                                    // latest_owner may arrive as an array or as an object.
                                    // getJSONArray succeeds only for an array, and a non-empty
                                    // array sets the latest album to null. For an object it
                                    // throws, and the catch parses that object as the latest
                                    // album, skipping an empty one.
                                    try {
                                        JSONArray latestJsonArr = artistObject.getJSONArray("latest_owner");
                                        if (latestJsonArr.length() > 0)
                                            artist.setLatestAlbum(null);
                                    } catch(Exception e){
                                        if (!artistObject.isNull("latest_owner") && artistObject.getJSONObject("latest_owner").length() > 0)
                                            artist.setLatestAlbum(JsonAlbumToModel(artistObject.getJSONObject("latest_owner")));
                                    }
                                    // If latest_single_track is present but not an object,
                                    // getJSONObject throws a JSONException, and the whole response
                                    // goes to onFailure.
                                    if (!artistObject.isNull("latest_single_track") && artistObject.getJSONObject("latest_single_track").length() > 0) {
                                        artist.setLatestSingle(JsonTrackToModel(artistObject.getJSONObject("latest_single_track")));
                                    }
                                }
                                if (category.equals(ARTIST_MODE_SAMPLE) || category.equals(ARTIST_MODE_FULL)) {
                                    if (!artistObject.isNull("sample_songs") && artistObject.getJSONArray("sample_songs") != null && artistObject.getJSONArray("sample_songs").length() > 0)
                                        setSampleTracks(artistObject.getJSONArray("sample_songs"), artist);
                                }
                                // Keyed by the lowercased GUID. In main and full modes that is the
                                // server's guid from setArtistMetaData; in other modes it is the
                                // requested one. Two entries with the same GUID leave only the
                                // later one.
                                artists.put(artist.getGuid().toLowerCase(), artist);
                            }
                            if (listener != null)
                                listener.onSuccess(artists);
                        } catch (JSONException e) {
                            // This branch catches only a JSONException. It records the failure in
                            // analytics and logs the raw body before calling onFailure.
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if (listener != null)
                                listener.onFailure("Can't get songs");
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A no-connection error ends here without a retry.
                        if (error instanceof NoConnectionError) {
                            if (listener != null)
                                listener.networkUnavailable();
                            return;
                        }
                        String errorMessage = error.toString();
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            if (networkResponse.statusCode == 401) {
                                // The 401 body is read as text and searched for the sneak-peek
                                // message; any other 401 is treated as an expired token.
                                String errorCode = new String(networkResponse.data);
                                if (errorCode.contains("Your sneak peek period has expired.")) {
                                    // With a null listener the return is skipped, and control
                                    // falls through to the generic failure path, which also does
                                    // nothing for a null listener.
                                    if (listener != null) {
                                        listener.onSneakPeekExpired();
                                        return;
                                    }
                                } else {
                                    if (attemptNumber < 2) {
                                        // The Facebook access token is exchanged for a new service
                                        // token, and the same lookup is repeated with
                                        // attemptNumber + 1. Without a usable Facebook token, the
                                        // error falls through to onFailure.
                                        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                            Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(),

                                                    new AuthenticationManager.AuthenticationCallback() {
                                                        @Override
                                                        public void OnAuthenticationSuccess(AuthenticationModel authModel) {
                                                            getArtist(artistGUID, category, listener, attemptNumber + 1);
                                                        }

                                                        @Override
                                                        public void OnAuthenticationFailure(String error) {
                                                            logger.error("refreshToken: failed to refresh - " + error);
                                                            if (listener != null)
                                                                listener.onFailure(error);
                                                        }
                                                    });
                                            return;
                                        } else {
                                            logger.error("refreshToken: Access token is empty");
                                        }
                                    }
                                }
                            }
                        }
                        // Reached for errors other than 401, for a 401 once the retry limit is
                        // hit, and when no Facebook token is available.
                        if (listener != null)
                            listener.onFailure(errorMessage);

                        // Only the first requested GUID is named in the log.
                        if (artistGUID != null && artistGUID.length > 0) {
                            Log.e("SearchArtistManager", "Failed to get artist details for " + artistGUID[0]);
                        }
                    }
                }
        ) {
            @Override
            public byte[] getBody() {
                // The body is {"guids": [...]}, with the GUIDs as passed rather than lowercased.
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                JSONObject jsonBody = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for(String artist : artistGUID)
                    jsonArray.put(artist);
                try {
                    jsonBody.put("guids",jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonBody.toString().getBytes();
            }

            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8";
            }
            @Override
            /** Passing some request headers
             * */
            public Map<String, String> getHeaders() {
                // The token is read each time headers are built, so a request repeated after the
                // token exchange carries the current token.
                String auth = Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken();
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer "+auth);
                return headers;
            }
        };
        postRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        // Add the request to the RequestQueue.
        mRequestQueue.add(postRequest);
    }
}
