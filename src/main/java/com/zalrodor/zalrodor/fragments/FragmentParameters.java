/*
 * Defines the argument key and the enum of authentication screens a fragment can be asked to show,
 * each screen carrying the text it is matched by.
 */
package com.zalrodor.zalrodor.fragments;

public class FragmentParameters {
    public static final String AUTHENTICATION_PARAM = "AUTH_PARAM";

    public enum AuthenticationParams {
        Login("Login"),
        SignUp("SignUp"),
        ForgotPassword("ForgotPassword"),;

        private String text;

        AuthenticationParams(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        /**
         * Case-insensitive lookup by text, so "login" yields Login; null input or text matching no
         * constant returns null.
         */
        public static AuthenticationParams fromString(String text) {
            if (text != null) {
                for (AuthenticationParams params : AuthenticationParams.values()) {
                    if (text.equalsIgnoreCase(params.text)) {
                        return params;
                    }
                }
            }
            return null;
        }
    }
}
