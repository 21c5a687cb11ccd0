/*
 * Exercises the explorer grid in a browser: sorting a column both ways, grouping by owner,
 * narrowing to one group, sorting inside it, and exporting the rows as an XML file. rows() reads
 * the grid in a single script run and names() takes each row's first cell, so assertions compare
 * plain string lists. Sorting and narrowing re-render the grid, so checks go through waitFor with
 * a condition instead of reading once. The export test sends the browser's downloads to a
 * temporary folder before opening the page, then waits for the file to appear.
 */
package com.ixleria.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.support.ui.Select;

/**
 * The explorer page: grouping, narrowing by a group, sorting and the export.
 */
public class ExplorerBrowserTest extends BrowserTestBase {

    @Test
    public void groupsByOwnerNarrowsAndSorts() {
        signInAndOpen("/explorer.zul");
        waitForText("5 results");
        // the versions sort by their numbers: 11 (2012) < 12 (2014) < 13 (2016) < 14 (2017) < 15 (2019)
        find(By.xpath("//th[contains(@class,'z-column')][.//text()='Version']")).click();
        // The first click sorts ascending by version and the second descending, so the second list
        // is the first reversed.
        waitFor(d -> names().equals(List.of("SQLARCHIVE", "SQLHR01", "SQLPROD02", "SQLDEV01\\QA", "SQLPROD01")));
        find(By.xpath("//th[contains(@class,'z-column')][.//text()='Version']")).click();
        waitFor(d -> names().equals(List.of("SQLPROD01", "SQLDEV01\\QA", "SQLPROD02", "SQLHR01", "SQLARCHIVE")));

        // selectByVisibleText runs inside waitFor, so it is retried until the select exists and
        // offers the Owner option.
        waitFor(d -> {
            new Select(d.findElement(By.tagName("select"))).selectByVisibleText("Owner");
            return true;
        });
        // A group row sums its instances: Finance IT's 459,784.0 MB is SQLPROD01's 305,160.0 plus
        // SQLPROD02's 154,624.0, and also its data 389,126.0 plus log 70,658.0.
        waitForText("4 results");
        // name, instances, databases, total database, data and log sizes, transactions
        assertEquals(List.of("Development|1|2|16,896.0|12,288.0|4,608.0|37",
                "Finance IT|2|5|459,784.0|389,126.0|70,658.0|2,445", "HR Systems|1|1|17,408.0|15,360.0|2,048.0|0",
                "Operations|1|1|410,624.0|409,600.0|1,024.0|1"), rows());

        // The image link in the Finance IT row narrows the grid to that group's instances; ROW
        // keeps the group's own link grid out of the rows read.
        find(By.xpath(ROW + "[.//text()='Finance IT']//a[img]")).click();
        waitForText("2 results");
        assertEquals(List.of("SQLPROD01", "SQLPROD02"), names());
        // The chosen group shows as a link inside the invisible grid, and that link must be
        // displayed.
        assertTrue(find(By.xpath("//div[contains(@class,'ixleria-invisible-grid')]//a[.//text()='Finance IT']")).isDisplayed());

        find(By.xpath("//th[contains(@class,'z-column')][.//text()='Total database size (MB)']")).click();
        // Ascending by total size puts SQLPROD02 (154,624.0 MB) before SQLPROD01 (305,160.0 MB).
        waitFor(d -> names().equals(List.of("SQLPROD02", "SQLPROD01")));
        find(By.xpath("//th[contains(@class,'z-column')][.//text()='Total database size (MB)']")).click();
        waitFor(d -> names().equals(List.of("SQLPROD01", "SQLPROD02")));
    }

    @Test
    public void exportsTheGridRowsAsXml() throws Exception {
        // The DevTools command must run before the export so the browser saves the file into this
        // folder without asking; the cast means this test needs a ChromeDriver.
        File folder = Files.createTempDirectory("explorer").toFile();
        ((ChromeDriver) driver).executeCdpCommand("Browser.setDownloadBehavior",
                Map.of("behavior", "allow", "downloadPath", folder.getAbsolutePath()));
        signInAndOpen("/explorer.zul");
        waitForText("5 results");
        find(By.xpath("//button[text()='Export']")).click();
        find(By.xpath("//*[text()='Export as XML']")).click();
        File file = new File(folder, "Explorer.xml");
        // deleteOnExit removes entries in reverse order of registration, so the file, registered
        // after the folder, goes first and the folder is empty when its turn comes.
        folder.deleteOnExit();
        file.deleteOnExit();
        // The download finishes on its own schedule, so the file is awaited before it is read.
        waitFor(d -> file.exists());
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Splitting on "<row>" gives one more piece than there are occurrences, so five rows give
        // six pieces.
        assertEquals(5, xml.split("<row>").length - 1);
        for (String name : List.of("SQLPROD01", "SQLPROD02", "SQLDEV01\\QA", "SQLHR01", "SQLARCHIVE")) {
            assertTrue(xml, xml.contains("<name>" + name + "</name>"));
        }
    }

    /**
     * Rows inside ixleria-invisible-grid are left out, so the group link shown after narrowing
     * never counts as a data row.
     */
    private static final String ROW = "//tr[contains(@class,'z-row') and not(ancestor::div[contains(@class,'ixleria-invisible-grid')])]";

    /** The data grid's rows, each its cells' texts joined by "|" (read in one script: the grid re-renders). */
    @SuppressWarnings("unchecked")
    private List<String> rows() {
        // Collects all rows in one browser-side pass so a re-render cannot leave stale element
        // references midway; cells with empty text are dropped, so a row lists only its non-empty
        // cells.
        return (List<String>) ((JavascriptExecutor) driver).executeScript("var rows = [], found = document.evaluate(arguments[0],"
                + " document, null, XPathResult.ORDERED_NODE_SNAPSHOT_TYPE, null);"
                + " for (var i = 0; i < found.snapshotLength; i++) rows.push(Array.from(found.snapshotItem(i).children)"
                + " .map(td => td.innerText.trim()).filter(text => text).join('|'));"
                + " return rows;", ROW);
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (String row : rows()) {
            // split takes a regex, so the pipe is escaped; the first piece is the instance or
            // group name.
            names.add(row.split("\\|")[0]);
        }
        return names;
    }
}
