/*
 * Shows one saved GIF, whose path comes in the "gif_path" extra, and offers share and delete.
 * Sharing uses the static ShareGif of the post-save GIF preview. Delete first opens a confirmation
 * dialog. On yes, the dialog closes, the file is removed, the GIF list is refreshed through
 * SavedGIFFragment's static context, a toast is shown, and this screen closes with no transition.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.File;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.AAEUSOFTWORDS_DilipMasterClass;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.R;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.fragment.SavedGIFFragment;

/**
 * A GIF from My Creations ("gif_path" extra): show, share, delete after confirmation.
 */
public class AAEUSOFTWORDS_ActivityGiFCreationPreview extends AppCompatActivity {

    /**
     * Static handle set on create, so that the GIF preview's FinishScreens can close this screen.
     */
    public static Activity gif_creation_preview_activity;
    /**
     * Replaced in onCreate by the extra, which is null if the extra is missing.
     */
    String gifPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aarusoftwords_activity_gif_creation_preview);
        gif_creation_preview_activity = this;
        gifPath = getIntent().getStringExtra("gif_path");
        Glide.with(this).load(gifPath).into((ImageView) findViewById(R.id.iv_gif));

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AAEUSOFTWORDS_ActivityGiFPreview.ShareGif(AAEUSOFTWORDS_ActivityGiFCreationPreview.this, gifPath);
            }
        });
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
    }

    /**
     * The grid is rescanned after the delete, whether or not the file was still there.
     */
    public void deleteTmpFile(String str) {
        File sourcefile = new File(str);
        if (sourcefile.exists()) {
            sourcefile.delete();
        }
        // Refresh is given the context that SavedGIFFragment holds statically, not this activity.
        SavedGIFFragment.Refresh(SavedGIFFragment.context);
        AAEUSOFTWORDS_DilipMasterClass.ShowSuccessToast(this, "GIF Deleted Successfully!");
    }

    public void delete() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.aarusoftwords_dialog_delete);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout mainlayout = dialog.findViewById(R.id.mainLayout);
        ImageView yes = dialog.findViewById(R.id.yes);
        ImageView no = dialog.findViewById(R.id.no);
        // Scaled from a 1080x1920 design, as in the video creation preview.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(210 * getResources().getDisplayMetrics().widthPixels / 1080, 83 * getResources().getDisplayMetrics().heightPixels / 1920);
        // Both buttons get the same size. On a 720x1280 screen that is 210*720/1080 = 140 by
        // 83*1280/1920 = 55 pixels, because integer division truncates 55.33.
        params.gravity = Gravity.CENTER;
        yes.setLayoutParams(params);
        no.setLayoutParams(params);
        // On a 720x1280 screen the panel is 997*720/1080 = 664 by 654*1280/1920 = 436 pixels.
        mainlayout.setLayoutParams(new RelativeLayout.LayoutParams(997 * getResources().getDisplayMetrics().widthPixels / 1080, 654 * getResources().getDisplayMetrics().heightPixels / 1920));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finish so that its window does not outlive the
                // activity.
                dialog.dismiss();
                deleteTmpFile(gifPath);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
