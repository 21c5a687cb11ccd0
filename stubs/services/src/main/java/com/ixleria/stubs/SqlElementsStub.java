// Stand-in for the SQL Elements collection service (see StubServices): instances, databases,
// computers, tags, health checks, discovery settings, e-mail settings, product configuration and the
// licence, from the state in memory. It monitors and discovers nothing: jobs, scans, refreshes and
// test e-mails are only recorded; it reports no valid licence and refuses every key.
package com.ixleria.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixleria.sqlelements.facade.InstanceCredentials;
import com.ixleria.sqlelements.facade.InstanceCredentials.AccountType;
import com.ixleria.sqlelements.helpers.EncryptionHelper;
import com.ixleria.stubs.StubServices.Answer;
import com.ixleria.stubs.StubServices.Call;
import com.ixleria.stubs.StubServices.Route;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;

/**
 * The calls of SQLelementsRestClient. Sizes are in MB, except the environment overview's bytes.
 * An instance's state (InstanceState) is its connection state: 1 up, 1000 slow, 2 sign-in failed,
 * 3 down. A connection test, and adding an instance unless the validation is skipped, passes when
 * the host part of the name is known (a computer or instance of the data, localhost or an IPv4
 * address) and every account that is not the service's own has a user name and a password.
 */
class SqlElementsStub {

    private static final double BYTES_PER_MB = 1024 * 1024;

    private final StubState state;

    SqlElementsStub(StubState state) {
        this.state = state;
    }

