package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import app.billing.BillingHelper;
import app.billing.FeatureEntitlements;
import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.store.SettingsManager;
import res.IdRes;
import res.StringIds;

import y3.b_2;
import y3.d_2;
import y3.i_2;
import y3.j_2;

/**
 * Google counterpart of FacebookAdHelper. The banner comes from the layout, and the interstitials
 * are i_2 objects created per load.
 */
public class GoogleAdHelper extends Activity {

    // Notify User on event click
    private boolean notifyUser = false;
    /**
     * Joins the activity's simple class name and the Google tag into the event label. For example,
     * PrintActivity with tag T gives "PrintActivity T".
     */
    private String titleSeparator = " ";
    private i_2 googleInterstitial;
    private ErrorLogger errorReporter;
    private AnalyticsTracker eventTracker;
    private BillingHelper adConfig;
    private Context context;
    private Activity activity;
    private AdView googleBanner;
    /**
     * Built once in the constructor and reused by the banner and both interstitials.
     */
    private d_2 adRequest;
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
     * an error through C. secondaryFallbackFlag tries the secondary-key network.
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
            adRequest = new d_2.a_2().c("YOUR_TEST_DEVICE_ID").d();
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
            googleBanner.a();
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
                googleBanner.b(adRequest);
                googleBanner.setAdListener(new b_2() {
                    @Override
                    public void I() {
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
                    public void C(j_2 loadError) {
                        // C hides the banner before trying another network. Both the primary and
                        // the secondary blocks may run for the same call.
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
            googleInterstitial = new i_2(context);
            googleInterstitial.f(editInterstitialPlacementId);
            googleInterstitial.c(adRequest);
            googleInterstitial.d(new b_2() {
                @Override
                public void I() {
                    interstitialLoadFailed = false;
                }

                @Override
                public void G() {
                    if (notifyUser)
                        eventTracker.logEvent(null, activity.getClass().getSimpleName() + titleSeparator + context.getString(StringIds.googleAdsTag), context.getString(StringIds.editAdEvent), null, context.getString(StringIds.adOpenedEvent), true);
                }


                @Override
                public void onAdClicked() {
                    if (notifyUser)
                        eventTracker.logEvent(null, activity.getClass().getSimpleName() + titleSeparator + context.getString(StringIds.googleAdsTag), context.getString(StringIds.editAdEvent), null, context.getString(StringIds.adClickedEvent), true);
                }

                @Override
                public void L() {
                }

                @Override
                public void A() {
                    if (notifyUser)
                        eventTracker.logEvent(null, activity.getClass().getSimpleName() + titleSeparator + context.getString(StringIds.googleAdsTag), context.getString(StringIds.editAdEvent), null, context.getString(StringIds.adDisplayEvent), true);
                    // Starts the intent saved by showInterstitialThen only after this callback,
                    // then finishes the current activity.
                    activity.startActivity(pendingIntent);
                    activity.finish();
                }

                @Override
                public void C(j_2 loadError) {
                    // An edit interstitial that reports C starts no fallback network. It only
                    // makes the next show call skip the ad.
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
        // pendingIntent is saved before i() so that A can start it later.
        if (!interstitialLoadFailed && !adsSuppressed && googleInterstitial.b()) {
            pendingIntent = cont;
            googleInterstitial.i();
        } else {
            if (googleInterstitial != null && !googleInterstitial.b() && notifyUser)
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
            googleInterstitial = new i_2(context);
            googleInterstitial.f(printInterstitialPlacementId);
            googleInterstitial.c(adRequest);

            googleInterstitial.d(new b_2() {
                @Override
                public void I() {
                    try {
                        Button printButton = activity.findViewById(IdRes.printButton);
                        // The print button is wired and made visible only from I, so clicking it
                        // calls i() on an interstitial that reached I.
                        printButton.setOnClickListener(view -> {
                            googleInterstitial.i();
                            if (notifyUser)
                                eventTracker.logEvent(null, activity.getClass().getSimpleName() + titleSeparator + context.getString(StringIds.googleAdsTag), context.getString(StringIds.printAdEvent), null, context.getString(StringIds.printButtonClickEvent), true);
                        });
                        printButton.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        errorReporter.logError(context.getString(StringIds.googleAdsTag), context.getString(StringIds.printButtonError), e.getMessage());
                    }
                }

                @Override
                public void G() {
                    if (notifyUser)
                        eventTracker.logEvent(null, activity.getClass().getSimpleName() + titleSeparator + context.getString(StringIds.googleAdsTag), context.getString(StringIds.printAdEvent), null, context.getString(StringIds.adOpenedEvent), true);
                }


                @Override
                public void onAdClicked() {
                    if (notifyUser)
                        eventTracker.logEvent(null, activity.getClass().getSimpleName() + titleSeparator + context.getString(StringIds.googleAdsTag), context.getString(StringIds.printAdEvent), null, context.getString(StringIds.adClickedEvent), true);
                }

                @Override
                public void L() {
                }

                @Override
                public void A() {
                    if (notifyUser)
                        eventTracker.logEvent(null, activity.getClass().getSimpleName() + titleSeparator + context.getString(StringIds.googleAdsTag), context.getString(StringIds.printAdEvent), null, context.getString(StringIds.adDisplayEvent), true);
                    // After A, close is shown and print is removed from the layout. Share and
                    // title turn INVISIBLE and keep their space. Lookup failures are only logged.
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
                public void C(j_2 loadError) {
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
