package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import app.billing.BillingHelper;
import app.billing.FeatureEntitlements;
import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.store.SettingsManager;
import res.IdRes;
import res.StringIds;

/**
 * Wraps a Facebook Audience Network banner plus edit and print interstitials for the host
 * activity. All view lookups and navigation go through the activity passed in, not through this
 * object.
 */
public class FacebookAdHelper extends Activity {

    /**
     * Every analytics event in this class is logged only while this is true. It starts false.
     */
    boolean notifyUser = false;

    private ErrorLogger errorReporter;
    private AnalyticsTracker eventTracker;
    private BillingHelper adConfig;
    private Context context;
    private Activity activity;
    private AdView facebookBanner;
    private InterstitialAd facebookInterstitial;
    /**
     * Set true by an interstitial load error or by an exception during loading, and reset by a
     * successful load. While it is true, showInterstitialThen navigates without showing an ad.
     */
    private boolean interstitialLoadFailed;
    /**
     * Held between show() and the dismissal callback, which is what actually starts it.
     */
    private Intent pendingIntent;
    private boolean fallbackEnabled;
    private boolean bannerFallbackEnabled;
    private boolean secondaryFallbackFlag;
    private String bannerPlacementId;
    private String editInterstitialPlacementId;
    private String printInterstitialPlacementId;
    /**
     * Set only by loadEditInterstitial for users with a premium feature. loadPrintInterstitial
     * returns early without touching it.
     */
    private boolean adsSuppressed;
    private LinearLayout bannerHolder;
    private RelativeLayout bannerRoot;

    /**
     * fallbackEnabled lets a banner or print-interstitial error try the network stored under the
     * primary key. secondaryFallbackFlag does the same for the secondary key. Both can fire on one
     * error.
     */
    public FacebookAdHelper(Activity activity, Context context, BillingHelper adConfig, boolean fallbackEnabled, boolean bannerFallbackEnabled, boolean secondaryFallbackFlag) {
        this.activity = activity;
        this.context = context;
        this.adConfig = adConfig;
        this.secondaryFallbackFlag = secondaryFallbackFlag;
        this.fallbackEnabled = fallbackEnabled;
        this.bannerFallbackEnabled = bannerFallbackEnabled;
        errorReporter = new ErrorLogger(context);
        eventTracker = new AnalyticsTracker(context);

        AdBannerView adCfg = new AdBannerView(context);
        bannerPlacementId = adCfg.getFacebookBannerId();
        printInterstitialPlacementId = adCfg.getFacebookInterstitialPrintId();
        editInterstitialPlacementId = adCfg.getFacebookInterstitialEditId();

        // Banner views are looked up only when none of the three ids equals the unset placeholder
        // string. Otherwise facebookBanner, bannerHolder and bannerRoot stay null, and later
        // banner calls end in their catch blocks.
        if (!bannerPlacementId.equals(context.getString(StringIds.placementIdUnset)) && !editInterstitialPlacementId.equals(context.getString(StringIds.placementIdUnset)) && !printInterstitialPlacementId.equals(context.getString(StringIds.placementIdUnset))) {
            try {
                bannerRoot = activity.findViewById(IdRes.bannerRoot);
                bannerHolder = activity.findViewById(IdRes.bannerHolder);
                // A 50dp-high banner is created here but only attached to the layout by
                // loadBanner.
                facebookBanner = new AdView(context, bannerPlacementId, AdSize.BANNER_HEIGHT_50);
            } catch (Exception e) {
                errorReporter.logError(context.getString(StringIds.facebookAdsTag), context.getString(StringIds.bannerSetupError), e.getMessage());
            }
        }
    }

