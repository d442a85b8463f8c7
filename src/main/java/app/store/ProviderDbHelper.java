/*
 * Keeps provider contact records (a name, two address lines, city, country, phone, website and
 * registration number) in a Providers table inside Providers.db. SQLiteOpenHelper creates the
 * table on first open and recreates it empty when the version rises above 1. The methods follow
 * the same pattern as ProductDbHelper: open cursors by id or by first and last id, name lists,
 * sorted column lists, and single values looked up by Name. Exceptions are caught, logged via
 * ErrorLogger under the providers tag, and turned into null, false, 0 or an empty string. Context
 * and logger are the only fields, both set once in the constructor.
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

public class ProviderDbHelper extends SQLiteOpenHelper {

	private Context context;
	private ErrorLogger logger;

	public ProviderDbHelper(Context context){
		super(context, "Providers.db" ,null, 1);
		this.context = context;
		this.logger = new ErrorLogger(context);
	}

	/**
	 * Returns the row with the highest id, or an empty cursor on an empty table; the cursor stays
	 * open for the caller to close.
	 */
	public Cursor getLastProvider(){
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			return database.rawQuery("select * from Providers ORDER BY id DESC LIMIT 1;", null);
		} catch (Exception e){
			logger.logError(context.getString(StringIds.providersTag),context.getString(StringIds.listError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
			return null;
		}
	}

	public ArrayList<String> searchProviderNames(String searchtext) {
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			// Wrapping the text in % on both sides makes this a substring match, so "ar" finds any
			// name containing those letters anywhere, unlike the prefix-only product search;
			// matching ignores ASCII case.
			Cursor cursor = database.rawQuery("select Name from Providers WHERE Name LIKE ? ORDER BY Name ASC;" , new String[] {"%" + searchtext + "%"});
			ArrayList<String> list = new ArrayList<String>();
			if (cursor != null){
				if(cursor.moveToFirst()){
					while(cursor.isAfterLast() == false){
						list.add(cursor.getString(0));
						cursor.moveToNext();
					}
				}
			}
			cursor.close();
			database.close();
			// An empty list means no match; null comes only from the catch.
			return list;
		} catch (Exception e){
			logger.logError(context.getString(StringIds.providersTag),context.getString(StringIds.updateError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
			return null;
		}
	}

	public boolean insertProvider (String name, String address1, String address2, String city, String country, String phone, String website, String registrationNumber){
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("Name", name);
			contentValues.put("Address1", address1);
			contentValues.put("Address2", address2);
			contentValues.put("City", city);
			contentValues.put("Country", country);
			contentValues.put("Phone", phone);
			// The website argument lands in the Internet column and the registration number in
			// Reg, so reads must use those column names.
			contentValues.put("Internet", website);
			contentValues.put("Reg", registrationNumber);
			// A failed insert returns -1 without throwing and is not checked, so true means only
			// that no exception occurred.
			database.insert("Providers", null, contentValues);
			return true;
		} catch (Exception e){
			logger.logError(context.getString(StringIds.providersTag),context.getString(StringIds.insertError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
		return false;
	}

	public  boolean updateProvider(Integer id, String name, String address1, String address2, String city, String country, String phone, String website, String registrationNumber){
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("Name", name);
			contentValues.put("Address1", address1);
			contentValues.put("Address2", address2);
			contentValues.put("City", city);
			contentValues.put("Country", country);
			contentValues.put("Phone", phone);
			contentValues.put("Internet", website);
			contentValues.put("Reg", registrationNumber);
			// A null id fails while unboxing and yields false; an id with no matching row still
			// yields true.
			database.update("Providers", contentValues, "id = ? ", new String[] {Integer.toString(id)});
			return true;
		} catch (Exception e){
			logger.logError(context.getString(StringIds.providersTag),context.getString(StringIds.firstProductError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
		return false;
	}

	public void createProvidersTable(){
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			// Without IF NOT EXISTS this throws whenever the table already exists, as it does once
			// the first open has run onCreate, and the error is only logged.
			database.execSQL("create table Providers "+ "(id integer primary key, Name text,Address1 text,Address2 text, City text, "+ "Country text, Phone text, Internet text, Reg text)");
			database.close();
		} catch (Exception e){
			logger.logError(context.getString(StringIds.providersTag),context.getString(StringIds.createTableError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
	}

	public Integer deleteProvider(Integer id){
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			// Returns the count of deleted rows, so 0 covers both an unknown id and a caught
			// error.
			return database.delete("Providers", "id = ? ", new String[] {Integer.toString(id)});
		} catch (Exception e){
			logger.logError(context.getString(StringIds.providersTag),context.getString(StringIds.deleteProviderError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
		return 0;
	}

	public void dropProvidersTable(){
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			// Until createProvidersTable or an upgrade restores the table, the queries in this
			// class fail and are logged.
			database.execSQL("DROP TABLE IF EXISTS Providers");
			database.close();
		} catch (Exception e){
			logger.logError(context.getString(StringIds.providersTag),context.getString(StringIds.dropTableError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
	}

	public ArrayList<String> getProviderNames(){
		try {
			ArrayList<String> array_list = new ArrayList<String>();
			SQLiteDatabase database = this.getReadableDatabase();
			// No ORDER BY, so names come back in SQLite's row order; an empty table gives an empty
			// list because moveToFirst leaves the cursor after the last row.
			Cursor cursor = database.rawQuery( "select * from Providers", null );
			cursor.moveToFirst();

			while(cursor.isAfterLast() == false){
				array_list.add(cursor.getString(cursor.getColumnIndex("Name")));
				cursor.moveToNext();
			}
			cursor.close();
			return array_list;
		} catch (Exception e){
			logger.logError(context.getString(StringIds.providersTag),context.getString(StringIds.providerNamesError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
			return null;
		}
	}

	/**
	 * Returns the same names as getProviderNames; only the logged message on failure differs.
	 */
	public ArrayList<String> getProviderNameList() {
		try {
			ArrayList<String> array_list = new ArrayList<String>();
			SQLiteDatabase database = this.getReadableDatabase();
			Cursor cursor = database.rawQuery( "select * from Providers", null );
			cursor.moveToFirst();

			while(cursor.isAfterLast() == false){
				array_list.add(cursor.getString(cursor.getColumnIndex("Name")));
				cursor.moveToNext();
			}
			cursor.close();
			return array_list;
		} catch (Exception e){
			logger.logError(context.getString(StringIds.providersTag),context.getString(StringIds.providerNameListError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
			return null;
		}
	}

	public ArrayList<String> getColumnValues(String column) {
		try {
			ArrayList<String> array_list = new ArrayList<String>();
			SQLiteDatabase database = this.getReadableDatabase();
			// The column name becomes part of the SQL text and must name a Providers column;
			// values are sorted ascending and duplicates are kept.
			Cursor cursor = database.rawQuery( "select " + column + " from Providers ORDER By "+column+" ASC;", null );
			cursor.moveToFirst();

			while(cursor.isAfterLast() == false){
				array_list.add(cursor.getString(0));
				cursor.moveToNext();
			}
			cursor.close();
			return array_list;
		} catch (Exception e){
			logger.logError(context.getString(StringIds.providersTag),context.getString(StringIds.providerColumnError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
			return null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// The schema has to match createProvidersTable, since either statement may be the one
			// that built the table.
			db.execSQL("create table Providers "+ "(id integer primary key, Name text,Address1 text,Address2 text, City text, "+ "Country text, Phone text, Internet text, Reg text)");
		} catch (Exception e){
			logger.logError(context.getString(StringIds.providersTag),context.getString(StringIds.onCreateError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Drops every provider row before recreating the empty table.
			db.execSQL("DROP TABLE IF EXISTS Providers");
			onCreate(db);
		} catch (Exception e){
			logger.logError(context.getString(StringIds.providersTag),context.getString(StringIds.upgradeError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
		}
	}

	public Cursor getProviderById (int id) {
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			// The int id is joined into the SQL as a number; the cursor is unpositioned and left
			// open for the caller.
			return database.rawQuery("select * from Providers where id=" + id, null);
		} catch (Exception e){
			logger.logError(context.getString(StringIds.providersTag),context.getString(StringIds.queryByIdError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
			return null;
		}
	}

	public String getFirstColumnValue (String column) {
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			Cursor cursor;
			String res;
			try {
				// Reads the requested column from the row whose Name sorts first, not from the
				// lowest id.
				cursor = database.rawQuery("select " + column + " from Providers ORDER BY Name ASC LIMIT 1;", null);
			} catch (RuntimeException e){
				// Log with this method's name and fall back to the Name column
				ErrorLogger elog = this.logger;
				Class clz = ProviderDbHelper.class;
				// The anonymous class is declared inside this method, so getEnclosingMethod
				// returns it and the log entry reads ProviderDbHelper with getFirstColumnValue.
				String meth = new Object(){}.getClass()
						.getEnclosingMethod().getName();
				elog.logError(clz.getSimpleName(),meth, e.getMessage());
				// If this retry also throws, the outer catch logs it and returns null.
				cursor = database.rawQuery("select Name from Providers ORDER BY Name ASC LIMIT 1;", null);
			}
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					res = cursor.getString(0);
				} else {
					// An empty table yields the noValue resource text instead of null.
					res = this.context.getResources().getString(StringIds.noValue);
				}
			} else {
				res = this.context.getResources().getString(StringIds.noValue);
			}
			cursor.close();
			database.close();
			return res;
		} catch (Exception e){
			this.logger.logError(context.getString(StringIds.providersTag),context.getString(StringIds.searchError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
			return null;
		}
	}

	public String getColumnValueByName (String column, String name) {
		String res;
		Cursor cursor;
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			try {
				// Exact match on Name; String.valueOf binds a null name as the text "null".
				cursor = database.rawQuery("select " + column + " from Providers where Name=?;", new String[] {String.valueOf(name)});
			} catch (Exception e){
				this.logger.logError(context.getString(StringIds.providersTag),context.getString(StringIds.queryError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
				database.close();
				// A failed query, such as one naming an unknown column, returns an empty string,
				// distinct from noValue for no match and from null for other errors.
				return "";
			}
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// With duplicate names, the first row returned supplies the value.
					res = cursor.getString(0);
				} else {
					res = this.context.getResources().getString(StringIds.noValue);
				}
			} else {
				res = this.context.getResources().getString(StringIds.noValue);
			}
			cursor.close();
			database.close();
			return res;
		} catch (Exception e){
			logger.logError(context.getString(StringIds.providersTag),context.getString(StringIds.deleteError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
			return null;
		}
	}

	public Cursor getFirstProvider(){
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			// Returns the row with the lowest id, or an empty cursor when no providers exist.
			return database.rawQuery("select * from Providers ORDER BY id ASC LIMIT 1;", null);
		} catch (Exception e){
			logger.logError(context.getString(StringIds.providersTag),context.getString(StringIds.lastProductError),new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
			return null;
		}
	}

	/**
	 * Returns the provider names, the values getColumnValueByName matches against.
	 */
	public ArrayList<String> getKeys() { return getProviderNames(); }
}
