/*
 * Serves as the base for the four list requests: getInstance maps each parameter subclass to its
 * request, and each subclass's getRssResult fetches pages over HTTP, recording failures on the
 * parameter through errorHandler rather than throwing.
 */
package com.lantaro.rssreader.loader.request;

import com.lantaro.rssreader.R;
import com.lantaro.rssreader.data.LatestRssResult;
import com.lantaro.rssreader.loader.parameter.BlogRssListRequestParam;
import com.lantaro.rssreader.loader.parameter.LatestRssListRequestParam;
import com.lantaro.rssreader.loader.parameter.RankingRssListRequestParam;
import com.lantaro.rssreader.loader.parameter.RssListRequestParam;
import com.lantaro.rssreader.loader.parameter.SearchResultRssListRequestParam;

import java.io.FileNotFoundException;
import java.net.ConnectException;

public abstract class AbstractRssListRequest {

    protected RssListRequestParam param;

    public abstract LatestRssResult getRssResult();

    /**
     * Dispatch is by the runtime type of param; any other RssListRequestParam, or null, yields
     * null, since instanceof is false for null.
     */
    public static AbstractRssListRequest getInstance(RssListRequestParam param){

        if(param instanceof LatestRssListRequestParam){
            return new LatestRssListRequest((LatestRssListRequestParam) param);
        } else if(param instanceof BlogRssListRequestParam){
            return new BlogRssListRequest((BlogRssListRequestParam) param);
        } else if(param instanceof RankingRssListRequestParam){
            return new RankingRssListRequest((RankingRssListRequestParam) param);
        } else if(param instanceof SearchResultRssListRequestParam){
            return new SearchResultRssListRequest((SearchResultRssListRequestParam) param);
        } else {
            return null;
        }

    }

    /**
     * Maps a failure to a string resource id for the toast: ConnectException gives error_host,
     * FileNotFoundException gives error_server, and any other Throwable, including an Error that
     * is not an Exception, keeps error_unknown.
     */
    protected int errorHandler(Throwable t){

        int errorId = R.string.error_unknown;

        if(t instanceof ConnectException){
            errorId = R.string.error_host;
        } else if(t instanceof FileNotFoundException) {
            errorId = R.string.error_server;
        } else if(t instanceof Exception){
            errorId = R.string.error_unknown;
        }

        return errorId;
    }
}
