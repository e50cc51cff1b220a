// Stand-in for the Facebook SDK's FacebookException: an error of the sign-in or Graph stand-ins.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
