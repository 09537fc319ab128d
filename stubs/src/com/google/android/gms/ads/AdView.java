/*
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): only the members the
 * app calls. Every load answers "no fill" to its listener on the main thread after the call returns.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A plain view that shows nothing and takes no room. */
public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final AdListener current = listener;
        if (current != null) {
            AdRequest.post(new Runnable() {
                public void run() {
                    current.onAdFailedToLoad(new LoadAdError());
                }
            });
        }
    }
}
