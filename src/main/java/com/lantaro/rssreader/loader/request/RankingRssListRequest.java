/*
 * Fetches the ranking list with a single call and no paging or local filtering. On any throwable
 * it logs it, stores the message id from errorHandler on param and returns null, which the loader
 * answers with a toast; otherwise the server's result is returned unchanged.
 */
package com.lantaro.rssreader.loader.request;

import android.util.Log;

import com.lantaro.rssreader.data.LatestRssResult;
import com.lantaro.rssreader.http.Requests;
import com.lantaro.rssreader.loader.parameter.RankingRssListRequestParam;

public class RankingRssListRequest extends AbstractRssListRequest {

    private static final String TAG = "RankingRssListRequest";

    private RankingRssListRequestParam param;

    protected RankingRssListRequest(RankingRssListRequestParam param){
        this.param = param;
    }

    @Override
    public LatestRssResult getRssResult(){
        LatestRssResult result = null;
        try {
            result = Requests.rankingRss();
        } catch (Throwable t) {
            param.setError(true);
            param.setErrorId(super.errorHandler(t));
            Log.e(TAG, "getRssResult", t);
        }
        return result;
    }

}
