// Stand-in data for the Facebook SDK stand-ins: the one local Facebook user they sign in and describe,
// read from /standin/facebook-user.json on the class path (the stand-in backend reads the same file).
package com.facebook;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public final class LocalFacebookUser {
    private static JSONObject user;

    private LocalFacebookUser() {
    }

    /** The user's data: id, name, first_name, last_name, email, picture (URL) and friends. */
    public static synchronized JSONObject get() {
        if (user == null) {
            try (InputStream in = LocalFacebookUser.class.getResourceAsStream("/standin/facebook-user.json")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                    bytes.write(buffer, 0, n);
                user = new JSONObject(bytes.toString("UTF-8"));
            } catch (Exception e) {
                throw new FacebookException("Local Facebook user data /standin/facebook-user.json unreadable: " + e);
            }
        }
        return user;
    }

    /** The access token the stand-in issues to the user, and the stand-in backend accepts. */
    public static String tokenOf(String userId) {
        return "local-fb-token-" + userId;
    }
}
