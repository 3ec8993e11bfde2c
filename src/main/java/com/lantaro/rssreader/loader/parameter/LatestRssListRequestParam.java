/*
 * Holds paging for the latest-feeds list: getInstance takes a page plus the id of the last feed
 * already held, while getInstanceForRefresh starts at page 1 with the top feed id.
 */
package com.lantaro.rssreader.loader.parameter;

public final class LatestRssListRequestParam extends RssListRequestParam {

    public static LatestRssListRequestParam getInstance(int page, int lastId){
        return new LatestRssListRequestParam(page, lastId);
    }

    public static LatestRssListRequestParam getInstanceForRefresh(int topId){
        return new LatestRssListRequestParam(true, 1, topId);
    }

    private int page;
    private int lastFeedId;
    private int topFeedId;

    private LatestRssListRequestParam(int page, int lastId) {
        super(false);
        this.page = page;
        this.lastFeedId = lastId;
    }

    /**
     * Each constructor sets only one of lastFeedId and topFeedId, so the other stays 0.
     */
    private LatestRssListRequestParam(boolean isRefresh, int page, int topId) {
        super(isRefresh);
        this.page = page;
        this.topFeedId = topId;
    }

    public int getPage() {
        return page;
    }

    public int getLastFeedId(){
        return this.lastFeedId;
    }

    public int getTopFeedId(){
        return this.topFeedId;
    }

}
