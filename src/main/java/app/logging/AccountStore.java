/*
 * Keeps a single account's email, name and password in SettingsManager under fixed keys, always
 * writing to the "configS9" group. saveAccount stores the email and name as given, but stores the
 * password only after passing it through Crypto.encrypt. getAccountPassword reverses that with
 * Crypto.decrypt. clearAccount writes the resource unset marker into all three keys, and the
 * readers fall back on that same marker, so writers and readers must agree on
 * StringIds.unsetValue.
 */
package app.logging;

import android.content.Context;

import app.colors.Crypto;
import res.StringIds;
import app.store.SettingsManager;

public class AccountStore {

    private Context context;
    private SettingsManager prefs;
    private ErrorLogger logger;

    public AccountStore(Context context) {
        this.context = context;
        logger = new ErrorLogger(context);
        prefs = new SettingsManager(context);
    }

    public void clearAccount() {
        // Keys are overwritten with the unset marker rather than removed, which is exactly what
        // getDisplayName tests for.
        prefs.storeSetting("accountEmail", context.getString(StringIds.unsetValue), "configS9");
        prefs.storeSetting("accountName", context.getString(StringIds.unsetValue), "configS9");
        prefs.storeSetting("accountPassword", context.getString(StringIds.unsetValue), "configS9");
    }

    public String getAccountEmail() {
        return prefs.getSetting("accountEmail");
    }

    public String getAccountName() {
        return prefs.getSetting("accountName");
    }

    public String getDisplayName() {
        String name = prefs.getSetting("accountName");
        // Only an exact match with the unset marker yields the default name; any other stored text
        // is returned unchanged.
        if (name.equals(context.getString(StringIds.unsetValue))) {
            return context.getString(StringIds.defaultAccountName);
        }
        return name;
    }

    // The password is stored encrypted
    public String getAccountPassword() {
        try {
            Crypto Crypt = new Crypto(context);
            String password = prefs.getSetting("accountPassword");
            String deCryptedPassword = Crypt.decrypt(password);
            return deCryptedPassword;
        } catch (Exception ex) {
            // A failure while building Crypto, reading or decrypting is logged under this class
            // and method name, the latter found through an anonymous class's enclosing method, and
            // the unset marker is returned in place of a password.
            logger.logError(AccountStore.class.getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
        return context.getString(StringIds.unsetValue);
    }

    // Reads the stored account fields without using them
    public void readAccountFields() {
        String localAccountName = prefs.getSetting("accountName");
        String localAccountEmail = prefs.getSetting("accountEmail");
        String localAccountPassword = prefs.getSetting("accountPassword");
    }

    public void saveAccount(String accountName, String accountEmail, String accountPassword) {
        prefs.storeSetting("accountEmail", accountEmail, "configS9");
        prefs.storeSetting("accountName", accountName, "configS9");
        Crypto myCrypt = new Crypto(context);
        // Email and name are already written at this point, so if encrypt throws they stay updated
        // while the stored password keeps its previous value.
        String encryptedPassword = myCrypt.encrypt(accountPassword);
        prefs.storeSetting("accountPassword", encryptedPassword, "configS9");
    }
}
