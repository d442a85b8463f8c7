/*
 * Decides which banner layout to inflate and which ad unit id strings to hand out, based on three
 * values fixed in the constructor: the network name from AdNetworkResolver, whether
 * DeviceIdChecker reports a special device, and the installer check result. addBanner inflates the
 * network's own banner into whichever parent layout is non-null, or a shared fallback layout when
 * ads are off. The id getters follow the same pattern: matching network with ads on gives a
 * network-specific id, ads off gives a default id, and an unsupported network is logged and
 * usually gets the separator string.
 */
package app.ads;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.colors.DeviceIdChecker;
import app.colors.InstallerChecker;
import app.logging.ErrorLogger;
import app.ads.AdNetworkResolver;
import res.LayoutIds;
import res.StringIds;

/**
 * This class is used to manage the ad Layouts for the device screen
 */

public class AdBannerView extends RelativeLayout {

    /**
     * Kept so that the later inflate and getString calls use the context given at construction.
     */
    private Context context; //general context
    private ErrorLogger logger;
    /**
     * Result of InstallerChecker.checkAndNotify with the launcher tag. Layouts and ids from the
     * network-specific branches are only used when this is true and adsRemoved is false.
     */
    private boolean bannerEnabled;
    /**
     * True when DeviceIdChecker reports a special device. Besides turning ads off, it silences the
     * ads-disabled log entries written throughout this class.
     */
    private boolean adsRemoved;
    private String adNetwork; //ad network given by the resolver

    public AdBannerView(final Context context){
        //General function
        super(context);

        this.context = context; //set global context to given context
        logger = new ErrorLogger(context); //initiate error logger
        AdNetworkResolver adNetworkResolver = new AdNetworkResolver();

        // Resolved once here. Every later branch compares this cached value with equals against
        // the main, alternate and backup strings, so a changed resolver result is only seen by a
        // new instance.
        this.adNetwork = adNetworkResolver.getAdNetwork(context);

        DeviceIdChecker deviceIdChecker = new DeviceIdChecker(context);
        this.adsRemoved = deviceIdChecker.isSpecialDevice();

        InstallerChecker installerChecker = new InstallerChecker(context);
        // The boolean returned by the checker becomes bannerEnabled; the tag and the false
        // argument are passed through unchanged.
        this.bannerEnabled = installerChecker.checkAndNotify(context.getString(StringIds.adLauncherTag), false);
    }

    /**
     * Inflates the fallback layout into viewGroup when it is non-null, otherwise into view. It is
     * reached only when bannerEnabled is false or adsRemoved is true, so the log below fires
     * exactly when the installer check turned ads off on a non-special device.
     */
    private void inflateBanner(LinearLayout viewGroup, RelativeLayout view){
        //general function - helper function for below.
        if(viewGroup != null)
            inflate(context, LayoutIds.bannerFallback, viewGroup);
        else
            inflate(context, LayoutIds.bannerFallback, view);

        //log the installer package when the ads are not removed
        if(!adsRemoved)
            logger.logError(context.getString(StringIds.adBannerViewTag),context.getString(StringIds.logSiteLoadAds), context.getString(StringIds.adsDisabledMessage) + context.getString(StringIds.separator)
                    + new InstallerChecker(context).getInstallerPackage());
    }

