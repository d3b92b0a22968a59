package com.melnerel.somnio;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each test clean through the members that the app itself uses: the stand-ins keep their
 * state for the whole process, as the real SDKs do.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Empties the database, signs out, and makes the given Remote Config lines ("key=value") the
     * fetched and activated values, so that every other key answers with the app's defaults.
     */
    public static void reset(String... remoteConfig) throws IOException {
        FirebaseDatabase.getInstance().getReference().removeValue();
        FirebaseAuth.getInstance().signOut();
        File file = File.createTempFile("remoteconfig", ".properties");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            for (String line : remoteConfig) {
                writer.write(line + "\n");
            }
        }
        System.setProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY, file.getPath());
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activateFetched();
        idle();
    }

    /** Signs the account in, as the sign-in screens do, and returns its uid. */
    public static String signIn(String account) {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account, null));
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Runs what the app and the database have posted to the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
