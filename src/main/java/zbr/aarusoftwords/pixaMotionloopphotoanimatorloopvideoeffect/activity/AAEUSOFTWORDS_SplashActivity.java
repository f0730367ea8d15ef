/*
 * Shows a looping splash video while the app gets ready, then moves on to the start screen. In
 * onCreate it creates the output folders and copies the bundled filter assets to external storage.
 * It then resolves the ad unit ids: cached values from preferences come first, and an optional
 * remote key/value list can overwrite them and re-cache them. Once the ids are settled, next()
 * runs the consent check, but only when consent was never recorded, the device is online and the
 * user is inside the EEA. goToMain() then starts loading an app open ad, and a nine second
 * countdown decides when to show it and leave.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.AAEUSOFTWORDS_DilipMasterClass;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.AAEUSOFTWORDS_DilipMasterHelper;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.R;

public class AAEUSOFTWORDS_SplashActivity extends Activity {

    /**
     * Assigned only in loadInterstitial(); the countdown path relies on the application's app open
     * ad instead.
     */
    InterstitialAd interstitialAd;
    SharedPreferences pref;
    SharedPreferences.Editor myEdit;
    /**
     * Set true just before each hand-off to the start screen from the countdown and ad callbacks;
     * being static, it outlives this activity instance.
     */
    public static boolean isLoaded = false;
    /**
     * Whole seconds left in the countdown, rounded up by createTimer(); onFinish() resets it to 0.
     */
    private long secondsRemaining;

    /**
     * Ad unit and publisher ids. Each starts at "11", the same default getOnlineIds() passes to
     * getString(), so an id that is neither cached nor sent by the server keeps that value. They
     * are public static so other classes can read the ids resolved here.
     */
    public static String pubid = "11",
            motion_editor_intertial = "11",
            motion_share_intertial = "11",
            motion_chooseimg_native = "11",
            appopen="11",
            motion_start_native = "11",
            motion_exit_native = "11",
            mtion_audiocutter_banner = "11",
            mtion_creation_banner = "11",
            mtion_gallery_banner = "11",
            motion_start_intertial = "11",
            mtion_start_banner = "11",
            mtion_chooseimg_banner = "11";

    String TAG = "SplashActivity :";
    public boolean readyToPurchase = false;
    public String desc_data, care_data, ask_continue_data, learn_more, appName;
    VideoView view;
    SharedPreferences sharedPreferences;
    /**
     * Gate read by ContinueAdsProcess(); HomeScreen() and HomeScreenWithoutFinish() clear it
     * before navigating.
     */
    boolean Ad_Show = false;



    private final static String LOG_TAG = "iabv3";

    protected static final int BUY_REQUEST_CODE = 10001;

    Typeface roboto_font_type;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, and setView() sets
        // one, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setView();
        MyApplication.notshow=true;
        // mkdirs() also creates missing parent folders and returns false without failing if the
        // folder already exists, so running it on every launch is fine.
        String outPutFileFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Motion On Photo/Motion GIF/";
        File folder = new File(outPutFileFolder);
        folder.mkdirs();
        // Filter copying runs synchronously on the main thread, while the id fetch in
        // getOnlineIds() is asynchronous and ends by calling next().
        CopyFilters();
        getOnlineIds();
    }

    /**
     * Inflates the layout and starts the splash video, restarting it from the completion listener
     * so it loops. It then prepares the consent texts and the font used by
     * ShowAdMobConsentDialog().
     */
    private void setView() {
        setContentView(R.layout.aarusoftwords_activity_splash);
        appName = getApplicationContext().getString(R.string.app_name);
        view=findViewById(R.id.view);
        // The video is addressed as an app resource through an android.resource URI built from the
        // package name and a numeric resource id.
        Uri video= Uri.parse("android.resource://"+getPackageName()+"/2131623970");
        view.setVideoURI(video);
        view.start();
        view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                view.start();
            }
        });
        desc_data = "You can change your choice anytime for " + appName + " in the app settings." + "Our partners collect data and use a unique identifier on your device to show you ads.";
        care_data = "We care about your privacy & data security." + "We keep this app free by showing ads.";
        ask_continue_data = "Can we continue to use yor data to tailor ads for you?";
        learn_more = "Privacy & Policy\nHow App & our partners uses your data!";
        roboto_font_type = Typeface.createFromAsset(getAssets(), AAEUSOFTWORDS_DilipMasterHelper.font_path);
    }

    /**
     * Computes an upper-case MD5 hex of the device's ANDROID_ID. It then moves to the start screen
     * after the 3 second delay of ContinueWithoutAdsProcess().
     */
    public void DoConsentProcess() {
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceId = md5(android_id).toUpperCase();
        ContinueWithoutAdsProcess();
    }

    /**
     * Hex-encodes the MD5 digest of the string's bytes in the platform default charset, giving 32
     * lower-case hex characters for the 16-byte digest. Returns an empty string if the algorithm
     * is unavailable.
     */
    public static final String md5(final String toEncrypt) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("md5");
            digest.update(toEncrypt.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns a signed byte into the range 0-255, so byte -1 becomes
                // 255 and prints "ff" rather than "ffffffff".
                String s = Integer.toHexString(bytes[i] & 0xFF);
                // Pads to two characters per byte, so 10 gives "a" and is written as "0a"; without
                // this, bytes below 16 would shorten the string and make it ambiguous.
                while (s.length() < 2) {
                    s = "0" + s;
                }
                sb.append(s);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the custom consent dialog, applies the font and texts prepared in setView(), and
     * wires each choice. isCancelable decides whether back or an outside tap can close it.
     */
    public void ShowAdMobConsentDialog(final boolean isCancelable) {
        final Dialog dialog = new Dialog(AAEUSOFTWORDS_SplashActivity.this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.aarusoftwords_eu_consent_custom);
        dialog.setCancelable(isCancelable);

        TextView txt_appname = dialog.findViewById(R.id.eudialog_txt_appname);
        TextView txt_care = dialog.findViewById(R.id.eudialog_txt_care);
        TextView txt_askcontinue = dialog.findViewById(R.id.eudialog_txt_askcontinue);
        TextView txt_desc = dialog.findViewById(R.id.eudialog_txt_desc);

        TextView lbl_learnmore = dialog.findViewById(R.id.eudialog_lbl_learnmore);
        TextView lbl_continue = dialog.findViewById(R.id.eudialog_lbl_continue);
        TextView lbl_irrelavant = dialog.findViewById(R.id.eudialog_lbl_irrelevant);
        TextView lbl_removeads = dialog.findViewById(R.id.eudialog_lbl_removeads);
        TextView lbl_exit = dialog.findViewById(R.id.eudialog_lbl_exit);

        txt_appname.setTypeface(roboto_font_type);
        txt_care.setTypeface(roboto_font_type);
        txt_askcontinue.setTypeface(roboto_font_type);
        txt_desc.setTypeface(roboto_font_type);

        lbl_learnmore.setTypeface(roboto_font_type);
        lbl_continue.setTypeface(roboto_font_type);
        lbl_irrelavant.setTypeface(roboto_font_type);
        lbl_removeads.setTypeface(roboto_font_type);
        lbl_exit.setTypeface(roboto_font_type);

        RelativeLayout rel_continue = dialog.findViewById(R.id.eudialog_rel_continue);
        RelativeLayout rel_irrelavant = dialog.findViewById(R.id.eudialog_rel_irrelevant);
        RelativeLayout rel_removeads = dialog.findViewById(R.id.eudialog_rel_removeads);
        RelativeLayout rel_exit = dialog.findViewById(R.id.eudialog_rel_exit);

        txt_appname.setText(appName);
        txt_care.setText(care_data);
        txt_askcontinue.setText(ask_continue_data);
        txt_desc.setText(desc_data);

        lbl_learnmore.setText(learn_more);

        // The personalised and non-personalised choices differ only in their toast text; both
        // continue through ContinueWithoutAdsProcess().
        rel_continue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                AAEUSOFTWORDS_DilipMasterClass.ShowSuccessToast(AAEUSOFTWORDS_SplashActivity.this, "Thank you for continue to see personalize ads!");
                ContinueWithoutAdsProcess();
            }
        });

        rel_irrelavant.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();

                AAEUSOFTWORDS_DilipMasterClass.ShowSuccessToast(AAEUSOFTWORDS_SplashActivity.this, "Thank you for continue to see non-personalize ads!");
                ContinueWithoutAdsProcess();
            }
        });

        // Closes the dialog without scheduling any navigation.
        rel_removeads.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Exiting from the dialog ends the whole process through ExitApp().
        rel_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                ExitApp();
            }
        });

        // Hands the privacy policy link to whichever app handles ACTION_VIEW for it.
        lbl_learnmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://privacy.example/apps/privacy_policy.html")));
            }
        });

        dialog.show();
    }

    /**
     * Waits 15 seconds and navigates only if Ad_Show is true at that moment; otherwise the
     * runnable does nothing.
     */
    public void ContinueAdsProcess() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Ad_Show) {
                    HomeScreen();
                }
            }
        }, 15000);
    }

    /**
     * Fixed 3 second pause before HomeScreen(), which also finishes the splash.
     */
    public void ContinueWithoutAdsProcess() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeScreen();
            }
        }, 3000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Confirms ad removal with a toast and continues to the start screen after the same 3 second
     * delay.
     */
    public void updateTextViews() {
        Log.e("puchaselist", "");
        AAEUSOFTWORDS_DilipMasterClass.ShowSuccessToast(AAEUSOFTWORDS_SplashActivity.this, "Ads removed successfully!");
        ContinueWithoutAdsProcess();
    }

    /**
     * Opens the start screen but keeps the splash in the back stack, unlike HomeScreen().
     */
    public void HomeScreenWithoutFinish() {
        Ad_Show = false;
        Intent st = new Intent(AAEUSOFTWORDS_SplashActivity.this, AAEUSOFTWORDS_CFD_StartActivity.class);
        startActivity(st);
    }

    public void HomeScreen() {
        Ad_Show = false;
        Intent st = new Intent(AAEUSOFTWORDS_SplashActivity.this, AAEUSOFTWORDS_CFD_StartActivity.class);
        // finish() after starting the next screen removes the splash, so back from the start
        // screen does not return here.
        startActivity(st);
        finish();
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Back runs the default handling and then ends the whole process.
        ExitApp();
    }

    /**
     * Sends the task to the background, finishes the activity, then kills this app's own process,
     * so no other component of the process keeps running.
     */
    public void ExitApp() {
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Copies each file listed under the assets folder "Filters" into the hidden .Overlays/Filters
     * folder on external storage. A file that throws is logged and the loop moves on to the next.
     */
    private void CopyFilters() {
        String outPutFileFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Motion On Photo/.Overlays/Filters/";
        File folder = new File(outPutFileFolder);
        folder.mkdirs();

        AssetManager assetManager = this.getAssets();

        String[] files = null;
        try {
            files = assetManager.list("Filters");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String filename : files) {
            System.out.println("File name => " + filename);
            InputStream in;
            OutputStream out;

            try {
                in = assetManager.open("Filters" + "/" + filename);
                // A FileOutputStream created this way truncates any existing file, so each launch
                // rewrites the copies rather than appending.
                out = new FileOutputStream(outPutFileFolder + filename);
                copyFileAssets(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }
        }
    }

    /**
     * Copies in 1 KB chunks. read() returns -1 at end of stream and otherwise the count actually
     * read, so only buffer[0..read) is written. Neither stream is closed here; CopyFilters()
     * closes them.
     */
    private void copyFileAssets(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Sets the URI and starts playback again each time the activity comes to the foreground; on
     * first launch this follows setView() and starts the same video once more.
     */
    @Override
    protected void onResume() {
        super.onResume();
        view=findViewById(R.id.view);
        Uri video= Uri.parse("android.resource://"+getPackageName()+"/2131623970");
        view.setVideoURI(video);
        view.start();
    }

    /**
     * Loads the cached ids first so they are in place when offline or when the fetch fails. A
     * successful fetch overwrites only the keys it contains and then caches all thirteen values
     * again. The online and offline paths both lead to next().
     */
    private void getOnlineIds() {
        sharedPreferences = getSharedPreferences("bdcPref", MODE_PRIVATE);
        myEdit = sharedPreferences.edit();

        mtion_audiocutter_banner = sharedPreferences.getString("mtion_audiocutter_banner","11");
        mtion_creation_banner=sharedPreferences.getString("mtion_creation_banner","11");
        mtion_gallery_banner = sharedPreferences.getString("mtion_gallery_banner","11");
        mtion_start_banner=sharedPreferences.getString("mtion_start_banner","11");
        mtion_chooseimg_banner=sharedPreferences.getString("mtion_chooseimg_banner","11");
        motion_start_intertial=sharedPreferences.getString("motion_start_intertial","11");
        motion_editor_intertial=sharedPreferences.getString("motion_editor_intertial","11");
        motion_share_intertial=sharedPreferences.getString("motion_share_intertial","11");
        motion_chooseimg_native=sharedPreferences.getString("motion_chooseimg_native","11");
        motion_start_native=sharedPreferences.getString("motion_start_native","11");
        motion_exit_native=sharedPreferences.getString("motion_exit_native","11");
        appopen=sharedPreferences.getString("appopen","11");
        pubid=sharedPreferences.getString("pubid","11");


        // Without a connection the request is skipped and the cached or default ids are used as
        // they are.
        if (isNetworkAvailable()) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url("https://config.example/zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.txt")
                        .build();

                // enqueue() runs the request on OkHttp's background threads, so both callbacks
                // switch back with runOnUiThread() before next(), which shows dialogs and starts a
                // timer.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            // A status that is not a success goes on as a failed fetch.
                            onFailure(call, new IOException("Unexpected code " + response));
                        } else {

                            // Response headers are only printed to standard output.
                            Headers responseHeaders = response.headers();
                            for (int i = 0; i < responseHeaders.size(); i++) {
                                System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                            }

                            ResponseBody body = response.body();
                            // string() reads the whole body; trim() drops surrounding whitespace
                            // such as a trailing newline, which would otherwise end up in the last
                            // value.
                            String responseBody = body.string();
                            responseBody = responseBody.trim();
                            // Entries are "key$value" pairs separated by '#'
                            String[] split = responseBody.split("#");

                            // Each entry is split on '$', which is escaped because split() takes a
                            // regex in which $ is an anchor. For "pubid$X#appopen$Y" the entries
                            // are "pubid$X" and "appopen$Y", giving pubid X and appopen Y. Keys
                            // absent from the switch are ignored, and ids missing from the text
                            // keep their cached value.
                            for (int i = 0; i < split.length; i++) {

                                switch (split[i].split("\\$")[0].trim()){
                                    case "mtion_audiocutter_banner":
                                        mtion_audiocutter_banner=split[i].split("\\$")[1].trim();
                                        break;
                                    case "mtion_creation_banner":
                                        mtion_creation_banner=split[i].split("\\$")[1].trim();
                                        break;
                                    case "mtion_gallery_banner":
                                        mtion_gallery_banner=split[i].split("\\$")[1].trim();
                                        break;
                                    case "mtion_start_banner":
                                        mtion_start_banner=split[i].split("\\$")[1].trim();
                                        break;
                                    case "mtion_chooseimg_banner":
                                        mtion_chooseimg_banner=split[i].split("\\$")[1].trim();
                                        break;
                                    case "motion_start_intertial":
                                        motion_start_intertial=split[i].split("\\$")[1].trim();
                                        break;
                                    case "motion_editor_intertial":
                                        motion_editor_intertial=split[i].split("\\$")[1].trim();
                                        break;
                                    case "motion_share_intertial":
                                        motion_share_intertial=split[i].split("\\$")[1].trim();
                                        break;
                                    case "motion_chooseimg_native":
                                        motion_chooseimg_native=split[i].split("\\$")[1].trim();
                                        break;
                                    case "motion_start_native":
                                        motion_start_native=split[i].split("\\$")[1].trim();
                                        break;
                                    case "motion_exit_native":
                                        motion_exit_native=split[i].split("\\$")[1].trim();
                                        break;
                                    case "appopen":
                                        appopen=split[i].split("\\$")[1].trim();
                                        break;
                                    case "pubid":
                                        pubid=split[i].split("\\$")[1].trim();
                                        break;
                                }
                            }

                            // Every id is written back, including ones the response did not
                            // mention. commit() writes synchronously, and here it runs on the
                            // callback thread rather than the main thread.
                            myEdit.putString("mtion_audiocutter_banner", mtion_audiocutter_banner);
                            myEdit.putString("mtion_creation_banner", mtion_creation_banner);
                            myEdit.putString("mtion_gallery_banner", mtion_gallery_banner);
                            myEdit.putString("mtion_start_banner", mtion_start_banner);
                            myEdit.putString("mtion_chooseimg_banner", mtion_chooseimg_banner);
                            myEdit.putString("motion_start_intertial", motion_start_intertial);
                            myEdit.putString("motion_editor_intertial", motion_editor_intertial);
                            myEdit.putString("motion_share_intertial", motion_share_intertial);
                            Log.e("splashads",motion_editor_intertial);
                            myEdit.putString("motion_chooseimg_native", motion_chooseimg_native);
                            myEdit.putString("motion_start_native", motion_start_native);
                            myEdit.putString("motion_exit_native", motion_exit_native);
                            myEdit.putString("appopen", appopen);
                            myEdit.putString("pubid", pubid);
                            myEdit.commit();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    next();
                                }
                            });


                        }
                    }

                });
            } catch (Exception e) {
                // An exception while building or enqueuing the request falls back to the cached
                // ids.
                next();
            }


        } else {
            next();
        }
    }

    /**
     * Must run after the ids are settled, because initConsentSDK() reads pubid. The consent check
     * runs only when consent was never recorded, the device is online and ConsentSDK places the
     * user in the EEA; every branch ends in goToMain().
     */
    void next() {

        initConsentSDK(getApplicationContext());

        if (!isConsentDone()) {
            if (isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(getApplicationContext())) {

                // When the result arrives, setPref() records the check so later launches skip it,
                // the builder's dialog is dismissed, and the flow continues.
                consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                    @Override
                    public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                        setPref();
                        ConsentSDK.Builder.dialog.dismiss();

                        goToMain();
                    }
                });

            } else {
                goToMain();
            }
        } else
            goToMain();
    }


    /**
     * Starts loading an app open ad only if none is already available, then gives it up to nine
     * seconds through createTimer().
     */
    private void goToMain() {
        if (!((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
            ((MyApplication) getApplication()).appOpenAdManager.loadAd(this);
        }
        createTimer(9);
    }

    /**
     * Counts down secs seconds, ticking once per second. From the first tick with fewer than seven
     * seconds left, it leaves at once when offline, or shows the app open ad as soon as one is
     * available and leaves when the ad completes. Otherwise it keeps waiting until onFinish().
     */
    private void createTimer( long secs) {

        CountDownTimer countDownTimer =
                new CountDownTimer( (secs * 1000), 1000) {

                    public void onTick(long millisUntilFinished)
                    {
                        // Rounds up to whole seconds: with 5400 ms left, 5400/1000 = 5 plus 1
                        // gives 6, which passes the < 7 test. With 9 seconds in total, the test
                        // first passes once less than 6000 ms remain, about three seconds in.
                        secondsRemaining = ((millisUntilFinished / 1000) + 1);

                        if (secondsRemaining<7 &&  !isNetworkAvailable())
                        {
                            isLoaded = true;
                            startActivity(new Intent(AAEUSOFTWORDS_SplashActivity.this, AAEUSOFTWORDS_CFD_StartActivity.class));
                            finish();
                            // cancel() stops further ticks, so the start screen is not opened
                            // again from a later tick.
                            cancel();
                        }

                        else
                        if (secondsRemaining<7 && ((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
                            Application application = getApplication();
                            if (application instanceof MyApplication) {
                                ((MyApplication) application).showAdIfAvailable(
                                        AAEUSOFTWORDS_SplashActivity.this,
                                        new MyApplication.OnShowAdCompleteListener() {
                                            @Override
                                            public void onShowAdComplete() {
                                                isLoaded = true;
                                                startActivity(new Intent(AAEUSOFTWORDS_SplashActivity.this, AAEUSOFTWORDS_CFD_StartActivity.class));
                                                finish();
                                            }
                                        });
                                // The timer is cancelled right after the ad is requested;
                                // navigation then waits for onShowAdComplete().
                                cancel();
                            }
                            else
                            {
                                isLoaded = true;
                                startActivity(new Intent(AAEUSOFTWORDS_SplashActivity.this, AAEUSOFTWORDS_CFD_StartActivity.class));
                                finish();
                                cancel();
                            }
                        }


                    }

                    // Reached only when no tick has left earlier. It hands off to
                    // showAdIfAvailable() without checking isAdAvailable(), and moves on only from
                    // its completion callback.
                    public void onFinish()
                    {
                        secondsRemaining = 0;
                        Application application = getApplication();
                        if (application instanceof MyApplication) {
                            ((MyApplication) application).showAdIfAvailable(
                                    AAEUSOFTWORDS_SplashActivity.this,
                                    new MyApplication.OnShowAdCompleteListener() {
                                        @Override
                                        public void onShowAdComplete() {
                                            isLoaded = true;
                                            startActivity(new Intent(AAEUSOFTWORDS_SplashActivity.this, AAEUSOFTWORDS_CFD_StartActivity.class));
                                            finish();
                                        }
                                    });

                        }
                        else
                        {
                            isLoaded = true;
                            startActivity(new Intent(AAEUSOFTWORDS_SplashActivity.this, AAEUSOFTWORDS_CFD_StartActivity.class));
                            finish();
                        }

                    }
                };
        countDownTimer.start();
    }

    /**
     * Loads an interstitial with the start interstitial id and shows it as soon as it loads;
     * closing it or a failed load opens the start screen. The request comes from
     * ConsentSDK.getAdRequest() rather than a plain AdRequest builder.
     */
    @SuppressLint("MissingPermission")
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(motion_start_intertial);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(AAEUSOFTWORDS_SplashActivity.this, AAEUSOFTWORDS_CFD_StartActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError i) {

                Log.e("checkads", "notloaddddadsss:" + i);
                Intent intent = new Intent(AAEUSOFTWORDS_SplashActivity.this, AAEUSOFTWORDS_CFD_StartActivity.class);
                startActivity(intent);
                finish();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(AAEUSOFTWORDS_SplashActivity.this, AAEUSOFTWORDS_CFD_StartActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 3000);

            }

            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });

        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        interstitialAd.loadAd(adRequest);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo() returns null when there is no default network, which counts as
        // offline here.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private ConsentSDK consentSDK;

    /**
     * Built with the current pubid, so running it before the fetch settles would use the cached or
     * default id.
     */
    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link)) // Add your privacy policy url
                .addPublisherId(pubid)
                .build();


    }

    /**
     * Marks consent as handled in the "consentpreff" file; apply() writes in the background.
     */
    void setPref() {
        SharedPreferences preferences = getSharedPreferences("consentpreff", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    /**
     * Defaults to false, so a fresh install or cleared app data goes through the consent check in
     * next().
     */
    boolean isConsentDone() {
        return getSharedPreferences("consentpreff", Context.MODE_PRIVATE)
                .getBoolean("isDone", false);

    }
}
