// Stand-in for com.firebase.ui.auth.ui.FlowParameters (firebase-ui-auth 1.0.0, whose firebase-auth and
// play-services-auth 10 dependencies the registry does not serve).
package com.firebase.ui.auth.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.firebase.ui.auth.provider.IDPProviderParcel;

import java.util.List;

/**
 * The settings of one sign-in flow, handed from screen to screen in the intents.
 */
public class FlowParameters implements Parcelable {

    public final String appName;
    public final List<IDPProviderParcel> providerInfo;
    public final int themeId;
    public final int logo;
    public final String termsOfServiceUrl;

    public FlowParameters(String appName, List<IDPProviderParcel> providerInfo, int themeId,
                          int logo, String termsOfServiceUrl) {
        this.appName = appName;
        this.providerInfo = providerInfo;
        this.themeId = themeId;
        this.logo = logo;
        this.termsOfServiceUrl = termsOfServiceUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeTypedList(providerInfo);
        dest.writeInt(themeId);
        dest.writeInt(logo);
        dest.writeString(termsOfServiceUrl);
    }

    public static final Creator<FlowParameters> CREATOR = new Creator<FlowParameters>() {
        @Override
        public FlowParameters createFromParcel(Parcel in) {
            String appName = in.readString();
            List<IDPProviderParcel> providerInfo = in.createTypedArrayList(IDPProviderParcel.CREATOR);
            int themeId = in.readInt();
            int logo = in.readInt();
            String termsOfServiceUrl = in.readString();
            return new FlowParameters(appName, providerInfo, themeId, logo, termsOfServiceUrl);
        }

        @Override
        public FlowParameters[] newArray(int size) {
            return new FlowParameters[size];
        }
    };
}
