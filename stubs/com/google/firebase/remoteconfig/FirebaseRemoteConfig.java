// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config), which the registry does not serve.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Remote Config with a file in place of the server. {@link #fetch(long)} reads the properties file
 * named by the system property {@value #CONFIG_FILE_PROPERTY}; after {@link #activateFetched()}
 * its values win over the defaults.
 */
public class FirebaseRemoteConfig {

    /**
     * The system property naming the file that fetch reads. It is read at each fetch.
     */
    public static final String CONFIG_FILE_PROPERTY = "somnio.remoteconfig";

    private static FirebaseRemoteConfig sInstance;

    private FirebaseRemoteConfigSettings mConfigSettings =
            new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> mDefaults = new HashMap<>();
    private Map<String, String> mActivated = new HashMap<>();
    /**
     * Values fetched but not yet activated; null when there are none.
     */
    private Map<String, String> mFetched;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        mConfigSettings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(mConfigSettings);
    }

    /**
     * Replaces the defaults. Each value is kept as its string form, as fetched values are.
     */
    public void setDefaults(Map<String, Object> defaults) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        mDefaults = values;
    }

    /**
     * Reads the file named by {@value #CONFIG_FILE_PROPERTY}. With no such property the task
     * succeeds and brings nothing new; a file that cannot be read fails the task. There is no
     * cache, so the expiration is not used.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        String path = System.getProperty(CONFIG_FILE_PROPERTY);
        if (path == null) {
            return Tasks.forResult(null);
        }
        Properties properties = new Properties();
        try {
            InputStream in = new FileInputStream(path);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        Map<String, String> values = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            values.put(key, properties.getProperty(key));
        }
        mFetched = values;
        return Tasks.forResult(null);
    }

    /**
     * Makes the last fetched values the active ones.
     *
     * @return false when nothing was fetched since the last activation.
     */
    public boolean activateFetched() {
        if (mFetched == null) {
            return false;
        }
        mActivated = mFetched;
        mFetched = null;
        return true;
    }

    /**
     * @return true for "true" (in any case) or "1"; false otherwise or for an unknown key.
     */
    public boolean getBoolean(String key) {
        String value = getValue(key);
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
    }

    /**
     * @return The value as a long; 0 for an unknown key or one that is not a whole number.
     */
    public long getLong(String key) {
        String value = getValue(key);
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The activated value, else the default, else null.
     */
    private String getValue(String key) {
        if (mActivated.containsKey(key)) {
            return mActivated.get(key);
        }
        return mDefaults.get(key);
    }
}
