// Stand-in for com.firebase.ui.auth.provider.GoogleProvider (firebase-ui-auth 1.0.0, whose
// firebase-auth and play-services-auth 10 dependencies the registry does not serve).
package com.firebase.ui.auth.provider;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * Google sign-in without a window or a server: {@link #startLogin(Activity)} signs in the account
 * named by the system property {@value #ACCOUNT_PROPERTY}, or {@value #DEFAULT_ACCOUNT} without it.
 */
public class GoogleProvider implements IDPProvider {

    /**
     * The system property naming the account that signs in. It is read at each sign-in.
     */
    public static final String ACCOUNT_PROPERTY = "somnio.account";
    public static final String DEFAULT_ACCOUNT = "dreamer@localhost";

    private IDPCallback mCallback;

    public GoogleProvider(Activity activity, IDPProviderParcel parcel, String email) {
    }

    @Override
    public String getProviderId() {
        return GoogleAuthProvider.PROVIDER_ID;
    }

    @Override
    public void setAuthenticationCallback(IDPCallback callback) {
        mCallback = callback;
    }

    /**
     * Nothing is started for a result, so there is nothing to handle.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Reports the account to the callback from the main looper, never from within this call.
     */
    @Override
    public void startLogin(Activity activity) {
        final String account = System.getProperty(ACCOUNT_PROPERTY, DEFAULT_ACCOUNT);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onSuccess(new IDPResponse(GoogleAuthProvider.PROVIDER_ID, account, account));
            }
        });
    }

    public static AuthCredential createAuthCredential(IDPResponse response) {
        return GoogleAuthProvider.getCredential(response.getToken(), null);
    }

    /**
     * There is no API client to disconnect.
     */
    public void disconnect() {
    }
}
