// Stand-in for Facebook Audience Network (com.facebook.ads): why an ad did not load.
package com.facebook.ads;

public class AdError {
    /** The only answer this stand-in gives: there is no ad to show. */
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
