// Stand-in for com.firebase.ui.auth.ui.email.EmailHintContainerActivity (firebase-ui-auth 1.0.0, whose
// firebase-auth and play-services-auth 10 dependencies the registry does not serve).
package com.firebase.ui.auth.ui.email;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.firebase.ui.auth.ui.FlowParameters;

/**
 * Email sign-in is not offered here: this activity finishes at once with RESULT_CANCELED.
 */
public class EmailHintContainerActivity extends Activity {

    public static Intent createIntent(Context context, FlowParameters flowParams) {
        return new Intent(context, EmailHintContainerActivity.class)
                .putExtra("extra_flow_params", flowParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
