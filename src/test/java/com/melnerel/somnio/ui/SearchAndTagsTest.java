/*
 * Drives the search screen, the drawer's tag list and a tag's dream list over two seeded dreams.
 * The dreams are "Flying over the sea" (tags sky and water, day 2) and "Lost keys" (tag water, day
 * 1). Helpers read the rows a RecyclerView has laid out. They also rebuild the activity that the
 * last one started from its intent, and collect each tag title with its count. Tests check search
 * matching and highlighting, tag counts, the tag list leading to a read-only detail, and tag
 * screens that keep updating across a stop and restart.
 */
package com.melnerel.somnio.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.melnerel.somnio.MainActivity;
import com.melnerel.somnio.R;
import com.melnerel.somnio.TestSupport;
import com.melnerel.somnio.dao.DreamDao;
import com.melnerel.somnio.models.domain.DreamModel;
import com.melnerel.somnio.ui.dreams.ViewDreamDetailActivity;
import com.melnerel.somnio.ui.search.SearchActivity;
import com.melnerel.somnio.ui.tags.TagDreamListActivity;
import com.melnerel.somnio.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchAndTagsTest {

    private String uid;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from exactly these two dreams under a fresh
        // sign-in.
        TestSupport.reset();
        uid = TestSupport.signIn("dreamer@localhost");
        save(uid, "Flying over the sea", 2, "sky", "water");
        save(uid, "Lost keys", 1, "water");
        TestSupport.idle();
    }

    private static void save(String uid, String text, int day, String... tags) {
        DreamModel model = new DreamModel();
        model.setDreamText(text);
        // Days count from a fixed instant: day 2 is 1500000000000 + 2 * 86400000 = 1500172800000
        // ms, one day after "Lost keys".
        model.setDreamDate(new Date(1500000000000L + day * 86400000L));
        // No idle follows the save. setUp idles once after both saves, and the restart test relies
        // on rows() idling before it reads.
        new DreamDao(uid).saveNewDream(model, Arrays.asList(tags));
    }

    /**
     * Idles first so database events and layout reach the recycler. Only laid-out children are
     * seen, not every adapter item. A child whose own id equals textId is skipped, so the rows
     * kept are those holding that text view inside them.
     */
    private static List<View> rows(Activity activity, int recyclerId, int textId) {
        TestSupport.idle();
        RecyclerView recycler = activity.findViewById(recyclerId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            if (row.getId() != textId) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    /**
     * Checks that the last started intent targets type, then builds that activity from the same
     * intent through create, start and resume.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static Intent query(String query) {
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    @Test // A query lists only matching dreams, highlighted; a new query replaces the list.
    public void searchFindsAndHighlights() {
        ActivityController<SearchActivity> controller =
                Robolectric.buildActivity(SearchActivity.class, query("fly")).setup();
        // setup delivers the ACTION_SEARCH intent during creation, so the first query runs before
        // any rows are read.
        SearchActivity search = controller.get();
        List<View> rows = rows(search, R.id.search_recycler_view, R.id.dream_list_item_text);
        assertEquals(1, rows.size());
        Spanned shown = (Spanned) text(rows.get(0), R.id.dream_list_item_text);
        assertEquals("Flying over the sea", shown.toString());
        ForegroundColorSpan[] spans = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        // "fly" matches the "Fly" of "Flying" regardless of case, so a single span covers
        // characters 0 to 3.
        assertEquals(1, spans.length);
        assertEquals(0, shown.getSpanStart(spans[0]));
        assertEquals(3, shown.getSpanEnd(spans[0]));
        // The expected colour is ORed with 0xFF000000, so it compares as fully opaque whatever
        // alpha the resource holds.
        assertEquals(search.getResources().getColor(R.color.colorAccent) | 0xFF000000,
                spans[0].getForegroundColor());

        // newIntent hands a second search to the same activity. "KEYS" in capitals still matches
        // "Lost keys", and the list now holds only that dream.
        controller.newIntent(query("KEYS"));
        rows = rows(search, R.id.search_recycler_view, R.id.dream_list_item_text);
        assertEquals(1, rows.size());
        assertEquals("Lost keys", text(rows.get(0), R.id.dream_list_item_text).toString());
    }

    /**
     * Runs the drawer's Tags item directly through its menu, the same action a tap would trigger.
     * Returns the same activity so calls can chain.
     */
    private static MainActivity tags(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_tags, 0);
        return main;
    }

    // Each tag row's title with its count; the row of the given title, if any, is put in found[0].
    private static String counts(MainActivity main, String title, View[] found) {
        // The TreeMap sorts by title, so toString gives a fixed order such as "{sky=1, water=2}".
        Map<String, String> counts = new TreeMap<>();
        for (View row : rows(main, R.id.tag_list_recycler_view, R.id.tag_title_text)) {
            String shown = text(row, R.id.tag_title_text).toString();
            counts.put(shown, text(row, R.id.tag_dream_count_text).toString());
            // Keeps the last row whose title matches. With title null, nothing matches, since
            // shown is never null.
            found[0] = shown.equals(title) ? row : found[0];
        }
        return counts.toString();
    }

    @Test // Drawer's Tags -> counts; a tag's list holds only its dreams; a dream from it is read-only.
    public void tagsListAndReadOnlyDream() {
        MainActivity main = tags(Robolectric.buildActivity(MainActivity.class).setup().get());
        View[] sky = new View[1];
        // sky is on one dream and water on both, so the sky row is stored in sky[0] and is never
        // null here.
        assertEquals("{sky=1, water=2}", counts(main, "sky", sky));
        sky[0].performClick();

        TagDreamListActivity list = follow(main, TagDreamListActivity.class);
        List<View> dreams = rows(list, R.id.tag_dream_list_recycler_view, R.id.dream_list_item_text);
        // The tag list's toolbar title is the tag's name.
        assertEquals("sky", ((Toolbar) list.findViewById(R.id.toolbar_actionbar)).getTitle().toString());
        assertEquals(1, dreams.size());
        assertEquals("Flying over the sea", text(dreams.get(0), R.id.dream_list_item_text).toString());
        dreams.get(0).performClick();

        ViewDreamDetailActivity detail = follow(list, ViewDreamDetailActivity.class);
        Menu menu = ((Toolbar) detail.findViewById(R.id.extended_toolbar_actionbar)).getMenu();
        // A dream opened from a tag list hides both edit and delete, which is the read-only case.
        assertFalse(menu.findItem(R.id.action_edit).isVisible());
        assertFalse(menu.findItem(R.id.action_delete).isVisible());
        assertEquals("Flying over the sea",
                text(detail.findViewById(android.R.id.content), R.id.view_dream_context_text).toString());
    }

    @Test // Brought back after a stop, the tag counts and a tag's list follow new dreams again.
    public void tagScreensFollowNewDreamsAfterARestart() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        tags(main.get());
        // The extras pick the normal (not hash) tag sky, the same list a tap on its row in the
        // tags screen leads to.
        ActivityController<TagDreamListActivity> list = Robolectric.buildActivity(TagDreamListActivity.class,
                new Intent().putExtra("tag_name_extra", "sky").putExtra("tag_type_extra", Constants.TAG_TYPE.TYPE_NORMAL)).setup();
        TestSupport.idle();
        // Both screens go through a full stop and restart before the new dream is written, so the
        // counts below change only if they resumed listening.
        main.pause().stop().restart().resume();
        list.pause().stop().restart().resume();
        // A third dream tagged sky: sky goes from 1 to 2, water stays at 2, and the sky list grows
        // to two rows.
        save(uid, "Clouds", 3, "sky");
        assertEquals("{sky=2, water=2}", counts(main.get(), null, new View[1]));
        assertEquals(2, rows(list.get(), R.id.tag_dream_list_recycler_view, R.id.dream_list_item_text).size());
    }
}
