/*
 * Checks the start screen's navigation under Robolectric: each of its three buttons must start the
 * expected activity. The privacy policy screen must load its page and, on back, start the start
 * screen again and finish itself.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivityCameraGallery;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivitySaved;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_CFD_PrivacyPolicy;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_CFD_StartActivity;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * Builds a fresh start activity on each call, so each click is checked against its own queue
     * of started intents; a click that starts nothing makes this throw NullPointerException.
     */
    private String opens(int button) {
        Activity start = Robolectric.buildActivity(AAEUSOFTWORDS_CFD_StartActivity.class).setup().get();
        start.findViewById(button).performClick();
        return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        assertEquals(AAEUSOFTWORDS_ActivityCameraGallery.class.getName(), opens(R.id.btn_start));
        assertEquals(AAEUSOFTWORDS_ActivitySaved.class.getName(), opens(R.id.btn_creations));
        assertEquals(AAEUSOFTWORDS_CFD_PrivacyPolicy.class.getName(), opens(R.id.btn_privacy));
    }

    @Test
    public void privacyPolicyLoadsItsPageAndBackReturnsToStart() {
        AAEUSOFTWORDS_CFD_PrivacyPolicy policy = Robolectric.buildActivity(AAEUSOFTWORDS_CFD_PrivacyPolicy.class).setup().get();
        WebView webView = policy.findViewById(R.id.wv);
        // The page loaded must be exactly the privacy_policy string resource.
        assertEquals(policy.getString(R.string.privacy_policy), shadowOf(webView).getLastLoadedUrl());
        // Back must both start the start activity and finish the policy screen, as the two
        // assertions below check.
        policy.onBackPressed();
        assertEquals(AAEUSOFTWORDS_CFD_StartActivity.class.getName(),
                shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(policy.isFinishing());
    }
}
