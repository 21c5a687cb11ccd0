/*
 * Checks ExplorerView's row wrapper and grid headers on SQLelementsQueryResult objects built by
 * the row helper, which ExplorerColumnComparatorsTest also uses. The grouping set as the result's
 * main entry decides which GridHeaders give a value for a row. The wrapper turns missing figures
 * into zeros or an empty name and splits a version string into four numbers. SelectedEntry
 * equality is checked by name alone.
 */
package com.ixleria.sqlelements.ui.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixleria.common.DatabaseStatus;
import com.ixleria.sqlelements.facade.SQLelementsQueryFacade.GroupBy;
import com.ixleria.sqlelements.facade.SQLelementsQueryResult;
import com.ixleria.sqlelements.ui.explorer.ExplorerView.ElementsQueryResultUIWrapper;
import com.ixleria.sqlelements.ui.explorer.ExplorerView.GridHeaders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class ExplorerViewTest {

    static ElementsQueryResultUIWrapper row(GroupBy groupBy, String name, String version, Float size) {
        SQLelementsQueryResult result = new SQLelementsQueryResult();
        result.setMainEntry(groupBy);
        result.setName(name);
        result.setSqlVersion(version);
        result.setTotalDataSize(size);
        // The single size argument fills both the total data size and the database size.
        result.setDatabaseSize(size);
        return new ElementsQueryResultUIWrapper(result, null);
    }

    /**
     * A header counts as shown when its getValue returns non-null for the row. Using an EnumSet
     * lets the tests compare whole sets directly.
     */
    static Set<GridHeaders> shown(ElementsQueryResultUIWrapper row) {
        Set<GridHeaders> shown = EnumSet.noneOf(GridHeaders.class);
        for (GridHeaders header : GridHeaders.values()) {
            if (header.getValue(row) != null) {
                shown.add(header);
            }
        }
        return shown;
    }

    @Test
    public void theGroupingDecidesTheColumnsAndMissingFiguresCountAsZero() {
        // Even with the version and size left null, an instance row gives values for the version
        // and size headers, because the wrapper fills in missing figures.
        assertEquals(EnumSet.of(GridHeaders.STATUS, GridHeaders.RESPONSE_TIME, GridHeaders.SERVER_VERSION, GridHeaders.DATABASES,
                GridHeaders.TOTAL_DB_SIZE, GridHeaders.TOTAL_DATA_SIZE, GridHeaders.TOTAL_LOG_SIZE, GridHeaders.ACTIVITY_PER_SEC),
                shown(row(GroupBy.INSTANCE, "SQL01", null, null)));
        // A database row shows its instance name and per-database sizes in place of the instance
        // totals.
        assertEquals(EnumSet.of(GridHeaders.STATUS, GridHeaders.INSTANCE_NAME_COLUMN, GridHeaders.DB_SIZE, GridHeaders.DATA_SIZE,
                GridHeaders.LOG_SIZE, GridHeaders.ACTIVITY_PER_SEC), shown(row(GroupBy.DATABASE, "master", null, null)));
        ElementsQueryResultUIWrapper owner = row(GroupBy.OWNER, null, null, null);
        assertEquals(EnumSet.of(GridHeaders.INSTANCES, GridHeaders.DATABASES, GridHeaders.TOTAL_DB_SIZE, GridHeaders.TOTAL_DATA_SIZE,
                GridHeaders.TOTAL_LOG_SIZE, GridHeaders.ACTIVITY_TRANSACTIONS), shown(owner));

        // A null name reads as an empty string. An owner row has no availability at all, while a
        // database row with none given reports the UNKNOWN status code.
        assertEquals("", owner.getName());
        assertNull(owner.getAvailability());
        assertEquals(Float.valueOf(0f), owner.getTotalDataSize());
        assertEquals(Long.valueOf(0L), owner.getInstanceCount());
        assertEquals(Integer.valueOf(DatabaseStatus.UNKNOWN.getCode()), row(GroupBy.DATABASE, "master", null, null).getAvailability());
    }

    @Test
    public void versionsAreNamedAndSplitIntoNumbers() {
        ElementsQueryResultUIWrapper instance = row(GroupBy.INSTANCE, "SQL01", "10.50.1600.1", null);
        // 10.50.1600.1 is named SQL Server 2008 R2, with the full version in parentheses, and
        // splits into 10, 50, 1600 and 1.
        assertEquals("SQL Server 2008 R2 (10.50.1600.1)", instance.getVersionFriendlyName());
        assertEquals(Arrays.asList(10, 50, 1600, 1), Arrays.asList(instance.getVersionMajor(), instance.getVersionMinor(),
                instance.getVersionBuild(), instance.getVersionRevision()));
        // A version with no known name comes back unchanged.
        assertEquals("7.5", ElementsQueryResultUIWrapper.getFriendlyVersionName("7.5"));
        // With no version, the major number reads as 0.
        assertEquals(Integer.valueOf(0), row(GroupBy.INSTANCE, "SQL02", null, null).getVersionMajor());
    }

    @Test
    public void selectedEntriesAreTheSameByName() {
        List<ExplorerView.SelectedEntry> entries = new ArrayList<>();
        entries.add(new ExplorerView.SelectedEntry("SQL01", true, ""));
        // indexOf finds the entry although the second and third constructor arguments differ, so
        // equality looks only at the name.
        assertEquals(0, entries.indexOf(new ExplorerView.SelectedEntry("SQL01", false, null)));
        assertEquals(-1, entries.indexOf(new ExplorerView.SelectedEntry("SQL02", true, "")));
    }
}
