/*
 * Holds notification-related constants and fields, plus one helper that picks a random integer in
 * a range.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.firebase;

import android.graphics.Bitmap;

public class MyFireBaseMessagingService{

    private static final String TAG = "FireBaseMessageService";


    public static final String FIRE_BASE_TOKEN = "fire_base_token";
    Bitmap bitmap;
    String channel_id = "";

    /**
     * Gives a value from min up to but not including max when max is greater than min; for example
     * max 10 and min 5 gives 5 to 9, because Math.random stays below 1 and the int cast drops the
     * fraction.
     */
    public int getRandomInteger(int max, int min) {
        return (int) (Math.random() * (max - min)) + min;
    }
    private int getNotificationIcon() {
        return 0;
    }

    private void sendNotification(String messageBody,Bitmap bitmap2,String clk) {
    }



}