    Map<String, Route> routes() {
        Map<String, Route> routes = new LinkedHashMap<String, Route>();
        routes.put("GET /GetServiceStatus", call -> serviceStatus());
        routes.put("GET /GetVersion", call -> state.data.get("Version"));
        routes.put("GET /License/GetLicense", call -> state.data.get("License"));
        routes.put("PUT /License/SetLicense", this::setLicense);
        routes.put("GET /GetProductConfiguration", call -> state.data.get("ProductConfiguration"));
        routes.put("PUT /SetProductConfiguration", call -> store("ProductConfiguration", call.body));
        routes.put("GET /GetEmailConfiguration", call -> state.data.get("EmailConfiguration"));
        routes.put("PUT /SetEmailConfiguration", call -> store("EmailConfiguration", ((ObjectNode) call.body).without("ToList")));
        routes.put("PUT /SendTestEmail", call -> record("SendTestEmail to " + call.body.path("ToList").asText()
                + " via " + call.body.path("SmtpServerName").asText()));
        routes.put("GET /Config/Discovery/GetConfiguration", call -> ((ObjectNode) state.data.get("DiscoveryConfiguration")).deepCopy()
                .set("IpRanges", state.list("IpRanges")));
        routes.put("PUT /Config/Discovery/SetConfiguration", call -> store("DiscoveryConfiguration", ((ObjectNode) call.body).without("IpRanges")));
        routes.put("GET /Config/Discovery/GetIpRanges", call -> state.list("IpRanges"));
        routes.put("POST /Config/Discovery/InsertIpRange", call -> insert("IpRanges", call));
        routes.put("PUT /Config/Discovery/UpdateIpRange", call -> update("IpRanges", call));
        routes.put("PUT /Config/Discovery/DeleteIpRanges", call -> delete("IpRanges", call));
        routes.put("GET /Config/Discovery/GetDomains", call -> state.list("Domains"));
        routes.put("POST /Config/Discovery/InsertDomain", call -> insert("Domains", call));
        routes.put("PUT /Config/Discovery/UpdateDomain", call -> update("Domains", call));
        routes.put("PUT /Config/Discovery/DeleteDomain", call -> delete("Domains", call));
        routes.put("POST /Scheduler/RunJob", call -> record("RunJob " + (call.text("job") != null ? call.text("job")
                : "instance_id=" + call.text("instance_id")) + (call.body.isNull() ? "" : " " + call.body)));

        routes.put("GET /Instances/GetSQLInstanceCounts", call -> StubServices.MAPPER.createObjectNode()
                .put("Registered", state.instances(StubState.MANAGED).size())
                .put("Discovered", state.instances(StubState.DISCOVERED).size())
                .put("Removed", state.instances(StubState.IGNORED).size()));
        routes.put("GET /Instances/GetRegisteredSQLInstances", call -> instances(StubState.MANAGED));
        routes.put("GET /Instances/GetUnregisteredSQLInstances", call -> instances(StubState.DISCOVERED));
        routes.put("GET /Instances/GetRemovedSQLInstances", call -> instances(StubState.IGNORED));
        routes.put("GET /Instances/GetAllSQLInstances", call -> instances(null));
        routes.put("GET /Instances/GetSQLInstance", call -> {
            ObjectNode instance = state.instance(call.text("instance_id"));
            return instance == null ? Answer.notFound("The instance") : instance(instance);
        });
        routes.put("POST /InstanceViews/FilteredSQLInstanceView", this::instanceView);
        routes.put("GET /Instances/GetDashboardInstances", call -> dashboardInstances());
        routes.put("GET /Instances/GetInstanceOverview", this::instanceOverview);
        routes.put("GET /Instances/GetInstanceConfigurations", call -> {
            ObjectNode instance = state.instance(call.text("instance_id"));
            return instance == null ? Answer.notFound("The instance") : instance.has("Configuration") ? instance.get("Configuration")
                    : StubServices.MAPPER.createArrayNode();
        });
        routes.put("GET /Instances/GetInstanceTags", call -> {
            ObjectNode instance = state.instance(call.text("instance_id"));
            return instance == null ? Answer.notFound("The instance") : state.weightedTags(StubState.texts(instance.path("Tags")));
        });
        routes.put("GET /GetTags", this::getTags);
        routes.put("GET /Instances/GetSQLInstanceOwners", call -> values("Owner", call.flag("include_disabled"), null));
        routes.put("GET /Instances/GetSQLInstanceLocations", call -> values("Location", call.flag("include_disabled"), null));
        routes.put("GET /Instances/GetSQLInstanceVersions", call -> values("DisplaySqlVersion", call.flag("include_disabled"), call));
        routes.put("GET /GetEnvironmentOverview", call -> environmentOverview());

        routes.put("POST /Instances/BulkValidateSQLInstanceConnections", this::validateConnections);
        routes.put("POST /Instances/BulkAddSQLInstances", this::addInstances);
        routes.put("POST /Instances/BulkUpdateSQLInstances", this::updateInstances);
        routes.put("PUT /Instances/UpdateSQLInstance", this::updateInstance);
        routes.put("POST /Instances/BulkEnableSQLInstances", call -> {
            for (ObjectNode instance : named(call.body.path("SqlServerNames"), StubState.MANAGED)) {
                instance.put("IsEnabled", call.body.path("Enable").asBoolean());
            }
            return null;
        });
        routes.put("PUT /Instances/EnableSQLInstance", call -> {
            ObjectNode instance = state.managed(call.number("instance_id"));
            return instance == null ? Answer.notFound("The instance") : set(instance, "IsEnabled", call.flag("isenabled"));
        });
        routes.put("POST /Instances/BulkRemoveSQLInstances", call -> move(named(call.body.path("SqlServerNames"), null), StubState.IGNORED));
        routes.put("POST /Instances/BulkRestoreSQLInstances", call -> move(named(call.body.path("SqlServerNames"), null), StubState.DISCOVERED));
        routes.put("DELETE /Instances/RemoveSQLInstance", call -> {
            ObjectNode instance = state.managed(call.number("instance_id"));
            return instance == null ? Answer.notFound("The instance") : move(List.of(instance), StubState.IGNORED);
        });

        routes.put("GET /Databases/GetDatabasesForSingleInstanceView", this::instanceDatabases);
        routes.put("GET /Databases/GetDatabaseDetails", this::databaseDetails);
        routes.put("PUT /Databases/EnableDatabase", call -> {
            ObjectNode database = database(call.number("database_id"));
            return database == null ? Answer.notFound("The database") : set(database, "Enabled", call.flag("isenabled"));
        });
        routes.put("GET /Databases/GetTopDatabasesBySize", call -> topDatabases(call, database -> size(database)));
        routes.put("GET /Databases/GetTopDatabasesByActivity",
                call -> topDatabases(call, database -> database.path("TransactionsPerSec").asDouble()));
        routes.put("GET /Databases/GetTopDatabasesByGrowth", call -> topDatabases(call, database -> database.path("GrowthMB").asDouble()));
        routes.put("GET /Servers/GetServerDetails", this::computerDetails);

        routes.put("POST /DataViews/SelectFilteredInstances", this::filteredInstances);
        routes.put("POST /DataViews/SelectFilteredInstanceDatabases", this::filteredDatabases);
        routes.put("POST /DataViews/AggregateFilteredInstances", this::aggregate);

        routes.put("GET /Alerts/GetAlertMetaData", this::alertMetaData);
        routes.put("PUT /Alerts/SetAlertEnabled", call -> enableAlert(call, true));
        routes.put("PUT /Alerts/SetAlertDisabled", call -> enableAlert(call, false));
        routes.put("GET /Alerts/GetAlertThreshold", call -> {
            ObjectNode metric = StubState.byId(state.list("AlertMetaData"), call.number("metric_id"));
            return metric == null ? StubServices.MAPPER.createArrayNode() : metric.path("Thresholds");
        });
        routes.put("PUT /Alerts/ClearAlerts", call -> {
            for (JsonNode id : call.body) {
                ObjectNode recommendation = StubState.byId(state.list("Recommendations"), id.asInt());
                if (recommendation != null) {
                    recommendation.put("Cleared", true);
                }
            }
            return null;
        });
        routes.put("PUT /Alerts/RefreshAlerts", call -> record("RefreshAlerts " + call.body));
        routes.put("GET /Alerts/GetActionItemData", this::actionItems);
        routes.put("GET /Instances/GetInstanceRecommendations", this::instanceRecommendations);
        routes.put("GET /Alerts/GetSubscriptions", call -> {
            ArrayNode answer = StubServices.MAPPER.createArrayNode();
            for (JsonNode subscription : state.list("Subscriptions")) {
                if (call.text("user_id") == null || subscription.path("UserId").asText().equals(call.text("user_id"))) {
                    answer.add(subscription);
                }
            }
            return answer;
        });
        routes.put("PUT /Alerts/SetSubscriptions", call -> {
            for (Iterator<JsonNode> subscriptions = state.list("Subscriptions").iterator(); subscriptions.hasNext(); ) {
                if (subscriptions.next().path("UserId").asInt() == call.body.path("UserId").asInt()) {
                    subscriptions.remove();
                }
            }
            state.list("Subscriptions").add(call.body);
            return null;
        });
        return routes;
    }

