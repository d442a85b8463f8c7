/*
 * Keeps a registry of named custom databases in the customDatabases table of customDatabases.db,
 * one row per name holding a pipe-separated Columns string. addDatabase writes rows and
 * getDatabaseNames lists the names. getColumnList and getColumnValue both re-split a row's Columns
 * text: the first drops its first segment and the second returns its second segment. Every method
 * catches its own exceptions, logs them through the shared ErrorLogger with a category and message
 * from the Context, and answers with null, false or a fallback string instead of throwing.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.logging.ErrorLogger;
import res.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CustomDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Receives every failure below; the Context field supplies its category and message strings.
     */
    private ErrorLogger logger;
    private Context context;

    public CustomDatabaseHelper(Context context) {
        // Version 1 is fixed here, so onUpgrade runs only if this number is raised, and then it
        // drops all stored rows.
        super(context, "customDatabases.db", null, 1);
        this.logger = new ErrorLogger(context);
        this.context = context;
    }

    public void createTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Uses the same DDL as onCreate, which SQLiteOpenHelper already runs when the file is
            // first made, so on an existing table this throws and the failure is only logged.
            db.execSQL("create table customDatabases " +
                    "(id integer primary key, DatabaseName text, Columns Text)");
        } catch (Exception e) {
            logger.log(context.getString(R.string.database), context.getString(R.string.could_not_create_customs_generator_table), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    public void dropTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // IF EXISTS makes this a no-op when the table is absent; reopening later does not
            // rerun onCreate because the version is unchanged, so the table stays gone until
            // createTable runs.
            db.execSQL("DROP TABLE IF EXISTS customDatabases");
            db.close();
        } catch (Exception e) {
            logger.log(context.getString(R.string.database), context.getString(R.string.could_not_drop_customs_generator_table), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    public ArrayList<String> getColumnList(String db_name) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // The name is bound as a parameter; DatabaseName has no unique constraint, so with
            // duplicates moveToFirst takes whichever row the query yields first.
            Cursor cursor = db.rawQuery("select Columns from customDatabases where DatabaseName=?;", new String[]{String.valueOf(db_name)});
            if (cursor != null && cursor.moveToFirst()) {
                String[] splt = cursor.getString(0).split("\\|");
                ArrayList<String> list = new ArrayList<String>(Arrays.asList(splt));
                // The first pipe segment is dropped, e.g. Columns "X|a|b" splits to [X, a, b] and
                // returns [a, b]; String.split also drops trailing empties, so "X|a|" gives [a].
                list.remove(0);
                cursor.close();
                db.close();
                return list;
            } else {
                cursor.close();
                db.close();
            }
            // No matching row yields null, which differs from a row holding one segment such as
            // "X", which yields an empty list.
            return null;
        } catch (Exception e) {
            logger.log(context.getString(R.string.database), context.getString(R.string.could_not_get_colomn_list), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return null;
        }
    }

    public ArrayList<String> getDatabaseNames() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            ArrayList<String> array_list = new ArrayList<>();
            Cursor cursor = db.rawQuery("select DatabaseName from customDatabases;", null);
            String fieldList;
            // On an empty table this returns false and the loop does not run, so the result is
            // an empty list. Every stored name is returned.
            cursor.moveToFirst();
            // reads every row; a read that fails is logged and skipped
            for (int i = 0; !cursor.isAfterLast(); i++) {
                try {
                    fieldList = cursor.getString(0);
                    array_list.add(fieldList);
                } catch (RuntimeException e) {
                    // the anonymous class yields the name of this method for the log
                    logger.log(CustomDatabaseHelper.class.getSimpleName(), new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                            e.getMessage());
                }
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
            return array_list;
        } catch (Exception e) {
            logger.log(context.getString(R.string.database), context.getString(R.string.could_not_get_database_name_list), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            // Null here means the query failed, while an empty table yields an empty list.
            return null;
        }
    }

    public String getColumnValue(String database_name) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String result = null;
            Cursor cursor = db.rawQuery("select Columns from customDatabases where DatabaseName=?;", new String[]{String.valueOf(database_name)});
            if (cursor != null && cursor.moveToFirst()) {
                String[] splt = cursor.getString(0).split("\\|");
                ArrayList<String> list = new ArrayList<String>(Arrays.asList(splt));
                cursor.close();
                db.close();
                // Returns the second segment, so "X|a|b" gives "a"; a value with fewer than two
                // segments makes get throw, and the catch returns the empty_value string instead.
                result = list.get(1);
            } else {
                cursor.close();
                db.close();
            }
            // No matching row leaves result at null.
            return result;
        } catch (Exception e) {
            logger.log(context.getString(R.string.database), context.getString(R.string.could_not_get_colomn_value), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return context.getString(R.string.empty_value);
        }
    }

    public boolean addDatabase(String db_name, String column_text) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("DatabaseName", db_name);
            contentValues.put("Columns", column_text);
            // The row id returned by insert is discarded, so true only means no exception reached
            // the catch.
            db.insert("customDatabases", null, contentValues);
            return true;
        } catch (Exception e) {
            logger.log(context.getString(R.string.database), context.getString(R.string.could_not_add_edit_database), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return false;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("create table customDatabases " +
                    "(id integer primary key, DatabaseName text, Columns Text)");
        } catch (Exception e) {
            logger.log(context.getString(R.string.database), context.getString(R.string.could_not_get_create_customer_table), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Dropping and recreating discards every stored row whenever the version changes.
            db.execSQL("DROP TABLE IF EXISTS customDatabases");
            onCreate(db);
        } catch (Exception e) {
            logger.log(context.getString(R.string.database), context.getString(R.string.could_not_upgrade_customs_generator_table), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }
}
