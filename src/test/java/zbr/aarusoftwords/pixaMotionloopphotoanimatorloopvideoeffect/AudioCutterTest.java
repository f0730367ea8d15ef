/*
 * Robolectric tests that drive the audio cutter screen as a user would: pick a generated tone, set
 * the start and end seek bars, and save. They then check the trimmed file, the UseAudio preference
 * and the activity result. One test checks a valid cut; the other checks that equal start and end
 * are refused and that backing out cancels.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_AudioCutterActivity;

@RunWith(RobolectricTestRunner.class)
public class AudioCutterTest {
    static File trimmed() {
        // The path where the cutter is expected to write its result.
        return new File(Environment.getExternalStorageDirectory(), "Motion On Photo/.trimmed/temp.mp3");
    }

    AAEUSOFTWORDS_AudioCutterActivity cutter;

    @Before
    public void open() {
        TestMedia.install();
        // setup takes the activity through create, start and resume.
        cutter = Robolectric.buildActivity(AAEUSOFTWORDS_AudioCutterActivity.class).setup().get();
    }

    /** Picks a 3 s tone in the cutter as a user would, moves start and end, and taps save. */
    static void cut(Activity a, int startMs, int endMs) {
        File tone = new File(Environment.getExternalStorageDirectory(), "tone.wav");
        // Generates a 3 second, 440 Hz sine tone with ffmpeg to use as the picked file.
        TestMedia.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=f=440:d=3", tone.getPath());
        a.findViewById(R.id.btn_pick_audio).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the picker with the tone's file uri, as a file picker would.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tone)));
        ((SeekBar) a.findViewById(R.id.sb_start)).setProgress(startMs);
        ((SeekBar) a.findViewById(R.id.sb_end)).setProgress(endMs);
        a.findViewById(R.id.btn_save_audio).performClick();
    }

    boolean useAudio() {
        return cutter.getSharedPreferences("MyPref", 0).getBoolean("UseAudio", false);
    }

    @Test
    public void cutWritesTheChosenPartAndReturnsOk() {
        cut(cutter, 500, 2000);
        // A cut from 500 to 2000 ms should last 1.5 s, within 0.1 s.
        assertEquals(1.5, Double.parseDouble(TestMedia.probe(trimmed(), "format=duration")), 0.1);
        assertTrue(useAudio());
        assertTrue(cutter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());
    }

    @Test
    public void startNotBeforeEndIsRefusedAndBackLeavesUseAudio() {
        cut(cutter, 2000, 2000);
        assertEquals("Start must be before the end!", ShadowToast.getTextOfLatestToast());
        assertFalse(cutter.isFinishing());
        // A refused cut must write no file.
        assertFalse(trimmed().exists());

        cutter.onBackPressed();
        assertTrue(cutter.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cutter).getResultCode());
        // Cancelling leaves UseAudio unset or false.
        assertFalse(useAudio());
    }
}
