/*
 * Prepares local storage when the app starts. initializeAll first initializes settings and creates
 * label directories, then runs the private initializers in a fixed order; most of them make a read
 * that serves only as a probe and, when it throws SQLiteException, log the message and rebuild
 * that table. checkLabelError instead inspects a stored history value, and upgradeDatabase checks
 * whether the products table is registered. hasError reports the flag these steps may set, while
 * isConfigured and clearCache read and record terms acceptance through SettingsManager.
 */
package app.colors;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import app.label.MessageNotifier;
import app.logging.ErrorLogger;
import app.store.ApplicatorDatabase;
import app.store.CustomerDatabaseHelper;
import app.store.CutterDatabase;
import app.store.DispenserListDatabase;
import app.store.LabelHistoryDatabase;
import app.store.LicenseDatabase;
import app.store.NewsDatabase;
import app.store.PrinterDatabase;
import app.store.ProductDbHelper;
import app.store.ProviderDbHelper;
import app.store.SettingsManager;
import app.store.ValuesDbHelper;
import app.label.LabelManager;

import java.util.ArrayList;

public class DatabaseInitializer
{
    private ErrorLogger logger;
    /**
     * Set to true only by a printers-table rebuild or a stored label error, and never cleared, so
     * a second initializeAll on one instance keeps an earlier error.
     */
    private boolean errorFlag;
    private Context context;

    // --------------------------------------------------------------------------------------------
    public DatabaseInitializer(Context context)
    {
        errorFlag = false;
        new ArrayList<>();
        this.context = context;
        this.logger = new ErrorLogger(context);
    }

