// Stand-in for Google Mobile Ads' load error (com.google.android.gms.ads.LoadAdError).
package com.google.android.gms.ads;

public class LoadAdError {
    /** The only answer this stand-in gives: there is no ad to show. */
    public static final LoadAdError NO_FILL = new LoadAdError(3, "No fill");

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
