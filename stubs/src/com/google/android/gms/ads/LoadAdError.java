/*
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): only the members the
 * app calls. Every load answers "no fill" to its listener on the main thread after the call returns.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    public int getCode() {
        return AdRequest.ERROR_CODE_NO_FILL;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + getCode() + ", message=No fill.}";
    }
}
