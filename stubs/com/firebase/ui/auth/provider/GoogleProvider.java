// Stand-in for com.firebase.ui.auth.provider.GoogleProvider (firebase-ui-auth 1.0.0, whose
// firebase-auth and play-services-auth 10 dependencies the registry does not serve).
package com.firebase.ui.auth.provider;

import android.app.Activity;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * Google sign-in of a local account (see {@link LocalAccountProvider}).
 */
public class GoogleProvider extends LocalAccountProvider {

    public GoogleProvider(Activity activity, IDPProviderParcel parcel, String email) {
        super(GoogleAuthProvider.PROVIDER_ID);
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