    /**
     * viewGroup takes priority: if both parents are non-null, only viewGroup receives the banner.
     * The network decides which layout is inflated, and bannerEnabled with adsRemoved decides
     * between it and the fallback.
     */
    public void addBanner(LinearLayout viewGroup, RelativeLayout view){
        //General function
        //the public function to be used, this allocates a banner, or otherwise sends an error and shows the normal banner
        //@param viewGroup: A linear layout viewgroup, set this to null if you want to use a RelativeLayout instead
        //@param view: a relativelayout viewgroup view, set null if you want to use linearlayout instead
        try {

            // All three network branches have the same shape. For example, network equal to the
            // alternate string, bannerEnabled true and adsRemoved false inflates bannerAlternate;
            // with bannerEnabled false the same network lands in inflateBanner and shows the
            // fallback.
            if (this.adNetwork.equals(context.getString(StringIds.adNetworkMain))) {
                if (bannerEnabled && !adsRemoved) {
                    if (viewGroup != null)
                        inflate(context, LayoutIds.bannerMain, viewGroup);
                    else
                        inflate(context, LayoutIds.bannerMain, view);

                    // Returning here ends the call; the fallback branches simply fall through to
                    // the end of the try, which has the same effect.
                    return;
                } else {
                    inflateBanner(viewGroup, view);
                }
            } else if (this.adNetwork.equals(context.getString(StringIds.adNetworkAlternate))) {
                if (bannerEnabled && !adsRemoved) {
                    if (viewGroup != null)
                        inflate(context, LayoutIds.bannerAlternate, viewGroup);
                    else
                        inflate(context, LayoutIds.bannerAlternate, view);

                    return;
                } else {
                    inflateBanner(viewGroup, view);
                }
            } else if (this.adNetwork.equals(context.getString(StringIds.adNetworkBackup))) {
                if (bannerEnabled && !adsRemoved) {
                    if (viewGroup != null)
                        inflate(context, LayoutIds.bannerBackup, viewGroup);
                    else
                        inflate(context, LayoutIds.bannerBackup, view);

                    return;
                } else {
                    inflateBanner(viewGroup, view);
                }
            } else {
                // An unrecognised network inflates nothing, not even the fallback layout; the
                // network name is only written to the log.
                logger.logError(context.getString(StringIds.adBannerViewTag),context.getString(StringIds.logSiteAddBanner), context.getString(StringIds.unknownNetworkMessage)
                        + context.getString(StringIds.separator) + this.adNetwork);
            }

        } catch (Exception e){
            // Any exception from string lookup or inflation, including a null adNetwork reaching
            // equals, is logged by its message only and not rethrown.
            logger.logError(context.getString(StringIds.adBannerViewTag),context.getString(StringIds.logSiteStartAds),e.getMessage());
        }
    }

    /**
     * Same as addBanner; it adds no behaviour of its own.
     */
    public void load(LinearLayout viewGroup, RelativeLayout view){
        addBanner(viewGroup, view);
    }

    /**
     * Only the main network has a Facebook banner id. Unlike the interstitial getters, this one
     * never checks bannerEnabled or adsRemoved, so the id is returned even when ads are off.
     */
    public String getFacebookBannerId(){
        //return the global banner id to for facebook ads
        context.getString(StringIds.facebookBannerDefaultId);

        if(this.adNetwork.equals(context.getString(StringIds.adNetworkMain))){
            return context.getString(StringIds.facebookBannerId);
        }else {
            logger.logError(context.getString(StringIds.adBannerViewTag), context.getString(StringIds.logSiteFacebookBanner), context.getString(StringIds.facebookNetworkMismatchMessage)
                    + context.getString(StringIds.separator) + this.adNetwork);
            // Any non-main network receives the separator string instead of an id, after the
            // mismatch is logged with the network name.
            return context.getString(StringIds.separator);
        }
    }


    public String getFacebookInterstitialPrintId(){
        // returnString holds the same resource the enabled branch returns, so on the main network
        // the result is identical whether ads are on or off; only the log entry differs.
        String returnString = context.getString(StringIds.facebookInterstitialPrintId);

        if(this.adNetwork.equals(context.getString(StringIds.adNetworkMain))){
            if(bannerEnabled && !adsRemoved){
                return context.getString(StringIds.facebookInterstitialPrintId);
            }else{
                // Logged only when ads were turned off by the installer check; a special device
                // takes this branch silently.
                if(!adsRemoved)
                    logger.logError(context.getString(StringIds.adBannerViewTag),context.getString(StringIds.logSiteStartTimer),context.getString(StringIds.adsDisabledMessage) + context.getString(StringIds.separator)
                        + new InstallerChecker(context).getInstallerPackage());

                return returnString;
            }
        } else {
            logger.logError(context.getString(StringIds.adBannerViewTag), context.getString(StringIds.logSiteFacebookInterstitialPrint), context.getString(StringIds.facebookNetworkMismatchMessage) + context.getString(StringIds.separator)
                + this.adNetwork);
            return context.getString(StringIds.separator);
        }
    }

    /**
     * Mirrors getFacebookInterstitialPrintId with the edit id; here too both main-network branches
     * return facebookInterstitialEditId.
     */
    public String getFacebookInterstitialEditId(){
        String returnString = context.getString(StringIds.facebookInterstitialEditId);

        if(this.adNetwork.equals(context.getString(StringIds.adNetworkMain))){
            if(bannerEnabled && !adsRemoved){
                return context.getString(StringIds.facebookInterstitialEditId);
            }else{
                if(!adsRemoved)
                    logger.logError(context.getString(StringIds.adBannerViewTag),context.getString(StringIds.logSiteShowAds),context.getString(StringIds.adsDisabledMessage) + context.getString(StringIds.separator)
                            + new InstallerChecker(context).getInstallerPackage());
                return returnString;
            }
        } else {
            logger.logError(context.getString(StringIds.adBannerViewTag), context.getString(StringIds.logSiteFacebookInterstitialEdit), context.getString(StringIds.facebookNetworkMismatchMessage) + context.getString(StringIds.separator)
                    + this.adNetwork);
            return context.getString(StringIds.separator);
        }
    }

