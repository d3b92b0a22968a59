// Stand-in for com.firebase.ui.auth.provider.IDPResponse (firebase-ui-auth 1.0.0, whose
// firebase-auth and play-services-auth 10 dependencies the registry does not serve).
package com.firebase.ui.auth.provider;

/**
 * What a provider gives back after signing an account in: the provider and the token that a
 * credential is made from.
 */
public class IDPResponse {

    private final String mProviderType;
    private final String mToken;

    public IDPResponse(String providerType, String token) {
        mProviderType = providerType;
        mToken = token;
    }

    public String getProviderType() {
        return mProviderType;
    }

    /**
     * The provider's token. The providers here have no server, so it is the account's name.
     */
    public String getToken() {
        return mToken;
    }
}
