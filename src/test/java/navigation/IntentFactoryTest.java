package navigation;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentFactoryTest {

    private static void assertScreen(String screen, Intent intent) {
        assertEquals("talvorix.editors.shared.activities." + screen, intent.getComponent().getClassName());
    }

    @Test
    public void eachMenuIntentOpensItsScreen() {
        Context context = RuntimeEnvironment.getApplication();
        IntentFactory factory = new IntentFactory(context);
        assertScreen("LabelsActivityMain", factory.getHomeIntent());
        assertScreen("ActivityAccSel", factory.getAccountIntent());
        assertScreen("ActivityConfigPrinterList", factory.getPrinterIntent());
        assertScreen("ActivitySupportMenu", factory.getHelpIntent());
        assertScreen("ActivityStoreMenu", factory.getStoreIntent());
        assertScreen("ActivityStoreFunctionsInApp", factory.getPurchaseIntent());
        assertScreen("ActivityConfigMenu", factory.getSettingsIntent());
        assertScreen("LabelsActivityAbout", factory.getAboutIntent());
        assertScreen("ActivityPrintMenu", factory.getPrintMenuIntent());
        assertScreen("ActivityToolsMenu", factory.getToolsIntent());
        assertScreen("ActivityNewsWS", factory.getExtraIntent());
        assertEquals(context.getPackageName(), factory.getHomeIntent().getComponent().getPackageName());
    }
}