    /**
     * Unlike the Facebook and Twitter getters, the Google getters accept all three networks, each
     * with its own print id, and fall back to googleInterstitialDefaultId when ads are off.
     */
    public String getGoogleInterstitialPrintId(){
        String returnString = context.getString(StringIds.googleInterstitialDefaultId); //Base Id

        if(this.adNetwork.equals(context.getString(StringIds.adNetworkMain))){
            if(bannerEnabled && !adsRemoved){
                return context.getString(StringIds.googleInterstitialPrintIdMain);
            }else{
                if(!adsRemoved)
                    logger.logError(context.getString(StringIds.adBannerViewTag),context.getString(StringIds.logSiteInit),context.getString(StringIds.adsDisabledMessage) + context.getString(StringIds.separator)
                        + new InstallerChecker(context).getInstallerPackage());
                return returnString;
            }
        } else if(this.adNetwork.equals(context.getString(StringIds.adNetworkAlternate))){
            if(bannerEnabled && !adsRemoved){
                return context.getString(StringIds.googleInterstitialPrintIdAlternate);
            }else{
                if(!adsRemoved)
                    logger.logError(context.getString(StringIds.adBannerViewTag),context.getString(StringIds.logSiteGoogleInterstitialPrint),context.getString(StringIds.adsDisabledMessage) + context.getString(StringIds.separator)
                        + new InstallerChecker(context).getInstallerPackage());
                return returnString;
            }
        } else if(this.adNetwork.equals(context.getString(StringIds.adNetworkBackup))){
            if(bannerEnabled && !adsRemoved){
                return context.getString(StringIds.googleInterstitialPrintIdBackup);
            }else{
                if(!adsRemoved)
                    logger.logError(context.getString(StringIds.adBannerViewTag),context.getString(StringIds.logSiteFacebookInterstitialPrint),context.getString(StringIds.adsDisabledMessage) + context.getString(StringIds.separator)
                        + new InstallerChecker(context).getInstallerPackage());
                return returnString;
            }
        }  else {
            // The log site string passed here is shared with other methods, as several sites in
            // this class are, so the site in a log entry does not by itself identify the method
            // that wrote it.
            logger.logError(context.getString(StringIds.adBannerViewTag), context.getString(StringIds.logSiteFacebookBanner), context.getString(StringIds.unknownNetworkMessage) + context.getString(StringIds.separator)
                    + this.adNetwork);
            // An unknown network gets the separator string from this getter.
            return context.getString(StringIds.separator);
        }
    }

    /**
     * Same three-network structure as getGoogleInterstitialPrintId, choosing the edit id for the
     * matching network when ads are on.
     */
    public String getGoogleInterstitialEditId(){
        String returnString = context.getString(StringIds.googleInterstitialDefaultId); //Base Id

        if(this.adNetwork.equals(context.getString(StringIds.adNetworkMain))){
            if(bannerEnabled && !adsRemoved){
                return context.getString(StringIds.googleInterstitialEditIdMain);
            }else{
                if(!adsRemoved)
                    logger.logError(context.getString(StringIds.adBannerViewTag),context.getString(StringIds.logSiteStartPrimaryTimer),context.getString(StringIds.adsDisabledMessage) + context.getString(StringIds.separator)
                        + new InstallerChecker(context).getInstallerPackage());
                return returnString;
            }
        } else if(this.adNetwork.equals(context.getString(StringIds.adNetworkAlternate))){
            if(bannerEnabled && !adsRemoved){
                return context.getString(StringIds.googleInterstitialEditIdAlternate);
            }else{
                if(!adsRemoved)
                    logger.logError(context.getString(StringIds.adBannerViewTag),context.getString(StringIds.logSiteDestroyAds),context.getString(StringIds.adsDisabledMessage) + context.getString(StringIds.separator)
                        + new InstallerChecker(context).getInstallerPackage());
                return returnString;
            }
        } else if(this.adNetwork.equals(context.getString(StringIds.adNetworkBackup))){
            if(bannerEnabled && !adsRemoved){
                return context.getString(StringIds.googleInterstitialEditIdBackup);
            }else{
                if(!adsRemoved)
                    logger.logError(context.getString(StringIds.adBannerViewTag),context.getString(StringIds.logSiteGoogleInterstitialEdit),context.getString(StringIds.adsDisabledMessage) + context.getString(StringIds.separator)
                        + new InstallerChecker(context).getInstallerPackage());
                return returnString;
            }
        }  else {
            logger.logError(context.getString(StringIds.adBannerViewTag), context.getString(StringIds.logSiteLaunchIntent), context.getString(StringIds.unknownNetworkMessage) + context.getString(StringIds.separator)
                    + this.adNetwork);
            // An unknown network returns the default Google id here, whereas
            // getGoogleInterstitialPrintId returns the separator string in the same case.
            return returnString;
        }
    }

