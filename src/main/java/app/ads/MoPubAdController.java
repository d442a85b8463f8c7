package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.MobileAds;

import app.billing.BillingHelper;
import app.billing.FeatureEntitlements;
import app.logging.ErrorLogger;
import app.store.SettingsManager;
import res.IdRes;
import res.StringIds;

/**
 * The tertiary ad provider. Its SDK is started by initSdks; it offers no ad formats of its own, so
 * a banner or print interstitial comes from the networks stored under the primary and secondary
 * network keys, with the same fallback flags as GoogleAdHelper and FacebookAdHelper. Nothing
 * loads for a user with any purchase.
 */
public class MoPubAdController extends AdClickableBase {

    private final Activity activity;
    private final Context context;
    private final BillingHelper adConfig;
    private final boolean fallbackEnabled;
    private final boolean bannerFallbackEnabled;
    private final boolean secondaryFallbackFlag;
    private final ErrorLogger errorReporter;
    private GoogleAdHelper googleAd;
    private FacebookAdHelper facebookAd;

    public MoPubAdController(Activity activity, Context context, BillingHelper adConfig, boolean fallbackEnabled, boolean bannerFallbackEnabled, boolean secondaryFallbackFlag) {
        this.activity = activity;
        this.context = context;
        this.adConfig = adConfig;
        this.fallbackEnabled = fallbackEnabled;
        this.bannerFallbackEnabled = bannerFallbackEnabled;
        this.secondaryFallbackFlag = secondaryFallbackFlag;
        errorReporter = new ErrorLogger(context);
    }

    public void initSdks() {
        MobileAds.initialize(activity, initializationStatus -> {
        });
    }

    private boolean adsSuppressed() {
        return new FeatureEntitlements(context, adConfig.getSubscriptionItems(), adConfig.takeInAppItems()).hasAnyFeature();
    }

    public boolean loadBanner() {
        try {
            if (adsSuppressed()) {
                activity.findViewById(IdRes.bannerRoot).setVisibility(View.GONE);
                return true;
            }
            fallBack(true);
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.moPubNetwork), context.getString(StringIds.bannerLoadError), e.getMessage());
            return false;
        }
        return true;
    }

    public void loadPrintInterstitial() {
        try {
            if (!adsSuppressed())
                fallBack(false);
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.moPubNetwork), context.getString(StringIds.printInterstitialError), e.getMessage());
        }
    }

    /**
     * Like the other providers' edit interstitials, this one has no fallback: with no ad,
     * showInterstitial navigates at once.
     */
    public void loadEditInterstitial() {
    }

    private void fallBack(boolean banner) {
        SettingsManager settingsFile = new SettingsManager(context);
        if (fallbackEnabled)
            loadFrom(settingsFile.getSetting(context.getString(StringIds.primaryAdNetworkKey)), true, banner);
        if (secondaryFallbackFlag)
            loadFrom(settingsFile.getSetting(context.getString(StringIds.secondaryAdNetworkKey)), false, banner);
    }

    private void loadFrom(String network, boolean chain, boolean banner) {
        if (context.getString(StringIds.googleNetwork).equals(network)) {
            googleAd = new GoogleAdHelper(activity, context, adConfig, false, chain);
            if (banner) googleAd.loadBanner();
            else googleAd.loadPrintInterstitial();
        } else if (context.getString(StringIds.facebookNetwork).equals(network)) {
            facebookAd = new FacebookAdHelper(activity, context, adConfig, false, bannerFallbackEnabled, chain);
            if (banner) facebookAd.loadBanner();
            else facebookAd.loadPrintInterstitial();
        }
    }

    /**
     * Shows no interstitial of its own: the intent starts at once and the activity finishes.
     */
    public void showInterstitial(Intent intent) {
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public boolean destroyAds() {
        boolean destroyed = true;
        if (googleAd != null) destroyed = googleAd.destroyBanner();
        if (facebookAd != null) destroyed = facebookAd.destroyBanner() && destroyed;
        return destroyed;
    }
}
