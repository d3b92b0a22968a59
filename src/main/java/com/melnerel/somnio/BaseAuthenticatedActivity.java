package com.melnerel.somnio;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Base for the screens that belong to a signed-in user.
 */
public abstract class BaseAuthenticatedActivity extends BaseActivity {

    /**
     * @return The uid of the user who is signed in to Firebase.
     */
    public String getUserId() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }
}
