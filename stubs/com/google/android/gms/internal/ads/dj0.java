/* Stand-in for a Google Mobile Ads internal type (no registry serves it): only the members that
 * l11.java and ll.java use. */
package com.google.android.gms.internal.ads;

import android.content.Context;

public class dj0 {
    public final Context context;
    public final String adUnitId;

    public dj0(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }
}
