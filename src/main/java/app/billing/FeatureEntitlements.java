/*
 * Works out which paid printing features are unlocked by merging several sources into boolean
 * flags. The sources are stored license fields, one-off purchases, subscriptions and a timed
 * license. Every step only ever sets flags to true, so the result is the union of all sources and
 * none can revoke another. When a list argument is null, the list comes from a BillingHelper
 * created on the spot. That list is null until the helper's service connects, and a null list
 * makes the matching apply step do nothing. Callers read the result through the getters and the
 * is*Allowed methods.
 */
package app.billing;

import android.content.Context;

import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;

import res.StringIds;

import app.store.LicenseDatabase;

import app.store.SettingsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FeatureEntitlements {

    private boolean textPrinting = false; // Fuente
    private boolean imagePrinting = false;
    private boolean linearBarcodes = false; // Barcode
    private boolean barcodes2D = false; // BarcodeMatrix
    private boolean barcodesGs1 = false; // Barcode GS1
    private boolean threePrinters = false; // Impresora3
    private boolean fivePrinters = false; // Impresora5
    private boolean tenPrinters = false; // Impresora10
    private boolean sixteenPrinters = false; // Impresora16
    private boolean cloudPrinting = false;
    private boolean database = false;
    private boolean dataSourcesPack = false;
    private boolean readAndPrint = false;
    private boolean pcTemplates = false;
    private boolean pcTemplatesExtra = false;
    private boolean pcTemplatesSub = false;
    /**
     * This flag is set by subscription_standard and by enableAll, but not by the all_functions
     * purchase.
     */
    private boolean standardSubscription = false;
    private boolean allAccess = false;

    private LicenseDatabase settings;
    /**
     * This holds either the caller's list or the helper's list. It may be null.
     */
    private ArrayList<String> subscriptions;
    private ArrayList<String> purchases;

    private Context context;


    /**
     * Every flag is final once construction ends, because no method after the constructor
     * recomputes them.
     */
    public FeatureEntitlements (Context context, ArrayList<String> subscriptions, ArrayList<String> purchases) {
        this.context = context;
        this.subscriptions = subscriptions;
        this.purchases = purchases;

        // The helper binds to the billing service in its own constructor.
        BillingHelper billingHelper = new BillingHelper(context);
        // The fallback lists are read right after binding starts, so they are null unless the
        // service has already connected.
        if (subscriptions == null) this.subscriptions = billingHelper.getSubscriptionItems();
        if (purchases == null) this.purchases = billingHelper.takeInAppItems();

        // The four steps can run in any order without changing the outcome, because each one only
        // switches flags on.
        this.loadSettings();

        this.applyPurchases();
        this.applySubscriptions();

        this.checkExpiry();
    }


    /**
     * Most license fields unlock a feature whenever the stored value differs from its "NO..."
     * marker. ReadAndPrint, Database, CloudPrinting and Extra2 instead need their exact "YES"
     * value.
     */
    private void loadSettings() {

        settings = new LicenseDatabase(context);

        if (settings.getLicenseField("ReadAndPrint").equals("ReadAndPrintYES"))
            readAndPrint = true;
        if (!settings.getLicenseField("Fonts").equals("NOFontsNew"))
            textPrinting = true;
        if (!settings.getLicenseField("Pictures").equals("NOPicturesNew"))
            imagePrinting = true;
        if (!settings.getLicenseField("BarcodesLinear").equals("NOLinearBarcodes"))
            linearBarcodes = true;
        if (!settings.getLicenseField("Barcodes2D").equals("NO2DBarcodes"))
            barcodes2D = true;
        if (!settings.getLicenseField("BarcodesGS1").equals("NOGS1Barcodes"))
            barcodesGs1 = true;

        if (settings.getLicenseField("Database").equals("DatabaseYES")) {
            database = true;
            dataSourcesPack = true;
        }

        // A non-numeric Printers value makes parseInt throw NumberFormatException. That exception
        // is not caught here and ends construction.
        int printers = Integer.parseInt(settings.getLicenseField("Printers"));
        // For example, 12 fails the >14 test and passes >9, which sets ten, five and three. Any
        // value from 3 through 9 sets only five and three. A value of 2 or below leaves every
        // printer flag off.
        if (printers > 14) {
            tenPrinters = true;
            sixteenPrinters = true;
            fivePrinters = true;
            threePrinters = true;
        } else if (printers > 9) {
            tenPrinters = true;
            fivePrinters = true;
            threePrinters = true;
        } else if (printers > 4) {
            fivePrinters = true;
            threePrinters = true;
        } else if (printers > 2) {
            fivePrinters = true;
            threePrinters = true;
        }

        if (settings.getLicenseField("CloudPrinting").equals("CloudPrintingYES"))
            cloudPrinting = true;

        // Extra2 unlocks the base and extra template flags but not pcTemplatesSub.
        if (settings.getLicenseField("Extra2").equals("PCTemplatesYES")) {
            pcTemplatesExtra = true;
            pcTemplates = true;
        }

    }


    /**
     * Only the timed expiry mode is acted on, and any other mode leaves the flags untouched. An
     * expired timed license turns nothing off; it just stops adding features.
     */
    private void checkExpiry() {

        try {
            SettingsManager settingsManager = new SettingsManager(context);
            String valuePeriodicity = settingsManager.getSetting(context.getString(StringIds.expiryModeKey));
            String valueExpiry = settingsManager.getSetting(context.getString(StringIds.expiryDateKey)); // Load the stored expiry

            // A timed license unlocks everything until its expiry date
            if (valuePeriodicity.equals(context.getString(StringIds.expiryModeTimed))) {

                // The pattern comes from a string resource, and SimpleDateFormat uses the default
                // locale and time zone. The stored expiry is therefore read in device-local time.
                SimpleDateFormat formatter = new SimpleDateFormat(context.getString(StringIds.expiryDatePattern));
                Date expiry = formatter.parse(valueExpiry);
                // The comparison is strict, so at the exact expiry millisecond the license already
                // counts as lapsed.
                boolean remainingTime = System.currentTimeMillis() < expiry.getTime();

                if (remainingTime)
                    enableAll();

            }
        } catch (Exception e) {
            // A null stored mode or expiry, or a date that does not parse, ends up here. The error
            // is logged and the flags stay as the earlier steps left them.
            ErrorLogger errorReporter = new ErrorLogger(context);
            errorReporter.logError(context.getString(StringIds.licenseErrorTag), context.getString(StringIds.expiryCheckError), e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * Each larger printer pack also sets every smaller tier. For example, owning only 10_printers
     * sets ten, five and three, while sixteen stays false. The pctemplates purchase sets all three
     * template flags.
     */
    private void applyPurchases() {

        if (purchases == null) return;

        if (purchases.contains("textprinting"))
            textPrinting = true;
        if (purchases.contains("3_printers"))
            threePrinters = true;
        if (purchases.contains("5_printers")) {
            fivePrinters = true;
            threePrinters = true;
        }
        if (purchases.contains("10_printers")) {
            tenPrinters = true;
            fivePrinters = true;
            threePrinters = true;
        }
        if (purchases.contains("16_printers")) {
            sixteenPrinters = true;
            tenPrinters = true;
            fivePrinters = true;
            threePrinters = true;
        }
        if (purchases.contains("cloud_printing"))
            cloudPrinting = true;
        if (purchases.contains("data_sources_pack")) {
            database = true;
            dataSourcesPack = true;
        }
        if (purchases.contains("read_and_print"))
            readAndPrint = true;
        if (purchases.contains("barcodes_gs1"))
            barcodesGs1 = true;
        if (purchases.contains("barcodes_2d"))
            barcodes2D = true;
        if (purchases.contains("barcodes_linear"))
            linearBarcodes = true;
        if (purchases.contains("image_printing"))
            imagePrinting = true;
        if (purchases.contains("pctemplates")) {
            pcTemplatesSub = true;
            pcTemplatesExtra = true;
            pcTemplates = true;
        }

        // all_functions sets the same flags as enableAll, except standardSubscription.
        if (purchases.contains("all_functions")) {
            imagePrinting = true;
            linearBarcodes = true;
            barcodes2D = true;
            barcodesGs1 = true;
            textPrinting = true;
            readAndPrint = true;
            database = true;
            dataSourcesPack = true;
            cloudPrinting = true;
            sixteenPrinters = true;
            tenPrinters = true;
            fivePrinters = true;
            threePrinters = true;
            pcTemplatesSub = true;
            pcTemplatesExtra = true;
            pcTemplates = true;
        }

    }


    /**
     * Checks run from the smallest tier to the largest, and each tier adds its own flags.
     * Professional and both distributor ids unlock everything through enableAll.
     */
    private void applySubscriptions() {

        if (subscriptions == null) return;

        if (subscriptions.contains("subscription_basic")) {
            linearBarcodes = true;
            textPrinting = true;
        }

        if (subscriptions.contains("subscription_standard")) {
            barcodesGs1 = true;
            barcodes2D = true;
            linearBarcodes = true;
            imagePrinting = true;
            textPrinting = true;
            standardSubscription = true;
            pcTemplatesSub = true;
        }

        // Only these exact ids count. Any other subscription id adds nothing here.
        if (subscriptions.contains("subscription_professional") || subscriptions.contains("subscription_distributor") || subscriptions.contains("subscription_distributor_monthly_10"))
            enableAll();

        // The duplicate check only reports duplicates. Its result changes no feature flag.
        try {
            if (validateSubscriptions(subscriptions))
                subscriptions = this.subscriptions;
        } catch (Exception e) {
            // Any exception from the duplicate check is logged under the license tag and then
            // ignored.
            ErrorLogger errorReporter = new ErrorLogger(context);
            errorReporter.logError(context.getString(StringIds.licenseErrorTag), context.getString(StringIds.subscriptionCheckError), e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * Counts the basic, standard and professional ids. For example, [subscription_basic,
     * subscription_basic] gives hasBasic 2, which returns true and sends one analytics event.
     * Distributor ids are not counted, and an empty list returns false.
     */
    private boolean validateSubscriptions(ArrayList<String> subscriptions) {

        int hasBasic = 0;
        int hasStandard = 0;
        int hasPro = 0;

        for (int i = 0; i < subscriptions.size(); i++) {
            if (subscriptions.get(i).equals("subscription_basic")) {
                hasBasic++;
            }
            if (subscriptions.get(i).equals("subscription_standard")) {
                hasStandard++;
            }
            if (subscriptions.get(i).equals("subscription_professional")) {
                hasPro++;
            }
        }

        // Any single tier appearing twice is enough; the three tiers are checked independently,
        // not added together.
        if (hasBasic > 1 || hasStandard > 1 || hasPro > 1) {

            AnalyticsTracker analyticsTracker = new AnalyticsTracker(context);
            String category = context.getString(StringIds.billingCategory);
            String action = context.getString(StringIds.duplicateSubscriptionAction);
            String label = context.getString(StringIds.duplicateSubscriptionLabel);
            analyticsTracker.trackEvent(null, category, action, null, label, true);

            return true;

        }

        return false;

    }


    /**
     * Sets every flag except allAccess, including standardSubscription. Both a professional-type
     * subscription and a still-running timed license land here.
     */
    private void enableAll() {

        imagePrinting = true;
        linearBarcodes = true;
        barcodes2D = true;
        barcodesGs1 = true;
        textPrinting = true;
        readAndPrint = true;
        database = true;
        dataSourcesPack = true;
        cloudPrinting = true;
        sixteenPrinters = true;
        tenPrinters = true;
        fivePrinters = true;
        threePrinters = true;
        pcTemplatesSub = true;
        pcTemplatesExtra = true;
        pcTemplates = true;
        standardSubscription = true;

    }


    /**
     * Returns the OR of every flag, starting from textPrinting. The result is true when any source
     * unlocked at least one feature.
     */
    public boolean hasAnyFeature() {

        boolean anyFeature = textPrinting;

        if (imagePrinting)
            anyFeature = true;

        if (linearBarcodes)
            anyFeature = true;

        if (barcodes2D)
            anyFeature = true;

        if (barcodesGs1)
            anyFeature = true;

        if (threePrinters)
            anyFeature = true;

        if (fivePrinters)
            anyFeature = true;

        if (tenPrinters)
            anyFeature = true;

        if (sixteenPrinters)
            anyFeature = true;

        if (cloudPrinting)
            anyFeature = true;

        if (database)
            anyFeature = true;

        if (readAndPrint)
            anyFeature = true;

        if (dataSourcesPack)
            anyFeature = true;

        if (pcTemplates)
            anyFeature = true;

        if (pcTemplatesExtra)
            anyFeature = true;

        if (pcTemplatesSub)
            anyFeature = true;

        if (standardSubscription)
            anyFeature = true;

        // The constructor's steps never set allAccess, so on its own it cannot make this result
        // true.
        if (allAccess)
            anyFeature = true;

        return anyFeature;

    }

    /**
     * Each getter returns its flag as fixed at construction.
     */
    public boolean getTenPrinters() {
        return tenPrinters;
    }

    public boolean getSixteenPrinters() { return sixteenPrinters; }

    public boolean getBarcodes2D() { return barcodes2D; }

    public boolean getThreePrinters() { return threePrinters; }

    public boolean getFivePrinters() { return fivePrinters; }

    public boolean getDataSourcesPack() { return dataSourcesPack; }

    public boolean getAllAccess() { return allAccess; }

    public boolean getStandardSubscription() { return standardSubscription; }

    public boolean getBarcodesGs1() { return barcodesGs1; }

    public boolean getImagePrinting() { return imagePrinting; }

    public boolean getPcTemplatesSub() { return pcTemplatesSub; }

    public boolean getLinearBarcodes() { return linearBarcodes; }

    public boolean getDatabase() {return database; }

    public boolean getPcTemplatesExtra() { return pcTemplatesExtra; }

    public boolean getPcTemplates() { return pcTemplates; }

    public boolean getReadAndPrint() { return readAndPrint; }

    public boolean getCloudPrinting() { return cloudPrinting; }

    public boolean getTextPrinting() { return textPrinting; }

    // The print screen asks by what the user does
    public boolean isTextAllowed() { return textPrinting; }

    public boolean isImagesAllowed() { return imagePrinting; }

    public boolean isLinearAllowed() { return linearBarcodes; }

    public boolean is2dAllowed() { return barcodes2D; }

    public boolean isGs1Allowed() { return barcodesGs1; }

    /**
     * Full scanning is controlled by the readAndPrint flag.
     */
    public boolean isFullScanAllowed() { return readAndPrint; }

    /**
     * Batch printing is controlled by the database flag, which the Database license field, the
     * data_sources_pack purchase and enableAll can each set.
     */
    public boolean isBatchPrintAllowed() { return database; }

}
