// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth), which the registry does not serve.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sign-in with no server: signing in with a credential makes its account the current user of this
 * process. There is one instance for each app.
 */
public class FirebaseAuth {

    /**
     * Told on the main looper once when it is added, and after each sign-in, sign-out and
     * account deletion.
     */
    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static final Map<String, FirebaseAuth> INSTANCES = new HashMap<>();

    private final List<AuthStateListener> mListeners = new ArrayList<>();
    private FirebaseUser mCurrentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        synchronized (INSTANCES) {
            FirebaseAuth auth = INSTANCES.get(app.getName());
            if (auth == null) {
                auth = new FirebaseAuth();
                INSTANCES.put(app.getName(), auth);
            }
            return auth;
        }
    }

    /**
     * @return The signed-in user, or null when nobody is signed in.
     */
    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * Signs the credential's account in at once; the returned task has already succeeded, and its
     * listeners run later on the main thread.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        mCurrentUser = new FirebaseUser(this, credential.mAccount);
        notifyListeners();
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        mCurrentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        mListeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Called by {@link FirebaseUser#delete()}: the deleted user is signed out if it is the
     * current one.
     */
    void removeUser(FirebaseUser user) {
        if (mCurrentUser != null && mCurrentUser.getUid().equals(user.getUid())) {
            mCurrentUser = null;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (AuthStateListener listener : mListeners) {
            post(listener);
        }
    }

    /**
     * Calls the listener later on the main looper, unless it has been removed by then.
     */
    private void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }
}
