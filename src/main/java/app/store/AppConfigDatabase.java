/*
 * Keeps the application's settings as one row of text columns in a SQLite table called appConfig,
 * with the row marked by Keycfg set to 'YES'. SQLiteOpenHelper runs onCreate on first open and
 * onUpgrade on a version change, while createTable can issue the same statement on demand.
 * isConfigured checks that the marked row exists, and createDefaultConfig builds that row through
 * the private insertConfig. getConfig and setConfig read or update one named column of the row,
 * and getConfig inserts the defaults when it finds no marked row. Failures are caught inside each
 * operation and logged through ErrorLogger, so callers get a fallback value and never an
 * exception.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import app.logging.ErrorLogger;
import app.pricing.DateStampBuilder;
import res.StringIds;

/*  Maneja el almacenamiento de la configuración de la aplicación */

public class AppConfigDatabase extends SQLiteOpenHelper {
    /**
     * Used to open the database and to look up every string resource, both for default values and
     * for log text.
     */
    private Context context;
    private ErrorLogger errorReporter;

    public AppConfigDatabase(Context context) {
        // Opens the file as schema version 1. Raising this number makes onUpgrade run, and that
        // discards all stored settings.
        super(context, "appConfig.db", null, 1);
        this.context = context;
        errorReporter = new ErrorLogger(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Every column is text, so numeric settings such as label width and copies are stored
            // and returned as strings.
            db.execSQL("create table appConfig (id integer primary key, Keycfg text, Storage text, WincentralIP text, WincentralPort text, DeviceID text, Fonts text, FTPAddress text, FTPUsername text, FTPPassword text, OpticalLevel text, DefaultLabelWidth text, DefaultLabelHeight text, DefaultLabelCopies text, DefaultPrinter text, DefaultLabelType text, DefaultLabelColumns text, DefaultLabelFiles text, Encryption text, ConfigS1 text, ConfigS2 text, ConfigS3 text, ConfigS4 text, ConfigS5 text, ConfigS6 text, ConfigS7 text, ConfigS8 text, ConfigS9 text)");
        } catch (Exception e) {
            // This message gets only the first search/replacement pair, not the full
            // ErrorMessageFormatter treatment.
            errorReporter.logError(context.getString(StringIds.appConfigTag), context.getString(StringIds.generalError), e.getMessage().replace(context.getString(StringIds.firstSearch), context.getString(StringIds.firstReplacement)));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Dropping the table erases the settings row. The next getConfig that finds no marked
            // row inserts the defaults again.
            db.execSQL("DROP TABLE IF EXISTS appConfig");
            onCreate(db);
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.appConfigTag), context.getString(StringIds.onUpgradeError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    // -- Valores de la Configuración de la Aplicación -- //
    private boolean insertConfig(String storage, String wincentralIP, String wincentralPort, String deviceID, String fonts, String FTPaddress, String FTPusername, String FTPpassword, String OpticalLevel, String DefaultLabelWidth, String DefaultLabelHeight, String DefaultLabelCopies, String DefaultPrinter, String DefaultLabelType, String DefaultLabelFiles, String DefaultLabelColumns, String encryption, String config1, String config2, String config3, String config4, String config5, String config6, String config7, String config8, String config9) {
        // Each call adds a new row with Keycfg fixed to 'YES', the marker that every read and
        // update filters on. Nothing checks for an existing row, so two calls leave two marked
        // rows. The result only shows whether an exception was thrown, because the row id returned
        // by insert is not checked.
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("Keycfg", "YES");
            values.put("Storage", storage);
            values.put("WincentralIP", wincentralIP);
            values.put("WincentralPort", wincentralPort);
            values.put("DeviceID", deviceID);
            values.put("Fonts", fonts);
            values.put("FTPAddress", FTPaddress);
            values.put("FTPUsername", FTPusername);
            values.put("FTPPassword", FTPpassword);
            values.put("FTPAddress", FTPaddress);
            values.put("OpticalLevel", OpticalLevel);
            values.put("DefaultLabelWidth", DefaultLabelWidth);
            values.put("DefaultLabelHeight", DefaultLabelHeight);
            values.put("DefaultLabelCopies", DefaultLabelCopies);
            values.put("DefaultPrinter", DefaultPrinter);
            values.put("DefaultLabelType", DefaultLabelType);
            values.put("DefaultLabelFiles", DefaultLabelFiles);
            values.put("DefaultLabelColumns", DefaultLabelColumns);
            values.put("Encryption", encryption);
            values.put("ConfigS1", config1);
            values.put("ConfigS2", config2);
            values.put("ConfigS3", config3);
            values.put("ConfigS4", config4);
            values.put("ConfigS5", config5);
            values.put("ConfigS6", config6);
            values.put("ConfigS7", config7);
            values.put("ConfigS8", config8);
            values.put("ConfigS9", config9);
            db.insert("appConfig", null, values);
            // The connection is closed after each write, and the next getWritableDatabase or
            // getReadableDatabase call reopens it.
            db.close();
            return true;
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.appConfigTag), context.getString(StringIds.insertError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return false;
        }
    }

    // -- Verifica si la Aplicación ha sido Configurada -- //
    public boolean isConfigured() {
    // The starting true never survives. Every path either sets the value from the query or returns
    // false.
    boolean isConfigured = true;
    try{
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // If no marked row exists, the count is 0 and the method returns false. If the table
            // is missing, a SQLiteException leads to the early false return.
            Cursor c = db.rawQuery("select Keycfg from appConfig where Keycfg='YES';", null );
            isConfigured = c.getCount() > 0;
            c.close();
            } catch (SQLiteException e) {
            errorReporter.logError(context.getString(StringIds.appConfigTag), context.getString(StringIds.configQueryError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return false;
        }
        db.close();
    } catch (Exception e) {
    isConfigured=false;
    errorReporter.logError(context.getString(StringIds.appConfigTag), context.getString(StringIds.configCheckError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
    }
    return isConfigured;
}

    // -- Crea la Configuración Original -- //
    public void createDefaultConfig() {
        try {
            // The device id is "Device" followed by this date stamp, so it depends on when the
            // defaults were created.
            String date = new DateStampBuilder(context).formatFullStamp();
            String DeviceID = "Device"+date;
            String storage = context.getResources().getString(StringIds.internalStorage);
            String wincentralIP = "192.168.1.100";
            String wincentralPort = "44444";
            String deviceID = DeviceID;
            String fonts = context.getResources().getString(StringIds.defaultFonts);
            String FTPaddres = context.getResources().getString(StringIds.defaultValue);
            String FTPusername = context.getResources().getString(StringIds.defaultValue);
            String FTPpassword = context.getResources().getString(StringIds.defaultValue);
            String OpticalLevel = context.getResources().getString(StringIds.defaultOpticalLevel);
            // Label size, copies, files and columns are given as literal strings, matching the
            // text columns.
            String DefaultLabelWidth = "50";
            String DefaultLabelHeight = "50";
            String DefaultLabelCopies = "1";
            String DefaultPrinter = context.getResources().getString(StringIds.defaultValue);
            String DefaultLabelType = context.getResources().getString(StringIds.defaultLabelType);
            String DefaultLabelFiles = "1";
            String DefaultLabelColumns = "1";
            String encryption = context.getResources().getString(StringIds.defaultEncryption);
            String configS2 = context.getResources().getString(StringIds.defaultConfigS2);
            // Shared placeholder used for ConfigS1 and ConfigS4 through ConfigS9.
            String defaultValue = context.getResources().getString(StringIds.defaultValue);
            String configS3 = context.getResources().getString(StringIds.defaultConfigS3);
            // El nombre del almacenamiento se lee según el estado de la memoria externa, pero no se utiliza
            Boolean mSDCardAvilable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (mSDCardAvilable) {
               String ExternalStorage = context.getResources().getString(StringIds.externalStorage);
            } else {
            String ExternalStorage = context.getResources().getString(StringIds.internalStorage);
            }
            // Arguments are matched to insertConfig by position, so this order must follow its
            // parameter list. ConfigS1 gets defaultValue, ConfigS2 and ConfigS3 get their own
            // resources, and ConfigS4 to ConfigS9 get defaultValue. Storage is always the
            // internal-storage resource here.
            insertConfig(storage, wincentralIP, wincentralPort, deviceID, fonts, FTPaddres, FTPusername, FTPpassword, OpticalLevel, DefaultLabelWidth, DefaultLabelHeight, DefaultLabelCopies, DefaultPrinter, DefaultLabelType, DefaultLabelFiles, DefaultLabelColumns, encryption, defaultValue, configS2, configS3, defaultValue, defaultValue, defaultValue, defaultValue, defaultValue, defaultValue);
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.appConfigTag), context.getString(StringIds.defaultConfigError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    // -- Crea la tabla de configuración -- //
    public void createTable() {
        // getWritableDatabase already runs onCreate on a new file, so this statement usually meets
        // an existing table. The resulting exception is caught and logged.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "create table appConfig (id integer primary key, Keycfg text, Storage text, WincentralIP text, WincentralPort text, DeviceID text, Fonts text, FTPAddress text, FTPUsername text, FTPPassword text, OpticalLevel text, DefaultLabelWidth text, DefaultLabelHeight text, DefaultLabelCopies text, DefaultPrinter text, DefaultLabelType text, DefaultLabelColumns text, DefaultLabelFiles text, Encryption text, ConfigS1 text, ConfigS2 text, ConfigS3 text, ConfigS4 text, ConfigS5 text, ConfigS6 text, ConfigS7 text, ConfigS8 text, ConfigS9 text)";
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.appConfigTag), context.getString(StringIds.createTableError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    // -- Recupera el valor que corresponda al Key pasado a la función -- //
    public String getConfig(String key) {
        // The key is inserted into the SQL as a column name, so it must exactly match a column of
        // appConfig. An unknown name throws, and the method then returns the errorValue resource.
        String value;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery("select "+key+" from appConfig WHERE Keycfg='YES';", null );
            // With no marked row, this call returns the literal "ERROR" and inserts the defaults.
            // For example, the first getConfig("Storage") on a fresh install yields "ERROR", and
            // the second yields the internal-storage string.
            if (c != null && c.moveToFirst()) {
                value = c.getString(0);
            } else {
                value = "ERROR";
                createDefaultConfig();
            }
            c.close();
            db.close();
        } catch (Exception e) {
            // This fallback is a resource string, which is separate from the literal "ERROR"
            // returned above, so callers may see either one.
            value = context.getString(StringIds.errorValue);
            errorReporter.logError(context.getString(StringIds.appConfigTag), context.getString(StringIds.readError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return value;
    }

    // -- Almacena en el valor que corresponda al Key solicitado y regresa 'true' si ha tenido éxito -- //
    public boolean setConfig(String key, String value) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Only the value is a bound parameter, so quotes inside it need no escaping. If no
            // marked row exists, the update changes nothing and the method still returns true.
            db.execSQL("UPDATE appConfig set "+key+"=? WHERE Keycfg='YES';", new Object[]{value});
            db.close();
            return true;
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.appConfigTag), context.getString(StringIds.updateError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return false;
        }
    }

    /**
     * These three aliases behave exactly like getConfig and setConfig.
     */
    public String getValue(String key) { return getConfig(key); }
    public String getSetting(String key) { return getConfig(key); }
    public boolean setValue(String key, String value) { return setConfig(key, value); }
}
