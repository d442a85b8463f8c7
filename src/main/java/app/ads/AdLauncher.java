package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

import app.billing.BillingHelper;
import app.logging.ErrorLogger;
import res.StringIds;
import app.store.SettingsManager;

/**
 * Launches ads and other specific functions, kinda like a factory
 */

public class AdLauncher extends Activity {

    Activity activity;
    Context context;

    private ErrorLogger logger;
    BillingHelper billingHelper;
    GoogleAdHelper primaryAd;
    FacebookAdHelper secondaryAd;
    MoPubAdController tertiaryAd;
    private AdClickableBase fourthAd;

    //which ad provider was selected in the settings
    boolean hasSecondaryAd = false;
    /**
     * Each flag is set only when the stored setting equals that provider's string. If the four
     * strings differ, at most one flag is true. If all are false, no ads are loaded and
     * launchIntent navigates directly.
     */
    boolean hasPrimaryAd = false;
    boolean hasTertiaryAd = false;
    boolean hasFourthAd = false;

    Timer timer;
    /**
     * Created without a Looper argument, so it binds to the thread that constructs this object.
     * That thread needs a Looper, and all ad setup posted below runs on it.
     */
    final Handler handler = new Handler();

    private int tickCount = 0;//how many times the clock has ticked for ad loading
    /**
     * It is never reset. Once startTimer or showAds has run its setup, a later call of either on
     * this instance schedules a timer whose ticks all skip the setup branch.
     */
    int tickCountAlt = 0; //same as above, shared by startTimer and showAds

    boolean showOnly = false;

    public AdLauncher(final Activity activity, final Context context){
        //General function
        //public constructor
        //@param activity = The activity that is hosting the ads
        //@param context = The context being used by this class,
        this.activity = activity;
        this.context = context;
        logger = new ErrorLogger(context); //initiate error logger

        try {
            //check what package ad is requested to enable ads for
            SettingsManager sm = new SettingsManager(context);

            // If the stored setting comes back null, equals throws here. The catch logs it and all
            // four flags stay false.
            if(sm.getSetting(context.getString(StringIds.adProviderSetting)).equals(context.getString(StringIds.adProviderSecondary))){
                hasSecondaryAd = true;
            }

            if(sm.getSetting(context.getString(StringIds.adProviderSetting)).equals(context.getString(StringIds.adProviderPrimary))){
                hasPrimaryAd = true;
            }

            if(sm.getSetting(context.getString(StringIds.adProviderSetting)).equals(context.getString(StringIds.adProviderTertiary))){
                hasTertiaryAd = true;
            }

            if(sm.getSetting(context.getString(StringIds.adProviderSetting)).equals(context.getString(StringIds.adProviderFourth))){
                hasFourthAd = true;
            }


        }catch (Exception e){
            logger.logError(context.getString(StringIds.adLauncherTag),context.getString(StringIds.logSiteInit), e.getMessage());
        }
    }

