/*
 * Mutable bean that carries the parameters of one request: the target file and table, a type and
 * handling method, paging, a time range on a named field, sorting and a grouping field. Each field
 * has a plain setter and getter with no validation or conversion, so a caller fills it with
 * setters and later code reads the same values back unchanged.
 */
package com.ai.bss.es.esmanage.utils;

/**
 * No constructor is declared, so the default one leaves all thirteen fields null until a setter is
 * called.
 */
public class RequestEntity {

    //生成目标文件的文件名
    private String fileName;
    //目标表名
    private String tableName;
    //文件类型
    private String type;
    //处理方式
    private String methods;
    //实体
    private String entity;
    //分页起始页
    private Integer startNumber;
    //分页页面大小
    private Integer pageSize;
    //时间搜索范围起始
    private String startTime;
    //时间搜索范围截至
    private String endTime;
    //时间字段名
    private String timeFieldName;
    //排序字段
    private String sortFieldName;
    //排序方式
    private String sortType;
    //统计字段
    private String groupField;


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMethods(String methods) {
        this.methods = methods;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    /**
     * Stored as given; nothing here checks that it is non-negative. Being an Integer, it stays
     * null when paging is not supplied.
     */
    public void setStartNumber(Integer startNumber) {
        this.startNumber = startNumber;
    }

    /**
     * No check that the size is positive; null stays distinct from zero.
     */
    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Kept as raw text: no parsing, format check or comparison with the end time happens here.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Names the field that the start and end times apply to; the two values mean nothing without
     * it.
     */
    public void setTimeFieldName(String timeFieldName) {
        this.timeFieldName = timeFieldName;
    }

    public void setSortFieldName(String sortFieldName) {
        this.sortFieldName = sortFieldName;
    }

    /**
     * Free text with no check against a fixed set of sort directions.
     */
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public void setGroupField(String groupField) {
        this.groupField = groupField;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getType() {
        return type;
    }

    public String getMethods() {
        return methods;
    }

    public String getEntity() {
        return entity;
    }

    public Integer getStartNumber() {
        return startNumber;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getTimeFieldName() {
        return timeFieldName;
    }

    public String getSortFieldName() {
        return sortFieldName;
    }

    public String getSortType() {
        return sortType;
    }

    public String getGroupField() {
        return groupField;
    }
}
