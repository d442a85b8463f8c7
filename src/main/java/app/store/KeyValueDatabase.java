/*
 * Stores key/value pairs in a SQLite database whose file name and table statements come from
 * string resources. Queries are built by joining resource fragments with key and value literals
 * escaped through escapeLiteral. getOrCreateValue reads a value, and for a missing key it returns
 * the default-value resource and stores it, except for the excluded key. saveValue tries an update
 * first and tries an insert only if the update throws. Errors are logged, not thrown.
 */
package app.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.logging.ErrorLogger;
import res.StringIds;

/*  Base constructora de la información */

public class KeyValueDatabase extends SQLiteOpenHelper {
    private Context context;
    private ErrorLogger errorReporter;

    public KeyValueDatabase(Context context) {
        // Schema version 1. A higher version makes onUpgrade drop and recreate the table, which
        // loses all stored pairs.
        super(context, context.getString(StringIds.keyValueDatabaseName), null, 1);
        this.context = context;
        errorReporter = new ErrorLogger(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(context.getString(StringIds.createKeyValueTable));
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.keyValueTag), context.getString(StringIds.generalError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL(context.getString(StringIds.dropKeyValueTable));
            onCreate(db);
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.keyValueTag), context.getString(StringIds.onUpgradeError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    public String getOrCreateValue(String key) {
        boolean isAnUpdate = false;
        // Starting from errorValue means any exception before the read finishes makes the method
        // return that resource.
        String value = context.getString(StringIds.errorValue);
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(context.getString(StringIds.selectValueQuery)+escapeLiteral(key)+context.getString(StringIds.querySuffix), null );
            if (c != null && c.moveToFirst()) {
                value = c.getString(0);
            } else {
                isAnUpdate = true;
                value = context.getString(StringIds.defaultValue);
            }
            c.close();
            db.close();
            // Si la clave no existe, se inserta con el valor por defecto
            if (isAnUpdate && (!key.equals(context.getString(StringIds.excludedKey)))) {
                insertDefault(key);
            }
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.keyValueTag), context.getString(StringIds.readError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return value;
    }

    public void insertDefault(String key) {
        try {
            // Stores the key with the default-value resource, quoted the same way as every other
            // literal in this class.
            String sql = context.getString(StringIds.insertQueryPrefix)+escapeLiteral(key)+context.getString(StringIds.insertQueryMiddle)+escapeLiteral(context.getString(StringIds.defaultValue))+context.getString(StringIds.insertQuerySuffix);
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            errorReporter.logError(context.getString(StringIds.keyValueTag), context.getString(StringIds.insertError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
    }

    /**
     * Parameters come value first, then key, so callers must pass them in that order.
     */
    public boolean saveValue(String value, String key) {
        boolean updated = false;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL(context.getString(StringIds.updateQueryPrefix)+escapeLiteral(key)+context.getString(StringIds.updateQueryMiddle)+escapeLiteral(value)+context.getString(StringIds.querySuffix));
            db.close();
            // An UPDATE that matches no row does not throw. In that case updated becomes true and
            // the insert branch does not run.
            updated = true;
        } catch (Exception e) {
            // Si la actualización falla, se intenta insertar el valor
            try {
                // Runs on the same db reference. If opening the database failed, db is still null,
                // so this attempt throws and is logged as updateError. updated stays false even
                // when this insert succeeds.
                db.execSQL(context.getString(StringIds.insertQueryPrefix)+escapeLiteral(key)+context.getString(StringIds.insertQueryMiddle)+escapeLiteral(value)+context.getString(StringIds.insertQuerySuffix));
            } catch (Exception e1) {
                errorReporter.logError(context.getString(StringIds.keyValueTag), context.getString(StringIds.updateError), new ErrorMessageFormatter(context).toSafeString(e1.getMessage()));
            }
            errorReporter.logError(context.getString(StringIds.keyValueTag), context.getString(StringIds.saveValueError), new ErrorMessageFormatter(context).toSafeString(e.getMessage()));
        }
        return updated;
    }

    /**
     * Doubles single quotes so the text can sit inside a SQL string literal. For example, it's
     * becomes it''s. A null input comes back as null.
     */
    private static String escapeLiteral(String text) {
        return text == null ? null : text.replace("'", "''");
    }

    /**
     * Alias that behaves exactly like getOrCreateValue.
     */
    public String get(String key) { return getOrCreateValue(key); }
}
