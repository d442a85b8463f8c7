/*
 * Keeps a small key-value table, dbValues in dbValues.db, in which each row ties a table name to
 * one stored text value, plus a column field that only insertValue writes. initDefaultValues seeds
 * empty rows for Products, Customers and Providers. getStoredValue and updateValue then read and
 * overwrite a value by table name, and isProductsTableRegistered checks whether the Products row
 * exists. Errors are logged under the values tag and become false or null.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import app.logging.ErrorLogger;
import res.StringIds;

public class ValuesDbHelper extends SQLiteOpenHelper {

	private Context context;
	private ErrorLogger logger;

	public ValuesDbHelper(Context context){
		super(context, "dbValues.db" ,null, 1);
		this.context = context;
		this.logger = new ErrorLogger(context);
	}

	/**
	 * True when dbValues holds a Products row, false when it holds none or the select throws.
	 */
	public boolean isProductsTableRegistered(){
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			Cursor cursor;
			try {
				// The table name is fixed in the SQL, so this checks only the Products entry.
				cursor = database.rawQuery("select databaseTable from dbValues WHERE databaseTable='Products';", null);
			} catch (SQLiteException e){
				this.logger.logError(context.getString(StringIds.valuesTag),context.getString(StringIds.queryByIdError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
				// Throwing null raises a NullPointerException, which the outer catch logs a second
				// time before returning false.
				throw null;
			}
			// Any count above zero counts as registered, so duplicate Products rows still give
			// true.
			boolean registered = cursor.getCount() > 0;
			cursor.close();
			database.close();
			return registered;
		} catch (Exception e){
			this.logger.logError(context.getString(StringIds.valuesTag),context.getString(StringIds.queryError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
			return false;
		}
	}

	public void createValuesTable(){
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			// IF NOT EXISTS turns repeat calls into no-ops, unlike the statement in onCreate.
			database.execSQL("create table IF NOT EXISTS dbValues (id integer primary key, databaseTable text, databaseColumn text, databaseValue text)");
			database.close();
		} catch (Exception e){
			this.logger.logError(context.getString(StringIds.valuesTag),context.getString(StringIds.createTableError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
	}

	public String getStoredValue(String table){
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			// Reads the first matching row; null comes back when no row has that table name, when
			// the stored value is null, or after an error.
			Cursor cursor = database.rawQuery("select databaseValue from dbValues WHERE databaseTable=?;", new String[] {String.valueOf(table)});
			String res = null;
			if (cursor != null) {
				if(cursor.moveToFirst()){
					res = cursor.getString(0);
				}
			}
			cursor.close();
			database.close();
			return res;
		} catch (Exception e){
			this.logger.logError(context.getString(StringIds.valuesTag),context.getString(StringIds.deleteError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
			return null;
		}
	}

	public boolean insertValue (String table, String column, String value){
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("databaseTable", table);
			contentValues.put("databaseColumn", column);
			contentValues.put("databaseValue", value);
			// Nothing prevents duplicates, so inserting "Products" twice leaves two rows, and
			// getStoredValue reads whichever SQLite returns first.
			database.insert("dbValues", null, contentValues);
			database.close();
			return true;
		} catch (Exception e){
			this.logger.logError(context.getString(StringIds.valuesTag),context.getString(StringIds.searchError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
            return false;
		}
	}

	public void initDefaultValues(){
		try {
			// insertValue catches its own errors, so a failed seed returns false there and the
			// next seed still runs; the seeded values are empty strings, so
			// getStoredValue("Products") returns "" until setValue stores something.
			insertValue("Products", "", "");
			insertValue("Customers", "", "");
			insertValue("Providers", "", "");
		} catch (Exception e){
			this.logger.logError(context.getString(StringIds.valuesTag),context.getString(StringIds.dropTableError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
	}

	public boolean updateValue(String table, String value){
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			// Updates every row for that table, so duplicate rows stay in step; String.valueOf
			// stores a null value as the text "null", and a table with no row still returns true
			// because no affected count is reported.
			database.execSQL("UPDATE dbValues set databaseValue =? WHERE databaseTable=?;", new Object[] {String.valueOf(value), String.valueOf(table)});
			database.close();
			return true;
		} catch (Exception e){
			this.logger.logError(context.getString(StringIds.valuesTag),context.getString(StringIds.listError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
			return false;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("create table dbValues "+ "(id integer primary key, databaseTable text, databaseColumn text, databaseValue text)");
		} catch (Exception e){
			this.logger.logError(context.getString(StringIds.valuesTag),context.getString(StringIds.onCreateError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Discards every stored value before recreating the table.
			db.execSQL("DROP TABLE IF EXISTS dbValues");
			onCreate(db);
		} catch (Exception e){
			this.logger.logError(context.getString(StringIds.valuesTag),context.getString(StringIds.upgradeError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
	}

	/**
	 * Same result as getStoredValue, including null for a table name with no row.
	 */
	public String getValue(String table){ return getStoredValue(table); }
	public boolean setValue(String table, String value){ return updateValue(table, value); }
}
