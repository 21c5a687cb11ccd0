/*
 * Drives the dashboard page in a browser after sign-in and checks what it renders: instance rows,
 * the side bar's counts, the two top-five bar charts, a recommendation's details and refresh, and
 * the PDF export. Each test starts from signInAndOpen and waits for a known text before reading
 * elements, since the page fills in after it loads. rowText and bars flatten grid rows and chart
 * bars into "|"-joined strings, so a whole row or bar is compared in one assertion. The refresh
 * test also reads the requests the services recorded, and one test clears alerts through the
 * facade while the page is already open.
 */
package com.ixleria.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.rest.alerts.AlertFacade;
import com.ixleria.sqlelements.rest.alerts.AlertMetrics;
import com.ixleria.sqlelements.rest.alerts.SQLActionItemType;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;

/**
 * The dashboard (index.zul): side bar, instance list, top databases charts, the recommendations list and its export.
 */
public class DashboardBrowserTest extends BrowserTestBase {

    @Test
    public void showsTheInstancesTheEnvironmentAndTheTopDatabases() {
        signInAndOpen("/index.zul");
        // The total is data plus log: 407.01 GB + 75.50 GB = 482.51 GB, the same figures the side
        // bar shows below.
        waitForText("5 instances, 8 databases (482.51 GB)");
        // Each row reads name, status, response time, version, database count and size in MB; a
        // disabled instance shows N/A wherever it has no measured value.
        assertEquals("SQLPROD01|Up|12 ms|SQL Server 2019|3|305,160.0", rowText("SQLPROD01"));
        assertEquals("SQLPROD02|Slow|1,450 ms|SQL Server 2016|2|154,624.0", rowText("SQLPROD02"));
        assertEquals("SQLARCHIVE|Disabled|N/A|SQL Server 2012|N/A|N/A", rowText("SQLARCHIVE"));
        // The concat trick matches z-vlayout only as a whole class token, and [1] on the ancestor
        // axis picks the nearest such div, so the text covers the side bar column around the
        // summary heading.
        String sideBar = find(By.xpath("//*[text()='Environment summary']/ancestor::div[contains(concat(' ',@class,' '),' z-vlayout ')][1]")).getText();
        // the hlayout's count and text run together in the page's text
        assertTrue(sideBar, sideBar.startsWith("3\nUp\n1\nDown\n2\nCRITICAL\nHealth check recommendations\n2new instances discovered\n"
                + "Auto-registration:Off\nEnvironment summary\n5\nInstances\n5\nServers\n8\nDatabases\n407.01 GB\nData size\n"
                + "75.50 GB\nLog size\n1\nDisabled instances\n0\nAvailable licenses"));

        // the biggest first, each bar as long as its share of the biggest
        assertEquals(List.of("ERP (SQLPROD01)|245,760.0|100%", "Orders (SQLPROD02)|122,880.0|50%", "Payroll (SQLPROD01)|59,392.0|24.2%",
                "Reports (SQLPROD02)|31,744.0|12.9%", "Personnel (SQLHR01)|17,408.0|7.1%"), bars("Top 5 databases by size (MB)"));
        // Widths are shares of the largest value: 850 / 1400 = 60.7% and 35 / 1400 = 2.5%, just as
        // 59,392 / 245,760 rounds to 24.2% in the size chart.
        assertEquals(List.of("Orders (SQLPROD02)|1400|100%", "ERP (SQLPROD01)|850|60.7%", "Payroll (SQLPROD01)|120|8.6%",
                "Reports (SQLPROD02)|60|4.3%", "QA_Sales (SQLDEV01\\QA)|35|2.5%"), bars("Top 5 databases by activity (transactions/sec)"));
    }

    @Test
    public void showsAndHidesARecommendationsDetailsAndRefreshesIt() throws Exception {
        signInAndOpen("/index.zul");
        // Waiting for the heading makes sure the recommendations list has rendered before the row
        // lookup below.
        waitForText("YOU HAVE 8 HEALTH CHECK RECOMMENDATIONS");
        // a health check with two findings names how many it found
        WebElement item = find(By.xpath("//tr[contains(@class,'z-row')][.//a[text()='2 transaction logs are getting full']]"));
        assertTrue(item.getText(), item.getText().contains("2 transaction logs are filling up.\nShow details"));
        item.findElement(By.xpath(".//a[text()='Show details']")).click();
        waitForText("Back up the log or grow the log file.");
        // The findings load after the click, so this waits for the first one instead of reading
        // the text at once; the second is then checked directly.
        waitFor(ExpectedConditions.textToBePresentInElement(item, "SQLPROD01\nERP\nThe transaction log of ERP is filling up."));
        assertTrue(item.getText(), item.getText().contains("SQLPROD02\nOrders\nThe transaction log of Orders is filling up."));

        item.findElement(By.xpath(".//a[text()='Hide details']")).click();
        // Hiding is confirmed by the remedy text becoming invisible, which also holds if the
        // element stays in the page.
        waitFor(ExpectedConditions.invisibilityOfElementLocated(By.xpath("//*[text()='Back up the log or grow the log file.']")));

        item.findElement(By.xpath(".//a[text()='Refresh']")).click();
        waitForText("The health checks will be run again shortly.");
        // After Refresh the link reads Refreshing..., and the recorded requests must include the
        // refresh call sent to the services.
        find(By.xpath("//a[text()='Refreshing...']"));
        assertTrue(services.getRequests().toString(), services.getRequests().contains("RefreshAlerts [2,10]"));
    }

