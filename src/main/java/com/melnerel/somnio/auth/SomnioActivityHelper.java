/*
 * Adapts FirebaseUI's ActivityHelper to a SomnioActivityBase and does its work through that
 * activity. Flow parameters travel between the auth screens in the "extra_flow_params" intent
 * extra: createBaseIntent writes them, and the constructor reads them back for theming and app
 * lookup. createBaseIntent also copies the calling screen's cloud animation play times, which
 * SomnioActivityBase reapplies in the next screen's onCreate.
 */
package com.melnerel.somnio.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.melnerel.somnio.R;
import com.firebase.ui.auth.ui.ActivityHelper;
import com.firebase.ui.auth.ui.FlowParameters;
import com.firebase.ui.auth.util.Preconditions;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class SomnioActivityHelper extends ActivityHelper {

    private ProgressDialog mProgressDialog;
    private final FlowParameters mFlowParams;
    private SomnioActivityBase mActivity;

    public SomnioActivityHelper(SomnioActivityBase activity, Intent intent) {
        super(activity, intent);
        this.mActivity = activity;
        // This is null when the extra is absent, and configureTheme and getAppName dereference it,
        // so intents should come from createBaseIntent.
        this.mFlowParams = intent.getParcelableExtra("extra_flow_params");
    }

    public ActivityHelper rebindContentView() {
        mActivity.setContentView(R.layout.activity_login);
        return this;
    }

    public void configureTheme() {
        mActivity.setTheme(mFlowParams.themeId);
    }

    public void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

    }

    public FlowParameters getFlowParams() {
        return this.mFlowParams;
    }

    public void showLoadingDialog(String progressMessage) {
        this.dismissDialog();
        // Any current dialog is dismissed first, so the helper holds at most one; the title is
        // empty and the spinner is indeterminate.
        this.mProgressDialog = ProgressDialog.show(mActivity, "", progressMessage, true);
    }

    public void showLoadingDialog(@StringRes int progressMessage) {
        this.showLoadingDialog(mActivity.getString(progressMessage));
    }

    public void startActivityForResult(Intent intent, int rc) {
        mActivity.startActivityForResult(intent, rc);
    }

    public void finish(int resultCode, Intent intent) {
        // The result is set before finish so the caller receives it; the intent must not be null
        // because flags are set on it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mActivity.setResult(resultCode, intent);
        mActivity.finish();
    }

    public Context getApplicationContext() {
        return mActivity.getApplicationContext();
    }

    public String getAppName() {
        return this.mFlowParams.appName;
    }

    public FirebaseApp getFirebaseApp() {
        // The app is looked up by the name carried in the flow parameters, and getFirebaseAuth and
        // getCurrentUser build on this lookup.
        return FirebaseApp.getInstance(this.getAppName());
    }

    public FirebaseAuth getFirebaseAuth() {
        return FirebaseAuth.getInstance(this.getFirebaseApp());
    }

    public CredentialsApi getCredentialsApi() {
        return Auth.CredentialsApi;
    }

    public FirebaseUser getCurrentUser() {
        return this.getFirebaseAuth().getCurrentUser();
    }

    protected static final String KEY_CLOUD_BACKGROUND_ANIMATION_TIME = "animation_times_extra";

    public static Intent createBaseIntent(@NonNull Context context, @NonNull Class<? extends Activity> target, @NonNull FlowParameters flowParams) {
        // Each null argument makes Preconditions throw with its matching message.
        Intent intent = (new Intent(Preconditions.checkNotNull(context, "context cannot be null"), Preconditions.checkNotNull(target, "target activity cannot be null"))).putExtra("extra_flow_params", Preconditions.checkNotNull(flowParams, "flowParams cannot be null"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (context instanceof SomnioActivityBase) {
            // Play times are read in foreground-then-middle order, which matches the list order
            // SomnioActivityBase restores them into.
            intent.putExtra(KEY_CLOUD_BACKGROUND_ANIMATION_TIME, ((SomnioActivityBase) context).getBackgroundPlayTimes());
        }
        return intent;
    }
}
