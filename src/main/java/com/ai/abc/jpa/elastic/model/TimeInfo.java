/*
 * Mutable description of a time-range filter: the name of the field to filter on plus the range's
 * start and end, all kept as unparsed strings.
 */
package com.ai.abc.jpa.elastic.model;

public class TimeInfo {

    //时间搜索范围起始
    private String startTime;
    //时间搜索范围截至
    private String endTime;
    //时间字段名
    private String fieldName;


    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * No format is checked, so any string or null passes through as set.
     */
    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFieldName() {
        return fieldName;
    }
}
