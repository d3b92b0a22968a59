// Stand-in for com.firebase.ui.auth.ui.TaskFailureLogger (firebase-ui-auth 1.0.0, whose firebase-auth and
// play-services-auth 10 dependencies the registry does not serve).
package com.firebase.ui.auth.ui;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Logs a task's failure as a warning with the given tag and message.
 */
public class TaskFailureLogger implements OnFailureListener {

    private final String mTag;
    private final String mMessage;

    public TaskFailureLogger(String tag, String message) {
        mTag = tag;
        mMessage = message;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Log.w(mTag, mMessage, e);
    }
}
