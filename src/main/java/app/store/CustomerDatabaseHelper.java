/*
 * Stores customer records in the Customers table of Customers.db, each an integer id plus eight
 * text fields, and supports insert, update, delete, name listing and per-column lookups. Lookups
 * that take a column name pass it through customerColumn, which matches it case-insensitively
 * against the table's real columns, so only declared names are spliced into SQL. Methods returning
 * a Cursor leave it and the database open for the caller to close. resetCustomers needs the table
 * to be absent: it creates the table and then seeds three rows through addCustomer. Failures are
 * logged through the shared ErrorLogger and answered with null, false, 0 or a fallback string.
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

public class CustomerDatabaseHelper extends SQLiteOpenHelper {
    private ErrorLogger logger;
    private Context context;

    public CustomerDatabaseHelper(Context context) {
        super(context, "Customers.db", null, 1);
        this.context = context;
        logger = new ErrorLogger(context);
    }

    /**
     * Returns an open Cursor holding at most the lowest-id row, which the caller reads and closes;
     * an empty table gives an empty cursor rather than null.
     */
    public Cursor getFirstCustomer() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            return db.rawQuery("select * from Customers ORDER BY id ASC LIMIT 1;", null);
        } catch (Exception e) {
            logger.log(context.getString(R.string.app_name), context.getString(R.string.could_not_get_first_customer), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return null;
        }
    }

    /**
     * Same as getFirstCustomer but ordered by id descending, so the cursor holds at most the row
     * with the highest id.
     */
    public Cursor getLastCustomer() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            return db.rawQuery("select * from Customers ORDER BY id DESC LIMIT 1;", null);
        } catch (Exception e) {
            logger.log(context.getString(R.string.app_name), context.getString(R.string.could_not_get_last_customer), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return null;
        }
    }

    public ArrayList<String> searchCustomerNames(String searchString) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // The term is bound and wrapped in %, so it matches anywhere in Name; % or _ inside it
            // still act as LIKE wildcards, SQLite's LIKE ignores ASCII case, and a null term
            // becomes the text "null". E.g. "UCK" matches "Donald duck".
            Cursor cursor = db.rawQuery("select Name from Customers WHERE Name LIKE ? ORDER BY Name ASC;", new String[]{"%" + searchString + "%"});
            ArrayList<String> array_list = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    array_list.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.close();
            return array_list;
        } catch (Exception e) {
            logger.log(context.getString(R.string.app_name), context.getString(R.string.could_not_search_customer), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return null;
        }
    }

    public boolean addCustomer(String name, String address1, String address2, String city, String country, String phone, String internet, String reg) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("Name", name);
            contentValues.put("Address1", address1);
            contentValues.put("Address2", address2);
            contentValues.put("City", city);
            contentValues.put("Country", country);
            contentValues.put("Phone", phone);
            contentValues.put("Internet", internet);
            contentValues.put("Reg", reg);
            // The row id from insert is not checked, so true only says no exception was thrown.
            db.insert("Customers", null, contentValues);
            return true;
        } catch (Exception e) {
            logger.log(context.getString(R.string.app_name), context.getString(R.string.could_not_get_colomn_value), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return false;
        }
    }

    public boolean updateCustomer(Integer id, String name, String address1, String address2, String city, String country, String phone, String internet, String reg) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("Name", name);
            contentValues.put("Address1", address1);
            contentValues.put("Address2", address2);
            contentValues.put("City", city);
            contentValues.put("Country", country);
            contentValues.put("Phone", phone);
            contentValues.put("Internet", internet);
            contentValues.put("Reg", reg);
            // Integer.toString unboxes id, so a null id throws and returns false; an id matching
            // no row updates nothing yet still returns true.
            db.update("Customers", contentValues, "id = ? ", new String[]{Integer.toString(id)});
            return true;
        } catch (Exception e) {
            logger.log(context.getString(R.string.app_name), context.getString(R.string.could_not_update_customer), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return false;
        }
    }

    public void createCustomersTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Throws and is only logged if the table already exists, which onCreate ensures on
            // first open unless it has since been dropped.
            db.execSQL("create table Customers (id integer primary key, Name text,Address1 text,Address2 text, City text, Country text, Phone text, Internet text, Reg text)");
            db.close();
        } catch (Exception e) {
            logger.log(context.getString(R.string.app_name), context.getString(R.string.could_not_drop_customs_generator_table), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    public void resetCustomers() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Seeding happens only when this CREATE succeeds, i.e. the table was absent, for
            // instance after dropCustomersTable; otherwise execSQL throws and the catch skips all
            // three addCustomer calls.
            db.execSQL("create table Customers (id integer primary key, Name text,Address1 text,Address2 text, City text, Country text, Phone text, Internet text, Reg text)");
            db.close();
            // Each call reopens the database closed just above; dashes fill every field except
            // Name.
            this.addCustomer("Bugs bunny", "-", "-", "-", "-", "-", "-", "-");
            this.addCustomer("Donald duck", "-", "-", "-", "-", "-", "-", "-");
            this.addCustomer("Mickey mouse", "-", "-", "-", "-", "-", "-", "-");
        } catch (Exception e) {
            logger.log(context.getString(R.string.app_name), context.getString(R.string.could_not_create_customs_generator_table), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    public Integer deleteCustomer(Integer id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Returns the number of rows removed, 0 when the id is absent; the catch also returns
            // 0, so 0 alone cannot tell a miss from a failure.
            return db.delete("Customers", "id = ? ", new String[]{Integer.toString(id)});

        } catch (Exception e) {
            logger.log(context.getString(R.string.app_name), context.getString(R.string.could_not_delete_customer), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return 0;
        }
    }

    public void dropCustomersTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // The file and version stay, so reopening does not rerun onCreate; the table is gone
            // until createCustomersTable or resetCustomers makes it again.
            db.execSQL("DROP TABLE IF EXISTS Customers");
            db.close();
        } catch (Exception e) {
            logger.log(context.getString(R.string.app_name), context.getString(R.string.could_not_get_colomn_list), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    public ArrayList<String> getCustomerNames() {
        try {
            ArrayList<String> array_list = new ArrayList<>();
            SQLiteDatabase db = this.getReadableDatabase();
            // There is no ORDER BY, so names come in whatever order SQLite scans the table; on an
            // empty table isAfterLast is already true and the list stays empty.
            Cursor res = db.rawQuery("select * from Customers", null);
            res.moveToFirst();
            while (!res.isAfterLast()) {
                array_list.add(res.getString(res.getColumnIndex("Name")));
                res.moveToNext();
            }
            res.close();
            return array_list;
        } catch (Exception e) {
            logger.log(context.getString(R.string.app_name), context.getString(R.string.could_not_get_customer_names), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return null;
        }
    }

    /**
     * Runs the same query and loop as getCustomerNames; only the logged message differs.
     */
    public ArrayList<String> getAllCustomerNames() {
        try {
            ArrayList<String> array_list = new ArrayList<>();
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("select * from Customers", null);
            res.moveToFirst();
            while (!res.isAfterLast()) {
                array_list.add(res.getString(res.getColumnIndex("Name")));
                res.moveToNext();
            }
            res.close();
            return array_list;
        } catch (Exception e) {
            logger.log(context.getString(R.string.app_name), context.getString(R.string.could_not_get_all_customer_names), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("create table Customers (id integer primary key, Name text,Address1 text,Address2 text, City text, Country text, Phone text, Internet text, Reg text)");
        } catch (Exception e) {
            logger.log(context.getString(R.string.app_name), context.getString(R.string.could_not_get_create_customer_table), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Dropping and recreating discards every customer on a version change; the constructor
            // keeps the version at 1.
            db.execSQL("DROP TABLE IF EXISTS Customers");
            onCreate(db);
        } catch (Exception e) {
            logger.log(context.getString(R.string.app_name), context.getString(R.string.could_not_upgrade_customs_generator_table), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    public ArrayList<String> getColumnValues(String column) {
        try {
            ArrayList<String> array_list = new ArrayList<>();
            SQLiteDatabase db = this.getReadableDatabase();
            // Resolves the caller's name to the declared spelling, e.g. "city" becomes "City"; an
            // unknown name throws IllegalArgumentException, which the catch turns into a null
            // result.
            String columnName = customerColumn(db, column);
            // Sorted ascending by that column; SQLite sorts NULLs first, and getString returns
            // null for them.
            Cursor res = db.rawQuery("select " + columnName + " from Customers ORDER By " + columnName + " ASC;", null);
            res.moveToFirst();
            while (!res.isAfterLast()) {
                array_list.add(res.getString(0));
                res.moveToNext();
            }
            res.close();
            return array_list;
        } catch (Exception e) {
            logger.log(context.getString(R.string.app_name), context.getString(R.string.coul_not_get_colomn_values), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return null;
        }
    }

    private String customerColumn(SQLiteDatabase db, String column) {
        // LIMIT 0 returns no rows but still reports the column names, which are checked in
        // declared order.
        Cursor cursor = db.rawQuery("select * from Customers LIMIT 0", null);
        try {
            for (String name : cursor.getColumnNames()) {
                if (name.equalsIgnoreCase(column)) {
                    return name;
                }
            }
        } finally {
            // The finally closes the probe cursor both when a match returns and before the
            // exception below is thrown.
            cursor.close();
        }
        throw new IllegalArgumentException("Unknown column: " + column);
    }

    public Cursor getCustomerById(int id) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // id is a primitive int, so the concatenated text is only digits and an optional minus
            // sign; the returned cursor is open, possibly empty, and the caller closes it.
            return db.rawQuery("select * from Customers where id=" + id, null);
        } catch (Exception e) {
            logger.log(context.getString(R.string.app_name), context.getString(R.string.could_not_add_edit_database), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return null;
        }
    }

    public String getFirstFieldValue(String value) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String result;
            Cursor cursor;
            try {
                // Reads the named column from the customer that sorts first by Name; with the seed
                // rows, "name" gives "Bugs bunny" since B sorts before D and M.
                cursor = db.rawQuery("select " + customerColumn(db, value) + " from Customers ORDER BY Name ASC LIMIT 1;", null);
            } catch (RuntimeException e) {
                // unknown column: fall back to the first name
                logger.log(context.getString(R.string.app_name), context.getString(R.string.could_not_get_field_value), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
                // Any runtime failure in the first query, not only an unknown column, lands here
                // and returns that same row's Name, so "bogus" also yields "Bugs bunny".
                cursor = db.rawQuery("select Name from Customers ORDER BY Name ASC LIMIT 1;", null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
            } else {
                // An empty table yields the no_data_available text rather than null, whereas a
                // NULL field in the found row does yield null.
                result = this.context.getResources().getString(R.string.no_data_available);
            }
            cursor.close();
            db.close();
            return result;
        } catch (Exception e) {
            logger.log(context.getString(R.string.app_name), context.getString(R.string.could_not_get_field_by_name), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return context.getString(R.string.empty_value);
        }
    }

    public String getFieldByName(String value, String name) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String result;
            Cursor cursor;
            try {
                // Name must match exactly (=, not LIKE), and if several customers share it the
                // first row returned wins; e.g. ("city", "Donald duck") on the seed data gives
                // "-".
                cursor = db.rawQuery("select " + customerColumn(db, value) + " from Customers where Name=?;", new String[]{String.valueOf(name)});
            } catch (Exception e) {
                logger.log(context.getString(R.string.app_name), context.getString(R.string.could_not_add_edit_database), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
                db.close();
                // An unknown column gives an empty string here, which differs from
                // no_data_available for a missing name and from the empty_value string returned by
                // the outer catch.
                return "";
            }
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
            } else {
                result = this.context.getResources().getString(R.string.no_data_available);
            }
            cursor.close();
            db.close();
            return result;
        } catch (Exception e) {
            logger.log(context.getString(R.string.app_name), context.getString(R.string.could_not_get_database_name_list), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return context.getString(R.string.empty_value);
        }
    }

    /**
     * Delegates to getCustomerNames, so it shares that method's unordered result and its null on
     * failure.
     */
    public ArrayList<String> getKeys() { return getCustomerNames(); }
}
