package app.ads;

import android.content.Context;

import res.StringIds;

/**
 * Names the ad network (and platform flavour) this build serves: AdBannerView picks its banner
 * layout and ad ids by it, PrintJob names Android print jobs with it, and screens compare it to
 * their flavour values.
 */
public class AdNetworkResolver {

    public String getAdNetwork(Context context) {
        return context.getString(StringIds.adNetworkMain);
    }

    public String resolve(Context context) {
        return getAdNetwork(context);
    }
}