    static ObjectNode serviceStatus() {
        ObjectNode status = StubServices.MAPPER.createObjectNode().put("CanRun", true);
        status.putArray("ServiceStatuses");
        return status;
    }

    private Object setLicense(Call call) {
        record("SetLicense refused");
        return new Answer(400, "The licence key " + call.text("license_key") + " is not valid");
    }

    private Object store(String name, JsonNode value) {
        state.data.set(name, value);
        return null;
    }

    private static Object set(ObjectNode item, String field, boolean value) {
        item.put(field, value);
        return null;
    }

    private Object record(String request) {
        state.record(request);
        return null;
    }

    private Object insert(String list, Call call) {
        ObjectNode item = ((ObjectNode) call.body).put("Id", StubState.nextId(state.list(list)));
        state.list(list).add(item);
        return item;
    }

    private Object update(String list, Call call) {
        ObjectNode item = StubState.byId(state.list(list), call.body.path("Id").asInt());
        if (item == null) {
            return Answer.notFound("The item " + call.body.path("Id"));
        }
        item.setAll((ObjectNode) call.body);
        return null;
    }

    private Object delete(String list, Call call) {
        List<String> ids = StubState.texts(call.body);
        for (Iterator<JsonNode> items = state.list(list).iterator(); items.hasNext(); ) {
            if (ids.contains(items.next().path("Id").asText())) {
                items.remove();
            }
        }
        return null;
    }

    // ---- instances

    private ObjectNode instance(ObjectNode instance) {
        ObjectNode answer = pick(instance, "Id", "SqlServerName", "Owner", "Location", "Comments", "IsEnabled", "Port", "SqlVersion",
                "InstanceCredentials", "InstanceState", "DisplaySqlVersion");
        answer.put("IsRegistered", StubState.MANAGED.equals(instance.path("View").asText()));
        ArrayNode tags = answer.putArray("Tags");
        for (JsonNode tag : instance.path("Tags")) {
            tags.addObject().put("Name", tag.asText());
        }
        return answer;
    }

    private ArrayNode instances(String view) {
        ArrayNode answer = StubServices.MAPPER.createArrayNode();
        for (ObjectNode instance : state.instances(view)) {
            answer.add(instance(instance));
        }
        return answer;
    }

    /**
     * @param names instance ids as text, or names
     * @param view the view the instances must be in, null for any
     */
    private List<ObjectNode> named(JsonNode names, String view) {
        List<ObjectNode> instances = new ArrayList<ObjectNode>();
        for (String name : StubState.texts(names)) {
            ObjectNode instance = state.instance(name);
            if (instance != null && (view == null || view.equals(instance.path("View").asText()))) {
                instances.add(instance);
            }
        }
        return instances;
    }

    private Object move(List<ObjectNode> instances, String view) {
        for (ObjectNode instance : instances) {
            instance.put("View", view);
        }
        return null;
    }

    /**
     * @return whether the call names no instance (instance_id) or this one
     */
    private static boolean asked(Call call, ObjectNode instance) {
        return call.text("instance_id") == null || call.text("instance_id").equals(instance.path("Id").asText());
    }

    private static ObjectNode pick(JsonNode source, String... names) {
        ObjectNode answer = StubServices.MAPPER.createObjectNode();
        for (String name : names) {
            answer.set(name, source.get(name));
        }
        return answer;
    }

    private ObjectNode computer(JsonNode id) {
        return id == null || id.isNull() ? null : StubState.byId(state.list("Computers"), id.asInt());
    }

    private static double dataSize(ObjectNode instance) {
        return sum(instance, "DataSizeMB");
    }

    private static double logSize(ObjectNode instance) {
        return sum(instance, "LogSizeMB");
    }

    private static double sum(ObjectNode instance, String field) {
        double sum = 0;
        for (JsonNode database : instance.path("Databases")) {
            sum += database.path(field).asDouble();
        }
        return sum;
    }

    private static double size(JsonNode database) {
        return database.path("DataSizeMB").asDouble() + database.path("LogSizeMB").asDouble();
    }

    /**
     * @return whether the instance has one of the values of every list of the filter that is not empty
     */
    private static boolean passes(ObjectNode instance, JsonNode filter) {
        return matches(filter.path("FilterTags"), StubState.texts(instance.path("Tags")))
                && matches(filter.path("FilterOwners"), List.of(instance.path("Owner").asText()))
                && matches(filter.path("FilterLocations"), List.of(instance.path("Location").asText()))
                && matches(filter.path("FilterInstanceNames"), List.of(instance.path("SqlServerName").asText()))
                && matches(filter.path("FilterVersions"), List.of(instance.path("DisplaySqlVersion").asText(), instance.path("SqlVersion").asText()));
    }

