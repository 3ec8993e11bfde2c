/*
 * Fetches a blog's feed list by page. A normal request returns the requested page unchanged; a
 * refresh walks forward from page 1, collecting feeds until it meets the top feed id already shown
 * or runs past the last page.
 */
package com.lantaro.rssreader.loader.request;

import android.util.Log;

import com.lantaro.rssreader.data.FeedData;
import com.lantaro.rssreader.data.LatestRssResult;
import com.lantaro.rssreader.http.Requests;
import com.lantaro.rssreader.loader.parameter.BlogRssListRequestParam;

import java.util.Iterator;

public class BlogRssListRequest extends AbstractRssListRequest {

    private static final String TAG = "BlogRssListRequest";

    private static final boolean D = false;

    private BlogRssListRequestParam param;

    protected BlogRssListRequest(BlogRssListRequestParam param){
        this.param = param;
    }

    @Override
    public LatestRssResult getRssResult(){
        LatestRssResult result = null;
        LatestRssResult tmpResult = new LatestRssResult();
        int index = param.getPage();
        int maxPage;
        LatestRssResult pageResult;
        do{
            try {
                // Any throwable aborts the whole fetch: the error goes to param and result, still
                // null at this point, is returned, so pages gathered earlier are discarded.
                pageResult = Requests.blogRssList(param.getBlogId(), index);
            } catch (Throwable t) {
                param.setError(true);
                param.setErrorId(super.errorHandler(t));
                Log.e(TAG, "getRssResult", t);
                return result;
            }
            if(param.isRefresh()){
                maxPage = pageResult.getMaxPage();
                // Date, page and max page are overwritten on every page, so the returned result
                // carries the values of the last page fetched.
                tmpResult.setDate(pageResult.getDate());
                tmpResult.setPage(pageResult.getPage());
                tmpResult.setMaxPage(maxPage);
                boolean finished = false;
                for(Iterator<FeedData> iterator = pageResult.getRssList().iterator(); iterator.hasNext();){
                    FeedData feedData = iterator.next();
                    // Feeds before the top feed are new, and the match itself is not added.
                    // Example: page 1 holds ids 10, 9, 8 and topFeedId is 8, so 10 and 9 are kept
                    // and the walk stops.
                    if(feedData.getFeedId() == param.getTopFeedId()){
                        finished = true;
                        break;
                    }
                    tmpResult.addRssList(feedData);
                }
                if(finished){
                    break;
                }else {
                    // If the top feed was not found and the next page would pass maxPage, the feeds
                    // collected so far are returned. With maxPage 3 and index 3, index becomes 4.
                    if(maxPage < ++index){
                        break;
                    }
                    //最大Pageでなければループ
                }
            } else {
                //取得データをそのまま返す
                tmpResult = pageResult;
                break;
            }
        }while(pageResult.getPage() < pageResult.getMaxPage());
        result = tmpResult;
        return result;
    }

}
