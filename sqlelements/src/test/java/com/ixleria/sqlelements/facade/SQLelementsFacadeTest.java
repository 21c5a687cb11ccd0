/*
 * Checks the SQL Elements facades against a JDK HttpServer on a free local port, which stands in
 * for both the core services and the SQL Elements service. The server is started once for the
 * class and writes each request's query and body into requests, keyed by "METHOD path". It answers
 * from answers under the same key, with a 404 when no answer is set. It always answers the core
 * application lookup itself, pointing the facades at /se on the same server. Each test puts its
 * answers, calls a facade, then checks both the returned values and what the facade sent. The maps
 * are static and shared, so clear() empties them before every test.
 */
package com.ixleria.sqlelements.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixleria.core.rest.CoreRestClient;
import com.ixleria.sqlelements.facade.SQLelementsQueryFacade.GroupBy;
import com.ixleria.sqlelements.helpers.EncryptionHelper;
import com.ixleria.sqlelements.rest.alerts.AlertMetrics;
import com.ixleria.sqlelements.rest.alerts.SQLActionItemType;
import com.ixleria.sqlelements.rest.alerts.SQLRecommendation;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The facades' rules against a local server that plays the core services (to find the SQL
 * Elements service) and the SQL Elements service.
 */
public class SQLelementsFacadeTest {

    /**
     * Builds SQLelementsInstance objects from JSON and parses the request bodies the facades sent,
     * so tests can inspect them field by field.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Static so that one server, started in startServer and stopped in stopServer, serves every
     * test of the class.
     */
    private static HttpServer server;

    /** Answers by "METHOD path" (path without query). */
    private static final Map<String, String> answers = new HashMap<String, String>();

    /** Requests by "METHOD path": the query and the body received. */
    private static final Map<String, String[]> requests = new HashMap<String, String[]>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the next line reads the chosen port back to
        // build the base URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        final String base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            // The key leaves out the query, which is stored on its own; the same path with a
            // different query therefore shares one key.
            String key = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            try (InputStream in = exchange.getRequestBody()) {
                // A later request with the same key replaces the earlier record, so a test only
                // sees the last query and body sent to each path.
                requests.put(key, new String[] {exchange.getRequestURI().getQuery(), new String(in.readAllBytes(), StandardCharsets.UTF_8)});
            }
            // The application list is answered here rather than from answers, so clear() cannot
            // remove it. Its ServiceBaseUrl is base + "/se", which is why every SQL Elements key
            // in the tests starts with /se.
            String answer = key.equals("GET /core/v1/Applications/GetApplications")
                    ? "[{\"Id\":1,\"Abbreviation\":\"SQLelements\",\"ServiceBaseUrl\":\"" + base + "/se\"}]"
                    : answers.get(key);
            byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows. A missing answer gives 404
            // with no body. An answer of "" gives 200 with no body, which is what the PUT tests
            // use.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Set only after start, when the port is known; the core application path above starts
        // with /core to match this URL.
        System.setProperty(CoreRestClient.SERVICES_URL_SETTING, base + "/core");
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    @Before
    public void clear() {
        // Both maps are shared across tests; clearing them stops one test's answers or recorded
        // requests from reaching the next.
        answers.clear();
        requests.clear();
    }

    private static SQLelementsInstance instance(String name, String version) throws Exception {
        // Builds the instance through JSON; a null version is written as a JSON null, not the text
        // "null". For example, instance("SQL1", null) reads
        // {"SqlServerName":"SQL1","SqlVersion":null}.
        return MAPPER.readValue("{\"SqlServerName\":\"" + name + "\",\"SqlVersion\":" + (version == null ? "null" : "\"" + version + "\"") + "}",
                SQLelementsInstance.class);
    }

    /**
     * Keeps the list order, so a sort can be checked by comparing the names alone.
     */
    private static List<String> names(List<SQLelementsInstance> instances) {
        List<String> names = new ArrayList<String>();
        for (SQLelementsInstance instance : instances) {
            names.add(instance.getSqlServerName());
        }
        return names;
    }

    @Test
    public void instancesSortByNameIgnoringCaseAndByVersionNumberWithMissingVersionsLast() throws Exception {
        List<SQLelementsInstance> instances = new ArrayList<SQLelementsInstance>(Arrays.asList(
                instance("sql2", "10.50.1600.1"), instance("SQL1", null), instance("Sql3", "9.0.5000.0")));

        // Ignoring case gives SQL1, sql2, Sql3; a case-sensitive compare would give SQL1, Sql3,
        // sql2, because 'Q' sorts before 'q'.
        Collections.sort(instances, SQLelementsInstanceFacade.SQL_ELEMENTS_INSTANCE_NAME_COMPARATOR);
        assertEquals(Arrays.asList("SQL1", "sql2", "Sql3"), names(instances));

        // Ascending puts 9.0.5000.0 before 10.50.1600.1, comparing versions by number where a text
        // compare would put "10" first; SQL1, which has no version, goes last.
        Collections.sort(instances, SQLelementsInstanceFacade.SQL_ELEMENTS_INSTANCE_VERSION_STRING_COMPARATOR_ASC);
        assertEquals(Arrays.asList("Sql3", "sql2", "SQL1"), names(instances));

        // In descending order the instance without a version comes first, ahead of 10.50 and then
        // 9.0.
        Collections.sort(instances, SQLelementsInstanceFacade.SQL_ELEMENTS_INSTANCE_VERSION_STRING_COMPARATOR_DESC);
        assertEquals(Arrays.asList("SQL1", "sql2", "Sql3"), names(instances));
    }

