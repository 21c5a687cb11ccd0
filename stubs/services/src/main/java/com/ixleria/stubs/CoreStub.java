// Stand-in for the core services (see StubServices): registered applications, service status,
// sign-in (a plain stand-in for the Windows sign-in: the accounts of the seed data with their
// passwords), users, user preferences, core instances and tags.
package com.ixleria.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixleria.Products;
import com.ixleria.stubs.StubServices.Answer;
import com.ixleria.stubs.StubServices.Call;
import com.ixleria.stubs.StubServices.Route;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The calls of CoreRestClient. Tags are kept on the instances of the SQL Elements service; a tag's
 * weight is the number of managed instances that carry it.
 */
class CoreStub {

    static final int SQL_ELEMENTS_APPLICATION_ID = 1;

    private final StubState state;

    private final String sqlElementsUrl;

    CoreStub(StubState state, String sqlElementsUrl) {
        this.state = state;
        this.sqlElementsUrl = sqlElementsUrl;
    }

    Map<String, Route> routes() {
        Map<String, Route> routes = new LinkedHashMap<String, Route>();
        routes.put("GET /Applications/GetApplications", this::getApplications);
        routes.put("GET /GetServiceStatus", call -> SqlElementsStub.serviceStatus());
        routes.put("POST /Users/Authenticate", this::authenticate);
        routes.put("GET /Users/GetUsers", call -> getUsers());
        routes.put("POST /Users/CreateUser", this::createUser);
        routes.put("PUT /Users/UpdateUser", this::updateUser);
        routes.put("POST /Users/DeleteUsers", this::deleteUsers);
        routes.put("PUT /Users/SetUserEmailAddress", this::setUserEmailAddress);
        routes.put("POST /Users/GetUserPreferences", this::getUserPreferences);
        routes.put("PUT /Users/SetUserPreferences", this::setUserPreferences);
        routes.put("GET /Instances/GetInstances", this::getInstances);
        routes.put("GET /Tags/GetTags", call -> state.weightedTags(StubState.texts(state.list("Tags"))));
        routes.put("POST /Tags/AddTags", this::addTags);
        routes.put("POST /Tags/DeleteTags", this::deleteTags);
        routes.put("PUT /Tags/RenameTag", this::renameTag);
        routes.put("GET /Tags/GetTagInstances", this::getTagInstances);
        routes.put("PUT /Tags/SetTagInstances", this::setTagInstances);
        routes.put("GET /Tags/GetInstanceTags", this::getInstanceTags);
        routes.put("POST /Tags/AddInstanceTags", this::addInstanceTags);
        routes.put("POST /Tags/RemoveInstanceTags", this::removeInstanceTags);
        return routes;
    }

    private Object getApplications(Call call) {
        ArrayNode applications = StubServices.MAPPER.createArrayNode();
        applications.addObject().put("Id", SQL_ELEMENTS_APPLICATION_ID)
                .put("Abbreviation", Products.SQL_ELEMENTS.getProductName())
                .put("ServiceBaseUrl", sqlElementsUrl);
        return applications;
    }

    /**
     * Signs in: the account's password must match and the account must be an enabled user.
     */
    private Object authenticate(Call call) {
        String name = call.body.path("UserName").asText();
        String password = call.body.path("Password").asText();
        for (JsonNode account : state.list("Accounts")) {
            if (account.path("UserName").asText().equalsIgnoreCase(name) && account.path("Password").asText().equals(password)) {
                ObjectNode user = user(name);
                if (user != null && user.path("Enabled").asBoolean()) {
                    return user;
                }
            }
        }
        return Answer.notFound("The user name or password");
    }

    private ObjectNode user(String name) {
        for (JsonNode user : state.list("Users")) {
            if (user.path("UserName").asText().equalsIgnoreCase(name)) {
                return (ObjectNode) user;
            }
        }
        return null;
    }

    private Object getUsers() {
        return state.list("Users");
    }

    private Object createUser(Call call) {
        ObjectNode user = ((ObjectNode) call.body.path("User")).deepCopy();
        if (user(user.path("UserName").asText()) != null) {
            return new Answer(400, "The user " + user.path("UserName").asText() + " exists already");
        }
        user.put("Id", StubState.nextId(state.list("Users")));
        // the console has no way to enable a user: the core services enable the users they create
        user.put("Enabled", true);
        state.list("Users").add(user);
        ObjectNode answer = ((ObjectNode) call.body).deepCopy();
        answer.set("User", user);
        return answer;
    }

    private Object updateUser(Call call) {
        ObjectNode user = StubState.byId(state.list("Users"), call.body.path("Id").asInt());
        if (user == null) {
            return Answer.notFound("The user");
        }
        user.setAll((ObjectNode) call.body);
        return null;
    }

    private Object deleteUsers(Call call) {
        List<String> ids = StubState.texts(call.body);
        for (Iterator<JsonNode> users = state.list("Users").iterator(); users.hasNext(); ) {
            if (ids.contains(users.next().path("Id").asText())) {
                users.remove();
            }
        }
        return null;
    }

