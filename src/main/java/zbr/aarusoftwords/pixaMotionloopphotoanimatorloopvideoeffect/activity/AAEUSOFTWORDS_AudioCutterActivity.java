/*
 * Copies an audio file picked through ACTION_GET_CONTENT into the cache and reads its length with
 * MediaPlayer. Two seek bars then span that length in milliseconds. The save button passes both
 * positions to cutAudio, which runs an ffmpeg command through EpEditor. On success the activity
 * sets the "UseAudio" flag and returns RESULT_OK to its caller. On failure it shows an error and
 * finishes with no result set.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.AAEUSOFTWORDS_DilipMasterClass;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.R;

/**
 * Picks an audio file, lets the user choose its start and end, and cuts that part to
 * Motion On Photo/.trimmed/temp.mp3 for the editor (UseAudio in "MyPref").
 */
public class AAEUSOFTWORDS_AudioCutterActivity extends AppCompatActivity {
    public static final int PICK_AUDIO = 1;
    SharedPreferences pref;
    TextView txt_audio_name, txt_start, txt_end;
    SeekBar sb_start, sb_end;
    Button btn_pick_audio, btn_save_audio;
    /**
     * The cache copy of the last picked audio, which cutAudio uses as the ffmpeg input.
     */
    File sourceFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aarusoftwords_activity_audio_cutter);
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);

        txt_audio_name = findViewById(R.id.txt_audio_name);
        txt_start = findViewById(R.id.txt_start);
        txt_end = findViewById(R.id.txt_end);
        sb_start = findViewById(R.id.sb_start);
        sb_end = findViewById(R.id.sb_end);
        btn_pick_audio = findViewById(R.id.btn_pick_audio);
        btn_save_audio = findViewById(R.id.btn_save_audio);

        // One listener serves both bars and rewrites both labels whichever bar moved, dividing
        // milliseconds by 1000; for example, 2500 shows as 2.5 s.
        SeekBar.OnSeekBarChangeListener timeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txt_start.setText("Start: " + sb_start.getProgress() / 1000f + " s");
                txt_end.setText("End: " + sb_end.getProgress() / 1000f + " s");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sb_start.setOnSeekBarChangeListener(timeListener);
        sb_end.setOnSeekBarChangeListener(timeListener);

        btn_pick_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                startActivityForResult(intent, PICK_AUDIO);
            }
        });

        btn_save_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutAudio(sb_start.getProgress(), sb_end.getProgress());
            }
        });
    }

    /**
     * Formats milliseconds as seconds with three decimals. Locale.US forces a dot, so 1500 ms is
     * written as 1.500 and not as 1,500 under a comma locale.
     */
    static String seconds(int ms) {
        return String.format(Locale.US, "%.3f", ms / 1000f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_AUDIO || resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            // ffmpeg reads files only, so the picked audio is copied out of its content Uri first.
            sourceFile = new File(getCacheDir(), "picked_audio");
            InputStream in = getContentResolver().openInputStream(data.getData());
            FileOutputStream out = new FileOutputStream(sourceFile);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream. Only the bytes actually read are written, so a
            // last, partly filled buffer is copied correctly.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            MediaPlayer mp = MediaPlayer.create(this, Uri.parse(sourceFile.getAbsolutePath()));
            int duration = mp.getDuration();
            mp.release();
            txt_audio_name.setText(data.getData().getLastPathSegment());
            // The duration in milliseconds becomes the max of both bars, so one progress step is
            // one millisecond.
            sb_start.setMax(duration);
            sb_end.setMax(duration);
            // Start at 0 and end at the full length select the whole file by default.
            sb_start.setProgress(0);
            sb_end.setProgress(duration);
            btn_save_audio.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            AAEUSOFTWORDS_DilipMasterClass.ShowErrorToast(this, "Can't read this audio!");
        }
    }

    public void cutAudio(int startMs, int endMs) {
        // An empty or reversed range is refused before ffmpeg runs, so the -t value passed below
        // is always positive.
        if (startMs >= endMs) {
            AAEUSOFTWORDS_DilipMasterClass.ShowErrorToast(this, "Start must be before the end!");
            return;
        }
        // A dot-folder under Motion On Photo; mkdirs creates both levels if needed.
        File trimmed = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Motion On Photo/.trimmed/");
        trimmed.mkdirs();
        // -ss before -i seeks the input, -t is a length and not an end time, -vn drops any video
        // stream, and -y overwrites an earlier temp.mp3. For example, start 2000 and end 5000 give
        // -ss 2.000 -t 3.000.
        EpEditor.execCmd(new String[]{"ffmpeg", "-y", "-ss", seconds(startMs), "-i", sourceFile.getAbsolutePath(),
                        "-t", seconds(endMs - startMs), "-vn", new File(trimmed, "temp.mp3").getAbsolutePath()},
                endMs - startMs, new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        // Set only when the cut succeeds, so a failed cut leaves the previous
                        // value in place.
                        pref.edit().putBoolean("UseAudio", true).apply();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        AAEUSOFTWORDS_DilipMasterClass.ShowErrorToast(AAEUSOFTWORDS_AudioCutterActivity.this, "Can't cut this audio!");
                        finish();
                    }

                    @Override
                    public void onProgress(float progress) {
                    }
                });
    }
}
