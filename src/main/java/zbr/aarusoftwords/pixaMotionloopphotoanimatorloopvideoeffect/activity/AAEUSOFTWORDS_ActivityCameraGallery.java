/*
 * Lets the user pick one image from the media store and passes its Uri to the editor through the
 * static AppHelper.mainUri, set just before the editor starts. The instance is also kept in a
 * static field so that the GIF preview can finish this screen.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.R;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.classes.AppHelper;

/**
 * Picks a photo from the gallery and opens the editor on it through AppHelper.mainUri. A cancelled
 * pick stays on this screen.
 */
public class AAEUSOFTWORDS_ActivityCameraGallery extends AppCompatActivity {

    /**
     * Set in onCreate and never cleared here, so other screens check it for null before finishing
     * it.
     */
    public static Activity cameragallery_activity;
    static final int PICK_IMAGE = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aarusoftwords_activity_camera_gallery);
        cameragallery_activity = this;
        findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenGallery();
            }
        });
    }

    private void OpenGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must pass. A result for another request code, or one without a data Uri,
        // is ignored.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Stored before startActivity, so the value is already in place when the editor
            // starts.
            AppHelper.mainUri = data.getData();
            startActivity(new Intent(this, AAEUSOFTWORDS_ActivityEditor.class));
        }
    }
}
