/*
 * Entry activity that sets up app-wide Firebase state, then either goes straight to MainActivity
 * or starts the sign-in flow. onCreate turns on offline database persistence once per process,
 * sets remote config defaults and starts a fetch, then branches on whether a user is already
 * signed in. The sign-in result comes back to onActivityResult, which opens the app on success or
 * shows a snackbar and closes on anything else. In either branch, onFirstStart then checks on a
 * background thread whether the intro screens should be shown.
 */
package com.melnerel.somnio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.melnerel.somnio.auth.SomnioAuthUI;
import com.melnerel.somnio.ui.intro.AppIntroActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    //Logging tag
    private String TAG = "Login";

    /**
     * Request code for the sign-in screen; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int RC_SIGN_IN = 100;
    /**
     * Static so it outlives single instances within the process; the Firebase database accepts the
     * persistence setting only before the instance is first used.
     */
    private static boolean initialised = false;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    View mRootView;

    static {
        // Runs once when the class loads and lets AppCompat load vector drawables from resources
        // for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so views created from here on use it.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);

        // Enable Firebase Database offline persistence
        if (!initialised) {
            try {
                FirebaseDatabase.getInstance().setPersistenceEnabled(true);
            } catch (RuntimeException e) {
                Log.w(TAG, "onCreate: Issue when trying to enable local persistence.", e);
                FirebaseCrash.log("Issue when trying to enable local persistence.");
                FirebaseCrash.report(e);
            } finally {
                // Set in finally, so a failed attempt is not retried by later instances.
                initialised = true;
            }
        }

        setupRemoteConfig();

        // android.R.id.content is the activity's content frame; showSnackbar anchors its snackbars
        // to it.
        mRootView = findViewById(android.R.id.content);

        FirebaseAuth auth = FirebaseAuth.getInstance();

        if (auth.getCurrentUser() != null) {
            // A user who is already signed in skips the login layout entirely.
            navigateToApp();
        } else {
            setContentView(R.layout.activity_login);
            startActivityForResult(
                    SomnioAuthUI.getInstance().createSignInIntentBuilder()
                            .setLogo(R.drawable.common_somnio_logo)
                            .setTheme(R.style.LoginScreenTheme)
                            .setProviders(SomnioAuthUI.GOOGLE_PROVIDER)
                            .build(),
                    RC_SIGN_IN);
        }

        // This runs in both branches, so on a first run the intro can start after navigateToApp
        // has already launched MainActivity.
        onFirstStart();
    }

    private void navigateToApp() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task, so Back does not return to
        // login.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }

    private void setupRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Remote Config settings, with developer mode disabled.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // Define default config values. Defaults are used when fetched config values are not
        // available. Eg: if an error occurred fetching values from the server.
        Map<String, Object> defaultConfigMap = new HashMap<String, Object>();
        defaultConfigMap.put(getString(R.string.timeline_ads_enabled_key), false);
        defaultConfigMap.put(getString(R.string.timeline_ads_min_dreams_per_month_key), 4);
        defaultConfigMap.put(getString(R.string.timeline_ads_min_total_dreams_key), 10);
        defaultConfigMap.put(getString(R.string.timeline_ads_max_ads_key), 1);
        defaultConfigMap.put(getString(R.string.settings_remove_all_dreams_enabled), false);
        // These defaults apply until a fetch succeeds and is activated in the listener below, and
        // also for any key the server does not supply.
        mFirebaseRemoteConfig.setDefaults(defaultConfigMap);

        // Fetch remote config.
        long cacheExpiration = 3600;
        // With developer mode on, a value of 0 bypasses the cache; otherwise values fetched within
        // the last 3600 seconds (one hour) are reused instead of asking the server.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        Log.i(TAG, "onCreate: about to fetch");
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Fetch Succeeded");
                            // Once the config is successfully fetched it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();
                        } else {
                            Log.d(TAG, "Fetch failed");
                        }
                    }
                });
    }

    private void onFirstStart() {
        Log.d(TAG, "onFirstStart: running first start logic");
        // appIntroCheck runs on a new thread rather than the main thread, and nothing waits for
        // it.
        Thread t = new Thread(new Runnable() {
            public void run() {
                appIntroCheck();
            }
        });
        // Start the thread
        t.start();
    }

    private void appIntroCheck() {
        SharedPreferences getPrefs = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());
        // A missing key reads as true, so a fresh install counts as a first start.
        boolean isFirstStart = getPrefs.getBoolean("firstRun", true);

        if (isFirstStart) {
            Intent intent = new Intent(this, AppIntroActivity.class);
            startActivity(intent);
            SharedPreferences.Editor e = getPrefs.edit();
            // The flag is cleared only after the intro is launched, and apply writes it
            // asynchronously.
            e.putBoolean("firstRun", false);
            e.apply();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the sign-in request is handled; a result that is not OK shows a snackbar and
        // closes the activity once it is dismissed.
        if (requestCode == RC_SIGN_IN) {
            // RESULT_OK opens the app; cancelled or any other code shows the cancelled message.
            if (resultCode == RESULT_OK) {
                navigateToApp();
            } else {
                // The activity finishes only when the snackbar is dismissed, so the message stays
                // on screen for its full length first.
                showSnackbar(R.string.sign_in_cancelled).addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Maps a result code to an action: OK opens MainActivity and finishes, RESULT_CANCELED shows
     * the cancelled message and returns, and any other code shows the unknown-response message.
     */
    @MainThread
    private void handleSignInResponse(int resultCode, Intent data) {

        Log.i(TAG, "handleSignInResponse: ResultOK " + RESULT_OK);
        Log.i(TAG, "handleSignInResponse: ResultCancelled " + RESULT_CANCELED);
        Log.i(TAG, "handleSignInResponse: resultCode " + resultCode);

        // Successfully signed in
        if (resultCode == RESULT_OK) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            // Sign in failed
            if (resultCode == RESULT_CANCELED) {
                showSnackbar(R.string.sign_in_cancelled);
                return;
            }

            showSnackbar(R.string.unknown_sign_in_response);
        }
    }

    @MainThread
    private Snackbar showSnackbar(@StringRes int errorMessageRes) {
        // The snackbar is returned so callers can attach callbacks, as onActivityResult does.
        Snackbar snackbar = Snackbar.make(mRootView, errorMessageRes, Snackbar.LENGTH_LONG);
        snackbar.show();
        return snackbar;
    }
}
