/*
 * Runs a feed-list request off the main thread, then marks each returned feed with local state.
 * The request is picked from the runtime type of the parameter, and a failed fetch reports back
 * through flags on that same parameter, which the loader checks after the call. On success the
 * bookmark and already-read tables are each read in full and matched against the feed ids. On
 * failure a toast is posted and null is returned.
 */
package com.lantaro.rssreader.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;
import android.widget.Toast;

import com.lantaro.rssreader.data.DBManager;
import com.lantaro.rssreader.data.FeedData;
import com.lantaro.rssreader.data.LatestRssResult;
import com.lantaro.rssreader.loader.parameter.RssListRequestParam;
import com.lantaro.rssreader.loader.request.AbstractRssListRequest;

import java.util.ArrayList;
import java.util.List;

public class RssListTaskLoader extends AsyncTaskLoader<LatestRssResult> {

    /**
     * Created in the constructor, so it posts to the looper of the thread that built the loader;
     * error() relies on it to show the toast there instead of on the background thread.
     */
    private Handler mHandler = null;

    private RssListRequestParam param = null;

    public RssListTaskLoader(Context context, RssListRequestParam param) {
        super(context);
        this.param = param;
        mHandler = new Handler();
    }

    @Override
    public LatestRssResult loadInBackground() {

        LatestRssResult result = AbstractRssListRequest.getInstance(this.param).getRssResult();

        // The error flag is checked before the result because a failing request stores the message
        // id on param; any partial result is then dropped in favour of null.
        if(param.isError()){
            error(param.getErrorId());
            result = null;
        } else if(result != null){
            //以降ローカルデータとのリンク付けをする

            //ブックマーク済みのFeedIdリスト
            List<Integer> bookmarkFeedIdList = new ArrayList<Integer>();
            /** ブックマーク済みか検索 */
            Cursor c = getContext().getContentResolver().query(
                    DBManager.FeedBookMarkTables.CONTENT_URI,
                    new String[]{"feed_id"},
                    null,
                    null,
                    null);
            if (c.moveToFirst()) {
                do {
                    bookmarkFeedIdList.add(c.getInt(0));
                } while (c.moveToNext());
            }
            c.close();

            List<FeedData> rssList = result.getRssList();
            for (FeedData feedData : rssList) {
                int feedId = feedData.getFeedId();
                // indexOf scans the whole id list, so each feed costs a linear search; feeds whose
                // id is absent from the bookmark table keep their flag unchanged.
                if (bookmarkFeedIdList.indexOf(feedId) != -1) {
                    feedData.setBookmark(true);
                }
            }

            //閲覧済みのFeedIdリスト
            List<Integer> alreadyReadFeedIdList = new ArrayList<Integer>();
            /** 閲覧済みデータかを検索 */
            c = getContext().getContentResolver().query(
                    DBManager.FeedAlreadyReadTables.CONTENT_URI,
                    new String[]{"feed_id"},
                    null,
                    null,
                    null);
            if (c.moveToFirst()) {
                do {
                    alreadyReadFeedIdList.add(c.getInt(0));
                } while (c.moveToNext());
            }
            c.close();

            for (FeedData feedData : rssList) {
                int feedId = feedData.getFeedId();
                if (alreadyReadFeedIdList.indexOf(feedId) != -1) {
                    feedData.setAlreadyRead(true);
                }
            }
            
            mHandler = null;
        }

        return result;
    }

    private void error(final int id) {
        mHandler.post(new Runnable() {
            public void run() {
                Toast.makeText(getContext(), id, Toast.LENGTH_SHORT).show();
                mHandler = null;
            }
        });
    }
}
