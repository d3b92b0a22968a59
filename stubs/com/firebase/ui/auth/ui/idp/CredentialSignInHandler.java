// Stand-in for com.firebase.ui.auth.ui.idp.CredentialSignInHandler (firebase-ui-auth 1.0.0, whose
// firebase-auth and play-services-auth 10 dependencies the registry does not serve).
package com.firebase.ui.auth.ui.idp;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.firebase.ui.auth.provider.IDPResponse;
import com.firebase.ui.auth.ui.ActivityHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

/**
 * Ends a Firebase sign-in: on success it finishes the activity through the helper with
 * RESULT_OK, on failure it dismisses the helper's dialog. Nothing here links accounts or saves
 * credentials, so the request codes for those are not used.
 */
public class CredentialSignInHandler implements OnCompleteListener<AuthResult> {

    private static final String TAG = "CredentialSignInHandler";

    private final ActivityHelper mHelper;

    public CredentialSignInHandler(Activity activity, ActivityHelper helper,
                                   int accountLinkRequestCode, int saveCredentialRequestCode,
                                   IDPResponse response) {
        mHelper = helper;
    }

    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
        if (task.isSuccessful()) {
            mHelper.finish(Activity.RESULT_OK, new Intent());
        } else {
            Log.w(TAG, "sign in failed", task.getException());
            mHelper.dismissDialog();
        }
    }
}
