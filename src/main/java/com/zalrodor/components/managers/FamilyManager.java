/*
 * Sends authenticated calls to the backend's family and friends endpoints through the shared
 * Volley queue and reports each outcome to a per-call listener interface. Each public method
 * builds a StringRequest from PartnerConfig's v3 base URL, with a bearer token from the
 * authentication manager and a retry policy from RequestManager, then queues it and returns at
 * once. Every error handler checks in one order: no connection, then a 401 whose body mentions the
 * expired sneak peek, then a 401 that exchanges the current Facebook token for a new app token and
 * reissues the same call with retryCount plus one, else a failure with the error text. The friends
 * call refills the shared friends_map, and the members call replaces familyMemberModel.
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
import com.zalrodor.components.models.FacebookFriendModel;
import com.zalrodor.components.models.FamilyMemberModel;
import com.zalrodor.components.models.FamilyOrganizerModel;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Family Manager Class
 */
public class FamilyManager {
    //Implements a singleton pattern
    private static final Logger logger = LoggerFactory.getLogger(FamilyManager.class);
    /**
     * Built eagerly in the static initializer, so the constructor and its StrictMode change run on
     * whichever thread first loads this class. No code here assigns it again.
     */
    private static volatile FamilyManager _fm = new FamilyManager();

    /**
     * Holds the result of the latest successful friends parse, keyed by facebook_id. It is cleared
     * and refilled in place each time, and this same map object is handed to listeners, so a
     * listener that keeps it sees later refills. A repeated facebook_id keeps only the last entry.
     */
    private Map<String, FacebookFriendModel> friends_map = new HashMap<>();
    /**
     * Null until getFamilyMembers parses a reply fully; each later full parse replaces it, and a
     * failed parse leaves the previous value.
     */
    private FamilyMemberModel familyMemberModel;


    /**
     * Replaces the StrictMode thread policy of the calling thread with one that permits
     * everything, so disk or network work on that thread no longer raises StrictMode violations.
     * The constructor is public, so new FamilyManager() yields a separate object with its own
     * empty friends_map and repeats this policy change on the caller's thread.
     */
    public FamilyManager() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Returns the eagerly built instance. The lock adds no creation step; it only orders this read
     * with other code synchronized on the same object, including the synchronized request methods
     * below.
     */
    public static FamilyManager getInstance() {
        synchronized (_fm) {
            return _fm;
        }
    }

