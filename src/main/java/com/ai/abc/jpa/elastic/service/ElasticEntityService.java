package com.ai.abc.jpa.elastic.service;

import com.ai.abc.jpa.elastic.model.ElasticPage;
import com.ai.abc.jpa.elastic.model.PageInfo;
import com.ai.abc.jpa.elastic.model.TimeInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Entity storage and search against Elasticsearch indices. In this program, callers run initServer
 * with the configured address and credentials before every operation. Queries take an index name,
 * a field-to-value filter map, a time window and paging. The count methods also accept a fuzzy
 * search string, which the shown callers always pass as null. findEntityAndUploadMino writes query
 * results to a bucket and receives the archive or export log object whose stored URL names that
 * file.
 */
public interface ElasticEntityService {


    /**
     * 初始化 server
     *
     * @param juststeamContrlUrls 目标代理服务器地址，127.0.0.1:8086,127.0.0.1:8087
     */
    void initServer(String juststeamContrlUrls);

    /**
     * 初始化 server 包括用户名密码
     *
     * @param juststeamContrlUrls 目标代理服务器地址，127.0.0.1:8086,127.0.0.1:8087
     */
    void initServer(String  juststeamContrlUrls, String userName, String password);


    /**
     * 纯持久化
     *
     * @param indexName 索引名称
     * @param id        id
     * @param entity    实体类
     */
    void purePersist(String indexName, String id, String entity);

    <T extends Serializable> ElasticPage<T> findEntity(String indexName, Map<String,Object> fieldMap, String startTime, String endTime, PageInfo pageInfo);

    <T extends Serializable> ElasticPage<T> findEntity(Object entity, Date startTime, Date endTime, PageInfo pageInfo);

    /**
     * 分页查询返回
     * @param indexName
     * @param fieldMap
     * @param timeInfo
     * @param pageInfo
     * @param sortMap
     * @param <T>
     * @return
     */
    <T extends Serializable> ElasticPage<T> findEntity(String indexName, Map<String,Object> fieldMap, TimeInfo timeInfo, PageInfo pageInfo, Map<String,String> sortMap);

    /**
     * 分页查询并上传到mino
     * @param bucket
     * @param indexName
     * @param fieldMap
     * @param timeInfo
     * @param pageInfo
     * @param sortMap
     * @param fileName
     * @param fileType
     * @param archiveOrExportLog 日志
     * @throws IOException
     */
    void findEntityAndUploadMino(String bucket, String indexName, Map<String,Object> fieldMap, TimeInfo timeInfo, PageInfo pageInfo, Map<String,String> sortMap, String fileName, String fileType, Object archiveOrExportLog) throws IOException;

    /**
     * 统计
     * @param indexName
     * @param fieldMap
     * @param timeInfo 时间
     * @throws Exception
     * @return
     */
    long countSearch(String indexName, Map<String,Object> fieldMap, TimeInfo timeInfo, String fuzzySearchStr) throws Exception;

    /**
     * 统计返回
     * @param indexName
     * @param fieldMap
     * @param groupField
     * @param timeInfo
     * @param fuzzySearchStr
     * @return
     * @throws Exception
     */
    List<Map> countAndSearch(String indexName, Map<String,Object> fieldMap, String groupField, TimeInfo timeInfo, String fuzzySearchStr) throws Exception;

    /**
     * 按事件的统计返回
     * @param indexName
     * @param fieldMap
     * @param groupField
     * @param timeInfo
     * @param fuzzySearchStr
     * @return
     * @throws Exception
     */
    Map countAndGroupWhitEventTime(String indexName, Map<String,Object> fieldMap, String groupField, TimeInfo timeInfo, String fuzzySearchStr) throws Exception;
}
