/*
 * Builds authenticated REST calls for custom tags and adds them to the shared Volley queue from
 * RequestManager: create one, create several, delete, list, fetch one and rename, each against the
 * v3 base URL from PartnerConfig. Each call reports back later through one of the two listener
 * interfaces at the end of the class. The calls handle errors in the same way. A lost connection
 * goes to networkUnavailable, and a 401 whose body holds the sneak-peek sentence goes to
 * onSneakPeekExpired. Any other 401 exchanges the current Facebook access token for a new app
 * token and sends the same call again with attempt raised by one, and every other error ends in a
 * failure callback. Only getCustomTags writes tags_map, which getCustomTagModel and
 * getCustomTagCount read, so those two reflect the last successful listing.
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
import com.zalrodor.components.models.CustomTagModel;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every request method takes an attempt argument that counts the token refreshes already made for
 * that call. Starting from 0, a call can be sent again at most twice after 401 replies (0 to 1 to
 * 2), and a third 401 is reported as a failure.
 */
public class CustomTagManager {

    private static final Logger logger = LoggerFactory.getLogger(CustomTagManager.class);

    /**
     * Created when the class loads, so getInstance never sees null. The constructor is public, so
     * any instance built some other way gets its own empty map.
     */
    private static volatile CustomTagManager instance = new CustomTagManager();
    /**
     * Maps tag id to model and is filled only by a successful getCustomTags reply. That call's
     * listener receives this same object rather than a copy, so a later listing clears and refills
     * the map the earlier listener holds.
     */
    private Map<Integer, CustomTagModel> tags_map;

