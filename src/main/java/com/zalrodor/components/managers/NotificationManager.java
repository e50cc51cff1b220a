/*
 * Fetches one localized notification text from the server and passes it to a single
 * caller-supplied listener, only when its last-modified time differs from the one stored in the
 * preferences manager. getNotification picks a language code and queues an uncached authenticated
 * GET on the slow queue. Its handlers report the text, report a failure or an expired sneak peek,
 * or on a 401 exchange the current Facebook token for a new access token and call getNotification
 * again with a higher retry count.
 */
package com.zalrodor.components.managers;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.components.util.Utils;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationManager {

    private static final Logger logger = LoggerFactory.getLogger(NotificationManager.class);
    /**
     * Created eagerly when the class loads, so getInstance always returns the same non-null
     * instance.
     */
    private static volatile NotificationManager _nm = new NotificationManager();

    public static NotificationManager getInstance() {
        synchronized (_nm) {
            return _nm;
        }
    }

    /**
     * The listener may be null; then the stored last-modified time is still left unchanged and no
     * callbacks are made. Pass 0 as retryCount for a first attempt.
     */
    public synchronized void getNotification(final NotificationResponseListener listener, final int retryCount) {
        logger.trace("getNotification");

        RequestQueue queue = RequestManager.getInstance().getSlowQueue();

        String url;
        String userPreferedLang;
        // Only Arabic gets its own code; every other app language falls back to "en-us".
        if (Utils.getInstance().isArabicLanguage(Managers.getPreferencesManager().getApplicationLanguage()))
            userPreferedLang = "ar-eg";
        else
            userPreferedLang = "en-us";
        url = PartnerConfig.getInstance().getBaseURLv3() + "/notification/" + userPreferedLang;

        StringRequest getRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject notificationObject = jsonObject.getJSONObject("notification");
                    String text = notificationObject.getString("text");
                    String lastModified = notificationObject.getString("last_modified");
                    long dateInMillis = 0l;
                    // A last_modified of "0" ends handling with no callback and no stored change.
                    if (!lastModified.equals("0")) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        try {
                            Date date = formatter.parse(lastModified);
                            dateInMillis = date.getTime();
                            dateInMillis = dateInMillis > 0 ? dateInMillis : 0l;    // make sure it's not negative value
                        } catch (ParseException e) {
                            // If the date cannot be parsed, dateInMillis stays 0 and the
                            // notification is handled as if it had time 0.
                            e.printStackTrace();
                        }
                    } else
                        return;
                    // only report a notification that changed since the last one seen
                    if (listener != null && !Managers.getPreferencesManager().isFirstLaunch() && Managers.getPreferencesManager().getNotificationLastModified() != dateInMillis) {
                        // The new time is stored before the text is checked, so a repeat of the
                        // same reply reports nothing. On first launch nothing is stored, so the
                        // first report comes on a later launch.
                        Managers.getPreferencesManager().setNotificationLastModified(dateInMillis);
                        // Example: stored 500, reply time 900, empty text, so 900 is stored and
                        // the empty text is still reported because the time is non-zero.
                        if (!text.equals("") || dateInMillis != 0) {
                            listener.onNotificationResponseListenerSuccess(text);
                        }
                    }
                } catch (JSONException e) {
                    // A missing "notification", "text" or "last_modified" field lands here and is
                    // tracked in analytics as well as logged.
                    Managers.getAnalyticsManager().trackException("Failed to parse response");
                    logger.error("failed to parse response " + response.toString());
                    if (listener != null) {
                        listener.onNotificationResponseListenerFailure("Can't get notification");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String message = error.toString();

                if (error.networkResponse != null) {
                    int status = error.networkResponse.statusCode;
                    //Refresh token
                    if (status == 401) {
                        String err = new String(error.networkResponse.data);
                        //When the sneak peek has expired
                        if (err.contains("Your sneak peek period has expired.")) {
                            // With a null listener the sneak-peek case falls through to the final
                            // logging, since no callback can be made.
                            if (listener != null) {
                                listener.onSneakPeekExpired();
                                return;
                            }
                        }
                        else if (retryCount < 2) {
                            // With no Facebook token, the code falls through and the listener gets
                            // the Volley error's string form.
                            if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                logger.error("refreshToken: Access token is empty");
                            } else {
                                // If the exchange fails, a log entry is written and the
                                // listener gets a failure callback. On success the request is made again
                                // with the next count.
                                Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                    @Override
                                    public void OnAuthenticationFailure(String err) {
                                        logger.error("refreshToken: failed to refresh - " + err);
                                        if (listener != null) {
                                            // The listener receives the original request error
                                            // message, not the refresh error, which is only
                                            // logged.
                                            listener.onNotificationResponseListenerFailure(message);
                                        }
                                    }

                                    @Override
                                    public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                        // Starting from 0, at most two refresh-and-retry rounds
                                        // run before a 401 is reported as a failure.
                                        getNotification(listener, retryCount + 1);
                                    }
                                });
                                return;
                            }
                        }

                    }

                }
                if (listener != null) {
                    listener.onNotificationResponseListenerFailure(message);
                }
                logger.trace(String.format("notification error: %s", message));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };

        getRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        // Caching is off, so each call reaches the server and the last-modified check always sees
        // the server's current value.
        getRequest.setShouldCache(false);

        queue.add(getRequest);
    }

    public interface NotificationResponseListener {

        void onNotificationResponseListenerSuccess(String response);

        void onNotificationResponseListenerFailure(String errMessage);

        void onSneakPeekExpired();
    }
}
