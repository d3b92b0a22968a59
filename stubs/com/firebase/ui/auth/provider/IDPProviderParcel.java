// Stand-in for com.firebase.ui.auth.provider.IDPProviderParcel (firebase-ui-auth 1.0.0, whose
// firebase-auth and play-services-auth 10 dependencies the registry does not serve).
package com.firebase.ui.auth.provider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names a provider that the sign-in screens offer: "google.com", "facebook.com" or "password".
 */
public class IDPProviderParcel implements Parcelable {

    private final String mProviderId;

    public IDPProviderParcel(String providerId) {
        mProviderId = providerId;
    }

    public String getProviderType() {
        return mProviderId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mProviderId);
    }

    public static final Creator<IDPProviderParcel> CREATOR = new Creator<IDPProviderParcel>() {
        @Override
        public IDPProviderParcel createFromParcel(Parcel in) {
            return new IDPProviderParcel(in.readString());
        }

        @Override
        public IDPProviderParcel[] newArray(int size) {
            return new IDPProviderParcel[size];
        }
    };
}
