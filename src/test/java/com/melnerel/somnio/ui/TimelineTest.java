/*
 * Drives the main timeline screen over a fixed set of 2024 dreams. It checks day headers over
 * newest-first dream rows, calendar markers, the empty state, ad rows set by Remote Config and a
 * local preference, navigation, and behaviour across stop and restart. open writes every piece of
 * state first: it resets with the given Remote Config lines, signs in, saves the dreams and stores
 * the ads preference. Only then does it build MainActivity. rows binds each adapter position into
 * a new holder, so it reads rows beyond the screen too, while frame advances the looper's clock
 * for layout.
 */
package com.melnerel.somnio.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.firebase.auth.FirebaseAuth;
import com.melnerel.somnio.LoginActivity;
import com.melnerel.somnio.MainActivity;
import com.melnerel.somnio.R;
import com.melnerel.somnio.TestSupport;
import com.melnerel.somnio.dao.DreamDao;
import com.melnerel.somnio.models.domain.DreamModel;
import com.melnerel.somnio.ui.adapter.FirebaseTimelineRecyclerAdapter;
import com.melnerel.somnio.ui.dreams.NewDreamActivity;
import com.melnerel.somnio.ui.dreams.ViewDreamDetailActivity;
import com.melnerel.somnio.ui.search.SearchActivity;
import com.melnerel.somnio.ui.tags.widget.TagsCompletionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    // {month, day, hour} in 2024, saved out of order: March 3, February 1, January 2.
    private static final int[][] DREAMS = {{1, 3, 7}, {3, 5, 9}, {2, 2, 10}, {3, 12, 8}, {1, 20, 7}, {3, 5, 20}};
    /**
     * An ad row shows this text; ads() finds ad positions by matching it.
     */
    private static final String AD = "Advertisement";
    private String uid;

    /**
     * clear() drops the current time's fields, so the date is exactly that hour on the hour in the
     * default zone. month is 1-based here and shifted to Calendar's 0-based months.
     */
    private static Date date(int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, month - 1, day, hour, 0);
        return c.getTime();
    }

    private String save(int[] d, String... tags) {
        DreamModel m = new DreamModel();
        // Gives text like "3/5 9" for March 5 at 9, so each row names its own dream.
        m.setDreamText(d[0] + "/" + d[1] + " " + d[2]);
        m.setDreamDate(date(d[0], d[1], d[2]));
        String key = new DreamDao(uid).saveNewDream(m, new ArrayList<>(Arrays.asList(tags)));
        TestSupport.idle();
        return key;
    }

    private MainActivity open(boolean localAds, int[][] dreams, String... config) throws Exception {
        TestSupport.reset(config);
        uid = TestSupport.signIn("dreamer@localhost");
        for (int[] d : dreams) save(d);
        Context c = RuntimeEnvironment.getApplication();
        // The local ads switch is written with commit, which stores it synchronously, and this
        // happens before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(c).edit()
                .putBoolean(c.getString(R.string.ads_enabled_key), localAds).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return a;
    }

    /** Lets the next frames run: layout passes and animations. */
    private static void frame() {
        // Unlike TestSupport.idle, this moves the looper's clock forward one second, so delayed
        // work such as layout passes and animations becomes due and runs.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private static Intent next(MainActivity a, Class<?> type) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static RecyclerView list(MainActivity a) {
        return (RecyclerView) a.findViewById(R.id.dream_list_recycler_view);
    }

    /** Each row's words: a header's day, a dream's text, or the ad row's words. */
    private static List<String> rows(MainActivity a) {
        RecyclerView rv = list(a);
        RecyclerView.Adapter ad = rv.getAdapter();
        List<String> out = new ArrayList<>();
        // Each position gets a new holder of its view type, bound directly. A row without
        // dream_list_item_text is read as a TextView itself, which covers headers and the ad row.
        for (int i = 0; i < ad.getItemCount(); i++) {
            RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
            ad.bindViewHolder(h, i);
            View t = h.itemView.findViewById(R.id.dream_list_item_text);
            out.add(((TextView) (t != null ? t : h.itemView)).getText().toString());
        }
        return out;
    }

    // Newest first under day headers; the calendar marks each dream's day; the empty state hides.
    @Test
    public void dreamsShowNewestFirstUnderDayHeadersAndOnTheCalendar() throws Exception {
        MainActivity a = open(true, DREAMS);
        // There are eleven rows: five day headers and six dreams. March 5's two dreams go 20
        // before 9, and header days carry two digits ("05", "03").
        assertEquals(Arrays.asList("12 March 2024", "3/12 8", "05 March 2024", "3/5 20", "3/5 9",
                "02 February 2024", "2/2 10", "20 January 2024", "1/20 7", "03 January 2024", "1/3 7"), rows(a));
        CompactCalendarView cal = (CompactCalendarView) a.findViewById(R.id.calendar_view);
        // March 5 has two markers, January 20 one, and March 6 none.
        assertEquals(2, cal.getEvents(date(3, 5, 0)).size());
        assertEquals(1, cal.getEvents(date(1, 20, 0)).size());
        assertEquals(0, cal.getEvents(date(3, 6, 0)).size());
        assertEquals(View.GONE, a.findViewById(R.id.empty_state).getVisibility());
    }

    // The empty state shows with no dreams, hides with one, and shows again once it is deleted.
    @Test
    public void emptyStateShowsWithNoDreams() throws Exception {
        // No dreams, so the empty state starts visible.
        MainActivity a = open(true, new int[0][]);
        View empty = a.findViewById(R.id.empty_state);
        assertEquals(View.VISIBLE, empty.getVisibility());
        save(DREAMS[0]);
        assertEquals(View.GONE, empty.getVisibility());
        // Deleting the whole dreams node removes the last dream, so the empty state returns and
        // the adapter holds zero rows.
        new DreamDao(uid).getBaseReference().removeValue();
        TestSupport.idle();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, list(a).getAdapter().getItemCount());
    }

    /**
     * Turns ads on remotely and requires at least 2 dreams per month, with the total minimum and
     * the cap given as text. Returns the row indices showing AD.
     */
    private List<Integer> ads(boolean localAds, String minTotal, String max) throws Exception {
        List<String> rows = rows(open(localAds, DREAMS, "timeline_ads_enabled=true",
                "timeline_ads_min_total_dreams=" + minTotal, "timeline_ads_min_dreams_per_month=2",
                "timeline_ads_max_ads=" + max));
        List<Integer> at = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).equals(AD)) at.add(i);
        return at;
    }

    // One ad after each month with enough dreams (not February), capped at max; none below the
    // total or with the local setting off.
    @Test
    public void adRowsFollowTheRemoteAndLocalSettings() throws Exception {
        // Six dreams reach a total minimum of 6. March's five rows fill positions 0-4, so its ad
        // is at 5. February (6 and 7) has one dream, under 2, so it gets no ad. January fills
        // 8-11, so its ad is at 12. Lowering the cap to 1 keeps only 5. A minimum of 7 exceeds six
        // dreams, and the local switch off removes all ads.
        assertEquals(Arrays.asList(5, 12), ads(true, "6", "5"));
        assertEquals(Arrays.asList(5), ads(true, "6", "1"));
        assertEquals(Arrays.asList(), ads(true, "7", "5"));
        assertEquals(Arrays.asList(), ads(false, "6", "5"));
    }

    // A day's first row is its header; a day without dreams has none.
    @Test
    public void computeStartPositionForDateFindsTheDaysFirstRow() throws Exception {
        // No Remote Config lines are given, so no ad rows appear here. March 5's header sits at 2
        // and February 2's at 5; with no ads, 2/2 10 follows at 6.
        FirebaseTimelineRecyclerAdapter ad = (FirebaseTimelineRecyclerAdapter) list(open(true, DREAMS)).getAdapter();
        // A late hour (23:00) still maps to that day's header, so only the day counts.
        assertEquals(2, ad.computeStartPositionForDate(date(3, 5, 23)));
        assertEquals(5, ad.computeStartPositionForDate(date(2, 2, 0)));
        assertEquals(RecyclerView.NO_POSITION, ad.computeStartPositionForDate(date(3, 6, 12)));
    }

    // Sign out from the drawer signs out and opens LoginActivity in place of the timeline; a
    // dream's detail below closes too.
    @Test
    public void signOutFromTheDrawerOpensLogin() throws Exception {
        MainActivity a = open(true, DREAMS);
        // A detail screen is opened on top, for a dream saved just now, so the test can check it
        // closes too.
        ViewDreamDetailActivity d = Robolectric.buildActivity(ViewDreamDetailActivity.class,
                new Intent(a, ViewDreamDetailActivity.class).putExtra("dream_key_extra", save(DREAMS[0]))).setup().get();
        NavigationView nav = (NavigationView) a.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_sign_out, 0);
        TestSupport.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The timeline finishes as LoginActivity starts, so login takes its place rather than
        // sitting above it.
        assertTrue(a.isFinishing());
        assertTrue(d.isFinishing());
    }

    // The FAB opens NewDreamActivity; the toolbar's search item opens SearchActivity.
    @Test
    public void fabOpensNewDreamAndSearchItemOpensSearch() throws Exception {
        MainActivity a = open(true, new int[0][]);
        a.findViewById(R.id.fab).performClick();
        next(a, NewDreamActivity.class);
        ((Toolbar) a.findViewById(R.id.calendar_toolbar_actionbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        next(a, SearchActivity.class);
    }

    // Tapping a dream opens its detail by key: its date as the title, its text and its tags.
    @Test
    public void tappingADreamOpensItsDetail() throws Exception {
        MainActivity a = open(true, new int[0][]);
        // The dream is saved after the screen is open, so the list shows a header at 0 and this
        // dream at 1. frame() lets that layout happen before getChildAt(1).
        String key = save(DREAMS[1], "lucid");
        frame();
        list(a).getChildAt(1).performClick();
        Intent intent = next(a, ViewDreamDetailActivity.class);
        assertEquals(key, intent.getStringExtra("dream_key_extra"));
        ViewDreamDetailActivity d = Robolectric.buildActivity(ViewDreamDetailActivity.class, intent).setup().get();
        TestSupport.idle();
        // The title is the dream's date in the same "dd MMMM yyyy" form as the timeline headers.
        assertEquals("05 March 2024", ((CollapsingToolbarLayout) d.findViewById(R.id.view_dream_collapsing_toolbar)).getTitle().toString());
        assertEquals("3/5 9", ((TextView) d.findViewById(R.id.view_dream_context_text)).getText().toString());
        View tags = d.findViewById(R.id.tag_container);
        assertEquals(View.VISIBLE, tags.getVisibility());
        // The tag field holds one object, the lucid tag saved with the dream.
        assertEquals(1, ((TagsCompletionView) tags.findViewById(R.id.tag_completion_view)).getObjects().size());
        assertEquals(MainActivity.class.getName(), d.getSupportParentActivityIntent().getComponent().getClassName());
    }

    // A stop cleans up the timeline's adapter; the start after it builds one that follows new dreams.
    @Test
    public void restartedTimelineFollowsThroughANewAdapter() throws Exception {
        open(true, new int[0][]);
        // A second MainActivity is built here. The one open() made is not used, and only this
        // controller's lifecycle is driven.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView.Adapter old = list(c.get()).getAdapter();
        c.pause().stop().restart().resume();
        save(DREAMS[0]);
        // After the stop, the old adapter reports 0 and misses the new dream. The new adapter
        // counts one header plus one dream, which makes 2.
        assertEquals(0, old.getItemCount());
        assertEquals(2, list(c.get()).getAdapter().getItemCount());
    }

    // Dreams deleted while the timeline is stopped: its start shows the empty state and clears the
    // calendar's markers, though the new adapter's query reports nothing.
    @Test
    public void restartAfterDreamsDeletedElsewhereShowsTheEmptyState() throws Exception {
        open(true, DREAMS);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        // The dreams are removed while the screen is stopped, so its listeners see no change until
        // the restart.
        c.pause().stop();
        new DreamDao(uid).getBaseReference().removeValue();
        TestSupport.idle();
        c.restart().resume();
        TestSupport.idle();
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.empty_state).getVisibility());
        CompactCalendarView cal = (CompactCalendarView) c.get().findViewById(R.id.calendar_view);
        // The marker March 5 had before the stop is gone after the restart.
        assertEquals(0, cal.getEvents(date(3, 5, 0)).size());
    }

    // Two months back, a tap on January 20 (Saturday, third week, Monday first) brings its rows in.
    @Test
    public void tappingACalendarDayScrollsTheListToIt() throws Exception {
        MainActivity a = open(true, DREAMS);
        CompactCalendarView cal = (CompactCalendarView) a.findViewById(R.id.calendar_view);
        // Two steps back from March, the calendar shows January 2024.
        cal.scrollLeft();
        cal.scrollLeft();
        // Drawing once lets the calendar lay out its cells before its sizes are read for the touch
        // point.
        cal.draw(new Canvas());
        int w = cal.getWidth() / 7, h = cal.getHeightPerDay();
        long t = SystemClock.uptimeMillis();
        RecyclerView.LayoutManager lm = list(a).getLayoutManager();
        // Position 7 is the January 20 header, after March's five rows and February's two. Before
        // the tap it is not laid out.
        assertNull(lm.findViewByPosition(7));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Column 5 with Monday first is Saturday. Row 3, after the weekday row, is the third
            // week, which is January 15 to 21, so the tap lands on the 20th.
            cal.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5 * w + w / 2, 3 * h + h / 2, 0));
        }
        frame();
        assertNotNull(lm.findViewByPosition(7));
    }
}
