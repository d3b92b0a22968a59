package com.melnerel.somnio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.melnerel.somnio.auth.SomnioAuthUI;
import com.melnerel.somnio.models.domain.DreamModel;
import com.melnerel.somnio.ui.DreamTimelineFragment;
import com.melnerel.somnio.ui.adapter.FirebaseArray;
import com.melnerel.somnio.ui.settings.SettingsActivity;
import com.melnerel.somnio.ui.tags.TagNormalFragment;
import com.melnerel.somnio.ui.views.EmptyStateView;

import java.util.List;

/**
 * The signed-in user's main screen: a navigation drawer over one fragment at a time, the dream
 * timeline first, and the empty state that the fragments hide once they have something to show.
 */
public class MainActivity extends BaseAuthenticatedActivity
        implements DreamTimelineFragment.OnFragmentInteractionListener {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private EmptyStateView mEmptyState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mEmptyState = (EmptyStateView) findViewById(R.id.empty_state);

        setSupportActionBar(getActionBarToolbar());
        setUpDrawerToggle(getActionBarToolbar());

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        return onDrawerItemSelected(item.getItemId());
                    }
                });

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_timeline);
            showFragment(DreamTimelineFragment.newInstance());
        }
    }

    /**
     * @return whether the item stays checked, which only the items showing a fragment do.
     */
    private boolean onDrawerItemSelected(int itemId) {
        switch (itemId) {
            case R.id.nav_timeline:
                // The timeline hides this activity's toolbar and hands over its own.
                showFragment(DreamTimelineFragment.newInstance());
                return true;
            case R.id.nav_tags:
                Toolbar toolbar = getActionBarToolbar();
                setSupportActionBar(toolbar);
                getSupportActionBar().show();
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setTitle(R.string.drawer_tags);
                setUpDrawerToggle(toolbar);
                showFragment(new TagNormalFragment());
                return true;
            case R.id.nav_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return false;
            case R.id.nav_sign_out:
                SomnioAuthUI.getInstance().signOut(this);
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return false;
            default:
                return false;
        }
    }

    /**
     * Replaces the shown fragment. The empty state is shown first, as each fragment hides it
     * once its list has something in it.
     */
    private void showFragment(Fragment fragment) {
        mEmptyState.showEmptyState();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    /**
     * Ties the drawer toggle to the toolbar that a fragment hands over. That toolbar shows its own
     * title, so the action bar's title is turned off.
     */
    public void updateNavDrawer(Toolbar toolbar) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        setUpDrawerToggle(toolbar);
    }

    /**
     * Puts the drawer toggle on the toolbar, in place of the earlier toggle.
     */
    private void setUpDrawerToggle(Toolbar toolbar) {
        if (mDrawerToggle != null) {
            mDrawerLayout.removeDrawerListener(mDrawerToggle);
        }
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Nothing is sent through this yet.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * The timeline keeps its own calendar up to date, so there is nothing to do here.
     */
    @Override
    public void updateCalendar(FirebaseArray.OnChangedListener.EventType type,
                               List<DreamModel> dataset, int index, int oldIndex) {
    }
}
