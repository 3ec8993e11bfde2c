/*
 * Fetches title-search results for a keyword, merging one or more pages into a single result. Two
 * modes are chosen by the parameter: refresh collects from page 1 up to the top result already
 * shown, and load-more skips past the last result already held. The date, page and max page on the
 * result are those of the last page read.
 */
package com.lantaro.rssreader.loader.request;

import android.util.Log;

import com.lantaro.rssreader.data.FeedData;
import com.lantaro.rssreader.data.LatestRssResult;
import com.lantaro.rssreader.http.Requests;
import com.lantaro.rssreader.loader.parameter.SearchResultRssListRequestParam;

import java.util.Iterator;

public class SearchResultRssListRequest extends AbstractRssListRequest {

    private static final String TAG = "SearchResultRssList";

    private static final boolean D = false;

    private SearchResultRssListRequestParam param;

    protected SearchResultRssListRequest(SearchResultRssListRequestParam param){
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
                // Each page is a separate request with the same keyword; a throwable on any page
                // records the error on param and returns null.
                pageResult = Requests.searchTitle(param.getKeyword(), index);
            } catch (Throwable t) {
                param.setError(true);
                param.setErrorId(super.errorHandler(t));
                Log.e(TAG, "getRssResult", t);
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
                // Stopping on the server's last page keeps refresh from looping forever when the
                // top id never appears.
                if(finished || pageResult.getPage() >= pageResult.getMaxPage()){
                    break;
                } else {
                    index++;
                }
            } else {
                //ReloadOrMore

                for(Iterator<FeedData> iterator = pageResult.getRssList().iterator(); iterator.hasNext();){
                    FeedData feedData = iterator.next();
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
