// Stand-in for Facebook Audience Network (com.facebook.ads): an interstitial that never loads.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public LoadAdConfig buildLoadAdConfig() {
        return new LoadAdConfig();
    }

    public void loadAd(LoadAdConfig config) {
        config.reportNoFill(this);
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing loaded, so nothing shows. */
    public boolean show() {
        return false;
    }
}
