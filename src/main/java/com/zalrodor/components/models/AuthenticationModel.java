/*
 * Holds the login state: session id, user name, login method and OAuth access token. The access
 * token is not owned by this object. getAccessToken reloads it from the preferences manager on
 * each call, and setAccessToken writes it through, so preferences are the source of truth and the
 * field is only a cache. Whether a user is logged in is derived from the session id alone.
 */
package com.zalrodor.components.models;

import com.zalrodor.components.managers.Managers;

public class AuthenticationModel {
    public static final String KEY_SESSION_ID = "user_id";
    public static final String KEY_RESPONSE_STATUS = "responseStatus";
    public static final String KEY_USERNAME = "username";


    public static final int LOGIN_METHOD_CREDENTIALS = 0;
    public static final int LOGIN_METHOD_FACEBOOK = 1;
    /**
     * The value -1 lies outside the two real method values, 0 and 1, so it can mark that no login
     * method is set.
     */
    public static final int LOGIN_METHOD_NONE = -1;

    ////////////////
    // Attributes //
    ///////////////
    private String sessionId = "";
    /**
     * Has no default and stays null until setUserName is called.
     */
    private String userName;
    /**
     * Defaults to LOGIN_METHOD_NONE (-1).
     */
    private int loginMethod = LOGIN_METHOD_NONE;
    /**
     * Overwritten by every getAccessToken call with the value held in preferences.
     */
    private String accessToken = "";

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                          Getters                               //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public String getAccessToken() {
        // Read the value from the shared preferences
        accessToken = Managers.getPreferencesManager().getOAuthAccessToken();

        return accessToken;
    }

    public int getLoginMethod() {
        return loginMethod;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserName() {
        return userName;
    }

    //////////////////////////////////////////////////////////////////////
    //                                                                //
    //                          Setters                               //
    //                                                              //
    /////////////////////////////////////////////////////////////////
    public boolean isLoggedIn() {
        // Only the initial empty string counts as logged out. A new instance gives false, and
        // after setSessionId("abc") the result is true.
        return (!"".equals(sessionId));
    }

    public void setAccessToken(String accessToken) {
        // The field is assigned first and then written through to preferences. A following
        // getAccessToken returns whatever preferences hand back, not necessarily this field.
        this.accessToken = accessToken;
        // Update the preference manager
        Managers.getPreferencesManager().setOAuthAccessToken(this.accessToken);
    }

    public void setLoginMethod(int loginMethod) {
        // No check is made against the three LOGIN_METHOD_* constants.
        this.loginMethod = loginMethod;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
