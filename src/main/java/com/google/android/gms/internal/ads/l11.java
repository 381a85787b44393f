/*
 * Builds a new dj0 on each a() call, taking the Context from provider b and the f value from the
 * km2 that provider c yields.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class l11 implements ro3<dj0> {
    private final z01 a;

    private final ep3<Context> b;

    private final ep3<km2> c;

    public l11(z01 a, ep3<Context> b, ep3<km2> c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final dj0 a() {
        Context context = ((rn2) this.b).b();
        km2 config = ((j61) this.c).b();
        return new dj0(context, config.f);
    }
}
