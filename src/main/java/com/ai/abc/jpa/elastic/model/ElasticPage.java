/*
 * Mutable holder for one page of typed results: the current page's records plus the total count
 * across all pages.
 */
package com.ai.abc.jpa.elastic.model;

import java.util.List;

public class ElasticPage<T> {

    //总记录数
    private long totalSize;
    //当前页的记录
    private List<T> results;


    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Null until setResults is called.
     */
    public List<T> getResults() {
        return results;
    }
}
