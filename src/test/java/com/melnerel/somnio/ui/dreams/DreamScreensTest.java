/*
 * Drives the new-dream, edit and detail screens and checks the result under users/<uid> through
 * DreamDaoTest.read. write resets, signs in, types text with two hashtags and a tag into
 * NewDreamActivity, and saves through its menu. It returns the stored key for the edit and delete
 * tests. Other tests cover refused input, a detail screen with no key or an unknown key, tag
 * suggestions after the input screen is destroyed, and the date picker.
 */
package com.melnerel.somnio.ui.dreams;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melnerel.somnio.MainActivity;
import com.melnerel.somnio.R;
import com.melnerel.somnio.TestSupport;
import com.melnerel.somnio.models.domain.DreamModel;
import com.melnerel.somnio.models.domain.TagModel;
import com.melnerel.somnio.ui.tags.widget.TagsCompletionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import static com.melnerel.somnio.dao.DreamDaoTest.read;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DreamScreensTest {

    /**
     * Set by write or by each test after sign-in; user() reads the node of this uid.
     */
    private String uid;

    private DataSnapshot user() {
        return read(FirebaseDatabase.getInstance().getReference("users").child(uid));
    }

    /**
     * Builds to resumed, then idles so loads the screen started from the database arrive before
     * the test reads its views.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    // The toolbar is the support action bar, so its menu is the options menu.
    private static void menu(Activity activity, int id) {
        // The detail screen uses extended_toolbar_actionbar instead, so that one is tried when
        // toolbar_actionbar is absent.
        Toolbar bar = activity.findViewById(R.id.toolbar_actionbar);
        if (bar == null) {
            bar = activity.findViewById(R.id.extended_toolbar_actionbar);
        }
        bar.getMenu().performIdentifierAction(id, 0);
        TestSupport.idle();
    }

    private static TagsCompletionView tags(Activity activity) {
        return activity.findViewById(R.id.tag_completion_view);
    }

    // How many tags the tag field suggests for the typed text; its filter runs on its own thread.
    private static int suggestions(Activity activity, String typed) throws InterruptedException {
        ListAdapter adapter = tags(activity).getAdapter();
        // Waits up to 500 rounds of 10 ms, about 5 s. Each round idles the main looper so the
        // filter's result can be published. The count is returned even if the wait ran out.
        CountDownLatch done = new CountDownLatch(1);
        ((Filterable) adapter).getFilter().filter(typed, count -> done.countDown());
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        return adapter.getCount();
    }

    private static void type(Activity activity, String text, String... tagNames) {
        ((EditText) activity.findViewById(R.id.dream_input_content)).setText(text);
        for (String name : tagNames) {
            // Tokens are added straight to the tag field, as a picked suggestion would be.
            tags(activity).addObject(new TagModel(name));
        }
        TestSupport.idle();
    }

    // Writes a dream with a tag and a #hashtag through the new-dream screen; returns its key.
    private String write() throws Exception {
        TestSupport.reset();
        uid = TestSupport.signIn("a@x");
        // The screen is opened with no intent, so it creates a new dream rather than editing one.
        NewDreamActivity screen = open(NewDreamActivity.class, null);
        type(screen, "I flew #sky #sea", "lucid");
        menu(screen, R.id.action_save);
        assertTrue(screen.isFinishing());
        // After the reset the store holds only this dream, so the first child's key is its key.
        return user().child("dreams").getChildren().iterator().next().getKey();
    }

    private ViewDreamDetailActivity detail(String key) {
        return open(ViewDreamDetailActivity.class,
                new Intent().putExtra("dream_key_extra", key));
    }

    @Test
    public void writeStoresDreamAndLinksTags() throws Exception {
        String key = write();
        DataSnapshot user = user();
        DreamModel dream = user.child("dreams/" + key).getValue(DreamModel.class);
        assertEquals("I flew #sky #sea", dream.getDreamText());
        assertTrue(dream.getTagMap().containsKey("lucid"));
        assertTrue(user.child("tags/lucid/dreamMap").hasChild(key));
        assertTrue(user.child("hashtags/sky/dreamMap").hasChild(key));
    }

    // Edit from the detail screen: the dropped tag and hashtag go, and the detail shows the text.
    @Test
    public void editUnlinksDroppedTagsAndRemovesEmptyOnes() throws Exception {
        String key = write();
        ViewDreamDetailActivity detail = detail(key);
        // Edit starts EditDreamActivity through an intent, which is then built into a real
        // activity.
        menu(detail, R.id.action_edit);
        Intent next = shadowOf(detail).getNextStartedActivity();
        EditDreamActivity edit = open(EditDreamActivity.class, next);
        // The edit screen loads the stored dream with its one tag, lucid.
        assertEquals(1, tags(edit).getObjects().size());
        tags(edit).clear();
        // With lucid cleared and "#sky" gone from the text, both lucid and sky lose their only
        // dream.
        type(edit, "I swam #sea");
        menu(edit, R.id.action_save);
        assertTrue(edit.isFinishing());
        DataSnapshot user = user();
        DreamModel dream = user.child("dreams/" + key).getValue(DreamModel.class);
        assertTrue(dream.getTagMap().isEmpty());
        assertFalse(dream.getHashtagMap().containsKey("sky"));
        assertFalse(user.hasChild("tags/lucid"));
        assertFalse(user.hasChild("hashtags/sky"));
        assertTrue(user.child("hashtags/sea/dreamMap").hasChild(key));
        // The detail screen was never restarted, yet it shows the new text, so it follows the
        // stored dream while open.
        assertEquals("I swam #sea",
                ((TextView) detail.findViewById(R.id.view_dream_context_text)).getText().toString());
    }

    @Test
    public void deleteRemovesDreamAndEmptyTagsAndOpensTimeline() throws Exception {
        String key = write();
        ViewDreamDetailActivity detail = detail(key);
        menu(detail, R.id.action_delete);
        // The whole user node is null. With the only dream deleted, its tag and hashtags went too.
        assertNull(user().getValue(Object.class));
        assertEquals(MainActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    // Empty text, then a tag holding '$', are refused with their errors; nothing is stored.
    @Test
    public void invalidInputIsRefused() throws Exception {
        TestSupport.reset();
        uid = TestSupport.signIn("a@x");
        NewDreamActivity screen = open(NewDreamActivity.class, null);
        // The first save is tried with empty text, which sets an error on the text field.
        menu(screen, R.id.action_save);
        assertNotNull(((EditText) screen.findViewById(R.id.dream_input_content)).getError());
        // The text is now valid, so the '$' in tag "a$b" is what refuses this save.
        type(screen, "dream", "a$b");
        menu(screen, R.id.action_save);
        assertNotNull(tags(screen).getError());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("'$'"));
        assertFalse(screen.isFinishing());
        // Neither refused save wrote anything under the user.
        assertNull(user().getValue(Object.class));
    }

    @Test
    public void detailWithoutKeyClosesWithoutCrash() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("a@x");
        // The intent has no dream_key_extra, so the screen finishes on its own.
        ActivityController<ViewDreamDetailActivity> controller = Robolectric.buildActivity(
                ViewDreamDetailActivity.class, new Intent()).setup();
        TestSupport.idle();
        assertTrue(controller.get().isFinishing());
        // Taking the finishing screen through pause, stop and destroy checks that teardown does
        // not throw either.
        controller.pause().stop().destroy();
    }

    // Delete before the dream has loaded (here: it is gone) does nothing and stays on the screen.
    @Test
    public void deleteOfAnUnloadedDreamDoesNothing() throws Exception {
        TestSupport.reset();
        uid = TestSupport.signIn("a@x");
        // No dream "gone" exists, so the detail never gets a dream to delete.
        ViewDreamDetailActivity detail = detail("gone");
        menu(detail, R.id.action_delete);
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(detail.isFinishing());
    }

    // The input screen's tag suggestions follow the stored tags until the screen is destroyed.
    @Test
    public void closedInputScreenStopsFollowingTags() throws Exception {
        TestSupport.reset();
        uid = TestSupport.signIn("a@x");
        ActivityController<NewDreamActivity> controller = Robolectric.buildActivity(NewDreamActivity.class).setup();
        DatabaseReference tagsRef = FirebaseDatabase.getInstance().getReference("users").child(uid).child("tags");
        // The tag is written straight to the database, and the open screen picks it up as a
        // suggestion.
        tagsRef.child("lucid").setValue(new TagModel("lucid"));
        TestSupport.idle();
        assertEquals(1, suggestions(controller.get(), "lu"));
        controller.pause().stop().destroy();
        // Written after destroy. A suggestion count still at 1 for "lu" shows the screen no longer
        // follows the stored tags.
        tagsRef.child("luminous").setValue(new TagModel("luminous"));
        TestSupport.idle();
        assertEquals(1, suggestions(controller.get(), "lu"));
    }

    // The date label starts at today; a date set in the picker replaces it and is the one saved.
    @Test
    public void pickedDateReplacesLabelAndIsSaved() throws Exception {
        TestSupport.reset();
        uid = TestSupport.signIn("a@x");
        // The same pattern as the label and the timeline headers.
        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
        Date before = new Date();
        NewDreamActivity screen = open(NewDreamActivity.class, null);
        TextView label = screen.findViewById(R.id.dream_input_date);
        // Either date is accepted, in case midnight passes between taking before and reading the
        // label.
        assertTrue(Arrays.asList(format.format(before), format.format(new Date())).contains(label.getText().toString()));
        label.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are 0-based here, so 1 is February. 2020 is a leap year, so the 29th is valid.
        dialog.updateDate(2020, 1, 29);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("29 February 2020", label.getText().toString());
        type(screen, "dream");
        menu(screen, R.id.action_save);
        DreamModel dream = user().child("dreams").getChildren().iterator().next().getValue(DreamModel.class);
        // The saved date formats the same as the label, so the picked day, not today, was stored.
        assertEquals("29 February 2020", format.format(dream.getDate()));
    }
}
