// Stand-in for com.firebase.ui.auth.ui.ActivityHelper (firebase-ui-auth 1.0.0, whose firebase-auth and
// play-services-auth 10 dependencies the registry does not serve).
package com.firebase.ui.auth.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * Common steps of an activity in the sign-in flow. Somnio's SomnioActivityHelper extends it and
 * overrides these methods, so {@link com.firebase.ui.auth.ui.idp.CredentialSignInHandler}'s calls
 * reach that class.
 */
public class ActivityHelper {

    private final Activity mActivity;

    public ActivityHelper(Activity activity, Intent intent) {
        mActivity = activity;
    }

    /**
     * Sets the result and finishes the activity.
     */
    public void finish(int resultCode, Intent intent) {
        mActivity.setResult(resultCode, intent);
        mActivity.finish();
    }

    /**
     * Hides the loading dialog. This class shows none, so here it does nothing.
     */
    public void dismissDialog() {
    }
}
