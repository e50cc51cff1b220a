/*
 * Fetches the user's liked tracks from /my/heart and groups them into five lists indexed by heart
 * category. When full details are requested, each track also gets names, album data and artists.
 * getLikedTracks rebuilds the shared tracksList on each parsed response and passes it to the
 * listener. The two converters then flatten such a grouping into unique guids or into a
 * guid-to-track map. A 401 that is not a sneak-peek expiry triggers a token refresh and at most
 * two repeats, as for the like-status requests.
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
import com.zalrodor.components.models.LikedTrackModel;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LikedTracksManager {

    /**
     * Category indices into the grouped lists. KEY_ALL is also the index of bucket 0, but the guid
     * converter treats it as all buckets together.
     */
    public static final int KEY_ALL = 0;
    public static final int KEY_ARRANGEMENT = 1;
    public static final int KEY_PERFORMANCE = 2;
    public static final int KEY_LYRICS = 3;
    public static final int KEY_MELODY = 4;

    /**
     * The outer index is the heart category, 0 to 4 once initTracksList has run; the list is empty
     * until then.
     */
    private ArrayList<ArrayList<LikedTrackModel>> tracksList = new ArrayList<ArrayList<LikedTrackModel>>();
    private final static Logger logger = LoggerFactory.getLogger(LikedTracksManager.class);
    private static volatile LikedTracksManager _ltm = new LikedTracksManager();

    public LikedTracksManager() {
    }

    public static LikedTracksManager getInstance(){
        synchronized (_ltm) {
            return _ltm;
        }
    }

    public interface LikedTracksResponseListener {
        void onLikedTracksResponseListenerSuccess(ArrayList<ArrayList<LikedTrackModel>> tracks);
        void onLikedTracksResponseListenerFailure(String error);
        void onSneakPeekExpired();
        void networkUnavailable();
    }

    /**
     * Returns the distinct guids for one category, or for every category when key is KEY_ALL. A
     * HashSet removes duplicates, so order is not kept: guids a, b, a yield two entries in any
     * order. Any key other than KEY_ALL must be a valid index into tracks.
     */
    public String[] convertLikedTrackModelToGuidArray(int key, ArrayList<ArrayList<LikedTrackModel>> tracks) {
        ArrayList<LikedTrackModel> likedTracksList = new ArrayList<LikedTrackModel>();
        if (key == KEY_ALL) {
            for (int i = 0; i < tracks.size(); i++)
                likedTracksList.addAll(tracks.get(i));
        }
        else {
            // Uses the caller's inner list itself rather than a copy; the code below only reads
            // it.
            likedTracksList = tracks.get(key);
        }

        String[] list = new String[likedTracksList.size()];
        for (int i = 0; i < likedTracksList.size(); i++) {
            list[i] = likedTracksList.get(i).getSongGuid();
        }

        List<String> guidList = Arrays.asList(list);
        HashSet<String> hashSet = new HashSet<String>(guidList);
        return hashSet.toArray(new String[] {});
    }

    /**
     * Maps each guid to its track across all categories. Later puts overwrite earlier ones, so a
     * guid found in lists 1 and 3 maps to the list-3 entry.
     */
    public Map<String, LikedTrackModel> convertLikedTrackModelToLikedTrackModelMap(ArrayList<ArrayList<LikedTrackModel>> tracks) {
        Map<String, LikedTrackModel> tracksHash = new HashMap<String,LikedTrackModel>();
        for (int i=0; i < tracks.size(); i++) {
            for (int j=0; j< tracks.get(i).size(); j++) {
                tracksHash.put(tracks.get(i).get(j).getSongGuid(), tracks.get(i).get(j));
            }
        }
        return tracksHash;
    }

    /**
     * Fetches every liked track; fullDetails appends ?full=true and turns on parsing of the extra
     * fields below. retryCount starts at 0 and rises on each repeat after a token refresh; once it
     * reaches 2, a further 401 ends in failure. The lock covers only building and queueing the
     * request.
     */
    synchronized public void getLikedTracks(final boolean fullDetails, final LikedTracksResponseListener listener, final int retryCount) {

        logger.trace("getLikedTracks");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String requestURL = PartnerConfig.getInstance().getBaseURLv3() + "/my/heart" ;

        if (fullDetails == true) {
            requestURL += "?full=true";
        }

        StringRequest request = new StringRequest(Request.Method.GET, requestURL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONArray json_array = new JSONArray(response);

                            // Reset only after the body parses as an array. A JSONException later
                            // in the loop leaves tracksList partly refilled.
                            initTracksList();
                            for (int i = 0; i < json_array.length(); i++) {
                                LikedTrackModel track = new LikedTrackModel(json_array.getJSONObject(i).getInt("heart_category"),
                                                                            json_array.getJSONObject(i).getInt("heart_status"),
                                                                            json_array.getJSONObject(i).getString("guid"),
                                                                            json_array.getJSONObject(i).getInt("id"),
                                                                            json_array.getJSONObject(i).getBoolean("is_private"),
                                                                            json_array.getJSONObject(i).getInt("user"));

                                if (fullDetails == true) {
                                    ArrayList<ArtistModel> artistList = new ArrayList<ArtistModel>();

                                    JSONArray array = (JSONArray) json_array.getJSONObject(i).get("artists");
                                    for (int j = 0; j < array.length(); j++) {
                                        JSONObject artist = array.getJSONObject(j);
                                        ArtistModel model = new ArtistModel();
                                        model.setNameEn(artist.getString("nameEn").replace("*", ""));
                                        model.setNameAr(artist.getString("nameAr").replace("*", ""));
                                        model.setGuid(artist.getString("guid"));

                                        // Asterisks are stripped from artist names, and artists
                                        // whose English name is "not available", in any letter
                                        // case, are dropped.
                                        if (!model.getNameEn().toLowerCase().equals("not available")) {
                                            artistList.add(model);
                                        }
                                    }

                                    track.setNameEn(json_array.getJSONObject(i).getString("name_en"));
                                    track.setNameAr(json_array.getJSONObject(i).getString("name_ar"));
                                    track.setCoverURL(json_array.getJSONObject(i).getString("albumCoverURL"));
                                    track.setAlbumNameEn(json_array.getJSONObject(i).getString("albumNameEn"));
                                    track.setAlbumNameAr(json_array.getJSONObject(i).getString("albumNameAr"));
                                    track.setAlbumGuid(json_array.getJSONObject(i).getString("albumGuid"));
                                    track.setArtists(artistList);
                                }
                                // heart_category selects the bucket, so it must be 0 to 4, the
                                // indices initTracksList creates.
                                tracksList.get(json_array.getJSONObject(i).getInt("heart_category")).add(track);
                            }
                            if (listener != null) {
                                // The listener receives tracksList itself, which the next parsed
                                // response clears and refills.
                                listener.onLikedTracksResponseListenerSuccess(tracksList);
                            }
                        } catch (JSONException e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");

                            logger.error("failed to parse response " + response.toString());
                            if (listener != null) {
                                listener.onLikedTracksResponseListenerFailure("Can't get liked tracks");
                            }
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error instanceof NoConnectionError) {
                            if (listener != null) {
                                listener.networkUnavailable();
                            }
                            return;
                        }

                        // This string is the message passed to the failure callback whenever no
                        // refresh is attempted.
                        String errorMessage = error.toString();
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.statusCode == 401) {

                            String dataString = new String(response.data);

                            if (dataString.contains("Your sneak peek period has expired.")) {
                                if (listener != null) {
                                    listener.onSneakPeekExpired();
                                }
                                return;
                            } else {
                                if (retryCount < 2) {
                                    if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationFailure(String error) {
                                                logger.error("refreshToken: failed to refresh - " + error);
                                                if (listener != null) {
                                                    // On this path, the failure message is the
                                                    // authentication error rather than the Volley one.
                                                    listener.onLikedTracksResponseListenerFailure(error);
                                                }
                                            }

                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel model) {
                                                getLikedTracks(fullDetails, listener, retryCount + 1);
                                            }
                                        });
                                        return;
                                    } else {
                                        logger.error("refreshToken: Access token is empty");
                                    }
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onLikedTracksResponseListenerFailure(errorMessage);
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> headers = new HashMap<String,String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // Read when the request is sent, so a repeat after a refresh carries the new
                // token.
                headers.put("Authorization", "Bearer "+Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }

        };

        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(request);
    }

    /**
     * Fills the list with five empty buckets, one for each category constant from KEY_ALL to
     * KEY_MELODY, after clearing it.
     */
    public void initTracksList() {
        tracksList.clear();
        for (int i = 0; i < 5; i++) {
            tracksList.add(new ArrayList<LikedTrackModel>());
        }
    }
}
