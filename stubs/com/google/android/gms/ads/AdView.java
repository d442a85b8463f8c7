// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView): a banner view that never gets
// an ad and reports "no fill" to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Destroys the banner. */
    public void destroy() {
    }

    /** Loads an ad for the request; the listener set by then hears that none came. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailedToLoad(LoadAdError.NO_FILL);
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
