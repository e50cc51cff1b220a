/*
 * Sends three kinds of analytics records (listening, blocked-user and registered-user) as
 * form-encoded POSTs to the analytics base URL from PartnerConfig. Each request goes on
 * RequestManager's slow Volley queue and carries HTTP Basic credentials that are also read from
 * PartnerConfig. Each public method builds one request, enqueues it and returns, and the results
 * arrive later through Volley listeners that only log. When the server answers with the status a
 * method treats as needing a new token, the method exchanges the current Facebook access token
 * through the authentication manager. If that succeeds, the method calls itself again with
 * retryCount raised by one. Starting from retryCount 0, a record is re-sent at most twice (0 to 1
 * to 2), after which the error is only logged.
 */
package com.zalrodor.components.managers;

import android.util.Base64;

import com.android.volley.NetworkResponse;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComplexAnalyticsManager {
    private final static Logger logger = LoggerFactory.getLogger(ComplexAnalyticsManager.class);
    /**
     * Eagerly created single instance; getInstance locks on this object only to read it, and
     * nothing in this class reassigns it.
     */
    private static volatile ComplexAnalyticsManager _cam = new ComplexAnalyticsManager();

    public static ComplexAnalyticsManager getInstance() {
        synchronized (_cam) {
            return _cam;
        }
    }

    /**
     * Posts one listening record. Here a 404, not a 401 as in the other two methods, triggers the
     * token exchange and re-send. The lock covers only building and enqueuing, not the callbacks,
     * which run later when Volley delivers the result.
     */
    public synchronized void listeningRights(final String username, final String track, final String listenDuration, final String listenDate,
                                             final String longitude, final String latitude, final int retryCount) {
        logger.trace("listeningRights");
        logger.info("listeningRights {}", "username:" + username + " track:" + track + " duration" + listenDuration + " date:" + listenDate + " long:" + longitude + " lat:" + latitude);
        RequestQueue reqQueue = RequestManager.getInstance().getSlowQueue();

        String url = PartnerConfig.getInstance().getBaseComplexAnalyticsURL() + "/listening_rights";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    logger.info("listeningRights: onResponse: " + response);
                } catch (Exception ex) {
                    logger.error("{} : {}", ex.getMessage(), response);
                    return;
                }

                logger.info("listeningRights success. ");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Default text for errors with no HTTP response, such as timeouts or lost
                // connections; it is replaced below by status and body when a response exists.
                String failure = error.toString();

                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    if (response.statusCode == 404) {
                        // retryCount bounds the refresh loop. With 0 or 1 a refresh is tried, and
                        // with 2 the error is only logged. For example, call 0 gets a 404 and the
                        // refresh succeeds, call 1 gets a 404 and the refresh succeeds, then call
                        // 2 gets a 404 and only logs.
                        if (retryCount < 2) {
                            // A refresh needs a non-empty Facebook token; without one the code
                            // logs and falls through to report the 404 below.
                            if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                    @Override
                                    public void OnAuthenticationFailure(String message) {
                                        logger.error("refreshToken: failed to refresh - " + message);
                                    }

                                    @Override
                                    public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                        // Re-sends the same fields. If the exchange fails, nothing
                                        // is re-sent and only the failure message is logged.
                                        listeningRights(username, track, listenDuration, listenDate, longitude, latitude, retryCount + 1);
                                    }
                                });
                                // Returning here skips the error log, since the outcome is left to
                                // the re-sent request.
                                return;
                            } else {
                                logger.error("refreshToken: Access token is empty");
                            }
                        }
                    }
                    // Body bytes are decoded with the platform default charset; for example, a 500
                    // with body "oops" becomes "500 oops".
                    failure = String.valueOf(response.statusCode) + " " + new String(response.data);
                }

                logger.info(String.format("listeningRights error: %s", failure));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // Credentials are read from PartnerConfig each time Volley asks for headers.
                // NO_WRAP stops Base64 from adding a line break, which would corrupt the header
                // value.
                headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", PartnerConfig.getInstance().getComplexAnalyticsUsername(), PartnerConfig.getInstance().getComplexAnalyticsPassword()).getBytes(), Base64.NO_WRAP));
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // Volley encodes these pairs into the POST body as form data, matching the
                // Content-Type header set above.
                Map<String, String> params =  new HashMap<>();
                params.put("username", username);
                params.put("track", track);
                params.put("listen_duration", listenDuration);
                params.put("listen_date", listenDate);
                params.put("longitude", longitude);
                params.put("latitude", latitude);

                return params;
            }
        };

        // Volley's own retry policy (timeouts and resends) is separate from the token-exchange
        // re-send in the error listener.
        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        // Caching is off, so every response comes from the server.
        request.setShouldCache(false);

        reqQueue.add(request);
    }

    /**
     * Posts a blocked-user record with a country code and a date; a 401 with retryCount below 2
     * triggers the token exchange and re-send.
     */
    public synchronized void blockedUser(final String countryCode, final String blockDate, final int retryCount) {
        logger.trace("postAnalytics");
        RequestQueue reqQueue = RequestManager.getInstance().getSlowQueue();

        String url = PartnerConfig.getInstance().getBaseComplexAnalyticsURL() + "/blocked_user";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    logger.info("blockedUser: onResponse: " + response);
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), response);
                    return;
                }

                logger.info("blockedUser success. ");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String failure = error.toString();

                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    // Status and body are added to the failure text only in the else branch. As a
                    // result, a 401 that cannot be refreshed because the token is empty is
                    // reported with the generic Volley message.
                    if (response.statusCode == 401 && retryCount < 2) {
                        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                            Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                @Override
                                public void OnAuthenticationFailure(String message) {
                                    logger.error("refreshtoken: failed to refresh - " + message);
                                }

                                @Override
                                public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                    // Re-sends with retryCount raised by one, so at most two
                                    // refreshes follow the first attempt.
                                    blockedUser(countryCode, blockDate, retryCount + 1);
                                }
                            });
                            return;
                        }
                        logger.error("refreshtoken: Access token is empty");
                    } else {
                        failure = String.valueOf(response.statusCode) + " " + new String(response.data);
                    }
                }

                logger.info(String.format("blockedUser error: %s", failure));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", PartnerConfig.getInstance().getComplexAnalyticsUsername(), PartnerConfig.getInstance().getComplexAnalyticsPassword()).getBytes(), Base64.NO_WRAP));
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params =  new HashMap<>();
                params.put("country_code", countryCode);
                params.put("block_date", blockDate);

                return params;
            }
        };

        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        request.setShouldCache(false);

        reqQueue.add(request);
    }

    /**
     * Posts a registered-user record. If either coordinate is an empty string, the method returns
     * at once and no request is made.
     */
    public synchronized void registeredUser(final String username, final String registerDate, final String lastAccessDate, final String longitude, final String latitude, final int retryCount) {
        logger.trace("registeredUser");
        if (longitude.isEmpty() || latitude.isEmpty()) {
            return;
        }
        RequestQueue reqQueue = RequestManager.getInstance().getSlowQueue();

        String url = PartnerConfig.getInstance().getBaseComplexAnalyticsURL() + "/registered_user";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    logger.info("registeredUser: onResponse: " + response);
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), response);
                    return;
                }

                logger.info("registeredUser success. ");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String failure = error.toString();

                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    // A 401 with retryCount below 2 always returns after the refresh branch,
                    // whether or not a token existed, so that case never reaches the error log
                    // below. A 401 at retryCount 2 is logged with its status and body.
                    if (response.statusCode == 401) {
                        if (retryCount < 2) {
                            if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                    @Override
                                    public void OnAuthenticationFailure(String message) {
                                        logger.error("refreshToken: failed to refresh - " + message);
                                    }

                                    @Override
                                    public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                        // Re-sends with retryCount raised by one once the exchange
                                        // succeeds; a failed exchange only logs its message.
                                        registeredUser(username, registerDate, lastAccessDate, longitude, latitude, retryCount + 1);
                                    }
                                });
                            } else {
                                logger.error("refreshToken: Access token is empty");
                            }
                            return;
                        }
                    }
                    failure = String.valueOf(response.statusCode) + " " + new String(response.data);
                }

                // Failures here are logged at error level, while the other two methods log them at
                // info.
                logger.error(String.format("registeredUser error: %s", failure));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", PartnerConfig.getInstance().getComplexAnalyticsUsername(), PartnerConfig.getInstance().getComplexAnalyticsPassword()).getBytes(), Base64.NO_WRAP));
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params =  new HashMap<>();
                params.put("username", username);
                params.put("register_date", registerDate);
                params.put("last_access_date", lastAccessDate);
                params.put("longitude", longitude);
                params.put("latitude", latitude);

                return params;
            }
        };

        request.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        request.setShouldCache(false);

        reqQueue.add(request);
    }
}