    private static boolean matches(JsonNode wanted, List<String> values) {
        if (wanted.size() == 0) {
            return true;
        }
        for (String value : values) {
            if (StubState.containsIgnoreCase(StubState.texts(wanted), value)) {
                return true;
            }
        }
        return false;
    }

    private List<ObjectNode> filtered(String view, JsonNode filter) {
        List<ObjectNode> instances = new ArrayList<ObjectNode>();
        for (ObjectNode instance : state.instances(view)) {
            if (passes(instance, filter)) {
                instances.add(instance);
            }
        }
        return instances;
    }

    /**
     * The instances of a view of the instances page: managed, discovered, ignored, or licenseinfo
     * (the managed instances, which count against the licence).
     */
    private Object instanceView(Call call) {
        String view = "licenseinfo".equals(call.text("viewName")) ? StubState.MANAGED : call.text("viewName");
        ArrayNode answer = StubServices.MAPPER.createArrayNode();
        for (ObjectNode instance : filtered(view, call.body)) {
            ObjectNode row = pick(instance, "Id", "ResponseTime", "SqlVersion", "DisplaySqlVersion", "SqlEdition", "Owner", "Location",
                    "FirstDiscovered", "LastDiscovered", "InstanceState", "RegisteredDate", "IsEnabled", "IsClustered")
                    .put("SQLServerName", instance.path("SqlServerName").asText())
                    .put("DatabaseCount", instance.path("Databases").size())
                    .put("DatabaseSizeMB", dataSize(instance) + logSize(instance))
                    .put("IsMonitored", StubState.MANAGED.equals(instance.path("View").asText()));
            ObjectNode computer = computer(instance.get("ServerId"));
            if (computer != null) {
                JsonNode configuration = computer.path("ComputerConfiguration");
                row.put("HostID", computer.path("Id").asInt()).put("HostName", computer.path("Name").asText())
                        .put("HostDomain", computer.path("Domain").asText()).put("HostCpuName", configuration.path("CpuName").asText())
                        .put("HostPhysicalCores", configuration.path("PhysicalCores").asInt())
                        .put("HostLogicalCores", configuration.path("LogicalCores").asInt())
                        .put("HostIsVirtual", configuration.path("IsVirtual").asBoolean());
            }
            answer.add(row);
        }
        return answer;
    }

    private Object dashboardInstances() {
        ArrayNode answer = StubServices.MAPPER.createArrayNode();
        for (ObjectNode instance : state.instances(StubState.MANAGED)) {
            double size = dataSize(instance) + logSize(instance);
            answer.add(pick(instance, "ResponseTime", "SqlVersion", "SqlEdition", "DisplaySqlVersion", "Owner", "Location", "InstanceState")
                    .put("ID", instance.path("Id").asInt()).put("Name", instance.path("SqlServerName").asText())
                    .put("Enabled", instance.path("IsEnabled").asBoolean()).put("Availability", instance.path("InstanceState").asInt())
                    .put("AvailabilityDate", instance.path("LastUpdate").asText(null))
                    .put("TotalDatabaseCount", instance.path("Databases").size())
                    .put("TotalDatabasePageCount", (long) (size * 128)).put("TotalDatabaseSizeMB", size)
                    .put("Clustered", instance.path("IsClustered").asBoolean()));
        }
        return answer;
    }

    private Object instanceOverview(Call call) {
        ObjectNode instance = state.instance(call.text("instance_id"));
        if (instance == null) {
            return Answer.notFound("The instance");
        }
        int health = 0;
        int database = 0;
        for (JsonNode recommendation : recommendations(instance, false)) {
            if (recommendation.hasNonNull("DatabaseName")) {
                database++;
            } else {
                health++;
            }
        }
        ObjectNode answer = pick(instance, "SqlServerName", "IsEnabled", "InstanceState", "UptimePercent", "ResponseTime", "DisplaySqlVersion",
                "SqlEdition", "MaxServerMemory", "MinServerMemory", "IsClustered", "Owner", "Location", "Comments", "LastUpdate")
                .put("HealthRecommendationCount", health).put("DatabaseRecommendationCount", database)
                .put("DatabaseCount", instance.path("Databases").size())
                .put("TotalDataSizeMB", dataSize(instance)).put("TotalLogSizeMB", logSize(instance));
        answer.set("Instance", instance(instance));
        ObjectNode active = computer(instance.get("ServerId"));
        ObjectNode passive = computer(instance.get("PassiveServerId"));
        if (active != null) {
            answer.put("ActiveServerID", active.path("Id").asInt()).put("ActiveServer", active.path("Name").asText());
        }
        if (passive != null) {
            answer.put("PassiveServerID", passive.path("Id").asInt()).put("PassiveServer", passive.path("Name").asText());
        }
        return answer;
    }

    private Object getTags(Call call) {
        List<String> tags = new ArrayList<String>();
        for (String tag : StubState.texts(state.list("Tags"))) {
            if (call.flag("addempty") || state.weight(tag) > 0) {
                tags.add(tag);
            }
        }
        return state.weightedTags(tags);
    }

