// Stand-in for com.firebase.ui.auth.provider.FacebookProvider (firebase-ui-auth 1.0.0, whose
// firebase-auth and play-services-auth 10 dependencies the registry does not serve).
package com.firebase.ui.auth.provider;

import android.app.Activity;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;

/**
 * Facebook sign-in of a local account (see {@link LocalAccountProvider}).
 */
public class FacebookProvider extends LocalAccountProvider {

    public FacebookProvider(Activity activity, IDPProviderParcel parcel) {
        super(FacebookAuthProvider.PROVIDER_ID);
    }

    public static AuthCredential createAuthCredential(IDPResponse response) {
        return FacebookAuthProvider.getCredential(response.getToken());
    }
}
