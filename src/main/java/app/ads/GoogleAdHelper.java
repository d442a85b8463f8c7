package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import app.billing.BillingHelper;
import app.billing.FeatureEntitlements;
import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.store.SettingsManager;
import res.IdRes;
import res.StringIds;

/**
 * Google counterpart of FacebookAdHelper. The banner comes from the layout, and the interstitials
 * are InterstitialAd objects created per load.
 */
public class GoogleAdHelper extends Activity {

    // Notify User on event click
    private boolean notifyUser = false;
    /**
     * Joins the activity's simple class name and the Google tag into the event label. For example,
     * PrintActivity with tag T gives "PrintActivity T".
     */
    private String titleSeparator = " ";
    private InterstitialAd googleInterstitial;
    private ErrorLogger errorReporter;
    private AnalyticsTracker eventTracker;
    private BillingHelper adConfig;
    private Context context;
    private Activity activity;
    private AdView googleBanner;
    /**
     * Built once in the constructor and reused by the banner and both interstitials.
     */
    private AdRequest adRequest;
    private boolean interstitialLoadFailed;
    private Intent pendingIntent;
    private boolean fallbackEnabled;
    private boolean secondaryFallbackFlag;
    private boolean bannerFallbackEnabled;
    private String editInterstitialPlacementId;
    private String printInterstitialPlacementId;
    private boolean adsSuppressed;
    private RelativeLayout bannerRoot;

