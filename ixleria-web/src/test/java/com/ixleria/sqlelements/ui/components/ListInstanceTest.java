/*
 * Builds four ListInstance objects from JSON with Jackson, sorts them with a comparator and
 * compares the resulting names with the expected order. The four cover a measured enabled instance
 * (up), a measured one with another state and a lower database count (down), one with zero figures
 * and no version or clustered flag (new), and a disabled one (off).
 */
package com.ixleria.sqlelements.ui.components;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixleria.sqlelements.facade.InstanceViewInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class ListInstanceTest {

    /**
     * The JSON is written with single quotes to keep it readable. assertOrder turns each single
     * quote into a double quote before parsing.
     */
    private static final String[] INSTANCES = {
        "{'Id':1,'SQLServerName':'up','IsMonitored':true,'IsEnabled':true,'InstanceState':1,'DatabaseCount':3,"
                + "'DatabaseSizeMB':300.5,'ResponseTime':12,'SqlVersion':'10.50.1600.1','IsClustered':false}",
        "{'Id':2,'SQLServerName':'down','IsMonitored':true,'IsEnabled':true,'InstanceState':3,'DatabaseCount':1,"
                + "'DatabaseSizeMB':20,'ResponseTime':40,'SqlVersion':'9.0.5000.0','IsClustered':true}",
        "{'Id':3,'SQLServerName':'new','IsMonitored':true,'IsEnabled':true,'InstanceState':0,'DatabaseCount':0,"
                + "'DatabaseSizeMB':0,'ResponseTime':0}",
        "{'Id':4,'SQLServerName':'off','IsMonitored':true,'IsEnabled':false,'InstanceState':1,'DatabaseCount':2,"
                + "'DatabaseSizeMB':10,'ResponseTime':5,'SqlVersion':'11.0.2100.60','IsClustered':true}"};

    @Test
    public void disabledAndUnmeasuredInstancesSortAfterMeasuredFigures() throws Exception {
        // new has a count of 0, yet it sorts after down (1) and up (3). off (2) sorts last because
        // it is disabled.
        assertOrder(ListInstance.NUMBER_OF_DBS_COMPARATOR_ASC, "down", "up", "new", "off");
        assertOrder(ListInstance.SIZE_OF_DBS_COMPARATOR_ASC, "down", "up", "new", "off");
        assertOrder(ListInstance.RESPONSE_TIME_COMPARATOR_ASC, "up", "down", "new", "off");
        // The descending order is the exact reverse of the ascending one, so new and off come
        // first.
        assertOrder(ListInstance.NUMBER_OF_DBS_COMPARATOR_DESC, "off", "new", "up", "down");
    }

    @Test
    public void versionsSortAsNumbersAndMissingValuesSortLast() throws Exception {
        // The version prefixes 9 < 10 < 11 put down, up and off in that order, where text order
        // would put "9.0…" last. new has no version and sorts after them.
        assertOrder(ListInstance.VERSION_COMPARATOR_ASC, "down", "up", "off", "new");
        // clustered first, then not clustered, then unknown or disabled (by name)
        assertOrder(ListInstance.CLUSTERED_COMPARATOR_ASC, "down", "up", "new", "off");
        assertOrder(ListInstance.STATUS_COMPARATOR_ASC, "down", "up", "off", "new");
    }

    private void assertOrder(Comparator<ListInstance> comparator, String... names) throws Exception {
        List<ListInstance> instances = new ArrayList<>();
        for (String json : INSTANCES) {
            // The list is built anew on each call, so each comparator sorts the same starting
            // order.
            instances.add(new ListInstance(new ObjectMapper().readValue(json.replace('\'', '"'), InstanceViewInstance.class)));
        }
        instances.sort(comparator);
        List<String> sorted = new ArrayList<>();
        for (ListInstance instance : instances) {
            sorted.add(instance.getName());
        }
        assertEquals(Arrays.asList(names), sorted);
    }
}
