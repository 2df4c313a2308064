/*
 * Integration tests that start the application on a random port against an embedded single-node
 * Elasticsearch cluster and exercise it both over HTTP (/es/execute, /es/countSearch) and through
 * the autowired services. The cluster is built before the Spring context exists so that es.server
 * can point at it. Three event documents are indexed into "events" once before any test runs, and
 * the read-only tests all assume exactly those three documents. Export tests start an export that
 * finishes in the background, poll the returned log's status, then read the CSV that the storage
 * service wrote. PER_CLASS lifecycle lets the non-static @BeforeAll use the autowired template.
 */
package com.ai.bss.es.esmanage;

import com.ai.abc.jpa.elastic.model.ElasticPage;
import com.ai.abc.jpa.elastic.model.PageInfo;
import com.ai.abc.jpa.elastic.service.ElasticEntityService;
import com.ai.abc.jpa.elastic.service.impl.ElasticEntityServiceImpl;
import com.ai.bss.archive.model.ArchiveLog;
import com.ai.bss.business.spec.model.ExportLog;
import com.ai.bss.components.minio.service.MinioService;
import com.ai.bss.es.esmanage.service.EsService;
import com.ai.bss.es.esmanage.utils.RequestEntity;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import com.sun.net.httpserver.HttpServer;
import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * RANDOM_PORT starts a real server, and TestRestTemplate resolves the relative paths used in
 * post() against it.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class EsManageApplicationTests {

    private static final ElasticsearchClusterRunner runner = new ElasticsearchClusterRunner();
    /**
     * Must equal the HTTP port the runner gives its single node when baseHttpPort is 9250;
     * changing either value means changing the other.
     */
    private static final String ES_SERVER = "http://localhost:9251";
    /**
     * Fixture rows: seq 1 to 3, messageType alarm, alarm, info, and eventTime 10:15, 10:45 and
     * 11:05 on one day, so two fall in the 10:00 hour and one in the 11:00 hour; most assertions
     * below are derived from these values.
     */
    private static final String[] EVENTS = {
            "{\"terminalEventId\":\"e1\",\"resourceId\":\"d1\",\"messageType\":\"alarm\",\"seq\":1,\"eventTime\":\"2026-12-01T10:15:00Z\",\"create_date\":\"2026-12-01T10:15:00Z\"}",
            "{\"terminalEventId\":\"e2\",\"resourceId\":\"d2\",\"messageType\":\"alarm\",\"seq\":2,\"eventTime\":\"2026-12-01T10:45:00Z\",\"create_date\":\"2026-12-01T10:45:00Z\"}",
            "{\"terminalEventId\":\"e3\",\"resourceId\":\"d3\",\"messageType\":\"info\",\"seq\":3,\"eventTime\":\"2026-12-01T11:05:00Z\",\"create_date\":\"2026-12-01T11:05:00Z\"}"};

    @Autowired
    private TestRestTemplate restTemplate;
    @Autowired
    private EsService esService;
    @Autowired
    private ElasticEntityService elasticEntityService;
    @Autowired
    private MinioService minioService;
    @Value("${myminio.bucketExportFile}")
    private String exportFileBucket;

    @DynamicPropertySource
    static void elasticsearch(DynamicPropertyRegistry registry) throws IOException {
        // Data lives in a fresh temp directory, so no index survives from an earlier run.
        runner.build(ElasticsearchClusterRunner.newConfigs().numOfNode(1).baseHttpPort(9250).clusterName("es-manage-test")
                .basePath(Files.createTempDirectory("es").toString()));
        // Blocks until the cluster can serve requests, before the application is given its
        // address.
        runner.ensureYellow();
        registry.add("es.server", () -> ES_SERVER);
    }

    @BeforeAll
    void saveEvents() {
        for (String event : EVENTS) {
            // Indexes through the application's own SAVE route rather than the runner, so the
            // saved documents have whatever shape the application writes.
            post("/es/execute", "methods", "SAVE", "tableName", "events", "entity", event);
        }
        // Makes the new documents visible to search at once; without it the first queries could
        // see fewer than three hits.
        runner.refresh();
    }

    @AfterAll
    void stopElasticsearch() throws IOException {
        runner.close();
        // Deletes the cluster's data directory after the nodes are closed.
        runner.clean();
    }

    @Test
    void saveIndexesTheEntity() {
        // Uses its own "saved" index so the "events" totals stay at three.
        JSONObject answer = post("/es/execute", "methods", "SAVE", "tableName", "saved", "entity", EVENTS[0]);
        runner.refresh();
        assertEquals("0", answer.getString("resultCode"));
        // Exactly one hit only because the other writes to "saved" in this class fail before
        // indexing.
        assertEquals(1, runner.count("saved").getHits().getTotalHits().value);
    }

    @Test
    void saveSendsBasicCredentialsAndFailsWhenTheServerIsUnreachable() throws IOException {
        AtomicReference<String> authorization = new AtomicReference<>();
        // Port 0 picks a free port; the handler records the Authorization header and answers 401
        // with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            authorization.set(exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.sendResponseHeaders(401, -1);
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort();
        ElasticEntityServiceImpl secured = new ElasticEntityServiceImpl();
        secured.initServer(url, "elastic", "secret");
        // The 401 reply must surface as a RuntimeException.
        assertThrows(RuntimeException.class, () -> secured.purePersist("saved", "", EVENTS[0]));
        // The header must be the Basic form of the user and password passed to initServer.
        assertEquals("Basic ZWxhc3RpYzpzZWNyZXQ=", authorization.get());
        // After stopping, nothing listens at url, so the next call fails at connection level and
        // must surface as UncheckedIOException.
        server.stop(0);
        ElasticEntityServiceImpl unreachable = new ElasticEntityServiceImpl();
        // The one-argument initServer sets no credentials.
        unreachable.initServer(url);
        assertThrows(UncheckedIOException.class, () -> unreachable.purePersist("saved", "", EVENTS[0]));
    }

    @Test
    void searchFiltersSortsAscAndPages() {
        // The alarm filter matches seq 1 and 2; sorted ascending with pageSize 1 and startNumber
        // 1, only seq 2 comes back, while totalResultNumber still counts both matches.
        JSONObject answer = post("/es/execute", "tableName", "events", "entity", "{\"messageType.keyword\":\"alarm\"}",
                "sortFieldName", "seq", "sortType", "ASC", "pageSize", 1, "startNumber", 1);
        assertEquals(2, answer.getIntValue("totalResultNumber"));
        assertEquals(List.of(2), seqs(answer));
    }

    @Test
    void searchFiltersByArrayOfValues() {
        // An array value matches any listed value: d1 and d3 give seq 1 and 3.
        JSONObject answer = post("/es/execute", "tableName", "events", "entity", "{\"resourceId.keyword\":[\"d1\",\"d3\"]}",
                "sortFieldName", "seq", "sortType", "ASC");
        assertEquals(List.of(1, 3), seqs(answer));
    }

    @Test
    void searchTimeRangeWithOnlyStartOrOnlyEnd() {
        // From 10:30 only 10:45 and 11:05 match, giving 2; up to 10:45 only 10:15 matches, so the
        // document exactly at endTime is not counted.
        JSONObject fromStart = post("/es/execute", "tableName", "events", "timeFieldName", "eventTime",
                "startTime", "2026-12-01T10:30:00Z");
        JSONObject toEnd = post("/es/execute", "tableName", "events", "timeFieldName", "eventTime",
                "endTime", "2026-12-01T10:45:00Z");
        assertEquals(2, fromStart.getIntValue("totalResultNumber"));
        assertEquals(1, toEnd.getIntValue("totalResultNumber"));
    }

    @Test
    void searchWithEmptyEntitySortsDescending() {
        // An empty entity string applies no filter, so all three come back in seq order 3, 2, 1.
        JSONObject answer = post("/es/execute", "tableName", "events", "entity", "", "sortFieldName", "seq", "sortType", "DESC");
        assertEquals(3, answer.getIntValue("totalResultNumber"));
        assertEquals(List.of(3, 2, 1), seqs(answer));
    }

    @Test
    void countOnBothRoutes() {
        String alarms = "{\"messageType.keyword\":\"alarm\"}";
        assertEquals(2, post("/es/execute", "methods", "COUNT", "tableName", "events", "entity", alarms).getIntValue("result"));
        assertEquals(2, post("/es/countSearch", "tableName", "events", "entity", alarms).getIntValue("result"));
    }

    @Test
    void countAndGroup() throws Exception {
        // Groups come back as name/count pairs, alarm (2) before info (1).
        JSONArray groups = post("/es/execute", "methods", "COUNTANDGROUP", "tableName", "events", "groupField", "messageType.keyword")
                .getJSONArray("result");
        assertEquals(JSONArray.parseArray("[{\"name\":\"alarm\",\"count\":2},{\"name\":\"info\",\"count\":1}]"), groups);
        // Called directly with "e2" as the last argument, only one alarm document is counted, and
        // the count is a Long.
        assertEquals(List.of(Map.of("name", "alarm", "count", 1L)),
                elasticEntityService.countAndSearch("events", null, "messageType.keyword", null, "e2"));
    }

    @Test
    void countByTimePerHourAndPerGroupField() throws Exception {
        // Without groupField, counts are hourly buckets under "eventData": 10:15 and 10:45 give 2
        // at 10:00, and 11:05 gives 1 at 11:00.
        JSONObject perHour = post("/es/execute", "methods", "COUNT_BY_TIME", "tableName", "events").getJSONObject("result");
        JSONObject perGroup = post("/es/execute", "methods", "COUNT_BY_TIME", "tableName", "events", "groupField", "messageType.keyword")
                .getJSONObject("result");
        assertEquals(JSONObject.parseObject("{\"eventData\":{\"2026-12-01T10:00:00.000Z\":2,\"2026-12-01T11:00:00.000Z\":1}}"), perHour);
        assertEquals(JSONObject.parseObject("{\"alarm\":{\"2026-12-01T10:00:00.000Z\":2},\"info\":{\"2026-12-01T11:00:00.000Z\":1}}"), perGroup);
        // With "e3" as the last argument, only the 11:05 document is counted, leaving just the
        // 11:00 bucket.
        assertEquals(Map.of("eventData", Map.of("2026-12-01T11:00:00.000Z", 1L)),
                elasticEntityService.countAndGroupWhitEventTime("events", null, null, null, "e3"));
    }

    @Test
    void exportWithArchiveLogStoresTheHits() throws Exception {
        // The log object is returned before the export finishes, so its status is polled rather
        // than read directly.
        ArchiveLog archiveLog = (ArchiveLog) esService.findEsEntityDataListUpladMino(exportRequest("events", "archive"), "csv", new ArchiveLog());
        assertEquals("1", waitFor(archiveLog::getArchiveStatus));
        String file = storedFile(archiveLog.getArchiveFileUrl());
        // The header row starts with the documents' field names in their stored order.
        assertTrue(file.startsWith("terminalEventId,resourceId,"));
        assertTrue(file.contains("e1,d1,") && file.contains("e2,d2,") && file.contains("e3,d3,"));
    }

    @Test
    void exportWithExportLogStoresTheHits() throws Exception {
        RequestEntity request = exportRequest("events", "export");
        request.setEntity("{\"messageType.keyword\":\"info\"}");
        ExportLog exportLog = (ExportLog) esService.findEsEntityDataListUpladMino(request, "csv", new ExportLog());
        assertEquals("1", waitFor(exportLog::getExportStatus));
        String file = storedFile(exportLog.getExportFileUrl());
        assertTrue(file.contains("e3,d3,") && !file.contains("e1,d1,"));
    }

    @Test
    void exportWhoseSearchFailsMarksTheLog() throws Exception {
        // A search on an index that does not exist must set status "-1" and put the Elasticsearch
        // error name in the remarks.
        ExportLog exportLog = (ExportLog) esService.findEsEntityDataListUpladMino(exportRequest("missing", "failed"), "csv", new ExportLog());
        assertEquals("-1", waitFor(exportLog::getExportStatus));
        assertTrue(exportLog.getRemarks().contains("index_not_found_exception"));
    }

    @Test
    void findEntityOnCreateDate() {
        // Re-points the shared service bean at the test cluster; other tests use the same bean
        // afterwards.
        elasticEntityService.initServer(ES_SERVER);
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageSize(10);
        // Filters on create_date: from 10:30 with no end, only the alarm at 10:45 (e2) remains.
        ElasticPage<JSONObject> page = elasticEntityService.findEntity("events", Map.of("messageType.keyword", "alarm"),
                "2026-12-01T10:30:00Z", null, pageInfo);
        assertEquals(1, page.getTotalSize());
        assertEquals("e2", ((JSONObject) page.getResults().get(0)).getString("terminalEventId"));
    }

    /**
     * Times use the "yyyy-MM-dd HH:mm:ss" form, not the ISO form the search routes take. The range
     * spans the day before and the day after the events, so all three fall inside it.
     */
    private RequestEntity exportRequest(String tableName, String fileName) {
        RequestEntity request = new RequestEntity();
        request.setTableName(tableName);
        request.setFileName(fileName);
        request.setTimeFieldName("eventTime");
        request.setStartTime("2026-11-30 00:00:00");
        request.setEndTime("2026-12-02 23:59:59");
        return request;
    }

    private String storedFile(String logFileUrl) throws IOException {
        // The stored object name is the last path segment of the URL on the log; the storage
        // service maps it back to a file URI in the export bucket.
        String name = logFileUrl.substring(logFileUrl.lastIndexOf('/') + 1);
        return Files.readString(Paths.get(URI.create(minioService.getObjectUrl(exportFileBucket, name))));
    }

    private static String waitFor(Supplier<String> status) throws InterruptedException {
        // Polls every 100 ms up to 300 times, about 30 seconds, and returns null if the status
        // never appears, which then fails the caller's assertEquals.
        for (int i = 0; i < 300 && status.get() == null; i++) {
            Thread.sleep(100);
        }
        return status.get();
    }

    private static List<Integer> seqs(JSONObject answer) {
        // Keeps the hits' order, so the sort assertions can compare lists directly.
        return answer.getJSONArray("result").stream().map(hit -> ((JSONObject) hit).getInteger("seq")).toList();
    }

    private JSONObject post(String path, Object... keyValues) {
        JSONObject body = new JSONObject();
        // Arguments alternate key then value; an odd count throws ArrayIndexOutOfBoundsException,
        // and a non-String key throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.put((String) keyValues[i], keyValues[i + 1]);
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Integer values stay JSON numbers in the body; the reply is read as text and parsed with
        // fastjson.
        return JSONObject.parseObject(restTemplate.postForObject(path, new HttpEntity<>(body.toJSONString(), headers), String.class));
    }
}
