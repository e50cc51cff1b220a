/*
 * Fetches saved and liked flags plus performer lists for a track, album, station or performer from
 * the v3 get_details endpoint and turns the JSON reply into a DetailsModel. getDetails builds the
 * query, queues a Volley GET on the shared RequestManager queue, and reports through a
 * DetailsResponseListener once Volley delivers a result. An HTTP 401 that is not a sneak-peek
 * expiry can trigger a Facebook-token exchange through the authentication manager, after which
 * getDetails runs again with a higher retry count. In that case the outcome arrives from the later
 * request.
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
import com.zalrodor.components.models.DetailsArtistModel;
import com.zalrodor.components.models.DetailsModel;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetailsManager {
    private final static Logger logger =
            LoggerFactory.getLogger(DetailsManager.class);
    private static volatile DetailsManager _dm = new DetailsManager();
    public static DetailsManager getInstance() { synchronized(_dm) { return _dm; } }

    /**
     * Null and empty guids are skipped. retryCount counts token refreshes already made for this
     * lookup: starting from 0, a lookup can refresh and retry twice (0 to 1 to 2), and at 2 a 401
     * goes straight to failure. The synchronized lock only covers building and queueing the
     * request; the callbacks run later, when Volley delivers the result.
     */
    public synchronized void getDetails(final String track_guid, final String album_guid , final String station_guid , final String performer_guid , final DetailsResponseListener listener, final int retryCount){
        logger.trace("getDetails");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();

        String args = "";

        // Each pair keeps a trailing '&', so track_guid "t1" and station_guid "s9" with the rest
        // null give "track_guid=t1&station_guid=s9&".
        if(track_guid != null && !track_guid.isEmpty()) args += "track_guid=" + track_guid + "&";
        if(album_guid != null && !album_guid.isEmpty()) args += "album_guid=" + album_guid + "&";
        if(station_guid != null && !station_guid.isEmpty()) args += "station_guid=" + station_guid + "&";
        if(performer_guid != null && !performer_guid.isEmpty()) args += "performer_guid=" + performer_guid + "&";

        // With no guids the URL ends in "/get_details?" with an empty query; otherwise the last
        // pair's '&' stays at the end.
        String url =PartnerConfig.getInstance().getBaseURLv3() +  "/get_details?" + (args.isEmpty() ? "" : args);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest
                (Request.Method.GET,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // A body that is not a JSON object throws JSONException into
                                    // the catch below. So does an entry inside the loops that
                                    // lacks a key read there.
                                    JSONObject jsonResponse = new JSONObject(response);
                                    JSONArray jsonArray;
                                    String nameEn, nameAr, guid;
                                    boolean saved;
                                    JSONObject jsonObject;
                                    DetailsArtistModel detailsArtistModel;
                                    // The model receives null rather than an empty list when
                                    // album_performers is absent.
                                    ArrayList<DetailsArtistModel> al_artists = null;
                                    if(jsonResponse.has("album_performers")) {
                                        jsonArray = jsonResponse.getJSONArray("album_performers");
                                        al_artists = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            jsonObject = jsonArray.getJSONObject(i);
                                            detailsArtistModel = new DetailsArtistModel();
                                            // Every asterisk is stripped from both names, so
                                            // "*Name*" becomes "Name". Each entry must carry
                                            // nameEn, nameAr, guid and saved, or the whole reply
                                            // fails.
                                            nameEn = jsonObject.getString("nameEn").replace("*", "");
                                            nameAr = jsonObject.getString("nameAr").replace("*", "");
                                            guid = jsonObject.getString("guid");
                                            saved = jsonObject.getBoolean("saved");
                                            detailsArtistModel.setNameEn(nameEn);
                                            detailsArtistModel.setNameAr(nameAr);
                                            detailsArtistModel.setGuid(guid);
                                            detailsArtistModel.setSaved(saved);
                                            // Entries whose cleaned English name is "not
                                            // available" in any letter case are dropped, so the
                                            // list can be empty even when the array was not.
                                            if (!detailsArtistModel.getNameEn().toLowerCase().equals("not available"))
                                                al_artists.add(detailsArtistModel);
                                        }
                                    }

                                    // Same convention as the artist list: null when
                                    // saved_performers is missing, otherwise the array's strings
                                    // in order.
                                    ArrayList<String> al_performers = null;
                                    if(jsonResponse.has("saved_performers")){
                                        jsonArray = jsonResponse.getJSONArray("saved_performers");
                                        al_performers = new ArrayList<>();
                                        for(int i = 0; i < jsonArray.length() ; i++){
                                            al_performers.add(jsonArray.getString(i));
                                        }
                                    }

                                    // Each flag reaches the model as null when its key is absent,
                                    // not as false.
                                    DetailsModel detailsModel = new DetailsModel(
                                            jsonResponse.has("track_liked")                     ?   jsonResponse.getBoolean("track_liked")              : null,
                                            jsonResponse.has("track_saved")                     ?   jsonResponse.getBoolean("track_saved")              : null,
                                            jsonResponse.has("album_saved")                     ?   jsonResponse.getBoolean("album_saved")              : null,
                                            jsonResponse.has("station_saved")                   ?   jsonResponse.getBoolean("station_saved")            : null,
                                            jsonResponse.has("smart_radio_saved")               ?   jsonResponse.getBoolean("smart_radio_saved")        : null,
                                            al_artists,
                                            al_performers
                                    );

                                    if(listener != null) listener.onDetailsResponseListenerSuccess(detailsModel);


                                } catch (JSONException e) {
                                    // The raw body goes to the log, while the listener gets a
                                    // fixed message rather than the exception text.
                                    Managers.getAnalyticsManager().trackException("Failed to parse response");
                                    logger.error("failed to parse response " + response.toString());
                                    if(listener != null) listener.onDetailsResponseListenerFailure("Can't get details");
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley raises NoConnectionError when no connection could be made; that
                        // goes to networkUnavailable instead of the failure callback.
                        if (error instanceof NoConnectionError) {
                            if(listener != null) listener.networkUnavailable();
                        } else {
                            String e = error.toString();
                            NetworkResponse networkResponse = error.networkResponse;
                            // A 401 is split by its body: the sneak-peek text ends the call
                            // through onSneakPeekExpired, and any other 401 may be refreshed and
                            // retried.
                            if(networkResponse!=null &&networkResponse.statusCode == 401){
                                // The body bytes are decoded with the platform default charset.
                                // With a null listener the return is skipped and control falls
                                // through to the final failure call, which then does nothing.
                                if(new String(networkResponse.data).contains("Your sneak peek period has expired.")){
                                    if(listener!= null) {
                                        listener.onSneakPeekExpired();
                                        return;
                                    }
                                } else {
                                    if(retryCount < 2) {
                                        // A refresh needs a current Facebook access token with a
                                        // non-empty token string; without one the 401 is logged
                                        // and reported as a failure.
                                        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                            Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                                @Override
                                                public void OnAuthenticationFailure(String error) {
                                                    logger.error("refreshToken: failed to refresh - " + error);
                                                    if(listener != null) listener.onDetailsResponseListenerFailure(error);
                                                }

                                                @Override
                                                public void OnAuthenticationSuccess(AuthenticationModel model) {
                                                    // Re-runs the same lookup with the counter raised;
                                                    // the new request builds its headers again and reads
                                                    // the access token at that time.
                                                    getDetails(track_guid, album_guid, station_guid, performer_guid, listener, retryCount + 1);
                                                }
                                            });
                                            // Returning here keeps the failure callback below from
                                            // firing now; the outcome comes from the
                                            // authentication callback or the retried request.
                                            return;
                                        }
                                        else logger.error("refreshToken: Access token is empty");
                                    }
                                }
                            }


                            // Reached by non-401 errors, by 401s with no retries left or no
                            // Facebook token, and by a sneak-peek 401 with no listener.
                            if(listener!= null) listener.onDetailsResponseListenerFailure(e);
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

        // Volley's own timeout retries follow this shared policy and are separate from the 401
        // refresh count.
        stringRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(stringRequest);
    }
    /**
     * Outcomes of getDetails, called from Volley's response callbacks or, after a refresh, from
     * the authentication callback.
     */
    public interface DetailsResponseListener{
        void onDetailsResponseListenerSuccess(DetailsModel detailsModel);
        void onDetailsResponseListenerFailure(String error);
        void onSneakPeekExpired();
        void networkUnavailable();
    }
}
