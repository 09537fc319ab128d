/*
 * Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): only the members
 * the app calls. Every load answers "no fill" to its listener on the main thread after the call returns.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
