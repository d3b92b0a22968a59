package com.melnerel.somnio.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;

import com.melnerel.somnio.R;
import com.firebase.ui.auth.provider.IDPProviderParcel;
import com.firebase.ui.auth.ui.FlowParameters;
import com.firebase.ui.auth.util.CredentialsApiHelper;
import com.firebase.ui.auth.util.Preconditions;
import com.firebase.ui.auth.util.ProviderHelper;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Class for white-labelling of the AuthUI by encapsulating things such as the theme and logo.
 */
public class SomnioAuthUI {

    /**
     * Email account provider.
     */
    public static final String EMAIL_PROVIDER = "email";

    /**
     * Google account provider.
     */
    public static final String GOOGLE_PROVIDER = "google";

    /**
     * Facebook account provider.
     */
    public static final String FACEBOOK_PROVIDER = "facebook";

    /**
     * Value of the logo resource if no logo has been set.
     */
    public static final int NO_LOGO = -1;

    /**
     * Set of all supported providers
     */
    public static final Set<String> SUPPORTED_PROVIDERS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList(EMAIL_PROVIDER,
                    GOOGLE_PROVIDER,
                    FACEBOOK_PROVIDER)));

    /**
     * Keyed by object identity, not equals(), so each FirebaseApp object gets exactly one
     * SomnioAuthUI. Every access is guarded by synchronizing on this map.
     */
    private static final IdentityHashMap<FirebaseApp, SomnioAuthUI> INSTANCES = new IdentityHashMap<>();

    private final FirebaseApp mApp;
    private final FirebaseAuth mAuth;

    private SomnioAuthUI(FirebaseApp app) {
        mApp = app;
        // The auth instance is bound to this app, so sign-out affects only the FirebaseAuth of the
        // app this object was created for.
        mAuth = FirebaseAuth.getInstance(app);
    }

    /**
     * Signs out of all third party providers and completely disables smart-lock to prevent
     * automatic sign in to an account in the future.
     * <p>
     * The Task returned by this method always succeeds, regardless of success or failure of the
     * sign out operation.
     */
    public Task<Void> signOut(@NonNull Activity activity) {
        // Firebase sign-out happens at once; only the smart-lock step below is asynchronous.
        mAuth.signOut();
        return CredentialsApiHelper.getInstance(activity)
                .disableAutoSignIn() // Forget the last account used
                .continueWith(new Continuation<Status, Void>() {
                    @Override
                    public Void then(@NonNull Task<Status> task) throws Exception {
                        // The status is ignored on purpose, so callers cannot tell whether auto
                        // sign-in was really disabled.
                        return null; // this operation always succeeds regardless of the status
                    }
                });
    }

    /**
     * Disables smart-lock for this application. This will prevent the automatic sign in credential
     * picker from appearing upon app launch.
     * <p>
     * The Task returned by this method always succeeds, regardless of success or failure of the
     * disable operation.
     */
    public Task<Void> disableAutoSignIn(@NonNull Activity activity) {
        // The same smart-lock step as in signOut, without signing out of Firebase.
        return CredentialsApiHelper.getInstance(activity)
                .disableAutoSignIn()
                .continueWith(
                        new Continuation<Status, Void>() {
                            @Override
                            public Void then(@NonNull Task<Status> task) throws Exception {
                                return null; // this operation always succeeds regardless of the status
                            }
                        });
    }

    /**
     * Returns a builder which can create a sign-in intent.
     */
    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * Returns a static instance of {@link SomnioAuthUI} for the default {@link FirebaseApp}.
     */
    public static SomnioAuthUI getInstance() {
        // The default app must already be initialised, since FirebaseApp.getInstance() is called
        // first.
        return getInstance(FirebaseApp.getInstance());
    }

    /**
     * Returns a static instance of {@link SomnioAuthUI} for the given {@link FirebaseApp}.
     */
    public static SomnioAuthUI getInstance(FirebaseApp app) {
        // The lookup and insert must stay in one synchronized block, or two threads could each
        // create an instance for the same app.
        synchronized (INSTANCES) {
            SomnioAuthUI authUI = INSTANCES.get(app);
            if (authUI == null) {
                authUI = new SomnioAuthUI(app);
                INSTANCES.put(app, authUI);
            }

            return authUI;
        }
    }

    /**
     * Returns a default theme.
     */
    @StyleRes
    public static int getDefaultTheme() {
        return R.style.FirebaseUI;
    }

    /**
     * Creates intents which start sign-in flows for {@link FirebaseAuth}.
     */
    public final class SignInIntentBuilder {
        @StyleRes
        private int mTheme;
        @DrawableRes
        private int mLogo;

        private List<String> mProviders;
        private String mTosUrl;

        /**
         * Defaults: no logo, the default theme and email as the only provider. Build works without
         * any setter being called.
         */
        private SignInIntentBuilder() {
            mLogo = NO_LOGO;
            mTheme = getDefaultTheme();
            mProviders = Collections.singletonList(EMAIL_PROVIDER);
        }

        /**
         * Set the theme of all AuthUI activities.
         */
        public SignInIntentBuilder setTheme(@StyleRes int theme) {
            // A bad style id is rejected here rather than failing later when the activity applies
            // the theme.
            Preconditions.checkValidStyle(mApp.getApplicationContext(),
                    theme,
                    "theme identifier is unknown or not a style definition");

            mTheme = theme;
            return this;
        }

        /**
         * Set the id of the logo drawable to be shown in the authentication screens.
         */
        public SignInIntentBuilder setLogo(@DrawableRes int logo) {
            // This value is not checked; NO_LOGO (-1) means no logo.
            mLogo = logo;
            return this;
        }

        /**
         * Sets URL to the "Terms of Service".
         */
        public SignInIntentBuilder setTosUrl(@Nullable String tosUrl) {
            mTosUrl = tosUrl;
            return this;
        }

        /**
         * Specifies which providers should be supported for sign in. See
         * {@link SomnioAuthUI#SUPPORTED_PROVIDERS} for supported providers.
         */
        public SignInIntentBuilder setProviders(@NonNull String... providers) {
            // The list is stored before validation, so when an unknown provider throws, the
            // builder is already holding the rejected list. Duplicates are not removed, and an
            // empty call leaves an empty provider list.
            mProviders = Arrays.asList(providers);
            for (String provider : mProviders) {
                if (!SUPPORTED_PROVIDERS.contains(provider)) {
                    throw new IllegalArgumentException("Unknown provider: " + provider);
                }
            }

            return this;
        }

        /**
         * Create the requested sign-in intent.
         */
        public Intent build() {
            // The application context is used, so the intent holds no reference to a calling
            // activity.
            Context context = mApp.getApplicationContext();
            /* Prepare IDPConfigs from provider ids */
            List<IDPProviderParcel> providerInfo = ProviderHelper.getProviderParcels(context, mProviders);

            /* Create the intent */
            return SomnioChooseAccountActivity.createIntent(
                    context,
                    new FlowParameters(mApp.getName(), providerInfo, mTheme, mLogo, mTosUrl));
        }
    }
}
