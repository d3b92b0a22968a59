/*
 * Fragment base that finds the toolbar in its view once and caches it.
 */
package com.melnerel.somnio;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseActivity";

    private Toolbar mActionBarToolbar;

    protected Toolbar getActionBarToolbar() {
        if (mActionBarToolbar == null) {
            // This needs the fragment's view, so call it only after onCreateView; later calls
            // return the cached toolbar.
            mActionBarToolbar = (Toolbar) getView().findViewById(R.id.toolbar_actionbar);
        }
        return mActionBarToolbar;
    }

}
