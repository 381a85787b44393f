/* Stand-in for Google Mobile Ads (not served by any registry here): no ad server exists, so every
 * load answers with a blank ad. Only the members this app calls. */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
