/*
 * The entry menu. Each of its three buttons starts another activity on top of this one: the photo
 * picker, My Creations or the privacy policy. This activity never finishes itself, so backing out
 * of any of them returns here.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.R;

/**
 * The start screen: pick a photo, open the saved work, or read the privacy policy.
 */
public class AAEUSOFTWORDS_CFD_StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aarusoftwords_activity_start);

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera gallery stays behind the editing flow until the GIF preview's folder
                // button finishes it.
                startActivity(new Intent(AAEUSOFTWORDS_CFD_StartActivity.this, AAEUSOFTWORDS_ActivityCameraGallery.class));
            }
        });
        findViewById(R.id.btn_creations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same screen that the GIF preview's folder button opens.
                startActivity(new Intent(AAEUSOFTWORDS_CFD_StartActivity.this, AAEUSOFTWORDS_ActivitySaved.class));
            }
        });
        findViewById(R.id.btn_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AAEUSOFTWORDS_CFD_StartActivity.this, AAEUSOFTWORDS_CFD_PrivacyPolicy.class));
            }
        });
    }
}
