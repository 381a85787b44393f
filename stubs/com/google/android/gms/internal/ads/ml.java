/* Stand-in for a Google Mobile Ads internal type (no registry serves it): only the members that
 * l11.java and ll.java use. */
package com.google.android.gms.internal.ads;

public class ml {
}
