/*
 * Loads the tags and playlists for every partner in the saved passports with one authenticated
 * GET, builds a PartnerModel from the reply and tells registered listeners how the load ended.
 * loadMultiPartnerInfo queues the request. Its response handler sorts tags and playlists by name,
 * flags playlists that changed since the last load using dates kept in the preferences manager,
 * and replaces the held partner model, which getPartner then returns. The error handler maps
 * no-connection, 403, 401 and other failures to listener callbacks. On a 401 it may swap the
 * current Facebook token for a new access token and run the load again, until the retry count
 * reaches 2.
 */
package com.zalrodor.components.managers;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.components.models.PartnerModel;
import com.zalrodor.components.models.PassportModel;
import com.zalrodor.components.models.PlaylistModel;
import com.zalrodor.components.models.TagModel;
import com.zalrodor.components.util.Utils;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiPartnerManager {

    private static final Logger logger = LoggerFactory.getLogger(MultiPartnerManager.class);
    private PartnerModel partnerModel;
    /**
     * Registered listeners in the order they were added. Every notification loop iterates over a
     * copy, so a listener may remove itself or add another during its callback without disturbing
     * the loop.
     */
    private ArrayList<PartnerRetrievalListener> listeners = new ArrayList<>();
    /**
     * Created eagerly when the class loads, so getInstance never sees null and never builds a
     * second instance.
     */
    private static volatile MultiPartnerManager _mpm = new MultiPartnerManager();

    public static MultiPartnerManager getInstance() {
        synchronized (_mpm) {
            return _mpm;
        }
    }

    /**
     * Sorts the list in place by the string under key, ignoring case. If either object lacks the
     * key, the comparator logs the exception and treats the pair as equal.
     */
    private void sortJSON(ArrayList<JSONObject> jsonArray, final String key){
        Collections.sort(jsonArray, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int valA = 0;

                try {
                    // For example, "jazz" against "Blues" compares "jazz" with "blues" and returns
                    // a positive value, so Blues sorts first.
                    valA = a.getString(key).toLowerCase().compareTo(b.getString(key).toLowerCase());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return valA;
            }
        });
    }

    /**
     * Sorts playlists in place by name, ignoring case, so "rock" and "Rock" compare as equal.
     */
    private void sortPlaylist(ArrayList<PlaylistModel> playlistModels){
        Collections.sort(playlistModels, new Comparator<PlaylistModel>() {
            @Override
            public int compare(PlaylistModel a, PlaylistModel b) {
                return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
            }
        });
    }

    /**
     * Null listeners and listeners already in the list are ignored, so each listener is notified
     * once per outcome.
     */
    public void addListener(PartnerRetrievalListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Returns null until a load has parsed successfully. After that it returns the model from the
     * latest successful load.
     */
    public PartnerModel getPartner() {
        return partnerModel;
    }

    /**
     * Pass 0 for a first attempt; the value only grows through the token-refresh path below. The
     * request runs asynchronously, so the result arrives through the listener callbacks, not
     * through this method.
     */
    public synchronized void loadMultiPartnerInfo(final int retryCount) {

        logger.trace("loadMultiPartnerInfo");

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String appLang = Managers.getPreferencesManager().getApplicationLanguageCode();
        String url;
        ArrayList<PassportModel> passportModels = Managers.getPreferencesManager().getSavedPassports();

        ArrayList<String> partnerIdArr = new ArrayList<>();

        for(int x = 0; x < passportModels.size(); x++)
            partnerIdArr.add(String.valueOf(passportModels.get(x).getPartnerId()));

        // For saved partner IDs 3 and 7 and language "en" this ends in
        // "/multiple_partners/?partner_ids=[3,7]&lang=en"; with no saved passports the list is
        // sent as "[]".
        url = PartnerConfig.getInstance().getBaseURLv3() + "/multiple_partners/?partner_ids=[" + TextUtils.join(",", partnerIdArr) + "]&lang=" + appLang;

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    logger.trace("loadMultiPartnerInfo: onResponse", response.toString());
                    int count = 0;
                    JSONObject tags = (JSONObject) response.get("tags");
                    // The count is taken from the server as is, and is not recomputed from the
                    // tags kept below.
                    count = tags.getInt("count");

                    ArrayList<TagModel> tagModels = new ArrayList<TagModel>();
                    JSONArray resultsArray = (JSONArray) tags.get("items");
                    ArrayList<JSONObject> jsonArraySort = new ArrayList<>();
                    for (int x = 0; x < resultsArray.length(); x++){
                        jsonArraySort.add(resultsArray.getJSONObject(x));
                    }
                    // The copy is sorted, and the loop below reads from it, so tags come out in
                    // case-insensitive order of their "tag" value. The copy has the same length as
                    // resultsArray.
                    sortJSON(jsonArraySort, "tag");


                    for (int i = 0; i < resultsArray.length(); i++) {

                        JSONObject tagObject = jsonArraySort.get(i);
                        TagModel tagModel = new TagModel();
                        tagModel.setId(tagObject.getInt("id"));
                        tagModel.setName(tagObject.getString("tag"));
                        tagModel.setCoverImage(tagObject.getString("cover_image"));

                        // Keyed by playlist id, so if a tag lists the same id twice, the later
                        // entry replaces the earlier one.
                        Map<Integer, PlaylistModel> playlistsById = new HashMap<Integer, PlaylistModel>();

                        JSONArray playlists = (JSONArray) tagObject.get("playlists");

                        for (int j = 0; j < playlists.length(); j++) {

                            JSONObject playlistObject = playlists.getJSONObject(j);
                            PlaylistModel pm = new PlaylistModel();
                            pm.setId(playlistObject.getInt("id"));
                            pm.setName(playlistObject.getString("name"));
                            pm.setCoverImage(playlistObject.getString("coverImage"));
                            pm.setSkippable(playlistObject.getBoolean("is_skippable"));
                            pm.setGuid(playlistObject.getString("guid"));
                            pm.setTagName(tagModel.getName());
                            pm.setTagId(tagModel.getId());

                            String dateModified = playlistObject.getString("modified");
                            long dateInMillis = 0l, serverModifiedDate = 0l;

                            // The pattern treats the trailing Z as literal text and sets no time
                            // zone, so the time is read in the formatter's default zone.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

                            try {
                                Date date = formatter.parse(dateModified);
                                dateInMillis = date.getTime();
                                dateInMillis = dateInMillis > 0 ? dateInMillis : 0l;    // make sure it's not negative value
                            } catch (ParseException e) {
                                e.printStackTrace();
                            } finally {
                                // On a parse failure dateInMillis is still 0, so the playlist is
                                // recorded with modified date 0.
                                serverModifiedDate = dateInMillis;
                            }

                            pm.setModifiedDate(serverModifiedDate);
                            // Both stored values must be read before the server date is saved
                            // below. Otherwise the comparison would always see equal dates and
                            // never flag an update.
                            long localModifiedDate = Managers.getPreferencesManager().getPlaylistModifiedDate(pm.getId());
                            long localShownDate = Managers.getPreferencesManager().getPlaylistModifiedDateShown(pm.getId());

                            Managers.getPreferencesManager().setPlaylistModifiedDate(pm.getId(), serverModifiedDate);

                            // Example: stored 1000, server 2000, not first launch, so the playlist
                            // is flagged and today is stored as the shown day. A second load on
                            // the same day finds stored equal to server, but the shown day still
                            // equals today, so the flag stays on for the rest of that day.
                            if ((localModifiedDate < serverModifiedDate && !Managers.getPreferencesManager().isFirstLaunch()) || Utils.getInstance().getTodaysEpoch() == localShownDate) {
                                pm.setUpdatedStatus(true);
                                pm.setDateModifiedShown(Utils.getInstance().getTodaysEpoch());
                                Managers.getPreferencesManager().setPlaylistModifiedDateShown(pm.getId(), Utils.getInstance().getTodaysEpoch());
                            }

                            playlistsById.put(pm.getId(), pm);
                        }

                        // Tags with no playlists are left out of the model.
                        if (!playlistsById.isEmpty()) {

                            ArrayList<PlaylistModel> playlistModels = new ArrayList<>(playlistsById.values());
                            sortPlaylist(playlistModels);
                            tagModel.setPlaylists(playlistModels);
                            tagModels.add(tagModel);
                        }
                    }

                    // The held model is replaced only after every tag has parsed, so a JSON error
                    // earlier leaves the previous model in place.
                    partnerModel = new PartnerModel(count, tagModels);
                    logger.info("PartnerModel Info Loaded...");
                    Managers.getPreferencesManager().setPlaylistShowUpdatesTime(System.currentTimeMillis());
                } catch (JSONException e) {

                    // Any missing or mistyped field anywhere in the reply ends the whole parse
                    // here, and no partial model is kept.
                    logger.error(e.getMessage(), response.toString());
                    // pass to all of the listeners that server response with incorrect JSON
                    ArrayList<PartnerRetrievalListener> listenersCopy = new ArrayList<>(listeners);

                    for (PartnerRetrievalListener listener : listenersCopy) {
                        if (listener != null) {
                            listener.onFailure("Bad server reply.");
                        }
                    }
                    return;
                }

                logger.trace("loadPartnerInfo success, calling listeners. ");

                // passed to all listeners that lodPartnerInfo is succeeded.
                ArrayList<PartnerRetrievalListener> listenersCopy = new ArrayList<>(listeners);

                for (PartnerRetrievalListener listener : listenersCopy) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // With no connection, networkUnavailable is the only callback; onFailure is not
                // also called.
                if (error instanceof NoConnectionError) {
                    // pass to all of the listeners that there is no internet
                    ArrayList<PartnerRetrievalListener> listenersCopy = new ArrayList<>(listeners);

                    for (PartnerRetrievalListener listener : listenersCopy) {
                        if (listener != null) {
                            listener.networkUnavailable();
                        }
                    }
                    return;
                }

                String errorMessage = "";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    int status = networkResponse.statusCode;
                    // For a 403, the message is the body's "detail" field when the body parses;
                    // otherwise it stays "JSON exception".
                    if (status == 403) {
                        errorMessage = "JSON exception";
                        try {
                            JSONObject errorBody = new JSONObject(new String(networkResponse.data));
                            errorMessage = errorBody.getString("detail");
                        } catch (JSONException e) {
                        }
                    }
                    //Refresh token
                    else if (status == 401) {
                        // Any 401 body that does not contain the sneak-peek text goes to the
                        // token-refresh branch.
                        String err = new String(networkResponse.data);
                        //When the sneak peek has expired
                        if (err.contains("Your sneak peek period has expired.")) {
                            // pass to all of the listeners that sneak peek period has expired.
                            ArrayList<PartnerRetrievalListener> listenersCopy = new ArrayList<>(listeners);

                            boolean notified = false;
                            for (PartnerRetrievalListener listener : listenersCopy) {
                                if (listener != null) {
                                    listener.onSneakPeekExpired();
                                    notified = true;
                                }
                            }
                            // With no non-null listener, control falls through to the generic
                            // failure below with an empty message.
                            if (notified) {
                                return;
                            }
                        }
                        else if (retryCount < 2) {
                            if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                // With no Facebook token there is nothing to exchange, so the code
                                // falls through and listeners get onFailure with an empty message.
                                logger.error("refreshToken: Access token is empty");
                            } else {
                                // If the exchange fails, the error is logged and passed to the
                                // listeners as a failure. On success the whole load runs again.
                                Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                    @Override
                                    public void OnAuthenticationFailure(String err) {
                                        logger.error("refreshToken: failed to refresh - " + err);
                                        ArrayList<PartnerRetrievalListener> listenersCopy = new ArrayList<>(listeners);

                                        for (PartnerRetrievalListener listener : listenersCopy) {
                                            if (listener != null) {
                                                listener.onFailure(err);
                                            }
                                        }
                                    }

                                    @Override
                                    public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                        // Starting from 0, at most two refresh-and-reload rounds
                                        // run. A third 401 has retryCount 2 and ends in onFailure.
                                        loadMultiPartnerInfo(retryCount + 1);
                                    }
                                });
                                return;
                            }
                        }

                    }
                } else {
                    // Without an HTTP response, the message is the Volley error's string form.
                    // Statuses other than 401 and 403 that do have a response keep the empty
                    // message.
                    errorMessage = error.toString();
                }
                logger.error(String.format("loadPartnerInfo error: %s", errorMessage));

                // passed to all of the listeners that there is error occurred.
                ArrayList<PartnerRetrievalListener> listenersCopy = new ArrayList<>(listeners);

                for (PartnerRetrievalListener listener : listenersCopy) {
                    if (listener != null) {
                        listener.onFailure(errorMessage);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                // Built when Volley asks for the headers, so a reload after a token refresh sends
                // the access token the authentication manager holds at that time.
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };

        // Volley's own retries under this policy happen before either handler runs. The retryCount
        // parameter only counts token refreshes.
        req.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(req);
    }

    public void removeListener(PartnerRetrievalListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(listener);
    }

    /**
     * For one load, at most one of these callbacks is invoked on each registered listener.
     */
    public interface PartnerRetrievalListener {

        void onSuccess();

        void onFailure(String errMessage);

        void networkUnavailable();

        void onSneakPeekExpired();
    }
}
