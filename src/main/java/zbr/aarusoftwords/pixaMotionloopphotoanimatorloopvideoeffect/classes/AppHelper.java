/*
 * Application subclass holding process-wide static flags, a Uri and a key string that any class
 * can read or change.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.classes;

import android.app.Application;
import android.net.Uri;

public class AppHelper extends Application {


    public static boolean is_task_complete = false;
    public static Uri mainUri = null;
    public static boolean isGiF = false;
    public static String PROJECT_DATA = "PROJECT_DATA";

}