    @Test
    public void ownerLocationAndVersionListsAreDistinctSortedAndWithoutBlanks() throws Exception {
        answers.put("GET /se/v1/Instances/GetSQLInstanceOwners",
                "[{\"Value\":\"bob\"},{\"Value\":null},{\"Value\":\"Alice\"},{\"Value\":\"bob\"},{\"Value\":\"\"}]");
        answers.put("GET /se/v1/Instances/GetSQLInstanceLocations", "[{\"Value\":\"Zurich\"},{\"Value\":\"\"},{\"Value\":\"athens\"}]");
        answers.put("GET /se/v1/Instances/GetSQLInstanceVersions", "[{\"Value\":\"13.0\"},{\"Value\":\"13.0\"}]");

        // The raw list has null, two "bob" and an empty value; the result keeps a single empty
        // entry at the front, then sorts the rest ignoring case.
        assertEquals(Arrays.asList("", "Alice", "bob"), SQLelementsInstanceFacade.getInstanceOwners(false));
        assertEquals("include_disabled=false", requests.get("GET /se/v1/Instances/GetSQLInstanceOwners")[0]);
        // Unlike getInstanceOwners, getAllOwners drops the empty entry.
        assertEquals(Arrays.asList("Alice", "bob"), SQLelementsInstanceFacade.getAllOwners());
        assertEquals(Arrays.asList("athens", "Zurich"), SQLelementsInstanceFacade.getAllLocations());
        assertEquals(Arrays.asList("13.0"), SQLelementsInstanceFacade.getInstanceVersions(true, false, true, false));
        // The four boolean arguments are sent in this query order: include_disabled, managed,
        // discovered, ignored.
        assertEquals("include_disabled=true&managed=false&discovered=true&ignored=false",
                requests.get("GET /se/v1/Instances/GetSQLInstanceVersions")[0]);
    }

    @Test
    public void discoveryScheduleReadsDataContractDateAndIsSentBack() throws Exception {
        Calendar runAt = Calendar.getInstance();
        runAt.set(2024, Calendar.MARCH, 5, 14, 30, 0);
        // Calendar.getInstance keeps the current milliseconds after set(), so they are zeroed to
        // make ms exact.
        runAt.set(Calendar.MILLISECOND, 0);
        long ms = runAt.getTimeInMillis();
        // The browser schedule's date carries a +0100 suffix and the network schedule's does not;
        // both use the same ms.
        answers.put("GET /se/v1/Config/Discovery/GetConfiguration", "{\"BrowserJobSchedule\":{\"RunAt\":\"/Date(" + ms + "+0100)/\",\"Days\":127},"
                + "\"NetworkJobSchedule\":{\"RunAt\":\"/Date(" + ms + ")/\",\"Days\":0},\"TcpProbeEnabled\":true,\"Ports\":[1433],\"IpRanges\":[]}");
        answers.put("PUT /se/v1/Config/Discovery/SetConfiguration", "");

        DiscoveryConfiguration configuration = DiscoveryConfigurationFacade.getDiscoveryConfiguration();
        // The hour is read in local time from the same instant that ms came from, so 14 shows that
        // the suffix did not shift the time.
        assertEquals(14, configuration.getBrowserJobSchedule().getHourOfDay());
        assertEquals(DiscoveryJobSchedule.DaysOfWeek.All.value(), configuration.getBrowserJobSchedule().getDays());
        assertTrue(configuration.isTcpProbeEnabled());

        configuration.setPorts(Arrays.asList(1433, 1434));
        DiscoveryConfigurationFacade.updateDiscoveryConfiguration(configuration);
        Map<?, ?> sent = MAPPER.readValue(requests.get("PUT /se/v1/Config/Discovery/SetConfiguration")[1], Map.class);
        // The schedule is sent back as a plain millisecond number, not in the /Date(...)/ form; it
        // is still ms, so the suffix was not added to it.
        assertEquals(ms, ((Number) ((Map<?, ?>) sent.get("BrowserJobSchedule")).get("RunAt")).longValue());
        assertEquals(Arrays.asList(1433, 1434), sent.get("Ports"));
        assertEquals(Boolean.TRUE, sent.get("TcpProbeEnabled"));
    }

