// Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth), which the registry does not serve.
package com.google.firebase.auth;

/**
 * What a provider hands to {@link FirebaseAuth#signInWithCredential}: the account that signs in.
 * There is no server here to check a token, so the account is taken on trust.
 */
public class AuthCredential {

    final String mAccount;

    AuthCredential(String account) {
        mAccount = account;
    }
}
