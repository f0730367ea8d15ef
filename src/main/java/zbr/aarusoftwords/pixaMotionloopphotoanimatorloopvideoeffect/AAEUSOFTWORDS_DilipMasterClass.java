/*
 * Static helpers that show a toast on the given context. Success messages use the short duration
 * and error messages use the long one, so errors stay on screen longer.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages for the user: success and error toasts.
 */
public class AAEUSOFTWORDS_DilipMasterClass {

    public static void ShowSuccessToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void ShowErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