    /**
     * Destroy Facebook Banner
     */
    public boolean destroyBanner() {
        // Hides only bannerHolder, not bannerRoot. Returns false when anything here throws,
        // including when the constructor left the fields null.
        try {
            facebookBanner.destroy();
            bannerHolder.setVisibility(View.GONE);
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.facebookAdsTag), context.getString(StringIds.bannerSetupError), e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Initialize and show Facebook Banner on screen
     */
    public boolean loadBanner() {
        try {
            // Any subscription or in-app feature suppresses the banner entirely.
            FeatureEntitlements premiumFeatures = new FeatureEntitlements(context, adConfig.getSubscriptionItems(), adConfig.takeInAppItems());
            if (!premiumFeatures.hasAnyFeature()) {
                // Each call adds the same AdView to the holder, so this is meant to run once per
                // helper.
                bannerHolder.addView(facebookBanner);
                facebookBanner.loadAd();
                AdListener adListener = new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        bannerHolder.setVisibility(View.GONE);

                        SettingsManager settingsFile = new SettingsManager(context);
                        // The Google helper is built with fallback off and the secondary flag on.
                        // If it also fails, it only tries the secondary network and never returns
                        // to the primary.
                        if (fallbackEnabled) {
                            if (settingsFile.getSetting(context.getString(StringIds.primaryAdNetworkKey)).equals(context.getString(StringIds.moPubNetwork))) {
                                MoPubAdController moPubObject = new MoPubAdController(activity, context, adConfig, false, bannerFallbackEnabled, true);
                                moPubObject.loadBanner();
                            }
                            if (settingsFile.getSetting(context.getString(StringIds.primaryAdNetworkKey)).equals(context.getString(StringIds.googleNetwork))) {
                                GoogleAdHelper googleAdObject = new GoogleAdHelper(activity, context, adConfig, false, true);
                                googleAdObject.loadBanner();
                            }
                        }
                        // Helpers created here get both flags false, so the chain stops after
                        // them. When the secondary network is MoPub, nothing is loaded for the
                        // banner.
                        if (secondaryFallbackFlag) {
                            if (settingsFile.getSetting(context.getString(StringIds.secondaryAdNetworkKey)).equals(context.getString(StringIds.moPubNetwork))) {
                                // no MoPub fallback for the secondary banner
                            }
                            if (settingsFile.getSetting(context.getString(StringIds.secondaryAdNetworkKey)).equals(context.getString(StringIds.googleNetwork))) {
                                GoogleAdHelper googleAdObject = new GoogleAdHelper(activity, context, adConfig, false, false);
                                googleAdObject.loadBanner();
                            }
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        bannerHolder.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        AnalyticsTracker eventTracker = new AnalyticsTracker(context);
                        if (notifyUser)
                            eventTracker.logEvent(null, context.getString(StringIds.facebookAdsTag), context.getString(StringIds.printAdEvent), null, context.getString(StringIds.adClickedEvent), true);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };

                facebookBanner.loadAd(facebookBanner.buildLoadAdConfig().withAdListener(adListener).build());
            } else {
                // Premium users lose the whole banner root, not just the holder.
                bannerRoot.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.facebookAdsTag), context.getString(StringIds.bannerLoadError), e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Load Facebook Interstitial on screen
     */
    public void loadEditInterstitial() {
        try {
            FeatureEntitlements premiumFeatures = new FeatureEntitlements(context, adConfig.getSubscriptionItems(), adConfig.takeInAppItems());
            // Recording suppression lets showInterstitialThen go straight to the next screen.
            if (premiumFeatures.hasAnyFeature()) {
                adsSuppressed = true;
                return;
            }

            // The edit and print loads share this field, so whichever load ran last is the one
            // shown.
            facebookInterstitial = new InterstitialAd(context, editInterstitialPlacementId);

            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    if (notifyUser)
                        eventTracker.logEvent(null, context.getString(StringIds.facebookAdsTag), context.getString(StringIds.editAdEvent), null, context.getString(StringIds.adDisplayEvent), true);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if (notifyUser)
                        eventTracker.logEvent(null, context.getString(StringIds.facebookAdsTag), context.getString(StringIds.editAdEvent), null, context.getString(StringIds.adDisplayEvent), true);
                    // The navigation deferred by showInterstitialThen happens only once the ad is
                    // closed. The current activity is then finished.
                    activity.startActivity(pendingIntent);
                    activity.finish();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Unlike the print interstitial, an edit error starts no fallback network. It
                    // only makes the next show call navigate directly.
                    interstitialLoadFailed = true;
                    if (notifyUser)
                        eventTracker.logEvent(null, context.getString(StringIds.facebookAdsTag), context.getString(StringIds.editAdEvent), null, context.getString(StringIds.adFailedEvent), true);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    interstitialLoadFailed = false;
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (notifyUser)
                        eventTracker.logEvent(null, context.getString(StringIds.facebookAdsTag), context.getString(StringIds.editAdEvent), null, context.getString(StringIds.adClickedEvent), true);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };

            facebookInterstitial.loadAd(facebookInterstitial.buildLoadAdConfig().withAdListener(interstitialAdListener).build());

        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.facebookAdsTag), context.getString(StringIds.editInterstitialError), e.getMessage());
            interstitialLoadFailed = true;
        }
    }

    /**
     * Show Facebook Interstitial on screen
     */
    public void showInterstitialThen(Intent cont) {
        // pendingIntent must be stored before show(), because the dismissal callback reads it.
        if (!interstitialLoadFailed && !adsSuppressed && facebookInterstitial.isAdLoaded()) {
            pendingIntent = cont;
            facebookInterstitial.show();
        } else {
            if (facebookInterstitial != null && !facebookInterstitial.isAdLoaded() && notifyUser)
                eventTracker.logEvent(null, context.getString(StringIds.facebookAdsTag), context.getString(StringIds.editAdEvent), null, context.getString(StringIds.adNotLoadedEvent), true);
            // Without a shown ad the user still moves on: the intent starts immediately and the
            // activity finishes, matching the dismissal path.
            activity.startActivity(cont);
            activity.finish();
        }
    }

