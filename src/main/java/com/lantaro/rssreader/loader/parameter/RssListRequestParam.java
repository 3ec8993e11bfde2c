/*
 * Refresh is fixed at construction; error and errorId are set by a request whose fetch fails and
 * are read back by the loader afterwards.
 */
package com.lantaro.rssreader.loader.parameter;

public class RssListRequestParam {
    private boolean refresh;

    private boolean error;
    private int errorId;

    protected RssListRequestParam(boolean isRefresh){
        this.refresh = isRefresh;
    }

    public boolean isRefresh(){
        return this.refresh;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public int getErrorId() {
        return errorId;
    }

    public void setErrorId(int errorId) {
        this.errorId = errorId;
    }
}