    // --------------------------------------------------------------------------------------------
    private void initSettingsTable()
    {
        ApplicatorDatabase applicatorDatabase = new ApplicatorDatabase(context);
        applicatorDatabase.verifyDatabase();
        try
        {
            // The names are read only as a probe and discarded; a SQLiteException is what triggers
            // recreating the table and loading defaults.
            applicatorDatabase.getNames();
        }
        catch (SQLiteException e)
        {
            logger.logError(getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
            // Creation comes first so the defaults have a table to go into.
            applicatorDatabase.createTable();
            applicatorDatabase.populateDefaults();
        }
    }

    // --------------------------------------------------------------------------------------------
    private void initNameTable()
    {
        CustomerDatabaseHelper customerDb = new CustomerDatabaseHelper(context);
        try
        {
            // Unlike the other probes, a failure here is repaired by a single resetCustomers call
            // instead of separate create and populate steps.
            customerDb.getFirstFieldValue("Name");
        }
        catch (SQLiteException e)
        {
            logger.logError(getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
            customerDb.resetCustomers();
        }
    }

    // --------------------------------------------------------------------------------------------
    private void initDataTable()
    {
        CutterDatabase cutterDatabase = new CutterDatabase(context);
        cutterDatabase.verifyDatabase();
        try
        {
            cutterDatabase.getNames();
        }
        catch (SQLiteException e)
        {
            logger.logError(getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
            cutterDatabase.createTable();
            cutterDatabase.populateDefaults();
        }
    }

    // --------------------------------------------------------------------------------------------
    private void initHistoryTable()
    {
        DispenserListDatabase historyDatabase = new DispenserListDatabase(context);
        // checkTable is called before the probe, in the same position verifyDatabase holds in the
        // applicator and cutter initializers.
        historyDatabase.checkTable();
        try
        {
            historyDatabase.getNames();
        }
        catch (SQLiteException e)
        {
            logger.logError(getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
            historyDatabase.createTable();
            historyDatabase.insertDefaultDispensers();
        }
    }

    // --------------------------------------------------------------------------------------------
    private void checkLabelError()
    {
        LabelHistoryDatabase historyDatabase = new LabelHistoryDatabase(context);
        // getHistoryField must return non-null here, since equals is called on its result outside
        // any try.
        String labelError = historyDatabase.getHistoryField("label1");
        if (labelError.equals("ERROR"))
        {
            // The ERROR marker sets the error flag, then the label history is reset and the label
            // error message is shown through MessageNotifier.
            errorFlag = true;
            historyDatabase.resetHistory();
            MessageNotifier toastMessage = new MessageNotifier();
            toastMessage.show(context, context.getString(res.StringIds.labelErrorMessage));
        }
    }

    // --------------------------------------------------------------------------------------------
    private void initPrintersTable()
    {
        LicenseDatabase licenseDatabase = new LicenseDatabase(context);
        try
        {
            // Reads the Printers field of the license table; this is the only probe whose failure
            // also sets errorFlag.
            licenseDatabase.getLicenseField("Printers");
        }
        catch (SQLiteException e)
        {
            errorFlag = true;
            logger.logError(getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
            licenseDatabase.createLicenseTable();
            licenseDatabase.insertDefaultLicense();
        }
    }

    // --------------------------------------------------------------------------------------------
    private void initMessageTable()
    {
        NewsDatabase newsDatabase = new NewsDatabase(context);
        try
        {
            // Probes the Message field of entry "0"; on failure the news table is recreated and
            // seeded.
            newsDatabase.getNewsField("Message", "0");
        }
        catch (SQLiteException e)
        {
            logger.logError(getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
            newsDatabase.createNewsTable();
            newsDatabase.seedNews();
        }
    }

    // --------------------------------------------------------------------------------------------
    private void initCountersTable()
    {
        PrinterDatabase printerDatabase = new PrinterDatabase(context);
        try
        {
            // Probes the printer table by reading printer names; a failure recreates it and loads
            // default printers.
            printerDatabase.getPrinterNames();
        }
        catch (SQLiteException e)
        {
            logger.logError(getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
            printerDatabase.createPrinterTable();
            printerDatabase.loadDefaultPrinters();
        }
    }

    // --------------------------------------------------------------------------------------------
    private void initProductTable()
    {
        ProductDbHelper productDb = new ProductDbHelper(context);
        try
        {
            productDb.getFirstColumnValue("Product");
        }
        catch (SQLiteException e)
        {
            logger.logError(getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
            // One call handles the whole rebuild here, where most other initializers create and
            // then populate in two calls.
            productDb.createProductsTableWithSamples();
        }
    }

    // --------------------------------------------------------------------------------------------
    private void resetNameColumn()
    {
        ProviderDbHelper providerDbHelper = new ProviderDbHelper(context);
        try
        {
            providerDbHelper.getFirstColumnValue("Name");
        }
        catch (SQLiteException e)
        {
            logger.logError(getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
            // Only the providers table is created after a failure; no defaults are loaded.
            providerDbHelper.createProvidersTable();
        }
    }

    // --------------------------------------------------------------------------------------------
    public void clearCache()
    {
        // Records the terms as accepted through SettingsManager; nothing is cleared.
        new SettingsManager(context).acceptTerms();
    }

    // --------------------------------------------------------------------------------------------
    public void initializeAll()
    {
        // SettingsManager is initialized and the label directories created before any table is
        // probed.
        new SettingsManager(context).initialize();

        // The LabelManager exists only to create directories; the tag and null arguments are
        // passed as they stand.
        LabelManager labelManager = new LabelManager(context, "INITIALIZATION",null, null,null);
        labelManager.createDirectories();

        initPrintersTable();
        initCountersTable();
        initDataTable();
        initHistoryTable();
        initSettingsTable();
        initProductTable();
        initNameTable();
        resetNameColumn();
        // checkLabelError and upgradeDatabase run after every table probe except the news table,
        // which is set up last.
        checkLabelError();
        upgradeDatabase();
        initMessageTable();
    }

    // --------------------------------------------------------------------------------------------
    public boolean hasError()
    {
        return errorFlag;
    }

    // --------------------------------------------------------------------------------------------
    public boolean isConfigured()
    {
        // A new SettingsManager is created on each call, so the answer reflects stored state at
        // that moment rather than anything cached here.
        boolean result;
        SettingsManager settingsManager = new SettingsManager(context);
        result = settingsManager.areTermsAccepted();
        return result;
    }

    // --------------------------------------------------------------------------------------------
    private void upgradeDatabase()
    {
        ValuesDbHelper valuesDbHelper = new ValuesDbHelper(context);
        // When the products table is already registered, the method does nothing.
        if (!valuesDbHelper.isProductsTableRegistered())
        {
            try
            {
                // A RuntimeException from table creation is logged but does not stop
                // initDefaultValues below, which runs either way.
                valuesDbHelper.createValuesTable();
            }
            catch (RuntimeException e)
            {
                logger.logError(getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
                e.printStackTrace();
            }
            valuesDbHelper.initDefaultValues();
        }
    }

    public void initialize() { initializeAll(); }
    public boolean isTermsAccepted() { return isConfigured(); }
    public void acceptTerms() { clearCache(); }
}
