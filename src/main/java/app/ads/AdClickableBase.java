package app.ads;

/**
 * An ad provider that AdLauncher can stop. MoPubAdController is one; the fourth provider slot of
 * AdLauncher has none in use.
 */
public abstract class AdClickableBase {

    /**
     * Stops and hides the provider's ads. Returns false when that failed.
     */
    public abstract boolean destroyAds();
}
