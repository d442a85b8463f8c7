/*
 * Keeps a most-recent-first list of up to six label names in one SQLite row with id 1, spread over
 * columns label1 to label6, where the default string marks an empty slot. addToHistory reads that
 * row, moves or pushes the new label to the front and writes all six slots back, removeFromHistory
 * blanks one slot in place, and getHistory and getHistoryField read it out. The public methods
 * open their own database handle and close it on their normal path. When the row-1 query itself
 * fails, resetHistory drops, recreates and reseeds the table, and every stored label is lost.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.logging.ErrorLogger;
import res.StringIds;

import java.util.ArrayList;

public class LabelHistoryDatabase extends SQLiteOpenHelper {
    private Context context;
    private ErrorLogger logger;

    public LabelHistoryDatabase(Context context) {
        // This is schema version 1. onCreate, which onUpgrade also runs, seeds the row of empty
        // slots.
        super(context, "labelHistory.db", null, 1);
        this.context = context;
        this.logger = new ErrorLogger(context);
    }

    /**
     * Appends one row whose six slots hold the default string. SQLite assigns its id, which is 1
     * only when the table is empty, and every reader here looks only at id 1.
     */
    public void insertEmptyHistory() {
        try {
            String valueDefault = this.context.getResources().getString(StringIds.VALUE_DEFAULT);
            SQLiteDatabase labelHistory = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("label1", valueDefault);
            contentValues.put("label2", valueDefault);
            contentValues.put("label3", valueDefault);
            contentValues.put("label4", valueDefault);
            contentValues.put("label5", valueDefault);
            contentValues.put("label6", valueDefault);
            labelHistory.insert("labelHistory", null, contentValues);
            labelHistory.close();
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.HISTORY_TAG), this.context.getString(StringIds.MSG_ERROR_DEFAULTS), new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }

    }

    /**
     * The statement has no IF NOT EXISTS, so on an existing table it throws and the error is only
     * logged; resetHistory drops the table first for that reason.
     */
    public void createHistoryTable() {
        try {
            SQLiteDatabase labelHistory = this.getWritableDatabase();
            labelHistory.execSQL("create table labelHistory (id integer primary key, label1 text, label2 text, label3 text, label4 text, label5 text, label6 text)");
            labelHistory.close();
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.HISTORY_TAG), this.context.getString(StringIds.MSG_ERROR_CREATE), new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }

    }

    /**
     * Removes the table with every stored label; IF EXISTS makes this a no-op when the table is
     * absent.
     */
    public void dropHistoryTable() {
        try {
            SQLiteDatabase labelHistory = this.getWritableDatabase();
            labelHistory.execSQL("DROP TABLE IF EXISTS labelHistory");
            labelHistory.close();
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.HISTORY_TAG), this.context.getString(StringIds.MSG_ERROR_DROP), new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }

    }

    /**
     * Returns the slots of row 1 in order label1 to label6, an empty list when row 1 is missing,
     * or null when the query or any step outside the inner catch fails, so callers must handle all
     * three.
     */
    public ArrayList<String> getHistory() {
        try {
            SQLiteDatabase labelHistory = this.getReadableDatabase();
            ArrayList<String> stringArrayList = new ArrayList<>();
            Cursor cursor;
            try {
                cursor = labelHistory.rawQuery("select * from labelHistory WHERE id ='1';", null);
            } catch (SQLException e) {
                logger.log(this.context.getString(StringIds.HISTORY_TAG),
                            this.context.getString(StringIds.MSG_ERROR_HISTORY_QUERY),
                                new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
                // Rebuilding here lets the next call read a fresh row of defaults, but this call
                // still returns null.
                this.resetHistory();
                return null;
            }
            if(cursor != null && cursor.moveToFirst()) {
                String defaultValue = this.context.getResources().getString(StringIds.VALUE_DEFAULT);
                cursor.moveToFirst();
                try {
                    // Indexes 1 to 6 skip column 0, which is id under select *, so the list gets
                    // label1 through label6.
                    for(int i = 1; i < 7; ++i) {
                        if(cursor.moveToFirst()) {
                            stringArrayList.add(cursor.getString(i));
                        } else {
                            stringArrayList.add(defaultValue);
                        }
                    }
                } catch (RuntimeException e) {
                    this.logger.log(this.context.getString(StringIds.HISTORY_TAG), this.context.getString(StringIds.MSG_ERROR_HISTORY), new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
                    stringArrayList.add(defaultValue);
                }

                cursor.close();
                labelHistory.close();
                return stringArrayList;
            }

            if(cursor != null) {
                cursor.close();
            }
            labelHistory.close();
            return stringArrayList;
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.HISTORY_TAG), this.context.getString(StringIds.MSG_ERROR_HISTORY), new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
            return null;
        }
    }
    /**
     * column is placed straight into the SQL text, so it must be a column name such as label3.
     */
    public String getHistoryField(String column) {
        try {
            SQLiteDatabase labelHistory = this.getReadableDatabase();
            Cursor cursor = labelHistory.rawQuery("select " + column + " from labelHistory WHERE id='1';", null);
            String historyData;
            if(cursor != null && cursor.moveToFirst()) {
                historyData = cursor.getString(0);
            } else {
                // With no row 1 this returns the literal ERROR and inserts a row of defaults,
                // which takes id 1 when the table is empty, so the next call finds it.
                historyData = "ERROR";
                this.insertEmptyHistory();
            }

            cursor.close();
            labelHistory.close();
            return historyData;
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.HISTORY_TAG), this.context.getString(StringIds.MSG_ERROR_GENERAL), new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }
        // Reached only after a caught exception; this error value comes from resources, unlike the
        // literal ERROR above.
        return this.context.getString(StringIds.VALUE_ERROR);
    }

    /**
     * Order matters: createHistoryTable throws on an existing table, and the seed row needs the
     * table to exist. Each step opens and closes its own handle and only logs its own failure, so
     * later steps still run.
     */
    public void resetHistory() {
        this.dropHistoryTable();
        this.createHistoryTable();
        this.insertEmptyHistory();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("create table labelHistory (id integer primary key, label1 text, label2 text, label3 text, label4 text, label5 text, label6 text)");
            // A new history starts with its row of empty slots, so the first read finds row 1.
            String valueDefault = this.context.getString(StringIds.VALUE_DEFAULT);
            sqLiteDatabase.execSQL("insert into labelHistory (label1, label2, label3, label4, label5, label6) values (?, ?, ?, ?, ?, ?)",
                    new Object[]{valueDefault, valueDefault, valueDefault, valueDefault, valueDefault, valueDefault});
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.HISTORY_TAG), this.context.getString(StringIds.MSG_ERROR_ON_CREATE), new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }
    }

    /**
     * Any version change drops the table and rebuilds it through onCreate, so every stored label
     * is replaced by the default row.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS labelHistory");
            this.onCreate(sqLiteDatabase);
        } catch (Exception e) {
            this.logger.log( this.context.getString(StringIds.HISTORY_TAG), this.context.getString(StringIds.MSG_ERROR_UPGRADE), new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }

    }
    
    /**
     * Moves label to the front of the six slots and pushes older labels one place back. The
     * default string and the two skip values are never stored.
     */
    public void addToHistory(String label) {
        try {
            String ignoreList1 = this.context.getString(StringIds.VALUE_DEFAULT);
            String ignoreList2 = this.context.getString(StringIds.VALUE_SKIP_1);
            String ignoreList3 = this.context.getString(StringIds.VALUE_SKIP_2);
            if(!label.equals(ignoreList1) && !label.equals(ignoreList2) && !label.equals(ignoreList3)) {
                SQLiteDatabase labelHistory = this.getReadableDatabase();
                int insertAt = 0;
                ArrayList pastLabels = new ArrayList();
                String defaultValue = this.context.getResources().getString(StringIds.VALUE_DEFAULT);
                Cursor cursor;
                try {
                    cursor = labelHistory.rawQuery("select * from labelHistory WHERE id = '1';", null);
                } catch (SQLException e) {
                    this.logger.log(this.context.getString(StringIds.HISTORY_TAG), this.context.getString(StringIds.MSG_ERROR_READ), new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
                    // As in getHistory, a failing query rebuilds the table, and the label passed
                    // in is not stored.
                    this.resetHistory();
                    return;
                }

                cursor.moveToFirst();
                int i = 1;
                try {
                    for(; i < 7; ++i) {
                        if(cursor.moveToFirst()) {

                            // insertAt becomes the 0-based position of label; if it appears more
                            // than once, the last match wins.
                            if(cursor.getString(i).equals(label)) {
                                insertAt = i - 1;
                            }

                            pastLabels.add(cursor.getString(i));
                        } else {
                            // Reached when row 1 is missing: six defaults are gathered, and the
                            // update below matches no row, so nothing is saved.
                            pastLabels.add(defaultValue);
                        }
                    }
                } catch (RuntimeException e) {
                    this.logger.log(this.context.getString(StringIds.HISTORY_TAG), this.context.getString(StringIds.MSG_ERROR_UPDATE), new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
                    if(i == 0) {
                        pastLabels.add(label);
                    } else {
                        pastLabels.add(defaultValue);
                    }
                }

                cursor.close();

                // Existing label: slots 0 to insertAt-1 shift back by one and label goes to slot
                // 0. For [A,B,C,D,E,F] and D, insertAt is 3, giving [D,A,B,C,E,F]; slots after D
                // keep their place.
                if(pastLabels.contains(label)) {
                    for(int index = insertAt; index > 0; --index) {
                        pastLabels.set(index, (String)pastLabels.get(index - 1));
                    }

                    pastLabels.set(0, label);
                } else {
                    // New label: inserting at 0 makes seven entries and only the first six are
                    // written, so the oldest falls off: [A,B,C,D,E,F] plus G saves [G,A,B,C,D,E].
                    pastLabels.add(0, label);
                }

                labelHistory.execSQL("update labelHistory set label1=?, label2=?, label3=?, label4=?,label5=?,label6=? WHERE id ='1';", new Object[]{(String)pastLabels.get(0), (String)pastLabels.get(1), (String)pastLabels.get(2), (String)pastLabels.get(3), (String)pastLabels.get(4), (String)pastLabels.get(5)});
                labelHistory.close();
            }
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.HISTORY_TAG), this.context.getString(StringIds.MSG_ERROR_HISTORY_ADD), new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }

    }

    /**
     * Replaces the first slot equal to labelName with the default string in place, without moving
     * later labels up, then writes all six slots back to row 1. For [A,B,C,D,E,F] and C the row
     * becomes [A,B,default,D,E,F].
     */
    public void removeFromHistory(String labelName) {
        try {
            ArrayList startValue = this.getHistory();
            SQLiteDatabase labelHistory = this.getReadableDatabase();
            String defaultValue = this.context.getResources().getString(StringIds.VALUE_DEFAULT);
            // A name not in the list leaves the values as read, and they are still written back. A
            // null result from getHistory makes contains throw, and that is only logged.
            if(startValue.contains(labelName)) {
                int value = startValue.indexOf(labelName);
                startValue.set(value, defaultValue);
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("label1", (String)startValue.get(0));
            contentValues.put("label2", (String)startValue.get(1));
            contentValues.put("label3", (String)startValue.get(2));
            contentValues.put("label4", (String)startValue.get(3));
            contentValues.put("label5", (String)startValue.get(4));
            contentValues.put("label6", (String)startValue.get(5));
            labelHistory.update("labelHistory", contentValues, "id = ? ", new String[]{"1"});
            labelHistory.close();
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.HISTORY_TAG), this.context.getString(StringIds.MSG_ERROR_HISTORY), new ErrorMessageFormatter(this.context).toSafeString(e.getMessage()));
        }
    }
}
