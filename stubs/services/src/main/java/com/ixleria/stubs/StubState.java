// Stand-in state of the core services and the SQL Elements service (see StubServices): held in
// memory as JSON, seeded from stub-data.json; what a call stores, later calls read back.
package com.ixleria.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The data of both services. An instance is "managed" (registered), "discovered" or "ignored"
 * (removed), as its field View says; its tags are names in its field Tags.
 */
class StubState {

    static final String MANAGED = "managed";
    static final String DISCOVERED = "discovered";
    static final String IGNORED = "ignored";

    ObjectNode data;

    /** What was asked but only recorded: jobs, scans, refreshes, test e-mails. */
    final List<String> requests = new ArrayList<String>();

    StubState() {
        reset();
    }

    synchronized void reset() {
        try (InputStream in = StubState.class.getResourceAsStream("/stub-data.json")) {
            data = (ObjectNode) StubServices.MAPPER.readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        requests.clear();
    }

    ArrayNode list(String name) {
        return (ArrayNode) data.get(name);
    }

    List<ObjectNode> instances(String view) {
        List<ObjectNode> instances = new ArrayList<ObjectNode>();
        for (JsonNode instance : list("Instances")) {
            if (view == null || view.equals(instance.path("View").asText())) {
                instances.add((ObjectNode) instance);
            }
        }
        return instances;
    }

    /**
     * @param idOrName the id of an instance, or its name (any case)
     */
    ObjectNode instance(String idOrName) {
        for (ObjectNode instance : instances(null)) {
            if (instance.path("Id").asText().equals(idOrName) || instance.path("SqlServerName").asText().equalsIgnoreCase(idOrName)) {
                return instance;
            }
        }
        return null;
    }

    ObjectNode managed(Integer id) {
        ObjectNode instance = id == null ? null : instance(id.toString());
        return instance != null && MANAGED.equals(instance.path("View").asText()) ? instance : null;
    }

    static ObjectNode byId(ArrayNode list, int id) {
        for (JsonNode item : list) {
            if (item.path("Id").asInt() == id) {
                return (ObjectNode) item;
            }
        }
        return null;
    }

    static int nextId(Iterable<? extends JsonNode> list) {
        int max = 0;
        for (JsonNode item : list) {
            max = Math.max(max, item.path("Id").asInt());
        }
        return max + 1;
    }

    static List<String> texts(JsonNode array) {
        List<String> texts = new ArrayList<String>();
        for (JsonNode item : array) {
            texts.add(item.asText());
        }
        return texts;
    }

    static boolean containsIgnoreCase(List<String> texts, String text) {
        for (String item : texts) {
            if (item.equalsIgnoreCase(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the tag as the tag list spells it, added to the list when it is new
     */
    String tag(String name) {
        for (JsonNode tag : list("Tags")) {
            if (tag.asText().equalsIgnoreCase(name)) {
                return tag.asText();
            }
        }
        list("Tags").add(name);
        return name;
    }

    /**
     * @return how many managed instances carry the tag
     */
    int weight(String tag) {
        int weight = 0;
        for (ObjectNode instance : instances(MANAGED)) {
            if (containsIgnoreCase(texts(instance.path("Tags")), tag)) {
                weight++;
            }
        }
        return weight;
    }

    ArrayNode weightedTags(List<String> tags) {
        ArrayNode answer = StubServices.MAPPER.createArrayNode();
        for (String tag : tags) {
            answer.addObject().put("Name", tag).put("Weight", weight(tag));
        }
        return answer;
    }

    void record(String request) {
        requests.add(request);
        System.out.println("Stand-in asked: " + request);
    }

    static String now() {
        return "/Date(" + System.currentTimeMillis() + ")/";
    }
}
