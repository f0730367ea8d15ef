/*
 * Shown right after a GIF is saved, with its path in the "gif_path" extra, and displayed with
 * Glide. Sharing builds a content Uri through a FileProvider. FinishScreens walks the static
 * instance fields of the flow's other activities, finishes each one that is set, then finishes
 * this screen. The folder button also finishes the camera gallery before it starts My Creations.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.File;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.R;

/**
 * Shown after a GIF save ("gif_path" extra). Home and back close the flow as the video preview
 * does; folder opens a fresh My Creations.
 */
public class AAEUSOFTWORDS_ActivityGiFPreview extends AppCompatActivity {

    public static Activity gif_preview_activity;
    String gifPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aarusoftwords_activity_gif_preview);
        gif_preview_activity = this;
        gifPath = getIntent().getStringExtra("gif_path");
        Glide.with(this).load(gifPath).into((ImageView) findViewById(R.id.iv_gif));

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareGif(AAEUSOFTWORDS_ActivityGiFPreview.this, gifPath);
            }
        });
        findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SavedScreen();
            }
        });
    }

    /**
     * Shares the GIF through the FileProvider declared as "<package>.provider".
     */
    public static void ShareGif(Activity activity, String path) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/gif");
        // getUriForFile throws IllegalArgumentException unless the authority matches a declared
        // provider and the file lies under one of its configured paths.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Gives the receiving app read access to the content Uri; without it the target cannot
        // open the file.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser asks for a target each time instead of using a default app.
        activity.startActivity(Intent.createChooser(share, "Where to Share?"));
    }

    @Override
    public void onBackPressed() {
        // Back does not just pop this screen; it finishes the whole set of tracked screens.
        FinishScreens();
    }

    public void SavedScreen() {
        // Only the folder button finishes the camera gallery. After home or back, the camera
        // gallery is left alive if it exists.
        if (AAEUSOFTWORDS_ActivityCameraGallery.cameragallery_activity != null) {
            AAEUSOFTWORDS_ActivityCameraGallery.cameragallery_activity.finish();
        }
        FinishScreens();
        // Started after the old My Creations instance has been finished, so a fresh one takes its
        // place.
        startActivity(new Intent(this, AAEUSOFTWORDS_ActivitySaved.class));
    }

    /**
     * Finishes every tracked screen but the camera gallery, then this one.
     */
    private void FinishScreens() {
        Activity[] screens = {AAEUSOFTWORDS_ActivityEditor.editor_activity,
                AAEUSOFTWORDS_ActivityVideoPreview.video_preview_activity,
                AAEUSOFTWORDS_ActivityGiFCreationPreview.gif_creation_preview_activity,
                AAEUSOFTWORDS_ActivityVideoCreationPreview.video_creation_preview_activity,
                AAEUSOFTWORDS_ActivityHelp.help_activity,
                AAEUSOFTWORDS_ActivitySaved.saved_activity};
        for (Activity screen : screens) {
            if (screen != null) {
                screen.finish();
            }
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
