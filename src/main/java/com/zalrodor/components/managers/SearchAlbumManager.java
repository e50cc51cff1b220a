/*
 * Fetches album details for a set of GUIDs from the search/album endpoint and turns the JSON reply
 * into album models keyed by album GUID. getAlbums(guids, listener, attempt) posts the GUIDs on
 * the shared request queue. The success handler parses albums with their artists and tracks,
 * stores the map in the albums field and hands it to the listener. The error handler sends offline
 * errors to networkUnavailable and an expired sneak peek to onSneakPeekExpired. Other 401 replies
 * lead to a Facebook-token exchange and a retry with attempt + 1, at most twice; everything else
 * ends in OnFailure.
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

public class SearchAlbumManager {
    private static final Logger logger = LoggerFactory.getLogger(SearchAlbumManager.class.getSimpleName());
    private static volatile SearchAlbumManager _sam = new SearchAlbumManager();
    /**
     * Reassigned to a new map at the start of each response parse; null until the first response
     * arrives.
     */
    private Map<String, SearchAlbumModel> albums;

    public SearchAlbumManager() {
    }

    public static SearchAlbumManager getInstance() {
        synchronized (_sam) {
            return _sam;
        }
    }

    /**
     * Returns the map from the latest parse, which stays partly filled if that parse threw partway
     * through.
     */
    public Map<String, SearchAlbumModel> getAlbums() {
        return albums;
    }

    /**
     * synchronized covers only building and enqueueing the request; the listeners run later when
     * Volley delivers the result, outside this lock. Callers start with attempt 0, and each token
     * exchange reissues the call with attempt + 1, so one call sends at most three requests.
     */
    public synchronized void getAlbums(final String[] guids, final SearchAlbumResponseListener listener, final int attempt) {
        logger.trace("getAlbums");

        // Builds the shared queue and its cookie manager on first use.
        final RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        String requestUrl = PartnerConfig.getInstance().getBaseURLv3() + "/search/album";

        StringRequest myReq = new StringRequest(Request.Method.POST,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The field is reassigned before parsing, so a JSONException partway
                            // through leaves it holding the albums parsed so far while the
                            // listener gets only OnFailure.
                            albums = new HashMap<>();
                            JSONObject jObj = new JSONObject(response);
                            JSONArray albumsJarray = jObj.getJSONArray("albums");
                            for (int x = 0; x < albumsJarray.length(); x++) {
                                JSONObject albumJO = albumsJarray.getJSONObject(x);
                                SearchAlbumModel album = new SearchAlbumModel();
                                // Asterisks are stripped from album and artist names but not from
                                // track names.
                                album.setNameEn(albumJO.getString("name_en").replace("*", ""));
                                album.setNameAr(albumJO.getString("name_ar").replace("*", ""));
                                JSONArray artistsJarray = albumJO.getJSONArray("artists");
                                ArrayList<SearchArtistModel> artistList = new ArrayList<>();
                                for (int y = 0; y < artistsJarray.length(); y++) {
                                    JSONObject artistAlbumJO = artistsJarray.getJSONObject(y);
                                    SearchArtistModel artistModel = new SearchArtistModel();
                                    // Artists whose English name is Not Available, in any letter
                                    // case, are skipped, so an album whose artists are all
                                    // unavailable gets an empty list.
                                    if (!artistAlbumJO.getString("nameEn").equalsIgnoreCase("Not Available")) {
                                        artistModel.setNameEn(artistAlbumJO.getString("nameEn").replace("*", ""));
                                        artistModel.setNameAr(artistAlbumJO.getString("nameAr").replace("*", ""));
                                        artistModel.setGuid(artistAlbumJO.getString("guid"));
                                        artistList.add(artistModel);
                                    }
                                }
                                album.setArtistList(artistList);
                                album.setReleaseDate(albumJO.getString("release_date"));
                                JSONArray albumsCoverJarray = albumJO.getJSONArray("albumCoverURL");
                                // Only the first cover URL is used; with an empty array the cover
                                // setter is never called for this album.
                                if (albumsCoverJarray.length() > 0) {
                                    album.setAlbumCover(albumsCoverJarray.getString(0));
                                }

                                JSONArray tracksJarray = albumJO.getJSONArray("tracks");
                                ArrayList<SearchTrackModel> trackList = new ArrayList<>();
                                for (int z = 0; z < tracksJarray.length(); z++) {
                                    JSONObject trackJO = tracksJarray.getJSONObject(z);
                                    SearchTrackModel trackModel = new SearchTrackModel();
                                    trackModel.setNameEn(trackJO.getString("nameEn"));
                                    trackModel.setNameAr(trackJO.getString("nameAr"));
                                    trackModel.setGuid(trackJO.getString("guid"));
                                    trackModel.setAlbumAr(trackJO.getString("albumNameAr"));
                                    trackModel.setAlbumEn(trackJO.getString("albumNameEn"));
                                    trackModel.setAlbumGUID(trackJO.getString("albumGuid"));
                                    JSONArray trackArtistsJarray = trackJO.getJSONArray("artists");
                                    ArrayList<SearchArtistModel> trackArtistList = new ArrayList<>();
                                    for (int k = 0; k < trackArtistsJarray.length(); k++) {
                                        SearchArtistModel artistModel = new SearchArtistModel();
                                        JSONObject artistAlbumJO = trackArtistsJarray.getJSONObject(k);
                                        if (!artistAlbumJO.getString("nameEn").equalsIgnoreCase("Not Available")) {
                                            artistModel.setNameEn(artistAlbumJO.getString("nameEn").replace("*", ""));
                                            artistModel.setNameAr(artistAlbumJO.getString("nameAr").replace("*", ""));
                                            artistModel.setGuid(artistAlbumJO.getString("guid"));
                                            trackArtistList.add(artistModel);
                                        }
                                    }
                                    trackModel.setArtists(trackArtistList);
                                    // The cover is copied from the album, which works because
                                    // setAlbumCover ran above before this loop.
                                    trackModel.setCoverArt(album.getAlbumCover());
                                    trackList.add(trackModel);
                                }
                                album.setTrackList(trackList);
                                // The GUID must be set before put, since the map key is read back
                                // from the model. Albums that repeat a GUID overwrite earlier
                                // ones, so the last one wins.
                                album.setGuid(albumJO.getString("guid"));
                                albums.put(album.getGuid(), album);
                            }
                            if (listener != null) {
                                listener.OnSuccess(albums);
                            }
                        } catch (JSONException e) {
                            // Any missing key or wrong type in the reply lands here, because
                            // getJSONArray and getString throw rather than return defaults.
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if (listener != null) {
                                listener.OnFailure("Can't get songs");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = null;
                        // A NoConnectionError skips all 401 handling and failure text; only
                        // networkUnavailable is called.
                        if (error instanceof NoConnectionError) {
                            if (listener != null) {
                                listener.networkUnavailable();
                            }
                            return;
                        }

                        String errorString = "";
                        errorString = error.toString();
                        response = error.networkResponse;
                        // On a 401, the sneak-peek text in the body ends the call with
                        // onSneakPeekExpired. Any other 401 triggers a token exchange from the
                        // current Facebook token while attempt < 2. Success reissues the request
                        // with attempt + 1; failure is logged and passed to the listener's
                        // OnFailure.
                        if (response != null && response.statusCode == 401) {
                            // Decoded with the platform default charset and matched as a plain
                            // substring.
                            String body = new String(response.data);
                            if (body.contains("Your sneak peek period has expired.")) {
                                if (listener != null) {
                                    listener.onSneakPeekExpired();
                                }
                                return;
                            } else {
                                //Get new access token
                                if (attempt < 2) {
                                    // The exchange runs only with a non-empty current Facebook
                                    // token. Otherwise the error is logged and control falls
                                    // through to the generic OnFailure below.
                                    if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationFailure(String errorMessage) {
                                                logger.error("refreshToken: failed to refresh - " + errorMessage);
                                                if (listener != null) {
                                                    listener.OnFailure(errorMessage);
                                                }
                                            }

                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                                // Recursing builds a new request whose getHeaders
                                                // reads the token held at that point. A 401 at
                                                // attempt 1 leads to a call at attempt 2, and a
                                                // further 401 there skips the exchange and reports
                                                // OnFailure.
                                                getAlbums(guids, listener, attempt + 1);
                                            }
                                        });
                                        // Returning here keeps the generic OnFailure below from
                                        // firing while the exchange is pending; the exchange
                                        // callbacks report the outcome instead.
                                        return;
                                    } else {
                                        logger.error("refreshToken: Access token is empty");
                                    }
                                }
                            }
                        }

                        if (listener != null) {
                            if (response != null) {
                                // With a server reply the text becomes status and body, replacing
                                // error.toString().
                                errorString = String.valueOf(response.statusCode) + ":" + new String(response.data);
                            }
                            String guidString = "";
                            // Every GUID gets a trailing comma: a 500 with body oops for GUIDs a
                            // and b yields 500:oopsGUIDS:a,b,.
                            for (int x = 0; x < guids.length; x++) {
                                guidString += guids[x] + ",";
                            }
                            listener.OnFailure(errorString + "GUIDS:" + guidString);
                        }
                    }
                }) {

            @Override
            public byte[] getBody() {
                // The body is a JSON object holding a guids array in the order given; an empty
                // input array yields an empty guids array.
                JSONObject bodyObject = new JSONObject();
                JSONArray guidsArray = new JSONArray();
                for (String guid : guids) {
                    guidsArray.put(guid);
                }
                try {
                    bodyObject.put("guids", guidsArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return bodyObject.toString().getBytes();

            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // Read each time Volley builds the headers, so the token sent is whatever the
                // authentication model holds when the request executes.
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }
        };
        // Takes a fresh policy from RequestManager, since retry counters are per request.
        myReq.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        requestQueue.add(myReq);
    }

    /**
     * The map set here is replaced again by the next response parse.
     */
    public void setAlbums(Map<String, SearchAlbumModel> albums) {
        this.albums = albums;
    }

    /**
     * Each outcome handled in getAlbums reaches one of these methods, and none is called when the
     * listener passed in is null.
     */
    public interface SearchAlbumResponseListener {
        void OnSuccess(Map<String, SearchAlbumModel> albumList);
        void OnFailure(String error);
        void onSneakPeekExpired();
        void networkUnavailable();
    }
}
