/*
 * Turns a Facebook login into a backend OAuth session and holds the resulting access token for
 * other managers. fbLogin fetches the Facebook profile and stores its fields in preferences. If no
 * OAuth token is stored for the user id, it exchanges the Facebook token at /rest-auth/facebook/;
 * otherwise it renews with the stored refresh token at /o/token/. On success, both requests store
 * the new access and refresh tokens, replace the in-memory AuthenticationModel, post login
 * analytics and call back. A failed renewal falls back to the exchange, and a 403 on the exchange
 * refreshes the Facebook token and tries again. logout clears the session state.
 */
package com.zalrodor.components.managers;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.zalrodor.components.models.ActionAnalyticsModel;
import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton class responsible to authenticate fb access token to zalrodor access token
 */
public class AuthenticationManager {
    private static final Logger logger = LoggerFactory.getLogger(AuthenticationManager.class);

    /**
     * Created when the class loads, so getInstance never locks on null.
     */
    private static volatile AuthenticationManager _am = new AuthenticationManager();

    public static AuthenticationManager getInstance() {
        synchronized (_am) {
            return _am;
        }
    }

    /**
     * Replaced on each successful exchange or renewal and set to null by logout. Readers go
     * through getAuthenticationModel, which returns an empty model instead of null.
     */
    private AuthenticationModel authenticationModel = null;

    /**
     * Returns the authentication model, creating an empty one if none exists.
     *
     * @return the current authentication model
     */
    public synchronized AuthenticationModel getAuthenticationModel() {
        if (authenticationModel == null)
            authenticationModel = new AuthenticationModel();
        return authenticationModel;
    }


