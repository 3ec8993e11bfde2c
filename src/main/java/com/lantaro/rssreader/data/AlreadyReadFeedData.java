/*
 * A FeedData variant for rows of the already-read table. It copies a feed's identifying fields,
 * builds instances from an already-read cursor, and writes ContentValues stamped with the time
 * they are built. Both reading and writing go through the FeedAlreadyReadTables column names, so
 * they match the table DBHelper creates.
 */
package com.lantaro.rssreader.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.lantaro.rssreader.data.DBManager.FeedAlreadyReadTables;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlreadyReadFeedData extends FeedData implements Serializable{
    private static final long serialVersionUID = 1L;

    private int readDatetime;

    public AlreadyReadFeedData(){
        super();
    }

    /**
     * Copies the id, feed id, both titles, both URLs, the blog id and the date from data. No other
     * state of data is copied.
     */
    public AlreadyReadFeedData(FeedData data) {
        super();
        super.setId(data.getId());
        super.setFeedId(data.getFeedId());
        super.setFeedTitle(data.getFeedTitle());
        super.setFeedUrl(data.getFeedUrl());
        super.setBlogId(data.getBlogId());
        super.setBlogTitle(data.getBlogTitle());
        super.setBlogUrl(data.getBlogUrl());
        super.setDate(data.getDate());
    }

    public int getReadDatetime() {
        return readDatetime;
    }
    public void setReadDatetime(int readDatetime) {
        this.readDatetime = readDatetime;
    }

    /**
     * Reads the cursor's current row. Each of the eight columns must exist or
     * getColumnIndexOrThrow throws. The read_datetime column is not read.
     */
    public static AlreadyReadFeedData createInstance(Cursor cursor) {
        AlreadyReadFeedData feed = new AlreadyReadFeedData();
        feed.setId(cursor.getInt(cursor.getColumnIndexOrThrow(FeedAlreadyReadTables._ID)));
        feed.setFeedId(cursor.getInt(cursor.getColumnIndexOrThrow(FeedAlreadyReadTables.FEED_ID)));
        feed.setFeedTitle(cursor.getString(cursor.getColumnIndexOrThrow(FeedAlreadyReadTables.FEED_TITLE)));
        feed.setFeedUrl(cursor.getString(cursor.getColumnIndexOrThrow(FeedAlreadyReadTables.FEED_URL)));
        feed.setBlogId(cursor.getInt(cursor.getColumnIndexOrThrow(FeedAlreadyReadTables.BLOG_ID)));
        feed.setBlogTitle(cursor.getString(cursor.getColumnIndexOrThrow(FeedAlreadyReadTables.BLOG_TITLE)));
        feed.setBlogUrl(cursor.getString(cursor.getColumnIndexOrThrow(FeedAlreadyReadTables.BLOG_URL)));
        feed.setDate(cursor.getString(cursor.getColumnIndexOrThrow(FeedAlreadyReadTables.DATE)));
        return feed;
    }

    @Override
    public ContentValues createContentValues() {
        ContentValues values = new ContentValues();
        // Writes the same eight columns that createInstance reads, in the same order.
        values.put(FeedAlreadyReadTables._ID, super.getId());
        values.put(FeedAlreadyReadTables.FEED_ID, super.getFeedId());
        values.put(FeedAlreadyReadTables.FEED_TITLE, super.getFeedTitle());
        values.put(FeedAlreadyReadTables.FEED_URL, super.getFeedUrl());
        values.put(FeedAlreadyReadTables.BLOG_ID, super.getBlogId());
        values.put(FeedAlreadyReadTables.BLOG_TITLE, super.getBlogTitle());
        values.put(FeedAlreadyReadTables.BLOG_URL, super.getBlogUrl());
        values.put(FeedAlreadyReadTables.DATE, super.getDate());
        // 既読日時を追加
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date thisdatetime = new Date();
        values.put(FeedAlreadyReadTables.READ_DATETIME, sdf.format(thisdatetime));
        return values;
    }
}
