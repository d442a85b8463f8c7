package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.store.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    @Test
    public void accountIsSavedWithTheEncryptedPasswordAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        new SettingsManager(context).initialize();
        AccountStore account = new AccountStore(context);
        account.saveAccount("Ann", "ann@example.com", "s3cret");
        assertEquals("Ann", account.getAccountName());
        assertEquals("ann@example.com", account.getAccountEmail());
        assertEquals("s3cret", account.getAccountPassword());
        assertNotEquals("s3cret", new SettingsManager(context).getSetting("accountPassword"));
    }
}