    /**
     * Sends PUT to /family/members/ with a JSON body naming the Facebook id to add. retryCount
     * counts token refreshes already made for this add: from 0, a 401 can be answered by at most
     * two refresh-and-reissue rounds, with attempts at 0, 1 and 2, and a 401 on the attempt at 2
     * goes to the failure callback. The lock covers only building and queueing, not the later
     * callbacks.
     */
    public synchronized void addFamilyMember(final String facebookId, final AddFamilyMemberRequestListener listener, final int retryCount) {
        logger.trace("addFamilyMember");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/family/members/";

        StringRequest putRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The reply body is not read; reaching this listener is itself the success
                        // signal.
                        if (listener != null) {
                            listener.onAddFamilyMemberRequestListenerSuccess();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // This check comes first and returns, so a lost connection never starts a
                        // token refresh and never reaches the failure callback.
                        if (error instanceof NoConnectionError) {
                            // Connection lost
                            if (listener != null) {
                                listener.networkUnavailable();
                            }
                            return;
                        }
                        // Captured before the 401 handling so that a failed token refresh still
                        // reports the original request error, while the refresh message only goes
                        // to the log.
                        final String errorString = error.toString();
                        NetworkResponse networkResponse = error.networkResponse;
                        // Only a 401 that carries a response is looked at further. Errors with no
                        // response and any other status, for example a 500, go straight to the
                        // failure callback below.
                        if (networkResponse != null && networkResponse.statusCode == 401) {
                            // The body bytes are decoded with the platform default charset, and
                            // the expiry test is a plain substring match, so a 401 whose text
                            // contains the phrase anywhere ends the flow without any refresh.
                            String errorMsg = new String(networkResponse.data);
                            if (errorMsg.contains("Your sneak peek period has expired.")) {
                                if (listener != null) {
                                    listener.onSneakPeekExpired();
                                }
                                return;
                            } else if (retryCount < 2) {
                                //Access Token expired. refresh and retry
                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                    // A new access token is obtained from the current Facebook
                                    // token. Only if that exchange succeeds is the same call
                                    // issued again. A failed exchange is logged and reported as
                                    // a failure. A missing or empty Facebook token is logged.
                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                        @Override
                                        public void OnAuthenticationFailure(String message) {
                                            logger.error("refreshToken: failed to refresh - " + message);
                                            if (listener != null) {
                                                // The listener receives the text of the original 401
                                                // error captured above, not the refresh message.
                                                listener.onAddFamilyMemberRequestListenerFailure(errorString);
                                            }
                                        }

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            // Reissues the whole add as a new request with the
                                            // count raised, for example 0 becomes 1. The new
                                            // request reads the Authorization header again when it
                                            // is sent, so it carries the refreshed token.
                                            addFamilyMember(facebookId, listener, retryCount + 1);
                                        }
                                    });
                                    // Returning here keeps the failure callback below from firing
                                    // now; the outcome of this 401 is reported from the refresh
                                    // callback or from the reissued call.
                                    return;
                                } else {
                                    // Falls through to the failure callback below with the
                                    // original error text.
                                    logger.error("refreshToken: Access token is empty");
                                }
                            }
                        }
                        // Reached for errors other than 401, for a 401 once retryCount is 2 or
                        // more, and for a 401 with no usable Facebook token.
                        if (listener != null) {
                            listener.onAddFamilyMemberRequestListenerFailure(errorString);
                        }
                    }

                }) {
            @Override
            public byte[] getBody() {
                // Built each time Volley asks for the body. With a null facebookId, Android's
                // JSONObject.put removes the key, so the body becomes {}.
                JSONObject requestObject = new JSONObject();
                try {
                    requestObject.put("facebook_id", facebookId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // getBytes without a charset uses the platform default, which on Android is UTF-8,
                // matching the declared body content type.
                return requestObject.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // The token is read when Volley calls getHeaders, not when addFamilyMember runs,
                // so each send uses whatever token the authentication manager holds at that
                // moment.
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };
        // This Volley policy handles timeouts and resends on its own and is separate from
        // retryCount, which only counts 401 token refreshes.
        putRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(putRequest);
    }

    /**
     * Sends DELETE to /family/members/ followed by familyMemberId, appended as given, with no
     * body. It shares the error handling of addFamilyMember, and a 401 reissues the delete for the
     * same id with retryCount plus one, so from 0 there are at most three attempts.
     */
    public synchronized void deleteFamilyMember(final String familyMemberId, final DeleteFamilyMemberListener listener, final int retryCount) {
        logger.trace("deleteFamilyMember");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/family/members/" + familyMemberId;

        StringRequest deleteRequest = new StringRequest(Request.Method.DELETE, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Success is signalled by reaching this listener; the reply text is
                        // ignored.
                        if (listener != null) {
                            listener.onDeleteFamilyMemberListenerSuccess();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError) {
                            // Connection lost
                            if (listener != null) {
                                listener.networkUnavailable();
                            }
                            return;
                        }
                        final String errorString = error.toString();
                        NetworkResponse networkResponse = error.networkResponse;
                        // Same 401 gate as the other calls: the sneak-peek phrase wins over a
                        // refresh, and a refresh is tried only while retryCount is below 2.
                        if (networkResponse != null && networkResponse.statusCode == 401) {
                            String errorMsg = new String(networkResponse.data);
                            if (errorMsg.contains("Your sneak peek period has expired.")) {
                                if (listener != null) {
                                    listener.onSneakPeekExpired();
                                }
                                return;
                            } else if (retryCount < 2) {
                                //Access Token expired. refresh and retry
                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                        @Override
                                        public void OnAuthenticationFailure(String message) {
                                            logger.error("refreshToken: failed to refresh - " + message);
                                            if (listener != null) {
                                                // Reports the original delete error text captured
                                                // above.
                                                listener.onDeleteFamilyMemberListenerFailure(errorString);
                                            }
                                        }

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            // The reissued delete builds a fresh request, so its
                                            // headers pick up the refreshed token.
                                            deleteFamilyMember(familyMemberId, listener, retryCount + 1);
                                        }
                                    });
                                    return;
                                } else {
                                    logger.error("refreshToken: Access token is empty");
                                }
                            }
                        }
                        // Covers non-401 errors, a 401 after two refreshes, and a 401 with no
                        // usable Facebook token.
                        if (listener != null) {
                            listener.onDeleteFamilyMemberListenerFailure(errorString);
                        }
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
        deleteRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(deleteRequest);
    }

    /**
     * Sends GET to /friends/ and turns the reply into a map from facebook_id to
     * FacebookFriendModel, stored in friends_map. The 401 refresh path calls this method again
     * with retryCount plus one, capped as in the other calls.
     */
    public synchronized void getFacebookFriends(final FacebookFriendListResponseListener listener, final int retryCount) {
        logger.trace("getFacebookFriends");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/friends/";

        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Cleared before parsing, so a reply that fails part way leaves only
                            // the entries parsed before the failure; for example, if the third
                            // friend lacks a name, the first two stay in the map while the
                            // listener gets the failure.
                            friends_map.clear();
                            JSONObject jsonResponse = new JSONObject(response);
                            // Expects an object whose Facebook member holds a friends array; if
                            // either is missing, JSONException goes to the catch below.
                            JSONArray friendsArray = jsonResponse.getJSONObject("Facebook").getJSONArray("friends");

                            for (int i = 0; i < friendsArray.length(); i++) {
                                JSONObject fbFriend = friendsArray.getJSONObject(i);
                                // Each friend must carry facebook_id, name, relationship and
                                // is_family; the id is both the key and the model's first field,
                                // and a repeated id overwrites the earlier entry.
                                friends_map.put(fbFriend.getString("facebook_id"), new FacebookFriendModel(fbFriend.getString("facebook_id"),
                                        fbFriend.getString("name"), fbFriend.getString("relationship"), fbFriend.getBoolean("is_family")));
                            }

                            if (listener != null) {
                                // Passes friends_map itself, not a copy, so the next successful
                                // call clears and refills what this listener received.
                                listener.onFacebookFriendListResponseListenerSuccess(friends_map);
                            }
                        } catch (JSONException ex) {
                            // A parse error is tracked and logged with the raw reply, and the
                            // listener gets a fixed message instead of the exception text.
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if (listener != null) {
                                listener.onFacebookFriendListResponseListenerFailure("Can't get fb friends");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError) {
                            // Connection lost
                            if (listener != null) {
                                listener.networkUnavailable();
                            }
                            return;
                        }
                        final String errorString = error.toString();
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.statusCode == 401) {
                            String errorMsg = new String(networkResponse.data);
                            if (errorMsg.contains("Your sneak peek period has expired.")) {
                                if (listener != null) {
                                    listener.onSneakPeekExpired();
                                }
                                return;
                            } else if (retryCount < 2) {
                                //Access Token expired. refresh and retry
                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                        @Override
                                        public void OnAuthenticationFailure(String message) {
                                            logger.error("refreshToken: failed to refresh - " + message);
                                            if (listener != null) {
                                                listener.onFacebookFriendListResponseListenerFailure(errorString);
                                            }
                                        }

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            // Repeats the friends request with the count raised;
                                            // friends_map changes again only when that reissued
                                            // request succeeds.
                                            getFacebookFriends(listener, retryCount + 1);
                                        }
                                    });
                                    return;
                                } else {
                                    logger.error("refreshToken: Access token is empty");
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onFacebookFriendListResponseListenerFailure(errorString);
                        }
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
        queue.add(getRequest);
    }

    /**
     * Sends GET to /family/members/ and builds one FamilyMemberModel from the reply: the member
     * entries, the organizer, and the family's id, limit and owner flag. Errors, including the
     * capped 401 refresh, are handled as in the other calls.
     */
    public synchronized void getFamilyMembers(final FamilyMembersResponseListener listener, final int retryCount) {
        logger.trace("getFamilyMembers");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/family/members/";

        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // Member entries sit under subordinate and need the same four fields
                            // as a friend entry.
                            JSONArray subordinatesArray = jsonResponse.getJSONArray("subordinate");
                            // A fresh local map is used here, so this call leaves friends_map
                            // untouched and each model gets its own map.
                            Map<String, FacebookFriendModel> fbFriends = new HashMap<>();

                            for (int i = 0; i < subordinatesArray.length(); i++) {
                                JSONObject fbFriend = subordinatesArray.getJSONObject(i);
                                fbFriends.put(fbFriend.getString("facebook_id"), new FacebookFriendModel(fbFriend.getString("facebook_id"),
                                        fbFriend.getString("name"), fbFriend.getString("relationship"), fbFriend.getBoolean("is_family")));
                            }

                            // The organizer must have id, is_superuser, is_staff, is_active,
                            // username, first_name, last_name and email; any missing field aborts
                            // the whole parse.
                            JSONObject organizerObject = jsonResponse.getJSONObject("organizer");
                            FamilyOrganizerModel familyOrganizerModel = new FamilyOrganizerModel(organizerObject.getInt("id"),
                                    organizerObject.getBoolean("is_superuser"), organizerObject.getBoolean("is_staff"),
                                    organizerObject.getBoolean("is_active"), organizerObject.getString("username"),
                                    organizerObject.getString("first_name"), organizerObject.getString("last_name"),
                                    organizerObject.getString("email"));

                            // Assigned only after every field has parsed, so a failure anywhere
                            // above leaves the previous familyMemberModel in place.
                            familyMemberModel = new FamilyMemberModel(jsonResponse.getInt("id"), jsonResponse.getInt("limit"),
                                    jsonResponse.getBoolean("owner"), fbFriends, familyOrganizerModel);

                            if (listener != null) {
                                // The listener gets the same object now stored in
                                // familyMemberModel.
                                listener.onFamilyMembersResponseListenerSuccess(familyMemberModel);
                            }
                        } catch (JSONException ex) {
                            Managers.getAnalyticsManager().trackException("Failed to parse response");
                            logger.error("failed to parse response " + response.toString());
                            if (listener != null) {
                                // Fixed message; the parse exception itself is only logged with
                                // the raw reply.
                                listener.onFamilyMembersResponseListenerFailure("Can't get family members");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError) {
                            // Connection lost
                            if (listener != null) {
                                listener.networkUnavailable();
                            }
                            return;
                        }
                        final String errorString = error.toString();
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.statusCode == 401) {
                            String errorMsg = new String(networkResponse.data);
                            if (errorMsg.contains("Your sneak peek period has expired.")) {
                                if (listener != null) {
                                    listener.onSneakPeekExpired();
                                }
                                return;
                            } else if (retryCount < 2) {
                                //Access Token expired. refresh and retry
                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                        @Override
                                        public void OnAuthenticationFailure(String message) {
                                            logger.error("refreshToken: failed to refresh - " + message);
                                            if (listener != null) {
                                                listener.onFamilyMembersResponseListenerFailure(errorString);
                                            }
                                        }

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            // Reissues the members request with the count raised,
                                            // reading the refreshed token when it is sent.
                                            getFamilyMembers(listener, retryCount + 1);
                                        }
                                    });
                                    return;
                                } else {
                                    logger.error("refreshToken: Access token is empty");
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onFamilyMembersResponseListenerFailure(errorString);
                        }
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
        queue.add(getRequest);
    }



    /**
     * Sends POST to /family/members/remove_self/ with no body, since neither getBody nor getParams
     * is overridden. Success ignores the reply text, and error handling, including the capped 401
     * refresh, follows the other calls.
     */
    public synchronized void removeSelfFromFamilies(final RemoveSelfPostRequestListener listener, final int retryCount) {
        logger.trace("createCustomPlaylist");
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        String url = PartnerConfig.getInstance().getBaseURLv3() + "/family/members/remove_self/";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (listener != null) {
                            listener.onRemoveSelfPostRequestListenerSuccess();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError) {
                            // Connection lost
                            if (listener != null) {
                                listener.networkUnavailable();
                            }
                            return;
                        }
                        final String errorString = error.toString();
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.statusCode == 401) {
                            String errorMsg = new String(networkResponse.data);
                            if (errorMsg.contains("Your sneak peek period has expired.")) {
                                if (listener != null) {
                                    listener.onSneakPeekExpired();
                                }
                                return;
                            } else if (retryCount < 2) {
                                //Access Token expired. refresh and retry
                                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                                        @Override
                                        public void OnAuthenticationFailure(String message) {
                                            logger.error("refreshToken: failed to refresh - " + message);
                                            if (listener != null) {
                                                listener.onRemoveSelfPostRequestListenerFailure(errorString);
                                            }
                                        }

                                        @Override
                                        public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                                            // Reissues the removal with retryCount plus one; from
                                            // 0 the removal is attempted at most three times.
                                            removeSelfFromFamilies(listener, retryCount + 1);
                                        }
                                    });
                                    return;
                                } else {
                                    logger.error("refreshToken: Access token is empty");
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onRemoveSelfPostRequestListenerFailure(errorString);
                        }
                    }

                }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
                return headers;
            }
        };
        postRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
        queue.add(postRequest);
    }

    /**
     * Callbacks for addFamilyMember. Each outcome handled above goes to one of these four;
     * networkUnavailable is used only for NoConnectionError, and the failure message is the Volley
     * error's text. With a null listener nothing is reported.
     */
    public interface AddFamilyMemberRequestListener {
        void onAddFamilyMemberRequestListenerSuccess();
        void onAddFamilyMemberRequestListenerFailure(String message);
        void networkUnavailable();
        void onSneakPeekExpired();
    }

    /**
     * Callbacks for removeSelfFromFamilies, with the same outcome rules as the add listener.
     */
    public interface RemoveSelfPostRequestListener {
        void onRemoveSelfPostRequestListenerSuccess();
        void onRemoveSelfPostRequestListenerFailure(String message);
        void networkUnavailable();
        void onSneakPeekExpired();
    }

    /**
     * Callbacks for deleteFamilyMember; onSneakPeekExpired fires only for a 401 whose body
     * contains the expiry phrase.
     */
    public interface DeleteFamilyMemberListener {
        void onDeleteFamilyMemberListenerSuccess();
        void onDeleteFamilyMemberListenerFailure(String message);
        void networkUnavailable();
        void onSneakPeekExpired();
    }

    /**
     * Callbacks for getFacebookFriends. The success map is the manager's own friends_map, and a
     * parse failure reports a fixed message rather than the error text.
     */
    public interface FacebookFriendListResponseListener {
        void onFacebookFriendListResponseListenerSuccess(Map<String, FacebookFriendModel> friendsList);
        void onFacebookFriendListResponseListenerFailure(String message);
        void networkUnavailable();
        void onSneakPeekExpired();
    }

    /**
     * Callbacks for getFamilyMembers; the success model is also kept in familyMemberModel, and a
     * parse failure reports a fixed message.
     */
    public interface FamilyMembersResponseListener {
        void onFamilyMembersResponseListenerSuccess(FamilyMemberModel familyMembers);
        void onFamilyMembersResponseListenerFailure(String message);
        void networkUnavailable();
        void onSneakPeekExpired();
    }
}
