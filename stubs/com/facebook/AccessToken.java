// Stand-in for the Facebook SDK's AccessToken: the sign-in of the one local Facebook user
// (LocalFacebookUser) with its granted permissions. The current token is kept in memory for the process.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    public static void refreshCurrentAccessTokenAsync() {
        refreshCurrentAccessTokenAsync(null);
    }

    /**
     * Checks the current token against the local user and renews it with the permissions granted so far.
     * The callback runs later on the main thread.
     */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken old = getCurrentAccessToken();
                FacebookException error = null;
                AccessToken renewed = null;
                if (old == null) {
                    error = new FacebookException("No current access token to refresh");
                } else if (!old.token.equals(LocalFacebookUser.tokenOf(LocalFacebookUser.get().optString("id")))) {
                    error = new FacebookException("Access token is not valid");
                } else {
                    renewed = new AccessToken(old.token, old.userId, old.permissions);
                    setCurrentAccessToken(renewed);
                }
                if (callback == null)
                    return;
                if (error != null)
                    callback.OnTokenRefreshFailed(error);
                else
                    callback.OnTokenRefreshed(renewed);
            }
        });
    }
}
