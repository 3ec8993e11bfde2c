/*
 * Exposes three SQLite tables (feed bookmarks, invisible sites and already-read feeds) through
 * content URIs of the form <authority>/table and <authority>/table/<id>, plus
 * <authority>/table/feed/<feed_id> for bookmark deletes. Every operation first turns the URI into
 * an integer code with the shared URI_MATCHER. It then picks the table and builds the WHERE clause
 * from that code, and throws IllegalArgumentException on an unknown URI. Successful writes go
 * through the helper's writable database and then notify the content resolver. Query registers its
 * cursor on the URI so those notifications reach it.
 */
package com.lantaro.rssreader.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class DBTableProvider extends ContentProvider {

	/** URIマッチ用コード */
	private static final int FEEDBOOKMARK_TABLE = 1;
	private static final int FEEDBOOKMARK_TABLE_ID = 2;
	private static final int FEEDBOOKMARK_TABLE_DATE = 3;
	private static final int FEEDBOOKMARK_TABLE_FEED_ID = 4;
	private static final int INVISIBLESITE_TABLE = 5;
	private static final int INVISIBLESITE_TABLE_ID = 6;
	private static final int FEEDALREADYREAD_TABLE = 7;
	private static final int FEEDALREADYREAD_TABLE_ID = 8;

	/**
	 * Table names are taken from DBManager's constants.
	 */
	private static final String FEEDBOOKMARK_TABLE_NAME = DBManager.TABLE_FEED_BOOKMARK;
	private static final String INVISIBLESITE_TABLE_NAME = DBManager.TABLE_INVISIBLE_SITE;
	private static final String FEEDALREADYREAD_TABLE_NAME = DBManager.TABLE_FEED_ALREADY_READ;

	/**
	 * Matches nothing by default (NO_MATCH, which is -1). In the patterns below, # stands for a
	 * numeric path segment, so table/12 yields the _ID code and table/abc matches nothing.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(DBManager.AUTHORITY_FEEDBOOKMARK_TABLE,"table",FEEDBOOKMARK_TABLE);
		URI_MATCHER.addURI(DBManager.AUTHORITY_FEEDBOOKMARK_TABLE,"table/#",FEEDBOOKMARK_TABLE_ID);
		// For table/feed/#, the path segments are table, feed and the feed id, which is why delete
		// reads index 2 here and index 1 for table/#.
		URI_MATCHER.addURI(DBManager.AUTHORITY_FEEDBOOKMARK_TABLE,"table/feed/#",FEEDBOOKMARK_TABLE_FEED_ID);

		URI_MATCHER.addURI(DBManager.AUTHORITY_INVISIBLE_SITE_TABLE,"table",INVISIBLESITE_TABLE);
		URI_MATCHER.addURI(DBManager.AUTHORITY_INVISIBLE_SITE_TABLE,"table/#",INVISIBLESITE_TABLE_ID);

		URI_MATCHER.addURI(DBManager.AUTHORITY_FEEDALREADYREAD_TABLE,"table",FEEDALREADYREAD_TABLE);
		URI_MATCHER.addURI(DBManager.AUTHORITY_FEEDALREADYREAD_TABLE,"table/#",FEEDALREADYREAD_TABLE_ID);
	}

	/**
	 * Created once in onCreate and shared by every operation; each call asks it for a readable or
	 * writable database.
	 */
	private SQLiteOpenHelper mDBHelper;

	@Override
	public boolean onCreate() {
		mDBHelper = new DBHelper(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String whereClause, String[] whereArgs) {

		SQLiteDatabase db = mDBHelper.getWritableDatabase();

		int count;
		switch (URI_MATCHER.match(uri)) {
			case FEEDBOOKMARK_TABLE:
				// An empty whereClause is replaced by _id LIKE '%', which matches every row with a
				// non-null _id, so deleting the bare table URI clears the table.
				count = db.delete(FEEDBOOKMARK_TABLE_NAME, TextUtils.isEmpty(whereClause) ? "_id" + " LIKE" + " '%'" : whereClause, whereArgs);
				break;
			case FEEDBOOKMARK_TABLE_ID:
				// For <authority>/table/7 the segments are table and 7, so this deletes the row
				// whose _id = 7.
				String feedTableId = uri.getPathSegments().get(1);
				count = db.delete(FEEDBOOKMARK_TABLE_NAME,
						          "_id" + " = " + feedTableId,
						          whereArgs);
				break;

			case FEEDBOOKMARK_TABLE_FEED_ID:
				// Deletes every bookmark row for one feed: table/feed/12 becomes feed_id = 12.
				String feedId = uri.getPathSegments().get(2);
				count = db.delete(FEEDBOOKMARK_TABLE_NAME,
						          "feed_id" + " = " + feedId,
						          whereArgs);

				break;

			case INVISIBLESITE_TABLE:
				count = db.delete(INVISIBLESITE_TABLE_NAME, TextUtils.isEmpty(whereClause) ? "_id" + " LIKE" + " '%'" : whereClause, whereArgs);
				break;
			case INVISIBLESITE_TABLE_ID:
				String invisibleTableId = uri.getPathSegments().get(1);
				count = db.delete(INVISIBLESITE_TABLE_NAME,
						          "_id" + " = " + invisibleTableId,
						          whereArgs);
				break;

			case FEEDALREADYREAD_TABLE:
				// Unlike the other bare-table cases, the caller's whereClause is passed as is, and
				// a null clause makes SQLiteDatabase.delete remove all rows.
				count = db.delete(FEEDALREADYREAD_TABLE_NAME, whereClause, whereArgs);
				break;

			case FEEDALREADYREAD_TABLE_ID:
				String alreadyReadTableId = uri.getPathSegments().get(1);
				count = db.delete(FEEDALREADYREAD_TABLE_NAME,
								  "_id" + " = " + alreadyReadTableId,
								  whereArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}
		// 変更を通知
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		int id = URI_MATCHER.match(uri);

		// Only bare-table URIs accept inserts; a URI with an id in the path is rejected.
		if(id == FEEDBOOKMARK_TABLE || id == INVISIBLESITE_TABLE || id == FEEDALREADYREAD_TABLE){
			// 正しい
		}else{
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// Null values are rejected before the database is opened.
		if (values == null) {
			throw new SQLException("Failed to insert row values " + uri);
		}

		SQLiteDatabase db = mDBHelper.getWritableDatabase();

		String whereClause;
		long rowID;
		Uri resultUri;
		if(id == FEEDBOOKMARK_TABLE){
			// Any existing bookmark for this feed_id is deleted first and _id is dropped, so
			// replace adds a fresh row with a new id that stands in for the old one. If feed_id is
			// absent the clause becomes feed_id = null, which SQL never matches, so nothing is
			// deleted.
			Integer feedId = values.getAsInteger("feed_id");
			whereClause = "feed_id" + " = " + feedId;
			db.delete(FEEDBOOKMARK_TABLE_NAME, whereClause, null);
			values.remove("_id"); // _IDは削除して新しい行として追加
			rowID = db.replace(FEEDBOOKMARK_TABLE_NAME, null, values);
			resultUri = DBManager.FeedBookMarkTables.CONTENT_URI;
		}else if(id == INVISIBLESITE_TABLE){
			// Values go to replace unchanged, so a supplied _id that already exists overwrites
			// that row instead of adding a new one.
			rowID = db.replace(INVISIBLESITE_TABLE_NAME, null, values);
			resultUri = DBManager.InvisibleSiteTables.CONTENT_URI;
		}else{
			// Same delete-then-replace as the bookmark branch, keyed on feed_id in the
			// already-read table.
			Integer feedId = values.getAsInteger("feed_id");
			whereClause = "feed_id" + " = " + feedId;
			db.delete(FEEDALREADYREAD_TABLE_NAME, whereClause, null);
			values.remove("_id"); // _IDは削除して新しい行として追加
			rowID = db.replace(FEEDALREADYREAD_TABLE_NAME, null, values);
			resultUri = DBManager.FeedAlreadyReadTables.CONTENT_URI;
		}
		// If record is added successfully
		if (rowID > 0) {
			// replace returns -1 on failure, so only a positive row id reaches here. The returned
			// URI is the table's CONTENT_URI with that id appended (for example .../table/42), and
			// observers of that URI are notified.
			Uri retUrl = ContentUris.withAppendedId(resultUri, rowID);
			getContext().getContentResolver().notifyChange(retUrl, null);
			return retUrl;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Groups the bookmark codes so query can choose the table and the default order from the code
	 * alone.
	 */
	private boolean isFeedBookmark(int id){
		if(id == FEEDBOOKMARK_TABLE || id == FEEDBOOKMARK_TABLE_ID || id == FEEDBOOKMARK_TABLE_DATE){
			return true;
		}else{
			return false;
		}
	}

	private boolean isInvisibleSite(int id){
		if(id == INVISIBLESITE_TABLE || id == INVISIBLESITE_TABLE_ID){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		int id = URI_MATCHER.match(uri);

		// The table is chosen first. Any code that is neither a bookmark code nor an
		// invisible-site code, including no match, selects the already-read table, and the switch
		// below then throws for unknown codes.
		if(isFeedBookmark(id)){
			qb.setTables(FEEDBOOKMARK_TABLE_NAME);
		}else if(isInvisibleSite(id)){
			qb.setTables(INVISIBLESITE_TABLE_NAME);
		}else{
			qb.setTables(FEEDALREADYREAD_TABLE_NAME);
		}

		switch (id) {
			case FEEDBOOKMARK_TABLE:
			case INVISIBLESITE_TABLE:
			case FEEDALREADYREAD_TABLE:
				// 指定なし
				break;
			case FEEDBOOKMARK_TABLE_ID:
				// appendWhere restricts the query to the id from the path, and SQLiteQueryBuilder
				// combines it with the caller's selection: table/3 with selection read=1 returns
				// row 3 only if that row also matches read=1.
				qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
				break;
			case FEEDBOOKMARK_TABLE_DATE:
				qb.appendWhere("date" + "=" + uri.getPathSegments().get(1));
				break;
			case INVISIBLESITE_TABLE_ID:
				qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
				break;
			case FEEDALREADYREAD_TABLE_ID:
				qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
				break;
			default:
				throw new IllegalArgumentException("Unkown URL " + uri);
		}

		String orderBy;
		// With no sortOrder every table sorts by _id descending, so higher ids come first.
		if (TextUtils.isEmpty(sortOrder)) {
			if(isFeedBookmark(id)){
				orderBy = "_id DESC";
			}else if(isInvisibleSite(id)){
				orderBy = "_id DESC";
			}else {
				orderBy = "_id DESC";
			}
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// After the query, the cursor is registered on the query URI so that notifyChange calls
		// from delete, update and insert on that URI mark it as changed.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data changes
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();

		int count;
		switch (URI_MATCHER.match(uri)) {
			case FEEDBOOKMARK_TABLE:
				// Bare-table updates pass the caller's where clause through, so a null where
				// updates every row.
				count = db.update(FEEDBOOKMARK_TABLE_NAME, values, where, whereArgs);
				break;
			case FEEDBOOKMARK_TABLE_ID:
				String feedTableId = uri.getPathSegments().get(1);
				// The path id and the caller's where are joined with AND: table/5 with where
				// read=? gives _id=5 AND (read=?), so the caller can only narrow the match within
				// that one row.
				count = db.update(FEEDBOOKMARK_TABLE_NAME, values, "_id"
						+ "=" + feedTableId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case INVISIBLESITE_TABLE:
				count = db.update(INVISIBLESITE_TABLE_NAME, values, where, whereArgs);
				break;
			case INVISIBLESITE_TABLE_ID:
				String invisibleTableId = uri.getPathSegments().get(1);
				count = db.update(INVISIBLESITE_TABLE_NAME, values, "_id"
						+ "=" + invisibleTableId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case FEEDALREADYREAD_TABLE:
				count = db.update(FEEDALREADYREAD_TABLE_NAME, values, where, whereArgs);
				break;
			case FEEDALREADYREAD_TABLE_ID:
				String alreadyReadTableId = uri.getPathSegments().get(1);
				count = db.update(FEEDALREADYREAD_TABLE_NAME, values, "_id"
						+ "=" + alreadyReadTableId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// Notifies the URI that was passed in, even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Bare-table codes map to the collection MIME type and id codes to the single-item type.
		switch (URI_MATCHER.match(uri)) {
			case FEEDBOOKMARK_TABLE:
				return DBManager.FeedBookMarkTables.CONTENT_TYPE;
			case FEEDBOOKMARK_TABLE_ID:
				return DBManager.FeedBookMarkTables.CONTENT_ITEM_TYPE;
			case FEEDBOOKMARK_TABLE_DATE:
				return DBManager.FeedBookMarkTables.CONTENT_ITEM_TYPE;
			case INVISIBLESITE_TABLE:
				return DBManager.InvisibleSiteTables.CONTENT_TYPE;
			case INVISIBLESITE_TABLE_ID:
				return DBManager.InvisibleSiteTables.CONTENT_ITEM_TYPE;
			case FEEDALREADYREAD_TABLE:
				return DBManager.FeedAlreadyReadTables.CONTENT_TYPE;
			case FEEDALREADYREAD_TABLE_ID:
				return DBManager.FeedAlreadyReadTables.CONTENT_ITEM_TYPE;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

}
