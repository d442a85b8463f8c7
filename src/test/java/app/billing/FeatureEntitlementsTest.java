package app.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.vending.billing.IInAppBillingService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.store.SettingsManager;
import res.StringIds;

@RunWith(RobolectricTestRunner.class)
public class FeatureEntitlementsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private FeatureEntitlements fromStore(IInAppBillingService.Stub store) {
        BillingHelper billing = BillingHelperTest.bindStore(app, store);
        return new FeatureEntitlements(app, billing.getSubscriptionItems(), billing.takeInAppItems());
    }

    @Test
    public void unpaidStoreAndDefaultLicenceLockEverything() {
        assertFalse(fromStore(new IInAppBillingService.Stub()).hasAnyFeature());
    }

    @Test
    public void purchaseUnlocksOnlyItsFeature() {
        FeatureEntitlements entitlements = fromStore(new IInAppBillingService.Stub().addPurchase("subs", "subscription_basic"));

        assertTrue(entitlements.isLinearAllowed());
        assertFalse(entitlements.is2dAllowed());
        assertFalse(entitlements.getThreePrinters());
    }

    @Test
    public void timedLicenceUnlocksOnlyUntilItsExpiry() {
        SettingsManager settings = new SettingsManager(app);
        String file = app.getString(res.R.string.settings_file);
        SimpleDateFormat format = new SimpleDateFormat(app.getString(StringIds.expiryDatePattern));
        assertFalse(new FeatureEntitlements(app, new ArrayList<>(), new ArrayList<>()).hasAnyFeature()); // reads, so creates, the keys
        settings.storeSetting(app.getString(StringIds.expiryModeKey), app.getString(StringIds.expiryModeTimed), file);

        settings.storeSetting(app.getString(StringIds.expiryDateKey), format.format(new Date(System.currentTimeMillis() - 2 * 86400000L)), file);
        assertFalse(new FeatureEntitlements(app, new ArrayList<>(), new ArrayList<>()).hasAnyFeature());

        settings.storeSetting(app.getString(StringIds.expiryDateKey), format.format(new Date(System.currentTimeMillis() + 2 * 86400000L)), file);
        assertTrue(new FeatureEntitlements(app, new ArrayList<>(), new ArrayList<>()).getSixteenPrinters());
    }
}
