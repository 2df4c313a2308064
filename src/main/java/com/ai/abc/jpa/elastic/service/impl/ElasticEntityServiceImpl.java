/*
 * Wraps one lazily built Elasticsearch high-level REST client and uses it to index JSON documents,
 * run paged filtered searches, count matches, group counts by a field, and bucket counts by hour.
 * It also runs an export path that writes search hits to a delimited local file, uploads that file
 * to MinIO, and records the outcome on an archive or export log object. initServer must run before
 * any other method, because every request goes through the shared client field, which is null
 * until then. The query methods build similar filters: each non-null map entry becomes a must
 * terms clause, an optional time bound becomes a half-open must range clause, and the counting
 * methods add a wildcard query-string clause. Searches report failure by logging and returning
 * null, while indexing and countSearch throw.
 */
package com.ai.abc.jpa.elastic.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.abc.jpa.elastic.model.ElasticPage;
import com.ai.abc.jpa.elastic.model.PageInfo;
import com.ai.abc.jpa.elastic.model.TimeInfo;
import com.ai.abc.jpa.elastic.service.ElasticEntityService;
import com.ai.bss.archive.model.ArchiveLog;
import com.ai.bss.archive.service.ArchiveLogService;
import com.ai.bss.business.spec.model.ExportLog;
import com.ai.bss.business.spec.service.BusinessExportLogService;
import com.ai.bss.components.minio.service.MinioService;
import com.ai.bss.infrastructure.util.ExportExcelUtils;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.message.BasicHeader;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.core.CountRequest;
import org.elasticsearch.client.core.CountResponse;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.TermsQueryBuilder;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.BucketOrder;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramInterval;
import org.elasticsearch.search.aggregations.bucket.histogram.Histogram;
import org.elasticsearch.search.aggregations.bucket.histogram.ParsedDateHistogram;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedStringTerms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ElasticEntityServiceImpl implements ElasticEntityService {

    private static final Logger log = LoggerFactory.getLogger(ElasticEntityServiceImpl.class);

    /**
     * Shared by every method and null until initServer runs. Once set it is never replaced, so the
     * first server list passed in stays in use for the life of this bean.
     */
    private RestHighLevelClient client = null;

    @Autowired
    private MinioService minioService;

    @Autowired
    private ArchiveLogService archiveLogService;

    @Autowired
    private BusinessExportLogService businessExportLogService;

    /**
     * Prefix for the temporary export file path. filePath is this value followed directly by
     * fileName with nothing in between, so a configured folder needs its trailing separator. With
     * the property unset, the prefix is the literal text Empty.
     */
    @Value("${oss_folder:Empty}")
    private String ossFolder;

    /**
     * Builds the client without credentials, but only if none exists yet. A later call with a
     * different server string is logged and otherwise has no effect.
     */
    @Override
    public void initServer(String esServer) {
        log.info("ElasticEntityRepositoryImpl esServer=" + esServer);
        if (null == client) {
            client = getProducer(esServer, null, null);
        }
    }

    /**
     * Credentials are applied only when both userName and passWord are non-empty. Otherwise the
     * client is built exactly as in the one-argument form.
     */
    @Override
    public void initServer(String esServer, String userName, String passWord) {
        log.info("ElasticEntityServiceImpl esServer=" + esServer + " userName:" + userName);
        if (null == client) {
            client = getProducer(esServer, userName, passWord);
        }
    }

    /**
     * Returns the existing client unchanged if one is already set. Otherwise it builds a new
     * client, stores it in the field and returns it, so both callers may assign the result without
     * harm.
     */
    private RestHighLevelClient getProducer(String elasticSearchServer, String userName, String passWord) {
        if (null == client) {
            String servers[] = elasticSearchServer.split(",");

            HttpHost[] httpHosts = new HttpHost[servers.length];
            for (int i = 0; i < servers.length; i++) {
                httpHosts[i] = HttpHost.create(servers[i]);
            }

            RestClientBuilder builder = RestClient.builder(httpHosts);
            //身份认证添加
            if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(passWord)) {
                // Sends HTTP Basic auth up front: the value is Base64 of userName:passWord encoded
                // as UTF-8. A JSON Content-Type header is also set as a default on every request.
                Header[] headers = {new BasicHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString((userName + ":" + passWord).getBytes(StandardCharsets.UTF_8))), new BasicHeader("Content-Type", "application/json")};
                builder.setDefaultHeaders(headers);
            }
            client = new RestHighLevelClient(builder);
        }
        return client;
    }

    /**
     * Indexes one JSON document without an id, so Elasticsearch generates one. An IOException is
     * logged and rethrown unchecked, so callers see the failure rather than a silent skip.
     */
    @Override
    public void purePersist(String index, String type, String messageBody) {
        IndexRequest request = new IndexRequest(index).source(messageBody, XContentType.JSON);
        try {
            IndexResponse indexResponse = client.index(request, RequestOptions.DEFAULT);
            log.debug(String.format("索引名称:%s; 更新内容:%s; 文档ID:%s; 状态：%s",
                    indexResponse.getIndex(), messageBody, indexResponse.getId(),
                    indexResponse.status()));
        } catch (IOException e) {
            log.error(e.getMessage());
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Runs one search on the index named by connectionName and wraps each hit's _source as a
     * fastjson JSONObject. The results list therefore holds JSON objects whatever T is. It returns
     * null when the search call throws IOException.
     */
    @Override
    public <T extends Serializable> ElasticPage<T> findEntity(String connectionName, Map<String, Object> hashMap,
                                                              String startDate, String stopDate, PageInfo pageInfo) {

        SearchRequest searchRequest = new SearchRequest();
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();

        List<TermsQueryBuilder> list = new ArrayList<>();

        if (hashMap != null && !hashMap.isEmpty()) {
            for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
                String mapKey = entry.getKey();
                // A null value is skipped, so that entry adds no filter at all rather than
                // matching documents that lack the field.
                if (null == entry.getValue()) continue;
                String mapValue = entry.getValue().toString();
                // The value is turned into a string and sent as a single-term terms query, an
                // exact match on the indexed term. For example, key status with Integer 1 becomes
                // terms status ["1"].
                TermsQueryBuilder termsQueryBuilder = QueryBuilders.termsQuery(mapKey, mapValue);
                list.add(termsQueryBuilder);
            }
        }

        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
        // Date bounds apply to create_date as a half-open window: start is inclusive and stop is
        // exclusive. Either bound alone gives an open-ended range, and with both empty no time
        // clause is added.
        if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(stopDate)) {
            //范围查询 使用rangeQuery
            boolQueryBuilder.must(QueryBuilders.rangeQuery("create_date").gte(startDate)
                    .lt(stopDate));
        } else if (StringUtils.isNotEmpty(startDate)) {
            boolQueryBuilder.must(QueryBuilders.rangeQuery("create_date").gte(startDate));
        } else if (StringUtils.isNotEmpty(stopDate)) {
            boolQueryBuilder.must(QueryBuilders.rangeQuery("create_date").lt(stopDate));
        }
        // Every terms clause is a must, so all map entries have to match together. With no clauses
        // at all, the empty bool query matches every document in the index.
        for (TermsQueryBuilder termsQueryBuilder : list) {
            boolQueryBuilder = boolQueryBuilder.must(termsQueryBuilder);
        }

        sourceBuilder.query(boolQueryBuilder);

        // from is the zero-based offset of the first hit and size is the page length, both taken
        // from PageInfo as given. Without a PageInfo, Elasticsearch falls back to its defaults of
        // offset 0 and 10 hits.
        if (pageInfo != null) {
            sourceBuilder.from(pageInfo.getStartNumber()).size(pageInfo.getPageSize());
        }

        searchRequest.indices(connectionName);
        searchRequest.source(sourceBuilder);
        // DFS_QUERY_THEN_FETCH first collects term statistics across shards so that relevance
        // scores are computed globally. This costs an extra round trip per search.
        searchRequest.searchType(SearchType.DFS_QUERY_THEN_FETCH);
        SearchResponse searchResponse = null;
        try {
            // Only an IOException from the transport is caught here; it is logged and leads to the
            // null return below. Elasticsearch errors raised as runtime exceptions propagate to
            // the caller.
            searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);
        } catch (IOException e) {
            log.error("elastic client.search error" + e.getLocalizedMessage());
        }
        if(null==searchResponse){
            return null;
        }

        log.debug("searchResponse=" + searchResponse);
        ElasticPage elasticPage = new ElasticPage();
        // totalSize is the number of matching documents reported by the search, independent of
        // from and size, so callers can work out page counts from it.
        long totalSize = searchResponse.getHits().getTotalHits().value;
        Iterator<SearchHit> searchHits = searchResponse.getHits().iterator();
        List<JSONObject> listResult = new ArrayList<>();
        while (searchHits.hasNext()) {
            SearchHit searchHit = searchHits.next();
            JSONObject jsonObject = JSONObject.parseObject(searchHit.getSourceAsString());
            listResult.add(jsonObject);
        }
        log.debug("listResult=" + listResult);
        elasticPage.setTotalSize(totalSize);
        elasticPage.setResults(listResult);

        return elasticPage;
    }

    @Override
    public <T extends Serializable> ElasticPage<T> findEntity(Object entity, Date startDate, Date stopDate, PageInfo pageInfo) {
        //未实现
        return null;
    }

    /**
     * Follows the same flow as the date-string overload. The differences are that the range field
     * comes from TimeInfo, list values can match several terms, and an optional sort is added.
     */
    @Override
    public <T extends Serializable> ElasticPage<T> findEntity(String connectionName, Map<String, Object> hashMap, TimeInfo timeInfo,
                                                              PageInfo pageInfo, Map<String, String> sortMap) {

        SearchRequest searchRequest = new SearchRequest();
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();

        List<TermsQueryBuilder> list = new ArrayList<>();

        if (hashMap != null && !hashMap.isEmpty()) {
            Iterator iter = hashMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String mapKey = (String) entry.getKey();
                if (null == entry.getValue()) {
                    continue;
                }
                TermsQueryBuilder termsQueryBuilder = null;
                // Only an exact java.util.ArrayList becomes a multi-value terms query, which
                // matches any of its elements. Other collections, such as a LinkedList or the
                // result of Arrays.asList, fall to the toString branch and become one term like
                // [a, b].
                if(entry.getValue().getClass()==ArrayList.class){
                    log.debug("mapKey="+mapKey+",entry.getValue()="+entry.getValue());
					termsQueryBuilder = QueryBuilders.termsQuery(mapKey, (ArrayList)entry.getValue());
                }else{
                    String mapValue = entry.getValue().toString();
                    termsQueryBuilder = QueryBuilders.termsQuery(mapKey, mapValue);

                }
                list.add(termsQueryBuilder);
            }
        }

        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
        // A null TimeInfo skips every range branch. When a bound is present, the field name is
        // read from TimeInfo; start is inclusive and end is exclusive, as in the other overload.
        if (timeInfo != null && StringUtils.isNotEmpty(timeInfo.getStartTime()) && StringUtils.isNotEmpty(timeInfo.getEndTime())) {
            //范围查询 使用rangeQuery
            boolQueryBuilder.must(QueryBuilders.rangeQuery(timeInfo.getFieldName()).gte(timeInfo.getStartTime())
                    .lt(timeInfo.getEndTime()));
        } else if (timeInfo != null && StringUtils.isNotEmpty(timeInfo.getStartTime())) {
            boolQueryBuilder.must(QueryBuilders.rangeQuery(timeInfo.getFieldName()).gte(timeInfo.getStartTime()));
        } else if (timeInfo != null && StringUtils.isNotEmpty(timeInfo.getEndTime())) {
            boolQueryBuilder.must(QueryBuilders.rangeQuery(timeInfo.getFieldName()).lt(timeInfo.getEndTime()));
        }

        for (TermsQueryBuilder termsQueryBuilder : list) {
            boolQueryBuilder = boolQueryBuilder.must(termsQueryBuilder);
        }

        sourceBuilder.query(boolQueryBuilder);

        if (pageInfo != null) {
            sourceBuilder.from(pageInfo.getStartNumber()).size(pageInfo.getPageSize());
        }

        // Sorting needs both keys to be present. Only the exact text ASC sorts ascending; any
        // other value, including asc or null, sorts descending. Without sortMap the hits keep
        // Elasticsearch's default relevance order.
        if (sortMap != null && sortMap.containsKey("sortFieldName") && sortMap.containsKey("sortType")) {
            SortBuilder sortBuilder = SortBuilders.fieldSort(sortMap.get("sortFieldName"));
            String sortType = sortMap.get("sortType");
            if ("ASC".equals(sortType)) {
                sortBuilder.order(SortOrder.ASC);
            } else {
                sortBuilder.order(SortOrder.DESC);
            }
            sourceBuilder.sort(sortBuilder);
        }

        searchRequest.indices(connectionName);
        searchRequest.source(sourceBuilder);
        searchRequest.searchType(SearchType.DFS_QUERY_THEN_FETCH);
        SearchResponse searchResponse = null;
        try {
            searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);
        } catch (IOException e) {
            log.error("elastic client.search error" + e.getLocalizedMessage());
        }
        if(null==searchResponse){
            return null;
        }
        log.debug("searchResponse=" + searchResponse);
        ElasticPage elasticPage = new ElasticPage();
        long totalSize = searchResponse.getHits().getTotalHits().value;
        Iterator<SearchHit> searchHits = searchResponse.getHits().iterator();
        List<JSONObject> listResult = new ArrayList<>();
        while (searchHits.hasNext()) {
            SearchHit searchHit = searchHits.next();
            JSONObject jsonObject = JSONObject.parseObject(searchHit.getSourceAsString());
            listResult.add(jsonObject);
        }
        log.debug("listResult=" + listResult);
        elasticPage.setTotalSize(totalSize);
        elasticPage.setResults(listResult);

        return elasticPage;
    }

    /**
     * Builds the same query as the TimeInfo search and writes each returned hit as one delimited
     * line to a local file. It then uploads the file to MinIO and records success or failure on
     * the given log object. Errors after the query is built are caught and become a failed status
     * rather than being thrown.
     */
    @Override
    public void findEntityAndUploadMino(String bucketName,String connectionName, Map<String, Object> hashMap, TimeInfo timeInfo,
                                                              PageInfo pageInfo, Map<String, String> sortMap, String fileName, String fileType, Object archiveOrExportLog) throws IOException{

        SearchRequest searchRequest = new SearchRequest();
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();

        List<TermsQueryBuilder> list = new ArrayList<>();

        if (hashMap != null && !hashMap.isEmpty()) {
            Iterator iter = hashMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String mapKey = (String) entry.getKey();
                if (null == entry.getValue()) {
                    continue;
                }
                TermsQueryBuilder termsQueryBuilder = null;
                if(entry.getValue().getClass()==ArrayList.class){
                    log.debug("mapKey="+mapKey+",entry.getValue()="+entry.getValue());
                    termsQueryBuilder = QueryBuilders.termsQuery(mapKey, (ArrayList)entry.getValue());
                }else{
                    String mapValue = entry.getValue().toString();
                    termsQueryBuilder = QueryBuilders.termsQuery(mapKey, mapValue);

                }
                list.add(termsQueryBuilder);
            }
        }

        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
        if (timeInfo != null && StringUtils.isNotEmpty(timeInfo.getStartTime()) && StringUtils.isNotEmpty(timeInfo.getEndTime())) {
            //范围查询 使用rangeQuery
            boolQueryBuilder.must(QueryBuilders.rangeQuery(timeInfo.getFieldName()).gte(timeInfo.getStartTime())
                    .lt(timeInfo.getEndTime()));
        } else if (timeInfo != null && StringUtils.isNotEmpty(timeInfo.getStartTime())) {
            boolQueryBuilder.must(QueryBuilders.rangeQuery(timeInfo.getFieldName()).gte(timeInfo.getStartTime()));
        } else if (timeInfo != null && StringUtils.isNotEmpty(timeInfo.getEndTime())) {
            boolQueryBuilder.must(QueryBuilders.rangeQuery(timeInfo.getFieldName()).lt(timeInfo.getEndTime()));
        }

        for (TermsQueryBuilder termsQueryBuilder : list) {
            boolQueryBuilder = boolQueryBuilder.must(termsQueryBuilder);
        }

        sourceBuilder.query(boolQueryBuilder);

        if (pageInfo != null) {
            sourceBuilder.from(pageInfo.getStartNumber()).size(pageInfo.getPageSize());
        }

        if (sortMap != null && sortMap.containsKey("sortFieldName") && sortMap.containsKey("sortType")) {
            SortBuilder sortBuilder = SortBuilders.fieldSort(sortMap.get("sortFieldName"));
            String sortType = sortMap.get("sortType");
            if ("ASC".equals(sortType)) {
                sortBuilder.order(SortOrder.ASC);
            } else {
                sortBuilder.order(SortOrder.DESC);
            }
            sourceBuilder.sort(sortBuilder);
        }

        // Only the hits of this one response are exported, so the from and size values taken from
        // pageInfo bound the rows that end up in the file.
        searchRequest.indices(connectionName);
        searchRequest.source(sourceBuilder);
        searchRequest.searchType(SearchType.DFS_QUERY_THEN_FETCH);
        SearchResponse searchResponse = null;
        boolean status = true;
        String msg = "";
        try {
            searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);
            log.debug("searchResponse=" + searchResponse);
            ElasticPage elasticPage = new ElasticPage();
            long totalSize = searchResponse.getHits().getTotalHits().value;
            Iterator<SearchHit> searchHits = searchResponse.getHits().iterator();
            List<JSONObject> listResult = new ArrayList<>();

            //将查出的结果写入到临时文件，再上传到minio中
            String minioFileName = fileName;
            // The same fileName is used both for the local file under ossFolder and for the object
            // key in the bucket.
            String filePath = ossFolder + minioFileName;
            StringBuffer title = new StringBuffer();
            // These column names double as the JSON keys read from each hit. They are joined with
            // ~@~ and split back into titleArr, so the header handed to the writer and every data
            // line keep the same 13 positions.
            title.append("terminalEventId").append("~@~").append("resourceId").append("~@~").append("resourceName")
                    .append("~@~").append("physicalProtocol").append("~@~").append("messageTopic").append("~@~").append("eventSpecName")
                    .append("~@~").append("messageType").append("~@~").append("messageType").append("~@~").append("eventTypeName").append("~@~").append("imei")
                    .append("~@~").append("resourceSpecId").append("~@~").append("eventTimeStr").append("~@~").append("detailInfo");
            String titleArr[] = title.toString().split("~@~");
            List<String> csvList =new ArrayList();
            StringBuffer lineData = null;
            while (searchHits.hasNext()) {
                SearchHit searchHit = searchHits.next();
                JSONObject jsonObject = JSONObject.parseObject(searchHit.getSourceAsString());
                lineData = new StringBuffer();
                for (int i = 0; i < titleArr.length; i++){
                    // A missing or null key writes an empty cell, and every value, the last one
                    // included, is followed by the separator. For example, a hit holding only
                    // terminalEventId x gives x followed by 13 separators with empty cells between
                    // them.
                    lineData.append(jsonObject.get(titleArr[i]) == null ? "" : jsonObject.getString(titleArr[i])).append("~@~");
                }
                csvList.add(lineData.toString());
            }

            // A false return from the file writer becomes a BaseException. The catch below turns
            // it into a failed status carrying that message, and the upload is skipped.
            if(!ExportExcelUtils.exportFile(fileName, title.toString(), csvList, 1000000, filePath)){
                log.error("生成excel文件失败");
                throw new BaseException("生成临时文件失败！");
            }

            //上传到minio
            String minioFileUrl = uploadFileToMino(bucketName,fileName,filePath,fileType);

            log.debug("listResult=" + listResult);
            log.debug("minioFileUrl=" + minioFileUrl);
        } catch (Exception e) {
            // Any exception from the search, the file write or the upload lands here. Its
            // localized message becomes the remark stored on the failed log.
            log.error("elastic client.search error" + e.getLocalizedMessage());
            status = false;
            msg = e.getLocalizedMessage();
        }

        // The branch is chosen by an exact match on the runtime class name. A subclass of either
        // log type matches neither branch, so no status is saved; a null argument throws
        // NullPointerException here.
        String type = archiveOrExportLog.getClass().getTypeName();
        ArchiveLog archiveLog = null;
        ExportLog exportLog = null;
        if(type.equals("com.ai.bss.archive.model.ArchiveLog")){
            archiveLog = (ArchiveLog) archiveOrExportLog;
            if(status){
                // Status 1 marks success and -1 marks failure. Remarks are written only on
                // failure.
                archiveLog.setArchiveStatus("1");
            } else{
                archiveLog.setArchiveStatus("-1");
                archiveLog.setRemarks(msg);
            }

            archiveLogService.updateArchiveLog(archiveLog);
        }else if(type.equals("com.ai.bss.business.spec.model.ExportLog")){
            exportLog = (ExportLog) archiveOrExportLog;
            if(status){
                exportLog.setExportStatus("1");
            } else{
                exportLog.setExportStatus("-1");
                exportLog.setRemarks(msg);
            }

            businessExportLogService.updateExportLog(exportLog);
        }
    }

    /**
     * Streams the local file at filePath into the bucket under fileName, passing fileType through,
     * and then asks MinIO for the object's URL. A missing file throws FileNotFoundException before
     * any upload. A failure to fetch the URL is logged and gives an empty string, while the
     * uploaded object stays in place.
     */
    public String uploadFileToMino(String bucketName, String fileName, String filePath, String fileType) throws FileNotFoundException {
        FileInputStream is = new FileInputStream(new File(filePath));
        minioService.putObject(bucketName, fileName, is, fileType);
        String fileUrl = "";
        try {
            fileUrl = minioService.getObjectUrl(bucketName, fileName);
        } catch (Exception e) {
            log.error("获取到文件的url路径异常，minioFileName: "+fileName);
            return "";
        }
        return fileUrl;
    }

    /**
     * Thin public entry point to countAndGroup. A null return means the grouped search threw.
     */
    @Override
    public List<Map> countAndSearch(String index, Map<String, Object> hashMap,
                              String groupField, TimeInfo timeInfo, String fuzzySearchStr) throws Exception{
        return countAndGroup(index,hashMap,groupField,timeInfo,fuzzySearchStr);
    }

    /**
     * Counts the documents that match the combined terms, time-range and wildcard clauses through
     * the count API. Unlike the search methods, client errors here are thrown to the caller.
     */
    @Override
    public long countSearch(String index, Map<String, Object> hashMap,
                            TimeInfo timeInfo, String fuzzySearchStr) throws Exception{
        CountRequest countRequest = new CountRequest(new String[] {index});

        SearchSourceBuilder builder = new SearchSourceBuilder();
        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();

        List<TermsQueryBuilder> list = new ArrayList<>();

        if (hashMap != null && !hashMap.isEmpty()) {
            Iterator iter = hashMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String mapKey = (String) entry.getKey();
                if (null == entry.getValue()) {
                    continue;
                }
                TermsQueryBuilder termsQueryBuilder = null;
                if(entry.getValue().getClass()==ArrayList.class){
                    log.debug("mapKey="+mapKey+",entry.getValue()="+entry.getValue());
                    termsQueryBuilder = QueryBuilders.termsQuery(mapKey, (ArrayList)entry.getValue());
                }else{
                    String mapValue = entry.getValue().toString();
                    termsQueryBuilder = QueryBuilders.termsQuery(mapKey, mapValue);

                }
                list.add(termsQueryBuilder);
            }
        }

        for (TermsQueryBuilder termsQueryBuilder : list) {
            boolQueryBuilder = boolQueryBuilder.must(termsQueryBuilder);
        }

        if (timeInfo != null && StringUtils.isNotEmpty(timeInfo.getStartTime()) && StringUtils.isNotEmpty(timeInfo.getEndTime())) {
            //范围查询 使用rangeQuery
            boolQueryBuilder.must(QueryBuilders.rangeQuery(timeInfo.getFieldName()).gte(timeInfo.getStartTime())
                    .lt(timeInfo.getEndTime()));
        } else if (timeInfo != null && StringUtils.isNotEmpty(timeInfo.getStartTime())) {
            boolQueryBuilder.must(QueryBuilders.rangeQuery(timeInfo.getFieldName()).gte(timeInfo.getStartTime()));
        } else if (timeInfo != null && StringUtils.isNotEmpty(timeInfo.getEndTime())) {
            boolQueryBuilder.must(QueryBuilders.rangeQuery(timeInfo.getFieldName()).lt(timeInfo.getEndTime()));
        }

        // The blank check ignores whitespace, so input made only of spaces adds no clause. The
        // text is wrapped in asterisks and run as a query_string query over the index's default
        // fields, e.g. abc becomes *abc*. Characters with query_string meaning, such as a colon or
        // AND, keep that meaning.
        if(StringUtils.isNotBlank(fuzzySearchStr)){
            boolQueryBuilder.must(QueryBuilders.queryStringQuery("*" + fuzzySearchStr + "*"));
        }

        builder.query(boolQueryBuilder);
        String rootGroupKey = "resourceSpecGroup";
        TermsAggregationBuilder projectGroupTerm = AggregationBuilders.terms(rootGroupKey).field("resourceSpecId");
        builder.aggregation(projectGroupTerm);
        countRequest.source(builder);
        // The count API returns only the number of matches, with no hits.
        CountResponse countResponse = client.count(countRequest, RequestOptions.DEFAULT);
        long count = countResponse.getCount();
        return count;
    }

    /*
     * 按照组进行分组，并求count值
     *
     * @return null为异常
     */
    private List<Map> countAndGroup(String index, Map<String, Object> hashMap,
                          String groupField, TimeInfo timeInfo, String fuzzySearchStr) throws Exception{
        try {

            // Filters the same way countSearch does, then adds a terms aggregation on groupField.
            // Each bucket becomes a map whose name is the bucket key as a string and whose count
            // is its document count.
            SearchRequest searchRequest = new SearchRequest(new String[] {index});

            SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
            BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();

            List<TermsQueryBuilder> list = new ArrayList<>();

            if (hashMap != null && !hashMap.isEmpty()) {
                Iterator iter = hashMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String mapKey = (String) entry.getKey();
                    if (null == entry.getValue()) {
                        continue;
                    }
				TermsQueryBuilder termsQueryBuilder = null;
				if(entry.getValue().getClass()==ArrayList.class){
	              log.debug("mapKey="+mapKey+",entry.getValue()="+entry.getValue());
					  termsQueryBuilder = QueryBuilders.termsQuery(mapKey, (ArrayList)entry.getValue());
				    }else{
					  String mapValue = entry.getValue().toString();
					  termsQueryBuilder = QueryBuilders.termsQuery(mapKey, mapValue);
				   }
                    list.add(termsQueryBuilder);
                }
            }

            for (TermsQueryBuilder termsQueryBuilder : list) {
                boolQueryBuilder = boolQueryBuilder.must(termsQueryBuilder);
            }

            if(timeInfo != null && StringUtils.isNotEmpty(timeInfo.getStartTime()) && StringUtils.isNotEmpty(timeInfo.getEndTime())){
                boolQueryBuilder.must(QueryBuilders.rangeQuery(timeInfo.getFieldName())
                        .gte(timeInfo.getStartTime())
                        .lt(timeInfo.getEndTime()));
            }else if(timeInfo != null && StringUtils.isNotEmpty(timeInfo.getStartTime())){
                boolQueryBuilder.must(QueryBuilders.rangeQuery(timeInfo.getFieldName())
                        .gte(timeInfo.getStartTime()));
            }else if(timeInfo != null && StringUtils.isNotEmpty(timeInfo.getEndTime())){
                boolQueryBuilder.must(QueryBuilders.rangeQuery(timeInfo.getFieldName()).lt(timeInfo.getEndTime()));
            }

            if(StringUtils.isNotBlank(fuzzySearchStr)){
                boolQueryBuilder.must(QueryBuilders.queryStringQuery("*" + fuzzySearchStr + "*"));
            }

            sourceBuilder.query(boolQueryBuilder);
            //searchSourceBuilder 分组
            //以groupField + "group"为名称，根据groupField进行分组
            TermsAggregationBuilder aggregation = AggregationBuilders.terms(groupField +"group").field(groupField);
            //将分组加入到查询条件中
            sourceBuilder.aggregation(aggregation);
            //将builder 加入到查询
            searchRequest.source(sourceBuilder);

            SearchResponse searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);
            List<Map> result = new ArrayList<>();

            // A non-OK status yields an empty list, which differs from the null returned when an
            // exception is caught.
            if (RestStatus.OK.equals(searchResponse.status())) {
                //得到返回的数据
                Aggregations aggregations = searchResponse.getAggregations();
                //通过定义的聚合名称来获取分组结果
                Terms groupAggregation = aggregations.get(groupField + "group");
                // The aggregation is named groupField plus group, e.g. resourceSpecId gives
                // resourceSpecIdgroup, and it must be read back under that same name. No size is
                // set, so Elasticsearch returns its default of the ten largest buckets, ordered by
                // document count.
                for (Terms.Bucket buck : groupAggregation.getBuckets()) {
                    Map map = new HashMap();
                    map.put("name",buck.getKeyAsString());
                    map.put("count",buck.getDocCount());
                    result.add(map);

                }
            }
            return result;
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return null;
    }

    /**
     * Returns a map from group key to a map from hour-bucket key to document count, built from an
     * hourly date histogram on eventTime. When groupField is set, the histogram is nested under a
     * terms aggregation on that field; otherwise the single histogram is stored under the key
     * eventData. Any exception is logged and gives null.
     */
    @Override
    public Map countAndGroupWhitEventTime(String index, Map<String, Object> hashMap,
                                                            String groupField, TimeInfo timeInfo,String fuzzySearchStr) throws Exception{
        try {

            SearchRequest searchRequest = new SearchRequest(new String[] {index});

            SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
            BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();

            List<TermsQueryBuilder> list = new ArrayList<>();

            if (hashMap != null && !hashMap.isEmpty()) {
                Iterator iter = hashMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String mapKey = (String) entry.getKey();
                    if (null == entry.getValue()) {
                        continue;
                    }
				TermsQueryBuilder termsQueryBuilder = null;
				if(entry.getValue().getClass()==ArrayList.class){
	       log.debug("mapKey="+mapKey+",entry.getValue()="+entry.getValue());
					  termsQueryBuilder = QueryBuilders.termsQuery(mapKey, (ArrayList)entry.getValue());
				   }else{
					  String mapValue = entry.getValue().toString();
					  termsQueryBuilder = QueryBuilders.termsQuery(mapKey, mapValue);

				   }
                    list.add(termsQueryBuilder);
                }
            }

            for (TermsQueryBuilder termsQueryBuilder : list) {
                boolQueryBuilder = boolQueryBuilder.must(termsQueryBuilder);
            }

            if(timeInfo != null && StringUtils.isNotEmpty(timeInfo.getStartTime()) && StringUtils.isNotEmpty(timeInfo.getEndTime())){
                boolQueryBuilder.must(QueryBuilders.rangeQuery(timeInfo.getFieldName())
                        .gte(timeInfo.getStartTime())
                        .lt(timeInfo.getEndTime()));
            }else if(timeInfo != null && StringUtils.isNotEmpty(timeInfo.getStartTime())){
                boolQueryBuilder.must(QueryBuilders.rangeQuery(timeInfo.getFieldName())
                        .gte(timeInfo.getStartTime()));
            }else if(timeInfo != null && StringUtils.isNotEmpty(timeInfo.getEndTime())){
                boolQueryBuilder.must(QueryBuilders.rangeQuery(timeInfo.getFieldName()).lt(timeInfo.getEndTime()));
            }

            if(StringUtils.isNotBlank(fuzzySearchStr)){
                boolQueryBuilder.must(QueryBuilders.queryStringQuery("*" + fuzzySearchStr + "*"));
            }

            sourceBuilder.query(boolQueryBuilder);

            List<BucketOrder> orders = new ArrayList<>();
            orders.add(BucketOrder.key(false));
            orders.add(BucketOrder.count(false));

            // 按eventTime每小时分桶统计
            DateHistogramAggregationBuilder timeFieldBuilder = AggregationBuilders.dateHistogram("groupDate").field("eventTime")
                    .dateHistogramInterval(DateHistogramInterval.hours(1));
            // The terms size of 12 keeps at most the 12 largest groups. The source-level size(12)
            // sets how many hits come back alongside the aggregations.
            if(!StringUtils.isEmpty(groupField)) {
                TermsAggregationBuilder aggregation = AggregationBuilders.terms(groupField).field(groupField);
                aggregation.subAggregation(timeFieldBuilder).size(12).order();
                sourceBuilder.aggregation(aggregation).size(12);
            } else {
                sourceBuilder.aggregation(timeFieldBuilder).size(12);
            }

            searchRequest.source(sourceBuilder);

            SearchResponse searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);
            // The outer key is the group key; the inner key is the hour bucket's key string,
            // mapped to its document count. A non-OK status leaves the map empty.
            Map<String, Map<String, Long>> buckets = new HashMap<>();

            //得到各单元返回的结果
            if (RestStatus.OK.equals(searchResponse.status())) {
                //得到返回的数据
                Aggregations aggregations = searchResponse.getAggregations();
                if(!StringUtils.isEmpty(groupField)) {
                    // The cast to ParsedStringTerms requires groupField to be a string or keyword
                    // field. Other field types parse to other classes, and the resulting
                    // ClassCastException ends in the catch, which returns null.
                    ParsedStringTerms groupTerms = aggregations.get(groupField);
                    for (Terms.Bucket groupBucket : groupTerms.getBuckets()) {
                        // Each group bucket carries its own groupDate histogram, so these counts
                        // are per hour within that group only.
                        ParsedDateHistogram agg = groupBucket.getAggregations().get("groupDate");
                        Map<String, Long> hourCounts = new HashMap<>();
                        for (Histogram.Bucket entry : agg.getBuckets()) {
                            hourCounts.put(entry.getKeyAsString(), entry.getDocCount());
                        }
                        buckets.put(groupBucket.getKeyAsString(), hourCounts);
                    }
                } else {
                    // The eventData key is set inside the loop, so when there are no histogram
                    // buckets the returned map stays empty rather than holding an empty eventData
                    // entry.
                    ParsedDateHistogram agg = aggregations.get("groupDate");
                    Map<String, Long> hourCounts = new HashMap<>();
                    for (Histogram.Bucket entry: agg.getBuckets()) {
                        hourCounts.put(entry.getKeyAsString(), entry.getDocCount());
                        buckets.put("eventData", hourCounts);
                    }
                }
            }
            return buckets;
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return null;
    }
}
