/*
 * Sends user-action analytics events to the backend's /analytic endpoint through Volley. One
 * instance, created when the class loads, is handed out by getInstance. postAnalytics builds a
 * form-encoded POST from the model's action, target and target name, authorised with the bearer
 * token held by AuthenticationManager. Before sending, it may look up the public IP and post a
 * separate IP-log event when the IP has changed. On a 401 reply it exchanges the current Facebook
 * token for a new backend token and posts the same event again, for up to two retries.
 */
package com.zalrodor.components.managers;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.zalrodor.components.models.ActionAnalyticsModel;
import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionAnalyticsManager {
    private static final Logger logger = LoggerFactory.getLogger(ActionAnalyticsManager.class);

    /**
     * Created when the class loads, so the synchronized block in getInstance never locks on null.
     */
    private static volatile ActionAnalyticsManager _aam = new ActionAnalyticsManager();

    public static ActionAnalyticsManager getInstance() {
        synchronized (_aam) {
            return _aam;
        }
    }

    /**
     * retryCount counts re-posts made after 401 replies. Callers start at 0, and refreshing stops
     * once it reaches 2, so one event is sent at most three times.
     */
    public synchronized void postAnalytics(final ActionAnalyticsModel model, final int retryCount) {

        // Events are dropped in offline mode, or when the stored refresh token is empty, as logout
        // leaves it.
        if (Managers.getOfflineModeManager().isOfflineModeEnabled() || Managers.getPreferencesManager().getOAuthRefreshToken().equals("")) {
            return;
        }

        // Report a changed public IP, except while already posting that report
        if (model.getAction() != ActionAnalyticsModel.ACTION_LOG_IP)
            Managers.getPublicIPManager().getPublicIP(new PublicIPManager.GetPublicIPResponseListener() {
                @Override
                public void onGetPublicIPResponseListenerSuccess(String ip) {

                    // Only a change from the stored IP is reported. The IP-log event goes through
                    // postAnalytics itself, and its ACTION_LOG_IP check keeps it from starting
                    // another lookup.
                    if (!Managers.getPreferencesManager().getPublicIP().equals(ip)) {
                        ActionAnalyticsModel model = new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_LOG_IP, ActionAnalyticsModel.TARGET_USER, ip);
                        postAnalytics(model, 0);
                        Managers.getPreferencesManager().setPublicIP(ip);
                    }
                }

                @Override
                public void onGetPublicIPResponseListenerFailure(String message) {

                }
            }, 0);

        logger.trace("postAnalytics");
        logger.info("postAnalytics : " + model.getTargetName());

        // Posted on RequestManager's slow queue, with caching turned off below.
        RequestQueue requestQueue = RequestManager.getInstance().getSlowQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/analytic";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            logger.info("postAnalytics: target=" + model.getTargetName() + " - onResponse: " + response);
                        } catch (Exception ex) {
                            logger.error(ex.getMessage(), response);
                            return;
                        }
                        logger.info("postAnalytics success. ");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                String errorMessage = "";
                // Only a 401 leads to a token refresh. Any other error, a missing network
                // response, or a 401 once retryCount has reached 2, falls through to the log line
                // at the end.
                if (networkResponse != null && networkResponse.statusCode == 401) {
                    if (retryCount < 2) {
                        errorMessage = new String(networkResponse.data);
                        // With no current Facebook token there is nothing to exchange, so the
                        // event is dropped after logging.
                        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {

                            Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {

                                @Override
                                public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                    // Trace: the first 401 arrives with retryCount 0 and reposts
                                    // with 1. A second 401 reposts with 2. A third 401 fails the
                                    // retryCount < 2 check and is only logged.
                                    postAnalytics(model, retryCount + 1);
                                }

                                @Override
                                public void OnAuthenticationFailure(String error) {
                                    logger.error("refreshToken: failed to refresh - " + error);
                                }
                            });
                            // Returns so the generic error log is skipped while the refresh is
                            // pending.
                            return;
                        } else
                            logger.error("refreshToken: Access token is empty");
                    }
                }
                logger.info(String.format("postAnalytics error: %s", errorMessage));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // Read when the request is sent, from the model that a successful 401 refresh
                // replaces before the repost.
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", Integer.toString(model.getAction()));
                params.put("target", Integer.toString(model.getTarget()));
                params.put("target_name", model.getTargetName());
                return params;
            }
        };

        stringRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }
}