    /**
     * The synchronized lock covers only building and queuing the request. The response listeners
     * run later, after this method has returned, and assign authenticationModel directly.
     */
    public synchronized void fbAccessTokenToZalrodorAccessToken(final String accessToken, final AuthenticationCallback callback) {

        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/rest-auth/facebook/";
        // Empties RequestManager's cookie store before every exchange attempt, including the
        // repeats that follow a 403.
        RequestManager.getInstance().getManager().getCookieStore().removeAll();


        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must hold access_token and refresh_token. getString throws
                            // if either is missing, and the catch reports a parse failure. If only
                            // refresh_token is missing, the new model and access token are already
                            // stored by then.
                            JSONObject authenticationObject = new JSONObject(response);
                            authenticationModel = new AuthenticationModel();
                            authenticationModel.setAccessToken(authenticationObject.getString("access_token"));
                            Managers.getPreferencesManager().setOAuthAccessToken(authenticationObject.getString("access_token"));
                            Managers.getPreferencesManager().setOAuthRefreshToken(authenticationObject.getString("refresh_token"));
                            // With a null callback the tokens are still stored, but the login
                            // analytics and the success call are skipped.
                            if (callback != null) {
                                Managers.getAnalyticsManager().trackEvent("Login", "FB Login", "FB Login");
                                // Posted after the refresh token is saved, because postAnalytics
                                // drops events while the stored refresh token is empty.
                                Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_LOGIN, ActionAnalyticsModel.TARGET_FACEBOOK, "FB Login"), 0);
                                Managers.getAnalyticsManager().trackSocial("Facebook", "Login", "FB Login");
                                callback.OnAuthenticationSuccess(authenticationModel);
                            }
                        } catch (Exception e) {
                            logger.error("Exception", response);
                            callback.OnAuthenticationFailure("Failed to parse login response");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = "";
                if (error.networkResponse != null) {

                    //token might be expired
                    if (error.networkResponse.statusCode == 403) {
                        AccessToken.refreshCurrentAccessTokenAsync();
                        // The refresh started above is asynchronous, so a current token is retried
                        // straight away as it stands. Only when no token is current does the
                        // exchange wait for a second refresh's callback.
                        if (AccessToken.getCurrentAccessToken() != null)
                            fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), callback);
                        else
                            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                                @Override
                                public void OnTokenRefreshed(AccessToken accessToken) {
                                    fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), callback);
                                }

                                @Override
                                public void OnTokenRefreshFailed(FacebookException exception) {
                                    callback.OnAuthenticationFailure("fbAccessTokenToZalrodorAccessToken:" + exception.getMessage());
                                }
                            });
                        return;
                    } else
                        errorMessage = " " + error.networkResponse.statusCode + " : " + new String(error.networkResponse.data);
                }
                callback.OnAuthenticationFailure("fbAccessTokenToZalrodorAccessToken:" + errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("access_token", accessToken);
                return params;
            }
        };

        stringRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        requestQueue.add(stringRequest);
    }

    /**
     * accessToken is not sent with this request. The POST carries the client credentials and the
     * stored refresh token, and accessToken is only handed to the exchange if renewal fails.
     */
    public synchronized void renewOAuthToken(final String accessToken, final AuthenticationCallback callback) {

        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getURL() + "/o/token/";


        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject authenticationObject = new JSONObject(response);
                            authenticationModel = new AuthenticationModel();
                            authenticationModel.setAccessToken(authenticationObject.getString("access_token"));
                            Managers.getPreferencesManager().setOAuthAccessToken(authenticationObject.getString("access_token"));
                            Managers.getPreferencesManager().setOAuthRefreshToken(authenticationObject.getString("refresh_token"));
                            if (callback != null) {
                                Managers.getAnalyticsManager().trackEvent("Login", "FB Login", "FB Login");
                                Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_LOGIN, ActionAnalyticsModel.TARGET_FACEBOOK, "FB Login"), 0);
                                Managers.getAnalyticsManager().trackSocial("Facebook", "Login", "FB Login");
                                callback.OnAuthenticationSuccess(authenticationModel);
                            }
                        } catch (Exception e) {
                            logger.error(e.getMessage(), response);
                            callback.OnAuthenticationFailure("Failed to parse login response");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = "";
                if (error.networkResponse != null)
                    errorMessage = error.networkResponse.statusCode + " : " + new String(error.networkResponse.data);
                logger.error(String.format("renewOAuthToken error: %s", errorMessage));
                // Any renewal failure falls back to a fresh Facebook token exchange with the same
                // callback, so the caller gets the exchange's result instead of this error.
                fbAccessTokenToZalrodorAccessToken(accessToken, callback);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("client_secret", PartnerConfig.getInstance().getClientSecret());
                params.put("client_id", PartnerConfig.getInstance().getClientId());
                params.put("grant_type", "refresh_token");
                params.put("refresh_token", Managers.getPreferencesManager().getOAuthRefreshToken());
                return params;
            }
        };

        stringRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        requestQueue.add(stringRequest);
    }

    /**
     * The logout event is posted before the stored refresh token is cleared, because postAnalytics
     * drops events once that token is empty.
     */
    public synchronized void logout() {
        RequestManager.getInstance().resetQueue();
        Managers.getPreferencesManager().setUsername(null);
        Managers.getPreferencesManager().setPassword(null);
        Managers.getPreferencesManager().setLoginMethod(AuthenticationModel.LOGIN_METHOD_NONE);
        Managers.getAnalyticsManager().trackEvent("Login", "Logout", "Logout");
        Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_LOGOUT, ActionAnalyticsModel.TARGET_USER, "Logout"), 0);
        Managers.getPlaybackManager().stop();
        Managers.getPlaybackManager().closeNotification();
        // Logging out of the Facebook SDK leaves no current token, so a later fbLogin does nothing
        // until the user signs in again.
        LoginManager.getInstance().logOut();
        Managers.getPreferencesManager().setOAuthAccessToken("");
        Managers.getPreferencesManager().setOAuthRefreshToken("");
        authenticationModel = null;
    }

    /**
     * Does nothing, and never calls back, when no Facebook token is current. The profile request
     * and the backend call it leads to both run asynchronously, so this returns before either
     * finishes.
     */
    public synchronized void fbLogin(final String accessToken, final AuthenticationCallback callback) {
        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {

                            String id = "";
                            String name = Managers.getPreferencesManager().getFacebookProfileImage();
                            String imageUrl = Managers.getPreferencesManager().getFacebookFirstName();
                            if (object != null) {
                                name = object.optString("name");
                                Managers.getPreferencesManager().setVolatileDisplayName(name);
                                imageUrl = object.optString("first_name");
                                Managers.getPreferencesManager().setFacebookFirstName(imageUrl);
                                id = object.optString("id");
                                Managers.getPreferencesManager().setFacebookUserId(id);
                                imageUrl = object.optJSONObject("picture").optJSONObject("data").optString("url");
                                Managers.getPreferencesManager().setFacebookProfileImage(imageUrl);
                            }
                            // A stored OAuth token for this user id selects renewal; an empty one
                            // selects the Facebook token exchange.
                            if (Managers.getPreferencesManager().getUserOAuthToken(id).equals(""))
                                fbAccessTokenToZalrodorAccessToken(accessToken, callback);
                            else
                                renewOAuthToken(accessToken, callback);
                        }
                    });

            // Request the profile fields, including the large profile picture, from facebook
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,picture.type(large),first_name");
            request.setParameters(parameters);
            request.executeAsync();

        }
    }

    /**
     * Authentication listener
     */
    public interface AuthenticationCallback {

        void OnAuthenticationSuccess(AuthenticationModel authenticationModel);

        /**
         * Receives a message such as "Failed to parse login response" or the prefixed status and
         * body from a failed exchange.
         */
        void OnAuthenticationFailure(String error);
    }

    /**
     * Unlike AuthenticationCallback, this callback and ForgotPasswordCallback report failure with
     * the raw VolleyError instead of a message.
     */
    public interface SignUpCallback {

        void OnSuccess();

        void OnFailure(VolleyError error);
    }

    public interface ForgotPasswordCallback {

        void OnSuccess();

        void OnFailure(VolleyError error);
    }
}
