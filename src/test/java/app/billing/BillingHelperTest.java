package app.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Hands the app a billing service that holds what the test bought, and binds it. */
    static BillingHelper bindStore(Application app, IInAppBillingService.Stub store) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), store);
        BillingHelper billing = new BillingHelper(app);
        shadowOf(Looper.getMainLooper()).idle();
        return billing;
    }

    @Test
    public void readsSubscriptions() {
        BillingHelper billing = bindStore(app, new IInAppBillingService.Stub().addPurchase("subs", "subscription_basic").addPurchase("inapp", "3_printers"));

        assertEquals(Collections.singletonList("subscription_basic"), billing.getSubscriptionItems());
    }

    @Test
    public void unbindReleasesTheConnectionItBound() {
        BillingHelper billing = bindStore(app, new IInAppBillingService.Stub());

        billing.unbind();

        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
