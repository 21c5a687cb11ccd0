/*
 * Fetches the five largest or most active databases, either across everything or for one instance,
 * and fetches one database's details. Each call uses a new REST client, and any failure surfaces
 * as RestException.
 */
package com.ixleria.sqlelements.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

import java.util.List;

/**
 * The database top lists of the dashboard and instance details page, and a database's details.
 */
public class DatabaseFacade {

    /**
     * The limit that every top list asks for; the Top5 method names rely on it staying 5.
     */
    private static final int TOP_COUNT = 5;

    public static List<Database> getTop5DatabasesBySize() throws RestException {
        // Delegates with a null instance id; the client receives that null unchanged.
        return getTop5DatabasesBySize(null);
    }

    public static List<Database> getTop5DatabasesBySize(Integer instanceId) throws RestException {
        return new SQLelementsRestClient().getTopDatabasesBySize(instanceId, TOP_COUNT);
    }

    public static List<Database> getTop5DatabasesByActivity() throws RestException {
        return getTop5DatabasesByActivity(null);
    }

    public static List<Database> getTop5DatabasesByActivity(Integer instanceId) throws RestException {
        return new SQLelementsRestClient().getTopDatabasesByActivity(instanceId, TOP_COUNT);
    }

    public static DatabaseDetails getDatabaseDetails(int databaseId) throws RestException {
        return new SQLelementsRestClient().getDatabaseDetails(databaseId);
    }
}
