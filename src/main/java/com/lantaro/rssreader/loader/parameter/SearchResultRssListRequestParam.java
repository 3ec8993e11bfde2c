/*
 * Holds a search keyword together with the paging its result list needs. getInstance takes a page
 * and the id of the last result already held, for loading more; getInstanceForRefresh begins at
 * page 1 and carries the top result's id so fetching can stop there.
 */
package com.lantaro.rssreader.loader.parameter;

public final class SearchResultRssListRequestParam extends RssListRequestParam {

    public static SearchResultRssListRequestParam getInstance(String keyword, int page, int lastId){
        return new SearchResultRssListRequestParam(keyword, page, lastId);
    }

    public static SearchResultRssListRequestParam getInstanceForRefresh(String keyword, int topId){
        return new SearchResultRssListRequestParam(true, keyword, 1, topId);
    }

    private String keyword;
    private int page;
    private int lastFeedId;
    private int topFeedId;

    private SearchResultRssListRequestParam(String keyword, int page, int lastId) {
        super(false);
        this.keyword = keyword;
        this.page = page;
        this.lastFeedId = lastId;
    }

    /**
     * Only this refresh constructor sets topFeedId and only the other one sets lastFeedId, so
     * whichever is unset stays 0.
     */
    private SearchResultRssListRequestParam(boolean isRefresh, String keyword, int page, int topId) {
        super(isRefresh);
        this.keyword = keyword;
        this.page = page;
        this.topFeedId = topId;
    }

    public String getKeyword(){
        return this.keyword;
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
