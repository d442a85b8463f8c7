/*
 * Manages a table of text columns, each kept in its own SQLite file named after the table. The
 * column list comes from the constructor or, when that is null, from CustomDatabaseHelper at
 * creation time, and its first entry is a tag rather than a column. onCreate and createTable turn
 * that list into a CREATE TABLE statement. Lookups put column and table names into the SQL text
 * and bind only the searched values; CustomDatabaseHelper names the key column for getValueWhere
 * and searchColumnValues. Failures are logged through ErrorLogger and answered with null, false, a
 * one-element list holding an empty string, or a resource string, depending on the method.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import app.logging.ErrorLogger;
import res.StringIds;

import java.util.ArrayList;

public class TableDatabase extends SQLiteOpenHelper{

    private Context context;
    /**
     * Names both the database file and the table this helper creates. getValueWhere and
     * searchColumnValues can still query other tables in the same file.
     */
    private String tableName;
    /**
     * Entry 0 is a tag and entries from 1 on are column names. It stays null until onCreate
     * fetches it, if the constructor received null.
     */
    private ArrayList<String> columns = null;
    private ErrorLogger errors;

    public TableDatabase(Context context, String tableName, ArrayList<String> columns) {

        // Each table gets its own file, tableName.db, at version 1, so onCreate runs once per new
        // file.
        super(context, tableName + ".db", null, 1);
        this.context = context;
        this.tableName = tableName;
        this.columns = columns;
        this.errors = new ErrorLogger(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            String create;
            int first = 1;
            if (columns == null) {
                // Fetched only when the constructor received null. onCreate runs once per new
                // file, so this lookup happens at most once for each file.
                columns = new CustomDatabaseHelper(context).getColumnList(tableName);
                // kept with a leading tag, like a list given to the constructor, for createTable
                if (columns != null) columns.add(0, tableName);
            }
            if (columns == null) {
                // Without a column list no table is created, yet onCreate returns normally, so the
                // helper records the file as created and will not call onCreate for it again.
                Toast.makeText(context, context.getResources().getString(StringIds.columns_missing), Toast.LENGTH_LONG).show();
            } else {
                create = "";
                // A list given to the constructor starts with the tag, which is not a column; the
                // list from CustomDatabaseHelper is given one above. Example: columns [x, a, b] give create
                // table t (id integer primary key, a text, b text).
                for (int i = first; i < columns.size(); i++) {
                    String column = columns.get(i);
                    create += ", " + column + " text";
                }
                create = "create table " + tableName + " (id integer primary key" + create + ")";
                System.out.println(create);
                db.execSQL(create);
            }
        }catch(Exception e){
            errors.log(context.getString(StringIds.table_db_tag),context.getString(StringIds.create_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {}

    /**
     * Builds the same columns as onCreate, but without the id key. For [x, a, b] the loop adds "a
     * text," and the last entry adds "b text", giving create table t(a text,b text). A null
     * columns list, or a table that already exists, makes this throw, and the failure is logged.
     */
    public void createTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String create = "";
            for (int i = 1; i < columns.size()-1; i++) {
                String column = columns.get(i);
                create += column + " text,";
            }
            String column = columns.get(columns.size()-1);
            create += column + " text";
            String q = "create table " + tableName + "(" + create + ")";
            db.execSQL(q);
        }catch(Exception e){
            errors.log(context.getString(StringIds.table_db_tag),context.getString(StringIds.upgrade_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    public void dropTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Removes only the table; tableName.db remains at version 1, so onCreate will not run
            // again for it, and createTable is what rebuilds the table.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            db.close();
        }catch(Exception e){
            errors.log(context.getString(StringIds.table_db_tag),context.getString(StringIds.table_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    /**
     * columnName goes into the SQL text. With LIMIT 1 and no ORDER BY, the value comes from
     * whichever row SQLite yields first. Returns not_found on an empty table and error_value on an
     * exception.
     */
    public String getFirstValue(String columnName){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select " + columnName + " from " + tableName + " LIMIT 1;";
            Cursor c = db.rawQuery(query, null);
            String value;
            if (c != null && c.moveToFirst()) {
                value = c.getString(0);
            } else {
                value = context.getResources().getString(StringIds.not_found);
            }
            c.close();
            db.close();
            return value;
        }catch(Exception e){
            errors.log(context.getString(StringIds.table_db_tag),context.getString(StringIds.select_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return context.getString(StringIds.error_value);
    }

    /**
     * Reads neededColumn from fromTable inside this helper's file, on the first row whose key
     * column, as named by CustomDatabaseHelper.getColumnValue, equals value.
     */
    public String getValueWhere(String fromTable, String neededColumn, String value){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String column = new CustomDatabaseHelper(context).getColumnValue(fromTable);
            String query = "select " + neededColumn + " from " + fromTable + " where " + column + "=?";
            Cursor c;
            try {
                c = db.rawQuery(query, new String[]{String.valueOf(value)});
            } catch (SQLiteException s) {
                    errors.log(context.getString(StringIds.table_db_tag),context.getString(StringIds.defaults_error),new ErrorMessageFormatter(context).toSafeString(s.getMessage()));
                db.close();
                return null;
            }
            String result;
            if (c != null && c.moveToFirst()) {
                result = c.getString(0);
            } else {
                result = context.getResources().getString(StringIds.not_found);
            }
            c.close();
            db.close();

            return result;
        }catch(Exception e){
            errors.log(context.getString(StringIds.table_db_tag),context.getString(StringIds.insert_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return context.getString(StringIds.error_value);
    }


    /**
     * The tableName parameter hides the field, so this searches the given table within this file.
     * LIKE with %term% matches any value containing term, ignoring case for ASCII letters; for
     * example, term ab matches cab and Abe. Results are sorted ascending.
     */
    public ArrayList<String> searchColumnValues(String tableName, String term) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String column = new CustomDatabaseHelper(context).getColumnValue(tableName);
            String query = "select " + column + " from " + tableName + " WHERE " + column + " LIKE ? ORDER BY " + column + " ASC;";
            System.out.println(query);
            ArrayList<String> values = new ArrayList<String>();
            Cursor c;
            try {
                c = db.rawQuery(query, new String[]{"%" + term + "%"});
            } catch (SQLiteException s) {
                errors.log(context.getString(StringIds.table_db_tag),context.getString(StringIds.update_error),new ErrorMessageFormatter(context).toSafeString(s.getMessage()));
                // A query failure returns a one-element list holding an empty string, unlike the
                // null from the outer catch; no matches gives an empty list.
                values.add("");
                return values;
            }
            if (c != null && c.moveToFirst()) {
                // Entered only after moveToFirst succeeded, so the body reads at least one row;
                // the loop stops once moveToNext passes the last row.
                do {
                    values.add(c.getString(0));
                    c.moveToNext();
                } while (!(c.isAfterLast()));
            }
            c.close();
            db.close();

            return values;
        }catch(Exception e){
            errors.log(context.getString(StringIds.table_db_tag),context.getString(StringIds.query_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return null;
    }

    /**
     * Writes into the field's table. The columns parameter hides the field and is read from index
     * 0, so it must be a plain column list without the leading tag.
     */
    public boolean insertRow(ArrayList<String> columns, ArrayList<String> values){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // values needs at least columns.size() entries, or get throws before the insert and
            // false is returned.
            for (int i = 0; i < columns.size(); i++) {
                String column = columns.get(i);
                String value = values.get(i);
                cv.put(column, value);
            }
            // insert returns -1 on failure instead of throwing, which maps to false; any other row
            // id gives true.
            return db.insert(tableName, null, cv) != -1;
        }catch(Exception e){
            errors.log(context.getString(StringIds.table_db_tag),context.getString(StringIds.insert_row_error),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return false;
    }
}
