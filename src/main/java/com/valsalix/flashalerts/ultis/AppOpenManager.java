package com.valsalix.flashalerts.ultis;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.valsalix.flashalerts.App;
import com.valsalix.flashalerts.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Tracks the most recently started or resumed activity and holds at most one loaded app open ad,
 * which counts as usable for four hours after it loaded.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    public interface FullScreenCallback{
        void onFinished();
    }

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final App app;
    private Activity currentActivity;

    /**
     * Static, so every instance of this class shares the showing flag.
     */
    private static boolean isShowingAd;

    /**
     * Stays zero until the first successful load. It is only read together with a non-null
     * appOpenAd.
     */
    private long loadTime = 0;

    public AppOpenManager(App app) {
        this.app = app;
        this.app.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }
    /**
     * Example: for 4 hours the limit is 4 * 3,600,000 = 14,400,000 ms since loadTime.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Does nothing while a fresh ad is held, so repeated calls do not stack requests.
     * currentActivity must be non-null here because its string resource supplies the ad unit id.
     */
    public void loadAd() {
        if (isAdAvailable()) {
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

            /**
             * Called when an app open ad has loaded.
             *
             * @param ad the loaded app open ad.
             */
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                // Set with the ad, so the four-hour window starts when loading completes.
                loadTime = (new Date()).getTime();
            }

            /**
             * Called when an app open ad has failed to load.
             *
             * @param loadAdError the error.
             */
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }

        };
        AdRequest request = createAdRequest();
        AppOpenAd.load(this.app, currentActivity.getString(R.string.admob_app_open_ad_id), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    /**
     * The ad is shown on currentActivity. The callback runs after dismissal or a failure to show;
     * when no ad can be shown it is never called and a load starts instead.
     */
    public void showAdIfAvailable(final Activity activity, FullScreenCallback callback) {
        // If the app open ad is already showing or not available yet, load a new ad instead.
        if (isShowingAd || !isAdAvailable()) {
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();
            return;
        }

        Log.d("AppOpenManager", "Will show ad.");
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null;
                        // Reset before the callback and the reload, so a later showAdIfAvailable
                        // call is not blocked.
                        isShowingAd = false;
                        callback.onFinished();
                        loadAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // An ad that failed to show is dropped, so the next attempt loads a new one.
                        appOpenAd = null;
                        callback.onFinished();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Becomes true only once the ad is on screen, so calls made before that
                        // are not blocked by it.
                        isShowingAd = true;
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(currentActivity);

    }

/** ActivityLifecycleCallback methods. */
@Override
public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

@Override
public void onActivityStarted(Activity activity) {
    // Both start and resume update currentActivity, so it follows the foreground activity.
    currentActivity = activity;
}

@Override
public void onActivityResumed(Activity activity) {
    currentActivity = activity;
}

@Override
public void onActivityStopped(Activity activity) {}

@Override
public void onActivityPaused(Activity activity) {}

@Override
public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

@Override
public void onActivityDestroyed(Activity activity) {
    // Cleared only when currentActivity itself is destroyed, so a screen already in front keeps it.
    if (currentActivity == activity) {
        currentActivity = null;
    }
}

/** LifecycleObserver method that logs when the app moves to the foreground. */
@OnLifecycleEvent(Lifecycle.Event.ON_START)
public void onStart() {
    Log.d("AppOpenManager", "onStart");
}
}
