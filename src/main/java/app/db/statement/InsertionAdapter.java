package app.db.statement;

import androidx.room.RoomDatabase;

import sqlite.BarcodePDF417Field;

public abstract class InsertionAdapter<T> extends SharedStatement {
	public InsertionAdapter(RoomDatabase database) {
		super(database);
	}

	protected abstract void bind(BarcodePDF417Field barcodePDF417Field, T t);

	/**
	 * The statement goes back to the pool in finally, even when bind or executeInsert throws.
	 */
	public final void insert(T t) {
		BarcodePDF417Field barcodePDF417FieldA = acquire();
		try {
			bind(barcodePDF417FieldA, t);
			barcodePDF417FieldA.executeInsert();
		} finally {
			release(barcodePDF417FieldA);
		}
	}
}
