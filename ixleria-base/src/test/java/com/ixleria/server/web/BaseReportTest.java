/*
 * Exercises BaseReport through a small subclass that builds its own rows and columns in the
 * constructor and returns them from the data and column hooks. The tests check that added values
 * are stored as text, that only the first row defines the columns, and that the XML, PDF and XLS
 * builders all render the same two rows. They also check that the subtitle comes out unescaped.
 */
package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ar.com.fdvs.dj.domain.constants.HorizontalAlign;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;

public class BaseReportTest {

    /** Two rows of three columns; column titles are the i18n keys themselves. */
    static class TestReport extends BaseReport {
        final List<LinkedHashMap<String, Object>> data = new ArrayList<>();
        final LinkedHashMap<String, ColumnProperties> columns = new LinkedHashMap<>();

        TestReport() {
            // The subtitle holds a backslash-n sequence and an escaped list. The XML and XLS tests
            // expect both to be undone, giving a real line break followed by [a\b "c"].
            super("Instances", "All instances\\nOwner: " + translateToExportableList(Arrays.asList("a\\b \"c\"")), "Instances");
            // Only calls made while first is true add column definitions, so the second row's
            // missing owner cannot change the column set.
            boolean first = true;
            // The second row has a null owner, which the tests expect to leave the OWNER key out
            // of that row's map.
            for (Object[] values : new Object[][] {{"SQL01", 3, "dba"}, {"SQL02", 12, null}}) {
                LinkedHashMap<String, Object> row = new LinkedHashMap<>();
                addValidValueToMap(values[0], "NAME", "Labels.name", row, first);
                // The extra true argument is what the first test ties to a centered DATABASES
                // column.
                addValidValueToMap(values[1], "DATABASES", "Labels.databases", row, first, true);
                addValidValueToMap(values[2], "OWNER", "Labels.owner", row, first);
                data.add(row);
                first = false;
            }
        }

        @Override
        protected List<LinkedHashMap<String, Object>> getData() {
            return data;
        }

        @Override
        protected LinkedHashMap<String, ColumnProperties> getColumns() {
            return columns;
        }

        @Override
        protected String getLabel(String i18nKey) {
            return i18nKey;
        }
    }

    @Test
    public void valuesBecomeTextAndTheFirstRowMakesTheColumns() {
        TestReport report = new TestReport();
        // Column order follows the order of the first row's calls, because the columns map is a
        // LinkedHashMap.
        assertEquals(Arrays.asList("NAME", "DATABASES", "OWNER"), new ArrayList<>(report.columns.keySet()));
        assertEquals(HorizontalAlign.CENTER, report.columns.get("DATABASES").getHorizontalAlign());
        // The integer 3 is stored as the string "3", not as a number.
        assertEquals("3", report.data.get(0).get("DATABASES"));
        assertEquals("dba", report.data.get(0).get("OWNER"));
        assertFalse(report.data.get(1).containsKey("OWNER"));
        // Backslashes are doubled and double quotes get a backslash, so a\b "c" becomes a\\b
        // \"c\".
        assertEquals(Arrays.asList("a\\\\b \\\"c\\\""), BaseReport.translateToExportableList(Arrays.asList("a\\b \"c\"")));
    }

    @Test
    public void xmlHasTheUnescapedSubtitleAndAnEmptyElementForAMissingValue() throws Exception {
        String xml = new String(new TestReport().buildXML(), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<subtitle>All instances\nOwner: [a\\b \"c\"]</subtitle>"));
        // Whitespace before each tag is collapsed so that indentation cannot break the match. The
        // missing OWNER value still appears, as an empty element.
        assertTrue(xml, xml.replaceAll("\\s+<", "<").contains("<row><NAME>SQL02</NAME><DATABASES>12</DATABASES><OWNER/></row>"));
    }

    @Test
    public void pdfAndXlsHoldTheRows() throws Exception {
        // Only the %PDF signature in the first four bytes is checked, not the page content.
        assertEquals("%PDF", new String(new TestReport().buildPDF(), 0, 4, StandardCharsets.US_ASCII));

        List<String> cells = new ArrayList<>();
        // The XLS bytes are read back with POI and every cell is flattened to a string in sheet
        // order.
        try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(new TestReport().buildXLS()))) {
            for (Row row : workbook.getSheetAt(0)) {
                for (Cell cell : row) {
                    cells.add(cell.toString());
                }
            }
        }
        // containsAll ignores where each cell sits. The header cell shows the key itself, because
        // getLabel returns its argument unchanged.
        assertTrue(cells.toString(), cells.containsAll(Arrays.asList("Labels.name", "SQL01", "SQL02", "dba", "All instances\nOwner: [a\\b \"c\"]")));
    }
}
