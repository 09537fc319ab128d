/*
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): only the members the
 * app calls. Every load answers "no fill" to its listener on the main thread after the call returns.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
