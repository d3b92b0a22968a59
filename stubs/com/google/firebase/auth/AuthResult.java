// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth), which the registry does not serve.
package com.google.firebase.auth;

/**
 * The result of a sign-in: the user who is now signed in.
 */
public class AuthResult {

    private final FirebaseUser mUser;

    AuthResult(FirebaseUser user) {
        mUser = user;
    }

    public FirebaseUser getUser() {
        return mUser;
    }
}