    @Test
    public void showsTheDetailsOfAHealthCheckWhoseFindingsWereClearedMeanwhile() throws Exception {
        signInAndOpen("/index.zul");
        WebElement item = find(By.xpath("//tr[contains(@class,'z-row')][.//a[text()='2 transaction logs are getting full']]"));
        // The log-full findings are cleared after the page has rendered but before the details
        // open, so the details must still show the remedy text although the findings behind the
        // item are gone.
        new AlertFacade().clearAlerts(SQLelementsInstanceFacade.getRecommendations(SQLActionItemType.DETAIL, AlertMetrics.DATABASE_LOG_GETTING_FULL));
        item.findElement(By.xpath(".//a[text()='Show details']")).click();
        waitForText("Back up the log or grow the log file.");
    }

    @Test
    public void exportsTheRecommendationsAsAPdf() throws Exception {
        signInAndOpen("/index.zul");
        find(By.xpath("//a[text()='Export']")).click();
        find(By.xpath("//*[text()='Details for all recommendations']")).click();
        find(By.xpath("//button[text()='Export']")).click();
        // download returns the connection for the exported file; its URL ends with the file name
        // the export chose.
        HttpURLConnection connection = download();
        String url = connection.getURL().toString();
        assertTrue(connection.getContentType().startsWith("application/pdf"));
        assertTrue(url.endsWith("/Health_Check_Recommendations.pdf"));
        PdfReader pdf = new PdfReader(connection.getInputStream());
        StringBuilder text = new StringBuilder();
        // PDF pages are numbered from 1; each page's text gets a trailing newline so the texts of
        // two pages do not run together.
        for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
            // The extractor starts continued lines with a space; dropping it after each newline
            // lets the expected multi-line strings match.
            text.append(new PdfTextExtractor(pdf).getTextFromPage(page).replace("\n ", "\n")).append('\n');
        }
        // each health check with its level, then the findings
        assertTrue(text.toString(), text.toString().contains("Details for all recommendations\nYou have 8 health check recommendations\n"
                + "Level Description\n3 SQLHR01 is down\nSQL Elements cannot connect to SQLHR01.\n"));
        // The first 2 is the level and the second starts the description, so one health check with
        // two findings lists both findings under its title.
        assertTrue(text.toString(), text.toString().contains("2 2 transaction logs are getting full\n"
                + "The transaction log of ERP is filling up.\nThe transaction log of Orders is filling up.\n"));
        assertTrue(text.toString(), text.toString().contains("1 SQLPROD02 responds slowly\nSQLPROD02 took 1,450 ms to respond."));
    }

    /** The cells' texts of the instance list's row of this instance, joined by "|". */
    private String rowText(String instance) {
        // Matches the row holding a link whose text is exactly the instance name; getText puts
        // each cell on its own line, so cells ERP and Online become "ERP|Online".
        return find(By.xpath("//tr[contains(@class,'z-row')][.//a[text()='" + instance + "']]")).getText().replace('\n', '|');
    }

    /** Name, value and bar width of each bar of the chart with this title. */
    private List<String> bars(String title) {
        List<String> bars = new ArrayList<String>();
        // The chart is the parent of its title element, and each bar row holds the label and value
        // text plus a bar element whose width is read.
        for (WebElement bar : find(By.xpath("//*[text()='" + title + "']/..")).findElements(By.className("d3zk-bar-row"))) {
            // The regex keeps only the width of the inline style, so "width: 50%;" yields "50%"; a
            // style without a width followed by a semicolon passes through whole.
            String width = bar.findElement(By.className("d3zk-bar")).getAttribute("style").replaceAll(".*width: ([^;]+);.*", "$1");
            bars.add(bar.getText().replace('\n', '|') + "|" + width);
        }
        return bars;
    }
}
