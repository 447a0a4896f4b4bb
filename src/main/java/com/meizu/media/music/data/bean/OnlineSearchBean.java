package com.meizu.media.music.data.bean;

import java.util.List;

/**
 * An online search result: the best matches (optimum), when the server found any, and the
 * general results.
 */
public class OnlineSearchBean {
    private List<SearchListBean> optimum;
    private List<SearchListBean> results;

    public List<SearchListBean> getOptimum() {
        return optimum;
    }

    public void setOptimum(List<SearchListBean> optimum) {
        this.optimum = optimum;
    }

    public List<SearchListBean> getResults() {
        return results;
    }

    public void setResults(List<SearchListBean> results) {
        this.results = results;
    }
}
