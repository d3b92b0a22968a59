/*
 * Builds the settings screen from the preferences XML and attaches click handlers for removing all
 * dreams, opening the about page, a tap counter on the version entry, exporting dreams and
 * deleting the account. Removal and export act on the signed-in user's data through DAOs keyed by
 * the host activity's user id. onStart fills in what can change between visits: the version title,
 * the ads summary read from the same shared-preference key the ads screen writes, and whether
 * remote config allows the remove-dreams entry. The click handlers use the analytics instance that
 * onStart assigns. Nested preference screens open by handing their fragment class to
 * SettingsActivity.
 */
package com.melnerel.somnio.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.melnerel.somnio.BaseAuthenticatedActivity;
import com.melnerel.somnio.LoginActivity;
import com.melnerel.somnio.R;
import com.melnerel.somnio.auth.SomnioAuthUI;
import com.melnerel.somnio.dao.DreamDao;
import com.melnerel.somnio.dao.HashtagDao;
import com.melnerel.somnio.dao.TagDao;
import com.melnerel.somnio.models.domain.DreamModel;
import com.melnerel.somnio.models.presentation.ExportDreamModel;
import com.melnerel.somnio.ui.WebActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class SettingsFragment extends PreferenceFragmentCompat implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    private static final String TAG = "SettingsFragment";

    private Preference clearDreamsButton;
    private Preference deleteButton;
    private Preference versionNamePreference;
    private Preference exportDreams;
    private Preference advertisementScreenPreference;
    private Preference aboutButton;
    /**
     * Assigned in onStart rather than onCreatePreferences, and the click handlers read it only
     * when they run.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Read in onStart for the ads summary.
     */
    private SharedPreferences sharedPref;


    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.preferences);
        // The host must be a BaseAuthenticatedActivity, because its user id keys every DAO the
        // handlers below create.
        final BaseAuthenticatedActivity activity = (BaseAuthenticatedActivity)getActivity();

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

        clearDreamsButton = findPreference(getString(R.string.pref_clear_dreams_key));
        clearDreamsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Nothing is removed until the user confirms, and the negative button only
                // dismisses the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Delete all Dreams")
                        .setMessage("Are you sure you want to delete all dreams?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //Do all deletion of dreams in here
                                try {
                                    // Dreams, tags and hashtags under this user id are removed.
                                    // removeValue runs asynchronously, so the snackbar below
                                    // appears once the removals are issued, not when the database
                                    // confirms them.
                                    DreamDao dreamDao = new DreamDao(activity.getUserId());
                                    dreamDao.getBaseReference().removeValue();

                                    TagDao tagDao = new TagDao(activity.getUserId());
                                    tagDao.getBaseReference().removeValue();

                                    HashtagDao hashtagDao = new HashtagDao(activity.getUserId());
                                    hashtagDao.getBaseReference().removeValue();

                                    Bundle params = new Bundle();
                                    // The event is logged with an empty parameter bundle.
                                    mFirebaseAnalytics.logEvent("removed_all_dreams", params);

                                    Snackbar.make(getView(), "All dreams have been removed", Snackbar.LENGTH_SHORT)
                                            .show();

                                } catch (RuntimeException e) {
                                    // A runtime failure while issuing the removals is reported and
                                    // shown as a toast instead of escaping the dialog callback.
                                    FirebaseCrash.report(e);
                                    Toast.makeText(getContext(), "A problem occurred.", Toast.LENGTH_LONG).show();
                                }
                            }})
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // do nothing
                            }
                        }).show();

                return true;
            }
        });

        aboutButton = findPreference(getString(R.string.pref_about_link_key));
        aboutButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Bundle params = new Bundle();
                mFirebaseAnalytics.logEvent("opened_help", params);
                // Opens the generic web screen, with the title and URL passed as extras.
                Intent helpIntent = new Intent(getContext(), WebActivity.class);
                helpIntent.putExtra("web_activity_name", getString(R.string.about_title));
                helpIntent.putExtra("web_activity_url", getString(R.string.about_url));
                startActivity(helpIntent);
                return true;
            }
        });

        versionNamePreference =  findPreference(getString(R.string.pref_version_key));
        versionNamePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            // Counts taps within this listener instance. Example: taps one to five raise it from 0
            // to 5. The sixth and every later tap finds 5, so it shows the toast and sets the user
            // property instead of counting further.
            int snool = 0;
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (snool >=5) {
                    Toast.makeText(getActivity(), "Shhh! You'll wake the sloth!", Toast.LENGTH_SHORT).show();
                    mFirebaseAnalytics.setUserProperty("is_a_snool", "absolutely");
                } else {
                    snool++;
                }
                return true;
            }
        });


        exportDreams = findPreference(getString(R.string.pref_export_dreams_key));
        exportDreams.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            // These listener fields are rebuilt on each data load, while the Gson instance is
            // shared across exports.
            List<ExportDreamModel> exportDreamModelList;
            ExportDreamModel exportDreamModel;
            Gson gson = new Gson();


            @Override
            public boolean onPreferenceClick(Preference preference) {
                DreamDao dreamDao = new DreamDao(activity.getUserId());
                // Reads the user's dreams once instead of subscribing, so each click produces one
                // export.
                dreamDao.getBaseReference().addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Once the user has left the settings, there is no screen to export from.
                        if (!isAdded()) {
                            return;
                        }
                        exportDreamModelList = new LinkedList<>();
                        DreamModel dreamModel;
                        // Each child under the user's dream reference is read as one DreamModel.
                        for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                            dreamModel = postSnapshot.getValue(DreamModel.class);

                            // A dream that fails to convert is logged and skipped, so the rest are
                            // still exported. With no dreams the list stays empty and the file
                            // holds an empty JSON array.
                            try {
                                exportDreamModel = ExportDreamModel.fromDomainModel(dreamModel);
                                exportDreamModelList.add(exportDreamModel);
                            } catch (Exception e) {
                                Log.e(TAG, "onDataChange: error when trying to convert dream models for export", e );
                                FirebaseCrash.log("error when trying to convert dream models for export");
                                FirebaseCrash.report(e);
                            }


                        }

                        // This string is used only for the log line at the end. The file content
                        // is serialized again from the list through the writer.
                        String json = gson.toJson(exportDreamModelList);

                        File outputFileDir = getActivity().getExternalCacheDir();

                        File outputFile = null;
                        try {
                            // createTempFile puts a generated part between the prefix and the
                            // suffix, for example somnio_dream_history1234.json, so repeated
                            // exports get distinct files in the external cache directory.
                            outputFile = File.createTempFile("somnio_dream_history", ".json", outputFileDir);

                            outputFile.createNewFile();

                            FileWriter writer = new FileWriter(outputFile);
                            // The writer is closed before the share intent is sent so the data is
                            // flushed to the file first, and also when writing fails.
                            try {
                                gson.toJson(exportDreamModelList, writer);
                            } finally {
                                writer.close();
                            }

                            // The file is attached as a stream extra and its name is quoted in the
                            // body text. The chooser lets the user pick the app that sends it.
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Somnio Dream History");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "Your dream history has been attached with the name '" + outputFile.getName() + "' to this email.");
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));
                            startActivity(Intent.createChooser(sendIntent, "Send Email"));

                            Log.i(TAG, "onDataChange: URI " + Uri.fromFile(outputFile).toString());

                        } catch (IOException | JsonIOException e) {
                            // If the file cannot be created or written, the export ends with a
                            // toast. No share intent is sent, because startActivity comes after
                            // the write.
                            Log.e(TAG, "onDataChange: error trying to create file to store exported data",e );
                            FirebaseCrash.log("Error trying to create file to store exported data");
                            FirebaseCrash.report(e);
                            Toast.makeText(getContext(), "Error when trying to export dreams.", Toast.LENGTH_SHORT).show();
                        }



                        Log.i(TAG, "onDataChange: json " + json);


                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read is logged, reported and shown as a toast, and no file
                        // is written.
                        Log.e(TAG, "onCancelled: error when trying to retrieve dream items to export", databaseError.toException());
                        FirebaseCrash.log("Error when trying to retrieve dream items to export");
                        FirebaseCrash.report(databaseError.toException());
                        Toast.makeText(getContext(), "Problem occured when trying to retrieve dreams", Toast.LENGTH_SHORT).show();

                    }
                });
                return true;
            }
        });

        // Only its summary is set here, in onStart.
        advertisementScreenPreference = findPreference(getString(R.string.pref_advertisement_screen_key));


        deleteButton = findPreference(getString(R.string.pref_delete_account_key));
        deleteButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The account is deleted only after the user confirms.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Delete account")
                        .setMessage("Are you sure you want to your delete account?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Log.i(TAG, "onClick: Deleting account");
                                // Deletes the currently signed-in Firebase user. The result
                                // arrives asynchronously in the completion listener.
                                final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                user.delete()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // Once the user has left the settings, there is
                                                // no screen to move on from.
                                                if (!isAdded()) {
                                                    return;
                                                }
                                                if (task.isSuccessful()) {
                                                    Log.d(TAG, "User account deleted.");
                                                    // On success, auto sign-in is turned off before the
                                                    // app moves to the login screen. The settings
                                                    // activity is then finished so back navigation does
                                                    // not return to it.
                                                    SomnioAuthUI.getInstance().disableAutoSignIn(getActivity());
                                                    getActivity().startActivity(new Intent(getContext(), LoginActivity.class));
                                                    getActivity().finish();
                                                } else {
                                                    // On failure the account stays signed in and only a
                                                    // toast is shown.
                                                    Toast.makeText(getContext(), "Could not delete account.", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }})
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            // do nothing
                            }
                        }).show();


                return true;
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        //get all remote config variables
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        final boolean remoteAdvertisementEnabled = remoteConfig
                .getBoolean(getString(R.string.ads_enabled_key));

        // Both flags are read again on every start, so the currently activated config values
        // decide the screen each time.
        final boolean remoteRemoveDreamsEnabled = remoteConfig
                .getBoolean(getString(R.string.settings_remove_all_dreams_enabled));

        String versionText = "Version ";

        try {
            // Builds the title from the installed version name, for example "Version 1.2". If the
            // package lookup fails, the title becomes "Version not found".
            versionText += getActivity().getBaseContext().getPackageManager().getPackageInfo(getActivity().getBaseContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Application Version could not be found.", e);
            versionText += "not found";
        }

        versionNamePreference.setTitle(versionText);
        // Uses the same key and default of true as the ads screen, so the summary matches what its
        // switch shows. It is refreshed on each start.
        boolean isAdEnabledSwitchValue = sharedPref.getBoolean(getString(R.string.ads_enabled_key), true);
        advertisementScreenPreference.setSummary(computeBooleanDisplayValue(isAdEnabledSwitchValue));

        // This only hides the entry. Once hidden, it is not made visible again in this fragment
        // even if the flag later turns true.
        if (!remoteRemoveDreamsEnabled) {
            //easy way to remove the delete all dreams button
            clearDreamsButton.setVisible(false);
        }
    }

    /**
     * Maps the switch state to display text, for example true gives switch_on_text.
     */
    private String computeBooleanDisplayValue(boolean isChecked) {
        if (isChecked) {
            return getString(R.string.switch_on_text);
        } else {
            return getString(R.string.switch_off_text);
        }
    }

    @Override
    public Fragment getCallbackFragment() {
        // Returning this fragment routes nested preference-screen starts to
        // onPreferenceStartFragment below.
        return this;
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Passes title resource 0 and no result target, so the preference's own title text names
        // the new panel.
        final Bundle args = pref.getExtras();
        startPreferencePanel(pref.getFragment(), args, 0, pref.getTitle(), null, 0);
        return true;
    }


    public void startPreferencePanel(String fragmentClass, Bundle args, @StringRes int titleRes,
                                     CharSequence titleText, Fragment resultTo, int resultRequestCode) {

        // The host must be a SettingsActivity, and the cast fails with any other activity.
        SettingsActivity settingsActivity = ((SettingsActivity) getActivity());
        settingsActivity.startWithFragment(fragmentClass, args, resultTo, resultRequestCode, titleRes,
                titleText.toString());
    }
}
