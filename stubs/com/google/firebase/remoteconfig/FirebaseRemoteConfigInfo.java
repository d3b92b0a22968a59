// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo (firebase-config), which the registry does not serve.
package com.google.firebase.remoteconfig;

/**
 * What {@link FirebaseRemoteConfig#getInfo()} tells: the settings in use.
 */
public class FirebaseRemoteConfigInfo {

    private final FirebaseRemoteConfigSettings mConfigSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        mConfigSettings = configSettings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return mConfigSettings;
    }
}
