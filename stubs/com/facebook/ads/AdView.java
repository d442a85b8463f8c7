// Stand-in for Facebook Audience Network (com.facebook.ads): a banner view that never gets an ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public LoadAdConfig buildLoadAdConfig() {
        return new LoadAdConfig();
    }

    public void loadAd() {
        loadAd(new LoadAdConfig());
    }

    public void loadAd(LoadAdConfig config) {
        config.reportNoFill(this);
    }

    public void destroy() {
    }
}
