// Stand-in for com.google.firebase.auth.FacebookAuthProvider (firebase-auth), which the registry does not serve.
package com.google.firebase.auth;

/**
 * Makes credentials for Facebook accounts.
 */
public class FacebookAuthProvider {

    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    /**
     * @param accessToken Here the token is the account's name, since no server checks it.
     */
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(accessToken);
    }
}