    /**
     * Main network with ads on gives twitterBannerId; ads off gives twitterBannerDefaultId, with a
     * log entry unless the device is special.
     */
    public String getTwitterBannerId(){
        //return the global banner id to for twitter ads
        String returnString = context.getString(StringIds.twitterBannerDefaultId);

        if(this.adNetwork.equals(context.getString(StringIds.adNetworkMain))){
            if(bannerEnabled && !adsRemoved){
                return context.getString(StringIds.twitterBannerId);
            }else{
                if(!adsRemoved)
                    logger.logError(context.getString(StringIds.adBannerViewTag),context.getString(StringIds.logSiteTwitterBanner),context.getString(StringIds.adsDisabledMessage) + context.getString(StringIds.separator)
                            + new InstallerChecker(context).getInstallerPackage());
                return returnString;
            }
        } else {
            logger.logError(context.getString(StringIds.adBannerViewTag), context.getString(StringIds.logSiteFacebookInterstitialEdit), context.getString(StringIds.twitterNetworkMismatchMessage) + context.getString(StringIds.separator)
                    + this.adNetwork);
            // Every network other than main gets the separator string after the mismatch is
            // logged.
            return context.getString(StringIds.separator);
        }
    }


    /**
     * Uses twitterInterstitialDefaultId as the ads-off value, the same default the edit getter
     * falls back to.
     */
    public String getTwitterInterstitialPrintId(){
        String returnString = context.getString(StringIds.twitterInterstitialDefaultId);

        if(this.adNetwork.equals(context.getString(StringIds.adNetworkMain))){
            if(bannerEnabled && !adsRemoved){
                return context.getString(StringIds.twitterInterstitialPrintId);
            }else{
                if(!adsRemoved)
                    logger.logError(context.getString(StringIds.adBannerViewTag),context.getString(StringIds.logSiteTwitterInterstitialPrint),context.getString(StringIds.adsDisabledMessage) + context.getString(StringIds.separator)
                            + new InstallerChecker(context).getInstallerPackage());

                return returnString;
            }
        } else {
            logger.logError(context.getString(StringIds.adBannerViewTag), context.getString(StringIds.logSiteTwitterPrintMismatch), context.getString(StringIds.twitterNetworkMismatchMessage) + context.getString(StringIds.separator)
                    + this.adNetwork);
            return context.getString(StringIds.separator);
        }
    }

    /**
     * Same checks as the print getter; only the id returned for the main network with ads on
     * differs, twitterInterstitialEditId.
     */
    public String getTwitterInterstitialEditId(){
        String returnString = context.getString(StringIds.twitterInterstitialDefaultId);

        if(this.adNetwork.equals(context.getString(StringIds.adNetworkMain))){
            if(bannerEnabled && !adsRemoved){
                return context.getString(StringIds.twitterInterstitialEditId);
            }else{
                if(!adsRemoved)
                    logger.logError(context.getString(StringIds.adBannerViewTag),context.getString(StringIds.logSiteTwitterInterstitialEdit),context.getString(StringIds.adsDisabledMessage) + context.getString(StringIds.separator)
                            + new InstallerChecker(context).getInstallerPackage());
                return returnString;
            }
        } else {
            logger.logError(context.getString(StringIds.adBannerViewTag), context.getString(StringIds.logSiteLaunchIntent), context.getString(StringIds.twitterNetworkMismatchMessage) + context.getString(StringIds.separator)
                    + this.adNetwork);
            // Non-main networks again receive the separator string rather than the default id.
            return context.getString(StringIds.separator);
        }
    }
}
