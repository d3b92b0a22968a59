// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth), which the registry does not serve.
package com.google.firebase.auth;

/**
 * The result of a sign-in; the app reads nothing from it.
 */
public class AuthResult {

    AuthResult() {
    }
}
