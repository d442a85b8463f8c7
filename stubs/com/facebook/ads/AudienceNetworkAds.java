// Stand-in for Facebook Audience Network (com.facebook.ads): SDK start-up. Nothing to start here.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
