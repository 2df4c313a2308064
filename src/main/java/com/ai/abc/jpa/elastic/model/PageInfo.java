/*
 * Mutable pair of paging parameters: the starting record and the number of records per page.
 */
package com.ai.abc.jpa.elastic.model;

public class PageInfo {

    //起始记录
    private int startNumber;
    //页面大小
    private int pageSize;


    public void setStartNumber(int startNumber) {
        this.startNumber = startNumber;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Both values default to 0 until their setters are called.
     */
    public int getStartNumber() {
        return startNumber;
    }

    public int getPageSize() {
        return pageSize;
    }
}
