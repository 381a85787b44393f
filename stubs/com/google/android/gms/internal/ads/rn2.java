/* Stand-in for a Google Mobile Ads internal type (no registry serves it): only the members that
 * l11.java and ll.java use. */
package com.google.android.gms.internal.ads;

import android.content.Context;

public class rn2 implements ep3<Context> {
    private final Context context;

    public rn2(Context context) {
        this.context = context;
    }

    public Context b() {
        return context;
    }
}
