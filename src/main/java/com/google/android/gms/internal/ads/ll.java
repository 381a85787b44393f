/*
 * Runs as a task that only calls a() on the qe it was built with.
 */
package com.google.android.gms.internal.ads;

final class ll implements Runnable {
    final ml d;
    final qe c;

    ll(ml d, qe c) {
        this.d = d;
        this.c = c;
    }

    @Override
    public final void run() {
        this.c.a();
    }
}
