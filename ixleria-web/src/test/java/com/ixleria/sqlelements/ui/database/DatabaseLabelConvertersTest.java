/*
 * Runs the databases list's six label converters over one database parsed from JSON. cells returns
 * their outputs in column order: status, recommendations, type, data size, log size and activity.
 */
package com.ixleria.sqlelements.ui.database;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixleria.sqlelements.facade.InstanceDetailsDatabase;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The databases list's converters (the size ones of this module, the others of ixleria-base), with the label file.
 */
public class DatabaseLabelConvertersTest {

    static List<Object> cells(String json) throws Exception {
        InstanceDetailsDatabase database = new ObjectMapper().readValue(json.replace('\'', '"'), InstanceDetailsDatabase.class);
        // coerceToUi is given a null component, so these converters work from the database object
        // alone.
        return Arrays.asList(new DatabaseStatusLabelConverter().coerceToUi(database, null),
                new DatabaseRecommendationsLabelConverter().coerceToUi(database, null),
                new DatabaseTypeLabelConverter().coerceToUi(database, null),
                new DatabaseDataSizeLabelConverter().coerceToUi(database, null),
                new DatabaseLogSizeLabelConverter().coerceToUi(database, null),
                new DatabaseActivityLabelConverter().coerceToUi(database, null));
    }

    @Test
    public void monitoredDatabaseShowsItsStatusCountsAndSizes() throws Exception {
        // The string stops after the Availability key, so each assertion appends its own value and
        // closing brace.
        String database = "{'Enabled':true,'InstanceEnabled':true,'DatabaseType':'User','AlertCount':3,'DataSizeMB':204800,"
                + "'LogSizeMB':2.5,'TransactionsPerSec':850,'Availability':";
        // Sizes get thousands grouping and one decimal, so 204800 becomes "204,800.0" and 2.5
        // stays "2.5".
        assertEquals(Arrays.asList("Online", "3", "User", "204,800.0", "2.5", "850"), cells(database + "0}"));
        assertEquals("Offline", cells(database + "6}").get(0));
        // A code with no known status, here 42, shows as Unknown.
        assertEquals("Unknown", cells(database + "42}").get(0));
    }

    @Test
    public void unmonitoredDatabaseShowsNotAvailable() throws Exception {
        List<Object> notAvailable = Arrays.asList("Disabled", "N/A", "User", "N/A", "N/A", "N/A");
        // A database that is disabled itself, or whose instance is disabled, shows Disabled and
        // N/A in every measured column. Only the type stays shown.
        assertEquals(notAvailable, cells("{'Enabled':false,'InstanceEnabled':true,'DatabaseType':'User','DataSizeMB':10}"));
        assertEquals(notAvailable, cells("{'Enabled':true,'InstanceEnabled':false,'DatabaseType':'User','DataSizeMB':10}"));
    }
}
