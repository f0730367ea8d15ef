/*
 * Drives the app from its launcher entry to the start screen under Robolectric. The test builds
 * the launcher activity and checks its splash video. It then advances the main looper and builds
 * each activity the current one starts, until the start activity appears or a minute passes. Each
 * screen's visible text is printed as it is built.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_CFD_StartActivity;

/**
 * Starts the app as the launcher would: the manifest's MAIN/LAUNCHER activity, then every screen it
 * opens, until the start screen shows. Prints each screen with its visible labels.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launchReachesStartScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = show(launch);
        VideoView splash = screen.findViewById(R.id.view);
        // Ties the splash video to a resource Uri built from a numeric id; the next assertion
        // checks that this id is still the splash_video entry.
        assertEquals("android.resource://" + screen.getPackageName() + "/2131623970", shadowOf(splash).getVideoURIString());
        assertEquals("splash_video", screen.getResources().getResourceEntryName(2131623970));
        // Wall-clock deadline of 60 s; if it passes before the start screen appears, the assertion
        // after the loop fails.
        long end = System.currentTimeMillis() + 60000;
        while (!(screen instanceof AAEUSOFTWORDS_CFD_StartActivity) && System.currentTimeMillis() < end) {
            // A real sleep lets background threads run, since idleFor only advances the simulated
            // clock, here by 100 ms per pass.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = show(next);
            }
        }
        assertTrue(screen instanceof AAEUSOFTWORDS_CFD_StartActivity);
        File filters = new File(Environment.getExternalStorageDirectory(), "Motion On Photo/.Overlays/Filters");
        // list() gives null if the folder is missing, which fails the test with an exception
        // instead of the assertion.
        assertTrue(filters.list().length >= 2);
    }

    static Activity show(Intent intent) throws ClassNotFoundException {
        // Only explicit intents can be followed: a null component throws, and a class that is not
        // an Activity throws ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        List<String> labels = new ArrayList<>();
        labels(activity.getWindow().getDecorView(), labels);
        System.out.println("Screen: " + type.getSimpleName() + " " + labels);
        return activity;
    }

    static void labels(View view, List<String> labels) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            labels.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                labels(((ViewGroup) view).getChildAt(i), labels);
            }
        }
    }
}
