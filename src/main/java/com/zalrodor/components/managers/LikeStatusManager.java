/*
 * Keeps one shared record of the user's likes for items identified by guid, and syncs it with the
 * server's /my/heart endpoints through Volley. retrieveLikeStatus rebuilds the shared
 * LikeStatusModel from the server's list. postLikeStatus either adds a like with a POST or removes
 * one with a DELETE. The DELETE is addressed by the like id already held in that model, so a
 * delete relies on an earlier retrieve or post for that category. All three request paths handle
 * errors the same way: no connection, a 401 carrying the sneak-peek-expired message, or any other
 * 401, which triggers a token refresh and at most two repeats of the same request. The model is
 * static, so every instance and every callback reads and writes the same object.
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
import com.zalrodor.components.models.LikeStatusModel;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LikeStatusManager {

    /**
     * Static, so the constructor, setLikeStatusModel and every response callback share one model.
     * Each new LikeStatusManager replaces it with a fresh, empty one.
     */
    private static LikeStatusModel mLikeStateModel;
    private final static Logger logger = LoggerFactory.getLogger(LikeStatusManager.class);

    /**
     * Built when the class loads and returned by getInstance; building it also creates the shared
     * model.
     */
    private static volatile LikeStatusManager _lsm = new LikeStatusManager();

    public LikeStatusManager() {
        mLikeStateModel = new LikeStatusModel();
    }

    /**
     * The lock is held only while returning the field, which this class never reassigns, so every
     * caller gets the same object.
     */
    public static LikeStatusManager getInstance(){
        synchronized (_lsm) {
            return _lsm;
        }
    }

    public LikeStatusModel getLikeStatusModel(){
        return mLikeStateModel;
    }

    /**
     * Routes by status: the like status value sends a POST, and any other value sends a DELETE for
     * the like stored under category. Both start with a retry count of zero. An empty guid returns
     * at once, with no request and no listener call. The DELETE URL does not use the guid; it only
     * goes into the model update afterwards.
     */
    public void postLikeStatus(final String guid, final int category, final int status, final boolean isPrivate, LikeStatusPostRequestListener listener) {
        if (guid.equals("")) {
            return;
        }

        // status 1 means liked, anything else removes the like
        if (status == LikeStatusModel.KEY_STATUS_LIKE) {
            _postLikeStatus(guid, category, status, isPrivate, listener, 0);
        } else {
            _deleteLikeStatus(guid, category, listener, 0);
        }
    }

    /**
     * Fetches all likes for guid and rebuilds the model from them. A null or empty guid returns
     * without calling the listener. retryCount counts the token refreshes already made for this
     * fetch; callers pass 0, and once it reaches 2 a further 401 goes straight to failure. The
     * lock covers only building and queueing the request; the callbacks run later, outside it.
     */
    synchronized public void retrieveLikeStatus(final String guid, final LikeStatusRetrieveResponseListener listener, final int retryCount) {

        if (guid == null || guid.isEmpty()) {
            return;
        }

        logger.trace("retrieveLikeStatus");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String requestURL = PartnerConfig.getInstance().getBaseURLv3() + "/my/heart/?guid=" + guid;

        StringRequest request = new StringRequest(Request.Method.GET, requestURL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONArray json_array = new JSONArray(response);
                            // The model is cleared only after the body parses as an array, so a
                            // malformed body leaves the previous model intact. A JSONException
                            // partway through the loop, though, leaves the model holding only the
                            // entries before it.
                            mLikeStateModel.resetModel();
                            for (int i = 0; i < json_array.length(); i++) {
                                JSONObject heartObject = json_array.getJSONObject(i);
                                // Each returned entry is stored with the like status, whatever the
                                // body says, along with the server id that a later delete needs in
                                // its URL.
                                mLikeStateModel.updateLikeObject(
                                        heartObject.getInt("heart_category"),
                                        LikeStatusModel.KEY_STATUS_LIKE,
                                        heartObject.getInt("id"),
                                        heartObject.getBoolean("is_private"),
                                        heartObject.getString("guid"));
                            }

                            if (listener != null) {
                                listener.onLikeStatusResponseSuccess();
                            }
                        } catch (JSONException e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse login response");

                            if (listener != null) {
                                listener.onLikeStatusResponseFailure();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A missing connection only reports networkUnavailable and returns before
                        // the reset below, so the model keeps its contents.
                        if (error instanceof NoConnectionError) {
                            if (listener != null) {
                                listener.networkUnavailable();
                            }
                            return;
                        }
                        error.toString();
                        // Every other error clears the model, even when a refresh and repeat
                        // follow.
                        mLikeStateModel.resetModel();

                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.statusCode == 401) {
                            String dataString = new String(response.data);

                            // The body is decoded with the platform default charset and matched as
                            // a substring. An expired sneak peek ends the call without attempting
                            // a refresh.
                            if (dataString.contains("Your sneak peek period has expired.")) {
                                if (listener != null) {
                                    listener.onSneakPeekExpired();
                                }
                                return;
                            } else {
                                // Worked case: a 401 at count 0 refreshes and repeats with 1, a
                                // second 401 repeats with 2, and a third 401 falls through to the
                                // failure callback, so one fetch makes at most two refreshes.
                                if (retryCount < 2) {
                                    // A refresh needs a current Facebook SDK access token with a
                                    // non-empty value. Without one, the error is logged and
                                    // control falls through to the failure callback below.
                                    if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationFailure(String error) {
                                                // On this path the listener receives the failure
                                                // callback.
                                                logger.error("refreshToken: failed to refresh - " + error);
                                                if (listener != null) {
                                                    listener.onLikeStatusResponseFailure();
                                                }
                                            }

                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel model) {
                                                // The repeat reuses the same guid and listener, so
                                                // the listener hears only the repeat's outcome.
                                                retrieveLikeStatus(guid, listener, retryCount + 1);
                                            }
                                        });
                                        // Returning here keeps the failure callback below from
                                        // firing while the refresh is in flight.
                                        return;
                                    } else {
                                        logger.error("refreshToken: Access token is empty");
                                    }
                                }
                            }
                        }

                        if (listener != null) {
                            listener.onLikeStatusResponseFailure();
                        }
                    }
                }
        )
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> headers = new HashMap<String,String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // Volley asks for headers when the request is sent, so a repeated request carries
                // the token stored by the refresh.
                headers.put("Authorization", "Bearer "+Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };

        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(request);
    }

    /**
     * Sends the like as a form-encoded POST and, when the reply holds a positive id, records it in
     * the model. After a 401, a successful refresh restarts this method with retryCount + 1, under
     * the same limits as retrieveLikeStatus.
     */
    synchronized private void _postLikeStatus(final String guid, final int category, final int status, final boolean isPrivate, final LikeStatusPostRequestListener listener, final int retryCount) {

        logger.trace("postLikeStatus");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String requestURL = PartnerConfig.getInstance().getBaseURLv3() + "/my/heart/?guid=" + guid;

        StringRequest request = new StringRequest(Request.Method.POST, requestURL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject respObject = new JSONObject(response);
                            // An id of zero or below counts as a rejected like: the model is left
                            // alone and the failure callback fires. A missing field throws and is
                            // caught as Exception, so it also ends in failure.
                            if (respObject.getInt("id") > 0) { // send notification only if successfull

                                // Stores the values the server returned rather than the requested
                                // ones, so the model reflects what the server accepted.
                                mLikeStateModel.updateLikeObject(
                                        respObject.getInt("heart_category"),
                                        LikeStatusModel.KEY_STATUS_LIKE,
                                        respObject.getInt("id"),
                                        respObject.getBoolean("is_private"),
                                        respObject.getString("guid"));

                                if (listener != null) {
                                    listener.onLikeStatusRequestSuccess();
                                }
                            } else {
                                if (listener != null) {
                                    listener.onLikeStatusRequestFailure();
                                }
                            }
                        } catch (Exception e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse heart response");
                            if (listener != null) {
                                listener.onLikeStatusRequestFailure();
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
                        error.toString();
                        NetworkResponse response = error.networkResponse;
                        // Same 401 handling as the fetch, but on this path no error clears the
                        // model.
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
                                                    listener.onLikeStatusRequestFailure();
                                                }
                                            }

                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel model) {
                                                _postLikeStatus(guid, category, status, isPrivate, listener, retryCount + 1);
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
                            listener.onLikeStatusRequestFailure();
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> headers = new HashMap<String,String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer "+Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("heart_category", Integer.toString(category));
                params.put("heart_status", Integer.toString(status));
                params.put("is_private", Boolean.toString(isPrivate));
                return params;
            }
        };

        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(request);
    }

    /**
     * Removes the like stored for category, addressed by its server id. The id is read when the
     * request is built, and each repeat after a token refresh reads it again.
     */
    synchronized private void _deleteLikeStatus(final String guid, final int category, final LikeStatusPostRequestListener listener, final int retryCount) {

        logger.trace("deleteLikeStatus");
        final int likeIDForCategory = mLikeStateModel.getLikeIDByCategory(category);

        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        // For example, a stored id of 57 gives the v3 base URL followed by /my/heart/57/.
        String requestURL = PartnerConfig.getInstance().getBaseURLv3() + "/my/heart/" + Integer.toString(likeIDForCategory) + "/";

        StringRequest request = new StringRequest(Request.Method.DELETE, requestURL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // The response body is ignored: any success marks the category as not
                            // liked, keeping the deleted id and setting privacy to false.
                            mLikeStateModel.updateLikeObject(category, LikeStatusModel.KEY_STATUS_UNLIKE, likeIDForCategory, false, guid);

                            if (listener != null) {
                                listener.onLikeStatusRequestSuccess();
                            }
                        } catch (Exception e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse heart response");
                            if (listener != null) {
                                listener.onLikeStatusRequestFailure();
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
                        error.toString();

                        NetworkResponse response = error.networkResponse;
                        // Same 401 handling as the POST path. When the delete fails, the model
                        // keeps its entry.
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
                                                    listener.onLikeStatusRequestFailure();
                                                }
                                            }

                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel model) {
                                                _deleteLikeStatus(guid, category, listener, retryCount + 1);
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
                            listener.onLikeStatusRequestFailure();
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> headers = new HashMap<String,String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer "+Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };

        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(request);
    }

    /**
     * Replaces the shared static model for every instance, including the callbacks of requests
     * already queued.
     */
    public void setLikeStatusModel(LikeStatusModel lsm) {
        mLikeStateModel = lsm;
    }

    /**
     * Each request ends in at most one of these; a failed token refresh ends in the failure callback.
     */
    public interface LikeStatusPostRequestListener {
        void onLikeStatusRequestSuccess();
        void onLikeStatusRequestFailure();
        void onSneakPeekExpired();
        void networkUnavailable();
    }

    /**
     * Outcomes of retrieveLikeStatus; on success, the model holds the fetched likes.
     */
    public interface LikeStatusRetrieveResponseListener {
        void onLikeStatusResponseSuccess();
        void onLikeStatusResponseFailure();
        void onSneakPeekExpired();
        void networkUnavailable();
    }
}
