package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect;

/**
 * Shared constants.
 */
public class AAEUSOFTWORDS_DilipMasterHelper {

    /**
     * Asset path of the font the dialogs use.
     */
    public static String font_path = "fonts/Roboto-Regular.ttf";
}
