/*
 * Plays back the video file whose path arrives in the "videourl" intent extra, with a play/pause
 * button, a seek bar and elapsed and total time labels. While the video plays, a Handler reposts
 * seekrunnable every 500 ms to copy the playback position into the seek bar and the elapsed label.
 * The play button, the completion listener and share remove that callback again. The seek bar's
 * maximum is only set once the player is prepared, and its progress is where playback resumes. The
 * folder, home and back actions pause playback, finish other screens through their static activity
 * references, and then either open the saved list or simply close.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.text.ParseException;
import java.util.concurrent.TimeUnit;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.AAEUSOFTWORDS_DilipMasterClass;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.R;

@SuppressLint("NewApi")
public class AAEUSOFTWORDS_ActivityVideoPreview extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener{

    /**
     * Set to this instance in onCreate, so that SavedScreen and HomeScreen can finish this screen
     * with the same null-checked pattern they use for the other screens.
     */
    public static Activity video_preview_activity;

    VideoView videoview;
    SeekBar sb_video;
    TextView tv_start_video,tv_end_video;
    ImageView iv_back,btn_play_video;
    FrameLayout fl_videoview;
    Handler handler = new Handler();
    /**
     * isPlay is what the play button toggles on; the completion listener and onResume reset it to
     * false.
     */
    boolean isFromMain = false,isPlay=false;
    RelativeLayout rel_ad_layout,rl_share,rl_home,rl_folder;
    String outputformat;
    /**
     * Total length in milliseconds, read in onPrepared; it stays 0 until the player is prepared.
     */
    int duration;

    /**
     * While the video is playing, this copies the current position into the bar and the label and
     * schedules itself again after 500 ms. Once the video is no longer playing, it moves the bar
     * to the end and stops rescheduling.
     */
    Runnable seekrunnable = new Runnable() {
        public void run() {
            if(videoview.isPlaying()){
                int currPos = videoview.getCurrentPosition();
                sb_video.setProgress(currPos);
                try {
                    tv_start_video.setText(AAEUSOFTWORDS_ActivityVideoPreview.formatTimeUnit(currPos));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // This is an exact equality test, so the loop only stops here if the reported
                // position lands exactly on duration; otherwise the not-playing branch or the
                // completion listener ends it.
                if(currPos == duration){
                    sb_video.setProgress(0);
                    tv_start_video.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                } else {
                    handler.postDelayed(this, 500);
                }

            } else {
                sb_video.setProgress(duration);
                try {
                    tv_start_video.setText(AAEUSOFTWORDS_ActivityVideoPreview.formatTimeUnit(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(seekrunnable);

            }

        }
    };
    /**
     * Formats minutes and the leftover seconds as two digits each, dropping the milliseconds:
     * 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Minutes are not capped at
     * 60, so 3725000 ms gives "62:05". The body never throws ParseException, but every caller
     * still has to catch it.
     */
    public static String formatTimeUnit(long timeInMilliseconds) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds),
                TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds))
        );
    }

    /**
     * Kept after onCreate so that share can build a content URI for the same file.
     */
    String videoPath ="";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.aarusoftwords_activity_video_preview);

        video_preview_activity = this;

        Intent secondscreen = getIntent();
        videoPath = secondscreen.getStringExtra("videourl");

        // The view lookups and all listeners are only set up when the extra is present.
        if (videoPath != null){

            isFromMain = secondscreen.getBooleanExtra("isfrommain",false);

            videoview = findViewById(R.id.vvScreen);
            sb_video = findViewById(R.id.sb_video);
            sb_video.setOnSeekBarChangeListener(this);
            tv_start_video = findViewById(R.id.tv_start_video);
            tv_end_video = findViewById(R.id.tv_end_video);
            btn_play_video = findViewById(R.id.btn_play_video);
            fl_videoview = findViewById(R.id.fl_videoview);

            rl_share = findViewById(R.id.rl_share);
            rl_home = findViewById(R.id.rl_home);
            rl_folder = findViewById(R.id.rl_folder);

            iv_back = findViewById(R.id.iv_back);
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            rl_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share();
                }
            });

            rl_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            rl_folder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SavedScreen();
                }
            });

            // This is the text after the last dot, so "/x/a.mp4" gives "mp4". With no dot,
            // lastIndexOf returns -1 and the whole path is kept.
            outputformat = videoPath.substring(videoPath.lastIndexOf(".") + 1);

            File videofile= new File(videoPath);
            videoview.setVideoPath(videoPath);
            videoview.seekTo(100);

            // Asks the media scanner to index the file so that it appears in gallery and media
            // apps.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(videofile)));

            // Returning true marks the error as handled, so VideoView shows no dialog of its own
            // and does not go on to call the completion listener.
            videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    AAEUSOFTWORDS_DilipMasterClass.ShowErrorToast(AAEUSOFTWORDS_ActivityVideoPreview.this, "Can't play video!");
                    return true;
                }
            });

            // The duration is only known once the player is prepared, so the seek bar range and
            // the total-time label are filled in here.
            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    videoview.seekTo(100);
                    duration = videoview.getDuration();
                    sb_video.setMax(duration);
                    tv_start_video.setText("00:00");
                    try {
                        tv_end_video.setText(AAEUSOFTWORDS_ActivityVideoPreview.formatTimeUnit(duration));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                }
            });
            // Puts everything back to the stopped state at position 0, and clears isPlay so that
            // the next tap starts playback.
            videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    btn_play_video.setBackgroundResource(R.drawable.img_play_stopped);
                    videoview.seekTo(0);
                    sb_video.setProgress(0);
                    tv_start_video.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                    isPlay =false;
                }
            });
            // Starting seeks to the seek bar's progress first, so a drag made while paused becomes
            // the start point; the first tick of seekrunnable runs 500 ms after start.
            btn_play_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isPlay){
                        videoview.pause();
                        handler.removeCallbacks(seekrunnable);
                        btn_play_video.setBackgroundResource(R.drawable.img_play_stopped);
                    }else{
                        videoview.seekTo(sb_video.getProgress());
                        videoview.start();
                        handler.postDelayed(seekrunnable,500);
                        videoview.setVisibility(View.VISIBLE);
                        btn_play_video.setBackgroundResource(R.drawable.img_play_playing);
                    }
                    isPlay =!isPlay;

                }
            });
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeking happens only when the drag ends, because onProgressChanged is empty; the elapsed
     * label is updated here because seekrunnable may not be running.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int currentPosition = seekBar.getProgress();
        videoview.seekTo(currentPosition);
        try {
            tv_start_video.setText(AAEUSOFTWORDS_ActivityVideoPreview.formatTimeUnit(currentPosition));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Pauses playback and stops the ticker before opening the chooser. getUriForFile needs a
     * FileProvider declared with the authority "<package>.provider" that covers videoPath, or it
     * throws IllegalArgumentException.
     */
    public void share(){
        if( videoview != null && videoview.isPlaying() ) {
            videoview.pause();
            handler.removeCallbacks(seekrunnable);
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, "Video Pe Photo");
        share.setType("video/*");
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".provider",new File(videoPath));
        share.putExtra(Intent.EXTRA_STREAM,uri);
        String PlayStoreLink = "http://play.google.com/store/apps/details?id=" + getPackageName();
        share.putExtra(Intent.EXTRA_TEXT,"You can also create your own motion image using this app--\n\n"+PlayStoreLink);
        startActivity(Intent.createChooser(share, "Where to Share?"));
    }

    /**
     * Runs on every return to this screen, for example after the share chooser closes, and resets
     * the player, button and labels to a stopped state at position 0.
     */
    @Override
    public void onResume() {
        super.onResume();

        AdMobConsent();
        isPlay =false;
        btn_play_video.setBackgroundResource(R.drawable.img_play_stopped);
        btn_play_video.bringToFront();
        videoview.seekTo(0);

        sb_video.setProgress(0);
        tv_start_video.setText("00:00");

    }


    /**
     * This only hides the ad container.
     */
    private void AdMobConsent(){

        Hide_Ad_Layout();

    }

    private void Hide_Ad_Layout(){

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);

    }


    /**
     * Back is routed through HomeScreen, which finishes screens without starting a new one, so
     * whatever activity is left below in the task is shown.
     */
    @Override
    public void onBackPressed() {
        BackScreen();
    }

    public void BackScreen() {
        HomeScreen();
        // Passing 0, 0 turns off the exit animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Finishes every listed screen, including this one and any existing saved screen, then starts
     * a fresh saved screen, so only one copy of it remains. startActivity is called before finish,
     * while this context is still live.
     */
    public void SavedScreen() {
        if( videoview != null && videoview.isPlaying() ) {
            videoview.pause();
        }
        if(AAEUSOFTWORDS_ActivityCameraGallery.cameragallery_activity != null){
            AAEUSOFTWORDS_ActivityCameraGallery.cameragallery_activity.finish();
        }
        if(AAEUSOFTWORDS_ActivityEditor.editor_activity != null){
            AAEUSOFTWORDS_ActivityEditor.editor_activity.finish();
        }
        if(AAEUSOFTWORDS_ActivityVideoPreview.video_preview_activity != null){
            AAEUSOFTWORDS_ActivityVideoPreview.video_preview_activity.finish();
        }
        if(AAEUSOFTWORDS_ActivityGiFPreview.gif_preview_activity != null){
            AAEUSOFTWORDS_ActivityGiFPreview.gif_preview_activity.finish();
        }
        if(AAEUSOFTWORDS_ActivityGiFCreationPreview.gif_creation_preview_activity != null){
            AAEUSOFTWORDS_ActivityGiFCreationPreview.gif_creation_preview_activity.finish();
        }
        if(AAEUSOFTWORDS_ActivityVideoCreationPreview.video_creation_preview_activity != null){
            AAEUSOFTWORDS_ActivityVideoCreationPreview.video_creation_preview_activity.finish();
        }
        if(AAEUSOFTWORDS_ActivityHelp.help_activity != null){
            AAEUSOFTWORDS_ActivityHelp.help_activity.finish();
        }
        if(AAEUSOFTWORDS_ActivitySaved.saved_activity != null){
            AAEUSOFTWORDS_ActivitySaved.saved_activity.finish();
        }

        Intent secondscreen = new Intent(this, AAEUSOFTWORDS_ActivitySaved.class);
        startActivity(secondscreen);

        finish();

    }

    /**
     * The list matches SavedScreen except for the camera/gallery screen, which is left open, so
     * closing returns to that screen if it exists.
     */
    private void HomeScreen() {
        if( videoview != null && videoview.isPlaying() ) {
            videoview.pause();
        }

        if(AAEUSOFTWORDS_ActivityEditor.editor_activity != null){
            AAEUSOFTWORDS_ActivityEditor.editor_activity.finish();
        }
        if(AAEUSOFTWORDS_ActivityVideoPreview.video_preview_activity != null){
            AAEUSOFTWORDS_ActivityVideoPreview.video_preview_activity.finish();
        }
        if(AAEUSOFTWORDS_ActivityGiFPreview.gif_preview_activity != null){
            AAEUSOFTWORDS_ActivityGiFPreview.gif_preview_activity.finish();
        }
        if(AAEUSOFTWORDS_ActivityGiFCreationPreview.gif_creation_preview_activity != null){
            AAEUSOFTWORDS_ActivityGiFCreationPreview.gif_creation_preview_activity.finish();
        }
        if(AAEUSOFTWORDS_ActivityVideoCreationPreview.video_creation_preview_activity != null){
            AAEUSOFTWORDS_ActivityVideoCreationPreview.video_creation_preview_activity.finish();
        }
        if(AAEUSOFTWORDS_ActivityHelp.help_activity != null){
            AAEUSOFTWORDS_ActivityHelp.help_activity.finish();
        }
        if(AAEUSOFTWORDS_ActivitySaved.saved_activity != null){
            AAEUSOFTWORDS_ActivitySaved.saved_activity.finish();
        }

        finish();

        overridePendingTransition(0, 0);

    }

}
