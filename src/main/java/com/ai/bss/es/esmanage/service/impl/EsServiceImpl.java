/*
 * Turns a generic RequestEntity into calls on the injected ElasticEntityService for saving, paged
 * search, counting and grouping, and export to an object-storage bucket. executeEsEntity routes on
 * the request's method string to saveEsEntity, countSearch or findEsEntityList. Each search path
 * first parses the JSON entity string into a field-filter map and builds a TimeInfo, and the list
 * paths also build a PageInfo and a sort map. Each backend call goes through
 * getElasticEntityService, which reinitialises the one shared injected client with the configured
 * server and credentials before use. The export path saves an archive or export log carrying the
 * future file URL, returns that log at once, and leaves the query and upload to a shared thread
 * pool.
 */
package com.ai.bss.es.esmanage.service.impl;

import com.ai.abc.jpa.elastic.model.ElasticPage;
import com.ai.abc.jpa.elastic.model.PageInfo;
import com.ai.abc.jpa.elastic.model.TimeInfo;
import com.ai.abc.jpa.elastic.service.ElasticEntityService;
import com.ai.abc.util.datatype.TimestampUtils;
import com.ai.bss.archive.model.ArchiveLog;
import com.ai.bss.archive.service.ArchiveLogService;
import com.ai.bss.business.spec.model.ExportLog;
import com.ai.bss.business.spec.service.BusinessExportLogService;
import com.ai.bss.es.esmanage.service.EsService;
import com.ai.bss.es.esmanage.utils.RequestEntity;
import com.ai.bss.es.esmanage.utils.EsResponseResult;
import com.ai.bss.infrastructure.util.DateUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class EsServiceImpl implements EsService {
    private static final Logger log = LoggerFactory.getLogger(EsServiceImpl.class);
    /**
     * Server address and credentials passed to initServer before every backend call; a missing
     * property yields the literal text Empty rather than null.
     */
    @Value("${es.server:Empty}")
    String esServer;
    @Value("${es.server.username:Empty}")
    String userName;
    @Value("${es.server.password:Empty}")
    String password;
    /**
     * Bucket, host and port used both as the upload target and to build the file URL stored on the
     * archive or export log.
     */
    @Value("${myminio.bucketExportFile:Empty}")
    private String exportFilebucket;



    @Value("${minio.endpoint:Empty}")
    private String minioHost;

    @Value("${minio.port:Empty}")
    private String minioPort;

    /**
     * One pool of 20 threads shared by all export requests to this bean; exports beyond 20 running
     * at once wait in the pool's queue.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(20);
    @Autowired
    ArchiveLogService archiveLogService;

    @Autowired
    BusinessExportLogService businessExportLogService;
    @Autowired
    ElasticEntityService elasticEntityService;


    /**
     * Calls initServer on the shared client every time, so each operation uses the current
     * esServer, userName and password values.
     */
    private ElasticEntityService getElasticEntityService() {
        log.debug("esServer:" + esServer);
        elasticEntityService.initServer(esServer, userName, password);
        return elasticEntityService;
    }

    /**
     * Returns null for a null request; otherwise the methods string picks the operation, and any
     * value other than the four named ones, including null, falls through to a paged list search.
     */
    @Override
    public EsResponseResult executeEsEntity(RequestEntity requestEntity) throws Exception {
        if (requestEntity == null) {
            return null;
        }
        String methods = requestEntity.getMethods();

        if ("SAVE".equals(methods)) {
            saveEsEntity(requestEntity);
            return EsResponseResult.sucess();
        } else if ("COUNT".equals(methods)) {
            return countSearch(requestEntity, null, methods);
        } else if ("COUNTANDGROUP".equals(methods)) {
            // COUNTANDGROUP and COUNT_BY_TIME both reach countSearch, which then picks the backend
            // call from methods.
            return countSearch(requestEntity, "GROUP", methods);
        } else if ("COUNT_BY_TIME".equals(methods)) {
            return countSearch(requestEntity, "GROUP", methods);
        } else {
            return findEsEntityList(requestEntity);
        }
    }

    @Override
    public void saveEsEntity(RequestEntity requestEntity) {
        // The entity string is stored as given under the table name used as index name, with an
        // empty id passed to the backend.
        getElasticEntityService().purePersist(requestEntity.getTableName(), "", requestEntity.getEntity());
    }

    @Override
    public EsResponseResult findEsEntityList(RequestEntity requestEntity) throws IOException {
        PageInfo pageInfo = new PageInfo();
        // startNumber is a page index, not a row offset: startNumber 2 with pageSize 10 gives
        // startNum 20, and a missing startNumber starts at row 0.
        int pageSize = requestEntity.getPageSize() == null ? 10 : requestEntity.getPageSize();//每页显示多少行
        int startNum = requestEntity.getStartNumber() == null ? 0 : requestEntity.getStartNumber() * pageSize;//从第几条记录开始

        pageInfo.setStartNumber(startNum);
        pageInfo.setPageSize(pageSize);

        Map entityMap = null;
        //处理条件
        if (!StringUtils.isEmpty(requestEntity.getEntity())) {
            String entityStr = requestEntity.getEntity();
            entityMap = JSONObject.parseObject(entityStr, new TypeReference<Map<String, Object>>() {
            });
        }

        Map fieldMap = null;
        if (entityMap != null && !entityMap.isEmpty()) {
            fieldMap = new HashMap<>();
            Iterator<Map.Entry<String, Object>> iterator = entityMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String entityKey = entry.getKey();
                if (entry.getValue() != null) {
                    // The class check is exact: a JSONArray value becomes a list of strings and
                    // any other non-null value becomes its toString text; null values are dropped
                    // from the filter.
                    if (entry.getValue().getClass() == JSONArray.class) {
                        fieldMap.put(entityKey, JSONArrayToArrayList((JSONArray) entry.getValue()));
                    } else {
                        String mapValue = entry.getValue().toString();
                        fieldMap.put(entityKey, mapValue);
                    }
                }
            }
        }

        // The sort map stays empty unless a sort field name is given; sortType is copied as is and
        // may be null.
        Map sortMap = new HashMap();
        if (!StringUtils.isEmpty(requestEntity.getSortFieldName())) {
            sortMap.put("sortFieldName", requestEntity.getSortFieldName());
            sortMap.put("sortType", requestEntity.getSortType());
        }

        // Start and end times are passed through as the raw request strings here, unlike the
        // export path, which converts them to epoch milliseconds.
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setStartTime(requestEntity.getStartTime());
        timeInfo.setEndTime(requestEntity.getEndTime());
        timeInfo.setFieldName(requestEntity.getTimeFieldName());

        log.debug("es-server: " + esServer);
        ElasticPage elasticPage = getElasticEntityService().findEntity(requestEntity.getTableName(), fieldMap, timeInfo, pageInfo, sortMap);
        // A null page from the backend is returned as null; otherwise the response carries the
        // total hit count and the current page's results.
        if (elasticPage == null) {
            return null;
        } else {
            return EsResponseResult.sucess(elasticPage.getTotalSize(), elasticPage.getResults());
        }

    }


    @Override
    public Object findEsEntityDataListUpladMino(RequestEntity requestEntity,  String fileType,Object archiveOrExportLog) {
        PageInfo pageInfo = new PageInfo();
        // Export pages default to 10000 rows against 10 for list searches; startNumber is again a
        // page index multiplied by the page size.
        int pageSize = requestEntity.getPageSize() == null ? 10000 : requestEntity.getPageSize();//每页显示多少行
        int startNum = requestEntity.getStartNumber() == null ? 0 : requestEntity.getStartNumber() * pageSize;//从第几条记录开始
        String fileName = requestEntity.getFileName();
        pageInfo.setStartNumber(startNum);
        pageInfo.setPageSize(pageSize);

        Map entityMap = null;
        //处理条件
        if (!StringUtils.isEmpty(requestEntity.getEntity())) {
            String entityStr = requestEntity.getEntity();
            entityMap = JSONObject.parseObject(entityStr, new TypeReference<Map<String, Object>>() {
            });
        }

        Map fieldMap = null;
        if (entityMap != null && !entityMap.isEmpty()) {
            fieldMap = new HashMap<>();
            Iterator<Map.Entry<String, Object>> iterator = entityMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String entityKey = entry.getKey();
                if (entry.getValue() != null) {
                    if (entry.getValue().getClass() == JSONArray.class) {
                        fieldMap.put(entityKey, JSONArrayToArrayList((JSONArray) entry.getValue()));
                    } else {
                        String mapValue = entry.getValue().toString();
                        fieldMap.put(entityKey, mapValue);
                    }
                }
            }
        }

        Map sortMap = new HashMap();
        if (!StringUtils.isEmpty(requestEntity.getSortFieldName())) {
            sortMap.put("sortFieldName", requestEntity.getSortFieldName());
            sortMap.put("sortType", requestEntity.getSortType());
        }

        TimeInfo timeInfo = new TimeInfo();
        // Both times are parsed as date-time strings and stored as epoch-millisecond text, for
        // example a parsed instant of 1000 ms becomes "1000".
        Timestamp ts = TimestampUtils.dateTimeStringToTimestamp(requestEntity.getStartTime());
        timeInfo.setStartTime(ts.getTime() + "");

        Timestamp te = TimestampUtils.dateTimeStringToTimestamp(requestEntity.getEndTime());
        timeInfo.setEndTime(te.getTime() + "");
        timeInfo.setFieldName(requestEntity.getTimeFieldName());


        log.debug("es-server: " + esServer);
        final String SPLIT_CHAR = "_";
        final String SPLIT_URL = "/";
        // The name gets a timestamp suffix and the file type as extension: table orders, no file
        // name and type csv give orders_<yyyyMMddHHmmss>.csv.
        if (org.apache.commons.lang.StringUtils.isEmpty(fileName)) {
            fileName = requestEntity.getTableName() + SPLIT_CHAR + DateUtils.getCurFullDateString("yyyyMMddHHmmss") + "." + fileType;
        } else {
            fileName = fileName + SPLIT_CHAR + DateUtils.getCurFullDateString("yyyyMMddHHmmss") + "." + fileType;
        }
        // The URL is host:port/bucket/fileName, built before any upload so it can be stored on the
        // log in advance.
        StringBuffer minioFileUrl = new StringBuffer().append(minioHost).append(":").append(minioPort)
                .append(SPLIT_URL).append(exportFilebucket).append(SPLIT_URL).append(fileName);


        // fieldMap and fileName are reassigned above, so final copies are needed for the anonymous
        // Runnable to capture them.
        final Map finalFieldMap = fieldMap;
        final String finalFileName = fileName;

        // The log kind is matched by exact class name, so a subclass of either log type, or any
        // other object, matches neither branch and null is returned with nothing submitted.
        String type = archiveOrExportLog.getClass().getTypeName();
        ArchiveLog archiveLog = null;
        ExportLog exportLog = null;
        if(type.equals("com.ai.bss.archive.model.ArchiveLog")){
            archiveLog =  (ArchiveLog)archiveOrExportLog;
            archiveLog.setArchiveFileUrl(minioFileUrl.toString());
            // The log is saved with the file URL before the upload starts, so the caller receives
            // it while the file may not exist yet.
            archiveLog = archiveLogService.saveArchiveLog(archiveLog);
            final ArchiveLog finalArchiveLog = archiveLog;
            // The query and upload run on the pool, and the saved log instance is passed on to
            // findEntityAndUploadMino.
            executorService.submit(new Runnable() {
                // SneakyThrows lets the checked IOException from findEntityAndUploadMino leave
                // run, which cannot declare it.
                @SneakyThrows
                @Override
                public void run() {
                    getElasticEntityService().findEntityAndUploadMino(exportFilebucket, requestEntity.getTableName(), finalFieldMap, timeInfo, pageInfo, sortMap, finalFileName,fileType, finalArchiveLog);

                }
            });
            // Returns the saved archive log at once; the submitted task is not awaited.
            return archiveLog;
        }else if(type.equals("com.ai.bss.business.spec.model.ExportLog")){
            exportLog =   (ExportLog)archiveOrExportLog;
            exportLog.setExportFileUrl(minioFileUrl.toString());
            exportLog = businessExportLogService.saveExportLog(exportLog);
            final  ExportLog finalExportLog = exportLog;
            executorService.submit(new Runnable() {
                @SneakyThrows
                @Override
                public void run() {
                    getElasticEntityService().findEntityAndUploadMino(exportFilebucket, requestEntity.getTableName(), finalFieldMap, timeInfo, pageInfo, sortMap, finalFileName,fileType, finalExportLog);
                }
            });
            return exportLog;
        }
        return null;
    }

    /**
     * Returns null for a null array; otherwise each element is converted with getString, keeping
     * the array's order.
     */
    private ArrayList<String> JSONArrayToArrayList(JSONArray jsonArray) {
        ArrayList<String> listdata = null;
        if (jsonArray != null) {
            listdata = new ArrayList<String>();
            for (int i = 0; i < jsonArray.size(); i++) {
                listdata.add(jsonArray.getString(i));
            }
        }
        return listdata;
    }

    private Object findEsEntity() {


        return null;
    }

    @Override
    public EsResponseResult countSearch(RequestEntity requestEntity, String group, String methods) throws Exception {
        Map entityMap = null;
        //处理条件
        if (!StringUtils.isEmpty(requestEntity.getEntity())) {
            String entityStr = requestEntity.getEntity();
            entityMap = JSONObject.parseObject(entityStr, new TypeReference<Map<String, Object>>() {
            });
        }

        Map fieldMap = null;
        if (entityMap != null && !entityMap.isEmpty()) {
            fieldMap = new HashMap<>();
            Iterator<Map.Entry<String, Object>> iterator = entityMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String entityKey = entry.getKey();
                if (entry.getValue() != null) {
                    if (entry.getValue().getClass() == JSONArray.class) {
                        fieldMap.put(entityKey, JSONArrayToArrayList((JSONArray) entry.getValue()));
                    } else {
                        String mapValue = entry.getValue().toString();
                        fieldMap.put(entityKey, mapValue);
                    }
                }
            }
        }


        // Times are passed as raw request strings, with the same field name used for the time
        // range.
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setStartTime(requestEntity.getStartTime());
        timeInfo.setEndTime(requestEntity.getEndTime());
        timeInfo.setFieldName(requestEntity.getTimeFieldName());

        // Each backend call gets a null fuzzy-search string; COUNT returns a single number,
        // COUNTANDGROUP a list of group maps, and COUNT_BY_TIME one map from the event-time
        // grouping call.
        if ("COUNT".equals(methods)) {
            Long count = getElasticEntityService().countSearch(requestEntity.getTableName(), fieldMap, timeInfo, null);
            return EsResponseResult.sucess(count);
        } else if ("COUNTANDGROUP".equals(methods)) {
            List<Map> groupMap = getElasticEntityService().countAndSearch(requestEntity.getTableName(), fieldMap, requestEntity.getGroupField(), timeInfo, null);
            return EsResponseResult.sucess(groupMap);
        } else if ("COUNT_BY_TIME".equals(methods)) {
            Map countMap = getElasticEntityService().countAndGroupWhitEventTime(requestEntity.getTableName(), fieldMap, requestEntity.getGroupField(), timeInfo, null);
            return EsResponseResult.sucess(countMap);
        } else {
            return EsResponseResult.sucess();
        }
    }

}
