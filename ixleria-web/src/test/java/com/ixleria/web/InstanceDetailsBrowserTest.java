/*
 * Opens an instance's details page by id and checks its summary, databases, recommendations, the
 * dialogs it opens, the recommendations export as XML and the error for an unknown id. One test
 * stops the services, publishes the refresh event the page listens to, and checks that the
 * databases vanish and come back once a later refresh succeeds. The helpers find a dialog by its
 * heading, read grid rows by their first cell, and close a dialog by waiting until its element
 * leaves the page, so the next lookup cannot hit the old one.
 */
package com.ixleria.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.http.WebManager;

/**
 * The instance details page (instanceDetails.zul?id=N): databases and sizes, recommendations, the computer,
 * database and configuration dialogs, the recommendations export and an unknown id.
 */
public class InstanceDetailsBrowserTest extends BrowserTestBase {

    @Test
    public void showsTheInstanceItsDatabasesAndRecommendations() {
        signInAndOpen("/instanceDetails.zul?id=1");
        // Three databases total 298.01 GB, of which 250.01 GB is data.
        waitForText("3 databases (298.01 GB)");
        waitForText("Data size\n250.01 GB");
        // The row is matched on its first cell only, so a value equal to the name in another
        // column cannot pick the wrong row; ERP's last cell, 850, matches the dashboard's activity
        // chart.
        assertEquals("ERP|Online|1|User|204,800.0|40,960.0|850", row(find(By.tagName("body")), "ERP"));
        assertEquals("master|Online|0|System|6.0|2.0|15", row(find(By.tagName("body")), "master"));
        // a health check with one finding names what it found
        waitForText("Volume D: on SQLPROD01 is 93% full\nFree space on D: is running out.");
        waitForText("The log of ERP on SQLPROD01 is 85% full\nThe transaction log of ERP is filling up.");

        // An id with no instance behind it gives an error box and none of the instance's links.
        open("/instanceDetails.zul?id=999");
        waitForText("Error\nThe requested instance is not valid.");
        assertTrue(driver.findElements(By.xpath("//a[.//text()='ERP']")).isEmpty());
    }

    @Test
    public void showsTheDatabasesAgainWhenARefreshSucceedsAfterAFailedOne() throws Exception {
        signInAndOpen("/instanceDetails.zul?id=1");
        By erp = By.xpath("//a[.//text()='ERP']");
        // The ERP link must be present before the refresh, or the invisibility wait below would
        // pass at once.
        find(erp);
        // With the services down the refresh fails and the database links go away; the wait stays
        // inside the block so this is seen before the services return.
        whileServicesStopped(() -> {
            refreshInstanceProperties();
            waitFor(ExpectedConditions.invisibilityOfElementLocated(erp));
        });
        // The next refresh, with the services back, must rebuild the list and its totals line.
        refreshInstanceProperties();
        find(erp);
        waitForText("3 databases (298.01 GB)");
    }

    /** Publishes what the auto refresh publishes. */
    private void refreshInstanceProperties() {
        // The lookup is in application scope and does not create the queue, so it finds one only
        // after the page has set it up; that is why each caller opens the page first.
        EventQueues.lookup("instance-properties-refresh-event-queue",
                WebManager.getWebApp(((WebAppContext) server.getHandler()).getServletContext()), false)
                .publish(new Event("instance-properties-refresh-event"));
    }

    @Test
    public void opensTheComputerDatabaseAndConfigurationDialogs() {
        signInAndOpen("/instanceDetails.zul?id=1");
        find(By.xpath("//a[.//text()='SQLPROD01']")).click();
        WebElement computer = window("Computer details");
        // The dialog's content arrives after it opens, so the CPU name is awaited before the rest
        // is read.
        waitFor(ExpectedConditions.textToBePresentInElement(computer, "Intel Xeon Gold 6230"));
        assertTrue(computer.getText(), computer.getText().contains("Physical\nCPU name\nIntel Xeon Gold 6230\nCPU speed\n2100, 2100 MHz"));
        assertEquals("C:|Fixed|100.00 GB|40.00 GB", row(computer, "C:"));
        assertEquals("D:|Fixed|500.00 GB|35.00 GB", row(computer, "D:"));
        // Each dialog is closed before the next one opens.
        close(computer);

        find(By.xpath("//a[.//text()='ERP']")).click();
        String database = window("Database details").getText();
        assertTrue(database, database.contains("Owner\nsa\n"));
        assertTrue(database, database.contains("Collation\nSQL_Latin1_General_CP1_CI_AS\nData size\n200.00 GB\nLog size\n40.00 GB"));
        // The dialog is looked up again by heading to close it, as only its text was kept.
        close(window("Database details"));

        find(By.xpath("//a[.//text()='View configuration']")).click();
        WebElement configuration = window("SQL Server configuration");
        assertEquals("max degree of parallelism|8|8", row(configuration, "max degree of parallelism"));
        assertEquals("xp_cmdshell|0|0", row(configuration, "xp_cmdshell"));
    }

    @Test
    public void exportsTheRecommendationsAsAFile() throws Exception {
        signInAndOpen("/instanceDetails.zul?id=1");
        find(By.xpath("//a[text()='Export']")).click();
        find(By.xpath("//*[text()='Details for all recommendations']")).click();
        // Choosing XML switches the export, so the content type and file name checked below are
        // the XML ones.
        find(By.xpath("//*[text()='XML']")).click();
        find(By.xpath("//button[text()='Export']")).click();
        HttpURLConnection connection = download();
        String url = connection.getURL().toString();
        assertTrue(connection.getContentType().startsWith("text/xml"));
        assertTrue(url.endsWith("/Health_Check_Recommendations.xml"));
        // try-with-resources closes the download stream once the checks are done.
        try (InputStream in = connection.getInputStream()) {
            String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The subtitle joins the instance name and the chosen scope, and the count covers only
            // this instance's two recommendations.
            assertTrue(xml, xml.contains("<subtitle>SQLPROD01 Details for all recommendations\nYou have 2 health check recommendations"));
            assertTrue(xml, xml.contains("<DESCRIPTION>Volume D: on SQLPROD01 is 93% full</DESCRIPTION>"));
            assertTrue(xml, xml.contains("<DESCRIPTION>The transaction log of ERP is filling up.</DESCRIPTION>"));
        }
    }

    /** The open dialog with this heading. */
    private WebElement window(String heading) {
        // Matches a window with a descendant text exactly equal to the heading.
        return find(By.xpath("//div[contains(@class,'z-window')][.//text()='" + heading + "']"));
    }

    private void close(WebElement window) {
        window.findElement(By.xpath(".//*[text()='Close']")).click();
        // Staleness means the window's element has left the page, not just been hidden.
        waitFor(ExpectedConditions.stalenessOf(window));
    }

    /** The cells' texts of the grid row in container whose first cell is first, joined by "|". */
    private String row(WebElement container, String first) {
        // td[1] ties the match to the first cell, and getText puts the cells on separate lines,
        // joined here by "|".
        return container.findElement(By.xpath(".//tr[contains(@class,'z-row')][td[1]//text()='" + first + "']"))
                .getText().replace('\n', '|');
    }
}
