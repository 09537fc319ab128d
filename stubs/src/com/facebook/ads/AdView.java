/*
 * Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): only the members
 * the app calls. Every load answers "no fill" to its listener on the main thread after the call returns.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A plain view that shows nothing and takes no room. */
public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public LoadConfig.Builder<AdListener> buildLoadAdConfig() {
        return new LoadConfig.Builder<AdListener>();
    }

    public void loadAd() {
        loadAd(new LoadConfig<AdListener>(null));
    }

    public void loadAd(LoadConfig<AdListener> config) {
        config.noFill(this);
    }

    @Override
    public void destroy() {
    }
}
