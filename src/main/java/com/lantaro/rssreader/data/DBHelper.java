/*
 * Opens the app's SQLite database and creates its three tables: bookmarked feeds, hidden sites and
 * already-read feeds. Table and column names come from DBManager, so the schema and the content
 * provider constants share one source.
 */
package com.lantaro.rssreader.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lantaro.rssreader.data.DBManager.FeedAlreadyReadTables;
import com.lantaro.rssreader.data.DBManager.FeedBookMarkTables;
import com.lantaro.rssreader.data.DBManager.InvisibleSiteTables;

import static com.lantaro.rssreader.data.DBManager.TABLE_FEED_ALREADY_READ;
import static com.lantaro.rssreader.data.DBManager.TABLE_FEED_BOOKMARK;
import static com.lantaro.rssreader.data.DBManager.TABLE_INVISIBLE_SITE;

public class DBHelper extends SQLiteOpenHelper {
    
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created with a lower
     * version.
     */
    public static final int    DB_VERSION = 3;
    public static final String DB_NAME = "RssReaderTable";

    /**
     * One row per bookmarked feed. _ID is autoincremented, and the other columns hold the fields
     * that FeedData carries.
     */
    private static final String CREATE_SQL_FEEDBOOKMARK =
            "CREATE TABLE IF NOT EXISTS " + TABLE_FEED_BOOKMARK + "("
            + FeedBookMarkTables._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + FeedBookMarkTables.FEED_ID + " INTTEGER, "
            + FeedBookMarkTables.FEED_TITLE + " TEXT, "
            + FeedBookMarkTables.FEED_URL   + " TEXT, "
            + FeedBookMarkTables.BLOG_ID    + " INTTEGER, "
            + FeedBookMarkTables.BLOG_TITLE + " TEXT, "
            + FeedBookMarkTables.BLOG_URL   + " TEXT, "
            + FeedBookMarkTables.DATE       + " TEXT)";

    /**
     * Holds only an id for each hidden site.
     */
    private static final String CREATE_SQL_INVISIBLESITE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_INVISIBLE_SITE + "("
            + InvisibleSiteTables._ID + " INTEGER PRIMARY KEY)";

    /**
     * Has the same columns as the bookmark table plus read_datetime, which AlreadyReadFeedData
     * fills with a yyyyMMddHHmmss string.
     */
    private static final String CREATE_SQL_FEEDALREADYREAD =
            "CREATE TABLE IF NOT EXISTS " + TABLE_FEED_ALREADY_READ + "("
            + FeedAlreadyReadTables._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + FeedAlreadyReadTables.FEED_ID + " INTTEGER, "
            + FeedAlreadyReadTables.FEED_TITLE + " TEXT, "
            + FeedAlreadyReadTables.FEED_URL   + " TEXT, "
            + FeedAlreadyReadTables.BLOG_ID    + " INTTEGER, "
            + FeedAlreadyReadTables.BLOG_TITLE + " TEXT, "
            + FeedAlreadyReadTables.BLOG_URL   + " TEXT, "
            + FeedAlreadyReadTables.DATE       + " TEXT, "
            + FeedAlreadyReadTables.READ_DATETIME + " TEXT )";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SQL_FEEDBOOKMARK);
        db.execSQL(CREATE_SQL_INVISIBLESITE);
        db.execSQL(CREATE_SQL_FEEDALREADYREAD);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every create statement uses IF NOT EXISTS, so running onCreate again adds any missing
        // table and leaves existing tables, their data and their columns unchanged.
        onCreate(db);
    }


}
