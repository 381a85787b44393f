/* Stand-in for a Google Mobile Ads internal type (no registry serves it): only the members that
 * l11.java and ll.java use. */
package com.google.android.gms.internal.ads;

public class j61 implements ep3<km2> {
    private final km2 config;

    public j61(km2 config) {
        this.config = config;
    }

    public km2 b() {
        return config;
    }
}
