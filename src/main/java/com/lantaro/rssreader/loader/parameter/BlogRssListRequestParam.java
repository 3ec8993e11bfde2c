/*
 * Carries the blog id and page for one blog's feed list, built through two factories: a plain
 * request for a given page, and a refresh that always starts at page 1 and carries the id of the
 * newest feed already shown.
 */
package com.lantaro.rssreader.loader.parameter;

public final class BlogRssListRequestParam extends RssListRequestParam {

    public static BlogRssListRequestParam getInstance(int blogId, int page){
        return new BlogRssListRequestParam(blogId, page);
    }

    public static BlogRssListRequestParam getInstanceForRefresh(int blogId, int topId){
        return new BlogRssListRequestParam(true, blogId, 1, topId);
    }

    private int blogId;
    private int page;
    private int topFeedId;

    private BlogRssListRequestParam(int blogId, int page) {
        super(false);
        this.blogId = blogId;
        this.page = page;
    }

    /**
     * topFeedId stays 0 on objects made by getInstance, since only this refresh constructor sets
     * it.
     */
    private BlogRssListRequestParam(boolean isRefresh, int blogId, int page, int topId) {
        super(isRefresh);
        this.blogId = blogId;
        this.page = page;
        this.topFeedId = topId;
    }

    public int getBlogId() {
        return blogId;
    }

    public int getPage() {
        return page;
    }

    public int getTopFeedId(){
        return this.topFeedId;
    }
}
