/*
 * Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): only the members
 * the app calls. Every load answers "no fill" to its listener on the main thread after the call returns.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A plain view that shows nothing. */
public class AdOptionsView extends View {
    public AdOptionsView(Context context, NativeAd nativeAd, View nativeAdLayout) {
        super(context);
    }
}
