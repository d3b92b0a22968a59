// Stand-in for com.google.firebase.FirebaseApp (firebase-common), which the registry does not serve.
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * A named Firebase app. The default app exists without set-up, and each name always gives the
 * same object.
 */
public class FirebaseApp {

    private static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Map<String, FirebaseApp> INSTANCES = new HashMap<>();

    private final String mName;

    private FirebaseApp(String name) {
        mName = name;
    }

    public static FirebaseApp getInstance() {
        return getInstance(DEFAULT_APP_NAME);
    }

    public static FirebaseApp getInstance(String name) {
        synchronized (INSTANCES) {
            FirebaseApp app = INSTANCES.get(name);
            if (app == null) {
                app = new FirebaseApp(name);
                INSTANCES.put(name, app);
            }
            return app;
        }
    }

    public String getName() {
        return mName;
    }

    /**
     * The running application, asked for on every call rather than kept, since nothing sets the
     * app up with a context.
     */
    public Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
