// Stand-in for com.firebase.ui.auth.util.ProviderHelper (firebase-ui-auth 1.0.0, whose firebase-auth and
// play-services-auth 10 dependencies the registry does not serve).
package com.firebase.ui.auth.util;

import android.content.Context;

import com.firebase.ui.auth.provider.IDPProviderParcel;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the names of providers into the parcels that the sign-in screens read.
 */
public final class ProviderHelper {

    private ProviderHelper() {
    }

    /**
     * Maps "google", "facebook" and "email" to "google.com", "facebook.com" and "password", in the
     * given order. Other names are left out.
     */
    public static List<IDPProviderParcel> getProviderParcels(Context context, List<String> providers) {
        List<IDPProviderParcel> parcels = new ArrayList<>();
        for (String provider : providers) {
            if ("google".equals(provider)) {
                parcels.add(new IDPProviderParcel(GoogleAuthProvider.PROVIDER_ID));
            } else if ("facebook".equals(provider)) {
                parcels.add(new IDPProviderParcel(FacebookAuthProvider.PROVIDER_ID));
            } else if ("email".equals(provider)) {
                parcels.add(new IDPProviderParcel("password"));
            }
        }
        return parcels;
    }
}
