/*
 * Keeps cutter settings in an SQLite table cuttersList inside cuttersList.db, one row per position
 * with text columns InternalID, Active, Name, Mode, Interval, Offset, Doublecut and
 * DoublecutOffset keyed by an integer id. Each method opens the database through the helper and
 * closes it before returning, sharing only the context and logger fields. Defaults are seeded when
 * verifyDatabase fails or when getNames finds an empty table. getInternalIds returns 30 entries
 * with generated fallbacks. getNames returns only the names present, capped at 30. Errors inside
 * each try block are logged and become false, null or no action.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.logging.ErrorLogger;
import app.printer2.DeviceDetails;
import res.StringIds;

import java.util.ArrayList;

public class CutterDatabase extends SQLiteOpenHelper {

    /**
     * Used for resource lookups of log tags, messages and default values. The logger is built from
     * this same context.
     */
    private Context context;
    private ErrorLogger logger;

    public CutterDatabase(Context context) {
        // Version 1 is passed to SQLiteOpenHelper. Raising it makes onUpgrade drop and rebuild the
        // table, losing every stored row.
        super(context, "cuttersList.db", null, 1);
        this.context = context;
        logger = new ErrorLogger(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try {
            // Offset is wrapped in brackets because OFFSET is an SQL keyword. This column order
            // fixes positions 0 to 8, which the find methods read by index.
            db.execSQL("create table cuttersList (id integer primary key, InternalID text, Active text, Name text, Mode text,"
                    + " Interval text, [Offset] text, Doublecut text, DoublecutOffset text)");
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.cutterDatabaseTag),context.getString(StringIds.logOnCreate), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        try {
            // The rows are dropped along with the table, so no data is carried across versions.
            db.execSQL("DROP TABLE IF EXISTS cuttersList");
            onCreate(db);
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.cutterDatabaseTag),context.getString(StringIds.logOnUpgrade), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
        }
    }

    public void verifyDatabase(){
        // The query result is discarded; it only tests whether the table can be read. The open
        // call sits outside the try, so an error while opening reaches the caller instead of
        // reaching the repair path below.
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.rawQuery("select Name from cuttersList where id=0", null).close();
            db.close();
        }
        catch (Exception e){
            // Unlike the applicator store, a failed check inserts the 40 default rows before
            // logging, creating the table first when it is missing.
            createTable();
            populateDefaults();
            logger.logError(context.getString(StringIds.cutterDatabaseTag),context.getString(StringIds.logVerifyDatabase), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
        }
    }

    public void populateDefaults(){
        try {
            // runs is pre-incremented in the call, so InternalIDs run from Cutter1 to Cutter40.
            // Every row gets Name '-', Interval '1', Offset '0', DoublecutOffset '0', and resource
            // defaults for Active, Mode and Doublecut.
            int runs = 0;
            while(runs < 40){
                insertCutter("Cutter" + Integer.toString(++runs), context.getResources().getString(StringIds.defaultActive), "-", context.getResources().getString(StringIds.defaultCutterMode), "1", "0", context.getResources().getString(StringIds.defaultDoublecut), "0");
            }
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.cutterDatabaseTag),context.getString(StringIds.logPopulateDefaults), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
        }
    }

    public void createTable(){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            // Same statement as onCreate, so both must list the same columns for the positional
            // reads to line up. If the table already exists SQLite rejects it and the error is
            // logged. The handle is left open.
            db.execSQL("create table cuttersList (id integer primary key, InternalID text, Active text, Name text, Mode text, Interval text, [Offset] text, Doublecut text, DoublecutOffset text)");
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.cutterDatabaseTag),context.getString(StringIds.logCreateTable), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
        }
    }

    public void clearName(String palcement){
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            // Resets Name to the '-' placeholder for every row whose InternalID matches; no match
            // changes nothing. A null argument becomes the text "null" through String.valueOf.
            db.execSQL("update cuttersList set Name='-' where InternalID=?;", new Object[]{String.valueOf(palcement)});
            db.close();
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.cutterDatabaseTag),context.getString(StringIds.logClearName), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
        }
    }

    public boolean updateCutter(Integer id, String placement, String state, String name, String mode, String interval, String offset,
                                String doubleCut, String doubleCutOffset)
    {
        try {
            // Overwrites all eight text columns of the row with this id. The changed-row count is
            // ignored, so an id with no row still returns true. Only an exception, such as a null
            // id failing to unbox, gives false.
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("InternalID", placement);
            contentValues.put("Active", state);
            contentValues.put("Name", name);
            contentValues.put("Mode", mode);
            contentValues.put("Interval", interval);
            contentValues.put("Offset", offset);
            contentValues.put("Doublecut", doubleCut);
            contentValues.put("DoublecutOffset", doubleCutOffset);

            db.update("cuttersList", contentValues, "id = ? ", new String[]{Integer.toString(id)});

            db.close();
            return true;
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.cutterDatabaseTag),context.getString(StringIds.logFindByInternalId), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
            return false;
        }
    }

    private boolean insertCutter(String placement, String state, String name, String mode, String interval, String offset, String doubleCut, String doubleCutOffset)
    {
        try {
            // Called only by populateDefaults. The row id from insert is not read, so true means
            // only that no exception escaped.
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("InternalID", placement);
            contentValues.put("Active", state);
            contentValues.put("Name", name);
            contentValues.put("Mode", mode);
            contentValues.put("Interval", interval);
            contentValues.put("Offset", offset);
            contentValues.put("Doublecut", doubleCut);
            contentValues.put("DoublecutOffset", doubleCutOffset);

            db.insert("cuttersList", null, contentValues);

            db.close();
            return true;
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.cutterDatabaseTag),context.getString(StringIds.logInsert), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
            return false;
        }
    }

    public ArrayList<String> getInternalIds(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            ArrayList<String> placements = new ArrayList<String>();
            // The query has no ORDER BY, so positions follow the order in which SQLite yields
            // rows.
            Cursor cursor = db.rawQuery("select InternalID from cuttersList;", null);
            cursor.moveToFirst();

            int runs = 0;
            // Exactly 30 positions are read, so rows past the thirtieth are ignored. Positions
            // past the last row, where getString throws, get a generated id; with 25 rows the list
            // ends with Cutter26 to Cutter30.
            while(runs < 30){
                try {
                    placements.add(cursor.getString(0));
                }
                catch (RuntimeException e){
                    // the anonymous class reports the name of this method
                    logger.logError(CutterDatabase.class.getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
                    // The fallback number is the 1-based position, matching the ids that
                    // populateDefaults generates. This log call passes the raw message without the
                    // resource search-and-replace.
                    placements.add("Cutter" + Integer.toString(runs + 1));
                }
                ++runs;
                cursor.moveToNext();
            }

            cursor.close();
            db.close();
            return placements;
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.cutterDatabaseTag),context.getString(StringIds.logGetNames), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
            return null;
        }
    }

    public ArrayList<String> getNames(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            ArrayList<String> names = new ArrayList<>();
            Cursor cursor = db.rawQuery("select Name from cuttersList;", null);
            // On an empty cursor moveToFirst leaves it past the end, so the first getString throws
            // and no name is added.
            cursor.moveToFirst();

            boolean fillDefaults = false;
            int runs = 0;
            // Missing positions are not filled. With 12 rows the list holds 12 names, and an empty
            // table gives an empty list. Only for an empty table are the defaults inserted afterwards.
            while(runs < 30){
                try {
                    names.add(cursor.getString(0));
                }
                catch (RuntimeException e){
                    // Set at the first position past the last row. With fewer than 30 rows it is
                    // always set, so the empty-list check below is what limits seeding to an empty
                    // table.
                    fillDefaults = true;
                }
                ++runs;
                cursor.moveToNext();
            }

            cursor.close();
            db.close();
            // table was empty: insert the default rows
            if(fillDefaults && names.isEmpty()){
                // Runs after the read handle is closed. The list returned from this call stays
                // empty, and the 40 new rows appear only on a later read.
                populateDefaults();
            }
            return names;
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.cutterDatabaseTag),context.getString(StringIds.logNameRow), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
            return null;
        }
    }

    public DeviceDetails findByInternalId(String placement){
        try {
            DeviceDetails entry;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from cuttersList where InternalID=?;", new String[]{String.valueOf(placement)});
            if (cursor != null && cursor.moveToFirst()){
                // Columns 2 to 8 are passed in table order: Active, Name, Mode, Interval, Offset,
                // Doublecut, DoublecutOffset. id and InternalID are left out. Only the first match
                // is used, and no match gives null.
                entry = new DeviceDetails(cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(8));
            }
            else{
                entry =  null;
            }
            cursor.close();
            db.close();
            return entry;
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.cutterDatabaseTag),context.getString(StringIds.logInternalIdRow), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
            return null;
        }
    }

    public DeviceDetails findByName(String name){
        try {
            DeviceDetails entry;

            SQLiteDatabase db = this.getReadableDatabase();
            // Uses the same column mapping as findByInternalId. Default rows all carry the Name
            // '-', so a search for '-' returns whichever of them the cursor yields first.
            Cursor cursor = db.rawQuery("select * from cuttersList where Name=?;", new String[]{String.valueOf(name)});
            if (cursor != null && cursor.moveToFirst()){
                entry = new DeviceDetails(cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(8));
            }
            else{
                entry = null;
            }
            cursor.close();
            db.close();
            return entry;
        }
        catch (Exception e){
            logger.logError(context.getString(StringIds.cutterDatabaseTag),context.getString(StringIds.logGetInternalIds), e.getMessage().replace(context.getString(StringIds.errorTextSearch), context.getString(StringIds.errorTextReplacement)));
            return null;
        }
    }

    /**
     * Delegates to getNames, so it has the same cap of 30 and the same seeding of an empty table.
     */
    public ArrayList<String> getCutterNames() { return getNames(); }
}
