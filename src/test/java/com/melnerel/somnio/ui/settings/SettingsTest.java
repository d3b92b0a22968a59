/*
 * Robolectric tests for the settings screen. Each test first calls start, which resets shared test
 * state, signs in a user and builds a SettingsActivity. It then finds preference rows by their
 * string-resource keys, clicks them, and checks the intents, dialogs, toasts, stored preferences
 * or database child counts that follow. The helpers call TestSupport.idle after each action so
 * queued work finishes before an assertion reads its result. start sets the fields controller,
 * activity and uid, and the other helpers read them, so start must run first in every test.
 */
package com.melnerel.somnio.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.webkit.WebView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.melnerel.somnio.LoginActivity;
import com.melnerel.somnio.MainActivity;
import com.melnerel.somnio.R;
import com.melnerel.somnio.TestSupport;
import com.melnerel.somnio.dao.DreamDao;
import com.melnerel.somnio.dao.HashtagDao;
import com.melnerel.somnio.dao.TagDao;
import com.melnerel.somnio.models.domain.DreamModel;
import com.melnerel.somnio.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;
    private String uid;

    /**
     * Each argument is passed on as a remote-config entry in key=value form, such as
     * settings_remove_all_dreams_enabled=true. The returned fragment is the one in
     * R.id.settings_container right after setup, and tests keep using that reference even after a
     * sub-screen replaces it.
     */
    private SettingsFragment start(String... remoteConfig) throws Exception {
        TestSupport.reset(remoteConfig);
        uid = TestSupport.signIn("dreamer@localhost");
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        // Idling after setup lets work queued during creation finish before the fragment is looked
        // up.
        TestSupport.idle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /**
     * Preference keys are strings, so the resource id is resolved first. An unknown key gives null
     * from findPreference, and click would then throw a NullPointerException.
     */
    private Preference row(SettingsFragment fragment, int key) {
        return fragment.findPreference(activity.getString(key));
    }

    private void click(SettingsFragment fragment, int key) {
        row(fragment, key).performClick();
        TestSupport.idle();
    }

    /**
     * Presses OK on the most recently shown dialog, so a dialog must already be showing and must
     * be a support AlertDialog, or the cast fails.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /**
     * Saves a dream dated now, with exactly one tag, for the signed-in uid. It then idles so the
     * write lands before any count reads it.
     */
    private void saveDream(String text, String tag) {
        DreamModel dream = new DreamModel();
        dream.setDreamText(text);
        dream.setDreamDate(new Date());
        new DreamDao(uid).saveNewDream(dream, Collections.singletonList(tag));
        TestSupport.idle();
    }

    /**
     * Counts the direct children under the reference with a one-shot listener. The one-element
     * array gives the anonymous listener a slot it can write. It starts at -1, so a read that was
     * cancelled or never delivered shows as -1 instead of passing as empty. For example, after one
     * saveDream the tag reference yields 1.
     */
    private static int count(DatabaseReference reference) {
        final int[] count = {-1};
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                count[0] = 0;
                for (DataSnapshot child : snapshot.getChildren()) count[0]++;
            }
            public void onCancelled(DatabaseError error) {
            }
        });
        TestSupport.idle();
        return count[0];
    }

    // Export sends, through the chooser, a file whose JSON holds every dream's text.
    @Test
    public void exportFileHoldsEveryDream() throws Exception {
        SettingsFragment fragment = start();
        saveDream("flying over #mountains", "flight");
        saveDream("a talking cat", "cats");
        click(fragment, R.string.pref_export_dreams_key);
        // The chooser wraps the real ACTION_SEND intent, which is why the code unwraps
        // EXTRA_INTENT next.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is opened through its path as a plain File, so the exported file must sit
        // on a path the test JVM can read.
        String json = new String(Files.readAllBytes(new File(uri.getPath()).toPath()), "UTF-8");
        assertTrue(json, json.contains("flying over #mountains") && json.contains("a talking cat"));
    }

    // Leaving the settings before the dreams are read, or before the account is deleted, opens
    // neither the chooser nor the login screen, and nothing crashes.
    @Test
    public void leavingSettingsBeforeReadsCompleteEndsQuietly() throws Exception {
        SettingsFragment fragment = start();
        saveDream("a talking cat", "cats");
        // No idle between these clicks, so both the export read and the deletion are still pending
        // when the activity is torn down.
        row(fragment, R.string.pref_export_dreams_key).performClick();
        row(fragment, R.string.pref_delete_account_key).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Destroying before idling is the point: the pending callbacks then arrive after the
        // activity is gone.
        controller.pause().stop().destroy();
        TestSupport.idle();
        // Null means neither the chooser nor LoginActivity was started. The next line checks that
        // the user is signed out even so.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    // The bar's switch stores the preference; after Back the bar hides and the row's summary follows.
    @Test
    public void adsSwitchStoresPreferenceAndSummaryFollows() throws Exception {
        SettingsFragment fragment = start();
        // The summary starts at switch_on_text, so ads count as enabled before the switch is
        // touched.
        assertEquals(activity.getString(R.string.switch_on_text), row(fragment, R.string.pref_advertisement_screen_key).getSummary());
        click(fragment, R.string.pref_advertisement_screen_key);
        // The click replaces the container's fragment with AdvertisementSettings, while the local
        // fragment variable still points at the settings list.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.settings_container) instanceof AdvertisementSettings);
        assertTrue(activity.getSwitchBar().isShown());
        activity.getSwitchBar().findViewById(R.id.switch_widget).performClick();
        // The default of true means only an explicitly stored false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(activity.getString(R.string.ads_enabled_key), true));
        activity.onBackPressed();
        TestSupport.idle();
        assertFalse(activity.getSwitchBar().isShown());
        // The summary is read through the old list fragment, which Back has brought back; this
        // shows the summary picked up the new stored value.
        assertEquals(activity.getString(R.string.switch_off_text), row(fragment, R.string.pref_advertisement_screen_key).getSummary());
    }

    // With the remote value on, confirming delete-all empties the user's dreams, tags and hashtags.
    @Test
    public void deleteAllDreamsEmptiesDreamsAndTags() throws Exception {
        SettingsFragment fragment = start("settings_remove_all_dreams_enabled=true");
        saveDream("a #storm at sea", "water");
        // One saved dream with one tag gives one tag child, which proves there is data for the
        // deletion to remove.
        assertEquals(1, count(new TagDao(uid).getBaseReference()));
        assertTrue(row(fragment, R.string.pref_clear_dreams_key).isVisible());
        click(fragment, R.string.pref_clear_dreams_key);
        confirm();
        // All three references are checked, because deleting everything must also clear the tags
        // and hashtags written by saveDream.
        assertEquals(0, count(new DreamDao(uid).getBaseReference()));
        assertEquals(0, count(new TagDao(uid).getBaseReference()));
        assertEquals(0, count(new HashtagDao(uid).getBaseReference()));
    }

    // Without the remote value the delete-all row is hidden.
    @Test
    public void deleteAllRowHiddenWhenRemoteValueOff() throws Exception {
        assertFalse(row(start(), R.string.pref_clear_dreams_key).isVisible());
    }

    // Confirming delete account signs the user out and opens LoginActivity; the timeline below closes.
    @Test
    public void deleteAccountSignsOutAndOpensLogin() throws Exception {
        SettingsFragment fragment = start();
        // MainActivity is built after settings so that an open timeline exists for the account
        // deletion to finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        click(fragment, R.string.pref_delete_account_key);
        confirm();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(main.isFinishing());
    }

    // About opens WebActivity, which loads the about URL.
    @Test
    public void aboutOpensWebActivityWithUrl() throws Exception {
        SettingsFragment fragment = start();
        click(fragment, R.string.pref_about_link_key);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        String url = activity.getString(R.string.about_url);
        // The URL travels in the extra named web_activity_url. The same intent is then used to
        // build a real WebActivity, to check the page its WebView loads.
        assertEquals(url, intent.getStringExtra("web_activity_url"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    // The version row reads "Version " and the manifest's versionName; taps after the fifth show the sloth toast.
    @Test
    public void versionRowShowsVersionAndSlothAfterFiveTaps() throws Exception {
        SettingsFragment fragment = start();
        // This expects the test build's manifest versionName to be 1.0.
        assertEquals("Version 1.0", row(fragment, R.string.pref_version_key).getTitle().toString());
        // Five taps give no toast. Two more give a count of exactly 2, which shows that each tap
        // after the fifth shows the toast.
        for (int i = 0; i < 5; i++) click(fragment, R.string.pref_version_key);
        assertEquals(0, ShadowToast.shownToastCount());
        click(fragment, R.string.pref_version_key);
        click(fragment, R.string.pref_version_key);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Shhh! You'll wake the sloth!", ShadowToast.getTextOfLatestToast());
    }
}
