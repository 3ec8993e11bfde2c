/*
 * Parameter for the ranking list, which carries no paging or ids and is never a refresh.
 */
package com.lantaro.rssreader.loader.parameter;

public final class RankingRssListRequestParam extends RssListRequestParam {

    public static RankingRssListRequestParam getInstance(){
        return new RankingRssListRequestParam();
    }

    private RankingRssListRequestParam(){
        super(false);
    }
}
