/* Stand-in for Google Mobile Ads (not served by any registry here): no ad server exists, so every
 * load answers with a blank ad. Only the members this app calls. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
