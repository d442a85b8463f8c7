/*
 * Stores app settings as text key/value rows in one two-column table, appConfigNew, inside the
 * appConfigNew.db SQLite file opened through SQLiteOpenHelper. onCreate makes the table when the
 * file is first created, insertDefaults seeds the starting rows, and isTermsAccepted runs
 * createTable and insertDefaults itself when its probe query throws. getValue reads a key and
 * appends a default row for a key it cannot find, while updateValue rewrites or appends a value.
 * The table has no key constraint, so every insert path can add a second row for a key that is
 * already present. Each method catches the exceptions from its database work and logs them through
 * ErrorLogger instead of throwing.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import app.logging.ErrorLogger;
import app.pricing.DateStampBuilder;
import res.StringIds;

public class AppConfigHelper extends SQLiteOpenHelper {
    private Context context;
    private ErrorLogger errorReporter;

    public AppConfigHelper(Context context) {
        // Names the file appConfigNew.db at schema version 1; the helper calls onCreate when the
        // file is new and onUpgrade when the stored version is lower than this number.
        super(context, "appConfigNew.db", null, 1);
        this.context = context;
        errorReporter = new ErrorLogger(context);
    }

    /**
     * Returns true whenever the probe select runs without throwing, whatever termsAccepted holds
     * and even if no such row exists; the 'No' that insertDefaults stores still yields true.
     */
    public boolean isTermsAccepted() {
        try {
            SQLiteDatabase db = getReadableDatabase();
            try {
                // The cursor is closed at once because only whether the query throws matters.
                db.rawQuery("select dbValue from appConfigNew"
                        + " where dbKey='termsAccepted';", null).close();
            } catch (Exception e) {
                errorReporter.logError(context.getString(StringIds.logSourceAppConfig), context.getString(StringIds.errorTermsQuery), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
                // A throwing probe leads to creating and seeding the table before returning false;
                // if the table does exist, createTable only logs, and insertDefaults still appends
                // its full set of rows.
                createTable();
                insertDefaults();
                return false;
            }
            db.close();
            return true;
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.logSourceAppConfig), context.getString(StringIds.errorTermsCheck), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return false;
        }
    }

    /**
     * Appends one row per setting with plain INSERTs, so seeding a table that already holds rows
     * gives each key a second row, and getValue then reads whichever matching row the query
     * returns first.
     */
    public void insertDefaults() {
        try {
            // Each execSQL runs as its own statement with no surrounding transaction, so if one
            // throws, the rows already inserted stay while the remaining inserts and the close are
            // skipped.
            SQLiteDatabase dbConfig = getWritableDatabase();
            DateStampBuilder dateStampBuilder = new DateStampBuilder(context);
            // The id is the literal Device followed by the full stamp that DateStampBuilder
            // formats.
            String deviceID = "Device" + dateStampBuilder.formatFullStamp();
            Boolean sdcardAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            String internalStorage;
            if (sdcardAvailable) {
                internalStorage = context.getResources().getString(StringIds.storageExternal);
            } else {
                internalStorage = context.getResources().getString(StringIds.storageInternal);
            }
            // systemStorage is seeded from the internal-storage string whatever the external
            // storage state is.
            String systemStorage = context.getResources().getString(StringIds.storageInternal);
            // This local holds the defaultForceFontCommands string and is written under
            // printingForceFontCommands; the performanceOptical key gets defaultPerformanceOptical
            // instead.
            String performanceOptical = context.getResources().getString(StringIds.defaultForceFontCommands);
            // Values are spliced into single-quoted SQL literals, so any string used here must not
            // contain a single quote, or that statement throws and ends the seeding.
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('termsAccepted','No');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('systemID','" + deviceID + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('systemStorage','" + systemStorage + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('oldConfigImported','no');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('wincentralIP','192.168.1.100');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('wincentralPort','44444');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('ftpAddress','" + context.getString(StringIds.defaultValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('ftpUsername','" + context.getString(StringIds.defaultValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('ftpPassword','" + context.getString(StringIds.defaultValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('performanceOptical','" + context.getString(StringIds.defaultPerformanceOptical) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('printerDefault','" + context.getString(StringIds.defaultValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('printerBehaviourZebraFeedButton','" + context.getResources().getString(StringIds.defaultZebraFeedButton) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('printingForceBarcodeCommands','" + context.getString(StringIds.defaultPrintingFlag) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('printingForceFontCommands','" + performanceOptical + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('printingSendPrinterConfiguration','" + context.getString(StringIds.defaultPrintingFlag) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('labelDefault','" + context.getString(StringIds.defaultValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('labelDefaultType','" + context.getString(StringIds.defaultLabelType) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('labelDefaultColummns','1');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('labelDefaultFiles','1');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('labelDefaultWidth','50');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('labelDefaultHeight','50');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('labelDefaultcopies','1');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('securityLabelEncryption','" + context.getString(StringIds.defaultLabelEncryption) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('communicationBluetoothGetStatus','" + context.getString(StringIds.defaultStatusFlag) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('actionAppRatedCount','0');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('documentLastUsed', '" + context.getString(StringIds.defaultValue) + "');");
            // From here on, some keys as well as values come from string resources, so the stored
            // key is whatever that resource holds.
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyDocumentLastUsedPath) + "', '" + context.getString(StringIds.defaultValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('documentLastUsedImage', '" + context.getString(StringIds.defaultValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('documentLabelRotation', '" + context.getString(StringIds.defaultLabelRotation) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('documentLabelType', '" + context.getString(StringIds.defaultLabelType) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('documentLabelScale', '" + context.getString(StringIds.defaultLabelScale) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('pathDocuments', '" + context.getString(StringIds.defaultValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('pathImages', '" + context.getString(StringIds.defaultValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('distributorActive', '" + context.getString(StringIds.defaultStatusFlag) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('accountEmail', '" + context.getString(StringIds.defaultValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('accountName', '" + context.getString(StringIds.defaultValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('accountPassword', '" + context.getString(StringIds.defaultValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyAccountToken) + "', '" + context.getString(StringIds.defaultValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyAccountCompany) + "', '" + context.getString(StringIds.defaultValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyAccountLicense) + "', '" + context.getString(StringIds.defaultValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyAccountDevice) + "', '" + context.getString(StringIds.defaultValue) + "');");
            // This row stores the keyAccountMode string as both its key and its value.
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyAccountMode) + "', '" + context.getString(StringIds.keyAccountMode) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyStatusSync) + "', '" + context.getString(StringIds.defaultStatusFlag) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyStatusCloud) + "', '" + context.getString(StringIds.defaultStatusFlag) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyServerAddress) + "', '" + context.getString(StringIds.defaultValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyServerUser) + "', '" + context.getString(StringIds.defaultValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyServerMode) + "', '" + context.getString(StringIds.defaultServerMode) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyStatusAutoConnect) + "', '" + context.getString(StringIds.defaultStatusFlag) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyPrintingOption) + "', '" + context.getString(StringIds.defaultPrintingFlag) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyToggleInventory) + "', '" + context.getString(StringIds.defaultToggleValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyToggleOrders) + "', '" + context.getString(StringIds.defaultToggleValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyToggleCustomers) + "', '" + context.getString(StringIds.defaultToggleValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyToggleInvoices) + "', '" + context.getString(StringIds.defaultToggleValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyToggleDeliveries) + "', '" + context.getString(StringIds.defaultToggleValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyToggleItems) + "', '" + context.getString(StringIds.defaultToggleValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyToggleScanner) + "', '" + context.getString(StringIds.defaultToggleValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyToggleCatalog) + "', '" + context.getString(StringIds.defaultToggleValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyTogglePrices) + "', '" + context.getString(StringIds.defaultToggleValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyToggleReports) + "', '" + context.getString(StringIds.defaultToggleValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyToggleReturns) + "', '" + context.getString(StringIds.defaultToggleValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyLabelLastUsed) + "', '" + context.getString(StringIds.defaultValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyLabelLastData) + "', '');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyLabelType) + "', '" + context.getString(StringIds.defaultLabelType) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyLabelRotation) + "', '" + context.getString(StringIds.defaultLabelRotation) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyScaleUnit) + "', '" + context.getString(StringIds.defaultScaleUnit) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyScaleMode) + "', '" + context.getString(StringIds.defaultScaleMode) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyScaleDevice) + "', '" + context.getString(StringIds.defaultScaleDevice) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyPickingEnabled) + "', '" + context.getString(StringIds.defaultToggleValue) + "');");
            dbConfig.execSQL("INSERT INTO appConfigNew VALUES ('" + context.getString(StringIds.keyPickingStatus) + "', '" + context.getString(StringIds.defaultStatusFlag) + "');");
            // The ad settings that ReportSender stores the reports under (its report types).
            for (int key : new int[]{StringIds.adProviderSetting, StringIds.primaryAdNetworkKey, StringIds.secondaryAdNetworkKey}) {
                // Unlike the rows above, these pass key and value as bound arguments, so quotes in
                // the strings need no escaping.
                dbConfig.execSQL("INSERT INTO appConfigNew VALUES (?, ?);", new Object[]{context.getString(key), context.getString(StringIds.defaultValue)});
            }
            dbConfig.close();
        } catch (Exception ex) {
            errorReporter.logError(context.getString(StringIds.logSourceAppConfig), context.getString(StringIds.errorInsertDefaults), new ErrorMessageFormatter(context).toSafeString(ex.getMessage()));
        }
    }


    /**
     * Issues a plain create table without IF NOT EXISTS, so it throws and only logs when
     * appConfigNew already exists; on a new file getWritableDatabase runs onCreate first, so this
     * create then fails.
     */
    public void createTable() {
        try {
            SQLiteDatabase dbConfig = getWritableDatabase();
            dbConfig.execSQL("create table appConfigNew ("
                    + "dbKey text, " + "dbValue text)");
            dbConfig.close();
        } catch (Exception ex) {
            errorReporter.logError(context.getString(StringIds.logSourceAppConfig), context.getString(StringIds.errorCreateTable), new ErrorMessageFormatter(context).toSafeString(ex.getMessage()));
        }
    }

    /**
     * Returns the stored text, the defaultValue string when no row matches, or the valueReadError
     * string when anything throws; e.g. after seeding, labelDefaultWidth reads as 50, while an
     * unseen key reads as defaultValue and is appended so the next read finds a row.
     */
    public String getValue(String dbKey) {
        String returnValue = context.getString(StringIds.valueReadError);
        boolean insertDefault = false;
        try {
            SQLiteDatabase dbConfig = getReadableDatabase();
            // The key is a bound argument, so keys containing quotes are matched literally.
            Cursor cursor = dbConfig.rawQuery("select dbValue from appConfigNew"
                    + " WHERE dbKey=?;", new String[]{dbKey});
            // moveToFirst takes only the first matching row, so any duplicate rows for the key are
            // ignored.
            if (cursor != null && cursor.moveToFirst()) {
                returnValue = cursor.getString(0);
            } else {
                returnValue = context.getString(StringIds.defaultValue);
                // insert the key as a default if not present
                insertDefault = true;
            }
            // If rawQuery returned null, the else branch has already set defaultValue and this
            // close throws, so the method logs and returns defaultValue without inserting.
            cursor.close();
            dbConfig.close();

            // The insert runs after this handle is closed and opens its own writable database;
            // termsAccepted is never added here, so a missing termsAccepted row stays missing
            // until insertDefaults or updateValue writes it.
            if (insertDefault) {
                if (!dbKey.equals("termsAccepted")) {
                    insertKey(dbKey);
                }
            }
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.logSourceAppConfig), context.getString(StringIds.errorGetValue), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return returnValue;
    }

    /**
     * Appends dbKey with the defaultValue string without checking for an existing row, so calling
     * it for a key that is present creates a duplicate.
     */
    public void insertKey(String dbKey) {
        try {
            String dbLine = "INSERT INTO appConfigNew VALUES (?,?);";

            SQLiteDatabase dbConfig = getWritableDatabase();
            dbConfig.execSQL(dbLine, new Object[]{dbKey, context.getString(StringIds.defaultValue)});
            dbConfig.close();
        } catch (Exception ex) {
            errorReporter.logError(context.getString(StringIds.logSourceAppConfig), context.getString(StringIds.errorInsertKey), new ErrorMessageFormatter(context).toSafeString(ex.getMessage()));
        }
    }

    /**
     * An update that matches no rows inserts the key with the value. If the update or close
     * throws, a fallback insert is tried and false is returned.
     */
    public boolean updateValue(String dbKey, String dbValue) {
        SQLiteDatabase dbConfig = null;
        boolean updateComplete = false;
        try {
            dbConfig = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("dbValue", dbValue);
            // update changes every row with this key, so duplicates all take the new value; a
            // count of zero means the key is absent, and it is appended instead.
            if (dbConfig.update("appConfigNew", values, "dbKey=?", new String[]{dbKey}) == 0) {
                dbConfig.execSQL("INSERT INTO appConfigNew VALUES(?,?);", new Object[]{dbKey, dbValue});
            }
            dbConfig.close();
            // true is returned only when the update or insert and the close have all succeeded.
            updateComplete = true;
        } catch (Exception e) {
            try {
                // When the update succeeded and only close threw, this appends a second row for
                // the key; if getWritableDatabase threw, dbConfig is still null, and this call
                // throws into the inner catch.
                dbConfig.execSQL("INSERT INTO appConfigNew VALUES(?,?);", new Object[]{dbKey, dbValue});
            } catch (Exception e2) {
                errorReporter.logError(context.getString(StringIds.logSourceAppConfig), context.getString(StringIds.errorUpdateInsert), new ErrorMessageFormatter(context).toSafeString(e2.getMessage()));
            }
            // When the fallback also fails, both errors are logged, the fallback's first.
            errorReporter.logError(context.getString(StringIds.logSourceAppConfig), context.getString(StringIds.errorUpdateValue), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return updateComplete;
    }


    // sqliteOpenHelper method
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this when the database file is new; a failure here is only
        // logged, so opening continues without the table, and the next probe in isTermsAccepted
        // then throws and runs createTable.
        try {
            db.execSQL("create table appConfigNew ("
                    + "dbKey text, " + "dbValue text)");
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.logSourceAppConfig), context.getString(StringIds.errorOnCreate), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    // sqliteOpenHelper method
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        try {
            // Dropping the table discards every stored value, and onCreate recreates it empty
            // without defaults; afterwards getValue appends keys one at a time with the default
            // value, and isTermsAccepted, whose probe now succeeds, returns true.
            database.execSQL("DROP TABLE IF EXISTS appConfigNew");
            onCreate(database);
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.logSourceAppConfig), context.getString(StringIds.errorOnUpgrade), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

}
