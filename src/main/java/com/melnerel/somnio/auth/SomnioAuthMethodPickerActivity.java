/*
 * Sign-in picker that shows one button for each identity provider in the flow parameters and
 * drives the chosen provider's login. A button click shows a loading dialog and starts the
 * provider, which reports back through onSuccess or onFailure. onSuccess turns the provider
 * response into a Firebase credential and signs in, handing completion to CredentialSignInHandler
 * with the account-link and save-credential request codes. onActivityResult then turns those codes
 * and the email flow's result into finishing the activity, and passes every other code to each
 * provider.
 */
package com.melnerel.somnio.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.melnerel.somnio.R;
import com.firebase.ui.auth.provider.FacebookProvider;
import com.firebase.ui.auth.provider.GoogleProvider;
import com.firebase.ui.auth.provider.IDPProvider;
import com.firebase.ui.auth.provider.IDPProviderParcel;
import com.firebase.ui.auth.provider.IDPResponse;
import com.firebase.ui.auth.ui.FlowParameters;
import com.firebase.ui.auth.ui.TaskFailureLogger;
import com.firebase.ui.auth.ui.email.EmailHintContainerActivity;
import com.firebase.ui.auth.ui.idp.CredentialSignInHandler;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.ArrayList;
import java.util.List;

public class SomnioAuthMethodPickerActivity extends SomnioActivityBase implements IDPProvider.IDPCallback, View.OnClickListener {

    /**
     * Distinct request codes let onActivityResult tell the email flow, account linking and
     * credential saving apart from provider results.
     */
    private static final int RC_EMAIL_FLOW = 2;
    private static final int RC_ACCOUNT_LINK = 3;
    private static final int RC_SAVE_CREDENTIAL = 4;

    private static final String TAG = "SomnioAuthMethodPick";

    protected SomnioActivityHelper mActivityHelper;
    private ArrayList<IDPProvider> mIdpProviders;

    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: setup SomnioMethodPicker");
        super.onCreate(savedInstanceState);
        // By this point super.onCreate has set the login layout, and the layout set below replaces
        // it; this class's own helper field is the one its methods use.
        mActivityHelper = new SomnioActivityHelper(this, getIntent());
        mActivityHelper.configureTheme();
        setContentView(R.layout.activity_auth_method_picker_layout);
        populateIdpList(mActivityHelper.getFlowParams().providerInfo);
    }


    private void populateIdpList(List<IDPProviderParcel> providerParcels) {
        mIdpProviders = new ArrayList<>();
        for (IDPProviderParcel parcel : providerParcels) {
            // Only Google and Facebook become provider objects; "password" just reveals the email
            // button, and other types are skipped.
            switch (parcel.getProviderType()) {
                case GoogleAuthProvider.PROVIDER_ID:
                    mIdpProviders.add(new GoogleProvider(this, parcel, null));
                    break;
                case FacebookAuthProvider.PROVIDER_ID:
                    mIdpProviders.add(new FacebookProvider(this, parcel));
                    break;
                case "password":
                    findViewById(R.id.email_provider).setVisibility(View.VISIBLE);
                    break;
            }
        }

        final LinearLayout btnHolder = (LinearLayout) findViewById(R.id.btn_holder);
        for (final IDPProvider provider : mIdpProviders) {
            View loginButton = null;
            switch (provider.getProviderId()) {
                case GoogleAuthProvider.PROVIDER_ID:
                    loginButton = getLayoutInflater()
                            .inflate(R.layout.idp_button_google, btnHolder, false);
                    break;
                case FacebookAuthProvider.PROVIDER_ID:
                    loginButton = getLayoutInflater()
                            .inflate(R.layout.idp_button_facebook, btnHolder, false);
                    break;
                default:
                    Log.e(TAG, "No button for provider " + provider.getProviderId());
                    break;
            }

            if (loginButton != null) {
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivityHelper.showLoadingDialog(R.string.progress_dialog_loading);
                        provider.startLogin(SomnioAuthMethodPickerActivity.this);
                    }
                });

                // Routes this provider's outcome to onSuccess or onFailure.
                provider.setAuthenticationCallback(this);
                // Each button is inserted at index 0, so buttons appear in reverse order:
                // providers [Google, Facebook] show Facebook above Google.
                btnHolder.addView(loginButton, 0);
            }
        }
    }

    // Signs in to Firebase with the credential returned by the identity provider.
    public void onSuccess(IDPResponse response) {
        AuthCredential credential = createCredential(response);
        FirebaseAuth firebaseAuth = mActivityHelper.getFirebaseAuth();
        // TaskFailureLogger logs failures, and completion, whether success or failure, goes to
        // CredentialSignInHandler.
        firebaseAuth.signInWithCredential(credential).addOnFailureListener(new TaskFailureLogger(TAG, "Firebase sign in with credential unsuccessful"))
                .addOnCompleteListener(new CredentialSignInHandler(this, mActivityHelper, RC_ACCOUNT_LINK, RC_SAVE_CREDENTIAL, response));
    }

    public void onFailure(Bundle extra) {
        // Closes the loading dialog that the button click opened.
        mActivityHelper.dismissDialog();
    }

    public static Intent createIntent(Context context, FlowParameters flowParams) {
        return SomnioActivityHelper.createBaseIntent(context, SomnioAuthMethodPickerActivity.class, flowParams);
    }

    protected AuthCredential createCredential(IDPResponse idpSignInResponse) {
        String provider = idpSignInResponse.getProviderType();
        // Provider ids are compared ignoring case, and any provider other than Facebook or Google
        // yields a null credential.
        if (provider.equalsIgnoreCase(FacebookAuthProvider.PROVIDER_ID)) {
            return FacebookProvider.createAuthCredential(idpSignInResponse);
        } else {
            return provider.equalsIgnoreCase(GoogleAuthProvider.PROVIDER_ID) ? GoogleProvider.createAuthCredential(idpSignInResponse) : null;
        }
    }

    /**
     * Finishes this activity and sets the result code with the given intent.
     * <p>
     * <p>Note: Use this intent to send data only to the IDP authentication flow managers. If you
     * want to send data to the calling activity, use {@link Activity#setResult} instead.
     */
    @Override
    public void finish(int resultCode, Intent intent) {
        mActivityHelper.finish(resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        // Only the email button is handled here; it starts the email flow for a result under
        // RC_EMAIL_FLOW.
        if (v.getId() == R.id.email_provider) {
            Intent intent = EmailHintContainerActivity.createIntent(this, mActivityHelper.getFlowParams());
            startActivityForResult(intent, RC_EMAIL_FLOW);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disconnect the Google providers' API clients.
        if (mIdpProviders != null) {
            // Only Google providers are disconnected; the null check covers destruction before
            // populateIdpList ran.
            for (IDPProvider provider : mIdpProviders) {
                if (provider instanceof GoogleProvider) {
                    ((GoogleProvider) provider).disconnect();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_EMAIL_FLOW) {
            // A non-OK email result leaves the picker open so another method can be chosen.
            if (resultCode == RESULT_OK) {
                finish(RESULT_OK, new Intent());
            }
        } else if (requestCode == RC_SAVE_CREDENTIAL) {
            // Finishes with RESULT_OK whatever result code the save step returned.
            finish(RESULT_OK, new Intent());
        } else if (requestCode == RC_ACCOUNT_LINK) {
            // The account-link result code is passed through unchanged.
            finish(resultCode, new Intent());
        } else {
            // Any other code is passed to every provider in turn.
            for (IDPProvider provider : mIdpProviders) {
                provider.onActivityResult(requestCode, resultCode, data);
            }
        }

    }
}