    @Test
    public void recommendationsAreAskedByTypeInstanceAndMetricIdAndFillTheirTemplates() throws Exception {
        // The metric is sent as the enum's ordinal, which getRecommendations must map back to
        // DATABASE_NEVER_BACKUP.
        answers.put("GET /se/v1/Alerts/GetActionItemData", "[{\"Id\":7,\"Type\":\"DETAIL\",\"Metric\":"
                + AlertMetrics.DATABASE_NEVER_BACKUP.ordinal() + ",\"Severity\":3,\"Value\":2,\"InstanceId\":4,"
                + "\"InstanceName\":\"SQL1\",\"DatabaseName\":\"Sales\"}]");
        SQLelementsInstance instance = MAPPER.readValue("{\"Id\":4}", SQLelementsInstance.class);

        List<SQLRecommendation> recommendations = SQLelementsInstanceFacade.getRecommendations(SQLActionItemType.DETAIL, instance,
                AlertMetrics.DATABASE_NEVER_BACKUP);

        assertEquals("type=DETAIL&instance_id=4&metric_id=" + AlertMetrics.DATABASE_NEVER_BACKUP.ordinal(),
                requests.get("GET /se/v1/Alerts/GetActionItemData")[0]);
        SQLRecommendation recommendation = recommendations.get(0);
        assertEquals(AlertMetrics.DATABASE_NEVER_BACKUP, recommendation.getMetric());
        // A Severity of 3 in the answer reads as CRITICAL.
        assertEquals(SQLRecommendation.Severity.CRITICAL, recommendation.getSeverity());
        assertEquals("Sales on SQL1 was never backed up ({0} of 2)",
                recommendation.formatMessage("%DatabaseName% on %InstanceName% was never backed up ({0} of %Value%)"));
    }

    @Test
    public void explorerGroupsAreQueriedWithTheGroupAndTheFilterValues() throws Exception {
        answers.put("POST /se/v1/DataViews/AggregateFilteredInstances",
                "{\"Groups\":[{\"Name\":\"Production\",\"InstanceCount\":2,\"DatabaseCount\":9,\"TotalDataSize\":1.5,\"TotalLogSize\":0.5}]}");
        // Only OWNERS is given; the filters that are not given still go out, as empty lists.
        Map<FilterTypes, List<String>> filters = new EnumMap<FilterTypes, List<String>>(FilterTypes.class);
        filters.put(FilterTypes.OWNERS, Arrays.asList("bob"));

        List<SQLelementsQueryResult> results = SQLelementsQueryFacade.getQueryResults(GroupBy.TAG, filters);

        Map<?, ?> sent = MAPPER.readValue(requests.get("POST /se/v1/DataViews/AggregateFilteredInstances")[1], Map.class);
        assertEquals("TAG", sent.get("GroupBy"));
        assertEquals(Arrays.asList("bob"), sent.get("FilterOwners"));
        assertEquals(Collections.emptyList(), sent.get("FilterTags"));
        // Each result carries the grouping it was asked with, and a tag group can be drilled into.
        assertEquals(GroupBy.TAG, results.get(0).getMainEntry());
        assertEquals("Production", results.get(0).getName());
        assertEquals(Long.valueOf(9), results.get(0).getDatabaseCount());
        assertTrue(results.get(0).isDrillable());
    }

    @Test
    public void emailServerIsConfiguredOnlyWithAServerName() throws Exception {
        // The three answers replace one another under the same key; the changing results show that
        // each call asks the service again instead of keeping an earlier answer.
        answers.put("GET /se/v1/GetEmailConfiguration", "{\"SmtpServerName\":\"none\"}");
        assertFalse(EmailConfigurationFacade.isEmailServerConfigured());
        answers.put("GET /se/v1/GetEmailConfiguration", "{\"SmtpServerName\":\" \"}");
        assertFalse(EmailConfigurationFacade.isEmailServerConfigured());
        answers.put("GET /se/v1/GetEmailConfiguration", "{\"SmtpServerName\":\"mail.example.com\"}");
        assertTrue(EmailConfigurationFacade.isEmailServerConfigured());
    }

    @Test
    public void passwordsAreEncryptedSoThatTheServiceCanDecryptThem() throws Exception {
        String encrypted = EncryptionHelper.quickEncrypt("s3cret");
        assertNotEquals("s3cret", encrypted);
        // Two encryptions of the same text differ, and the first one still decrypts to the
        // original.
        assertNotEquals(encrypted, EncryptionHelper.quickEncrypt("s3cret"));
        assertEquals("s3cret", EncryptionHelper.quickDecrypt(encrypted));
    }

    @Test
    public void sessionFiltersSurviveSerializationAndMatchByTypeAndValue() throws Exception {
        // The first filter is selected and has a count of 3; the three-argument constructor gives
        // no count.
        List<Filter> filters = Arrays.asList(new Filter(FilterTypes.TAGS, "Production", true, 3), new Filter(FilterTypes.OWNERS, "bob", false));

        List<Filter> restored = FilterFacade.deserializeFilterList(FilterFacade.serializeFilterList(filters));

        assertEquals(filters, restored);
        assertTrue(restored.get(0).isSelected());
        assertEquals(3, restored.get(0).getCount());
        // Equality ignores the selected flag and the count: an unselected TAGS filter for
        // Production equals the restored one, which is selected and counts 3.
        assertEquals(new Filter(FilterTypes.TAGS, "Production", false), restored.get(0));
        // The same value with a different filter type is not equal.
        assertNotEquals(new Filter(FilterTypes.OWNERS, "Production", true), restored.get(0));
    }
}
