/*
 * Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): only the members
 * the app calls. Every load answers "no fill" to its listener on the main thread after the call returns.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {
    private Listener listener;

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        final Listener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    current.onAdError(new AdError());
                }
            });
        }
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
