/*
 * Application subclass that owns one AppOpenAdManager for the whole process. The manager holds at
 * most one loaded app-open ad plus a loading flag, so overlapping load calls are dropped. Showing
 * an ad hooks its dismiss callback, which clears the ad, calls the caller's listener and starts
 * loading the next ad.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity;

import android.app.Activity;
import android.content.Context;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.classes.AppHelper;

/**
 * The application: keeps the app-open ad, which the splash loads and shows before the start screen.
 */
public class MyApplication extends AppHelper {

    /**
     * Screens set this to keep the app-open ad away while they run.
     */
    public static boolean notshow = false;
    /**
     * Created in onCreate, so it is null until the application's onCreate has run.
     */
    public AppOpenAdManager appOpenAdManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenAdManager = new AppOpenAdManager();
    }

    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    public class AppOpenAdManager {
        private AppOpenAd appOpenAd = null;
        private boolean isLoadingAd = false;

        public boolean isAdAvailable() {
            return appOpenAd != null;
        }

        public void loadAd(Context context) {
            // If a load is in flight or an ad is already held, the call does nothing, so at most
            // one request runs at a time.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            isLoadingAd = true;
            // The ad unit id comes from a static field of the splash activity, and the request
            // comes from ConsentSDK.
            AppOpenAd.load(context, AAEUSOFTWORDS_SplashActivity.appopen, ConsentSDK.getAdRequest(context),
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoadingAd = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // The ad stays null, so the next loadAd call tries again.
                            isLoadingAd = false;
                        }
                    });
        }

        /**
         * Without a loaded ad the listener is called at once, so the caller moves on.
         */
        public void showAdIfAvailable(final Activity activity, final OnShowAdCompleteListener onShowAdCompleteListener) {
            if (!isAdAvailable()) {
                onShowAdCompleteListener.onShowAdComplete();
                return;
            }
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Cleared before the listener runs, so a show call made from the listener
                    // finds no ad and does not reuse the one just dismissed.
                    appOpenAd = null;
                    onShowAdCompleteListener.onShowAdComplete();
                    // Preloads the next ad, using the activity as its context.
                    loadAd(activity);
                }
            });
            appOpenAd.show(activity);
        }
    }
}
