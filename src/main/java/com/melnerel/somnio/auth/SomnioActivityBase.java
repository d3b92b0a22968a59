package com.melnerel.somnio.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.melnerel.somnio.R;
import com.melnerel.somnio.ui.views.RepeatingImageLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Base class for the authentication activities within Somnio. Common operations of the
 * authentication UI flow are handled by a SomnioActivityHelper.
 */
public class SomnioActivityBase extends AppCompatActivity {

    private final static String TAG = "SomnioActivityBase";
    protected SomnioActivityHelper mActivityHelper;
    private List<RepeatingImageLayout> repeatingImageLayouts;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        mActivityHelper = new SomnioActivityHelper(this, getIntent());
        mActivityHelper.configureTheme();
        // The theme is set before the layout is inflated, and the layout before the cloud views
        // are looked up below.
        setContentView(R.layout.activity_login);

        repeatingImageLayouts = new LinkedList<>();
        RepeatingImageLayout foregroundCloud = (RepeatingImageLayout) findViewById(R.id.foreground_cloud);
        RepeatingImageLayout middleCloud = (RepeatingImageLayout) findViewById(R.id.middle_cloud);
        // The order of this list is the order of the play times passed between activities: index 0
        // is the foreground cloud and index 1 the middle cloud.
        repeatingImageLayouts.add(foregroundCloud);
        repeatingImageLayouts.add(middleCloud);

        // getExtras() must not be null here, so this activity has to be started with an intent
        // carrying extras, such as one from createBaseIntent.
        if (getIntent().getExtras().containsKey(SomnioActivityHelper.KEY_CLOUD_BACKGROUND_ANIMATION_TIME)) {
            // Play times from the previous auth screen resume the cloud animation where it left
            // off.
            long[] animationTimes = (long[]) getIntent().getExtras().get(SomnioActivityHelper.KEY_CLOUD_BACKGROUND_ANIMATION_TIME);
            setBackgroundPlayTimes(repeatingImageLayouts, animationTimes);
        }
    }

    /**
     * Finishes this activity and sets the result code with the given intent.
     *
     * <p>Note: Use this intent to send data only to the IDP authentication flow managers. If you
     * want to send data to the calling activity, use {@link Activity#setResult} instead.
     */
    public void finish(int resultCode, Intent intent) {
        mActivityHelper.finish(resultCode, intent);
    }

    /**
     * When the activity is started with play times in its intent, each of the background images
     * needs to have its play time updated.
     *
     * @param repeatingImageLayouts The views that need to have their play time updated.
     * @param playTimes             An array of long representing the play times for each view. NOTE: It is
     *                              important that the correct play time is assigned correctly to the correct
     *                              repeatingImageLayout.
     */
    protected void setBackgroundPlayTimes(List<RepeatingImageLayout> repeatingImageLayouts, long[] playTimes) {
        Log.i(TAG, "setBackgroundPlayTimes: settings background play times - " + playTimes.length + " items");
        // A length mismatch would misassign or overrun the times, so it fails fast instead.
        if (repeatingImageLayouts.size() != playTimes.length) {
            throw new RuntimeException("The number of repeating images should have an equal number of times!");
        }
        for (int i = 0; i < repeatingImageLayouts.size(); i++) {
            Log.i(TAG, "setBackgroundPlayTimes: " + i + " " + playTimes[i]);
            repeatingImageLayouts.get(i).getAnimator().setCurrentPlayTime(playTimes[i]);
        }


    }

    /**
     * @return A list of all the current play times for the background images.
     */
    public long[] getBackgroundPlayTimes() {
        // One entry per layout in list order, matching what setBackgroundPlayTimes expects.
        long[] ret = new long[repeatingImageLayouts.size()];
        for (int i = 0; i < repeatingImageLayouts.size(); i++) {
            ret[i] = repeatingImageLayouts.get(i).getAnimator().getCurrentPlayTime();
        }
        return ret;
    }

    /**
     * View and transition name pairs for shared element transitions; these need at least two
     * layouts in list order.
     */
    public Pair<View, String>[] getBackgroundAnimationPairs() {
        @SuppressWarnings("unchecked")
        Pair<View, String>[] pairs = new Pair[]{
                Pair.create(repeatingImageLayouts.get(0), "foreground_cloud"),
                Pair.create(repeatingImageLayouts.get(1), "middle_cloud")
        };
        return pairs;
    }


}
