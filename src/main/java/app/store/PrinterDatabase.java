/*
 * Keeps printer configurations in one SQLite table, printersList, inside printersList.db. Each row
 * is a printer slot, and every setting is stored as text. Readers return a PrinterSettings built
 * from one row, a single column value, or lists of up to 30 column values in table order. The
 * default printer is the row whose Defaulted column holds YES, and setDefaultPrinter moves that
 * flag. Four of the list readers refill the table with 40 preset slots through loadDefaultPrinters
 * when they run out of rows. Each database method catches its own exceptions, logs them through
 * ErrorLogger and returns a fallback of null, false or a resource string instead of throwing.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.logging.ErrorLogger;
import app.printer2.PrinterSettings;
import res.StringIds;

import java.util.ArrayList;

/**
 * Column positions that the PrinterSettings readers depend on: 0 id, 1 InternalID, 2 Licensed, 3
 * Name, 4 Company, 5 Model, 6 Method, 7 Speed, 8 Temperature, 9 OffsetX, 10 OffsetY, 11 TearOff,
 * 12 Peripheral, 13 Communication, 14 Port, 15 PortSettings, 16 Defaulted.
 */
public class PrinterDatabase extends SQLiteOpenHelper{

    /**
     * Used to resolve string resources for log messages and for fallback return values, and to
     * build an ErrorMessageFormatter in each catch block.
     */
    private Context context;
    /**
     * Every catch block writes three things here: the printer_db_tag, a message resource naming
     * the failed step, and the exception text after ErrorMessageFormatter has processed it.
     */
    private ErrorLogger errors;
    public PrinterDatabase(Context context) {

        // SQLiteOpenHelper calls onCreate on the first getReadableDatabase or getWritableDatabase
        // against a new file. It calls onUpgrade only if this version number is raised above the
        // stored one.
        super(context, "printersList.db", null, 1);
        this.context = context;
        this.errors = new ErrorLogger(context);
    }

