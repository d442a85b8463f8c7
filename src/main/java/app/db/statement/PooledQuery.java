/*
 * Holds a SQL string and its positional arguments so a query can be bound later to a real
 * SupportSQLite program, and recycles these holders through one static pool shared by all threads.
 * acquire takes the smallest pooled holder whose capacity fits the argument count, or builds a new
 * one. Callers then bind values with the bind methods, pass the query on, and call release to put
 * it back. Arguments use 1-based indices, and each index records its value's type so bindTo can
 * repeat the matching bind call.
 */
package app.db.statement;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PooledQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
	// released queries, keyed by capacity
	static final TreeMap<Integer, PooledQuery> pool = new TreeMap<>();
	/**
	 * Fixed at construction and used as the pool key; it can be larger than argCount when a holder
	 * is reused for a shorter query.
	 */
	final int capacity;

	int argCount;

	final long[] longs;
	final double[] doubles;
	final String[] strings;
	final byte[][] blobs;

	// per argument: 1 null, 2 long, 3 double, 4 string, 5 blob
	private final int[] types;

	private volatile String sql;

	private PooledQuery(int capacity) {
		this.capacity = capacity;
		// Arrays are one longer than capacity because argument indices start at 1, so slot 0 is
		// never used.
		types = new int[capacity + 1];
		longs = new long[capacity + 1];
		doubles = new double[capacity + 1];
		strings = new String[capacity + 1];
		blobs = new byte[capacity + 1][];
	}

	public static PooledQuery acquire(String sql, int argCount) {
		synchronized (pool) {
			// ceilingEntry picks the smallest capacity not below argCount; e.g. with pooled
			// capacities 2 and 8, a request for 3 arguments gets the holder of capacity 8.
			Map.Entry<Integer, PooledQuery> entry = pool.ceilingEntry(argCount);
			if (entry != null) {
				pool.remove(entry.getKey());
				PooledQuery query = entry.getValue();
				query.init(sql, argCount);
				return query;
			}
		}
		PooledQuery query = new PooledQuery(argCount);
		query.init(sql, argCount);
		return query;
	}

	private static void trimPool() {
		if (pool.size() > 15) {
			// Drops the largest capacities first until 10 remain; e.g. 16 pooled holders lose 6.
			int toRemove = pool.size() - 10;
			Iterator<Integer> it = pool.descendingKeySet().iterator();
			while (toRemove-- > 0) {
				it.next();
				it.remove();
			}
		}
	}

	@Override
	public void bindNull(int index) {
		types[index] = 1;
	}

	@Override
	public void bindTo(SupportSQLiteProgram binder) {
		for (int i = 1; i <= argCount; i++) {
			switch (types[i]) {
				case 0:
					break;
				case 1:
					binder.bindNull(i);
					break;
				case 2:
					binder.bindLong(i, longs[i]);
					break;
				case 3:
					binder.bindDouble(i, doubles[i]);
					break;
				case 4:
					binder.bindString(i, strings[i]);
					break;
				case 5:
					binder.bindBlob(i, blobs[i]);
					break;
			}
		}
	}

	@Override
	public void close() {
	}

	@Override
	public void bindString(int index, String value) {
		types[index] = 4;
		strings[index] = value;
	}

	@Override
	public String getSql() {
		return sql;
	}

	@Override
	public int getArgCount() {
		return argCount;
	}

	// Every index goes back to type 0, unbound, which bindTo skips.
	@Override
	public void clearBindings() {
		Arrays.fill(types, 0);
	}

	void init(String sql, int argCount) {
		this.sql = sql;
		this.argCount = argCount;
	}

	@Override
	public void bindDouble(int index, double value) {
		types[index] = 3;
		doubles[index] = value;
	}

	public void release() {
		synchronized (pool) {
			// put replaces any pooled holder of the same capacity, so at most one is kept per
			// capacity.
			pool.put(capacity, this);
			trimPool();
		}
	}

	@Override
	public void bindLong(int index, long value) {
		types[index] = 2;
		longs[index] = value;
	}

	@Override
	public void bindBlob(int index, byte[] value) {
		types[index] = 5;
		blobs[index] = value;
	}
}