    /**
     * Load Facebook Interstitial on screen
     */
    public void loadPrintInterstitial() {
        try {
            FeatureEntitlements premiumFeatures = new FeatureEntitlements(context, adConfig.getSubscriptionItems(), adConfig.takeInAppItems());
            // For premium users the print button is never wired or made visible here.
            if (premiumFeatures.hasAnyFeature()) {
                return;
            }

            facebookInterstitial = new InterstitialAd(context, printInterstitialPlacementId);

            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    if (notifyUser)
                        eventTracker.logEvent(null, context.getString(StringIds.facebookAdsTag), context.getString(StringIds.printAdEvent), null, context.getString(StringIds.adDisplayEvent), true);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if (notifyUser)
                        eventTracker.logEvent(null, context.getString(StringIds.facebookAdsTag), context.getString(StringIds.printAdEvent), null, context.getString(StringIds.adDisplayEvent), true);
                    // After the print ad closes, close appears and print is removed from the
                    // layout. Share and title become INVISIBLE, so they keep their space. A
                    // missing view is only logged.
                    try {
                        Button closeButton = activity.findViewById(IdRes.closeButton);
                        closeButton.setVisibility(View.VISIBLE);

                        Button printButton = activity.findViewById(IdRes.printButton);
                        printButton.setVisibility(View.GONE);

                        ImageButton shareButton = activity.findViewById(IdRes.shareButton);
                        shareButton.setVisibility(View.INVISIBLE);

                        TextView titleView = activity.findViewById(IdRes.titleView);
                        titleView.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        errorReporter.logError(context.getString(StringIds.facebookAdsTag), context.getString(StringIds.printDismissError), e.getMessage());
                    }

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    if (notifyUser)
                        eventTracker.logEvent(null, context.getString(StringIds.facebookAdsTag), context.getString(StringIds.printAdEvent), null, context.getString(StringIds.adFailedEvent), true);
                    // Same fallback rules as the banner, except that a MoPub secondary does load a
                    // print interstitial here.
                    SettingsManager settingsFile = new SettingsManager(context);
                    if (fallbackEnabled) {
                        if (settingsFile.getSetting(context.getString(StringIds.primaryAdNetworkKey)).equals(context.getString(StringIds.moPubNetwork))) {
                            MoPubAdController moPubObject = new MoPubAdController(activity, context, adConfig, false, bannerFallbackEnabled, true);
                            moPubObject.loadPrintInterstitial();
                        }
                        if (settingsFile.getSetting(context.getString(StringIds.primaryAdNetworkKey)).equals(context.getString(StringIds.googleNetwork))) {
                            GoogleAdHelper googleAdObject = new GoogleAdHelper(activity, context, adConfig, false, true);
                            googleAdObject.loadPrintInterstitial();
                        }
                    }
                    if (secondaryFallbackFlag) {
                        if (settingsFile.getSetting(context.getString(StringIds.secondaryAdNetworkKey)).equals(context.getString(StringIds.moPubNetwork))) {
                            MoPubAdController moPubObject = new MoPubAdController(activity, context, adConfig, false, bannerFallbackEnabled, false);
                            moPubObject.loadPrintInterstitial();
                        }
                        if (settingsFile.getSetting(context.getString(StringIds.secondaryAdNetworkKey)).equals(context.getString(StringIds.googleNetwork))) {
                            GoogleAdHelper googleAdObject = new GoogleAdHelper(activity, context, adConfig, false, false);
                            googleAdObject.loadPrintInterstitial();
                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    try {
                        // The print button is wired and shown only once an ad has loaded, so a
                        // click always has a loaded ad to show.
                        Button printButton = activity.findViewById(IdRes.printButton);
                        printButton.setOnClickListener(view -> {
                            facebookInterstitial.show();
                            if (notifyUser)
                                eventTracker.logEvent(null, context.getString(StringIds.facebookAdsTag), context.getString(StringIds.printAdEvent), null, context.getString(StringIds.printButtonClickEvent), true);
                        });
                        printButton.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        errorReporter.logError(context.getString(StringIds.facebookAdsTag), context.getString(StringIds.printButtonError), e.getMessage());
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (notifyUser)
                        eventTracker.logEvent(null, context.getString(StringIds.facebookAdsTag), context.getString(StringIds.printAdEvent), null, context.getString(StringIds.adClickedEvent), true);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };

            facebookInterstitial.loadAd(facebookInterstitial.buildLoadAdConfig().withAdListener(interstitialAdListener).build());

        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.facebookAdsTag), context.getString(StringIds.printInterstitialError), e.getMessage());
        }
    }
}
