/*
 * Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): only the members
 * the app calls. Every load answers "no fill" to its listener on the main thread after the call returns.
 */
package com.facebook.ads;

import android.view.View;

import java.util.List;

/** A native ad is never filled here, so no instance ever reaches the app. */
public abstract class NativeAd implements Ad {
    public abstract void unregisterView();

    public abstract String getAdvertiserName();

    public abstract String getAdSocialContext();

    public abstract boolean hasCallToAction();

    public abstract String getAdCallToAction();

    public abstract String getAdBodyText();

    public abstract void registerViewForInteraction(View view, MediaView mediaView, MediaView adIcon, List<View> clickableViews);
}
