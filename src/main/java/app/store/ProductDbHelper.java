/*
 * Stores product records (a name, five free-text properties and a barcode) in a Products table
 * inside Products.db, managed through SQLiteOpenHelper, which runs onCreate when the file is first
 * opened and onUpgrade when the version passed to super rises above 1. Callers get one of three
 * things: an open Cursor positioned before its first row, a list of strings read out of a Cursor,
 * or a single column value. Rows are addressed either by the integer id primary key or by the
 * Product name. Exceptions are caught inside the methods, logged through ErrorLogger under the
 * products tag with a message passed through ErrorMessageFormatter, and reported as null, false, 0
 * or an empty string instead of being rethrown. The only shared state is the Context, used for
 * string resources, and the logger built from it.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.logging.ErrorLogger;
import res.StringIds;
import java.util.ArrayList;

public class ProductDbHelper extends SQLiteOpenHelper {

	/**
	 * Needed after construction to resolve log tags, error messages and the noValue fallback from
	 * string resources.
	 */
	private Context context;
	private ErrorLogger logger;

	public ProductDbHelper(Context context) {
		// SQLiteOpenHelper compares version 1 against the stored schema version; raising it makes
		// the next open call onUpgrade, which drops and recreates the table.
		super(context, "Products.db", null, 1);
		this.context = context;
		this.logger = new ErrorLogger(context);
	}

	/**
	 * Returns the row with the smallest id, or an empty cursor when the table has no rows; the
	 * caller must move to the first row and close the cursor, because it is left open here.
	 */
	public Cursor getFirstProduct() {
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			return database.rawQuery("select * from Products ORDER BY id ASC LIMIT 1;", null);
		} catch (Exception e) {
			logger.logError(context.getString(StringIds.productsTag), context.getString(StringIds.firstProductError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
		return null;
	}

	/**
	 * Mirror of getFirstProduct using descending id, so with ids 1, 2 and 7 the cursor holds row
	 * 7.
	 */
	public Cursor getLastProduct() {
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			return database.rawQuery("select * from Products ORDER BY id DESC LIMIT 1;", null);
		} catch (Exception e) {
			logger.logError(context.getString(StringIds.productsTag), context.getString(StringIds.lastProductError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
		return null;
	}

	public ArrayList<String> searchProductNames(String searchtext) {
		ArrayList<String> list;
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			String query = "select Product from Products WHERE Product LIKE ? ORDER BY Product ASC;";
			System.out.println(query);
			// Appending % makes this a prefix match, so "Mus" becomes "Mus%" and finds Mussel but
			// not "Blue Mussel"; SQLite LIKE ignores ASCII case, so "mus" matches too. The text is
			// bound as an argument, not pasted into the SQL.
			Cursor cursor = database.rawQuery(query, new String[]{searchtext + "%"});
			list = new ArrayList<String>();
			if (cursor != null) {
				// moveToFirst is false on an empty result, which leaves the list empty rather than
				// null.
				if (cursor.moveToFirst()) {
					while (cursor.isAfterLast() == false) {
						list.add(cursor.getString(0));
						cursor.moveToNext();
					}
				}
			}
			cursor.close();
			database.close();
			return list;
		} catch (Exception e) {
			logger.logError(context.getString(StringIds.productsTag), context.getString(StringIds.searchError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
		// Reached only after an exception, so null means failure while an empty list means no
		// match.
		return null;
	}

	public boolean insertProduct(String product, String prop1, String prop2, String prop3, String prop4, String prop5, String barcode) {
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("Product", product);

			contentValues.put("Prop1", prop1);
			contentValues.put("Prop2", prop2);
			contentValues.put("Prop3", prop3);
			contentValues.put("Prop4", prop4);
			contentValues.put("Prop5", prop5);
			contentValues.put("Barcode", barcode);

			// insert reports an error by returning -1 rather than throwing, and that value is not
			// read, so true means only that no exception reached the catch.
			database.insert("Products", null, contentValues);
			return true;
		} catch (Exception e) {
			logger.logError(context.getString(StringIds.productsTag), context.getString(StringIds.insertError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
		return false;
	}

	public boolean updateProduct(Integer id, String product, String prop1, String prop2, String prop3, String prop4, String prop5, String barcode) {
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("Product", product);
			contentValues.put("Prop1", prop1);
			contentValues.put("Prop2", prop2);
			contentValues.put("Prop3", prop3);
			contentValues.put("Prop4", prop4);
			contentValues.put("Prop5", prop5);
			contentValues.put("Barcode", barcode);
			// The WHERE argument comes from unboxing id, so a null id throws NullPointerException
			// and the method returns false; an id that matches no row still returns true because
			// the affected count is ignored.
			database.update("Products", contentValues, "id = ? ", new String[]{Integer.toString(id)});
			return true;
		} catch (Exception e) {
			logger.logError(context.getString(StringIds.productsTag), context.getString(StringIds.updateError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
		return false;
	}

	/**
	 * Same schema as onCreate but without IF NOT EXISTS; since getWritableDatabase already runs
	 * onCreate on a new file, this succeeds only after dropProductsTable has removed the table,
	 * and otherwise the error is just logged.
	 */
	public void createProductsTable() {
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			database.execSQL("create table Products " + "(id integer primary key, Product text,Prop1 text,Prop2 text, Prop3 text," + "Prop4 text, Prop5 text, Barcode text)");
			database.close();
		} catch (Exception e) {
			logger.logError(context.getString(StringIds.productsTag), context.getString(StringIds.createTableError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
	}

	public void createProductsTableWithSamples() {
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			database.execSQL("create table Products " + "(id integer primary key, Product text,Prop1 text,Prop2 text, Prop3 text," + "Prop4 text, Prop5 text, Barcode text)");
			// The handle is closed before seeding; insertProduct reopens it through
			// getWritableDatabase.
			database.close();
			// If the create statement threw, control has already jumped to the catch, so samples
			// are added only right after a fresh table was made.
			this.insertProduct("Pullet Clam", "Verupis corrugata", "CTG", "-", "-", "-", "111111111111");
			this.insertProduct("Cockle", "Edulis galloprovincialis", "COC", "-", "-", "-", "222222222222");
			this.insertProduct("Mussel", "Mytilus galloprovincialis", "MSM", "-", "-", "-", "333333333333");
		} catch (Exception e) {
			logger.logError(context.getString(StringIds.productsTag), context.getString(StringIds.upgradeError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
	}

	public Integer deleteProduct(Integer id) {
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			// Returns the number of rows removed: 1 for an existing id, and 0 both for an unknown
			// id and after a caught error.
			return database.delete("Products", "id = ? ", new String[]{Integer.toString(id)});
		} catch (Exception e) {
			logger.logError(context.getString(StringIds.productsTag), context.getString(StringIds.deleteError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
		return 0;
	}

	public void dropProductsTable() {
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			database.execSQL("DROP TABLE IF EXISTS Products");
			database.close();
		} catch (Exception e) {
			logger.logError(context.getString(StringIds.productsTag), context.getString(StringIds.dropTableError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
	}

	public ArrayList<String> getAllProductNames() {
		try {
			ArrayList<String> array_list = new ArrayList<String>();
			SQLiteDatabase database = this.getReadableDatabase();
			// Without ORDER BY, rows come back in whatever order SQLite returns;
			// getColumnValues("Product") gives a sorted list.
			Cursor res = database.rawQuery("select * from Products", null);
			// On an empty table moveToFirst leaves the cursor after the last row, so the loop
			// never runs and an empty list is returned.
			res.moveToFirst();

			while (res.isAfterLast() == false) {
				array_list.add(res.getString(res.getColumnIndex("Product")));
				res.moveToNext();
			}
			res.close();
			return array_list;
		} catch (Exception e) {
			logger.logError(context.getString(StringIds.productsTag), context.getString(StringIds.listError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
		return null;
	}

	/**
	 * Same result as getAllProductNames, except that this one also closes the database handle
	 * after reading.
	 */
	public ArrayList<String> getProductNameList() {
		try {
			ArrayList<String> array_list = new ArrayList<String>();
			SQLiteDatabase database = this.getReadableDatabase();
			Cursor res = database.rawQuery("select * from Products", null);
			res.moveToFirst();

			while (res.isAfterLast() == false) {
				array_list.add(res.getString(res.getColumnIndex("Product")));
				res.moveToNext();
			}
			res.close();
			database.close();
			return array_list;
		} catch (Exception e) {
			logger.logError(context.getString(StringIds.productsTag), context.getString(StringIds.searchError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
		return null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Runs inside SQLiteOpenHelper's first-open handling, so it must use the db passed in
			// rather than calling getWritableDatabase again.
			db.execSQL("create table Products " + "(id integer primary key, Product text,Prop1 text,Prop2 text, Prop3 text," + "Prop4 text, Prop5 text, Barcode text)");
		} catch (Exception e) {
			logger.logError(context.getString(StringIds.productsTag), context.getString(StringIds.onCreateError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Drops all stored products before recreating the empty table, so an upgrade loses
			// every row.
			db.execSQL("DROP TABLE IF EXISTS Products");
			onCreate(db);
		} catch (Exception e) {
			logger.logError(context.getString(StringIds.productsTag), context.getString(StringIds.upgradeError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
	}

	public ArrayList<String> getColumnValues(String column) {
		try {
			ArrayList<String> array_list = new ArrayList<String>();
			SQLiteDatabase database = this.getReadableDatabase();
			// The column name is joined into the SQL text, so it has to be an existing Products
			// column; for "Prop3" the list holds every Prop3 value sorted ascending, duplicates
			// included.
			Cursor res = database.rawQuery("select " + column + " from Products ORDER By " + column + " ASC;", null);
			res.moveToFirst();

			while (res.isAfterLast() == false) {
				array_list.add(res.getString(0));
				res.moveToNext();
			}
			res.close();
			return array_list;
		} catch (Exception e) {
			logger.logError(context.getString(StringIds.productsTag), context.getString(StringIds.lastProductError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
		return null;
	}

	public Cursor getProductById(int id) {
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			// The id is an int, so the joined text is always a number; the returned cursor is
			// unpositioned and must be closed by the caller.
			Cursor res = database.rawQuery("select * from Products where id=" + id, null);
			return res;
		} catch (Exception e) {
			logger.logError(context.getString(StringIds.productsTag), context.getString(StringIds.queryByIdError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
		return null;
	}

	public String getFirstColumnValue(String column) {
		String value;
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			// Takes the row whose Product sorts first, not the lowest id, and reads the requested
			// column from it.
			Cursor cursor = database.rawQuery("select " + column + " from Products ORDER BY Product ASC LIMIT 1;", null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					value = cursor.getString(0);
				} else {
					// An empty table yields the noValue string resource rather than null.
					value = context.getResources().getString(StringIds.noValue);
				}
			} else {
				value = context.getResources().getString(StringIds.noValue);
			}
			cursor.close();
			database.close();
			return value;
		} catch (Exception e) {
			logger.logError(context.getString(StringIds.productsTag), context.getString(StringIds.listError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
		// Null here means an exception, for example an unknown column name.
		return null;
	}

	public String getColumnValueByProduct(String column, String product) {
		String value;
		Cursor cursor;
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			try {
				// Matches Product exactly; String.valueOf turns a null product into the text
				// "null", so the lookup still runs.
				cursor = database.rawQuery("select " + column + " from Products where Product=?;", new String[]{String.valueOf(product)});
			} catch (Exception e) {
				this.logger.logError(this.context.getString(StringIds.productsTag), this.context.getString(StringIds.queryError), new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
				database.close();
				// A query failure, such as a column that does not exist, returns an empty string,
				// which differs from the noValue text for no matching product and from null for
				// other errors.
				return "";
			}
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// When several rows share the name, the first row returned supplies the value.
					value = cursor.getString(0);
				} else {
					value = this.context.getResources().getString(StringIds.noValue);
				}
			} else {
				value = this.context.getResources().getString(StringIds.noValue);
			}
			cursor.close();
			database.close();
			return value;
		} catch (Exception e) {
			logger.logError(context.getString(StringIds.productsTag), context.getString(StringIds.deleteError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
		return null;
	}

	/**
	 * Returns the product names, the same values getColumnValueByProduct matches rows against.
	 */
	public ArrayList<String> getKeys() { return getAllProductNames(); }
}