    /**
     * Runs the same statement as onCreate on the writable database. Because the statement has no
     * IF NOT EXISTS, it succeeds only when printersList is absent; otherwise execSQL throws and
     * the failure is logged as table_error.
     */
    public void createPrinterTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("create table printersList (id integer primary key, InternalID text, Licensed text, Name text," +
                    "Company text,Model text, Method text, Speed text, Temperature text, OffsetX text, OffsetY text, TearOff text, Peripheral text, Communication text, " +
                    "Port text, PortSettings text, Defaulted text)");
            db.close();
        }catch(Exception e){
            // The same three-part log call appears in every catch block of this class, with only
            // the message resource changing.
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.table_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try {
            // Works on the db it is handed, because the helper is still opening the database at
            // this point. Every column except id is text, so values such as Speed and Temperature
            // are stored and returned as strings.
            db.execSQL("create table printersList (id integer primary key, InternalID text, Licensed text, Name text," +
                    "Company text,Model text, Method text, Speed text, Temperature text, OffsetX text, OffsetY text, TearOff text, Peripheral text, Communication text, " +
                    "Port text, PortSettings text, Defaulted text)");
        }catch(Exception e){
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.create_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion)
    {
        try {
            // Drops every stored printer, including the Defaulted flag, and nothing is migrated.
            // After an upgrade the table is empty, so the first list reader to run refills it with
            // the preset slots.
            db.execSQL("DROP TABLE IF EXISTS printersList");
            onCreate(db);
        }catch(Exception e){
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.upgrade_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    public void loadDefaultPrinters(){
        try {
            // Printer1 is the only preset slot with Licensed YES and Defaulted YES, so the
            // getDefault readers find it right after a refill. The arguments follow
            // insertPrinter's order: after the two offsets come TearOff "0" and Peripheral "-",
            // then Communication, Port and PortSettings.
            insertPrinter("Printer1", "YES", "DefaultPrinter", "Other company", "Generic Printer", this.context.getResources().getString(StringIds.default_method), "3", "10", "0", "0", "0", "-", this.context.getResources().getString(StringIds.default_communication), "192.168.0.21", "9100", "YES");
            // Empty slots Printer2 to Printer40
            for (int i = 1; i < 40; i++){
                // With Printer1 this adds 40 rows per call. Existing rows are kept and InternalID
                // is not unique, so calling this on a filled table adds 40 more rows with repeated
                // IDs.
                insertPrinter("Printer" + (i+1), "NO", "-", "-", "-", "-", "-", "-", "0", "0", "0", "-", this.context.getResources().getString(StringIds.default_communication), "192.168.0.21", "9100", "NO");
            }
        }catch(Exception e){
            // insertPrinter catches its own errors and returns false, and that result is ignored
            // here, so one failed slot does not stop the rest. This block only sees failures
            // outside insertPrinter, such as resource lookups.
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.defaults_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    /**
     * Parameters map to columns by the order of the puts below; vertical is stored as TearOff and
     * comPort as Peripheral. The result is true whenever insert returns without throwing, whatever
     * row id it gives back.
     */
    private boolean insertPrinter(String internalID, String licensed, String name, String company, String model, String method, String speed, String temperature, String offsetX, String offsetY, String vertical, String comPort, String communication, String port, String settings, String defaulted){
        try{SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("InternalID", internalID);
            cv.put("Licensed", licensed);
            cv.put("Name", name);
            cv.put("Company", company);
            cv.put("Model", model);
            cv.put("Method", method);
            cv.put("Speed", speed);
            cv.put("Temperature", temperature);
            cv.put("OffsetX", offsetX);
            cv.put("OffsetY", offsetY);
            cv.put("TearOff", vertical);
            cv.put("Peripheral", comPort);
            cv.put("Communication", communication);
            cv.put("Port", port);
            cv.put("PortSettings", settings);
            cv.put("Defaulted", defaulted);

            // id is left out of cv, so SQLite assigns the next integer primary key.
            db.insert("printersList", null, cv);
            db.close();
            return true;
        }catch(Exception e){
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.insert_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return false;
    }

    /**
     * Rewrites all sixteen data columns of the row whose id equals printerID, in the same argument
     * order as insertPrinter after the leading id. A null printerID throws while being unboxed for
     * Integer.toString; that exception is caught and the method returns false.
     */
    public boolean updatePrinter(Integer printerID, String internalID, String licensed, String name, String company, String model, String method, String speed, String temperature, String offsetX, String offsetY, String tearOff, String comPort, String communication, String port, String settings, String defaulted)
    {
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("InternalID", internalID);
            cv.put("Licensed", licensed);
            cv.put("Name", name);
            cv.put("Company", company);
            cv.put("Model", model);
            cv.put("Method", method);
            cv.put("Speed", speed);
            cv.put("Temperature", temperature);
            cv.put("OffsetX", offsetX);
            cv.put("OffsetY", offsetY);
            cv.put("TearOff", tearOff);
            cv.put("Peripheral", comPort);
            cv.put("Communication", communication);
            cv.put("Port", port);
            cv.put("PortSettings", settings);
            cv.put("Defaulted", defaulted);

            // The count of changed rows is not read, so an id that matches no row still returns
            // true.
            db.update("printersList", cv, "id = ? ", new String[]{Integer.toString(printerID)});
            db.close();
            return true;
        }catch(Exception e){
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.update_printer_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return false;
    }

    /**
     * Sets the column named by field on every row whose Name equals name, so all rows sharing a
     * name change together.
     */
    public void updateField(String name, String field, String value) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // field is written into the SQL text and must be an existing column name, while value
            // and name are bound as arguments. String.valueOf turns a null into the text "null",
            // so a null name matches only a row literally named that.
            db.execSQL("update printersList set " + field + " =? " + "WHERE Name=?;", new Object[]{String.valueOf(value), String.valueOf(name)});
            db.close();
        } catch (Exception e) {
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.update_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    /**
     * Returns the Name column, not InternalID. Right after a refill the list is DefaultPrinter
     * followed by 29 dashes, because the empty slots store "-" as their name.
     */
    public ArrayList<String> getPrinterNames(){

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Caps the result at 30 entries; a refilled table holds 40 rows, so slots Printer31 to
            // Printer40 are not listed.
            int n = 30;
            ArrayList<String> printerNames = new ArrayList<String>();
            Cursor c = db.rawQuery("select Name from printersList;", null);
            // The result of moveToFirst is not checked. On an empty table the first getString
            // throws, and the catch inside the loop handles it.
            c.moveToFirst();
            for (int i = 0; i < n; i++) {
                try{
                    // getString on a cursor positioned past the last row throws
                    // CursorIndexOutOfBoundsException, a RuntimeException, which is how this loop
                    // detects the end of the rows. With 40 rows, all 30 reads succeed and nothing
                    // is inserted. With an empty table, the first read throws, 40 rows are
                    // inserted and an empty list is returned.
                    printerNames.add(c.getString(0));}
                catch(RuntimeException e) {
                    // A row that cannot be read makes the table get filled with the default printers
                    loadDefaultPrinters();
                    break;
                }
                c.moveToNext();
            }
            c.close();
            db.close();
            return printerNames;
        }catch(Exception e){
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.names_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        // null, unlike an empty list, signals a failure outside the row loop, such as the query
        // itself.
        return null;
    }

    /**
     * Builds a PrinterSettings from the first row flagged Defaulted YES, reading columns 1 and 3
     * through 15, so Licensed and Defaulted are not passed on. Returns null when no row is flagged
     * or when an exception occurs.
     */
    public PrinterSettings getDefaultPrinter(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            PrinterSettings defaultPrinter = null;
            Cursor c = db.rawQuery("select * from printersList where Defaulted='YES'", null);
            if (c != null && c.moveToFirst()) {
                // The indexes follow the CREATE TABLE order. Adding or reordering columns there
                // shifts every argument here and in getPrinterByInternalId and getPrinterByName.
                defaultPrinter = new PrinterSettings(c.getString(1), c.getString(3), c.getString(4),c.getString(5), c.getString(6), c.getString(7), c.getString(8),c.getString(9), c.getString(10),c.getString(11), c.getString(12), c.getString(13), c.getString(14), c.getString(15));
            }
            c.close();
            db.close();

            return defaultPrinter;
        }catch(Exception e){
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.default_printer_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return null;
    }

    /**
     * Has three outcomes: the flagged row's Name, the not_found resource when no row is flagged,
     * or the error_value resource on an exception.
     */
    public String getDefaultName(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String name = "";
            Cursor c = db.rawQuery("select Name from printersList WHERE Defaulted='YES';", null);
            if (c != null && c.moveToFirst()) {
                name = c.getString(0);
            } else {
                name = this.context.getResources().getString(StringIds.not_found);
            }
            c.close();
            db.close();

            return name;
        }catch(Exception e){
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.default_name_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return this.context.getString(StringIds.error_value);
    }

    /**
     * Unlike getDefaultName, a missing default gives the literal ERROR rather than a resource
     * string; only exceptions give error_value.
     */
    public String getDefaultModel(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String name ="ERROR";
            Cursor c = db.rawQuery("select Model from printersList where Defaulted='YES'",null);
            if (c != null && c.moveToFirst()) {
                name = c.getString(0);
            }
            c.close();
            db.close();

            return name;
        }catch(Exception e){
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.query_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return this.context.getString(StringIds.error_value);
    }

    /**
     * Follows the same pattern as getDefaultModel but reads Company, with ERROR when no row is
     * flagged and error_value on an exception.
     */
    public String getDefaultCompany(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String name ="ERROR";
            Cursor c = db.rawQuery("select Company from printersList where Defaulted='YES'",null);
            if (c != null && c.moveToFirst()) {
                name = c.getString(0);
            }
            c.close();
            db.close();

            return name;
        }catch(Exception e){
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.default_company_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return this.context.getString(StringIds.error_value);
    }

    /**
     * Moves the default flag in two statements: first every YES becomes NO, then YES is set on
     * each row with this InternalID. Reversing them would clear the flag just set. If no row has
     * this InternalID, no row is default afterwards and getDefaultPrinter returns null.
     */
    public void setDefaultPrinter(String internalID){
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            String deselect = "update printersList set Defaulted='NO' where Defaulted='YES';";
            db.execSQL(deselect);
            String selectInternalID = "update printersList set Defaulted='YES' where InternalID=?;";
            db.execSQL(selectInternalID, new Object[]{String.valueOf(internalID)});
        }catch(Exception e){
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.select_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    /**
     * Returns the InternalID of the first row with this Name, not_found when no row matches, or
     * error_value on an exception.
     */
    public String getInternalIdByName(String name){
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            String id = "";
            Cursor c = db.rawQuery("select InternalID from printersList WHERE Name=?;", new String[]{String.valueOf(name)});
            if (c != null && c.moveToFirst()) {
                id = c.getString(0);
            } else {
                id = this.context.getResources().getString(StringIds.not_found);
            }
            c.close();
            db.close();

            return id;
        }catch(Exception e){
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.internal_id_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return this.context.getString(StringIds.error_value);
    }

    /**
     * Returns the Defaulted text, which is YES or NO as written by loadDefaultPrinters and
     * setDefaultPrinter. When no row has this InternalID it returns the literal ERROR.
     */
    public String getDefaultedByInternalId(String internalId){
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            String defaulted ="ERROR";
            Cursor c = db.rawQuery("select Defaulted from printersList where InternalID=?", new String[]{String.valueOf(internalId)});
            if (c != null && c.moveToFirst()) {
                defaulted = c.getString(0);
            }
            c.close();
            db.close();

            return defaulted;
        }catch(Exception e){
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.defaulted_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return this.context.getString(StringIds.error_value);
    }

    /**
     * Uses the same column mapping as getDefaultPrinter but is keyed on InternalID; if several
     * rows share the ID, only the first is used.
     */
    public PrinterSettings getPrinterByInternalId(String id){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            PrinterSettings printer = null;
            Cursor c = db.rawQuery("select * from printersList where InternalID=?;", new String[]{String.valueOf(id)});
            if (c != null && c.moveToFirst()) {
                printer = new PrinterSettings(c.getString(1), c.getString(3), c.getString(4),c.getString(5), c.getString(6), c.getString(7), c.getString(8),c.getString(9), c.getString(10),c.getString(11), c.getString(12), c.getString(13), c.getString(14), c.getString(15));
            }
            c.close();
            db.close();
            return printer;
        }catch(Exception e){
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.printer_by_id_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return null;
    }

    /**
     * Uses the same mapping, keyed on Name; the preset empty slots all share the name "-", so a
     * lookup of "-" returns the first of them.
     */
    public PrinterSettings getPrinterByName(String name) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            PrinterSettings printer = null;
            Cursor c = db.rawQuery("select * from printersList where Name=?;", new String[]{String.valueOf(name)});
            if (c != null && c.moveToFirst()) {
                printer = new PrinterSettings(c.getString(1), c.getString(3), c.getString(4),c.getString(5), c.getString(6), c.getString(7), c.getString(8),c.getString(9), c.getString(10),c.getString(11), c.getString(12), c.getString(13), c.getString(14), c.getString(15));
            }
            c.close();
            db.close();
            return printer;
        }catch(Exception e){
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.printer_by_name_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return null;
    }

    /**
     * Collects InternalID from at most 30 rows. Unlike the other list readers, running out of rows
     * before 30 only logs internal_id_row_error and breaks; it does not call loadDefaultPrinters,
     * so an empty table gives an empty list and stays empty.
     */
    public ArrayList<String> getInternalIds(){
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            int n = 30;
            ArrayList<String> ids = new ArrayList<String>();
            Cursor c = db.rawQuery("select InternalID from printersList;", null);
            c.moveToFirst();
            for(int i = 0; i < n; i++){
                try{
                    ids.add(c.getString(0));
                }catch(RuntimeException e) {
                    errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.internal_id_row_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
                    break;
                }
                c.moveToNext();
            }
            c.close();
            db.close();
            return ids;
        }catch(Exception e){
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.internal_ids_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return null;
    }

    /**
     * Reads the Port column of up to 30 rows. Running out of rows logs port_row_error and refills
     * the table as getPrinterNames does. After a refill, the next call returns 30 identical preset
     * values.
     */
    public ArrayList<String> getPorts(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            int n = 30;
            ArrayList<String> ports = new ArrayList<String>();
            Cursor c = db.rawQuery("select Port from printersList;", null);
            c.moveToFirst();
            for (int i = 0; i < n; i++) {
                try{
                    ports.add(c.getString(0));
                }catch(RuntimeException e) {
                    errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.port_row_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
                    loadDefaultPrinters();
                    break;
                }
                c.moveToNext();
            }
            c.close();
            db.close();
            return ports;
        }catch(Exception e){
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.ports_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return null;

    }

    /**
     * Follows the same pattern for the Communication column, and the preset slots all hold the
     * default_communication resource.
     */
    public ArrayList<String> getCommunications(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            int n = 30;
            ArrayList<String> coms = new ArrayList<String>();
            Cursor c = db.rawQuery("select Communication from printersList;", null);
            c.moveToFirst();
            for (int i = 0; i < n; i++) {
                try{
                    coms.add(c.getString(0));
                }catch(RuntimeException e) {
                    errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.communication_row_error), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
                    loadDefaultPrinters();
                    break;
                }
                c.moveToNext();
            }
            c.close();
            db.close();
            return coms;
        }catch(Exception e){
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.communications_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return null;
    }

    /**
     * Follows the same pattern for the Model column; after a refill, the first entry is Printer1's
     * preset model and the rest are dashes.
     */
    public ArrayList<String> getModels(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            int n = 30;
            ArrayList<String> models = new ArrayList<String>();
            Cursor c = db.rawQuery("select Model from printersList;", null);
            c.moveToFirst();
            for (int i = 0; i < n; i++) {
                try{
                    models.add(c.getString(0));
                }catch(RuntimeException e) {
                    errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.model_row_error), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
                    loadDefaultPrinters();
                    break;
                }
                c.moveToNext();
            }
            c.close();
            db.close();
            return models;
        }catch(Exception e){
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.models_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return null;
    }

    /**
     * These aliases delegate unchanged; getPrinterNumber returns the internal ID, with the same
     * not_found and error_value fallbacks.
     */
    public String getDefaultPrinterName() { return getDefaultName(); }
    public PrinterSettings getPrinter(String name) { return getPrinterByName(name); }
    public String getPrinterNumber(String name) { return getInternalIdByName(name); }

    /**
     * Sets one column of the printer whose InternalID is internalId; field must be a column name.
     */
    public void updateValue(String internalId, String field, String value) {
        // Rows are matched by InternalID, so only the slot with that ID changes. field goes into
        // the SQL text, while value and internalId are bound as given, without String.valueOf.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("update printersList set " + field + " =? WHERE InternalID=?;", new Object[]{value, internalId});
            db.close();
        } catch (Exception e) {
            errors.log(context.getString(StringIds.printer_db_tag),context.getString(StringIds.update_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }
}
