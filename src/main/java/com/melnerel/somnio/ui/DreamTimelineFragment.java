/*
 * Shows the user's dreams as a scrolling timeline beneath a collapsible month calendar in the app
 * bar. onViewCreated wires the views: an app-bar offset listener tracks whether the bar is
 * expanded, collapsed or in between, and that state controls both dragging the bar and scrolling
 * the list upward. Scrolling the list moves the calendar and title to the top item's date, and
 * tapping a calendar day that has dreams scrolls the list to it and collapses the bar. onStart
 * shows the empty state and clears the calendar events, then builds the query and an adapter whose
 * datasetChanged callback toggles the empty state, may insert ads, and rebuilds the calendar
 * events; callbacks that touch timelineAdapter therefore rely on onStart having run, and onStop
 * and onDetach clean the adapter up.
 */
package com.melnerel.somnio.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnerel.somnio.MainActivity;
import com.melnerel.somnio.R;
import com.melnerel.somnio.dao.DreamDao;
import com.melnerel.somnio.models.domain.DreamModel;
import com.melnerel.somnio.ui.adapter.DreamFirebaseTimelineRecyclerAdapter;
import com.melnerel.somnio.ui.adapter.FirebaseArray;
import com.melnerel.somnio.ui.adapter.FirebaseTimelineRecyclerAdapter;
import com.melnerel.somnio.ui.calendar.Event;
import com.melnerel.somnio.ui.calendar.TimelineCalendarView;
import com.melnerel.somnio.ui.dreams.NewDreamActivity;
import com.melnerel.somnio.ui.search.SearchActivity;
import com.melnerel.somnio.ui.views.EmptyStateView;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.Query;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A {@link Fragment} subclass that displays the dream timeline, including a calendar view.
 * Activities that create an instance of this fragment should implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DreamTimelineFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DreamTimelineFragment extends Fragment {

    /**
     * EXPANDED matches an app-bar offset of 0, COLLAPSED matches an offset equal to minus the
     * total scroll range, and IDLE is anything in between.
     */
    private enum ToolbarState {
        EXPANDED, COLLAPSED, IDLE
    }

    private final static String TAG = "DreamTimelineFragment";

    /**
     * Assigned in onAttach and cleared in onDetach; onButtonPressed checks it for null before use.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Assigned in onViewCreated and later used by onStart to read the user id, so the view must be
     * created before the fragment starts.
     */
    private MainActivity activity;

    private RecyclerView mRecyclerView;
    private TimelineLayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private FirebaseTimelineRecyclerAdapter timelineAdapter;
    private AppBarLayout mAppBarLayout;
    private TimelineCalendarView mCalendarView;
    /**
     * Produces the toolbar title as the full English month name followed by a four-digit year,
     * whatever the device locale is.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
    private EmptyStateView emptyState;

    /**
     * Both fields start as COLLAPSED; alterToolbarState updates them, and in this class only
     * currentToolbarState is read, by the drag callback.
     */
    private ToolbarState previousToolbarState = ToolbarState.COLLAPSED;
    private ToolbarState currentToolbarState = ToolbarState.COLLAPSED;
    /**
     * Set true at offset 0 and false in the partly scrolled state; the offset listener leaves it
     * unchanged on full collapse, while the date-picker click toggles it directly.
     */
    private boolean isExpanded = false;
    /**
     * maxOffsetFound keeps the largest positive offset magnitude seen so far, and currentOffset
     * keeps the last raw offset, which is zero or negative.
     */
    private int maxOffsetFound = 0;
    private int currentOffset = 0;


    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Fragments must keep a public no-argument constructor so the framework can recreate them.
     */
    public DreamTimelineFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DreamTimelineFragment.
     */
    public static DreamTimelineFragment newInstance() {
        DreamTimelineFragment fragment = new DreamTimelineFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dream_timeline, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast throws ClassCastException if the host is not MainActivity.
        activity = (MainActivity) getActivity();
        // The global action bar is hidden here and then replaced by this fragment's own calendar
        // toolbar, which is also handed to the navigation drawer.
        if (activity != null && activity.getSupportActionBar() != null) {
            // hide global toolbar for this fragment
            activity.getSupportActionBar().hide();
        }
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.calendar_toolbar_actionbar);
        activity.setSupportActionBar(toolbar);
        activity.updateNavDrawer(toolbar);

        setHasOptionsMenu(true);
        // Looked up in the activity's view hierarchy, not in the fragment's own view.
        emptyState = (EmptyStateView) activity.findViewById(R.id.empty_state);
        emptyState.animateImage();

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // AppBarLayout
        mAppBarLayout = (AppBarLayout) getView().findViewById(R.id.calendar_app_bar_layout);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLayout
                .getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        // The bar can be dragged by touch only when it is fully collapsed; in the expanded and
        // in-between states the drag is refused.
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull final AppBarLayout appBarLayout) {
                boolean couldDrag = false;
                switch (currentToolbarState) {
                    case COLLAPSED:
                        couldDrag = true;
                        break;
                }
                return couldDrag;
            }
        });

        // RecyclerView
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.dream_list_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new TimelineLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Calendar Data
        mCalendarView = (TimelineCalendarView) getView().findViewById(R.id.calendar_view);
        mCalendarView.setLocale(Locale.ENGLISH);
        mCalendarView.setShouldDrawDaysHeader(true);
        // mCalendarView is already assigned at this point, so both the title and the calendar are
        // moved to today.
        setCurrentDate(new Date());

        final ImageView arrow = (ImageView) getView().findViewById(R.id.date_picker_arrow);
        RelativeLayout datePickerButton = (RelativeLayout) getView()
                .findViewById(R.id.date_picker_button);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
                // Worked case with a total scroll range of 600: offset 0 gives EXPANDED, offset
                // -600 gives COLLAPSED, and offset -300 gives IDLE.
                if (verticalOffset == 0) {
                    isExpanded = true;
                    alterToolbarState(ToolbarState.EXPANDED);
                    // Scrolling the list upward is enabled only while the bar is fully collapsed.
                    mLayoutManager.setUpVerticalScrollEnabled(false);
                } else if (verticalOffset * (-1) == mAppBarLayout.getTotalScrollRange()) {
                    alterToolbarState(ToolbarState.COLLAPSED);
                    mLayoutManager.setUpVerticalScrollEnabled(true);
                } else {
                    alterToolbarState(ToolbarState.IDLE);
                    isExpanded = false;
                    mLayoutManager.setUpVerticalScrollEnabled(false);
                }

                // back up the current offset found
                currentOffset = verticalOffset;
                if (verticalOffset * (-1) > maxOffsetFound) {
                    maxOffsetFound = verticalOffset * (-1);
                }

                // The fraction runs from 0 when expanded to 1 when collapsed, so the arrow turns
                // from 180 to 360 degrees; an offset of -300 out of 600 gives 0.5 and a rotation
                // of 270.
                float fraction = (float) (verticalOffset * (-1)) / mAppBarLayout.getTotalScrollRange();
                float rotation = 180 + (fraction * 180);
                arrow.setRotation(rotation);
            }

            // The previous state is overwritten only on a real transition, so repeated callbacks
            // in the same state keep the earlier value.
            private void alterToolbarState(final ToolbarState state) {
                if (currentToolbarState != state) {
                    previousToolbarState = currentToolbarState;
                    currentToolbarState = state;
                }
            }
        });

        datePickerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The toggle trusts the flag rather than asking the bar for its position; the
                // offset listener then corrects the flag as the bar actually moves.
                if (isExpanded) {
                    mAppBarLayout.setExpanded(false);
                    isExpanded = false;
                } else {
                    mAppBarLayout.setExpanded(true);
                    isExpanded = true;
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

        /* Set the calendar to the date of the top visible item. */
                if (mLayoutManager != null) {
                    if (timelineAdapter.getItemCount() > 0) {
                        // The calendar and title follow the date of the first visible item.
                        int firstPosition = mLayoutManager.findFirstVisibleItemPosition();
                        setCurrentDate(timelineAdapter.getListItemDate(firstPosition));
                    }
                }
            }
        });

        mCalendarView.setListener(new TimelineCalendarView.TimelineCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                List events = mCalendarView.getEvents(dateClicked);
                // Only days that have events move the list; tapping an empty day does nothing.
                if (!events.isEmpty()) {
                    int location = timelineAdapter.computeStartPositionForDate(dateClicked);
                    mRecyclerView.scrollToPosition(location);
                    // true means the app bar collapses after the jump.
                    animateToolbar(true);
                }
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // Changing the month only updates the title; the list does not scroll.
                setTitle(dateFormat.format(firstDayOfNewMonth));
            }
        });

        // listener for add actions
        FloatingActionButton fab = (FloatingActionButton) getView().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newDreamIntent = new Intent(getContext(), NewDreamActivity.class);
                startActivity(newDreamIntent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Start over as for an empty list: a query with no dreams never calls datasetChanged, so
        // the empty state and the calendar markers would keep what the stopped adapter left.
        emptyState.showEmptyState();
        mCalendarView.removeAllEvents();

        // DreamModel stores dreamDateReverse as Long.MAX_VALUE minus the dream timestamp, so this
        // ascending order delivers the newest dreams first.
        Query query = new DreamDao(activity.getUserId()).getBaseReference()
                                                          .orderByChild("dreamDateReverse");

        // advertising information
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        final boolean remoteTimelineAdsEnabled = mFirebaseRemoteConfig
                .getBoolean(getString(R.string.timeline_ads_enabled_key));
        // The local ads preference counts as enabled when it has never been set.
        final boolean localAdsEnabled = sharedPref
                .getBoolean(getString(R.string.ads_enabled_key), true);
        // The remote longs are narrowed with intValue, so any value above Integer.MAX_VALUE would
        // wrap around.
        final int timelineMinDreamsPerMonth = Long.valueOf(mFirebaseRemoteConfig
                                                                   .getLong(getString(R.string.timeline_ads_min_dreams_per_month_key)))
                                                  .intValue();
        final int timelineMaxAdCount = Long.valueOf(mFirebaseRemoteConfig
                                                            .getLong(getString(R.string.timeline_ads_max_ads_key)))
                                           .intValue();
        // The minimum dataset size stays a long and is compared directly against dataset.size().
        final long timelineMinDatasetSize = mFirebaseRemoteConfig
                .getLong(getString(R.string.timeline_ads_min_total_dreams_key));

        Log.d(TAG, "onViewCreated: ads enabled: local: " + localAdsEnabled + " remote: " +
                remoteTimelineAdsEnabled);

        timelineAdapter = new DreamFirebaseTimelineRecyclerAdapter(R.layout.dream_list_item_view,
                                                                   query, true,
                                                                   getContext()) {
            // Runs on every change to the dataset, and each run fully recomputes the empty state,
            // the ads and the calendar markers from the current list.
            @Override
            public void datasetChanged(final FirebaseArray.OnChangedListener.EventType type,
                                       final List<DreamModel> dataset,
                                       final int index, final int oldIndex) {
                if (dataset.size() > 0) {
                    emptyState.hideEmptyState();
                } else {
                    emptyState.showEmptyState();
                }

                Log.i(TAG, "datasetChanged: remoteAds " + remoteTimelineAdsEnabled + " " +
                        "localAds " + localAdsEnabled);
                // ensure ads are enabled and the dataset is big enough
                if (remoteTimelineAdsEnabled && localAdsEnabled &&
                        dataset.size() >= timelineMinDatasetSize) {
                    Log.i(TAG, "onChanged: dataset is big enough to add advertisements.");
                    addAdvertisementItems(getContext(), timelineMinDreamsPerMonth, timelineMaxAdCount);
                }

                // once the dataset has been changed, removed the old calendar events
                mCalendarView.removeAllEvents();
                // once the dataset changes, add the dream events back
                for (DreamModel dreamModel : dataset) {
                    // Each dream is guarded on its own, so one failure, such as a null date making
                    // getTime throw, is logged and reported while the remaining dreams still get
                    // their markers.
                    try {
                        mCalendarView.addEvent(new Event(Color.BLACK, dreamModel.getDate()
                                                                                .getTime()));
                    } catch (RuntimeException e) {
                        FirebaseCrash.log("Error when trying to add a dream to the calendar");
                        FirebaseCrash.report(e);
                        Log.e(TAG, "datasetChanged: error while adding dream event to calendar",
                              e);
                    }
                }
            }
        };
        // A new adapter is created and attached on every start; onStop cleans it up.
        mRecyclerView.setAdapter(timelineAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        timelineAdapter.cleanup();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            Log.i(TAG, "onAttach: im here");
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // The null check covers a detach that happens before onStart has ever created the adapter.
        if (timelineAdapter != null) {
            timelineAdapter.cleanup();
        }
        Log.i(TAG, "onDetach: im here");
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void updateCalendar(
                final FirebaseArray.OnChangedListener.EventType type, List<DreamModel> dataset,
                final int index, final int oldIndex);
    }

    /**
     * The title is always updated, and the calendar is updated only once it has been looked up;
     * setTitle calls getView(), so this must run while the view exists.
     */
    public void setCurrentDate(Date date) {
        setTitle(dateFormat.format(date));
        if (mCalendarView != null) {
            mCalendarView.setCurrentDate(date);
        }
    }


    /**
     * Sets the toolbar title.
     *
     * @param title the title to set.
     */
    public void setTitle(CharSequence title) {
        TextView tvTitle = (TextView) getView().findViewById(R.id.title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * Expands or collapses the calendar.
     *
     * @param isClosing - Set this to <code>true</code> to collapse the calendar view.
     */
    private void animateToolbar(final boolean isClosing) {
        // Uses an open offset of 0 and a duration of 300.
        animateToolbar(isClosing, 0, 300);
    }

    private void animateToolbar(final boolean isClosing, final int duration) {
        animateToolbar(isClosing, 0, duration);
    }

    /**
     * Drives the behavior's top and bottom offset between openY and -900 using a decelerating
     * animator, and does nothing if the layout has no behavior.
     */
    private void animateToolbar(final boolean isClosing, final int openY, final int duration) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLayout
                .getLayoutParams();
        final AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        if (behavior != null) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt();
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame sets the new offset and then requests a layout so the app bar is
                    // redrawn at that position.
                    behavior.setTopAndBottomOffset((Integer) animation.getAnimatedValue());
                    mAppBarLayout.requestLayout();
                }
            });
            // Closing animates from openY down to -900, and opening runs the same range in
            // reverse, from -900 back up to openY.
            if (isClosing) {
                valueAnimator.setIntValues(openY, -900);
            } else {
                valueAnimator.setIntValues(-900, openY);
            }
            valueAnimator.setDuration(duration);
            valueAnimator.start();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled = false;

        // Only the search item is handled here, opening SearchActivity with no transition
        // animation; every other item returns false so it can be handled elsewhere.
        if (id == R.id.action_search) {
            Intent searchIntent = new Intent(getContext(), SearchActivity.class);
            searchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(searchIntent);

            handled = true;
        }

        return handled;
    }
}