    private Object setUserEmailAddress(Call call) {
        ObjectNode user = StubState.byId(state.list("Users"), call.number("user_id"));
        if (user == null) {
            return Answer.notFound("The user");
        }
        user.put("Email", call.body.asText());
        return null;
    }

    private ObjectNode preferences(Call call) {
        ObjectNode all = (ObjectNode) state.data.get("Preferences");
        String key = call.text("user_id") + "/" + call.text("product");
        return all.has(key) ? (ObjectNode) all.get(key) : all.putObject(key);
    }

    private Object getUserPreferences(Call call) {
        ObjectNode preferences = preferences(call);
        ObjectNode answer = StubServices.MAPPER.createObjectNode();
        for (String key : StubState.texts(call.body)) {
            if (preferences.has(key)) {
                answer.set(key, preferences.get(key));
            }
        }
        return answer;
    }

    private Object setUserPreferences(Call call) {
        preferences(call).setAll((ObjectNode) call.body);
        return null;
    }

    private static ObjectNode coreInstance(ObjectNode instance) {
        return StubServices.MAPPER.createObjectNode().put("Id", instance.path("Id").asInt())
                .put("Name", instance.path("SqlServerName").asText()).put("Comments", instance.path("Comments").asText());
    }

    /**
     * monitored=true: the instances SQL Elements manages; false: the discovered and ignored ones.
     */
    private Object getInstances(Call call) {
        ArrayNode answer = StubServices.MAPPER.createArrayNode();
        for (ObjectNode instance : state.instances(null)) {
            if (StubState.MANAGED.equals(instance.path("View").asText()) == call.flag("monitored")) {
                answer.add(coreInstance(instance));
            }
        }
        return answer;
    }

    private Object addTags(Call call) {
        for (String tag : StubState.texts(call.body)) {
            state.tag(tag);
        }
        return null;
    }

    private Object deleteTags(Call call) {
        List<String> deleted = StubState.texts(call.body);
        removeFrom(state.list("Tags"), deleted);
        for (ObjectNode instance : state.instances(null)) {
            removeFrom((ArrayNode) instance.path("Tags"), deleted);
        }
        return null;
    }

    private static void removeFrom(ArrayNode tags, List<String> names) {
        for (Iterator<JsonNode> items = tags.iterator(); items.hasNext(); ) {
            if (StubState.containsIgnoreCase(names, items.next().asText())) {
                items.remove();
            }
        }
    }

    private Object renameTag(Call call) {
        String tag = call.text("tag");
        String newName = call.text("new_name");
        List<ArrayNode> lists = new ArrayList<ArrayNode>();
        lists.add(state.list("Tags"));
        for (ObjectNode instance : state.instances(null)) {
            lists.add((ArrayNode) instance.path("Tags"));
        }
        for (ArrayNode tags : lists) {
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).asText().equalsIgnoreCase(tag)) {
                    tags.set(i, tags.textNode(newName));
                }
            }
        }
        return null;
    }

    private Object getTagInstances(Call call) {
        ArrayNode answer = StubServices.MAPPER.createArrayNode();
        for (ObjectNode instance : state.instances(StubState.MANAGED)) {
            answer.add(coreInstance(instance).put("Selected",
                    StubState.containsIgnoreCase(StubState.texts(instance.path("Tags")), call.text("tag"))));
        }
        return answer;
    }

    /**
     * Gives the tag to exactly the named managed instances.
     */
    private Object setTagInstances(Call call) {
        String tag = state.tag(call.text("tag"));
        List<String> names = StubState.texts(call.body);
        for (ObjectNode instance : state.instances(StubState.MANAGED)) {
            ArrayNode tags = (ArrayNode) instance.path("Tags");
            removeFrom(tags, List.of(tag));
            if (StubState.containsIgnoreCase(names, instance.path("SqlServerName").asText())) {
                tags.add(tag);
            }
        }
        return null;
    }

    private Object getInstanceTags(Call call) {
        ObjectNode instance = state.instance(call.text("instance_id"));
        return instance == null ? Answer.notFound("The instance") : state.weightedTags(StubState.texts(instance.path("Tags")));
    }

    private Object addInstanceTags(Call call) {
        ObjectNode instance = state.instance(call.text("instance_id"));
        if (instance == null) {
            return Answer.notFound("The instance");
        }
        ArrayNode tags = (ArrayNode) instance.path("Tags");
        for (String name : StubState.texts(call.body)) {
            String tag = state.tag(name);
            if (!StubState.containsIgnoreCase(StubState.texts(tags), tag)) {
                tags.add(tag);
            }
        }
        return null;
    }

    private Object removeInstanceTags(Call call) {
        ObjectNode instance = state.instance(call.text("instance_id"));
        if (instance == null) {
            return Answer.notFound("The instance");
        }
        removeFrom((ArrayNode) instance.path("Tags"), StubState.texts(call.body));
        return null;
    }
}
