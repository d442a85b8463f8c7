/*
 * Stores feature flags in one row of the bleLicenses table, marked by Keycfg YES and holding one
 * text column per feature. getLicenseField reads a column from that row; when it finds no row it
 * returns 0, creates the table if needed and inserts the default row, whose Printers value is 1
 * and whose other features hold strings beginning with NO. setLicenseField overwrites a column of
 * the row with id 1, which is the default row when it was the first one inserted. onCreate makes
 * only the empty table, so the row appears on the first read.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.logging.ErrorLogger;
import res.StringIds;

public class LicenseDatabase extends SQLiteOpenHelper {
    private Context context;
    private ErrorLogger logger;

    public LicenseDatabase(Context context) {
        super(context, "bleLicenses.db", null, 1);
        this.context = context;
        this.logger = new ErrorLogger(context);
    }

    /**
     * Keycfg is fixed to YES so getLicenseField can find the row. Returns true when no exception
     * was thrown and false after logging one.
     */
    private boolean insertLicense(String printer, String font, String barcodeLinear, String barcode2D,
                                  String barcodeGS1, String pictures, String database, String lists,
                                  String variables, String printAndRead, String cloudprinting,
                                  String extra1, String extra2, String extra3) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("Keycfg", "YES");
            contentValues.put("Printers", printer);
            contentValues.put("Fonts", font);
            contentValues.put("BarcodesLinear", barcodeLinear);
            contentValues.put("Barcodes2D", barcode2D);
            contentValues.put("BarcodesGS1", barcodeGS1);
            contentValues.put("Pictures", pictures);
            contentValues.put("Database", database);
            contentValues.put("Lists", lists);
            contentValues.put("Variables", variables);
            contentValues.put("ReadAndPrint", printAndRead);
            contentValues.put("CloudPrinting", cloudprinting);
            contentValues.put("Extra1", extra1);
            contentValues.put("Extra2", extra2);
            contentValues.put("Extra3", extra3);
            sqLiteDatabase.insert("bleLicenses", null, contentValues);
            sqLiteDatabase.close();
            return true;
        } catch (Exception e) {
            String messageTag = this.context.getString(StringIds.LICENSE_TAG);
            String messageHeader = this.context.getString(StringIds.MSG_ERROR_GENERAL);
            String messageBody = new ErrorMessageFormatter(this.context).toSafeString(e.getMessage());
            this.logger.log(messageTag, messageHeader, messageBody);
        }
        return false;
    }
    /**
     * Nothing checks for an existing YES row, so each call adds one more row.
     */
    public void insertDefaultLicense() {
        try {
            this.insertLicense("1", "NOFontsNew", "NOLinearBarcodes", "NO2DBarcodes", "NOGS1Barcodes", "NOPicturesNew", "NODatabase", "NOLists", "NOVariables", "NOReadAndPrint", "NOCloud", "NOExtra1", "NOExtra2", "NOExtra3");
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.LICENSE_TAG), this.context.getString(StringIds.MSG_ERROR_DEFAULTS), new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }

    }

    /**
     * IF NOT EXISTS makes this a no-op on an existing table, so getLicenseField can call it before
     * seeding. Database is bracket-quoted because DATABASE is an SQLite keyword. The handle is
     * opened before the try and closed after it, so it is closed even when the statement fails.
     */
    public void createLicenseTable() {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try {
            sqLiteDatabase.execSQL("create table if not exists bleLicenses (id integer primary key, Keycfg text, Printers text, Fonts text, BarcodesLinear text, Barcodes2D text, BarcodesGS1, Pictures text, [Database] text, Lists text, Variables text, ReadAndPrint text, CloudPrinting text, Extra1 text, Extra2 text, Extra3 text)");
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.LICENSE_TAG), this.context.getString(StringIds.MSG_ERROR_CREATE),  new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }

        sqLiteDatabase.close();
    }
    /**
     * column goes straight into the SQL text, so it must be a column name such as Printers.
     */
    public String getLicenseField(String column) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("select " + column + " from bleLicenses WHERE Keycfg='YES';", null);
            String licenseData = "0";
            boolean flag = true;
            cursor.moveToFirst();
            try {
                if(cursor.getCount() > 0) {
                    licenseData = cursor.getString(0);
                    flag = false;
                }
            } catch(CursorIndexOutOfBoundsException exception) {
                ErrorLogger errorLogger = this.logger;
                String className = LicenseDatabase.class.getSimpleName();
                // The anonymous class only serves to look up the name of this method
                errorLogger.log(className, new Object() {}.getClass().getEnclosingMethod().getName(), exception.getMessage());
            }

            // The cursor and handle are closed before seeding; createLicenseTable and
            // insertLicense open their own handles.
            cursor.close();
            sqLiteDatabase.close();
            // Seeding follows only a read that found no row, and this call still returns 0: the
            // first getLicenseField("Printers") on an empty table gives 0, the next gives 1.
            if(flag) {
                this.createLicenseTable();
                this.insertDefaultLicense();
            }

            return licenseData;
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.LICENSE_TAG), this.context.getString(StringIds.MSG_ERROR_READ), new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }

        // Reached only after a caught exception, such as a missing table or unknown column; no
        // default row is created on this path.
        return this.context.getString(StringIds.VALUE_ERROR);
    }

    /**
     * Updates only the row with id 1 and inserts nothing, so the value is not stored when that row
     * does not exist yet.
     */
    public void setLicenseField(String column, String value) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            sqLiteDatabase.execSQL("UPDATE bleLicenses set " + column + "=? WHERE id ='1';", new Object[]{value});
            sqLiteDatabase.close();
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.LICENSE_TAG), this.context.getString(StringIds.MSG_ERROR_UPDATE), new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }

    }

    /**
     * Creates only the empty table; the first getLicenseField call supplies the default row.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("create table if not exists bleLicenses (id integer primary key, Keycfg text, Printers text, Fonts text, BarcodesLinear text, Barcodes2D text, BarcodesGS1, Pictures text, [Database] text, Lists text, Variables text, ReadAndPrint text, CloudPrinting text, Extra1 text, Extra2 text, Extra3 text)");
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.LICENSE_TAG), this.context.getString(StringIds.MSG_ERROR_ON_CREATE), new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }
    }

    /**
     * Any version change drops every license row; after onCreate rebuilds the table, the defaults
     * return on the next read.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS bleLicenses");
            this.onCreate(sqLiteDatabase);
            sqLiteDatabase.close();
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.LICENSE_TAG), this.context.getString(StringIds.MSG_ERROR_UPGRADE),  new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }

    }
}
