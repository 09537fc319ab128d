/*
 * Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): only the members
 * the app calls. Every load answers "no fill" to its listener on the main thread after the call returns.
 */
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;

    public int getErrorCode() {
        return NO_FILL_ERROR_CODE;
    }

    public String getErrorMessage() {
        return "No fill";
    }

    @Override
    public String toString() {
        return getErrorCode() + " " + getErrorMessage();
    }
}
