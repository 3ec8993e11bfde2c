/*
 * Fetches the latest-feeds list page by page into one result. A refresh gathers feeds from page 1
 * until it reaches the top feed already shown or the last page; a load-more request keeps only
 * feeds after the last one already held and moves to later pages until it has at least one.
 */
package com.lantaro.rssreader.loader.request;

import android.util.Log;

import com.lantaro.rssreader.data.FeedData;
import com.lantaro.rssreader.data.LatestRssResult;
import com.lantaro.rssreader.http.Requests;
import com.lantaro.rssreader.loader.parameter.LatestRssListRequestParam;

import java.util.Iterator;

public class LatestRssListRequest extends AbstractRssListRequest {

    private static final String TAG = "LatestRssListRequest";

    private static final boolean D = false;

    private LatestRssListRequestParam param;

    protected LatestRssListRequest(LatestRssListRequestParam param){
        this.param = param;
    }

    @Override
    public LatestRssResult getRssResult(){
        LatestRssResult result = new LatestRssResult();
        int index = param.getPage();
        int maxPage;
        LatestRssResult pageResult;
        while(true){
            try {
                pageResult = Requests.latestRss(index);
            } catch (Throwable t) {
                param.setError(true);
                param.setErrorId(super.errorHandler(t));
                Log.e(TAG, "getRssResult", t);
                // A failure on any page returns null, so feeds gathered from earlier pages are
                // dropped.
                return null;
            }
            maxPage = pageResult.getMaxPage();
            result.setDate(pageResult.getDate());
            result.setPage(pageResult.getPage());
            result.setMaxPage(maxPage);
            if(param.isRefresh()){
                //Refresh
                boolean finished = false;
                for(Iterator<FeedData> iterator = pageResult.getRssList().iterator(); iterator.hasNext();){
                    FeedData feedData = iterator.next();
                    if(feedData.getFeedId() == param.getTopFeedId()){
                        finished = true;
                        break;
                    }
                    result.addRssList(feedData);
                }

                // Refresh also stops when the server reports this page as the last, so a top id
                // that never appears cannot drive index past the end.
                if(finished || pageResult.getPage() >= pageResult.getMaxPage()){
                    break;
                } else {
                    index++;
                }
            } else {
                //ReloadOrMore

                for(Iterator<FeedData> iterator = pageResult.getRssList().iterator(); iterator.hasNext();){
                    FeedData feedData = iterator.next();
                    // Meeting the last held feed clears everything collected so far, so only feeds
                    // after it survive. Example: ids 20, 19, 18 with lastFeedId 19 leave just 18.
                    if(feedData.getFeedId() == param.getLastFeedId()){
                        result.clearRssList();
                    } else {
                        result.addRssList(feedData);
                    }
                }

                //個別記事取得があった場合、すでに追加されている記事の後ろに取得した件数を追加する

                if(result.getRssList().size() != 0 || maxPage < ++index){
                    break;
                }
            }
        }
        return result;
    }

}
