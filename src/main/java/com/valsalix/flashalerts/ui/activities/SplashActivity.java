/*
 * A splash screen that applies the saved language, or on first run the device's language, and
 * starts a blinking animation. It preloads an interstitial when online and re-enables the
 * notification listener if it is stopped and access is granted. After 500 ms it either shows an
 * available app-open ad and opens MainActivity when that ad finishes, or requests an ad and opens
 * MainActivity after 3.5 seconds. Any exception opens MainActivity at once.
 */
package com.valsalix.flashalerts.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.animation.AnimationUtils;

import com.valsalix.flashalerts.App;
import com.valsalix.flashalerts.R;
import com.valsalix.flashalerts.services.NotificationService;
import com.valsalix.flashalerts.ultis.AppOpenManager;
import com.valsalix.flashalerts.ultis.ConnectivityUtils;
import com.valsalix.flashalerts.ultis.AppDataPrefs;

import java.util.Locale;

import ads.AdManager;
import notificationaccess.NotificationListenerHelper;

public class SplashActivity extends Activity {

    private void checkAdsThenNavigate() {
        try {
            Application app = getApplication();
            if (!(app instanceof App)) {
                // Not running in our App; navigate immediately
                navigateToMain();
                return;
            }

            AppOpenManager manager = ((App) app).appOpenManager;

            if (!manager.isAdAvailable()) {
                // Try to load ad and wait 3.5 seconds
                manager.loadAd();

                // Ticks do nothing; only onFinish at 3500 ms matters, and it navigates whether or
                // not the requested ad has loaded.
                new CountDownTimer(3500, 1000) {
                    @Override
                    public void onTick(long l) {}

                    @Override
                    public void onFinish() {
                        navigateToMain();
                    }
                }.start();
            } else {
                // MainActivity opens only once the ad flow reports it is finished.
                manager.showAdIfAvailable(this, new AppOpenManager.FullScreenCallback() {
                    @Override
                    public void onFinished() {
                        navigateToMain();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            navigateToMain();
        }
    }

    private void navigateToMain() {
        // A splash the user has already left starts nothing.
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }



    public void applyLanguage() {
        // Index 0 maps to en, 1 to pt, and any other value to vi.
        int lType = AppDataPrefs.getInstance(this).getLanguageIndex();

        String language = "";

        if (lType == 0) {
            language = "en";
        }else if (lType == 1) {
            language = "pt";
        }else  {
            language = "vi";
        }

        // On first run the device language replaces the stored choice; the index is saved only for
        // vi (2) or pt (1), so e.g. fr is applied this time but leaves the stored index unchanged.
        if (AppDataPrefs.getInstance(this).isFirstRunApp()) {
            language = Locale.getDefault().getLanguage();

            if (language.equalsIgnoreCase("vi")) {
                AppDataPrefs.getInstance(this).setLanguageIndex(2);
            }

            if (language.equalsIgnoreCase("pt")) {
                AppDataPrefs.getInstance(this).setLanguageIndex(1);
            }
        }

        Locale locale = new Locale(language);

        Resources res = getResources();

        DisplayMetrics dm = res.getDisplayMetrics();

        Configuration conf = res.getConfiguration();

        // The changed locale takes effect for resources loaded afterwards, which is why onCreate
        // calls applyLanguage before setContentView.
        conf.locale = locale;

        res.updateConfiguration(conf, dm);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLanguage();
        setContentView(R.layout.activity_splashscreen);
        findViewById(R.id.ic_flash_effect).startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
        if (ConnectivityUtils.isNetworkConnected(this)) {
            AdManager.getInstance().loadInterstitial(this, getString(R.string.admob_home_noti_apps_interstitial_id));
        }
        if (!NotificationListenerHelper.isServiceRunning(NotificationService.class, this) && NotificationListenerHelper.hasNotificationAccess(this)) {
            NotificationListenerHelper.enableListener(this);
        }

        // The ad check and navigation start 500 ms after onCreate rather than inside it.
        new Handler().postDelayed(() -> {
            checkAdsThenNavigate();
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
