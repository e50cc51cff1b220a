// Stand-in for the Facebook SDK's LoginManager: signs in the one local Facebook user (LocalFacebookUser)
// at once, with no login screen, granting the asked read permissions plus public_profile.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LocalFacebookUser;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginManager {
    private static final Logger logger = LoggerFactory.getLogger(LoginManager.class);

    /** The request code login results are handed to a CallbackManager under. */
    public static final int LOGIN_REQUEST_CODE = 0xFB01;

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Signs the local user in. Permissions granted to the same user before are kept, as Facebook keeps them.
     * No screen is shown, so the activity is not used.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String userId = LocalFacebookUser.get().optString("id");
        Set<String> granted = new HashSet<>(permissions);
        granted.add("public_profile");
        AccessToken previous = AccessToken.getCurrentAccessToken();
        if (previous != null && previous.getUserId().equals(userId))
            granted.addAll(previous.getPermissions());
        AccessToken.setCurrentAccessToken(new AccessToken(LocalFacebookUser.tokenOf(userId), userId, granted));
        logger.info("Facebook user " + userId + " signed in with " + granted);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** The callback hears login results handed to callbackManager under LOGIN_REQUEST_CODE. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (resultCode == Activity.RESULT_CANCELED)
                    callback.onCancel();
                else if (resultCode == Activity.RESULT_OK && token != null)
                    callback.onSuccess(new LoginResult(token));
                else
                    callback.onError(new FacebookException("Login failed"));
                return true;
            }
        });
    }
}
