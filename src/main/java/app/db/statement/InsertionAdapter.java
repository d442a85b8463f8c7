/*
 * Wraps one reusable insert statement taken from SharedSQLiteStatement: subclasses bind an item's
 * values to it, and insert executes it once per call.
 */
package app.db.statement;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class InsertionAdapter<T> extends SharedSQLiteStatement {
	public InsertionAdapter(RoomDatabase database) {
		super(database);
	}

	protected abstract void bind(SupportSQLiteStatement barcodePDF417Field, T t);

	public final void insert(T t) {
		SupportSQLiteStatement barcodePDF417FieldA = acquire();
		try {
			bind(barcodePDF417FieldA, t);
			barcodePDF417FieldA.executeInsert();
		} finally {
			// Runs even when binding or executing throws, so the acquired statement is always
			// handed back.
			release(barcodePDF417FieldA);
		}
	}
}
