package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alphamovie.lib.AlphaMovieView;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.AAEUSOFTWORDS_DilipMasterClass;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.R;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.adapter.AAEUSOFTWORDS_HorizontalRecyclerViewAdapter;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.classes.AppHelper;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.ImageModel;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.Point;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.Project;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.db.DatabaseHandler;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.utils.AAEUSOFTWORDS_EffectsController;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.utils.AAEUSOFTWORDS_FunctionController;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.utils.AAEUSOFTWORDS_Utils;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.utils.AAEUSOFTWORDS_VideoSaveAsyncTask;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.views.MotionView;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.views.ZoomableImageView;

public class AAEUSOFTWORDS_ActivityEditor extends AppCompatActivity {
    /**
     * Upper bound, in pixels, for the longer side: loadImagem caps both the decode target and the
     * project's initial save resolution at it, and the resolution slider in saveDialog ends at it.
     */
    public static int MAX_RESOLUTION_SAVE = 1080;
    /**
     * Lower end of the resolution slider; slider progress is added to this value, so progress 0
     * means 600.
     */
    public static int MIN_RESOLUTION_SAVE = 600;

    /**
     * Midpoint of the two bounds, (600 + 1080) / 2 = 840 with integer division; it is computed
     * once when the class is initialised, so later changes to the two bounds do not move it.
     * saveDialog compares the stored resolution with it to pick a branch.
     */
    public static int MAX_RESOLUTION_SAVE_FREE = (MIN_RESOLUTION_SAVE + MAX_RESOLUTION_SAVE) / 2;
    /**
     * Set in onCreate and read by the static BackScreen and finish_activity, which therefore only
     * work after an editor has been created; it points at the last created instance.
     */
    public static Activity editor_activity;
    LinearLayout add_music_ll;
    /**
     * Static view found in onCreate; it loops and is paused and resumed with this activity's
     * lifecycle.
     */
    public static AlphaMovieView video_player;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Absolute paths of the files in the filters folder, filled by fillWithData and then reversed
     * in place; it starts empty so the reversal has an array to work on when the folder is not a
     * directory.
     */
    String[] FilePathStrings = new String[0];
    private RecyclerView mHorizontalRecyclerView;
    /**
     * Wake lock created in onCreate, acquired in onResume and released in onPause, so it is held
     * only while the editor is in the foreground.
     */
    private PowerManager.WakeLock wl;
    /**
     * Static navigation choice read by BackScreen, which compares it with "back", "gif" and
     * "video"; it must be non-null when BackScreen runs because equals is called on it.
     * onBackPressed sets it to "back".
     */
    public static String action;
    public static ImageView img_play;
    LottieAnimationView loading;
    private LinearLayoutManager horizontalLayoutManager;
    private AAEUSOFTWORDS_HorizontalRecyclerViewAdapter horizontalAdapter;
    String[] FileNameStrings = new String[0];
    File[] listFile;

    /**
     * Handles results of activities launched for a result; for code 321, the code the music button
     * uses, an OK result reloads the audio settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                Uri selectedImage = intent.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                c.close();
            }
        } else if (requestCode == 321) {
            if (resultCode == RESULT_OK) {
                // The flag comes from the MyPref preferences opened in onCreate; when it is false
                // nothing else changes and any earlier player stays as it was.
                UseAudio = pref.getBoolean("UseAudio", false);
                if (UseAudio) {
                    // setAudio reads this field, so it is assigned before the player is rebuilt.
                    AudioPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Motion On Photo/.trimmed/temp.mp3";
                    setAudio();
                    // Audio starts here only when a preview is already running, keeping sound in
                    // step with the animation; otherwise the play button starts both together.
                    if (FunctionController.isPlayingPreview()) {
                        mediaPlayer.start();
                    }
                }
            }
        }
    }

    /**
     * Audio source for setAudio; it is only assigned by the audio result in onActivityResult.
     */
    String AudioPath;

    public ZoomableImageView img_zoomview;
    public MotionView motionView;
    public ImageView img_main_details_layout;
    /**
     * Passed to getImagemRepresentacao each time the representation is rebuilt.
     */
    private boolean showDetalhes = false;

