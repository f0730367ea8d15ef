/*
 * Hosts My Creations by swapping a SavedVideoFragment or a SavedGIFFragment into fl_container. It
 * creates the GIF folder under external storage and publishes that folder and its own instance in
 * static fields. The Videos tab opens first.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.R;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.fragment.SavedGIFFragment;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.fragment.SavedVideoFragment;

/**
 * My Creations: the Videos and GIFs tabs share one container. The open tab's button is disabled.
 */
public class AAEUSOFTWORDS_ActivitySaved extends AppCompatActivity {

    public static Activity saved_activity;
    /**
     * Rebuilt on each onCreate from the external storage root.
     */
    public static File destination_gif;
    Button btn_videos, btn_gifs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aarusoftwords_activity_saved);
        saved_activity = this;
        destination_gif = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Motion On Photo/Motion GIF");
        // SavedGIFFragment lists this folder and needs it to exist.
        destination_gif.mkdirs();

        btn_videos = findViewById(R.id.btn_videos);
        btn_gifs = findViewById(R.id.btn_gifs);
        btn_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowTab(true);
            }
        });
        btn_gifs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowTab(false);
            }
        });
        ShowTab(true);
    }

    private void ShowTab(boolean videos) {
        // Only the other tab's button is enabled, so a tap cannot reload the tab already shown.
        btn_videos.setEnabled(!videos);
        btn_gifs.setEnabled(videos);
        // Each switch creates a new fragment instance, and replace removes the one that was there.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, videos ? new SavedVideoFragment() : new SavedGIFFragment())
                .commit();
    }
}
