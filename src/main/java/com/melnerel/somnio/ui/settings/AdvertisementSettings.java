/*
 * Uses the activity's shared switch bar as the on/off control for ads and keeps its state in
 * default shared preferences. onActivityCreated reads the saved flag, with enabled as the default,
 * sets the switch to it and then registers this fragment as its listener. Each toggle writes the
 * flag back and logs it to Firebase Analytics.
 */
package com.melnerel.somnio.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnerel.somnio.R;
import com.melnerel.somnio.ui.settings.widget.SwitchBar;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AdvertisementSettings extends PreferenceFragmentCompat implements SwitchBar.OnSwitchChangeListener  {

    private static final String TAG = "AdvertisementSettings";

    private SharedPreferences.Editor editor;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses its own layout rather than a preference hierarchy, which is why onCreatePreferences
        // adds nothing.
        return inflater.inflate(R.layout.fragment_advertisement_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SettingsActivity settingsActivity = (SettingsActivity) getActivity();
        SwitchBar switchBar = settingsActivity.getSwitchBar();
        switchBar.show();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The editor is stored before the listener is registered below, so toggles that reach
        // onSwitchChanged through that registration find it set.
        editor = sharedPref.edit();

        boolean adsEnabled = sharedPref.getBoolean(getString(R.string.ads_enabled_key), true);
        switchBar.setChecked(adsEnabled);
        switchBar.addOnSwitchChangeListener(this);
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        //do nothing
    }

    @Override
    public void onSwitchChanged(SwitchCompat switchCompat, boolean isChecked) {
        if (editor != null) {
            editor.putBoolean(getString(R.string.ads_enabled_key), isChecked);
            // commit writes synchronously, so the settings screen reads the new value from the
            // same key when it next starts.
            editor.commit();


            Bundle bundle = new Bundle();
            bundle.putBoolean("enabled", isChecked);
            FirebaseAnalytics.getInstance(getContext()).logEvent("ads_enabled", bundle);
            FirebaseAnalytics.getInstance(getContext()).setUserProperty("ads_enabled", Boolean.toString(isChecked));

        }
    }

}
