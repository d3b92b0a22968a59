package com.melnerel.somnio.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melnerel.somnio.BaseAuthenticatedActivity;
import com.melnerel.somnio.R;
import com.melnerel.somnio.ui.settings.widget.SwitchBar;

/**
 * Shows SettingsFragment and, on the back stack above it, the nested settings screens it opens;
 * holds the switch bar those screens may show.
 */
public class SettingsActivity extends BaseAuthenticatedActivity {

    private SwitchBar mSwitchBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setUpActionBarWithUp();

        mSwitchBar = (SwitchBar) findViewById(R.id.switch_bar);

        // Leaving a nested screen hides the bar it used and brings back the title of the screen
        // now on top.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    mSwitchBar.hide();
                }
                updateTitle();
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
        updateTitle();
    }

    public SwitchBar getSwitchBar() {
        return mSwitchBar;
    }

    /**
     * Replaces the shown screen with a new instance of fragmentClass, on the back stack.
     *
     * @param resultTo when not null, the new fragment's target fragment, with resultRequestCode
     * @param titleRes the title to show, or 0 to show titleText instead
     */
    public void startWithFragment(String fragmentClass, Bundle args, Fragment resultTo,
                                  int resultRequestCode, int titleRes, String titleText) {
        Fragment fragment = Fragment.instantiate(this, fragmentClass, args);
        if (resultTo != null) {
            fragment.setTargetFragment(resultTo, resultRequestCode);
        }

        // The title travels with the back stack entry, so it comes back after the activity is
        // recreated.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.settings_container, fragment);
        if (titleRes != 0) {
            transaction.setBreadCrumbTitle(titleRes);
        } else {
            transaction.setBreadCrumbTitle(titleText);
        }
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Shows the title of the top back stack entry, or the settings title when there is none.
     */
    private void updateTitle() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count == 0) {
            setTitle(R.string.settings_title);
        } else {
            setTitle(fragmentManager.getBackStackEntryAt(count - 1).getBreadCrumbTitle());
        }
    }
}
