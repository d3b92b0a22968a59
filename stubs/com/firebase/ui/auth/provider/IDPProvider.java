// Stand-in for com.firebase.ui.auth.provider.IDPProvider (firebase-ui-auth 1.0.0, whose
// firebase-auth and play-services-auth 10 dependencies the registry does not serve).
package com.firebase.ui.auth.provider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * An identity provider that signs an account in and reports to its callback.
 */
public interface IDPProvider {

    /**
     * @return The provider's id, such as "google.com".
     */
    String getProviderId();

    void setAuthenticationCallback(IDPCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void startLogin(Activity activity);

    interface IDPCallback {

        void onSuccess(IDPResponse idpResponse);

        void onFailure(Bundle extra);
    }
}