    public CustomTagManager()
    {
        this.tags_map = new HashMap<Integer,CustomTagModel>();
        // Thread policies are per thread, so this lifts StrictMode checks only for the thread
        // running the constructor, which is the one that first loads the class through the static
        // field. That thread may then do disk and network work without StrictMode flagging it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    public static CustomTagManager getInstance()
    {
        // The lock covers only the read. Since the field is assigned once at class load, every
        // call returns the same object.
        synchronized (instance)
        {
            return instance;
        }
    }

    /**
     * Posts tagName as a form field and, on success, passes the id from the JSON reply to the
     * listener. The synchronized lock covers only building and queueing the request; the callbacks
     * run later, after this method has returned and released the lock.
     */
    public synchronized void createCustomTag(final String tagName, final CustomTagPostRequestListener listener,
                                             int attempt)
    {
        logger.trace("createCustomTag");
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        // The same collection path is used by getCustomTags, with GET in place of POST.
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/customtag/";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects a JSON object such as {"id": 17, ...} and reads only id, so
                            // the listener gets 17. A reply that is not an object, or that has no
                            // usable integer id, raises JSONException and lands in the catch.
                            JSONObject jsonResponse = new JSONObject(response);
                            final int tagId =  jsonResponse.getInt("id");

                            if(null != listener) {
                                listener.onCustomTagRequestSuccess(tagId);
                            }
                        } catch (JSONException e) {
                            // Parse failures are counted in analytics and logged with the raw
                            // body. The listener gets a fixed message, not the parser's text.
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if(null != listener) {
                                listener.onCustomTagRequestFailure("Can't create custom tag");
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A missing connection has its own callback and never leads to a token
                        // refresh or a retry.
                        if (error instanceof NoConnectionError){
                            if (null != listener)
                                listener.networkUnavailable();
                            return;
                        }
                        // Taken before the 401 checks so that every later failure path, including
                        // the refresh-failure callback, reports the same text: the Volley error's
                        // toString.
                        String errorMsg = error.toString();
                        // Errors that carry no HTTP reply have a null networkResponse. They skip
                        // the 401 branch and fail straight away.
                        NetworkResponse response = error.networkResponse;
                        // Only a 401 with a reply gets special handling, which ends either on the
                        // sneak-peek callback or in a refresh and retry; other status codes go
                        // straight to the failure callback.
                        if(response != null && response.statusCode == 401) {
                            // The body bytes are decoded with the platform default charset and
                            // searched for the fixed sneak-peek sentence. A match ends the call on
                            // onSneakPeekExpired with no token refresh.
                            String errorStr = new String(response.data);
                            if(errorStr.contains("Your sneak peek period has expired.")) {
                                if (null != listener)
                                    listener.onSneakPeekExpired();
                                return;
                            }
                            else {
                                // Unauthorized: refresh the token from the Facebook session and retry
                                if(attempt < 2) {
                                    // Runs only while attempt is below 2. The exchange needs a
                                    // non-null, non-empty Facebook token; without one, the code
                                    // logs and falls through to onCustomTagRequestFailure with the
                                    // original error text.
                                    if (AccessToken.getCurrentAccessToken() != null &&
                                            !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                        // If the exchange fails, the listener gets the original
                                        // request's error text; the exchange's own message only
                                        // goes to the log.
                                        AuthenticationManager.AuthenticationCallback callback = new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationFailure(String message) {
                                                logger.error("refreshToken: failed to refresh - " + message);
                                                if(null != listener) {
                                                    listener.onCustomTagRequestFailure(errorMsg);
                                                }
                                            }

                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                                // Re-enters this method with the same name and
                                                // listener and attempt plus one. This builds a fresh
                                                // request whose headers pick up the token the
                                                // authentication model now holds.
                                                createCustomTag(tagName, listener, attempt + 1);
                                            }
                                        };
                                        // Passes the current Facebook token to the authentication
                                        // manager for exchange; the result arrives later on the
                                        // callback built above.
                                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(
                                                AccessToken.getCurrentAccessToken().getToken(), callback);
                                        // Returning here keeps the failure call below from firing
                                        // while the refresh is pending, so the listener is not
                                        // told of a failure that the retry may still turn into
                                        // success.
                                        return;
                                    }
                                    else {
                                        logger.error("refreshToken: Access token is empty");
                                    }
                                }
                            }
                        }
                        // Reached for non-401 HTTP errors, errors with no reply, 401s once attempt
                        // has reached 2, and 401s with no usable Facebook token.
                        if(null != listener) {
                            listener.onCustomTagRequestFailure(errorMsg);
                        }
                    }
                }){

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " +
                        Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }

            @Override
            public Map<String, String> getParams()
            {
                // Sent as a form-encoded body, for example tagName=Work.
                Map<String, String> params = new HashMap<String, String>();
                params.put("tagName", tagName);
                return params;
            }

        };

        // Timeout and Volley-level resend rules come from RequestManager. They are separate from
        // the 401 refresh count kept in attempt.
        postRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        requestQueue.add(postRequest);
    }

    /**
     * Posts all names in one request. The reply body is never read, so success is reported with a
     * tag id of 0 rather than the ids of the new tags.
     */
    public synchronized void createMultipleCustomTags(final String[] tagsNames, final CustomTagPostRequestListener listener,
                                             int attempt)
    {
        logger.trace("createCustomTag");
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/customtag/multiple/";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Any reply Volley accepts as successful counts as success whatever its
                        // content, and no created id is passed on.
                        if(null != listener) {
                            listener.onCustomTagRequestSuccess(0);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error handling matches createCustomTag step for step; only the method
                        // re-entered after a refresh differs.
                        if (error instanceof NoConnectionError){
                            if (null != listener)
                                listener.networkUnavailable();
                            return;
                        }
                        String errorMsg = error.toString();
                        NetworkResponse response = error.networkResponse;
                        // A 401 here either ends on the sneak-peek callback or, within the refresh
                        // cap, starts a token exchange and a re-send of the whole batch.
                        if(response != null && response.statusCode == 401) {
                            String errorStr = new String(response.data);
                            if(errorStr.contains("Your sneak peek period has expired.")) {
                                if (null != listener)
                                    listener.onSneakPeekExpired();
                                return;
                            }
                            else {
                                // Unauthorized: refresh the token from the Facebook session and retry
                                if(attempt < 2) {
                                    if (AccessToken.getCurrentAccessToken() != null &&
                                            !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                        AuthenticationManager.AuthenticationCallback callback = new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationFailure(String message) {
                                                logger.error("refreshToken: failed to refresh - " + message);
                                                if(null != listener) {
                                                    listener.onCustomTagRequestFailure(errorMsg);
                                                }
                                            }

                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                                // Retries with the same array, so every name is sent
                                                // again.
                                                createMultipleCustomTags(tagsNames, listener, attempt + 1);
                                            }
                                        };
                                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(
                                                AccessToken.getCurrentAccessToken().getToken(), callback);
                                        return;
                                    }
                                    else {
                                        logger.error("refreshToken: Access token is empty");
                                    }
                                }
                            }
                        }
                        if(null != listener) {
                            listener.onCustomTagRequestFailure(errorMsg);
                        }
                    }
                }){

            @Override
            public Map<String, String> getHeaders() {
                // Same headers as the single-create call, except that Content-Type is declared as
                // JSON.
                Map<String,String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " +
                        Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }

            @Override
            public Map<String, String> getParams()
            {
                // Packs the names into one parameter whose value is JSON array text. For {"Work",
                // "Home"} the URL-encoded body carries tags=["Work","Home"].
                Map<String, String> params = new HashMap<>();

                JSONArray tagsArray = new JSONArray();

                // Keeps the array's order; an empty array gives tags=[].
                for(int i = 0 ; i < tagsNames.length ; i++)
                {
                    tagsArray.put(tagsNames[i]);
                }

                params.put("tags", tagsArray.toString());
                return params;
            }

        };

        postRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        requestQueue.add(postRequest);
    }

    /**
     * Sends DELETE to the tag's own path, so tag 17 goes to /my/customtag/17/. No body parameters
     * are set.
     */
    public synchronized void deleteCustomTag(final int tagId, final CustomTagPostRequestListener listener,
                                             int attempt)
    {
        logger.trace("deleteCustomTag");
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/customtag/" + tagId + "/";
        StringRequest deleteRequest = new StringRequest(Request.Method.DELETE, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // The reply body is ignored, and the listener gets back the id it asked to
                        // delete. tags_map is not touched, so a deleted tag stays visible through
                        // getCustomTagModel until the next getCustomTags.
                        if(null != listener) {
                            listener.onCustomTagRequestSuccess(tagId);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError){
                            if (null != listener)
                                listener.networkUnavailable();
                            return;
                        }
                        String errorMsg = error.toString();
                        NetworkResponse response = error.networkResponse;
                        // A 401 on the delete follows the same sneak-peek check and refresh cap as
                        // the other calls.
                        if(response != null && response.statusCode == 401) {
                            String errorStr = new String(response.data);
                            if(errorStr.contains("Your sneak peek period has expired.")) {
                                if (null != listener)
                                    listener.onSneakPeekExpired();
                                return;
                            }
                            else {
                                // Unauthorized: refresh the token from the Facebook session and retry
                                if(attempt < 2) {
                                    if (AccessToken.getCurrentAccessToken() != null &&
                                            !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                        AuthenticationManager.AuthenticationCallback callback = new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationFailure(String message) {
                                                logger.error("refreshToken: failed to refresh - " + message);
                                                if(null != listener) {
                                                    listener.onCustomTagRequestFailure(errorMsg);
                                                }
                                            }

                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                                // A refreshed retry sends DELETE again for the same
                                                // tagId.
                                                deleteCustomTag(tagId, listener, attempt + 1);
                                            }
                                        };
                                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(
                                                AccessToken.getCurrentAccessToken().getToken(), callback);
                                        return;
                                    }
                                    else {
                                        logger.error("refreshToken: Access token is empty");
                                    }
                                }
                            }
                        }
                        if(null != listener) {
                            listener.onCustomTagRequestFailure(errorMsg);
                        }
                    }
                }){

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " +
                        Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }

        };

        deleteRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        requestQueue.add(deleteRequest);
    }

    /**
     * Fetches the whole tag list with GET and rebuilds tags_map from it. attempt plays the same
     * refresh-cap role as in the other calls.
     */
    public synchronized void getCustomTags(final CustomTagResponseListener listener, int attempt)
    {
        logger.trace("getCustomTags");
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/customtag/";
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The map is cleared before parsing. After a parse error it keeps only
                            // the entries added before the bad element, and for an empty array []
                            // it stays empty and the listener gets an empty map.
                            tags_map.clear();
                            // Expects a top-level JSON array of objects, each with an integer id,
                            // a string name and an integer user. For example,
                            // [{"id":3,"name":"Work","user":9}] gives one entry keyed 3.
                            JSONArray jsonResponse = new JSONArray(response);

                            for(int i = 0; i < jsonResponse.length(); i++)
                            {
                                JSONObject tagObject = jsonResponse.getJSONObject(i);
                                // Keyed by id, so if the reply repeats an id, only the last such
                                // object's name and user are kept.
                                tags_map.put(tagObject.getInt("id"),new CustomTagModel(tagObject.getString("name"),
                                        tagObject.getInt("id"),tagObject.getInt("user")));
                            }

                            if(null != listener) {
                                // Calls the map overload of the listener's success method.
                                listener.onCustomTagResponseListenerSuccess(tags_map);
                            }
                        } catch (JSONException e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if(null != listener) {
                                // A reply that is not an array, or an element missing a field,
                                // ends here with a fixed message.
                                listener.onCustomTagResponseListenerFailure("Can't get custom tags");
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError){
                            if (null != listener)
                                listener.networkUnavailable();
                            return;
                        }
                        String errorMsg = error.toString();
                        NetworkResponse response = error.networkResponse;
                        if(response != null && response.statusCode == 401) {
                            String errorStr = new String(response.data);
                            if(errorStr.contains("Your sneak peek period has expired.")) {
                                if (null != listener)
                                    listener.onSneakPeekExpired();
                                return;
                            }
                            else {
                                // Unauthorized: refresh the token from the Facebook session and retry
                                if(attempt < 2) {
                                    if (AccessToken.getCurrentAccessToken() != null &&
                                            !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                        AuthenticationManager.AuthenticationCallback callback = new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationFailure(String message) {
                                                logger.error("refreshToken: failed to refresh - " + message);
                                                if(null != listener) {
                                                    // Reports through the response-listener failure
                                                    // method, because this call takes
                                                    // CustomTagResponseListener rather than the
                                                    // post-request listener.
                                                    listener.onCustomTagResponseListenerFailure(errorMsg);
                                                }
                                            }

                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                                // A successful refresh runs the full listing again,
                                                // which clears and refills tags_map once more.
                                                getCustomTags(listener, attempt + 1);
                                            }
                                        };
                                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(
                                                AccessToken.getCurrentAccessToken().getToken(), callback);
                                        return;
                                    }
                                    else {
                                        logger.error("refreshToken: Access token is empty");
                                    }
                                }
                            }
                        }
                        if(null != listener) {
                            listener.onCustomTagResponseListenerFailure(errorMsg);
                        }
                    }
                }){

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " +
                        Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }

        };

        getRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        requestQueue.add(getRequest);

    }

    /**
     * Fetches one tag by id and reports it through the single-model success overload. Unlike
     * getCustomTags, it does not write the result into tags_map.
     */
    public synchronized void getCustomTagById(final int tagId, final CustomTagResponseListener listener, int attempt)
    {
        logger.trace("getCustomTagById");
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/customtag/" + tagId + "/";
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            CustomTagModel customTagModel = null;

                            // isNull is true both when id is missing and when it is JSON null. In
                            // that case the listener gets a success call carrying a null model,
                            // not a failure.
                            if(!jsonResponse.isNull("id")) {
                                // When id is present, name and user must also be present with
                                // usable types, or JSONException sends the call to the failure
                                // branch.
                                customTagModel = new CustomTagModel(jsonResponse.getString("name"),
                                        jsonResponse.getInt("id"), jsonResponse.getInt("user"));

                            }

                            if(null != listener) {
                                listener.onCustomTagResponseListenerSuccess(customTagModel);
                            }
                        } catch (JSONException e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if(null != listener) {
                                listener.onCustomTagResponseListenerFailure("Can't get custom tag");
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError){
                            if (null != listener)
                                listener.networkUnavailable();
                            return;
                        }
                        String errorMsg = error.toString();
                        NetworkResponse response = error.networkResponse;
                        if(response != null && response.statusCode == 401) {
                            String errorStr = new String(response.data);
                            if(errorStr.contains("Your sneak peek period has expired.")) {
                                if (null != listener)
                                    listener.onSneakPeekExpired();
                                return;
                            }
                            else {
                                // Unauthorized: refresh the token from the Facebook session and retry
                                if(attempt < 2) {
                                    if (AccessToken.getCurrentAccessToken() != null &&
                                            !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                        AuthenticationManager.AuthenticationCallback callback = new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationFailure(String message) {
                                                logger.error("refreshToken: failed to refresh - " + message);
                                                if(null != listener) {
                                                    listener.onCustomTagResponseListenerFailure(errorMsg);
                                                }
                                            }

                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                                // Retries for the same tagId with attempt plus one.
                                                getCustomTagById(tagId, listener, attempt + 1);
                                            }
                                        };
                                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(
                                                AccessToken.getCurrentAccessToken().getToken(), callback);
                                        return;
                                    }
                                    else {
                                        logger.error("refreshToken: Access token is empty");
                                    }
                                }
                            }
                        }
                        if(null != listener) {
                            listener.onCustomTagResponseListenerFailure(errorMsg);
                        }
                    }
                }){

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " +
                        Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }

        };

        getRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        requestQueue.add(getRequest);
    }

    /**
     * Renames a tag with PUT, sending name as a form field to the tag's path. tags_map is not
     * updated, so cached names stay as they were until the next listing.
     */
    public synchronized void editCustomTag(final int tagId, final String name, final CustomTagPostRequestListener listener, int attempt)
    {
        logger.trace("editCustomTag");
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        String url = PartnerConfig.getInstance().getBaseURLv3() + "/my/customtag/" + tagId + "/";
        StringRequest putRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // Shadows the tagId parameter: the listener gets the id from the
                            // server's JSON reply, and a reply without one goes to the
                            // parse-failure path.
                            final int tagId =  jsonResponse.getInt("id");

                            if(null != listener) {
                                listener.onCustomTagRequestSuccess(tagId);
                            }
                        } catch (JSONException e) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if(null != listener) {
                                listener.onCustomTagRequestFailure("Can't edit custom tag");
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError){
                            if (null != listener)
                                listener.networkUnavailable();
                            return;
                        }
                        String errorMsg = error.toString();
                        NetworkResponse response = error.networkResponse;
                        if(response != null && response.statusCode == 401) {
                            String errorStr = new String(response.data);
                            if(errorStr.contains("Your sneak peek period has expired.")) {
                                if (null != listener)
                                    listener.onSneakPeekExpired();
                                return;
                            }
                            else {
                                // Unauthorized: refresh the token from the Facebook session and retry
                                if(attempt < 2) {
                                    if (AccessToken.getCurrentAccessToken() != null &&
                                            !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                        AuthenticationManager.AuthenticationCallback callback = new AuthenticationManager.AuthenticationCallback() {
                                            @Override
                                            public void OnAuthenticationFailure(String message) {
                                                logger.error("refreshToken: failed to refresh - " + message);
                                                if(null != listener) {
                                                    listener.onCustomTagRequestFailure(errorMsg);
                                                }
                                            }

                                            @Override
                                            public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                                // Retries with the tagId parameter and the original
                                                // name; the shadowing local in onResponse is out of
                                                // scope here.
                                                editCustomTag(tagId, name, listener, attempt + 1);
                                            }
                                        };
                                        Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(
                                                AccessToken.getCurrentAccessToken().getToken(), callback);
                                        return;
                                    }
                                    else {
                                        logger.error("refreshToken: Access token is empty");
                                    }
                                }
                            }
                        }
                        if(null != listener) {
                            listener.onCustomTagRequestFailure(errorMsg);
                        }
                    }
                }){

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " +
                        Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return params;
            }

            @Override
            public Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                // Form body, for example name=Home.
                params.put("name", name);
                return params;
            }

        };

        putRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        requestQueue.add(putRequest);
    }

    /**
     * Looks up the cache from the last getCustomTags. Returns null for an id missing from that
     * listing, or when no listing has succeeded yet.
     */
    public CustomTagModel getCustomTagModel(int id)
    {
        return tags_map.get(id);
    }

    /**
     * Counts entries in that same cache: 0 before the first successful listing or after an empty
     * one.
     */
    public int getCustomTagCount()
    {
        return tags_map.size();
    }

    /**
     * Callbacks for the write calls: create, create multiple, delete and edit. On the paths shown,
     * a call and its refreshed retries end in one of these four, and nothing is sent to the
     * listener while a token refresh is pending.
     */
    public interface CustomTagPostRequestListener
    {
        /**
         * Carries either a fixed message for an unreadable reply or the Volley error's toString
         * when the request failed.
         */
        void onCustomTagRequestFailure(String error);
        /**
         * Gets the server's id for create and edit, the requested id for delete, and 0 for
         * createMultipleCustomTags.
         */
        void onCustomTagRequestSuccess(int tagId);
        /**
         * Fired when a 401 body contains the sneak-peek sentence; no refresh is tried.
         */
        void onSneakPeekExpired();
        /**
         * Fired only for Volley's NoConnectionError, before any status check.
         */
        void networkUnavailable();
    }

    /**
     * Callbacks for the read calls, getCustomTags and getCustomTagById, which share the same error
     * paths as the write calls.
     */
    public  interface CustomTagResponseListener
    {
        /**
         * Used by getCustomTags, which passes tags_map itself.
         */
        void onCustomTagResponseListenerSuccess(Map<Integer, CustomTagModel> tagModels);
        /**
         * Used by getCustomTagById; the model is null when the reply has no id.
         */
        void onCustomTagResponseListenerSuccess(CustomTagModel tagModel);
        /**
         * Carries a fixed parse-failure message or the Volley error's toString.
         */
        void onCustomTagResponseListenerFailure(String error);
        void onSneakPeekExpired();
        void networkUnavailable();
    }

}
