// Stand-in for com.google.firebase.auth.GoogleAuthProvider (firebase-auth), which the registry does not serve.
package com.google.firebase.auth;

/**
 * Makes credentials for Google accounts.
 */
public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    /**
     * @param idToken     Here the token is the account's name, since no server checks it.
     * @param accessToken Not used.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
