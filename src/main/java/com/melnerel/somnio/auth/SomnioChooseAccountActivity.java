package com.melnerel.somnio.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.firebase.ui.auth.ui.FlowParameters;

/**
 * First screen of the sign-in flow. It shows the clouds, opens the method picker, and finishes
 * with the picker's result code.
 */
public class SomnioChooseAccountActivity extends SomnioActivityBase {

    private static final int RC_AUTH_METHOD_PICKER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity already has the picker open.
        if (savedInstanceState == null) {
            // The intent carries this screen's cloud play times on to the picker.
            startActivityForResult(
                    SomnioAuthMethodPickerActivity.createIntent(this, mActivityHelper.getFlowParams()),
                    RC_AUTH_METHOD_PICKER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_AUTH_METHOD_PICKER) {
            // Backing out of the picker gives no data, but finish needs an intent.
            finish(resultCode, data != null ? data : new Intent());
        }
    }

    public static Intent createIntent(Context context, FlowParameters flowParams) {
        return SomnioActivityHelper.createBaseIntent(context, SomnioChooseAccountActivity.class, flowParams);
    }
}
