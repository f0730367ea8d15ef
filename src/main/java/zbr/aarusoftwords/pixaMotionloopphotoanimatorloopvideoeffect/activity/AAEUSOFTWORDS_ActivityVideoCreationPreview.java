/*
 * Plays back one saved video file whose path arrives in the "videourl" intent extra, with a
 * play/pause button, a seek bar, elapsed and total time labels, and share, delete, home and back
 * actions. onCreate wires the views and listeners, onPrepared fills in the seek bar maximum and
 * the total time, and the play button starts the video and posts seekrunnable every 500 ms to move
 * the bar; pausing or completion removes it. The running instance is published in a static field
 * so other screens can finish it. Deletion goes through a confirmation dialog, after which
 * deleteTmpFile removes the file and its media store row before the screen closes. Sizes are
 * scaled from a 1080x1920 reference screen.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.text.ParseException;
import java.util.concurrent.TimeUnit;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.AAEUSOFTWORDS_DilipMasterClass;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.R;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.fragment.SavedVideoFragment;

/**
 * The activity is its own seek bar listener, but only onStopTrackingTouch acts, so the video seeks
 * once when the finger lifts rather than on every progress step.
 */
@SuppressLint("NewApi")
public class AAEUSOFTWORDS_ActivityVideoCreationPreview extends  AppCompatActivity implements SeekBar.OnSeekBarChangeListener  {

    VideoView videoview;
    ImageView btn_play_video;
    /**
     * Created while the activity is constructed, so seekrunnable runs on the UI thread and may
     * update views directly.
     */
    Handler handler = new Handler();
    /**
     * Total length in milliseconds, set in onPrepared; it is also the seek bar maximum and the
     * value seekrunnable compares the position with.
     */
    int duration;
    RelativeLayout rl_share, rl_home, rl_delete;
    FrameLayout fl_videoview;
    boolean isFromMain = false;
    /**
     * True while the play button last started playback; flipped on each tap and forced back to
     * false on completion and in onResume.
     */
    boolean isPlay = false;
    boolean is_home = false;

    ImageView share,home,delete;

    /**
     * Holds the running instance so other screens can finish it. It is set in onCreate and cleared
     * in onDestroy.
     */
    public static Activity video_creation_preview_activity;

    Dialog progressDialog,deletedialog;

    RelativeLayout rel_ad_layout;

