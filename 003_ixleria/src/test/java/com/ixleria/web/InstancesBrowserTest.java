package com.ixleria.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;

/**
 * The instances page: its views, the filter selector, the actions on selected instances and the export.
 */
public class InstancesBrowserTest extends BrowserTestBase {

    @Test
    public void eachViewListsItsInstances() {
        signInAndOpen("/instances.zul");
        waitForText("5 instances, 8 databases");
        waitForList("SQLHR01", "SQLPROD02", "SQLDEV01\\QA", "SQLPROD01", "SQLARCHIVE");
        click("//button[text()='Discovered (2)']");
        waitForList("SQLTEST03", "WEBSRV01\\SQLEXPRESS");
        click("//button[text()='Ignored (1)']");
        waitForList("LAPTOP042\\SQLEXPRESS");
        click("//button[text()='SQL Server licensing (5)']");
        waitForList("SQLARCHIVE", "SQLDEV01\\QA", "SQLHR01", "SQLPROD01", "SQLPROD02");
        waitForText("Intel Xeon Gold 6230");

        open("/instances.zul?filter=discovered");
        waitForList("SQLTEST03", "WEBSRV01\\SQLEXPRESS");
    }

    @Test
    public void filterNarrowsTheListStaysAfterReloadAndNarrowsTheExport() throws Exception {
        signInAndOpen("/instances.zul");
        waitForList("SQLHR01", "SQLPROD02", "SQLDEV01\\QA", "SQLPROD01", "SQLARCHIVE");
        click("//label[text()='Sort by popularity']");
        find(By.xpath("//tr[contains(@class,'z-row')][.//label[text()='Production']]//span[text()='3']"));
        click("//label[text()='London']");
        waitForList("SQLDEV01\\QA", "SQLPROD01");
        waitForText("Filtered by");

        open("/instances.zul");
        waitForList("SQLDEV01\\QA", "SQLPROD01");
        assertTrue(find(By.xpath("//label[text()='London']/preceding-sibling::input")).isSelected());

        click("//span[text()='Export']");
        click("//*[contains(@class,'z-menuitem')][normalize-space()='Export as XML']");
        String report = download();
        assertTrue(report, report.contains("SQLPROD01") && report.contains("SQLDEV01\\QA"));
        assertFalse(report, report.contains("SQLHR01"));

        click("//a[text()='Clear all filters']");
        waitForList("SQLHR01", "SQLPROD02", "SQLDEV01\\QA", "SQLPROD01", "SQLARCHIVE");
    }

    @Test
    public void disablesThenEnablesMonitoring() {
        signInAndOpen("/instances.zul");
        runFromGear("SQLPROD01", "Disable monitoring");
        click("//button[text()='Yes']");
        waitForList("SQLHR01", "SQLPROD02", "SQLDEV01\\QA", "SQLARCHIVE", "SQLPROD01");
        open("/instances.zul");
        assertEquals("Disabled", cell("SQLPROD01", 4));

        runFromGear("SQLPROD01", "Enable monitoring");
        waitForList("SQLHR01", "SQLPROD02", "SQLDEV01\\QA", "SQLPROD01", "SQLARCHIVE");
        open("/instances.zul");
        assertEquals("Up", cell("SQLPROD01", 4));
    }

    @Test
    public void removesAnInstanceToTheIgnoredView() {
        signInAndOpen("/instances.zul");
        runFromGear("SQLHR01", "Remove");
        click("//button[text()='Yes']");
        waitForList("SQLPROD02", "SQLDEV01\\QA", "SQLPROD01", "SQLARCHIVE");
        click("//button[text()='Ignored (2)']");
        waitForList("LAPTOP042\\SQLEXPRESS", "SQLHR01");
    }

    @Test
    public void tagsTwoInstances() {
        signInAndOpen("/instances.zul");
        row("SQLDEV01\\QA").findElement(By.cssSelector(".z-listitem-checkbox")).click();
        waitForText("View details");
        row("SQLARCHIVE").findElement(By.cssSelector(".z-listitem-checkbox")).click();
        waitForText("Edit owner");
        click("//span[text()='Edit tags']");
        find(By.cssSelector(".z-popup input.z-textbox")).sendKeys("Audit");
        click("//a[text()='Add']");
        click("//a[text()='Save and close']");

        click("//*[contains(@class,'z-groupbox')]//label[text()='Audit']");
        waitForList("SQLDEV01\\QA", "SQLARCHIVE");
    }

    private void runFromGear(String instance, String action) {
        row(instance).findElement(By.cssSelector("img[src*='gray-gear']")).click();
        click("//*[contains(@class,'z-menuitem')][normalize-space()='" + action + "']");
    }

    private WebElement row(String instance) {
        return find(By.xpath("//tr[contains(@class,'z-listitem')][.//*[text()='" + instance + "']]"));
    }

    private String cell(String instance, int column) {
        return row(instance).findElements(By.tagName("td")).get(column).getText();
    }

    /** Clicks the first shown element that the XPath finds (again, if ZK has just rendered it anew). */
    private void click(String xpath) {
        waitFor(d -> {
            try {
                WebElement element = d.findElements(By.xpath(xpath)).stream().filter(WebElement::isDisplayed).findFirst().orElse(null);
                if (element != null) {
                    element.click();
                }
                return element;
            } catch (StaleElementReferenceException e) {
                return null;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<String> listedNames() {
        return (List<String>) ((JavascriptExecutor) driver).executeScript("return Array.from("
                + "document.querySelectorAll('tr.z-listitem')).map(function(r) { return r.cells[2].innerText.trim(); });");
    }

    private void waitForList(String... names) {
        List<String> expected = Arrays.asList(names);
        try {
            waitFor(d -> expected.equals(listedNames()));
        } catch (TimeoutException e) {
            assertEquals(expected, listedNames());
        }
    }

    /** Fetches, with the browser's session, the file that ZK's Filedownload handed to the browser. */
    private String download() throws Exception {
        String src = waitFor(ExpectedConditions.presenceOfElementLocated(By.id("zk_download"))).getAttribute("src");
        HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl).resolve(src))
                .header("Cookie", "JSESSIONID=" + driver.manage().getCookieNamed("JSESSIONID").getValue()).build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode());
        return response.body();
    }
}
