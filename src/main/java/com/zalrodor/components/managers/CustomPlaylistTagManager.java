/*
 * Sends create, bulk-create, delete, edit and fetch requests for custom playlist tags to a REST
 * API through the app's shared Volley request queue, and reports each result to a caller-supplied
 * listener. Each of the six request methods builds a StringRequest whose headers carry a bearer
 * token read from the authentication manager, then queues it and returns at once; results arrive
 * later in the anonymous response or error callbacks. The error handling is the same in every
 * method: no connection, a sneak-peek expiry reported in a 401 body, or another 401 that triggers
 * a token exchange and a reissue of the same call with retryCount raised by one, up to the limit.
 * Only the list fetch writes the shared tags_map, which the two plain getters at the end read, so
 * those getters see an empty map until a list fetch has succeeded.
 */
package com.zalrodor.components.managers;

import android.os.StrictMode;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.components.models.CustomPlaylistTagModel;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomPlaylistTagManager {
    private static final Logger logger = LoggerFactory.getLogger(CustomPlaylistTagManager.class);

    /**
     * Built eagerly when the class loads, so getInstance never sees null; the lock in getInstance
     * is taken on this same object, which is also the monitor the synchronized request methods
     * use.
     */
    private static volatile CustomPlaylistTagManager _cptm = new CustomPlaylistTagManager();
    /**
     * Cache of the last successful list fetch, keyed by the server id of each tag.
     * getCustomPlaylistTags clears and refills it on every successful response and hands this same
     * map object to its listener, so a listener that keeps the reference sees later refills too.
     */
    private Map<Integer, CustomPlaylistTagModel> tags_map;

    /**
     * Returns the single shared instance; the constructor is still public, so other code could
     * make separate instances with their own empty cache.
     */
    public static CustomPlaylistTagManager getInstance() {
        synchronized (_cptm) {
            return _cptm;
        }
    }

    /**
     * Callbacks for the write calls. The int passed on success depends on the call: the id the
     * server returns for create and edit, the argument tagId for delete, and a fixed 0 for the
     * bulk create.
     */
    public interface CustomPlaylistTagPostRequestListener {
        public void onCustomPlaylistTagRequestSuccess(int id);

        public void onCustomPlaylistTagRequestFailure(String message);

        public void networkUnavailable();

        public void onSneakPeekExpired();
    }

    /**
     * Callbacks for the read calls: the single-model overload is used by the by-id fetch and may
     * receive null, while the map overload is used by the list fetch.
     */
    public interface CustomPlaylistTagResponseListener {
        public void onCustomPlaylistTagResponseListenerSuccess(CustomPlaylistTagModel cptm);
        public void onCustomPlaylistTagResponseListenerSuccess(Map<Integer, CustomPlaylistTagModel> customPlaylistTags);

        public void onCustomPlaylistTagResponseListenerFailure(String message);

        public void networkUnavailable();

        public void onSneakPeekExpired();
    }

    /**
     * The thread policy is set for whichever thread runs this constructor; for the shared instance
     * that is the thread that first loads the class.
     */
    public CustomPlaylistTagManager() {
        tags_map = new HashMap<Integer, CustomPlaylistTagModel>();
        // Allow network access on the calling thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Creates one tag link with a form-encoded POST. The synchronized keyword only covers building
     * and queueing the request; the callbacks run after this method has returned and the lock is
     * released.
     */
    public synchronized void createCustomPlaylistTag(final int customPlaylistId, final int customTagId, final int order,
                                                     final CustomPlaylistTagPostRequestListener listener, final int retryCount) {
        logger.trace("createCustomPlaylistTag");
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/customplaylisttag/";

        // On HTTP success the body must be a JSON object with an integer "id", which becomes the
        // listener's success value.
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                try {
                    JSONObject response = new JSONObject(resp);
                    int id = response.getInt("id");

                    if (listener != null) {
                        listener.onCustomPlaylistTagRequestSuccess(id);
                    }

                } catch (JSONException e) {
                    // Reached when the body is not a JSON object or has no integer "id"; the
                    // exception is tracked and the listener gets a fixed message instead of the
                    // raw body.
                    Managers.getAnalyticsManager().trackException("Failed to parse response");
                    logger.error("failed to parse response " + resp.toString());
                    if (listener != null) {
                        listener.onCustomPlaylistTagRequestFailure("Can't create custom playlist tag");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A missing connection is reported on its own path and never retried or turned
                // into a failure message.
                if (error instanceof NoConnectionError) {
                    if (listener != null) {
                        listener.networkUnavailable();
                    }
                    return;
                }

                // Captured before the 401 checks because it is the message the final fallback
                // sends when no earlier branch returns.
                String msg = error.toString();

                // Only a 401 that carries a response is inspected; its body bytes are decoded with
                // the platform default charset before the text match below.
                if (null != error.networkResponse && error.networkResponse.statusCode == 401) {
                    String data = new String(error.networkResponse.data);

                    // Case-sensitive substring match on the body text; a 401 with this text ends
                    // the request without any token exchange.
                    if (data.contains("Your sneak peek period has expired.")) {
                        if (listener != null) {
                            listener.onSneakPeekExpired();
                        }
                        return;
                    } else {
                        // Refresh the access token and retry the request
                        if (retryCount < 2) {
                            // The exchange needs a current Facebook SDK token with a non-empty
                            // string; without one the code only logs and drops through to the
                            // generic failure with msg.
                            if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                // Exchanges the Facebook token for a new API token. With a caller
                                // starting at 0, a first 401 reissues with 1, a second with 2, and
                                // a third 401 fails the check above and reaches the generic
                                // failure, so at most three requests and two exchanges happen.
                                Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(
                                        AccessToken.getCurrentAccessToken().getToken(),
                                        new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel model) {
                                                // The reissued call builds a fresh request, and
                                                // because getHeaders reads the access token when the
                                                // request is sent, it carries whatever token the
                                                // exchange stored.
                                                createCustomPlaylistTag(customPlaylistId, customTagId, order, listener, retryCount+1);
                                            }

                                            @Override
                                            public void OnAuthenticationFailure(String message) {
                                                logger.error("refreshToken: failed to refresh - " + message);
                                                if (listener != null) {
                                                    listener.onCustomPlaylistTagRequestFailure(message);
                                                }
                                            }
                                        }
                                );
                                // Returning here keeps the generic failure below from also firing;
                                // the listener hears only from the reissued call or from the
                                // exchange failure.
                                return;
                            } else {
                                logger.error("refreshToken: Access token is empty");
                            }
                        }
                    }
                }

                // Reached for every other HTTP error, a 401 without a sneak-peek body once retries
                // are used up, or when no Facebook token is available.
                if (listener != null) {
                    listener.onCustomPlaylistTagRequestFailure(msg);
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel()
                        .getAccessToken());
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("custom_playlist", Integer.toString(customPlaylistId));
                params.put("custom_tag", Integer.toString(customTagId));
                params.put("order", Integer.toString(order));
                return params;
            }
        };

        // This policy governs Volley's own timeout resends, which are separate from the retryCount
        // handling of 401 responses above.
        sr.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        // Queueing is the last step; the method returns immediately and all outcomes reach the
        // listener only through the callbacks.
        requestQueue.add(sr);
    }

    /**
     * Adds several tags to one playlist in a single POST whose body is JSON rather than
     * form-encoded; the tag strings are sent as given.
     */
    public synchronized void createMultipleCustomPlaylistTags(final ArrayList<String> tags, final int playlistId,
                                                     final CustomPlaylistTagPostRequestListener listener,
                                                     final int retryCount) {
        logger.trace("createMultipleCustomPlaylistTags");
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/customplaylisttag/multiple/";

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                // The response body is not parsed at all; any HTTP success is reported as success
                // with the fixed value 0.
                if (listener != null) {
                    listener.onCustomPlaylistTagRequestSuccess(0);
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

                String msg = error.toString();

                if (null != error.networkResponse && error.networkResponse.statusCode == 401) {
                    String data = new String(error.networkResponse.data);

                    if (data.contains("Your sneak peek period has expired.")) {
                        if (listener != null) {
                            listener.onSneakPeekExpired();
                        }
                        return;
                    } else {
                        // Refresh the access token and retry the request
                        if (retryCount < 2) {
                            if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(
                                        AccessToken.getCurrentAccessToken().getToken(),
                                        new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel model) {
                                                // The same tags list object is passed to the
                                                // reissued call, so changes the caller makes to it
                                                // in the meantime show up in the resent body.
                                                createMultipleCustomPlaylistTags(tags, playlistId, listener, retryCount+1);
                                            }

                                            @Override
                                            public void OnAuthenticationFailure(String message) {
                                                logger.error("refreshToken: failed to refresh - " + message);
                                                if (listener != null) {
                                                    listener.onCustomPlaylistTagRequestFailure(message);
                                                }
                                            }
                                        }
                                );
                                return;
                            } else {
                                logger.error("refreshToken: Access token is empty");
                            }
                        }
                    }
                }

                if (listener != null) {
                    listener.onCustomPlaylistTagRequestFailure(msg);
                }
            }
        })
        {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // For tags ["rock", "live"] and playlistId 7 the body is
                // {"tags":["rock","live"],"playlist":7}; an empty list still sends "tags":[].
                JSONObject body = new JSONObject();
                JSONArray jArray = new JSONArray();
                // The list is read each time Volley asks for the body, so a null list would throw
                // here during sending rather than when the method is called.
                for (String tag : tags) {
                    jArray.put(tag);
                }

                try {
                    body.put("tags", jArray);
                    body.put("playlist", playlistId);
                } catch (JSONException e) {
                    // If a put fails, the stack trace is printed and whatever the object holds at
                    // that point is still sent.
                    e.printStackTrace();
                }

                // The string is turned into bytes with the platform default charset, while the
                // declared content type names utf-8.
                return body.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                // This header map also names a JSON content type, matching getBodyContentType.
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel()
                        .getAccessToken());
                return params;
            }
        };

        sr.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        requestQueue.add(sr);
    }

    /**
     * Deletes one tag link by its server id with a DELETE request; the cached tags_map is not
     * updated by this call.
     */
    public synchronized void deleteCustomPlaylistTag(final int tagId, final CustomPlaylistTagPostRequestListener listener,
                                                     final int retryCount) {
        logger.trace("deleteCustomPlaylistTag");
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        // The id is placed in the path with a trailing slash, for example tagId 42 gives base +
        // "/my/customplaylisttag/42/".
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/customplaylisttag/" + tagId + "/";

        StringRequest sr = new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                // The response body is ignored; success reports the tagId argument back to the
                // listener.
                if (listener != null) {
                    listener.onCustomPlaylistTagRequestSuccess(tagId);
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

                String msg = error.toString();

                if (null != error.networkResponse && error.networkResponse.statusCode == 401) {
                    String data = new String(error.networkResponse.data);

                    if (data.contains("Your sneak peek period has expired.")) {
                        if (listener != null) {
                            listener.onSneakPeekExpired();
                        }
                        return;
                    } else {
                        // Refresh the access token and retry the request
                        if (retryCount < 2) {
                            if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(
                                        AccessToken.getCurrentAccessToken().getToken(),
                                        new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel model) {
                                                // The reissued delete targets the same tagId, so a
                                                // second attempt after a token exchange acts on the
                                                // same record.
                                                deleteCustomPlaylistTag(tagId, listener, retryCount+1);
                                            }

                                            @Override
                                            public void OnAuthenticationFailure(String message) {
                                                logger.error("refreshToken: failed to refresh - " + message);
                                                if (listener != null) {
                                                    listener.onCustomPlaylistTagRequestFailure(message);
                                                }
                                            }
                                        }
                                );
                                return;
                            } else {
                                logger.error("refreshToken: Access token is empty");
                            }
                        }
                    }
                }

                if (listener != null) {
                    listener.onCustomPlaylistTagRequestFailure(msg);
                }
            }
        })
        {
            // No params or body are supplied, so the request carries only these headers.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel()
                        .getAccessToken());
                return params;
            }
        };

        sr.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        requestQueue.add(sr);
    }

    /**
     * Replaces one tag link's playlist, tag and order with a form-encoded PUT to that link's own
     * URL.
     */
    public synchronized void editCustomPlaylistTag(final int id, final int customPlaylistId, final int customTagId, final int order,
                                                   final CustomPlaylistTagPostRequestListener listener, final int retryCount) {
        logger.trace("editCustomTag");
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/customplaylisttag/" + id + "/";

        StringRequest sr = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                try {
                    JSONObject response = new JSONObject(resp);
                    // This local id hides the method's id argument inside this callback; the
                    // listener receives the id the server returns, not the one passed in.
                    int id = response.getInt("id");

                    if (listener != null) {
                        listener.onCustomPlaylistTagRequestSuccess(id);
                    }

                } catch (JSONException e) {
                    Managers.getAnalyticsManager().trackException("Failed to parse response");
                    logger.error("failed to parse response " + resp.toString());
                    if (listener != null) {
                        // The fixed message names the edit so it can be told apart from the create
                        // failure text.
                        listener.onCustomPlaylistTagRequestFailure("Can't edit custom playlist tag");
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

                String msg = error.toString();

                if (null != error.networkResponse && error.networkResponse.statusCode == 401) {
                    String data = new String(error.networkResponse.data);

                    if (data.contains("Your sneak peek period has expired.")) {
                        if (listener != null) {
                            listener.onSneakPeekExpired();
                        }
                        return;
                    } else {
                        // Refresh the access token and retry the request
                        if (retryCount < 2) {
                            if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(
                                        AccessToken.getCurrentAccessToken().getToken(),
                                        new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel model) {
                                                // This callback is a separate scope, so id here is
                                                // the method's argument and the same record is
                                                // edited again.
                                                editCustomPlaylistTag(id, customPlaylistId, customTagId, order, listener, retryCount+1);
                                            }

                                            @Override
                                            public void OnAuthenticationFailure(String message) {
                                                logger.error("refreshToken: failed to refresh - " + message);
                                                if (listener != null) {
                                                    listener.onCustomPlaylistTagRequestFailure(message);
                                                }
                                            }
                                        }
                                );
                                return;
                            } else {
                                logger.error("refreshToken: Access token is empty");
                            }
                        }
                    }
                }

                if (listener != null) {
                    listener.onCustomPlaylistTagRequestFailure(msg);
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel()
                        .getAccessToken());
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("custom_playlist", Integer.toString(customPlaylistId));
                params.put("custom_tag", Integer.toString(customTagId));
                params.put("order", Integer.toString(order));
                return params;
            }
        };

        sr.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        requestQueue.add(sr);
    }

    /**
     * Fetches one tag link by server id with a GET and turns the JSON object into a model; the
     * cache is neither read nor written.
     */
    public synchronized void getCustomPlaylistTagById(final int id, final CustomPlaylistTagResponseListener listener,
                                                      final int retryCount) {
        logger.trace("getCustomPlaylistTagById");
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/customplaylisttag/" + id + "/";

        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                try {
                    JSONObject response = new JSONObject(resp);

                    CustomPlaylistTagModel cptm = null;
                    // isNull is true both for a missing key and for a JSON null, and in either
                    // case the listener receives a null model as a success.
                    if (!response.isNull("id")) {
                        // When "id" is present, the other three fields must also be integers; a
                        // missing one throws and leads to the failure callback instead.
                        cptm = new CustomPlaylistTagModel(response.getInt("id"),
                                response.getInt("custom_playlist"),
                                response.getInt("custom_tag"),
                                response.getInt("order"));
                    }

                    if (listener != null) {
                        listener.onCustomPlaylistTagResponseListenerSuccess(cptm);
                    }

                } catch (JSONException e) {
                    Managers.getAnalyticsManager().trackException("Failed to parse response");
                    logger.error("failed to parse response " + resp.toString());
                    if (listener != null) {
                        listener.onCustomPlaylistTagResponseListenerFailure("Can't get custom playlist tag");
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

                String msg = error.toString();

                if (null != error.networkResponse && error.networkResponse.statusCode == 401) {
                    String data = new String(error.networkResponse.data);

                    if (data.contains("Your sneak peek period has expired.")) {
                        if (listener != null) {
                            listener.onSneakPeekExpired();
                        }
                        return;
                    } else {
                        // Refresh the access token and retry the request
                        if (retryCount < 2) {
                            if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(
                                        AccessToken.getCurrentAccessToken().getToken(),
                                        new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel model) {
                                                // The reissued fetch uses the same id and the same
                                                // listener.
                                                getCustomPlaylistTagById(id, listener, retryCount+1);
                                            }

                                            @Override
                                            public void OnAuthenticationFailure(String message) {
                                                logger.error("refreshToken: failed to refresh - " + message);
                                                if (listener != null) {
                                                    listener.onCustomPlaylistTagResponseListenerFailure(message);
                                                }
                                            }
                                        }
                                );
                                return;
                            } else {
                                logger.error("refreshToken: Access token is empty");
                            }
                        }
                    }
                }

                if (listener != null) {
                    listener.onCustomPlaylistTagResponseListenerFailure(msg);
                }
            }
        })
        {
            // A GET carries no body; the content type header is sent anyway together with the
            // bearer token.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel()
                        .getAccessToken());
                return params;
            }
        };

        sr.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        requestQueue.add(sr);
    }

    /**
     * Fetches every tag link as a JSON array and rebuilds the shared cache from it before
     * notifying the listener.
     */
    public synchronized void getCustomPlaylistTags(final CustomPlaylistTagResponseListener listener, final int retryCount) {
        logger.trace("getCustomPlaylistTags");
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/customplaylisttag/";

        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                try {
                    // The map is cleared before parsing, so if an element later fails to parse the
                    // cache keeps only the entries added before the failure.
                    tags_map.clear();
                    JSONArray arr = new JSONArray(resp);
                    for (int i = 0; i < arr.length(); i++) {
                        // Each element must be a JSON object with integer id, custom_playlist,
                        // custom_tag and order; any other shape throws and ends the loop.
                        JSONObject obj = arr.getJSONObject(i);
                        CustomPlaylistTagModel cptm =
                                new CustomPlaylistTagModel(obj.getInt("id"), obj.getInt("custom_playlist"),
                                        obj.getInt("custom_tag"), obj.getInt("order"));
                        // Keyed by the server id, so two elements with the same id leave only the
                        // later one in the map.
                        tags_map.put(obj.getInt("id"), cptm);
                    }

                    if (listener != null) {
                        // The listener gets the cache object itself, not a copy.
                        listener.onCustomPlaylistTagResponseListenerSuccess(tags_map);
                    }

                } catch (JSONException e) {
                    Managers.getAnalyticsManager().trackException("Failed to parse response");
                    logger.error("failed to parse response " + resp.toString());
                    if (listener != null) {
                        listener.onCustomPlaylistTagResponseListenerFailure("Can't get custom playlist tags");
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

                String msg = error.toString();

                if (null != error.networkResponse && error.networkResponse.statusCode == 401) {
                    String data = new String(error.networkResponse.data);

                    if (data.contains("Your sneak peek period has expired.")) {
                        if (listener != null) {
                            listener.onSneakPeekExpired();
                        }
                        return;
                    } else {
                        // Refresh the access token and retry the request
                        if (retryCount < 2) {
                            if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(
                                        AccessToken.getCurrentAccessToken().getToken(),
                                        new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel model) {
                                                // The reissued list fetch clears and refills the
                                                // same cache when it succeeds.
                                                getCustomPlaylistTags(listener, retryCount+1);
                                            }

                                            @Override
                                            public void OnAuthenticationFailure(String message) {
                                                logger.error("refreshToken: failed to refresh - " + message);
                                                if (listener != null) {
                                                    listener.onCustomPlaylistTagResponseListenerFailure(message);
                                                }
                                            }
                                        }
                                );
                                return;
                            } else {
                                logger.error("refreshToken: Access token is empty");
                            }
                        }
                    }
                }

                if (listener != null) {
                    listener.onCustomPlaylistTagResponseListenerFailure(msg);
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel()
                        .getAccessToken());
                return params;
            }
        };

        sr.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        requestQueue.add(sr);
    }

    /**
     * Counts what the last successful list fetch stored; it is 0 before one succeeds and is not
     * changed by create, edit or delete.
     */
    public int getCustomPlaylistTagCount() {
        return tags_map.size();
    }

    /**
     * The int is boxed to look up the cache; an id that the last list fetch did not return yields
     * null.
     */
    public CustomPlaylistTagModel getCustomPlaylistTagModel(int id) {
        return tags_map.get(id);
    }
}
