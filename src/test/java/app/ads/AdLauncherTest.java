package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.android.vending.billing.IInAppBillingService;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ComponentName;

import app.store.SettingsManager;
import res.IdRes;
import res.StringIds;

@RunWith(RobolectricTestRunner.class)
public class AdLauncherTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void showBannerOnScreen() {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), app.getString(StringIds.trusted_installer_one));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        activity.setContentView(screen);
        new AdBannerView(app).addBanner(screen, null);
    }

    /** A setting is stored once the app has read it, as the launcher does on its first start. */
    private void setting(int key, int value) {
        new SettingsManager(app).getSetting(app.getString(key));
        new SettingsManager(app).storeSetting(app.getString(key), app.getString(value), app.getString(res.R.string.settings_file));
    }

    /** The launcher sets its ads up on a timer tick posted to the main thread. */
    private static void waitFor(BooleanSupplier ready) throws InterruptedException {
        for (int i = 0; i < 100 && !ready.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anyPurchaseHidesTheBanner() throws InterruptedException {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"),
                new IInAppBillingService.Stub().addPurchase("subs", "subscription_basic"));
        setting(StringIds.adProviderSetting, StringIds.adProviderPrimary);
        AdLauncher launcher = new AdLauncher(activity, app);

        launcher.startAds();
        waitFor(() -> launcher.primaryAd != null);

        assertNotNull(launcher.primaryAd);
        assertEquals(View.GONE, activity.findViewById(IdRes.bannerRoot).getVisibility());
    }

    @Test
    public void failedBannerFallsBackToThePrimaryNetwork() throws InterruptedException {
        setting(StringIds.adProviderSetting, StringIds.adProviderPrimary);
        setting(StringIds.primaryAdNetworkKey, StringIds.facebookNetwork);
        AdLauncher launcher = new AdLauncher(activity, app);

        launcher.startAds();
        waitFor(() -> ((LinearLayout) activity.findViewById(IdRes.bannerHolder)).getChildCount() > 0);

        assertEquals(View.GONE, activity.findViewById(IdRes.googleBanner).getVisibility());
        assertEquals(1, ((LinearLayout) activity.findViewById(IdRes.bannerHolder)).getChildCount());
    }

    @Test
    public void launchIntentNavigatesWhenNoAdShows() throws InterruptedException {
        setting(StringIds.adProviderSetting, StringIds.adProviderSecondary);
        AdLauncher launcher = new AdLauncher(activity, app);
        launcher.showAds();
        waitFor(() -> launcher.secondaryAd != null);
        Intent next = new Intent(activity, Activity.class);

        launcher.launchIntent(next);

        assertEquals(next, shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
