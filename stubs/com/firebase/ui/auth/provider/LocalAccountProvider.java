// Part of the stand-ins for firebase-ui-auth 1.0.0's providers (whose firebase-auth and
// play-services-auth 10 dependencies the registry does not serve): what Google's and Facebook's
// have in common.
package com.firebase.ui.auth.provider;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Sign-in without a window or a server: {@link #startLogin(Activity)} signs in the account named
 * by the system property {@value #ACCOUNT_PROPERTY}, or {@value #DEFAULT_ACCOUNT} without it.
 */
abstract class LocalAccountProvider implements IDPProvider {

    /**
     * The system property naming the account that signs in. It is read at each sign-in.
     */
    static final String ACCOUNT_PROPERTY = "somnio.account";
    static final String DEFAULT_ACCOUNT = "dreamer@localhost";

    private final String mProviderId;
    private IDPCallback mCallback;

    LocalAccountProvider(String providerId) {
        mProviderId = providerId;
    }

    @Override
    public String getProviderId() {
        return mProviderId;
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
                mCallback.onSuccess(new IDPResponse(mProviderId, account));
            }
        });
    }
}
