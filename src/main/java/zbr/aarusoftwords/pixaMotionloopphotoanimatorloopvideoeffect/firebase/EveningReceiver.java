/*
 * Receives a broadcast, keeps the delivering context in con, then calls setdata with no arguments;
 * token is not assigned anywhere in this class.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EveningReceiver extends BroadcastReceiver {

    Context con;
    String token;

    @Override
    public void onReceive(Context context, Intent intent) {
        con=context;
        setdata();

    }
    /**
     * Runs on every broadcast once con has been set, so it can reach the context through con
     * rather than a parameter.
     */
    public void setdata()
    {

    }
}
