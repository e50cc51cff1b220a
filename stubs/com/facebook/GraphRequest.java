// Stand-in for the Facebook SDK's GraphRequest: answers Graph "me" requests from the local Facebook
// user's data (LocalFacebookUser) when the token is that user's, later on the main thread like executeAsync.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers a "me" request on the main looper from LocalFacebookUser's data instead of calling the
 * Graph API, and executeAsync returns nothing, unlike the SDK's, which returns a
 * GraphRequestAsyncTask.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** "fields" lists the fields to answer, e.g. "id,name,picture.type(large)"; without it id and name. */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                FacebookException error = null;
                try {
                    me = answerMe();
                } catch (FacebookException e) {
                    error = e;
                } catch (Exception e) {
                    error = new FacebookException("Graph answer failed: " + e);
                }
                if (callback != null)
                    callback.onCompleted(me, new GraphResponse(me, error));
            }
        });
    }

    private JSONObject answerMe() throws Exception {
        JSONObject user = LocalFacebookUser.get();
        if (accessToken == null || !accessToken.getToken().equals(LocalFacebookUser.tokenOf(user.optString("id"))))
            throw new FacebookException("Invalid OAuth access token");

        JSONObject me = new JSONObject();
        // Fields the user lacks, and array fields such as friends, are dropped silently rather
        // than failing the request.
        for (String field : parameters.getString("fields", "id,name").split(",")) {
            String name = field.trim();
            if (name.indexOf('.') >= 0)
                name = name.substring(0, name.indexOf('.')); // drops modifiers such as .type(large)
            if (name.equals("email") && !accessToken.getPermissions().contains("email"))
                continue;
            if (name.equals("picture"))
                me.put("picture", new JSONObject().put("data",
                        new JSONObject().put("url", user.optString("picture")).put("is_silhouette", false)));
            else if (user.has(name) && !(user.get(name) instanceof JSONArray))
                me.put(name, user.get(name));
        }
        return me;
    }
}
