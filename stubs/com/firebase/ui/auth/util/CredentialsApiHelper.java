// Stand-in for com.firebase.ui.auth.util.CredentialsApiHelper (firebase-ui-auth 1.0.0, whose firebase-auth
// and play-services-auth 10 dependencies the registry does not serve).
package com.firebase.ui.auth.util;

import android.app.Activity;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Smart Lock steps. No credentials are saved here, so there is no auto sign-in to turn off.
 */
public class CredentialsApiHelper {

    private CredentialsApiHelper() {
    }

    public static CredentialsApiHelper getInstance(Activity activity) {
        return new CredentialsApiHelper();
    }

    /**
     * @return A task that has already succeeded with a success status.
     */
    public Task<Status> disableAutoSignIn() {
        return Tasks.forResult(Status.RESULT_SUCCESS);
    }
}
