package com.melnerel.somnio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric is the app's host here: this starts the manifest's launcher activity, follows each
 * activity that the app then starts, hands results back to the activity below as Android would,
 * and saves a PNG of each screen under target/screens. It asserts nothing and is not part of the
 * test run: `mvn test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final int MAX_SCREENS = 20;

    @Test
    public void start() throws Exception {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        Intent next = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        File screens = new File("target/screens");
        screens.mkdirs();
        for (int shown = 0; shown < MAX_SCREENS; ) {
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                ActivityController<? extends Activity> controller =
                        Robolectric.buildActivity(type, next).setup();
                stack.push(controller);
                settle();
                save(controller.get(), new File(screens,
                        String.format("%02d-%s.png", ++shown, type.getSimpleName())));
            } else if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                // The finished activity's result goes to the one below it, which shows again.
                ActivityController<? extends Activity> done = stack.pop();
                if (stack.isEmpty()) {
                    break;
                }
                shadowOf(stack.peek().get()).receiveResult(done.get().getIntent(),
                        shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                done.destroy();
                settle();
            } else {
                break;
            }
            next = application.getNextStartedActivity();
            // Activities that are not the app's own (a chooser, another app) are not followed.
            while (next != null && (next.getComponent() == null || !next.getComponent()
                    .getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))) {
                next = application.getNextStartedActivity();
            }
        }
    }

    /** Lets background threads and posted work of the app run. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels,
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
