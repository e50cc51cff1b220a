/*
 * Asks the v3 API how many skips remain for a playlist and reports the count, or a failure,
 * through a RemainingSkipsResponseListener. The reply is taken as a string and parsed with
 * org.json. On a 401, a body mentioning an expired sneak peek is reported as such; otherwise,
 * while retry is under 2, the current Facebook access token is exchanged through the
 * authentication manager and the query is repeated with retry + 1. The request uses
 * RequestManager's shared Volley queue and retry policy, and results arrive later on the listener.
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
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackSkipsManager {
    private static final Logger logger = LoggerFactory.getLogger(LikeStatusManager.class);
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static volatile TrackSkipsManager _tsm  = new TrackSkipsManager();

    public static TrackSkipsManager getInstance() {
        synchronized (_tsm) {
            return _tsm;
        }
    }

    public interface RemainingSkipsResponseListener {
        void onRemainingSkipsResponseListenerSuccess(int remainingSkips);
        /**
         * Receives Volley's NetworkResponse, which is null for parse errors and for errors that
         * had no HTTP reply.
         */
        void onRemainingSkipsResponseListenerFailure(NetworkResponse networkResponse);
        void onSneakPeekExpired();
        void networkUnavailable();
    }

    /**
     * playlistId goes into the path, so 42 requests ".../skips/42". retry starts at 0 and allows
     * up to two token-refresh rounds after a 401.
     */
    public synchronized void getRemainingSkips(final int playlistId, final RemainingSkipsResponseListener listener, final int retry) {
        logger.trace("getRemainingSkips");
        logger.info("TrackSkipsManager:getRemainingSkips called");
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        String url = PartnerConfig.getInstance().getBaseURLv3();
        url += "/skips/" + String.valueOf(playlistId);

        logger.info("TrackSkipsManager getRemainingSkips playlistid:" + Integer.toString(playlistId));
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {

                            JSONObject resultJson = new JSONObject(result);

                            JSONObject skipsJson = resultJson.getJSONObject("skips");
                            // getInt narrows a larger number without complaint, so the getLong
                            // comparison below detects overflow. For example, 3000000000 reads
                            // back as a different int and is replaced by Integer.MAX_VALUE.
                            int remainingSkips = skipsJson.getInt("remaining_skips");
                            // values that do not fit in an int are treated as unlimited
                            if (skipsJson.getLong("remaining_skips") != remainingSkips) {
                                remainingSkips = Integer.MAX_VALUE;
                            }
                            if (listener != null) {
                                listener.onRemainingSkipsResponseListenerSuccess(remainingSkips);
                            }

                            logger.info("TrackSkipsManager getRemainingSkips response:" + result.toString());
                        } catch (JSONException e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse login response");
                            logger.error("failed to parse login response " + result.toString());
                            if (listener != null) {
                                listener.onRemainingSkipsResponseListenerFailure(null);
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // No-connection errors go straight to networkUnavailable without
                        // inspecting the response.
                        if (error instanceof NoConnectionError) {
                            listener.networkUnavailable();
                            return;
                        }
                        String tError = error.toString();

                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            String errorString = new String(error.networkResponse.data);
                            // When the listener is null, the return is skipped; control reaches
                            // the guarded final failure call, which does nothing, and the error is
                            // only logged.
                            if (errorString.contains("Your sneak peek period has expired.")) {
                                if (listener != null) {
                                    listener.onSneakPeekExpired();
                                    return;
                                }
                            } else if (retry < 2) {

                                if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getToken().isEmpty() == false) {
                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            // The repeated query builds fresh headers, so it sends
                                            // the refreshed access token.
                                            getRemainingSkips(playlistId, listener, retry + 1);
                                        }

                                        @Override
                                        public void OnAuthenticationFailure(String authenticationError) {
                                            // Logged, and the listener is told of the failure.
                                            logger.error("refreshToken: failed to refresh - " + authenticationError);
                                            if (listener != null) {
                                                // The failure carries the original 401 response
                                                // captured from the outer error, not anything from
                                                // the refresh.
                                                listener.onRemainingSkipsResponseListenerFailure(error.networkResponse);
                                            }
                                        }
                                    });

                                    // Returning here keeps the listener from also getting the 401
                                    // failure while the refresh is pending.
                                    return;
                                } else {
                                    logger.error("refreshToken: Access token is empty");
                                }

                            }
                        }

                        // Reached for non-401 errors, for a 401 once retry is 2, and for a 401
                        // without a usable Facebook token. The listener gets Volley's raw
                        // NetworkResponse, which may be null.
                        if (listener != null) {
                            listener.onRemainingSkipsResponseListenerFailure(error.networkResponse);
                        }
                        logger.trace(String.format("postAnalytics error: %s", tError));
                        logger.info("TrackSkipsManager: onErrorResponse: " + error.getCause());
                    }
                }
        ) {

            // Built each time Volley sends the request, so the bearer token is read at send time,
            // not when the request was created.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }
        };

        // The shared retry policy governs timeouts and transport-level retries, separately from
        // the token-refresh retry counted by retry.
        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());

        requestQueue.add(request);
    }
}