    /**
     * fallbackEnabled tries the primary-key network when the banner or print interstitial reports
     * an error through onAdFailedToLoad. secondaryFallbackFlag tries the secondary-key network.
     */
    public GoogleAdHelper(Activity activity, Context context, BillingHelper adConfig, boolean fallbackEnabled, boolean secondaryFallbackFlag) {
        this.context = context;
        this.activity = activity;
        this.adConfig = adConfig;
        this.fallbackEnabled = fallbackEnabled;
        this.secondaryFallbackFlag = secondaryFallbackFlag;
        this.bannerFallbackEnabled = bannerFallbackEnabled;
        errorReporter = new ErrorLogger(context);
        eventTracker = new AnalyticsTracker(context);
        // Each id is read through its own AdBannerView instance.
        printInterstitialPlacementId = new AdBannerView(context).getGoogleInterstitialPrintId();
        editInterstitialPlacementId = new AdBannerView(context).getGoogleInterstitialEditId();
        try {
            adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
            // The banner view is found in the layout rather than created, so it must already exist
            // in the activity's layout.
            googleBanner = activity.findViewById(IdRes.googleBanner);
            bannerRoot = activity.findViewById(IdRes.bannerRoot);
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.googleAdsTag), context.getString(StringIds.bannerSetupError), e.getMessage());
        }
    }

    /**
     * Destroy Google Banner
     */
    public boolean destroyBanner() {
        // Hides the whole bannerRoot. Returns false when anything throws, including when the
        // constructor's lookups left fields null.
        try {
            googleBanner.destroy();
            bannerRoot.setVisibility(View.GONE);
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.googleAdsTag), context.getString(StringIds.bannerSetupError), e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Initialize and show Google Banner on screen
     */
    public boolean loadBanner() {
        try {
            FeatureEntitlements premiumFeatures = new FeatureEntitlements(context, adConfig.getSubscriptionItems(), adConfig.takeInAppItems());
            // Premium users get no banner request, and the root is hidden instead.
            if (!premiumFeatures.hasAnyFeature()) {
                googleBanner.loadAd(adRequest);
                googleBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The banner becomes visible only from this callback.
                        googleBanner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked() {
                        try {
                            if (notifyUser) {
                                eventTracker.logEvent(null, activity.getClass().getSimpleName() + titleSeparator + context.getString(StringIds.googleAdsTag), context.getString(StringIds.googleAdsTag), null, context.getString(StringIds.bannerClickEvent), true);
                            }
                        } catch (Exception e) {
                            errorReporter.logError(context.getString(StringIds.googleAdsTag), context.getString(StringIds.bannerClickError), e.getMessage());
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadError) {
                        // onAdFailedToLoad hides the banner before trying another network. Both
                        // the primary and the secondary blocks may run for the same call.
                        googleBanner.setVisibility(View.GONE);
                        SettingsManager settingsFile = new SettingsManager(context);
                        if (fallbackEnabled) {
                            if (settingsFile.getSetting(context.getString(StringIds.primaryAdNetworkKey)).equals(context.getString(StringIds.moPubNetwork))) {
                                MoPubAdController moPubObject = new MoPubAdController(activity, context, adConfig, false, bannerFallbackEnabled, true);
                                moPubObject.loadBanner();
                            }
                            if (settingsFile.getSetting(context.getString(StringIds.primaryAdNetworkKey)).equals(context.getString(StringIds.facebookNetwork))) {
                                // The Facebook helper gets fallback off and the secondary flag on,
                                // so a further error only reaches the secondary network.
                                FacebookAdHelper facebookAdObject = new FacebookAdHelper(activity, context, adConfig, false, bannerFallbackEnabled, true);
                                facebookAdObject.loadBanner();
                            }
                        }

                        if (secondaryFallbackFlag) {
                            // Helpers created here get both flags false and cannot chain further.
                            if (settingsFile.getSetting(context.getString(StringIds.secondaryAdNetworkKey)).equals(context.getString(StringIds.moPubNetwork))) {
                                MoPubAdController moPubObject = new MoPubAdController(activity, context, adConfig, false, bannerFallbackEnabled, false);
                                moPubObject.loadBanner();
                            }
                            if (settingsFile.getSetting(context.getString(StringIds.secondaryAdNetworkKey)).equals(context.getString(StringIds.facebookNetwork))) {
                                FacebookAdHelper facebookAdObject = new FacebookAdHelper(activity, context, adConfig, false, bannerFallbackEnabled, false);
                                facebookAdObject.loadBanner();
                            }
                        }
                    }
                });
            } else {
                bannerRoot.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.googleAdsTag), context.getString(StringIds.bannerLoadError), e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Load Google Interstitial on screen
     */
    public void loadEditInterstitial() {
        try {
            FeatureEntitlements premiumFeatures = new FeatureEntitlements(context, adConfig.getSubscriptionItems(), adConfig.takeInAppItems());
            if (premiumFeatures.hasAnyFeature()) {
                // Recording suppression makes showInterstitialThen navigate directly.
                adsSuppressed = true;
                return;
            }
            // Edit and print loads share googleInterstitial, so each load replaces the previous
            // one.
            googleInterstitial = new InterstitialAd(context);
            googleInterstitial.setAdUnitId(editInterstitialPlacementId);
            googleInterstitial.loadAd(adRequest);
            googleInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialLoadFailed = false;
                }

                @Override
                public void onAdOpened() {
                    if (notifyUser)
                        eventTracker.logEvent(null, activity.getClass().getSimpleName() + titleSeparator + context.getString(StringIds.googleAdsTag), context.getString(StringIds.editAdEvent), null, context.getString(StringIds.adOpenedEvent), true);
                }


                @Override
                public void onAdClicked() {
                    if (notifyUser)
                        eventTracker.logEvent(null, activity.getClass().getSimpleName() + titleSeparator + context.getString(StringIds.googleAdsTag), context.getString(StringIds.editAdEvent), null, context.getString(StringIds.adClickedEvent), true);
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                    if (notifyUser)
                        eventTracker.logEvent(null, activity.getClass().getSimpleName() + titleSeparator + context.getString(StringIds.googleAdsTag), context.getString(StringIds.editAdEvent), null, context.getString(StringIds.adDisplayEvent), true);
                    // Starts the intent saved by showInterstitialThen only after this callback,
                    // then finishes the current activity.
                    activity.startActivity(pendingIntent);
                    activity.finish();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadError) {
                    // An edit interstitial that reports onAdFailedToLoad starts no fallback
                    // network. It only makes the next show call skip the ad.
                    interstitialLoadFailed = true;
                    if (notifyUser)
                        eventTracker.logEvent(null, activity.getClass().getSimpleName() + titleSeparator + context.getString(StringIds.googleAdsTag), context.getString(StringIds.editAdEvent), null, context.getString(StringIds.adFailedEvent), true);
                }
            });
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.googleAdsTag), context.getString(StringIds.editInterstitialError), e.getMessage());
            interstitialLoadFailed = true;
        }
    }

    public void showInterstitialThen(Intent cont) {
        // pendingIntent is saved before show() so that onAdClosed can start it later.
        if (!interstitialLoadFailed && !adsSuppressed && googleInterstitial.isLoaded()) {
            pendingIntent = cont;
            googleInterstitial.show();
        } else {
            if (googleInterstitial != null && !googleInterstitial.isLoaded() && notifyUser)
                eventTracker.logEvent(null, activity.getClass().getSimpleName() + titleSeparator + context.getString(StringIds.googleAdsTag), context.getString(StringIds.editAdEvent), null, context.getString(StringIds.adNotLoadedEvent), true);
            // When no ad is shown, navigation happens immediately with the same finish as the ad
            // path.
            activity.startActivity(cont);
            activity.finish();
        }
    }

    /**
     * Load Google Interstitial on screen
     */
    public void loadPrintInterstitial() {
        try {
            FeatureEntitlements premiumFeatures = new FeatureEntitlements(context, adConfig.getSubscriptionItems(), adConfig.takeInAppItems());
            if (premiumFeatures.hasAnyFeature()) {
                // For premium users the print button is left as it is.
                return;
            }
            googleInterstitial = new InterstitialAd(context);
            googleInterstitial.setAdUnitId(printInterstitialPlacementId);
            googleInterstitial.loadAd(adRequest);

            googleInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        Button printButton = activity.findViewById(IdRes.printButton);
                        // The print button is wired and made visible only from onAdLoaded, so
                        // clicking it calls show() on an interstitial that reached onAdLoaded.
                        printButton.setOnClickListener(view -> {
                            googleInterstitial.show();
                            if (notifyUser)
                                eventTracker.logEvent(null, activity.getClass().getSimpleName() + titleSeparator + context.getString(StringIds.googleAdsTag), context.getString(StringIds.printAdEvent), null, context.getString(StringIds.printButtonClickEvent), true);
                        });
                        printButton.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        errorReporter.logError(context.getString(StringIds.googleAdsTag), context.getString(StringIds.printButtonError), e.getMessage());
                    }
                }

                @Override
                public void onAdOpened() {
                    if (notifyUser)
                        eventTracker.logEvent(null, activity.getClass().getSimpleName() + titleSeparator + context.getString(StringIds.googleAdsTag), context.getString(StringIds.printAdEvent), null, context.getString(StringIds.adOpenedEvent), true);
                }


                @Override
                public void onAdClicked() {
                    if (notifyUser)
                        eventTracker.logEvent(null, activity.getClass().getSimpleName() + titleSeparator + context.getString(StringIds.googleAdsTag), context.getString(StringIds.printAdEvent), null, context.getString(StringIds.adClickedEvent), true);
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                    if (notifyUser)
                        eventTracker.logEvent(null, activity.getClass().getSimpleName() + titleSeparator + context.getString(StringIds.googleAdsTag), context.getString(StringIds.printAdEvent), null, context.getString(StringIds.adDisplayEvent), true);
                    // After onAdClosed, close is shown and print is removed from the layout. Share
                    // and title turn INVISIBLE and keep their space. Lookup failures are only
                    // logged.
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
                        errorReporter.logError(context.getString(StringIds.googleAdsTag), context.getString(StringIds.printDismissError), e.getMessage());
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadError) {
                    // Same fallback rules as the banner, except that a MoPub secondary loads
                    // nothing for the print interstitial.
                    SettingsManager settingsFile = new SettingsManager(context);
                    if (fallbackEnabled) {
                        if (settingsFile.getSetting(context.getString(StringIds.primaryAdNetworkKey)).equals(context.getString(StringIds.moPubNetwork))) {
                            MoPubAdController moPubObject = new MoPubAdController(activity, context, adConfig, false, bannerFallbackEnabled, true);
                            moPubObject.loadPrintInterstitial();
                        }
                        if (settingsFile.getSetting(context.getString(StringIds.primaryAdNetworkKey)).equals(context.getString(StringIds.facebookNetwork))) {
                            FacebookAdHelper facebookAdObject = new FacebookAdHelper(activity, context, adConfig, false, bannerFallbackEnabled, true);
                            facebookAdObject.loadPrintInterstitial();
                        }
                    }

                    if (secondaryFallbackFlag) {
                        if (settingsFile.getSetting(context.getString(StringIds.secondaryAdNetworkKey)).equals(context.getString(StringIds.moPubNetwork))) {
                            // no MoPub fallback for the secondary interstitial
                        }
                        if (settingsFile.getSetting(context.getString(StringIds.secondaryAdNetworkKey)).equals(context.getString(StringIds.facebookNetwork))) {
                            FacebookAdHelper facebookAdObject = new FacebookAdHelper(activity, context, adConfig, false, bannerFallbackEnabled, false);
                            facebookAdObject.loadPrintInterstitial();
                        }
                    }
                }
            });
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.googleAdsTag), context.getString(StringIds.printInterstitialError), e.getMessage());
        }
    }
}