    /**
     * The distinct values of a field, as key/value pairs: of the instances of every view, or of the
     * views the call names (managed, discovered, ignored); disabled instances only if asked.
     */
    private Object values(String field, boolean includeDisabled, Call views) {
        TreeSet<String> values = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        for (ObjectNode instance : state.instances(null)) {
            if ((views == null || views.flag(instance.path("View").asText())) && (includeDisabled || instance.path("IsEnabled").asBoolean())
                    && !instance.path(field).asText().isEmpty()) {
                values.add(instance.path(field).asText());
            }
        }
        ArrayNode answer = StubServices.MAPPER.createArrayNode();
        for (String value : values) {
            answer.addObject().put("Key", value).put("Value", value);
        }
        return answer;
    }

    private Object environmentOverview() {
        int up = 0;
        int down = 0;
        int critical = 0;
        int warning = 0;
        int databases = 0;
        double data = 0;
        double log = 0;
        int disabled = 0;
        TreeSet<Integer> servers = new TreeSet<Integer>();
        List<ObjectNode> managed = state.instances(StubState.MANAGED);
        for (ObjectNode instance : managed) {
            servers.add(instance.path("ServerId").asInt());
            if (!instance.path("IsEnabled").asBoolean()) {
                disabled++;
                continue;
            }
            int connection = instance.path("InstanceState").asInt();
            if (connection == 1 || connection == 1000) {
                up++;
            } else if (connection >= 2 && connection <= 9) {
                down++;
            }
            int severity = 0;
            for (JsonNode recommendation : recommendations(instance, false)) {
                severity = Math.max(severity, recommendation.path("Severity").asInt());
            }
            critical += severity == 3 ? 1 : 0;
            warning += severity == 2 ? 1 : 0;
            databases += instance.path("Databases").size();
            data += dataSize(instance);
            log += logSize(instance);
        }
        int licensed = state.data.path("License").path("LicensedServers").asInt();
        return StubServices.MAPPER.createObjectNode().put("InstanceCount", managed.size()).put("InstanceUpCount", up)
                .put("InstanceDownCount", down).put("CriticalInstanceCount", critical).put("WarningInstanceCount", warning)
                .put("DatabaseCount", databases).put("TotalDataSize", (long) (data * BYTES_PER_MB)).put("TotalLogSize", (long) (log * BYTES_PER_MB))
                .put("AvailableLicenses", licensed < 0 ? -1 : Math.max(0, licensed - managed.size()))
                .put("AutoRegisterDiscoveredInstances", state.data.path("ProductConfiguration").path("AutoRegisterDiscoveredInstances").asBoolean())
                .put("ServerCount", servers.size()).put("DisabledInstanceCount", disabled)
                .put("DiscoveredInstanceCount", state.instances(StubState.DISCOVERED).size());
    }

    // ---- adding, changing and testing instances

