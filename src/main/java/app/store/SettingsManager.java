/*
 * Bridges two configuration stores: an older AppConfigDatabase with keys like FTPAddress and a
 * newer AppConfigHelper with keys like ftpAddress. importOldConfig copies a fixed mapping of
 * values from the old store to the new one and sets oldConfigImported to yes. initialize first
 * checks that the old store can be read, recreating it with defaults if not, then imports when
 * termsAccepted still holds the default string. getSetting may import again before each read, and
 * storeSetting writes to both stores. getSetting returns null and areTermsAccepted returns false
 * after a logged failure.
 */
package app.store;

import android.content.Context;
import android.widget.Toast;
import app.logging.ErrorLogger;
import res.StringIds;

public class SettingsManager {
    private ErrorLogger logger;
    private Context context;

    public SettingsManager(Context context) {
        this.context = context;
        this.logger = new ErrorLogger(context);
    }

    /**
     * oldConfigImported is written third, so if a later getConfig throws, the flag already says
     * yes and the remaining keys are not copied; getSetting does not retry once isTermsAccepted
     * reports true.
     */
    private void importOldConfig() {
        try {
            AppConfigDatabase configDatabase = new AppConfigDatabase(this.context);
            AppConfigHelper settings = new AppConfigHelper(this.context);
            String Id = configDatabase.getConfig("DeviceID");
            settings.updateValue("systemID", Id);
            settings.updateValue("systemStorage", configDatabase.getConfig("Storage"));
            settings.updateValue("oldConfigImported", "yes");
            settings.updateValue("wincentralIP", configDatabase.getConfig("WincentralIP"));
            settings.updateValue("wincentralPort", configDatabase.getConfig("WincentralPort"));
            settings.updateValue("ftpAddress", configDatabase.getConfig("FTPAddress"));
            settings.updateValue("ftpUsername", configDatabase.getConfig("FTPUsername"));
            settings.updateValue("ftpPassword", configDatabase.getConfig("FTPPassword"));
            settings.updateValue("performanceOptical", configDatabase.getConfig("OpticalLevel"));
            settings.updateValue("printerDefault", configDatabase.getConfig("DefaultPrinter"));
            settings.updateValue("printerBehaviourZebraFeedButton", configDatabase.getConfig("ConfigS3"));
            settings.updateValue("printingForceFontCommands", configDatabase.getConfig("Fonts"));
            settings.updateValue("labelDefault", configDatabase.getConfig("ConfigS1"));
            settings.updateValue("labelDefaultType", configDatabase.getConfig("DefaultLabelType"));
            settings.updateValue("labelDefaultColummns", configDatabase.getConfig("DefaultLabelColumns"));
            settings.updateValue("labelDefaultFiles", configDatabase.getConfig("DefaultLabelFiles"));
            settings.updateValue("labelDefaultWidth", configDatabase.getConfig("DefaultLabelWidth"));
            settings.updateValue("labelDefaultHeight", configDatabase.getConfig("DefaultLabelHeight"));
            settings.updateValue("labelDefaultcopies", configDatabase.getConfig("DefaultLabelCopies"));
            settings.updateValue("securityLabelEncryption", configDatabase.getConfig("Encryption"));
            settings.updateValue("communicationBluetoothGetStatus", configDatabase.getConfig("ConfigS2"));
        } catch (Exception e) {
            this.logger.log(
                this.context.getString(StringIds.SETTINGS_TAG),
                this.context.getString(StringIds.MSG_ERROR_GENERAL),
                    new ErrorMessageFormatter(this.context).toSafeString(e.getMessage())
            );
        }
    }

    /**
     * A throwing Storage lookup counts as an unusable old store: a long toast is shown, then the
     * table and default config are created.
     */
    private void verifyDeviceConfig() {
        AppConfigDatabase configDatabase = null;

        try {
            configDatabase = new AppConfigDatabase(this.context);
            configDatabase.getConfig("Storage");
        } catch (Exception e) {
            Toast.makeText(this.context, this.context.getResources().getString(StringIds.MSG_STORAGE_ERROR), Toast.LENGTH_LONG).show();
            configDatabase.createTable();
            configDatabase.createDefaultConfig();
            this.logger.log(this.context.getString(StringIds.SETTINGS_TAG), this.context.getString(StringIds.MSG_ERROR_DROP),
                    new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }

    }
    /**
     * Imports only while termsAccepted still equals the default string, so not once acceptTerms
     * has written Yes2001; defaults are inserted before the import.
     */
    private void importIfTermsAccepted() {
        try {
            AppConfigHelper settings = new AppConfigHelper(this.context);
            if (settings.getValue("termsAccepted").equals(this.context.getString(StringIds.VALUE_DEFAULT))) {
                settings.insertDefaults();
                this.importOldConfig();
            }
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.SETTINGS_TAG), this.context.getString(StringIds.MSG_ERROR_DEFAULTS),
                    new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }
    }

    /**
     * Yes2001 must match the literal areTermsAccepted compares against, or accepted terms read as
     * not accepted.
     */
    public void acceptTerms() {
        try {
            AppConfigHelper settings = new AppConfigHelper(this.context);
            settings.updateValue("termsAccepted", "Yes2001");
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.SETTINGS_TAG), this.context.getString(StringIds.MSG_ERROR_CREATE),
                    new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }
    }

    /**
     * When the old store is configured, this imports before reading: once, if isTermsAccepted is
     * true and oldConfigImported is not yes, or on every call after inserting defaults if it is
     * false.
     */
    public String getSetting(String key) {
        try {
            AppConfigDatabase configuration = new AppConfigDatabase(this.context);
            AppConfigHelper settings = new AppConfigHelper(this.context);
            if(configuration.isConfigured()) {
                if(settings.isTermsAccepted()) {
                    if(!settings.getValue("oldConfigImported").equals("yes")) {
                        this.importOldConfig();
                    }
                } else {
                    settings.insertDefaults();
                    this.importOldConfig();
                }
            }
            return settings.getValue(key);
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.SETTINGS_TAG), this.context.getString(StringIds.MSG_ERROR_READ),
                    new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }
        return null;
    }

    /**
     * verifyDeviceConfig runs first so the old store exists, recreated with defaults if needed,
     * before importIfTermsAccepted may read from it.
     */
    public void initialize() {
        try {
            this.verifyDeviceConfig();
            this.importIfTermsAccepted();
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.SETTINGS_TAG), this.context.getString(StringIds.MSG_ERROR_ON_CREATE),
                    new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }

    }

    /**
     * Stays false when the lookup throws.
     */
    public boolean areTermsAccepted() {
        boolean terms = false;
        try {
            AppConfigHelper settings = new AppConfigHelper(this.context);
            terms = settings.getValue("termsAccepted").equals("Yes2001");
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.SETTINGS_TAG), this.context.getString(StringIds.MSG_ERROR_UPGRADE),
                    new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }

        return terms;
    }

    /**
     * key names the value in the new store and config names it in the old one, for example
     * ftpAddress and FTPAddress; the old store is written only when isConfigured is true, the new
     * one always.
     */
    public void storeSetting(String key, String val, String config) {
        try {
            AppConfigDatabase variuos = new AppConfigDatabase(this.context);
            AppConfigHelper settings = new AppConfigHelper(this.context);
            if(variuos.isConfigured()) {
                variuos.setConfig(config, val);
            }

            settings.updateValue(key, val);
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.SETTINGS_TAG), this.context.getString(StringIds.MSG_ERROR_UPDATE),
                    new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }

    }

    /**
     * Same lookup as getSetting, including any import it triggers.
     */
    public String getValue(String key) { return getSetting(key); }
}
