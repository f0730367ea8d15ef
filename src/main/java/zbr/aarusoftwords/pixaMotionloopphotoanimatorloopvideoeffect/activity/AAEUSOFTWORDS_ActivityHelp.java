package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Other screens finish this one through help_activity; nothing in the app opens it.
 */
public class AAEUSOFTWORDS_ActivityHelp extends AppCompatActivity {
    /**
     * Stays null unless something sets it, and FinishScreens skips null entries.
     */
    public static Activity help_activity;
}
