/*
 * Keeps applicator settings in an SQLite table named applicatorsList inside applicatorsList.db,
 * one row per position with text columns InternalID, Active, Name and Mode keyed by an integer id.
 * Each method opens the database through the helper and closes it before returning, so the methods
 * share only the context and logger fields. When the id and name reads succeed they return exactly
 * 30 entries, and generated defaults fill any positions that have no row. getNames seeds an empty
 * table with 40 default rows. Errors inside each try block are logged with their text rewritten by
 * a search-and-replace pair from string resources, and the caller then gets false, null or no
 * action.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.logging.ErrorLogger;
import app.printer2.SettingEntry;
import res.StringIds;

import java.util.ArrayList;

public class ApplicatorDatabase  extends SQLiteOpenHelper {

    /**
     * Used for resource lookups of log tags, messages and default values. The logger is built from
     * this same context.
     */
    private Context context;
    private ErrorLogger logger;

    public ApplicatorDatabase(Context context) {
        // Version 1 is passed to SQLiteOpenHelper. Raising it makes onUpgrade drop and rebuild the
        // table, which loses every stored row.
        super(context, "applicatorsList.db", null, 1);
        this.context = context;
        logger = new ErrorLogger(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Runs only when the database file is first created. Because id is an INTEGER PRIMARY KEY,
        // SQLite assigns it on insert: 1 in an empty table, otherwise one above the largest id.
        try {
            db.execSQL("create table applicatorsList (id integer primary key, InternalID text, Active text, Name text, Mode text)");
        }
        catch (Exception e)
        {
            // Before logging, every occurrence of one resource string in the exception message is
            // replaced by another.
            logger.logError(context.getString(StringIds.applicatorDatabaseTag), context.getString(StringIds.logOnCreate), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        try {
            // The rows are dropped along with the table, so no data is carried across versions.
            db.execSQL("DROP TABLE IF EXISTS applicatorsList");
            onCreate(db);
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.applicatorDatabaseTag), context.getString(StringIds.logOnUpgrade), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
        }
    }

    /**
     * The query result is discarded; it only tests whether the table can be read, and opening the
     * database here also triggers onCreate for a new file. A failed query is only logged. The open
     * call sits outside the try, so an error while opening reaches the caller.
     */
    public void verifyDatabase(){
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.rawQuery("select Name from applicatorsList where id=0", null).close();
            db.close();
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.applicatorDatabaseTag), context.getString(StringIds.logVerifyDatabase), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
        }
    }

    public void populateDefaults(){
        try {
            // runs is pre-incremented inside the call, so the rows get InternalIDs Applicator1
            // through Applicator40, each with Name '-' and the default Active and Mode strings.
            // Each insert opens, closes and logs on its own, so this catch only sees errors raised
            // here, such as resource lookups.
            int runs = 0;
            while(runs < 40){
                insertApplicator("Applicator" + Integer.toString(++runs), context.getResources().getString(StringIds.defaultActive), "-", context.getResources().getString(StringIds.defaultApplicatorMode));
            }
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.applicatorDatabaseTag), context.getString(StringIds.logPopulateDefaults), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
        }
    }

    public void createTable(){
        try{
            // Same statement as onCreate. If the table already exists SQLite rejects it and the
            // error is logged. The handle is left open.
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("create table applicatorsList (id integer primary key, InternalID text, Active text, Name text, Mode text)");
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.applicatorDatabaseTag), context.getString(StringIds.logCreateTable), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
        }
    }

    public void clearName(String palcement){
        try{
            // Resets Name to the '-' placeholder that the defaults use, for every row whose
            // InternalID matches; no match changes nothing. A null argument becomes the text
            // "null" through String.valueOf.
            SQLiteDatabase db = this.getReadableDatabase();
            db.execSQL("update applicatorsList set Name='-' where InternalID=?;", new Object[]{String.valueOf(palcement)});
            db.close();
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.applicatorDatabaseTag), context.getString(StringIds.logClearName), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
        }
    }

    public boolean updateApplicator(Integer id, String placement, String state, String name, String mode)
    {
        try {
            // Overwrites all four text columns of the row with this id. The changed-row count from
            // update is ignored, so an id with no row still returns true. Only an exception gives
            // false, for example a null id failing when it is unboxed for Integer.toString.
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("InternalID", placement);
            contentValues.put("Active", state);
            contentValues.put("Name", name);
            contentValues.put("Mode", mode);

            db.update("applicatorsList", contentValues, "id = ? ", new String[]{Integer.toString(id)});

            db.close();
            return true;
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.applicatorDatabaseTag), context.getString(StringIds.logUpdate), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
            return false;
        }
    }

    private boolean insertApplicator(String placement, String state, String name, String mode)
    {
        try {
            // Called only by populateDefaults. The row id that insert returns is not read, so true
            // means only that no exception escaped.
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("InternalID", placement);
            contentValues.put("Active", state);
            contentValues.put("Name", name);
            contentValues.put("Mode", mode);

            db.insert("applicatorsList", null, contentValues);

            db.close();
            return true;
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.applicatorDatabaseTag), context.getString(StringIds.logInsert), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
            return false;
        }
    }

    public ArrayList<String> getInternalIds(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            ArrayList<String> placements = new ArrayList<>();
            // The query has no ORDER BY, so positions follow the order in which SQLite yields
            // rows.
            Cursor cursor = db.rawQuery("select InternalID from applicatorsList;", null);
            cursor.moveToFirst();

            int runs = 0;
            // Exactly 30 positions are read, so rows past the thirtieth are ignored. Once the
            // cursor is past its last row, getString throws and the position gets a generated id
            // instead. With 25 rows, positions 26 to 30 become Applicator26 through Applicator30;
            // an empty table gives Applicator1 through Applicator30.
            while(runs < 30){
                try {
                    placements.add(cursor.getString(0));
                }
                catch (RuntimeException e){
                    // missing row: fall back to the default id for this position
                    logger.logError(context.getString(StringIds.applicatorDatabaseTag), context.getString(StringIds.logInternalIdRow), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
                    placements.add("Applicator" + Integer.toString(runs + 1));
                }
                ++runs;
                // moveToNext past the end only returns false, so the loop keeps running and relies
                // on getString throwing.
                cursor.moveToNext();
            }

            cursor.close();
            db.close();
            return placements;
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.applicatorDatabaseTag), context.getString(StringIds.logGetInternalIds), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
            return null;
        }
    }

    public ArrayList<String> getNames(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            ArrayList<String> names = new ArrayList<>();
            Cursor cursor = db.rawQuery("select Name from applicatorsList;", null);
            cursor.moveToFirst();

            boolean fillDefaults = false;
            // Read before the loop, so the decision to seed below rests on the stored row count
            // rather than on how many names were added.
            int rowCount = cursor.getCount();
            int runs = 0;
            // Each pass adds exactly one name, so a successful call returns 30 entries. With 12
            // rows, passes 1 to 12 read names; on pass 13 getString throws past the end, the catch
            // adds the default name and sets fillDefaults, and each later pass throws again and
            // adds one more default. With no rows, the else branch sets fillDefaults and the check
            // after it adds the default, so all 30 entries are defaults.
            while(runs < 30){
                try {
                    if(cursor.getCount() > 0) {
                        names.add(cursor.getString(0));
                    }
                    else {
                        fillDefaults = true;
                    }
                    if(fillDefaults){
                        names.add(context.getString(StringIds.defaultName));
                    }
                }
                catch (Exception e){
                    logger.logError(context.getString(StringIds.applicatorDatabaseTag), context.getString(StringIds.logNameRow), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
                    names.add(context.getString(StringIds.defaultName));
                    fillDefaults = true;
                }
                ++runs;
                cursor.moveToNext();
            }

            cursor.close();
            db.close();
            // table was empty: insert the default rows
            if(fillDefaults && rowCount == 0){
                // Runs after the read handle is closed, since each insert opens its own. The list
                // returned here holds the default name strings, not the '-' names just stored.
                populateDefaults();
            }
            return names;
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.applicatorDatabaseTag), context.getString(StringIds.logGetNames), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
            return null;
        }
    }

    public SettingEntry findByInternalId(String placement){
        try {
            SettingEntry entry;

            SQLiteDatabase db = this.getReadableDatabase();
            // Only the first matching row is used. Columns are read by position from select *: 3
            // is Name, 2 is Active and 4 is Mode, and the entry receives them in that order; id
            // and InternalID are not passed on. No match returns null.
            Cursor cursor = db.rawQuery("select * from applicatorsList where InternalID=?;", new String[]{String.valueOf(placement)});
            if (cursor != null && cursor.moveToFirst()){
                entry = new SettingEntry(cursor.getString(3), cursor.getString(2), cursor.getString(4));
            }
            else{
                entry = null;
            }
            cursor.close();
            db.close();
            return entry;
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.applicatorDatabaseTag), context.getString(StringIds.logFindByInternalId), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
            return null;
        }
    }

    public SettingEntry findByName(String name){
        try {
            SettingEntry entry;

            SQLiteDatabase db = this.getReadableDatabase();
            // Uses the same column mapping as findByInternalId. All default rows carry the Name
            // '-', so a search for '-' returns whichever of them the cursor yields first.
            Cursor cursor = db.rawQuery("select * from applicatorsList where Name=?;", new String[]{String.valueOf(name)});
            if (cursor != null && cursor.moveToFirst()){
                entry = new SettingEntry(cursor.getString(3), cursor.getString(2), cursor.getString(4));
            }
            else{
                entry = null;
            }
            cursor.close();
            db.close();
            return entry;
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.applicatorDatabaseTag), context.getString(StringIds.logFindByName), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
            return null;
        }
    }
}