    private static String reveal(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            return EncryptionHelper.quickDecrypt(text);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return text;
        }
    }

    /**
     * @return why the host of the instance name cannot be reached, null when it can
     */
    private String hostError(String name) {
        String host = name.trim().split("[\\\\,]")[0];
        if (host.isEmpty()) {
            return "The instance name is empty";
        }
        if (host.equalsIgnoreCase("localhost") || host.equals(".") || host.equalsIgnoreCase("(local)")
                || host.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return null;
        }
        for (JsonNode computer : state.list("Computers")) {
            if (computer.path("Name").asText().equalsIgnoreCase(host)) {
                return null;
            }
        }
        for (ObjectNode instance : state.instances(null)) {
            if (instance.path("SqlServerName").asText().split("[\\\\,]")[0].equalsIgnoreCase(host)) {
                return null;
            }
        }
        return "Cannot resolve the host name " + host;
    }

    /**
     * @return why the accounts cannot sign in, null when they can
     */
    private static String loginError(JsonNode credentialsNode) throws Exception {
        if (credentialsNode == null || credentialsNode.isNull() || credentialsNode.isMissingNode()) {
            return null;
        }
        InstanceCredentials credentials = StubServices.MAPPER.treeToValue(credentialsNode, InstanceCredentials.class);
        if (credentials.getSqlAccountType() != AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT
                && (isBlank(credentials.getSqlUsername()) || reveal(credentials.getSqlPassword()).isEmpty())) {
            return "Login failed for user '" + credentials.getSqlUsername() + "': a user name and a password are needed";
        }
        if (credentials.getWmiAccountType() != AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT
                && (isBlank(credentials.getWmiUsername()) || reveal(credentials.getWmiPassword()).isEmpty())) {
            return "WMI access denied for user '" + credentials.getWmiUsername() + "': a user name and a password are needed";
        }
        return null;
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static ObjectNode status(String name, String error) {
        return StubServices.MAPPER.createObjectNode().put("SqlServerName", name).put("ErrorCode", error == null ? 0 : 1).put("ErrorMsg", error);
    }

    private Object validateConnections(Call call) throws Exception {
        JsonNode credentials = call.body.path("SqlElementsInstance").get("InstanceCredentials");
        ArrayNode answer = StubServices.MAPPER.createArrayNode();
        for (String name : StubState.texts(call.body.path("SqlServerNames"))) {
            ObjectNode known = state.instance(name);
            JsonNode given = credentials == null || credentials.isNull() ? (known == null ? null : known.get("InstanceCredentials")) : credentials;
            String error = hostError(name);
            answer.add(status(name, error != null ? error : loginError(given)));
        }
        return answer;
    }

    /**
     * Registers the named instances: a discovered or ignored one becomes managed, an unknown one is
     * created; each gets the settings of the template instance. Unless the validation is skipped,
     * an instance that fails the connection test is not added.
     */
    private Object addInstances(Call call) throws Exception {
        JsonNode template = call.body.path("SqlElementsInstance");
        ArrayNode answer = StubServices.MAPPER.createArrayNode();
        for (String name : StubState.texts(call.body.path("SqlServerNames"))) {
            name = name.trim();
            if (name.isEmpty()) {
                continue;
            }
            ObjectNode instance = state.instance(name);
            String hostError = hostError(name);
            String loginError = loginError(template.get("InstanceCredentials"));
            String error = hostError != null ? hostError : loginError;
            if (instance != null && StubState.MANAGED.equals(instance.path("View").asText())) {
                answer.add(status(name, name + " is managed already"));
                continue;
            }
            if (error != null && !template.path("SkipValidation").asBoolean()) {
                answer.add(status(name, error));
                continue;
            }
            if (instance == null) {
                int id = StubState.nextId(state.instances(null));
                instance = state.list("Instances").addObject().put("Id", id).put("SqlServerName", name).put("Owner", "")
                        .put("Location", "").put("Comments", "").put("Port", 0)
                        .put("FirstDiscovered", StubState.now()).put("LastDiscovered", StubState.now());
                instance.putArray("Tags");
                instance.putArray("Databases");
            }
            apply(instance, template);
            instance.put("View", StubState.MANAGED).put("IsEnabled", true).put("RegisteredDate", StubState.now())
                    .put("InstanceState", hostError != null ? 3 : loginError != null ? 2 : 1);
            answer.add(status(name, null));
        }
        return answer;
    }

    /**
     * Gives the instance the values of the template that are not null: owner, location, comments,
     * credentials, tags, port.
     */
    private void apply(ObjectNode instance, JsonNode template) {
        for (String field : new String[] {"Owner", "Location", "Comments", "InstanceCredentials"}) {
            if (template.hasNonNull(field)) {
                instance.set(field, template.get(field));
            }
        }
        if (template.hasNonNull("Tags")) {
            ArrayNode tags = instance.putArray("Tags");
            for (JsonNode tag : template.get("Tags")) {
                tags.add(state.tag(tag.path("Name").asText()));
            }
        }
        if (template.path("Port").asInt() > 0) {
            instance.put("Port", template.path("Port").asInt());
        }
    }

    private Object updateInstances(Call call) {
        for (ObjectNode instance : named(call.body.path("SqlServerNames"), null)) {
            apply(instance, call.body.path("SqlElementsInstance"));
        }
        return null;
    }

    private Object updateInstance(Call call) {
        JsonNode update = call.body.path("Instance");
        ObjectNode instance = state.instance(update.path("Id").asText());
        if (instance == null) {
            return Answer.notFound("The instance");
        }
        apply(instance, update);
        if (update.has("IsEnabled")) {
            instance.put("IsEnabled", update.path("IsEnabled").asBoolean());
        }
        return instance(instance);
    }

    // ---- databases and computers

    private ObjectNode database(Integer id) {
        for (ObjectNode instance : state.instances(null)) {
            for (JsonNode database : instance.path("Databases")) {
                if (id != null && database.path("Id").asInt() == id) {
                    return (ObjectNode) database;
                }
            }
        }
        return null;
    }

    private ObjectNode instanceOf(JsonNode database) {
        for (ObjectNode instance : state.instances(null)) {
            for (JsonNode item : instance.path("Databases")) {
                if (item == database) {
                    return instance;
                }
            }
        }
        return null;
    }

    private Object instanceDatabases(Call call) {
        ObjectNode instance = state.instance(call.text("instance_id"));
        if (instance == null) {
            return Answer.notFound("The instance");
        }
        ArrayNode answer = StubServices.MAPPER.createArrayNode();
        for (JsonNode database : instance.path("Databases")) {
            int alerts = 0;
            for (JsonNode recommendation : recommendations(instance, false)) {
                alerts += database.path("Name").asText().equals(recommendation.path("DatabaseName").asText()) ? 1 : 0;
            }
            answer.add(pick(database, "Id", "Name", "DatabaseType", "Enabled", "Availability", "DataSizeMB", "LogSizeMB", "TransactionsPerSec")
                    .put("InstanceEnabled", instance.path("IsEnabled").asBoolean()).put("AlertCount", alerts));
        }
        return answer;
    }

    private Object databaseDetails(Call call) {
        ObjectNode database = database(call.number("database_id"));
        if (database == null) {
            return Answer.notFound("The database");
        }
        return pick(database, "Id", "Name", "Owner", "CreateDate", "RecoveryModel", "CompatibilityLevel", "Collation", "DataSizeMB", "LogSizeMB",
                "LastBackupDate").put("InstanceName", instanceOf(database).path("SqlServerName").asText());
    }

    /**
     * The enabled databases of the enabled managed instances (or of one instance), the largest
     * figure first.
     */
    private Object topDatabases(Call call, Function<JsonNode, Double> figure) {
        List<JsonNode> databases = new ArrayList<JsonNode>();
        Map<JsonNode, String> instanceNames = new IdentityHashMap<JsonNode, String>();
        for (ObjectNode instance : state.instances(StubState.MANAGED)) {
            if (instance.path("IsEnabled").asBoolean() && asked(call, instance)) {
                for (JsonNode database : instance.path("Databases")) {
                    if (database.path("Enabled").asBoolean()) {
                        databases.add(database);
                        instanceNames.put(database, instance.path("SqlServerName").asText());
                    }
                }
            }
        }
        databases.sort(Comparator.comparing(figure).reversed());
        ArrayNode answer = StubServices.MAPPER.createArrayNode();
        for (JsonNode database : databases.subList(0, Math.min(databases.size(), call.number("count")))) {
            answer.add(pick(database, "Name", "TransactionsPerSec").put("InstanceName", instanceNames.get(database)).put("SizeMB", size(database)));
        }
        return answer;
    }

    private Object computerDetails(Call call) {
        ObjectNode computer = StubState.byId(state.list("Computers"), call.number("server_id"));
        if (computer == null) {
            return Answer.notFound("The computer");
        }
        ObjectNode answer = pick(computer, "ComputerConfiguration", "NetworkAdapterCount", "ComputerVolumes");
        answer.set("Computer", pick(computer, "Name", "Domain", "OperatingSystem"));
        ArrayNode instances = answer.putArray("ComputerInstances");
        for (ObjectNode instance : state.instances(StubState.MANAGED)) {
            ObjectNode active = computer(instance.get("ServerId"));
            ObjectNode passive = computer(instance.get("PassiveServerId"));
            if (active == computer || passive == computer) {
                instances.addObject().put("SQLServerName", instance.path("SqlServerName").asText())
                        .put("ActiveServerID", active.path("Id").asInt()).put("ActiveServerName", active.path("Name").asText())
                        .put("PassiveServerID", passive == null ? 0 : passive.path("Id").asInt());
            }
        }
        return answer;
    }

    // ---- explorer

    private Object filteredInstances(Call call) {
        ObjectNode answer = StubServices.MAPPER.createObjectNode();
        ArrayNode rows = answer.putArray("Instances");
        for (ObjectNode instance : filtered(StubState.MANAGED, call.body)) {
            rows.add(pick(instance, "Id", "IsEnabled", "InstanceState", "ResponseTime")
                    .put("Name", instance.path("SqlServerName").asText()).put("SqlVersion", instance.path("SqlVersion").asText())
                    .put("Availability", instance.path("InstanceState").asInt()).put("DatabaseCount", instance.path("Databases").size())
                    .put("TotalDataSize", dataSize(instance)).put("TotalLogSize", logSize(instance))
                    .put("TotalDatabaseSize", dataSize(instance) + logSize(instance))
                    .put("TransactionsPerSec", (long) sum(instance, "TransactionsPerSec")));
        }
        return answer;
    }

    private Object filteredDatabases(Call call) {
        ObjectNode answer = StubServices.MAPPER.createObjectNode();
        ArrayNode rows = answer.putArray("Databases");
        for (ObjectNode instance : filtered(StubState.MANAGED, call.body)) {
            for (JsonNode database : instance.path("Databases")) {
                rows.add(pick(database, "Id", "Name", "Availability", "TransactionsPerSec")
                        .put("InstanceId", instance.path("Id").asInt()).put("InstanceName", instance.path("SqlServerName").asText())
                        .put("IsEnabled", instance.path("IsEnabled").asBoolean() && database.path("Enabled").asBoolean())
                        .put("DataSize", database.path("DataSizeMB").asDouble()).put("LogSize", database.path("LogSizeMB").asDouble())
                        .put("DatabaseSize", size(database)));
            }
        }
        return answer;
    }

    /**
     * Totals of the managed instances that pass the filter, per tag, owner, location or version.
     */
    private Object aggregate(Call call) {
        String groupBy = call.body.path("GroupBy").asText();
        Map<String, ObjectNode> groups = new TreeMap<String, ObjectNode>(String.CASE_INSENSITIVE_ORDER);
        for (ObjectNode instance : filtered(StubState.MANAGED, call.body)) {
            List<String> names = "TAG".equals(groupBy) ? StubState.texts(instance.path("Tags"))
                    : List.of(instance.path("OWNER".equals(groupBy) ? "Owner"
                    : "LOCATION".equals(groupBy) ? "Location" : "DisplaySqlVersion").asText());
            for (String name : names) {
                ObjectNode group = groups.computeIfAbsent(name, key -> StubServices.MAPPER.createObjectNode().put("Name", key));
                group.put("InstanceCount", group.path("InstanceCount").asLong() + 1)
                        .put("DatabaseCount", group.path("DatabaseCount").asLong() + instance.path("Databases").size())
                        .put("TotalDataSize", group.path("TotalDataSize").asDouble() + dataSize(instance))
                        .put("TotalLogSize", group.path("TotalLogSize").asDouble() + logSize(instance))
                        .put("TotalDatabaseSize", group.path("TotalDatabaseSize").asDouble() + dataSize(instance) + logSize(instance))
                        .put("TotalTransactions", group.path("TotalTransactions").asLong() + (long) sum(instance, "TransactionsPerSec"));
            }
        }
        ObjectNode answer = StubServices.MAPPER.createObjectNode();
        answer.putArray("Groups").addAll(groups.values());
        return answer;
    }

    // ---- health checks

    private Object alertMetaData(Call call) {
        ArrayNode answer = StubServices.MAPPER.createArrayNode();
        for (JsonNode metric : state.list("AlertMetaData")) {
            if (call.number("metric_id") == 0 || metric.path("Id").asInt() == call.number("metric_id")) {
                answer.add(call.flag("template") ? pick(metric, "Id", "Name", "Enabled", "Alertable", "Rank", "Links", "AlertTemplate")
                        : pick(metric, "Id", "Name", "Enabled", "Alertable", "Rank", "Links"));
            }
        }
        return answer;
    }

    /**
     * Enables or disables a health check, or all of them for metric 0.
     */
    private Object enableAlert(Call call, boolean enabled) {
        for (JsonNode metric : state.list("AlertMetaData")) {
            if (call.number("metric_id") == 0 || metric.path("Id").asInt() == call.number("metric_id")) {
                ((ObjectNode) metric).put("Enabled", enabled);
            }
        }
        return null;
    }

    /**
     * @return the recommendations of the instance whose health check is enabled, as the client reads them
     */
    private List<ObjectNode> recommendations(ObjectNode instance, boolean includeCleared) {
        List<ObjectNode> recommendations = new ArrayList<ObjectNode>();
        for (JsonNode recommendation : state.list("Recommendations")) {
            ObjectNode metric = StubState.byId(state.list("AlertMetaData"), recommendation.path("Metric").asInt());
            if (recommendation.path("InstanceId").asInt() == instance.path("Id").asInt() && metric != null && metric.path("Enabled").asBoolean()
                    && (includeCleared || !recommendation.path("Cleared").asBoolean())) {
                recommendations.add(pick(recommendation, "Id", "Metric", "Severity", "Value", "InstanceId", "DatabaseName", "ResourceName")
                        .put("Type", "DETAIL").put("InstanceName", instance.path("SqlServerName").asText()));
            }
        }
        return recommendations;
    }

    private Object instanceRecommendations(Call call) {
        ArrayNode answer = StubServices.MAPPER.createArrayNode();
        for (ObjectNode instance : state.instances(StubState.MANAGED)) {
            if (asked(call, instance)) {
                ObjectNode item = answer.addObject().put("InstanceId", instance.path("Id").asInt());
                item.putArray("Recommendations").addAll(recommendations(instance, call.flag("include_cleared")));
            }
        }
        return answer;
    }

    /**
     * The open recommendations of the enabled managed instances (or of one, or of one health
     * check): each finding (DETAIL), or one per health check with the number of findings and the
     * highest severity (SUMMARY); a health check with one finding answers that finding itself, as
     * BaseAlertsListComposer reads it (summary == detail).
     */
    private Object actionItems(Call call) {
        Integer metricId = call.number("metric_id");
        List<ObjectNode> details = new ArrayList<ObjectNode>();
        for (ObjectNode instance : state.instances(StubState.MANAGED)) {
            if (instance.path("IsEnabled").asBoolean() && asked(call, instance)) {
                for (ObjectNode recommendation : recommendations(instance, false)) {
                    if (metricId == null || metricId == 0 || recommendation.path("Metric").asInt() == metricId) {
                        details.add(recommendation);
                    }
                }
            }
        }
        ArrayNode answer = StubServices.MAPPER.createArrayNode();
        if (!"SUMMARY".equals(call.text("type"))) {
            return answer.addAll(details);
        }
        Map<Integer, ObjectNode> summaries = new TreeMap<Integer, ObjectNode>();
        Map<Integer, ObjectNode> firstFindings = new LinkedHashMap<Integer, ObjectNode>();
        for (ObjectNode detail : details) {
            int metric = detail.path("Metric").asInt();
            firstFindings.putIfAbsent(metric, detail);
            ObjectNode summary = summaries.computeIfAbsent(metric, key -> StubServices.MAPPER.createObjectNode().put("Id", key).put("Type", "SUMMARY")
                    .put("Metric", key).put("Severity", 0).put("Value", 0.0));
            summary.put("Severity", Math.max(summary.path("Severity").asInt(), detail.path("Severity").asInt()))
                    .put("Value", summary.path("Value").asDouble() + 1);
            if (call.text("instance_id") != null) {
                summary.put("InstanceName", detail.path("InstanceName").asText());
            }
        }
        for (ObjectNode summary : summaries.values()) {
            answer.add(summary.path("Value").asInt() == 1 ? firstFindings.get(summary.path("Metric").asInt()) : summary);
        }
        return answer;
    }
}
