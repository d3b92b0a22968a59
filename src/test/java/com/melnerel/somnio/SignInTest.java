/*
 * Robolectric tests of how the app signs a user in: the intro on first start, the chain of sign-in
 * activities passing results back down to LoginActivity, the shortcut for a user already signed
 * in, cancelling, the sign-in screens letting go of the gravity sensor, and argument checks in the
 * intent builder. Each test first calls TestSupport.reset(). Activity starts are read in order
 * from the application shadow's queue, so each next() call takes one intent and the assertions
 * depend on that order.
 */
package com.melnerel.somnio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.melnerel.somnio.auth.SomnioAuthMethodPickerActivity;
import com.melnerel.somnio.auth.SomnioAuthUI;
import com.melnerel.somnio.auth.SomnioChooseAccountActivity;
import com.melnerel.somnio.ui.intro.AppIntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts LoginActivity and waits (bounded) for the intro check it runs on its own thread. */
    private static LoginActivity login(boolean introSeen) throws InterruptedException {
        // Storing firstRun as false ahead of time makes the activity treat the intro as seen;
        // commit() writes at once, unlike apply(), so the value is there before setup runs.
        if (introSeen) {
            PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("firstRun", false).commit();
        }
        // Threads alive before setup are recorded so only the threads started by the activity are
        // waited for.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only new threads with the default "Thread-" name are joined, each for at most 5000
            // ms; one still running after that is left, and the test goes on.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(5000);
            }
        }
        return login;
    }

    /**
     * Fails unless the next queued start targets expected, and returns its intent so the caller
     * can build that activity or hand a result back against it.
     */
    private static Intent next(Class<?> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Reads the queue until it is empty, so no earlier start is left for later checks.
     */
    private static boolean introStarted() {
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(AppIntroActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test // The intro shows on the first start only.
    public void firstStartShowsIntroOnce() throws Exception {
        TestSupport.reset();
        login(false);
        assertTrue(introStarted());
        // This start writes no preference first, so only what the first start stored can keep the
        // intro away.
        login(false);
        assertFalse(introStarted());
    }

    @Test // Login -> choose account -> picker -> Google -> results back -> MainActivity, signed in.
    public void signInChainEndsInMainActivitySignedIn() throws Exception {
        TestSupport.reset();
        System.setProperty("somnio.account", "sleeper@test");
        try {
            LoginActivity login = login(true);
            Intent choose = next(SomnioChooseAccountActivity.class);
            Activity chooser = Robolectric.buildActivity(SomnioChooseAccountActivity.class, choose).setup().get();
            Intent pick = next(SomnioAuthMethodPickerActivity.class);
            Activity picker = Robolectric.buildActivity(SomnioAuthMethodPickerActivity.class, pick).setup().get();
            picker.findViewById(R.id.btn_holder).findViewById(R.id.google_button).performClick();
            // Runs the work posted by the click so the picker has finished and set its result
            // before it is read.
            TestSupport.idle();
            assertTrue(picker.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            // Results are passed down by hand, each with the intent that started the child, as
            // Android would deliver them.
            shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            assertTrue(chooser.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
            shadowOf(login).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
            next(MainActivity.class);
            assertTrue(login.isFinishing());
            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            assertEquals(TestSupport.signIn("sleeper@test"), uid);
        } finally {
            // Cleared in finally so the property cannot reach later tests, even when an assertion
            // fails.
            System.clearProperty("somnio.account");
        }
    }

    @Test // A signed-in user goes straight to MainActivity without the sign-in screens.
    public void signedInStartSkipsSignIn() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("sleeper@test");
        LoginActivity login = login(true);
        next(MainActivity.class);
        // After MainActivity the queue must be empty, so no sign-in screen was started as well.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(login.isFinishing());
    }

    @Test // Backing out of sign-in shows why, then closes LoginActivity and opens nothing.
    public void cancelledSignInClosesLogin() throws Exception {
        TestSupport.reset();
        LoginActivity login = login(true);
        Intent choose = next(SomnioChooseAccountActivity.class);
        shadowOf(login).receiveResult(choose, Activity.RESULT_CANCELED, null);
        // The cancel path does not finish at once; idling the main looper over ten seconds of
        // Robolectric's clock runs the delayed work that closes it.
        assertFalse(login.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(login.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test // The sky behind the sign-in screens stops listening to the gravity sensor once it is gone.
    public void closedSignInScreenReleasesTheSensor() throws Exception {
        TestSupport.reset();
        ActivityController<SomnioChooseAccountActivity> chooser = Robolectric.buildActivity(
                SomnioChooseAccountActivity.class, SomnioAuthUI.getInstance().createSignInIntentBuilder().build()).setup();
        TestSupport.idle();
        ShadowSensorManager sensors = shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
        // Setup must have registered at least one listener, or the empty check after destroy would
        // prove nothing.
        assertFalse(sensors.getListeners().isEmpty());
        chooser.pause().stop().destroy();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test // The builder rejects an unknown provider and a theme id that is not a style.
    public void builderRejectsUnknownProviderAndNonStyleTheme() throws Exception {
        TestSupport.reset();
        SomnioAuthUI.SignInIntentBuilder builder = SomnioAuthUI.getInstance().createSignInIntentBuilder();
        // One unknown name among known ones is enough for the whole call to throw.
        assertThrows(IllegalArgumentException.class, () -> builder.setProviders("google", "twitter"));
        // R.color.colorPrimary is a colour resource, not a style, so setTheme must throw.
        assertThrows(IllegalArgumentException.class, () -> builder.setTheme(R.color.colorPrimary));
    }
}
