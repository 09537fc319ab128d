/*
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): only the members the
 * app calls. Every load answers "no fill" to its listener on the main thread after the call returns.
 */
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    final Bundle extras;

    AdRequest(Bundle extras) {
        this.extras = extras;
    }

    /** Runs a listener call on the main thread, after the current call has returned. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            extras.putAll(networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