    /**
     * Loads banners only. The setup is deferred to the first timer tick and posted to the handler,
     * so it runs on the handler's thread after this method has returned.
     */
    private void startPrimaryTimer() //only starts the banners
    {
        try {
            //general function, starts view timer for banners
            this.billingHelper = new BillingHelper(context);

            //the ads are set up on the first tick, on the handler's thread
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            tickCount++; //add 1 tick to count

                            // The timer fires every 300 ms, so a second tick can already be posted
                            // before cancel takes effect. The count check keeps the setup to
                            // exactly one run.
                            if (tickCount == 1) { //on the first tick, stop the timer and add the ads
                                // timer is a single field, so this cancels whichever timer was
                                // scheduled most recently on this instance.
                                timer.cancel(); //stop the timer

                                if (hasPrimaryAd) {
                                    //start the primary ad network, if there is any
                                    primaryAd = new GoogleAdHelper(activity, context, billingHelper, true, false);
                                    //Start the banner process
                                    primaryAd.loadBanner();
                                }

                                if (hasSecondaryAd) {
                                    //start the secondary ad network, if there is any
                                    secondaryAd = new FacebookAdHelper(activity, context, billingHelper, true, showOnly, false);

                                    //Start the banner process
                                    secondaryAd.loadBanner();
                                }

                                if (hasTertiaryAd) {
                                    //start the tertiary ad network, if there is any
                                    tertiaryAd = new MoPubAdController(activity, context, billingHelper, true, showOnly, false);

                                    //Start the banner process
                                    tertiaryAd.loadBanner();
                                }

                                if(hasFourthAd){
                                    //nothing to start for the fourth provider here
                                }
                            }
                        }
                    });
                }
            };

            timer = new Timer();
            // A delay of 0 runs the first tick at once on the timer's own thread. The 300 ms
            // period only matters for ticks that slip in before cancel.
            timer.scheduleAtFixedRate(task, 0, 300);
        }catch (Exception e){
            logger.logError(context.getString(StringIds.adLauncherTag),context.getString(StringIds.logSiteStartPrimaryTimer), e.getMessage());
        }
    }

    /**
     * Uses the same deferred setup as startPrimaryTimer. Each selected network also loads its
     * print interstitial before any banner.
     */
    private void startTimer(final boolean justBanners){
        //general function, starts view timer for the print interstitials and banners
        //@param justBanners: when true the banners are not loaded
        try {
            this.billingHelper = new BillingHelper(context);

            //the ads are set up on the first tick, on the handler's thread
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            tickCountAlt++; //add 1 tick to count

                            if (tickCountAlt == 1) { //on the first tick, stop the timer and add the ads
                                // Cancels the timer currently held in the shared field, which
                                // showAds may also have replaced.
                                timer.cancel(); //stop the timer

                                if (hasPrimaryAd) {
                                    //start the primary ad network, if there is any
                                    primaryAd = new GoogleAdHelper(activity, context, billingHelper, true, false);
                                    //Start the interstitial process
                                    primaryAd.loadPrintInterstitial();

                                    if (!justBanners)
                                        //Start the banner process
                                        primaryAd.loadBanner();
                                }

                                if (hasSecondaryAd) {
                                    //start the secondary ad network, if there is any
                                    secondaryAd = new FacebookAdHelper(activity, context, billingHelper, true, showOnly, false);
                                    //Start the interstitial process
                                    secondaryAd.loadPrintInterstitial();

                                    if (!justBanners)
                                        //Start the banner process
                                        secondaryAd.loadBanner();
                                }

                                if (hasTertiaryAd) {
                                    //start the tertiary ad network, if there is any
                                    tertiaryAd = new MoPubAdController(activity, context, billingHelper, true, showOnly, false);
                                    //Start the interstitial process
                                    tertiaryAd.loadPrintInterstitial();

                                    if (!justBanners)
                                        //Start the banner process
                                        tertiaryAd.loadBanner();
                                }

                                if(hasFourthAd){
                                    //nothing to start for the fourth provider here
                                }
                            }
                        }
                    });
                }
            };

            timer = new Timer();
            timer.scheduleAtFixedRate(task, 0, 300);
        }catch (Exception e){
            logger.logError(context.getString(StringIds.adLauncherTag),context.getString(StringIds.logSiteStartTimer), e.getMessage());
        }
    }

    /**
     * Only the helper of a selected network is touched. If this is called before the first tick
     * has created that helper, the field is still null; the exception is caught and false is
     * returned.
     */
    public boolean destroyAds(){
        //General function
        //funtion self explanatory
        //@return: success of killing/stopping all the ads
        try {
            //first check if the main google ad is enabled
            if(this.hasPrimaryAd)
                primaryAd.destroyBanner();

            if(this.hasSecondaryAd)
                secondaryAd.destroyBanner();

            if(this.hasTertiaryAd)
                tertiaryAd.destroyAds();

            if(this.hasFourthAd)
                fourthAd.destroyAds();

            return true;
        }catch (Exception e){
            logger.logError(context.getString(StringIds.adLauncherTag),context.getString(StringIds.logSiteDestroyAds), e.getMessage());
        }

        return false;
    }

    /**
     * Returns true as soon as the timer is scheduled. startPrimaryTimer logs and swallows its own
     * exceptions, so a failed setup still reports true here.
     */
    public boolean startAds(){
        //General function
        //Function is self explanatory
        //@return: boolean value dictating the sucess of starting the ads
        try {
            startPrimaryTimer();

            return true;
        }catch (Exception e){
            logger.logError(context.getString(StringIds.adLauncherTag),context.getString(StringIds.logSiteStartAds), e.getMessage());
        }

        return false;
    }

    public boolean load(){
        return startAds();
    }

    public void loadAds(boolean override){
        //general function
        //@param override: when true only the interstitials are loaded, not the banners
        try{
            // override is passed on unchanged as justBanners.
            startTimer(override);
        }catch(Exception e){
            logger.logError(context.getString(StringIds.adLauncherTag),context.getString(StringIds.logSiteLoadAds), e.getMessage());
        }
    }

    /**
     * Works like startTimer, but loads the edit interstitial and always loads the banner. It
     * shares tickCountAlt with startTimer, so only the first of the two calls on an instance runs
     * its setup.
     */
    public void showAds(){
        //General function
        //Function is self explanatory
        try{
            this.billingHelper = new BillingHelper(context);

            //the ads are set up on the first tick, on the handler's thread
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            tickCountAlt++; //add 1 tick to count

                            if (tickCountAlt == 1) { //on the first tick, stop the timer and add the ads
                                timer.cancel(); //stop the timer

                                if (hasPrimaryAd) {
                                    //start the primary ad network, if there is any
                                    primaryAd = new GoogleAdHelper(activity, context, billingHelper, true, false);
                                    //Start the interstitial process
                                    primaryAd.loadEditInterstitial();
                                    //Start the banner process
                                    primaryAd.loadBanner();
                                }

                                if (hasSecondaryAd) {
                                    //start the secondary ad network, if there is any
                                    secondaryAd = new FacebookAdHelper(activity, context, billingHelper, true, showOnly, false);
                                    //Start the interstitial process
                                    secondaryAd.loadEditInterstitial();
                                    //Start the banner process
                                    secondaryAd.loadBanner();
                                }

                                if (hasTertiaryAd) {
                                    //start the tertiary ad network, if there is any
                                    tertiaryAd = new MoPubAdController(activity, context, billingHelper, true, showOnly, false);
                                    //Start the interstitial process
                                    tertiaryAd.loadEditInterstitial();
                                    //Start the banner process
                                    tertiaryAd.loadBanner();
                                }

                                if(hasFourthAd){
                                    //nothing to start for the fourth provider here
                                }
                            }
                        }
                    });
                }
            };

            timer = new Timer();
            timer.scheduleAtFixedRate(task, 0, 300);
        }catch(Exception e){
            logger.logError(context.getString(StringIds.adLauncherTag),context.getString(StringIds.logSiteShowAds), e.getMessage());
        }
    }

    /**
     * Providers are checked in the order primary, secondary, tertiary, and only the first selected
     * one acts. If that helper has not been built yet because the first tick has not happened, the
     * intent is started directly and the activity is finished.
     */
    public void launchIntent(Intent intentToStart){
        //General function
        //launches the intent, through the interstitial of the selected ad helper if there is one
        //@param intentToStart: the intent to start after being called
        try {
            if (this.hasPrimaryAd)
                if (primaryAd != null) {
                    // Returns right after handing the intent to the helper. This method does not
                    // finish the activity on this path.
                    primaryAd.showInterstitialThen(intentToStart);
                    return;
                } else {
                    activity.startActivity(intentToStart);
                    activity.finish();
                    return;
                }

            if (this.hasSecondaryAd)
                if (secondaryAd != null) {
                    secondaryAd.showInterstitialThen(intentToStart);
                    return;
                } else {
                    activity.startActivity(intentToStart);
                    activity.finish();
                    return;
                }

            if(this.hasTertiaryAd)
                if(tertiaryAd != null){
                    tertiaryAd.showInterstitial(intentToStart);
                    return;
                }else{
                    activity.startActivity(intentToStart);
                    activity.finish();
                    return;
                }

            // With the fourth provider selected, no intent is started and the activity is left
            // open.
            if(this.hasFourthAd){
                //not in use
                return;
            }

            // No provider is selected, so navigate without an interstitial.
            activity.startActivity(intentToStart);
            activity.finish();

        }catch(Exception e){
            // On any error, fall back to direct navigation so the user still moves on.
            logger.logError(context.getString(StringIds.adLauncherTag),context.getString(StringIds.logSiteLaunchIntent), e.getMessage());
            activity.startActivity(intentToStart);
            activity.finish();
        }
    }
}
