/*
 * Talks to the backend's "/sneakpeek/" endpoint through the shared Volley request queue: a GET
 * reads how many minutes of the trial remain, and a POST starts the trial for a country. Both
 * requests send the current bearer token. Both error paths handle a 401 the same way: they
 * exchange the current Facebook access token for a new app token and re-run the same call with
 * refreshTry raised by one. The last known outcome is kept in a static state field, which the
 * status call sets and the start call resets, so screens can read it without a request. Results
 * and errors reach the caller only through the two listener interfaces.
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

public class SneakPeekManager {
    private static final Logger logger = LoggerFactory
            .getLogger(SneakPeekManager.class);
    /**
     * Single instance, created eagerly in the static block below, so getInstance never returns
     * null.
     */
    private static volatile SneakPeekManager _spm;

    /**
     * Starts as SNEAK_PEEK_UNKNOWN. It becomes ACTIVE or EXPIRED only after a parsed status reply,
     * and goes back to UNKNOWN after a start succeeds.
     */
    private static int sneakPeekState = -1;

    public static final int SNEAK_PEEK_ACTIVE = 1;
    public static final int SNEAK_PEEK_EXPIRED = 0;
    public static final int SNEAK_PEEK_UNKNOWN = -1;

    static {
        _spm = new SneakPeekManager();
    }

    /**
     * The lock guards only the read of an instance that already exists from class load.
     */
    public static SneakPeekManager getInstance() {
        synchronized (_spm) {
            return _spm;
        }
    }

    /**
     * Returns the cached result of the latest status reply and makes no request, so it stays
     * UNKNOWN until getSneakPeakStatus has succeeded once.
     */
    public static int getSneakPeekState() {
        return sneakPeekState;
    }

    /**
     * Callbacks for the status GET: success carries remaining and total minutes, and failure
     * carries an HTTP status or -1 with text. networkUnavailable is used when there was no
     * connection at all.
     */
    public interface SneakPeakStatusResponseListener {
        void onSneakPeakStatusResponseListenerSuccess(int expires, int total);

        void onSneakPeakStatusResponseListenerFailure(int errorCode, String message);

        void networkUnavailable();
    }

    /**
     * Callbacks for the start POST; here failure carries only a message string.
     */
    public interface SneakPeakStartResponseListener {
        void onSneakPeakStartResponseListenerSuccess(String message);

        void onSneakPeakStartResponseListenerFailure(String message);

        void networkUnavailable();
    }

    /**
     * refreshTry counts the token refreshes already made for this call, so callers pass 0.
     * Starting from 0, a 401 triggers a refresh and a retry with 1, and a second 401 a retry with
     * 2. A third 401 is reported as a failure, so at most three requests go out.
     */
    public synchronized void getSneakPeakStatus(final SneakPeakStatusResponseListener listener, final int refreshTry) {
        logger.trace("getSneakPeakStatus");
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/sneakpeek/";

        StringRequest registerPushRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonBookmark = new JSONObject(response);
                            int remainingMinutes = jsonBookmark.getInt("remaining_minutes");
                            int totalMinutes = jsonBookmark.getInt("total_minutes");

                            // Any positive remainder counts as active, and 0 or a negative value
                            // as expired; for example, remaining_minutes 15 gives ACTIVE.
                            if (remainingMinutes > 0) {
                                sneakPeekState = SNEAK_PEEK_ACTIVE;
                            } else
                                sneakPeekState = SNEAK_PEEK_EXPIRED;

                            if (listener != null) {
                                listener.onSneakPeakStatusResponseListenerSuccess(
                                        remainingMinutes, totalMinutes);
                            }
                        } catch (JSONException e) {
                            // A body missing either integer field lands here. The cached state is
                            // left unchanged, and the caller gets SNEAK_PEEK_UNKNOWN as the error
                            // code.
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if (listener != null) {
                                listener.onSneakPeakStatusResponseListenerFailure(SNEAK_PEEK_UNKNOWN, "Can't get sneak peek status");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Without a connection there is no response to inspect, so only networkUnavailable
                // is called and no failure callback follows.
                if (error instanceof NoConnectionError) {
                    if (listener != null) {
                        listener.networkUnavailable();
                    }
                    return;
                }

                NetworkResponse response = error.networkResponse;
                String message = error.toString();

                if (response != null) {
                    // Only a 401 on the first or second try leads to a token refresh; later 401s
                    // fall through to the failure path below.
                    if (response.statusCode == 401 && refreshTry < 2) {
                        // The refresh needs a non-empty Facebook token. Without one, the 401 is
                        // logged and reported as an ordinary failure.
                        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                            AuthenticationManager.AuthenticationCallback authenticationCallback = new AuthenticationManager.AuthenticationCallback() {
                                @Override
                                public void OnAuthenticationSuccess(AuthenticationModel model) {
                                    // On success the whole request is rebuilt, so getHeaders reads
                                    // the newly stored access token.
                                    getSneakPeakStatus(listener, refreshTry + 1);
                                }

                                @Override
                                public void OnAuthenticationFailure(String errorMessage) {
                                    // A failed refresh only logs here, and neither listener
                                    // callback is called for this request.
                                    logger.error("refreshToken: failed to refresh - " + errorMessage);
                                }
                            };

                            Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), authenticationCallback);
                            // Returning here hands control to the refresh callback, so the caller
                            // hears nothing until the retried request ends.
                            return;
                        } else
                            logger.error("refreshToken: Access token is empty");
                    }
                    message = response.statusCode + " " + new String(response.data);
                }

                if (listener != null) {
                    // With no network response the code is -1; otherwise the HTTP status and the
                    // raw body text are passed on.
                    if (response == null)
                        listener.onSneakPeakStatusResponseListenerFailure(-1, "unknown error");
                    else
                        listener.onSneakPeakStatusResponseListenerFailure(response.statusCode, new String(response.data));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // Headers are built each time Volley asks for them, so the token is read when the
                // request is sent, not when it was created.
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }
        };
        // Volley-level retries come from RequestManager's shared policy; the 401 refresh loop
        // above is separate from them.
        registerPushRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        requestQueue.add(registerPushRequest);
    }

    /**
     * Uses the same endpoint as the status call, but as a POST carrying the country. refreshTry
     * follows the same rule, starting at 0.
     */
    public synchronized void startSneakPeakMode(final String country, final SneakPeakStartResponseListener listener, final int refreshTry) {
        logger.trace("startSneakPeakMode");
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/sneakpeek/";

        StringRequest registerPushRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonBookmark = new JSONObject(response);
                            // Success needs a "detail" string in the reply. Without it, the
                            // JSONException path reports a failure even though the server
                            // answered.
                            String message = jsonBookmark.getString("detail");
                            // Reset to UNKNOWN rather than ACTIVE, since this reply carries no
                            // minutes; a later status call sets the real value.
                            sneakPeekState = SNEAK_PEEK_UNKNOWN;
                            if (listener != null) {
                                listener.onSneakPeakStartResponseListenerSuccess(message);
                            }
                        } catch (JSONException e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if (listener != null) {
                                listener.onSneakPeakStartResponseListenerFailure("Can't start sneak peek mode");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    if (listener != null) {
                        listener.networkUnavailable();
                    }
                    return;
                }

                NetworkResponse response = error.networkResponse;
                String message = error.toString();

                if (response != null) {
                    if (response.statusCode == 401 && refreshTry < 2) {
                        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                            AuthenticationManager.AuthenticationCallback authenticationCallback = new AuthenticationManager.AuthenticationCallback() {
                                @Override
                                public void OnAuthenticationSuccess(AuthenticationModel model) {
                                    // The retry keeps the same country and listener, with the
                                    // refresh count raised by one.
                                    startSneakPeakMode(country, listener, refreshTry + 1);
                                }

                                @Override
                                public void OnAuthenticationFailure(String errorMessage) {
                                    logger.error("refreshToken: failed to refresh - " + errorMessage);
                                }
                            };

                            Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), authenticationCallback);
                            return;
                        } else
                            logger.error("refreshToken: Access token is empty");
                    }
                    // Unlike the status call, the failure message here is the status code and body
                    // joined by a space, such as "403 {...}". With no response, Volley's error
                    // text is used instead.
                    message = response.statusCode + " " + new String(response.data);
                }

                if (listener != null) {
                    listener.onSneakPeakStartResponseListenerFailure(message);
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                JSONObject jsonBody = new JSONObject();
                try {
                    // With a null country, JSONObject.put removes the key, so the body becomes
                    // "{}".
                    jsonBody.put("country", country);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // getBytes uses the platform default charset, which on Android is UTF-8, matching
                // the declared content type.
                return jsonBody.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                // The country is sent as a header as well as in the JSON body.
                params.put("country", country);
                return params;
            }
        };
        registerPushRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        requestQueue.add(registerPushRequest);
    }
}
