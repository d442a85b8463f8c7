// Stand-in for Facebook Audience Network (com.facebook.ads): the options of one ad load.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdConfig {
    private AdListener listener;

    public LoadAdConfig withAdListener(AdListener listener) {
        this.listener = listener;
        return this;
    }

    public LoadAdConfig build() {
        return this;
    }

    /** No network serves ads here: the listener hears "no fill" later on the main thread. */
    void reportNoFill(Ad ad) {
        final AdListener target = listener;
        if (target != null)
            new Handler(Looper.getMainLooper()).post(() -> target.onError(ad, AdError.NO_FILL));
    }
}
