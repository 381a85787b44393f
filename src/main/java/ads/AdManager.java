/*
 * Loads and shows full-screen interstitial ads, and places banner or medium-rectangle ads into an
 * activity's lrAds container, using the Google Mobile Ads SDK. One shared instance keeps the
 * interstitial between calls. loadInterstitial fills it, isInterstitialReady reports it, and
 * showInterstitial takes it out. Each loaded ad is therefore shown at most once, and a later load
 * can fetch a new one.
 */
package ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.valsalix.flashalerts.R;

/**
 * Holds at most one loaded interstitial, and fills an activity's lrAds container with banner and
 * native ads.
 */
public class AdManager {
    private static AdManager instance;
    private InterstitialAd interstitialAd;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void loadInterstitial(Activity activity, String adUnitId) {
        // An ad already held is kept, and no new request is made until showInterstitial has taken
        // it.
        if (interstitialAd != null) {
            return;
        }
        InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failed load leaves nothing held, so isInterstitialReady stays false and the
                // next loadInterstitial asks again.
                interstitialAd = null;
            }
        });
    }

    public boolean isInterstitialReady() {
        return interstitialAd != null;
    }

    /**
     * Shows the loaded interstitial; onClosed runs when it is dismissed or fails to show.
     */
    public void showInterstitial(Activity activity, Runnable onClosed) {
        // Requires a loaded ad, as isInterstitialReady reports, because ad is dereferenced below.
        // The field is cleared before showing, so the same ad is never shown twice.
        InterstitialAd ad = interstitialAd;
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                onClosed.run();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                onClosed.run();
            }
        });
        ad.show(activity);
    }

    public void loadBannerAd(Activity activity, String adUnitId) {
        loadInto(activity, adUnitId, AdSize.BANNER);
    }

    public void loadNativeAd(Activity activity, String adUnitId) {
        loadInto(activity, adUnitId, AdSize.MEDIUM_RECTANGLE);
    }

    private void loadInto(Activity activity, String adUnitId, AdSize size) {
        ViewGroup container = activity.findViewById(R.id.lrAds);
        AdView adView = new AdView(activity);
        adView.setAdSize(size);
        adView.setAdUnitId(adUnitId);
        // Clearing the container first keeps exactly one ad view in it, so a banner loaded after a
        // native ad replaces it rather than stacking.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