    /**
     * Point anchored at the latest ACTION_DOWN; move and up events update its destination, and the
     * chain tool replaces it each time a new link is added.
     */
    public Point pointInicial;
    /**
     * Stroke record for the mask tools: a blank bitmap the size of the mask on which a red circle
     * is drawn at every touch of the stroke; on release it is blended with bitInactHistory.
     */
    public Bitmap bitActHistory;
    /**
     * Mutable copy of the mask taken at ACTION_DOWN, before the stroke changes it, so the release
     * step can compare the stroke with the mask as it was.
     */
    public Bitmap bitInactHistory;
    /**
     * Longest image side capped at MAX_RESOLUTION_SAVE and raised to even, set in saveDialog; for
     * a 799 x 600 image it is 799, then 800. The resolution slider highlights txt_ideal when its
     * value equals this.
     */
    public float resOriginal;
    /**
     * Image-space coordinates of the latest ACTION_DOWN, after the inverse view matrix is applied.
     */
    public float xInitMouse;
    public float yInitMouse;
    /**
     * Gate for touches, animation frames and redraws; false while an image is loading or after a
     * failed load, true once loadImageUri has set up the project.
     */
    public boolean imageLoaded = false;
    /**
     * Database handle used for the project and point writes in this screen; saveDialog also
     * fetches a handle through getInstance.
     */
    public DatabaseHandler db = DatabaseHandler.getInstance(this);
    /**
     * Project being edited; loadImageUri sets it and saveDialog replaces it with the copy read
     * back from the database by id.
     */
    public Project mProjectData;
    /**
     * True between ACTION_DOWN and ACTION_UP; move events are ignored unless it is set.
     */
    public boolean mouseDragging = false;
    public AAEUSOFTWORDS_EffectsController effectsController;
    public AAEUSOFTWORDS_FunctionController FunctionController;
    /**
     * Points of the current chain stroke: a fresh list is made when a chain starts and each new
     * link is appended.
     */
    public List<Point> pointList = new CopyOnWriteArrayList<>();
    /**
     * Last picture built by currentImageRepresetor; the size-preview callbacks take its width and
     * height, so they need at least one redraw with an image loaded first.
     */
    public Bitmap bitRepresent;
    /**
     * Formatter for the seconds label, created in saveDialog before the speed slider is first
     * moved, because the slider listener uses it.
     */
    public NumberFormat numberFormat;
    /**
     * Save task started by saveVideo or taken over from a retained instance; onSaved clears it.
     */
    public AAEUSOFTWORDS_VideoSaveAsyncTask videoSaveAsyncTask;
    public Dialog saveDialog;
    private DatabaseHandler databaseHandler;
    TextView txt_ideal, txt_speed, txt_resolution;
    SeekBar sb_speed;
    SeekBar sb_resolution;
    Button btn_save;
    InterstitialAd interstitialAd;
    ImageView img_back, img_save;
    Dialog progressDialog;
    static {
        // Lets AppCompat inflate vector drawables from resources; being static, it runs once when
        // the class loads, before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * When true the play button also toggles the looping track; set from preferences after an OK
     * result from the audio screen.
     */
    boolean UseAudio = false;

    /**
     * Visibility state of the filter strip, flipped by the overlay button.
     */
    boolean isFiltersShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added, so this comes ahead of
        // setContentView; the fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Any exception during setup is caught and printed, and the activity remains with whatever
        // had been set up up to that point.
        try {
            super.onCreate(savedInstanceState);
            // A player exists from the start so the null checks in onStop, onDestroy and the play
            // button find an object even before any audio is chosen.
            mediaPlayer = new MediaPlayer();
            setContentView(R.layout.aarusoftwords_activity_editor);

            // Starts loading the interstitial early so it may be ready when save is pressed; the
            // save handler goes straight to the menu when it is not.
            loadInterstitial();

            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // Keeps the screen at full brightness while held; only onResume and onPause acquire
            // and release it.
            wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

            img_play = findViewById(R.id.img_play);

            pref = getSharedPreferences("MyPref", MODE_PRIVATE);
            editor = pref.edit();

            // Installs a VM policy built with no detections, replacing any VM policy set earlier
            // in the process.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            // Publishes this instance for the static navigation helpers.
            editor_activity = this;

            overlay_imv = findViewById(R.id.overlay_imv);
            // Each tap flips the filter strip between visible and gone, keeping isFiltersShowing
            // in step.
            overlay_imv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFiltersShowing) {
                        mHorizontalRecyclerView.setVisibility(View.GONE);
                        isFiltersShowing = false;
                    } else {
                        mHorizontalRecyclerView.setVisibility(View.VISIBLE);
                        isFiltersShowing = true;
                    }
                }
            });

            add_audio_imv = findViewById(R.id.music_imv);

            // Opens the audio trimming screen with request code 321, which onActivityResult
            // checks.
            add_audio_imv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(AAEUSOFTWORDS_ActivityEditor.this, AAEUSOFTWORDS_AudioCutterActivity.class);
                    startActivityForResult(intent, 321);
                }
            });

            // setlayout resizes add_audio_imv, overlay_imv and img_play, so it has to run after
            // all three are found above; called earlier it would hit null views.
            setlayout();

            video_player = findViewById(R.id.video_player);
            video_player.setLooping(true);

            mHorizontalRecyclerView = findViewById(R.id.horizontalRecyclerView);
            // The adapter gets the list built by fillWithData: a "none" asset entry first, then
            // one entry per file in the filters folder.
            horizontalAdapter = new AAEUSOFTWORDS_HorizontalRecyclerViewAdapter(fillWithData(), getApplication());

            horizontalLayoutManager = new LinearLayoutManager(AAEUSOFTWORDS_ActivityEditor.this, LinearLayoutManager.HORIZONTAL, false);

            mHorizontalRecyclerView.setLayoutManager(horizontalLayoutManager);
            mHorizontalRecyclerView.setAdapter(horizontalAdapter);

            img_back = findViewById(R.id.goback);
            img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            img_zoomview = findViewById(R.id.img_zoomview);
            // Copies the zoom view's layout width and height into the video player's params so
            // both views share the same size settings.
            video_player.getLayoutParams().height = img_zoomview.getLayoutParams().height;

            video_player.getLayoutParams().width = img_zoomview.getLayoutParams().width;
            img_main_details_layout = findViewById(R.id.img_main_details_layout);

            img_save = findViewById(R.id.ivoption);
            // The audio part toggles on the player's own state, stopping it or rebuilding and
            // starting it; the preview part then toggles on the controller's state and swaps the
            // icon to match.
            img_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UseAudio) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        } else {
                            setAudio();
                            mediaPlayer.start();
                        }
                    }

                    FunctionController.apagarSelecao();

                    if (FunctionController.isPlayingPreview()) {
                        FunctionController.stopPreview();
                        img_play.setImageResource(R.drawable.img_play_stopped);
                    } else {
                        FunctionController.playPreview();
                        img_play.setImageResource(R.drawable.img_play_playing);
                    }

                }
            });

            // Whether or not an interstitial is ready, the same steps follow: selection cleared,
            // preview stopped, zoom reset, icon set to stopped, then the format menu; with an ad
            // they wait until the ad is closed.
            img_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.notshow = false;

                    if (interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                FunctionController.apagarSelecao();

                                FunctionController.stopPreview();

                                img_zoomview.restartZoom();
                                img_play.setImageResource(R.drawable.img_play_stopped);
                                savePoPUp();

                            }
                        });
                        interstitialAd.show();
                    } else {
                        FunctionController.apagarSelecao();
                        FunctionController.stopPreview();
                        img_zoomview.restartZoom();
                        img_play.setImageResource(R.drawable.img_play_stopped);
                        savePoPUp();
                    }


                }
            });

            img_main_details_layout.setScaleType(ImageView.ScaleType.FIT_CENTER);
            img_main_details_layout.setVisibility(View.VISIBLE);

            // The magnifier starts hidden and is shown only while certain tools are being dragged.
            motionView = findViewById(R.id.img_motion_view);
            motionView.setVisibility(View.INVISIBLE);

            // Hardware layer for the zoom view, which is redrawn on every drag step.
            img_zoomview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            // FunctionController must be created before loadImagem below, because loading calls
            // restartDefinitions and setEnabled on it.
            FunctionController = AAEUSOFTWORDS_FunctionController.init(this);
            FunctionController.setToolsListener(new MyToolListener());

            // Pinch steps redraw the overlays through MyScaleListener; touches go to
            // MyTouchListener, which hands them back to the view while no image is loaded or a
            // preview plays.
            img_zoomview.setScaleListener(new MyScaleListener());
            img_zoomview.setOnTouchListener(new MyTouchListener());

            // Zoom gestures are enabled only when tool 7 is active at start-up.
            if (FunctionController.getTipoFerramenta() == 7) {
                img_zoomview.setZoomAtivado(true);
            } else {
                img_zoomview.setZoomAtivado(false);
            }

            // On a fresh start, an image shared to this activity is loaded from EXTRA_STREAM;
            // otherwise, and after a recreate, AppHelper.mainUri is loaded.
            if (savedInstanceState == null) {
                Intent intent = getIntent();
                // Local variable that hides the static action field inside this block.
                String action = intent.getAction();
                String type = intent.getType();
                if (Intent.ACTION_SEND.equals(action) && type != null) {
                    if (type.startsWith("image/")) {
                        Uri mImageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        loadImagem(mImageUri);
                        return;
                    }
                }
            }
            loadImagem(AppHelper.mainUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    MediaPlayer mediaPlayer;

    /**
     * Releases any previous player and builds a new one for AudioPath, preparing it synchronously
     * and setting it to loop; an IOException is printed and leaves the new player unprepared.
     */
    public void setAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(AudioPath);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a fixed activity class in another package with ACTION_EDIT and the file path as data;
     * if that component is absent the exception is logged instead of crashing.
     */
    private void startRingdroidEditor(String filename) {
        String existingFilename = new File(filename).getAbsolutePath();
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_EDIT, Uri.parse(existingFilename));
            intent.setClassName("com.ringdroid", "com.ringdroid.RingdroidEditActivity");
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            Log.e("Ringdroid", "Couldn't start demo_editor" + e);
        }
    }

    /**
     * Returns the MediaStore DATA column of the first row for the URI, or null when the query
     * returns no rows; the cursor is closed either way.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    /**
     * Builds the filter list: a fixed "none" entry first, then one ImageModel per file found, in
     * listFiles order. mkdirs makes sure the folder exists, so an empty folder yields a list
     * holding just the first entry.
     */
    public ArrayList<ImageModel> fillWithData() {

        ArrayList<ImageModel> data = new ArrayList<>();

        String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Motion On Photo/.Overlays/Filters/";
        File file = new File(filepath);
        file.mkdirs();

        ImageModel imageModel = new ImageModel();
        imageModel.setId(System.currentTimeMillis());
        imageModel.setImageName("none");
        imageModel.setImagePath("file:///android_asset/image/block.png");
        data.add(imageModel);

        if (file.isDirectory()) {
            listFile = file.listFiles();
            // listFiles gives null when the folder cannot be read.
            if (listFile == null) {
                listFile = new File[0];
            }
            // Create a String array for saving Path of Files For retrieving

            FilePathStrings = new String[listFile.length];
            // Create a String array for saving Name of Files For retrieving
            FileNameStrings = new String[listFile.length];
            for (int i = 0; i < listFile.length; i++) {
                // Get the path of the image file
                FilePathStrings[i] = listFile[i].getAbsolutePath();
                // Get the name image file
                FileNameStrings[i] = listFile[i].getName();

                ImageModel imageModel1 = new ImageModel();
                imageModel1.setId(System.currentTimeMillis());
                imageModel1.setImageName(listFile[i].getName());
                imageModel1.setImagePath(listFile[i].getAbsolutePath());
                data.add(imageModel1);

            }
        }

        // Arrays.asList is backed by the array, so these reverse FilePathStrings and
        // FileNameStrings in place, e.g. [a, b, c] becomes [c, b, a]; the returned data list keeps
        // its original order.
        Collections.reverse(Arrays.asList(FilePathStrings));
        Collections.reverse(Arrays.asList(FileNameStrings));

        return data;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Stores the mask at presentation size and saves the project off the UI thread; a null mask
     * does nothing. A 1000 x 800 mask with proportion 0.5 is stored as 500 x 400, and loadImageUri
     * scales it back by 1 / 0.5.
     */
    public void atualizeMotionDb(Bitmap bitmapmask) {
        if (bitmapmask != null) {
            mProjectData.setMascara(Bitmap.createScaledBitmap(bitmapmask, Math.round(bitmapmask.getWidth() * mProjectData.getProporcaoApresentacao()), Math.round(bitmapmask.getHeight() * mProjectData.getProporcaoApresentacao()), true));

            // Local background task used only for the database update, so the write does not run
            // on the touch handler that called this.
            class MyBackgroundTask extends AsyncTask {
                @Override
                public Object doInBackground(Object[] objects) {
                    mProjectData.updateProjeto(db);
                    return null;
                }

            }
            new MyBackgroundTask().execute();
        }
    }

    /**
     * Moves the magnifier to the other top corner when the touch comes near it, using view pixels,
     * not image pixels. With a 1080-wide zoom view and a 300-wide magnifier, marginSize is 150, so
     * a touch right of 630 near the top sends it to the start side and one left of 450 sends it to
     * the end side. removeRule needs API 17, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    public void repostionMotion(float touchX, float touchY) {
        int marginSize = motionView.getWidth() / 2;

        if (touchX > (img_zoomview.getWidth() - motionView.getWidth() - marginSize)
                && touchY < img_zoomview.getY() + (motionView.getHeight() + marginSize)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) motionView.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_END);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            motionView.setLayoutParams(params);
        }

        if (touchX < (motionView.getWidth() + marginSize)
                && touchY < img_zoomview.getY() + (motionView.getHeight() + marginSize)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) motionView.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            motionView.setLayoutParams(params);
        }
    }

    /**
     * Decodes in two passes: the first reads only the bounds, the longer side is capped at
     * MAX_RESOLUTION_SAVE, and the second decodes with the sample size computed for that target. A
     * 4000 x 3000 photo gives a target of 1080, an 800 x 600 one keeps 800. Any failure, including
     * a null decode, shows the load error toast.
     */
    public void loadImagem(Uri selectedImageUri) {
        // Cleared first so touches and redraws are ignored while loading.
        imageLoaded = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is;
        try {
            is = getContentResolver().openInputStream(selectedImageUri);
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            int maiorlado = (options.outWidth > options.outHeight) ? options.outWidth
                    : options.outHeight;

            if (maiorlado > MAX_RESOLUTION_SAVE) {
                maiorlado = MAX_RESOLUTION_SAVE;
            }

            options.inSampleSize = AAEUSOFTWORDS_Utils.calculateInSampleSize(options, maiorlado,
                    maiorlado);
            // Full decoding is turned on for the second pass, and the stream is opened again
            // because the bounds pass has already read the first one.
            options.inJustDecodeBounds = false;
            is = getContentResolver().openInputStream(selectedImageUri);

            Bitmap loaded = BitmapFactory.decodeStream(is, null, options);

            is.close();

            // Title is the app name, an underscore and a random whole number from 0 to 999999;
            // saveVideo later names the output file after it.
            String titulo = getResources().getString(R.string.app_name) + "_"
                    + (int) (Math.random() * 1000000);

            // The project gets a mutable ARGB_8888 copy of the decoded bitmap and the path of the
            // written image, and is inserted into the database before loadImageUri uses it.
            Project mProjectTmp = new Project(titulo, loaded.copy(Bitmap.Config.ARGB_8888, true),
                    AAEUSOFTWORDS_Utils.writeImageAndGetPathUri(this, loaded, titulo));
            mProjectTmp.setResolucaoSave(maiorlado);
            mProjectTmp.addProjeto(db);

            loadImageUri(mProjectTmp);

        } catch (Exception e) {
            AAEUSOFTWORDS_DilipMasterClass.ShowErrorToast(this, getResources().getString(  R.string.load_image_fail));
        }
    }

    /**
     * Resets the editor, makes sure the project has its bitmap, records it as the last project,
     * enables the tools, restores any stored mask at view scale and builds a new effects
     * controller before the first redraw.
     */
    private void loadImageUri(Project loadedProject) {
        restartDefinitions();

        // When the bitmap cannot be reloaded from its URI the project is deleted and the editor
        // stays reset, with imageLoaded false and the tools disabled.
        if (loadedProject.getImagem() == null) {
            if (!loadedProject.reloadBitmapUri(this, db)) {
                loadedProject.deleteProjeto(db);
                return;
            }
        }

        img_main_details_layout.setClickable(false);

        SharedPreferences.Editor editor2 = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE).edit();
        // commit writes the preference synchronously, so the id is stored before this method
        // continues.
        editor2.putLong("idUltimoProjeto", loadedProject.getId());
        editor2.commit();

        mProjectData = loadedProject;

        imageLoaded = true;
        FunctionController.setEnabled(true);

        // Inverse of the scaling in atualizeMotionDb: a 500 x 400 stored mask with proportion 0.5
        // becomes 1000 x 800.
        if (loadedProject.getMascara() != null) {
            FunctionController.setMotionInic(Bitmap.createScaledBitmap(
                    loadedProject.getMascara(),
                    Math.round(loadedProject.getMascara().getWidth()
                            * (1f / loadedProject.getProporcaoApresentacao())),
                    Math.round(loadedProject.getMascara().getHeight()
                            * (1f / loadedProject.getProporcaoApresentacao())), true));
        }

        // A new controller per project; its frames reach the zoom view through MyAnimateListener.
        effectsController = AAEUSOFTWORDS_EffectsController.init(mProjectData);
        effectsController.setOnAnimateListener(new MyAnimateListener());

        currentImageRepresetor();
    }

    /**
     * Stops any running animation, which only exists after a first load, then resets the function
     * controller, disables the tools and resets the zoom before the next project is set up.
     */
    private void restartDefinitions() {

        if (effectsController != null) {
            effectsController.stopAnimation(this);
            FunctionController.stopPreview();
        }

        imageLoaded = false;
        FunctionController.restartDefinitions();
        FunctionController.setEnabled(false);
        img_zoomview.restartZoom();

    }

    /**
     * Frames are drawn only while an image is loaded and a preview is playing, so a frame arriving
     * after stop does not replace the static picture.
     */
    class MyAnimateListener implements AAEUSOFTWORDS_EffectsController.AnimateListener {

        @Override
        public void onAnimate(Bitmap data) {
            if (imageLoaded && FunctionController.isPlayingPreview()) {
                img_zoomview.setImageBitmap(data);
            }
        }
    }

    /**
     * Stops the preview and video and releases the wake lock taken in onResume, keeping acquire
     * and release paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        FunctionController.stopPreview();
        video_player.onPause();
        wl.release();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * Stops, without releasing, a track that is still playing; errors from the player are printed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops a playing track and releases the player when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }

    /**
     * Callbacks from the save task; start and progress are ignored here.
     */
    class MyVideoSaveTaskListener implements AAEUSOFTWORDS_VideoSaveAsyncTask.VideoSaveListener {

        @Override
        public void onStartSave(int saveTime) {
        }

        @Override
        public void onSaving(int progress) {
        }

        /**
         * Clears the task reference, lets the orientation follow the sensor again after saveVideo
         * locked it, and passes the new file to scannFile.
         */
        @Override
        public void onSaved(File file) {
            videoSaveAsyncTask = null;
            setFinishOnTouchOutside(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            AAEUSOFTWORDS_Utils.scannFile(AAEUSOFTWORDS_ActivityEditor.this, file);

        }

        /**
         * The toast is posted to the UI thread so the callback works from any thread; the
         * orientation is then released as in onSaved.
         */
        @Override
        public void onError(final String error) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AAEUSOFTWORDS_DilipMasterClass.ShowErrorToast(AAEUSOFTWORDS_ActivityEditor.this, error);

                }
            });

            setFinishOnTouchOutside(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Builds the representation at the current zoom, lets the function controller paint the mask
     * over it, feeds the magnifier for tools 3, 6 and 2, and shows the result. Does nothing until
     * an image is loaded.
     */
    public void currentImageRepresetor() {
        if (imageLoaded) {
            img_main_details_layout.setVisibility(View.INVISIBLE);

            bitRepresent = effectsController.getImagemRepresentacao(showDetalhes,
                    img_zoomview.getZoomScale());

            FunctionController.maskPaint(bitRepresent, img_zoomview.getZoomScale());
            // The magnifier view follows the brush tools
            if (FunctionController.getTipoFerramenta() == 3
                    || FunctionController.getTipoFerramenta() == 6
                    || FunctionController.getTipoFerramenta() == 2) {
                motionView.setImageBitmap(bitRepresent, img_zoomview.getZoomScale());
                motionView.invalidate();
            }
            img_zoomview.setImageBitmap(bitRepresent);

            img_zoomview.invalidate();
        }
    }

    class MyScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Redraws on every scale step so the mask and points are built for the new zoom
            // factor.
            currentImageRepresetor();
            return super.onScale(detector);
        }
    }

    class MyTouchListener implements View.OnTouchListener {

        /**
         * Returns false, leaving the event to the view, when no image is loaded or a preview
         * plays; otherwise handles down, move and up for the active tool and returns true. Other
         * action codes, such as a second pointer going down, also return false.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (!imageLoaded) {
                return false;
            }

            img_zoomview.getDrawable().getBounds();

            if (FunctionController.isPlayingPreview()) {
                return false;
            }

            float touchX = event.getX(event.getActionIndex());
            float touchY = event.getY(event.getActionIndex());

            float mousePosition[] = {touchX, touchY};

            // Example with an image matrix of scale 2 and offset (100, 50) and no scroll: a touch
            // at (300, 250) maps to image point (100, 100).
            Matrix invertidora = new Matrix();

            // Map the touch position from view coordinates into image coordinates
            img_zoomview.getImageMatrix().invert(invertidora);
            invertidora.postTranslate(img_zoomview.getScrollX(), img_zoomview.getScrollY());
            invertidora.mapPoints(mousePosition);
            touchX = mousePosition[0];
            touchY = mousePosition[1];

            final Point posicaoMouse = new Point(touchX, touchY, true);

            // Any handled touch hides both sub-tool panels.
            FunctionController.setSubToolTamanhoPincelVisibility(false);
            FunctionController.setSubToolVelocidadeVisibility(false);

            // Red fill paint for the circles recorded in bitActHistory during a mask stroke.
            Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint1.setStyle(Paint.Style.FILL);
            paint1.setFilterBitmap(true);
            paint1.setColor(Color.RED);

            // On press the touch is stored as the drag start; each tool then begins its own
            // action.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mouseDragging = true;
                xInitMouse = touchX;
                yInitMouse = touchY;
                pointInicial = new Point(xInitMouse, yInitMouse, true);

                switch (FunctionController.getTipoFerramenta()) {
                    case 1:
                        // Single-point tool: a new point is saved to the project and the
                        // controller only if the controller has no equal point; its destination
                        // then follows the drag.
                        pointInicial = new Point(xInitMouse, yInitMouse, false);
                        if (!effectsController.existePonto(pointInicial)) {
                            mProjectData.addPonto(db, pointInicial);
                            effectsController.addPonto(pointInicial);

                        }

                        break;
                    case 2:

                        repostionMotion(event.getX(), event.getY());

                        currentImageRepresetor();
                        motionView.setPosicaoLupa(touchX, touchY);
                        motionView.setVisibility(View.VISIBLE);

                        break;
                    case 5:
                        // Chain tool: the first link is saved and a fresh pointList starts with
                        // it, if the controller has no equal point.
                        pointInicial = new Point(xInitMouse, yInitMouse, false);
                        if (!effectsController.existePonto(pointInicial)) {
                            mProjectData.addPonto(db, pointInicial);

                            effectsController.addPonto(pointInicial);
                            pointList = new CopyOnWriteArrayList<>();
                            pointList.add(pointInicial);
                        }
                        break;
                    case 4:
                        FunctionController.apagarSelecao();
                        break;
                    case 3:

                        repostionMotion(event.getX(), event.getY());

                        FunctionController.setMascarando(true);
                        // Snapshot of the mask before this stroke; the copy keeps it apart from
                        // later addMask calls. The radius is divided by the zoom to go from screen
                        // to image pixels, e.g. radius 40 at zoom 2 gives 20.
                        bitInactHistory = FunctionController.getMask();
                        if (bitInactHistory != null) {
                            bitInactHistory = bitInactHistory.copy(Bitmap.Config.ARGB_8888, true);

                            bitActHistory = Bitmap.createBitmap(bitInactHistory.getWidth(),
                                    bitInactHistory.getHeight(), Bitmap.Config.ARGB_8888);

                            Canvas icvas = new Canvas(bitActHistory);
                            icvas.drawCircle(xInitMouse, yInitMouse,
                                    FunctionController.getRaioMask()
                                            * (1f / img_zoomview.getZoomScale()),
                                    paint1);
                        }

                        FunctionController.addMask(xInitMouse, yInitMouse,
                                img_zoomview.getZoomScale());
                        currentImageRepresetor();

                        motionView.setPosicaoLupa(touchX, touchY);
                        motionView.setVisibility(View.VISIBLE);
                        break;
                    case 6:

                        repostionMotion(event.getX(), event.getY());

                        FunctionController.setMascarando(true);
                        // Same snapshot and first circle as tool 3, followed by deleteMask instead
                        // of addMask.
                        bitInactHistory = FunctionController.getMask();
                        if (bitInactHistory != null) {
                            bitInactHistory = bitInactHistory.copy(Bitmap.Config.ARGB_8888, true);

                            bitActHistory = Bitmap.createBitmap(bitInactHistory.getWidth(),
                                    bitInactHistory.getHeight(), Bitmap.Config.ARGB_8888);

                            Canvas icvas = new Canvas(bitActHistory);
                            icvas.drawCircle(xInitMouse, yInitMouse,
                                    FunctionController.getRaioMask()
                                            * (1f / img_zoomview.getZoomScale()),
                                    paint1);

                        }

                        FunctionController.deleteMask(xInitMouse, yInitMouse,
                                img_zoomview.getZoomScale());

                        currentImageRepresetor();

                        motionView.setPosicaoLupa(touchX, touchY);
                        motionView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

                currentImageRepresetor();

                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (mouseDragging) {
                    switch (FunctionController.getTipoFerramenta()) {
                        case 1:

                            // The destination only moves in memory here; it is written to the
                            // database on release.
                            pointInicial.setDestino(touchX, touchY);
                            break;
                        case 2:

                            repostionMotion(event.getX(), event.getY());

                            currentImageRepresetor();
                            motionView.setPosicaoLupa(touchX, touchY);
                            break;
                        case 3:

                            repostionMotion(event.getX(), event.getY());

                            FunctionController.addMask(touchX, touchY, img_zoomview.getZoomScale());

                            if (bitInactHistory != null) {
                                Canvas icvas = new Canvas(bitActHistory);
                                icvas.drawCircle(touchX,
                                        touchY,
                                        FunctionController.getRaioMask()
                                                * (1f / img_zoomview.getZoomScale()),
                                        paint1);
                            }
                            currentImageRepresetor();
                            motionView.setPosicaoLupa(touchX, touchY);
                            break;
                        case 4:

                            // Selection runs from the press point to the current touch; the delete
                            // tool shows whenever the controller reports a selected point.
                            FunctionController.setSelecionando(pointInicial, posicaoMouse);

                            if (effectsController.temPontoSelecionado()) {
                                FunctionController.setDeleteToolVisibility(true);
                            } else {
                                FunctionController.setDeleteToolVisibility(false);
                            }
                            break;
                        case 5:

                            // Start a new point once the drag exceeds the sequence step length
                            pointInicial.setDestino(touchX, touchY);
                            // The step is given in screen pixels and divided by the zoom. With
                            // step 60 and zoom 1.5 a new link starts once the pointer is 40 image
                            // pixels from the current one: the finished link is saved, then a new
                            // point at the touch goes to the database, controller and pointList.
                            if (pointInicial.distanciaPara(posicaoMouse) >= (FunctionController
                                    .getTamMovSequencia() / img_zoomview.getZoomScale())) {
                                mProjectData.updatePonto(db, pointInicial);
                                pointInicial = new Point(touchX, touchY, false);
                                mProjectData.addPonto(db, pointInicial);

                                effectsController.addPonto(pointInicial);
                                pointList.add(pointInicial);

                            }
                            break;
                        case 6:

                            repostionMotion(event.getX(), event.getY());

                            FunctionController.deleteMask(touchX, touchY,
                                    img_zoomview.getZoomScale());

                            if (bitInactHistory != null) {
                                Canvas icvas = new Canvas(bitActHistory);
                                icvas.drawCircle(touchX,
                                        touchY,
                                        FunctionController.getRaioMask()
                                                * (1f / img_zoomview.getZoomScale()),
                                        paint1);
                            }
                            currentImageRepresetor();
                            motionView.setPosicaoLupa(touchX, touchY);
                            break;
                        default:
                            break;
                    }
                    currentImageRepresetor();
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                // Release ends the drag and hides the magnifier before each tool finishes.
                mouseDragging = false;

                motionView.setVisibility(View.INVISIBLE);

                switch (FunctionController.getTipoFerramenta()) {
                    case 1:

                        pointInicial.setDestino(touchX, touchY);
                        mProjectData.updatePonto(db, pointInicial);

                        break;
                    case 2:
                        // Tool 2 adds a point where the finger is lifted.
                        mProjectData.addPonto(db, posicaoMouse);
                        effectsController.addPonto(posicaoMouse);

                        break;
                    case 3:

                        FunctionController.setMascarando(false);
                        // The finished mask is stored at presentation size and saved in the
                        // background.
                        atualizeMotionDb(FunctionController.getMask());

                        if (bitInactHistory != null) {
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            // DST_OUT keeps stroke pixels only where the old mask was transparent,
                            // leaving in bitActHistory just the area this stroke newly added.
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            paint.setFilterBitmap(true);
                            paint.setStyle(Paint.Style.FILL);
                            Canvas icvas = new Canvas(bitActHistory);
                            icvas.drawBitmap(bitInactHistory, 0, 0, paint);
                        }

                        break;
                    case 4:
                        // Last update of the selection, then selecting is switched off.
                        FunctionController.setSelecionando(pointInicial, posicaoMouse);
                        FunctionController.setSelecionando(false);
                        break;
                    case 5:
                        pointInicial.setDestino(touchX, touchY);

                        mProjectData.updatePonto(db, pointInicial);

                        break;
                    case 6:

                        FunctionController.setMascarando(false);
                        atualizeMotionDb(FunctionController.getMask());

                        if (bitInactHistory != null) {
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            // DST_IN keeps stroke pixels only where the old mask was opaque,
                            // leaving the area this erase stroke actually removed.
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                            paint.setFilterBitmap(true);
                            paint.setStyle(Paint.Style.FILL);
                            Canvas icvas = new Canvas(bitActHistory);
                            icvas.drawBitmap(bitInactHistory, 0, 0, paint);
                        }
                        break;
                    default:
                        break;
                }

                currentImageRepresetor();

                return true;
            }
            return false;
        }
    }

    /**
     * Reacts to the function controller's tool and preview events.
     */
    class MyToolListener implements AAEUSOFTWORDS_FunctionController.ToolsListener {

        /**
         * Before the animation starts, the zoom is reset and, for tool 7, disabled; the time is
         * reloaded from the database and given to both controllers.
         */
        @Override
        public void onPlayPreview() {
            img_main_details_layout.setVisibility(View.INVISIBLE);
            img_zoomview.restartZoom();

            if (FunctionController.getTipoFerramenta() == 7) {
                img_zoomview.setZoomAtivado(false);
            }

            mProjectData.refreshTempoResolucao(db);
            FunctionController.setTempoPreview(mProjectData.getTempoSave());
            effectsController.setTempoAnimacao(mProjectData.getTempoSave());
            effectsController.startAnimation();
        }

        /**
         * Zoom comes back for tool 7; the null check covers a stop before any project has loaded.
         */
        @Override
        public void onStopPreview() {
            if (FunctionController.getTipoFerramenta() == 7) {
                img_zoomview.setZoomAtivado(true);
            }
            if (effectsController != null) {
                effectsController.stopAnimation(AAEUSOFTWORDS_ActivityEditor.this);
            }

            currentImageRepresetor();
        }

        /**
         * While the time control moves only the live animation changes; onTempoAlterado below also
         * stores the value in the project and database.
         */
        @Override
        public void onTempoChanging(int novoTempo) {
            effectsController.setTempoAnimacao(novoTempo);
        }

        @Override
        public void onTempoAlterado(int novoTempo) {
            effectsController.setTempoAnimacao(novoTempo);
            mProjectData.setTempoSave(novoTempo);
            mProjectData.updateProjeto(db);

        }

        @Override
        public void onPressEsbilizar() {
            img_zoomview.setZoomAtivado(false);
            currentImageRepresetor();
        }

        @Override
        public void onPressSelecao() {
            img_zoomview.setZoomAtivado(false);
            currentImageRepresetor();

        }

        @Override
        public void onPressZoom() {
            img_zoomview.setZoomAtivado(true);
            currentImageRepresetor();

        }

        @Override
        public void onPressSetaMovimento() {
            img_zoomview.setZoomAtivado(false);
            currentImageRepresetor();

        }

        @Override
        public void onPressSetaMovSequencia() {
            img_zoomview.setZoomAtivado(false);
            currentImageRepresetor();

        }

        /**
         * With an arrow bitmap, shows a strip as wide as the current picture and 50 pixels high,
         * filled with black at the mask alpha, with the arrow centred horizontally from the
         * strip's middle line; for a 1000-wide picture and a 200-wide arrow it sits at x 400, y
         * 25. Without one, the view returns to the normal picture, whose redraw hides the strip.
         */
        @Override
        public void onChangeTamanhoSetaMovSequencia(int novoTamanho, Bitmap bitSeta) {
            if (bitSeta != null) {
                Bitmap bit = Bitmap.createBitmap(bitRepresent.getWidth(), 50, Bitmap.Config.ARGB_8888);
                Canvas canvasBitMask = new Canvas(bit);
                canvasBitMask.drawColor(Color.argb(FunctionController.getAlphaMask(), 0, 0, 0));
                canvasBitMask.drawBitmap(bitSeta, bit.getWidth() / 2 - (bitSeta.getWidth() / 2),
                        bit.getHeight() / 2, null);

                img_main_details_layout.setImageBitmap(bit);
                img_main_details_layout.setVisibility(View.VISIBLE);
            } else {
                img_zoomview.setZoomAtivado(false);
                currentImageRepresetor();
            }
        }

        @Override
        public void onPressMascara() {
            img_zoomview.setZoomAtivado(false);
            currentImageRepresetor();

        }

        /**
         * Previews the brush on a bitmap the size of the picture, centred and drawn with the mask
         * alpha: for a 1000 x 800 picture and a 200 x 200 brush the top-left is (400, 300). A null
         * bitmap changes nothing.
         */
        @Override
        public void onChangeRaioMascara(int novoRaio, Bitmap bitMask) {
            if (bitMask != null) {
                Bitmap bit = Bitmap.createBitmap(bitRepresent.getWidth(), bitRepresent.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvasBitMask = new Canvas(bit);
                float left = bit.getWidth() / 2f - bitMask.getWidth() / 2f;
                float top = bit.getHeight() / 2f - bitMask.getHeight() / 2f;

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                paint.setFilterBitmap(true);
                paint.setAlpha(FunctionController.getAlphaMask());
                canvasBitMask.drawBitmap(bitMask, left, top, paint);

                img_main_details_layout.setImageBitmap(bit);
                img_main_details_layout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPressApagarMascara() {
            img_zoomview.setZoomAtivado(false);
            currentImageRepresetor();

        }

        /**
         * Removes the selected points from the database and controller only when there are any;
         * the delete tool is hidden either way.
         */
        @Override
        public void onPressDelete() {
            List<Point> listaPontos = effectsController.getListaPontosSelecionados();
            if (listaPontos != null && !listaPontos.isEmpty()) {
                mProjectData.deletePontos(db, listaPontos);
                effectsController.deletePontosSelecionados();

            }

            FunctionController.setDeleteToolVisibility(false);
            img_zoomview.setZoomAtivado(false);
            currentImageRepresetor();
        }
    }

    /**
     * Builds the save dialog from the stored copy of the project and its bitmap, sets up the speed
     * and resolution sliders and, when a save task survived a configuration change, reconnects to
     * it.
     */
    public void saveDialog() {
        saveDialog = new Dialog(this, R.style.CustomDialog);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveDialog.setContentView(R.layout.aarusoftwords_dialog_save);

        txt_speed = saveDialog.findViewById(R.id.txt_speed);

        txt_resolution = saveDialog.findViewById(R.id.txt_resolution);

        sb_speed = saveDialog.findViewById(R.id.sb_speed);

        sb_resolution = saveDialog.findViewById(R.id.sb_resolution);

        txt_ideal = saveDialog.findViewById(R.id.txt_ideal);

        btn_save = saveDialog.findViewById(R.id.btn_save);

        databaseHandler = DatabaseHandler.getInstance(this);

        // The dialog works on the project as stored in the database, looked up by the current id.
        mProjectData = databaseHandler.getProject(mProjectData.getId());
        mProjectData.reloadBitmapUri(this, databaseHandler);

        // Progress p gives an animation time of 10000 - p milliseconds, so the range is 2000 to
        // 10000.
        sb_speed.setMax(8000);

        sb_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {

                // Higher progress means a shorter animation time (in milliseconds)
                mProjectData.setTempoSave(10000
                        - Math.round((arg1 / (float) seekBar.getMax())
                        * 8000f));

                // With progress 4000 the time is 6000 ms and the label reads 6 followed by the
                // seconds text, formatted with at most one decimal.
                txt_speed.setText(numberFormat.format(mProjectData.getTempoSave() / 1000f) + " "
                        + getResources().getString(R.string.seconds));

            }
        });
        // Created after the listener is attached but before the first setProgress, which fires the
        // listener and needs it.
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);

        int speedTime = mProjectData.getTempoSave();

        // Times under 6000 ms are raised to 6000, so the slider starts at progress 4000 or less;
        // the listener then stores that raised value in the project.
        if (speedTime < 6000) {

            speedTime = 6000;
        }

        // Moving to 1 and 2 before the target makes sure the listener has run with the final
        // value: if the target equalled the current progress, the last call alone would fire
        // nothing.
        sb_speed.setProgress(1);
        sb_speed.setProgress(2);
        sb_speed.setProgress(10000 - speedTime);

        // Slider range 0 to 480: progress p maps to 600 + p, rounded up to even.
        sb_resolution.setMax(MAX_RESOLUTION_SAVE - MIN_RESOLUTION_SAVE);
        sb_resolution.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
                int newResolution = MIN_RESOLUTION_SAVE
                        + Math.round((arg1 / (float) seekBar.getMax())
                        * (MAX_RESOLUTION_SAVE - MIN_RESOLUTION_SAVE));

                // Odd sizes are raised by one, e.g. progress 241 gives 841 and then 842.
                if (newResolution % 2 != 0) {
                    newResolution++;
                }

                String dimensao = "";

                // The other side follows the image aspect ratio: a 1200 x 800 image at 842 gives
                // 842x561.
                if (mProjectData.getWidth() > mProjectData.getHeight()) {
                    dimensao = newResolution
                            + "x"
                            + Math.round(newResolution * ((float) mProjectData.getHeight() / mProjectData.getWidth()));
                } else {
                    dimensao = Math.round(newResolution * ((float) mProjectData.getWidth() / mProjectData.getHeight()))
                            + " x " + newResolution;
                }

                txt_resolution.setText(dimensao);

                // txt_ideal is highlighted when the chosen size equals resOriginal.
                if (newResolution == (int) resOriginal) {
                    txt_ideal.setTextColor(AAEUSOFTWORDS_Utils.getColor(AAEUSOFTWORDS_ActivityEditor.this,
                            R.color.ideal_txt_color_active));
                } else {
                    txt_ideal.setTextColor(AAEUSOFTWORDS_Utils.getColor(AAEUSOFTWORDS_ActivityEditor.this,
                            R.color.ideal_txt_color_de_active));
                }

                mProjectData.setResolucaoSave(newResolution);

            }
        });

        // Computed after the resolution listener is attached and before the slider is moved, since
        // the listener compares against it.
        resOriginal = Math.min(Math.max(mProjectData.getHeight(), mProjectData.getWidth()),
                MAX_RESOLUTION_SAVE);

        resOriginal = resOriginal % 2 != 0 ? resOriginal + 1 : resOriginal;

        int resolutionProject = mProjectData.getResolucaoSave();

        AAEUSOFTWORDS_VideoSaveAsyncTask lastSaveTask;

        // Either branch moves the slider to the stored resolution minus 600, lets txt_ideal jump
        // to resOriginal, allows closing on an outside touch and fetches any task retained across
        // a configuration change.
        if (resolutionProject > MAX_RESOLUTION_SAVE_FREE) {

            sb_resolution.setProgress(1);
            sb_resolution.setProgress(2);
            // SeekBar clamps progress to its range, so a stored resolution below 600 shows, and is
            // stored, as 600.
            sb_resolution
                    .setProgress(resolutionProject - MIN_RESOLUTION_SAVE);

            txt_ideal.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sb_resolution.setProgress((int) resOriginal
                            - MIN_RESOLUTION_SAVE);
                }
            });

            setFinishOnTouchOutside(true);

            // Object kept across the last configuration change, cast to a save task; null when
            // there was none.
            lastSaveTask = (AAEUSOFTWORDS_VideoSaveAsyncTask) getLastCustomNonConfigurationInstance();

        } else {

            sb_resolution.setProgress(1);
            sb_resolution.setProgress(2);
            sb_resolution
                    .setProgress(resolutionProject - MIN_RESOLUTION_SAVE);

            txt_ideal.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sb_resolution.setProgress((int) resOriginal
                            - MIN_RESOLUTION_SAVE);
                }
            });

            setFinishOnTouchOutside(true);

            lastSaveTask = (AAEUSOFTWORDS_VideoSaveAsyncTask) getLastCustomNonConfigurationInstance();

        }

        // A retained task is pointed at this activity; if it is still saving its progress is shown
        // and outside touches no longer close the screen.
        if (lastSaveTask != null) {
            videoSaveAsyncTask = lastSaveTask;
            videoSaveAsyncTask.setContext(this);

            if (videoSaveAsyncTask.isSave()) {
                setFinishOnTouchOutside(false);
                videoSaveAsyncTask.showProgress();
            }
        }

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video save starts before the dialog closes; a playing track is then stopped,
                // released and set to null, so setAudio must create a new one.
                saveVideo();
                // If a track is playing it is stopped and released, leaving no player until
                // setAudio creates a new one.
                saveDialog.dismiss();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });

        saveDialog.show();

    }

    /**
     * Locks orientation for the save, configures the task with the project's time and resolution
     * as set by the dialog, and starts it with the output path in the videos album and a start
     * bitmap from resources. Only a missing resource is caught here.
     */
    public void saveVideo() {
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

            videoSaveAsyncTask = new AAEUSOFTWORDS_VideoSaveAsyncTask(this, mProjectData);

            videoSaveAsyncTask.setTempoAnimacao(mProjectData.getTempoSave());
            videoSaveAsyncTask.setResolucao(mProjectData.getResolucaoSave());

            String caminho = AAEUSOFTWORDS_Utils
                    .getPublicAlbumStorageDir(getResources().getString(R.string.videos_folder))
                    .getPath();

            String titulo = mProjectData.getTitulo();

            // The file is named after the project title set in loadImagem.
            File videoFinal = new File(caminho + "/" + titulo + ".mp4");

            videoSaveAsyncTask.setSaveListener(new MyVideoSaveTaskListener());

            Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.ic_start, null);

            videoSaveAsyncTask.execute(videoFinal.getPath(), bit);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the save menu anchored at the save button; both items set AppHelper.isGiF and open the
     * same dialog.
     */
    public void savePoPUp() {
        // Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(AAEUSOFTWORDS_ActivityEditor.this, img_save);
        // Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.menu_save, popup.getMenu());

        // registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                int itemId = item.getItemId();
                if (itemId == R.id.save_gif) {
                    try {
                        AppHelper.isGiF = true;
                        saveDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (itemId == R.id.save_video) {
                    try {
                        AppHelper.isGiF = false;
                        saveDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        popup.show();
    }

    @Override
    public void onResume() {
        // Resumes the video and takes the wake lock that onPause releases. onResume runs on the UI
        // thread, so runOnUiThread runs the consent step at once.
        super.onResume();
        video_player.onResume();
        wl.acquire();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobConsent();
            }
        });


    }

    public void AdMobConsent() {
        Hide_Ad_Layout();
    }

    public static void ShowInterstitialAd() {
        BackScreen();
    }

    /**
     * Routes back through BackScreen with action "back" instead of the default handling.
     */
    @Override
    public void onBackPressed() {
        action = "back";
        BackScreen();
    }

    /**
     * For "back", finishes the camera-gallery activity if it is still referenced and then this
     * editor, with no transition animation; "gif" and "video" open a preview screen with the
     * output path the save task left in its static fields. Other values do nothing.
     */
    public static void BackScreen() {
        if (action.equals("back")) {
            if (AAEUSOFTWORDS_ActivityCameraGallery.cameragallery_activity != null) {
                AAEUSOFTWORDS_ActivityCameraGallery.cameragallery_activity.finish();
            }
            editor_activity.finish();
            editor_activity.overridePendingTransition(0, 0);
        } else if (action.equals("gif")) {
            Intent intent = new Intent(editor_activity, AAEUSOFTWORDS_ActivityGiFPreview.class);
            intent.putExtra("gif_path", AAEUSOFTWORDS_VideoSaveAsyncTask.output_gif_file.toString());
            editor_activity.startActivity(intent);
        } else if (action.equals("video")) {
            Intent intent = new Intent(editor_activity, AAEUSOFTWORDS_ActivityVideoPreview.class);
            intent.putExtra("videourl", AAEUSOFTWORDS_VideoSaveAsyncTask.path);
            editor_activity.startActivity(intent);

        }
    }

    /**
     * Finishes the last created editor through the static reference.
     */
    public static void finish_activity() {
        editor_activity.finish();
    }

    ImageView overlay_imv, add_audio_imv;

    /**
     * Sizes the two top buttons as fractions of the screen: 401 x 103 pixels on a 1080 x 1920
     * screen, 267 x 68 on 720 x 1280 with integer division. Margins are raw pixels and do not
     * scale.
     */
    public void setlayout() {

        LinearLayout.LayoutParams params_ThreeImage = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels) * 401 / 1080, (getResources().getDisplayMetrics().heightPixels) * 103 / 1920);
        params_ThreeImage.gravity = Gravity.CENTER;

        params_ThreeImage.setMargins(20, 20, 20, 0);
        add_audio_imv.setLayoutParams(params_ThreeImage);
        overlay_imv.setLayoutParams(params_ThreeImage);

        // Play button sized 134/1080 of the width by 134/1920 of the height, centred at the bottom
        // with a 110-pixel lift.
        RelativeLayout.LayoutParams lbo_editor = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels) * 134 / 1080, (getResources().getDisplayMetrics().heightPixels) * 134 / 1920);
        lbo_editor.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lbo_editor.setMargins(0, 0, 0, 110);
        lbo_editor.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        img_play.setLayoutParams(lbo_editor);


    }

    /**
     * Creates the interstitial with the unit id held by the splash activity and starts loading it
     * with a request built by the consent library.
     */
    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(AAEUSOFTWORDS_ActivityEditor.this);
        interstitialAd.setAdUnitId(AAEUSOFTWORDS_SplashActivity.motion_editor_intertial);
        interstitialAd.loadAd(ConsentSDK.getAdRequest(AAEUSOFTWORDS_ActivityEditor.this));
    }

    private void Hide_Ad_Layout() {
    }

}