    SeekBar sb_video;
    TextView tv_start_video,tv_end_video;
    /**
     * Polls the player every 500 ms while it plays, copying the position in milliseconds to the
     * seek bar and the elapsed label. Each branch that stops polling also removes pending
     * callbacks, so at most one chain of posts stays alive.
     */
    Runnable seekrunnable = new Runnable() {
        public void run() {
            if (videoview.isPlaying()) {
                int mCurrentPostion = videoview.getCurrentPosition();
                sb_video.setProgress(mCurrentPostion);
                try {
                    tv_start_video.setText(formatTimeUnit(mCurrentPostion));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Exact equality: with duration 12000 a position of 12000 resets the bar to 0 and
                // stops, while 11990 just schedules the next poll.
                if (mCurrentPostion == duration) {
                    sb_video.setProgress(0);
                    tv_start_video.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                }
                else {
                    handler.postDelayed(seekrunnable, 500);
                }
            } else {
                // Reached whenever a tick finds the player not playing; the bar and label are
                // pinned to the full duration and the chain ends.
                sb_video.setProgress(duration);
                try {
                    tv_start_video.setText(formatTimeUnit(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(seekrunnable);
            }
        }
    };

    /**
     * Title removal and full screen are requested before super.onCreate and setContentView,
     * because window features must be set before content is added. The whole setup sits in one try
     * block, so an exception leaves a partly wired screen instead of crashing.
     */
    public void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.aarusoftwords_activity_video_creation_preview);
            // Published so other screens can call finish on this instance; onDestroy clears it.
            video_creation_preview_activity = this;
            MyApplication.notshow = false;
            share = findViewById(R.id.img_share);
            // setlayout gives all three the same size, and no listener is attached to these fields.
            home = findViewById(R.id.img_home);
            delete = findViewById(R.id.img_delete);
            setlayout();
            Intent intent = getIntent();
            videoPath = intent.getStringExtra("videourl");
            // Without a videourl extra none of the player views are looked up and videoview stays
            // null, which onResume, BackScreen and delete each check before touching it.
            if (videoPath != null) {
                isFromMain = intent.getBooleanExtra("isfrommain", false);
                videoview = findViewById(R.id.vvScreen);
                sb_video = findViewById(R.id.sb_video);
                sb_video.setOnSeekBarChangeListener(this);
                tv_start_video = findViewById(R.id.tv_start_video);
                tv_end_video = findViewById(R.id.tv_end_video);
                btn_play_video = findViewById(R.id.btn_play_video);
                fl_videoview = findViewById(R.id.fl_videoview);
                rl_share = findViewById(R.id.rl_share);
                rl_home = findViewById(R.id.rl_home);
                rl_delete = findViewById(R.id.rl_delete);

                iv_back = findViewById(R.id.iv_back);
                iv_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });

                rl_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share();
                    }
                });
                // Finishes the saved-videos screen when it is open, then leaves through the same
                // path as the back key.
                rl_home.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AAEUSOFTWORDS_ActivitySaved.saved_activity != null) {
                            AAEUSOFTWORDS_ActivitySaved.saved_activity.finish();
                        }
                        onBackPressed();
                    }
                });
                rl_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete();
                    }
                });
                // Text after the last dot, e.g. "/movies/clip.mp4" gives "mp4"; with no dot
                // lastIndexOf returns -1, so the whole path is kept.
                outputformat = videoPath.substring(videoPath.lastIndexOf(".") + 1);
                File finalVideo = new File(videoPath);
                videoview.setVideoPath(videoPath);
                // Moves to 100 ms before playback starts; onPrepared repeats the same seek once
                // the player is ready.
                videoview.seekTo(100);
                // Asks the media scanner to index the file so the system media store knows about
                // it.
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(finalVideo)));
                videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                                 @Override
                                                 public boolean onError(MediaPlayer mp, int what, int extra) {
                                                     // Returning true marks the error as handled, so
                                                     // VideoView shows no dialog of its own and the
                                                     // completion listener is not called for the failure.
                                                     AAEUSOFTWORDS_DilipMasterClass.ShowErrorToast(
                                                             AAEUSOFTWORDS_ActivityVideoCreationPreview.this,
                                                             "Can't play video!");
                                                     return true;
                                                 }
                                             }
                );

                videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                    @Override
                                                    public void onPrepared(MediaPlayer mediaPlayer) {
                                                        videoview.seekTo(100);
                                                        // For a 65000 ms video the bar maximum becomes 65000
                                                        // and the end label reads "01:05".
                                                        duration = videoview.getDuration();
                                                        sb_video.setMax(duration);
                                                        tv_start_video.setText("00:00");
                                                        try {
                                                            tv_end_video.setText(formatTimeUnit(duration));
                                                        } catch (ParseException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                );

                videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                      @Override
                                                      public void onCompletion(MediaPlayer mp) {
                                                          // Returns the screen to a stopped state at the start
                                                          // and ends polling, matching what onResume does.
                                                          btn_play_video.setBackgroundResource(R.drawable.img_play_stopped);
                                                          videoview.seekTo(0);
                                                          sb_video.setProgress(0);
                                                          tv_start_video.setText("00:00");
                                                          handler.removeCallbacks(seekrunnable);
                                                          isPlay = false;
                                                      }
                                                  }
                );

                File imgFile = new File(videoPath);
                if (imgFile.exists()) {

                }

                // Toggles between pause and play; isPlay is flipped after the branch, so the
                // branch chosen reflects the state before the tap.
                btn_play_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isPlay) {
                            videoview.pause();
                            handler.removeCallbacks(seekrunnable);
                            btn_play_video.setBackgroundResource(R.drawable.img_play_stopped);
                        } else {
                            // Starting from the bar's progress makes a drag done while paused take
                            // effect, and after completion the bar is 0, so playback restarts from
                            // the beginning.
                            videoview.seekTo(sb_video.getProgress());
                            videoview.start();
                            // The first poll comes 500 ms after start, so the bar only begins
                            // moving after half a second.
                            handler.postDelayed(seekrunnable, 500);
                            videoview.setVisibility(View.VISIBLE);
                            btn_play_video.setBackgroundResource(R.drawable.img_play_playing);

                        }
                        isPlay = !isPlay;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    String outputformat;
    String videoPath = "";
    /**
     * Deletes the file and removes the media store row whose DATA column equals the same path, so
     * the video stops appearing in media queries. The saved list refresh and the success toast run
     * even when the file was already missing.
     */
    public void deleteTmpFile(String str) {


        File sourcefile = new File(str);
        if (sourcefile.exists()) {

            sourcefile.delete();

            getContentResolver().delete(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns.DATA + " =?",
                    new String[]{
                            str
                    });
        }
        SavedVideoFragment.Refresh(SavedVideoFragment.context);
        AAEUSOFTWORDS_DilipMasterClass.ShowSuccessToast(this,"Video Deleted Successfully!");
    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds: 125000 ms gives 2 minutes and
     * 125 - 120 = 5 seconds, printed "02:05". Minutes above 99 print with more digits. Callers
     * must catch ParseException because of the throws clause.
     */
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Clears the static reference only when it still points to this instance, so an older instance
     * being destroyed cannot wipe out a newer one.
     */
    public void onDestroy() {
        super.onDestroy();
        if (video_creation_preview_activity == this) {
            video_creation_preview_activity = null;
        }
    }

    /**
     * Progress changes during a drag are ignored; the video seeks only when tracking stops.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks the player to the released position and updates the elapsed label to match, e.g.
        // 30500 gives "00:30".
        int progress = seekBar.getProgress();
        videoview.seekTo(progress);
        try {
            tv_start_video.setText(formatTimeUnit(progress));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the file is gone. Otherwise the path is scanned first and the chooser is
     * opened from the scan callback, because the content URI placed in EXTRA_STREAM comes from
     * that scan.
     */
    public void share(){
        if (new File(videoPath).exists()) {
            String[] paths = new String[1];

            paths[0] = videoPath;

            MediaScannerConnection.scanFile(AAEUSOFTWORDS_ActivityVideoCreationPreview.this, paths, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("video/*");
                            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            startActivity(Intent.createChooser(sendIntent, "Enjoy the Video"));
                        }
                    });
        }
    }

    /**
     * Pauses playback and shows a confirmation dialog; the file is removed only when yes is
     * tapped.
     */
    public void delete(){

        if (videoview != null){
            videoview.pause();
        }

        Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.aarusoftwords_dialog_delete);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout mainlayout=dialog.findViewById(R.id.mainLayout);
        ImageView yes=dialog.findViewById(R.id.yes);
        ImageView no=dialog.findViewById(R.id.no);
        // Integer math multiplies before dividing, so on a 720x1280 screen the buttons are
        // 210*720/1080 = 140 by 83*1280/1920 = 55 pixels.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(210*getResources().getDisplayMetrics().widthPixels/1080,83*getResources().getDisplayMetrics().heightPixels/1920);
        params.gravity= Gravity.CENTER;
        yes.setLayoutParams(params);
        no.setLayoutParams(params);

        // The dialog body uses the same scaling, e.g. 997 by 654 pixels on a 1080x1920 screen.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(997*getResources().getDisplayMetrics().widthPixels/1080,654*getResources().getDisplayMetrics().heightPixels/1920);

        mainlayout.setLayoutParams(layoutParams);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the file is deleted and the screen finishes, so
                // it is not left attached to a finishing activity.
                dialog.dismiss();
                deleteTmpFile(videoPath);
                finish();
                overridePendingTransition(0, 0);
                if (deletedialog != null) {
                    deletedialog.dismiss();
                }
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

    /**
     * Coming back always resets to a stopped state at the start. Without this, the play icon and
     * the isPlay flag could disagree with the paused player. With no video named there is nothing
     * to reset.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoview == null) {
            return;
        }
        isPlay = false;
        btn_play_video.setBackgroundResource(R.drawable.img_play_stopped);
        // Keeps the play button drawn above the video view after returning to the screen.
        btn_play_video.bringToFront();
        videoview.seekTo(0);
        sb_video.setProgress(0);
        tv_start_video.setText("00:00");
    }

    /**
     * Hides the ad container and does nothing else.
     */
    private void AdMobConsent(){
        Hide_Ad_Layout();
    }

    /**
     * Looks the ad container up again on each call rather than caching it in onCreate.
     */
    private void Hide_Ad_Layout(){
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        BackScreen();
    }

    ImageView iv_back;
    /**
     * Pauses before finishing so sound stops at once; the zero transition makes the screen close
     * without animation.
     */
    private void BackScreen() {
        if (videoview != null) {
            if (videoview.isPlaying()) {
                videoview.pause();
            }
        }
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Finishes every listed screen that still has a live static reference, this class's own
     * included, and then finishes itself, all without a transition animation.
     */
    private void HomeScreen() {
        if (AAEUSOFTWORDS_ActivityCameraGallery.cameragallery_activity != null){
            AAEUSOFTWORDS_ActivityCameraGallery.cameragallery_activity.finish();
        }
        if (AAEUSOFTWORDS_ActivityEditor.editor_activity != null){
            AAEUSOFTWORDS_ActivityEditor.editor_activity.finish();
        }
        if (AAEUSOFTWORDS_ActivityVideoPreview.video_preview_activity != null){
            AAEUSOFTWORDS_ActivityVideoPreview.video_preview_activity.finish();
        }
        if (AAEUSOFTWORDS_ActivityGiFPreview.gif_preview_activity != null){
            AAEUSOFTWORDS_ActivityGiFPreview.gif_preview_activity.finish();
        }
        if (AAEUSOFTWORDS_ActivityGiFCreationPreview.gif_creation_preview_activity != null){
            AAEUSOFTWORDS_ActivityGiFCreationPreview.gif_creation_preview_activity.finish();
        }
        if (AAEUSOFTWORDS_ActivityVideoCreationPreview.video_creation_preview_activity != null){
            AAEUSOFTWORDS_ActivityVideoCreationPreview.video_creation_preview_activity.finish();
        }
        if (AAEUSOFTWORDS_ActivityHelp.help_activity != null){
            AAEUSOFTWORDS_ActivityHelp.help_activity.finish();
        }
        if (AAEUSOFTWORDS_ActivitySaved.saved_activity != null){
            AAEUSOFTWORDS_ActivitySaved.saved_activity.finish();
        }
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * One shared params object sizes all three buttons: 159 by 173 pixels on 1080x1920, and 106 by
     * 115 on 720x1280 after integer truncation.
     */
    public void setlayout(){
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(159*getResources().getDisplayMetrics().widthPixels/1080,173*getResources().getDisplayMetrics().heightPixels/1920);
        share.setLayoutParams(layoutParams);
        delete.setLayoutParams(layoutParams);
        home.setLayoutParams(layoutParams);
    }
}
