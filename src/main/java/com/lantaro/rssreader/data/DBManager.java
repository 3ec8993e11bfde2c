/*
 * Holds the names that link the SQLite schema, the content providers and the data classes. It
 * defines three table names and one provider authority per table. For each table it also defines a
 * content URI, MIME types and column names. Each nested class implements BaseColumns, which
 * supplies the _ID column name that DBHelper uses as every table's primary key.
 */
package com.lantaro.rssreader.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class DBManager {
    public static final String TABLE_FEED_BOOKMARK = "FeedTable";
    public static final String TABLE_INVISIBLE_SITE = "InvisibleSite";
    public static final String TABLE_FEED_ALREADY_READ = "FeedAlreadyRead";

    public static final String AUTHORITY_FEEDBOOKMARK_TABLE = "com.lantaro.life.matomereader.feedbookmarktable";
    public static final String AUTHORITY_INVISIBLE_SITE_TABLE = "com.lantaro.life.matomereader.invisiblesitetable";
    public static final String AUTHORITY_FEEDALREADYREAD_TABLE = "com.lantaro.life.matomereader.feedalreadyreadtable";

    public static final class FeedBookMarkTables implements BaseColumns{
        public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY_FEEDBOOKMARK_TABLE+"/table");
        /**
         * Uses the same authority and path as CONTENT_URI, with one more feed segment.
         */
        public static final Uri CONTENT_FEED_URI = Uri.parse("content://"+AUTHORITY_FEEDBOOKMARK_TABLE+"/table/feed");
        /**
         * The dir type describes a set of rows and the item type describes a single row, which is
         * the split Android uses for content MIME types.
         */
        public static final String CONTENT_TYPE      = "vnd.android.cursor.dir/vnd.rssreader.feedbookmarktable";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.rssreader.feedbookmarktable.table";
        /** カラム名 **/
        public static final String FEED_ID = "feed_id";
        public static final String FEED_TITLE = "feed_title";
        public static final String FEED_URL  = "feed_url";
        public static final String BLOG_ID    = "blog_id";
        public static final String BLOG_TITLE = "blog_title";
        public static final String BLOG_URL   = "blog_url";
        public static final String DATE       = "date";
    }

    /**
     * Declares only a URI and types. Its single column is _ID from BaseColumns.
     */
    public static final class InvisibleSiteTables implements BaseColumns{
        public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY_INVISIBLE_SITE_TABLE+"/table");
        public static final String CONTENT_TYPE      = "vnd.android.cursor.dir/vnd.rssreader.invisiblesitetable";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.rssreader.invisiblesitetable";
    }

    public static final class FeedAlreadyReadTables implements BaseColumns{
        public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY_FEEDALREADYREAD_TABLE+"/table");
        public static final String CONTENT_TYPE      = "vnd.android.cursor.dir/vnd.rssreader.feedalreadyreadtable";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.rssreader.feedalreadyreadtable";
        
        /**
         * These names equal the bookmark table's names, so both tables use the same column names,
         * with READ_DATETIME as the one extra.
         */
        public static final String FEED_ID = "feed_id";
        public static final String FEED_TITLE = "feed_title";
        public static final String FEED_URL  = "feed_url";
        public static final String BLOG_ID    = "blog_id";
        public static final String BLOG_TITLE = "blog_title";
        public static final String BLOG_URL   = "blog_url";
        public static final String DATE       = "date";
        public static final String READ_DATETIME = "read_datetime";
    }
}
