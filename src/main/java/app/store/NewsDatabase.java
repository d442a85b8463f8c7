/*
 * Keeps news items in a news table, one row per item keyed by NewKey, where each key is New
 * followed by a number. seedNews adds ten placeholder items keyed New0 to New9 holding the default
 * string, and getNewsField reads one column of an item by its number. onCreate and onUpgrade
 * create only the empty table, so seeding is a separate call. Before logging, error messages have
 * one resource string replaced by another.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.logging.ErrorLogger;
import res.StringIds;

public class NewsDatabase extends SQLiteOpenHelper {
    private Context context;
    private ErrorLogger logger;

    public NewsDatabase(Context context) {
        super(context, "news.db", null, 1);
        this.context = context;
        this.logger = new ErrorLogger(context);
    }

    /**
     * Returns true when no exception was thrown and false after logging one.
     */
    private boolean insertNews(String newID, String title, String message, String picture) {
        try {
            SQLiteDatabase e = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("NewKey", newID);
            contentValues.put("Title", title);
            contentValues.put("Message", message);
            contentValues.put("Image", picture);
            e.insert("news", null, contentValues);
            e.close();
            return true;
        } catch (Exception e) {
            this.logger.log(
                    this.context.getString(StringIds.NEWS_TAG),
                    this.context.getString(StringIds.MSG_ERROR_GENERAL),
                        e.getMessage().replace(this.context.getString(StringIds.TEXT_TO_REPLACE), this.context.getString(StringIds.TEXT_REPLACEMENT))
            );
        }
        return false;
    }

    /**
     * Adds ten rows without checking existing keys, so a second call leaves two rows per key and
     * getNewsField then reads whichever row the cursor returns first.
     */
    public void seedNews() {
        try {
            String valueDefault = this.context.getString(StringIds.VALUE_DEFAULT);

            for(int i = 0; i < 10; ++i) {
                this.insertNews("New" + i, valueDefault, valueDefault, valueDefault);
            }
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.NEWS_TAG),
                    this.context.getString(StringIds.MSG_ERROR_DEFAULTS),
                    e.getMessage().replace(this.context.getString(StringIds.TEXT_TO_REPLACE), this.context.getString(StringIds.TEXT_REPLACEMENT)));
        }

    }

    /**
     * Without IF NOT EXISTS this throws when the table already exists, and the error is only
     * logged.
     */
    public void createNewsTable() {
        try {
            SQLiteDatabase e = this.getWritableDatabase();
            e.execSQL("create table news (id integer primary key, NewKey text, Title text, Message text, Image text)");
            e.close();
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.NEWS_TAG), this.context.getString(StringIds.MSG_ERROR_CREATE), e.getMessage().replace(this.context.getString(StringIds.TEXT_TO_REPLACE), this.context.getString(StringIds.TEXT_REPLACEMENT)));
        }

    }
    /**
     * newID is the number only: passing 3 looks up NewKey New3. column goes into the SQL text and
     * must be a column name such as Title.
     */
    public String getNewsField(String column, String newID) {
        try {
            SQLiteDatabase e = this.getReadableDatabase();
            Cursor cursor = e.rawQuery("SELECT " + column + " FROM news WHERE NewKey=?;", new String[]{"New" + newID});
            String licenseData;
            if(cursor != null && cursor.moveToFirst()) {
                licenseData = cursor.getString(0);
            } else {
                // A missing item yields a single space, distinct from the error string returned
                // after an exception.
                licenseData = " ";
            }

            cursor.close();
            e.close();
            return licenseData;
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.NEWS_TAG), this.context.getString(StringIds.MSG_ERROR_READ), e.getMessage().replace(this.context.getString(StringIds.TEXT_TO_REPLACE), this.context.getString(StringIds.TEXT_REPLACEMENT)));
        }
        return this.context.getString(StringIds.VALUE_ERROR);
    }

    /**
     * Creates only the empty table; items exist only after seedNews or insertNews.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("create table news (id integer primary key, NewKey text, Title text, Message text, Image text)");
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.NEWS_TAG), this.context.getString(StringIds.MSG_ERROR_ON_CREATE), e.getMessage().replace(this.context.getString(StringIds.TEXT_TO_REPLACE), this.context.getString(StringIds.TEXT_REPLACEMENT)));
        }

    }

    /**
     * Any version change drops every news item and leaves an empty table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS news");
            this.onCreate(sqLiteDatabase);
        } catch (Exception e) {
            this.logger.log(this.context.getString(StringIds.NEWS_TAG), this.context.getString(StringIds.MSG_ERROR_UPGRADE), e.getMessage().replace(this.context.getString(StringIds.TEXT_TO_REPLACE), this.context.getString(StringIds.TEXT_REPLACEMENT)));
        }

    }
}
