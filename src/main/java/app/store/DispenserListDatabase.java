/*
 * Keeps one SQLite table of dispensers. Each row holds an internal ID, an active flag, a display
 * name, a dispensing mode and an offset, all stored as text. Callers read rows back as
 * ConnectionCredentials by internal ID or by name, or as 30-entry lists of names or internal IDs,
 * and write rows by primary key. An empty or unqueryable table triggers insertion of 40 default
 * rows. Most methods open the database through the helper and close it before returning, and they
 * log caught failures through ErrorLogger and return false or null.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.logging.ErrorLogger;
import app.printer2.ConnectionCredentials;

import static res.StringIds.*;

public class DispenserListDatabase extends SQLiteOpenHelper {

    /**
     * Built once in the constructor; every catch block hands its summary and message to it.
     */
    private ErrorLogger errorDialog;
    private Context context;


    public DispenserListDatabase(Context context) {
        // Version 1 is what makes the helper call onCreate when the file is first opened, and
        // onUpgrade only if this number is raised.
        super(context, "dispenserList.db", null, 1);
        this.context=context;
        errorDialog= new ErrorLogger(context);

    }

    private boolean insertRow(String intID, String active, String names,String mode,String Offset) {
        try {

            // Each call opens and closes its own connection, so the 40 calls from
            // insertDefaultDispensers each open the database once.
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("InternalID",intID);
            contentValues.put("Active",active);
            contentValues.put("Name",names);
            contentValues.put("Mode",mode);
            contentValues.put("Offset",Offset);
            db.insert("dispensersList", null, contentValues);
            db.close();
            // True only means no exception was thrown; the row id that insert returns is not
            // checked.
            return true;
        } catch (Exception e) {
            errorDialog.logError(context.getString(STRING_CAUGHT),context.getString(DISPENSERLIST_INSERT_ERROR_SUMMARY),
                                    new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return false;
    }
    //Checks that the table can be queried. Inserts the default dispensers if not.
    public void checkTable() {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // The result is discarded: the query only needs to compile and run, which fails with
            // SQLiteException when the table or column is missing.
            String checkTableQueryString="select Name from dispensersList where id=0";
            Cursor cursor = db.rawQuery(checkTableQueryString, null);
            cursor.close();
        } catch (SQLiteException e) {

            // Defaults are inserted before the error is logged. insertRow catches its own
            // failures, so a failed insert here is only logged.
            insertDefaultDispensers();
            errorDialog.logError(context.getString(STRING_CAUGHT),context.getString(DISPENSERLIST_ERROR_CHECKING_TABLE_EXISTS),
                                    e.getMessage().replace(context.getString(STRING_DISPENSER_LIST),context.getString(STRING_OPTIONS)));
        }
    }

    public void insertDefaultDispensers(){
        // Inserts 40 rows even though getNames and getInternalIds only read the first 30.
        for(int i=0;i<40;i++) {
            try {
                // For i=0 the row is InternalID "Dispenser1", Active set to the inactive string,
                // Name "-", Mode set to the manual-mode string and Offset "0".
                insertRow("Dispenser"+ Integer.toString(i+1), context.getResources().getString(INACTIVE), "-", context.getResources().getString(DISPENSING_MODE_MANUAL), "0");
            }catch(Exception e){
                errorDialog.logError(context.getString(STRING_CAUGHT),context.getString(DISPENSERLIST_ERROR_DEFAULT_INSERT),
                                        e.getMessage().replace(context.getString(STRING_DISPENSER_LIST),context.getString(STRING_OPTIONS)));
                // Stops at the first failure, so rows already inserted stay and the later ones are
                // skipped.
                return;
            }
        }


    }

    //Creates default table.
    public void createTable() {
        try {

            // Offset is bracketed because OFFSET is an SQL keyword. If the table already exists,
            // execSQL throws and the error is only logged.
            String createString="create table dispensersList (id integer primary key, InternalID text, Active text, Name text, Mode text, [Offset] text)";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(createString);
        } catch (Exception e) {
            errorDialog.logError(context.getString(STRING_CAUGHT),context.getString(DISPENSERLIST_ERROR_CREATE_TABLE),
                                    e.getMessage().replace(context.getString(STRING_DISPENSER_LIST),context.getString(STRING_OPTIONS)));
        }
    }

    //Clears the name of the dispenser with the given internal ID, replacing it with the default.
    public void clearName(String name){
        try {
            SQLiteDatabase db= this.getReadableDatabase();
            // The argument is matched against InternalID, not Name. "-" is the same placeholder
            // name the default rows carry.
            String updateQueryStringName="update dispensersList set Name='-' where InternalID=?;";
            db.execSQL(updateQueryStringName, new Object[]{String.valueOf(name)});
            db.close();
        } catch (SQLiteException e)    {
            errorDialog.logError(context.getString(STRING_CAUGHT),context.getString(DISPENSERLIST_ERROR_CLEAR_NAME),
                                    new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }


    }

    //Creates the table.
    @Override
    public void onCreate(SQLiteDatabase db) {
        try{
            String createString="create table dispensersList (id integer primary key, InternalID text, Active text, Name text, Mode text, [Offset] text)";
            // Runs inside the helper's own open call, so it must use the db passed in rather than
            // reopening through the helper.
            db.execSQL(createString);
            } catch (Exception e) {
                errorDialog.logError(context.getString(STRING_CAUGHT),context.getString(DISPENSERLIST_ERROR_ON_CREATE),
                                        e.getMessage().replace(context.getString(STRING_DISPENSER_LIST),context.getString(STRING_OPTIONS)));
            }

    }
    //Drops the table and creates it again.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try{
            // Every stored row is lost on an upgrade; the recreated table is empty until defaults
            // are inserted elsewhere.
            db.execSQL("DROP TABLE IF EXISTS dispensersList");
            onCreate(db);
        } catch (Exception e){
            errorDialog.logError(context.getString(STRING_CAUGHT),context.getString(DISPENSERLIST_ERROR_UPDATE),
                                    e.getMessage().replace(context.getString(STRING_DISPENSER_LIST),context.getString(STRING_OPTIONS)));
        }
    }

    //Find a dispenser by the internal name.
    public ConnectionCredentials findByInternalId(String iD){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String findString= "select * from dispensersList where InternalID=?;";
            // The ID is bound as a parameter, so quotes in it cannot change the query.
            Cursor cursor = db.rawQuery(findString,new String[]{String.valueOf(iD)});
            ConnectionCredentials connectionCredentials;
            if ((cursor != null) && (cursor.moveToFirst() == true)) {
                // With select *, column 0 is id, 1 InternalID, 2 Active, 3 Name, 4 Mode, 5 Offset.
                // The credentials therefore receive Name, Active, Mode and Offset in that order.
                // Only the first matching row is used.
                connectionCredentials = new ConnectionCredentials(cursor.getString(3), cursor.getString(2), cursor.getString(4),cursor.getString(5));
            } else {connectionCredentials=null;}
            cursor.close();
            db.close();
            return connectionCredentials;
        } catch (SQLiteException e)    {
            errorDialog.logError(context.getString(STRING_CAUGHT),context.getString(DISPENSERLIST_FIND_BY_ID),
                                    new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return null;
        }
    }


    /**
     * The id is unboxed by Integer.toString, so it must not be null; only SQLiteException is
     * caught here.
     */
    public boolean updateRow(Integer id, String intID, String active, String names,String mode, String Offset){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("InternalID",intID);
            contentValues.put("Active",active);
            contentValues.put("Name",names);
            contentValues.put("Mode",mode);
            contentValues.put("Offset",Offset);
            // The id matches the integer primary key. An id with no row updates nothing and the
            // method still returns true.
            db.update("dispensersList", contentValues, "id = ? ", new String[]{Integer.toString(id)});
            db.close();
        } catch(SQLiteException e)  {
            errorDialog.logError(context.getString(STRING_CAUGHT),context.getString(DISPENSERLIST_UPDATE_ROW),
                                    new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return false;

        }
        return true;
    }

    //Finds a dispenser by its name.
    public ConnectionCredentials findByName(String name) {

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String findString= "select * from dispensersList where Name=?;";
            Cursor cursor = db.rawQuery(findString,new String[]{String.valueOf(name)});
            ConnectionCredentials connectionCredentials;
            if ((cursor != null) && (cursor.moveToFirst() == true)) {
                // Uses the same column order as findByInternalId. With several rows sharing a
                // name, such as the default "-", only the first found is returned.
                connectionCredentials = new ConnectionCredentials(cursor.getString(3), cursor.getString(2), cursor.getString(4),cursor.getString(5));
            } else {connectionCredentials= null;}
            cursor.close();
            db.close();
            return connectionCredentials;
       } catch (SQLiteException e)    {
            errorDialog.logError(context.getString(STRING_CAUGHT),context.getString(DISPENSERLIST_FIND_BY_NAME),
                                    new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }

        return null;
    }

    //Gets all names in database into an array.
    public ArrayList<String> getNames(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            ArrayList<String> array_list = new ArrayList<String>();

            String queryString =  "select Name from dispensersList;";

            Cursor cursor = db.rawQuery(queryString,null );

            // An empty cursor makes moveToFirst return false. The loop then checks getCount before
            // reading, so no read past the end is attempted for an empty table.
            cursor.moveToFirst();
            Boolean noNameFound=false;
            // Always returns exactly 30 entries, whatever the row count. Slots that cannot be read
            // get the placeholder text, and an empty table gets the 40 default rows after the
            // cursor and database are closed.
            for (int i=0;i<30;i++) {
                try {
                    if ((cursor.getCount() > 0)) {
                        // Once the cursor has moved past the last row, getString throws. The catch
                        // below then supplies the placeholder for that slot and every later one.
                        array_list.add(cursor.getString(0));
                    } else { noNameFound=true; }
                    if (noNameFound) {
                        // Only reached with an empty table. For example, zero rows yield 30
                        // placeholder entries.
                        array_list.add(context.getString(PLEASE_SET_NAME));
                    }
                } catch (Exception e) {
                    errorDialog.logError(context.getString(STRING_CAUGHT),context.getString(DISPENSERLIST_ERROR_GETNAME),
                                            new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
                    array_list.add(context.getString(PLEASE_SET_NAME));
                    noNameFound=true;
                }
                // Called even after a failed read; the cursor simply stays past the end.
                cursor.moveToNext();
            }
            // The count is taken before close, because a closed cursor can no longer be queried.
            int rowCount = cursor.getCount();
            cursor.close();
            db.close();
            // Runs after db.close because insertRow opens its own connection. The next call then
            // sees 40 rows, and its first 30 names are "-".
            if (noNameFound && rowCount == 0) { insertDefaultDispensers(); }
            return array_list;
       } catch (SQLiteException e)    {
            errorDialog.logError(context.getString(STRING_CAUGHT),context.getString(DISPENSERLIST_ERROR_GET_ALL_NAMES),
                                    new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return null;
     }

    //Gets all internal names in database into an array.
    public ArrayList<String> getInternalIds(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            ArrayList<String> array_list = new ArrayList<String>();

            String queryString =  "select InternalID from dispensersList;";
            Cursor cursor = db.rawQuery( queryString,null );

            // Unlike getNames, there is no count check: every slot the cursor cannot supply ends
            // in the catch below.
            cursor.moveToFirst();

            for(int i=0; i<30;i++) {

                try {
                    array_list.add(cursor.getString(0));
                } catch (RuntimeException rt){
                    errorDialog.logError(context.getString(STRING_CAUGHT),context.getString(DISPENSERLIST_ERROR_INTERNAL_ID),
                                            new ErrorMessageFormatter(context).toSafeString(rt.getMessage()));
                    // The fallback repeats the default naming. With 25 rows, the slots for
                    // i=25..29 become "Dispenser26" through "Dispenser30".
                    array_list.add("Dispenser" + Integer.toString(i+1));
                }
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
            // Always holds 30 entries when no SQLiteException occurs; rows beyond the thirtieth
            // are not read.
            return array_list;
        } catch (SQLiteException e)    {
            errorDialog.logError(context.getString(STRING_CAUGHT),context.getString(DISPENSERLIST_ERROR_GET_INTERNAL_IDS),
                                    new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return null;
        }
    }

}
