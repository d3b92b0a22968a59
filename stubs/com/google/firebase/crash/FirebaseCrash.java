// Stand-in for com.google.firebase.crash.FirebaseCrash (firebase-crash), which the registry does not serve.
package com.google.firebase.crash;

import android.util.Log;

/**
 * Crash reporting that writes its reports to the log.
 */
public class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }
}
