/*
 * Checks the dashboard's label, image and style-class converters by passing each one a few values
 * and comparing what it would show. One helper runs a single converter over many values. The other
 * runs the six instance-row converters over one DashboardInstance read from JSON. A value of the
 * wrong type or a null gives an empty string, except for the collection check, which gives false.
 */
package com.ixleria.sqlelements.ui.dashboard;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixleria.sqlelements.facade.DashboardInstance;
import com.ixleria.sqlelements.ui.converter.AvailableLicenseCountLabelConverter;
import com.ixleria.sqlelements.ui.converter.ByteSizeConverter;
import com.ixleria.sqlelements.ui.converter.CommaSeparatedNumberLabelConverter;
import com.ixleria.sqlelements.ui.converter.EnabledDisabledBooleanSclassConverter;
import com.ixleria.sqlelements.ui.converter.InstanceResponseTimeLabelConverter;
import com.ixleria.sqlelements.ui.converter.InstanceStatusLabelConverter;
import com.ixleria.sqlelements.ui.converter.NotEmptyCollectionBooleanConverter;
import com.ixleria.sqlelements.ui.converter.OnOffBooleanLabelConverter;
import com.ixleria.sqlelements.ui.widgets.ActionItemShowHideDetailsLabelConverter;
import com.ixleria.sqlelements.ui.widgets.ActionItemsHeaderImageConverter;
import com.ixleria.sqlelements.ui.widgets.ActionItemsSeveritySclassConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.zkoss.zkplus.databind.TypeConverter;

/**
 * The dashboard's converters (side bar, instance list, recommendations); no label file here, so a label shows as its key.
 */
public class DashboardConvertersTest {

    /**
     * The component argument is always null, so every converter here is expected to work without
     * one.
     */
    static List<Object> convert(TypeConverter converter, Object... values) {
        List<Object> shown = new ArrayList<Object>();
        for (Object value : values) {
            shown.add(converter.coerceToUi(value, null));
        }
        return shown;
    }

    @Test
    public void recommendationSeverityPicksImageAndSclass() {
        // Severity -1 picks the green heart and 1, 2 and 3 pick gray, yellow and red. Both 0 and
        // null give no image.
        assertEquals(Arrays.asList("/images/healthcheck-heart-green.png", "/images/healthcheck-heart-gray.png",
                "/images/healthcheck-heart-yellow.png", "/images/healthcheck-heart-red.png", "", ""),
                convert(new ActionItemsHeaderImageConverter(), -1, 1, 2, 3, 0, null));
        // -1 gets no style class, while 1 to 3 map to informational, warning and critical. The
        // string "3" is refused, so only an Integer is read.
        assertEquals(Arrays.asList("", "action-item-severity-informational", "action-item-severity-warning",
                "action-item-severity-critical", ""), convert(new ActionItemsSeveritySclassConverter(), -1, 1, 2, 3, "3"));
        // true gives the hide label and false the show label.
        assertEquals(Arrays.asList("Labels.hide-details", "Labels.show-details", ""),
                convert(new ActionItemShowHideDetailsLabelConverter(), true, false, null));
    }

    @Test
    public void instanceRowShowsFiguresOnlyWhileMonitored() throws Exception {
        // A template filled by String.format and then passed through read, which swaps the single
        // quotes for double quotes.
        String json = "{'Name':'SQL1','ResponseTime':%d,'TotalDatabaseCount':1234,'TotalDatabaseSizeMB':305160.25,"
                + "'DisplaySqlVersion':'%s','Enabled':%b,'InstanceState':%d}";
        DashboardInstance up = read(String.format(json, 12, "SQL Server 2019", true, 1));
        // A response time of 0, a blank version and state 1000 together give the slow case.
        DashboardInstance slow = read(String.format(json, 0, " ", true, 1000));
        // Identical to the up instance except that Enabled is false.
        DashboardInstance disabled = read(String.format(json, 12, "SQL Server 2012", false, 1));
        TypeConverter[] converters = {new InstanceIconURLConverter(), new InstanceStatusLabelConverter(),
                new InstanceResponseTimeLabelConverter(), new InstanceSQLVersionLabelConverter(),
                new InstanceTotalDatabaseCountLabelConverter(), new InstanceTotalDatabaseSizeLabelConverter()};
        // 1234 shows as 1,234, and 305160.25 MB shows as 305,160.3, grouped and rounded to one
        // decimal.
        assertEquals(Arrays.asList("/images/instance-up-small.png", "Labels.up", "Labels.mili-seconds", "SQL Server 2019",
                "1,234", "305,160.3"), row(converters, up));
        // State 1000 selects the slow icon and status even though the instance is enabled. A
        // response time of 0 gets the less-than-one-millisecond label, and a blank version shows
        // as not available.
        assertEquals(Arrays.asList("/images/instance-slow-small.png", "Labels.slow", "Labels.less-than-one-mili-seconds",
                "Labels.n_a", "1,234", "305,160.3"), row(converters, slow));
        // When disabled, response time, database count and size show as not available, while the
        // version still shows.
        assertEquals(Arrays.asList("/images/instance-disabled-small.png", "Labels.disabled", "Labels.n_a", "SQL Server 2012",
                "Labels.n_a", "Labels.n_a"), row(converters, disabled));
        // Passing a plain string instead of a DashboardInstance leaves every cell empty.
        assertEquals(Arrays.asList("", "", "", "", "", ""), row(converters, "SQL1"));
    }

    @Test
    public void sideBarFiguresAndSwitches() {
        // Both Integer 1234 and Long 0 are formatted, but the string "1234" is refused.
        assertEquals(Arrays.asList("1,234", "0", ""), convert(new CommaSeparatedNumberLabelConverter(), 1234, 0L, "1234"));
        // -1 means unlimited. Long 3 is refused even though Integer 3 is shown.
        assertEquals(Arrays.asList("Labels.unlimited", "3", ""), convert(new AvailableLicenseCountLabelConverter(), -1, 3, 3L));
        // 437019213824 bytes is about 407.006 × 1024³, rounded to 407.01 GB.
        assertEquals(Arrays.asList("407.01 GB", "1.50 KB", ""), convert(new ByteSizeConverter(), 437019213824L, 1536, null));
        // These labels come from the Messages bundle rather than Labels; the string "on" is not
        // read as true.
        assertEquals(Arrays.asList("Messages.on", "Messages.off", ""), convert(new OnOffBooleanLabelConverter(), true, false, "on"));
        assertEquals(Arrays.asList("bold-green-text", "bold-orange-text", ""),
                convert(new EnabledDisabledBooleanSclassConverter(), true, false, null));
        // Only a non-empty collection gives true; an empty collection and a plain string both give
        // false.
        assertEquals(Arrays.asList(true, false, false),
                convert(new NotEmptyCollectionBooleanConverter(), Arrays.asList("link"), Collections.emptyList(), "link"));
    }

    private static DashboardInstance read(String json) throws Exception {
        return new ObjectMapper().readValue(json.replace('\'', '"'), DashboardInstance.class);
    }

    /**
     * Runs every converter over the same instance and collects the results in the array's order,
     * which matches the expected lists.
     */
    private static List<Object> row(TypeConverter[] converters, Object instance) {
        List<Object> cells = new ArrayList<Object>();
        for (TypeConverter converter : converters) {
            cells.add(converter.coerceToUi(instance, null));
        }
        return cells;
    }
}
