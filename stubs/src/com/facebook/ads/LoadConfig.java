/*
 * Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): only the members
 * the app calls. Every load answers "no fill" to its listener on the main thread after the call returns.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** The load configuration that buildLoadAdConfig() builds: it carries the listener. */
public class LoadConfig<L extends AdListener> {
    final L listener;

    LoadConfig(L listener) {
        this.listener = listener;
    }

    /** Answers "no fill" to the listener, if any, on the main thread after the call returns. */
    void noFill(final Ad ad) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onError(ad, new AdError());
                }
            });
        }
    }

    public static class Builder<L extends AdListener> {
        private L listener;

        public Builder<L> withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig<L> build() {
            return new LoadConfig<L>(listener);
        }
    }
}
