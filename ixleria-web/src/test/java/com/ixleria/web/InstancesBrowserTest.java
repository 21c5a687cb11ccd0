/*
 * Tests the instances page: each view and its count button, the filter panel and how a filter
 * survives a reload and narrows the XML export, disabling and enabling monitoring, removing an
 * instance into the ignored view, and tagging two instances. Actions on one instance go through
 * runFromGear, actions on several through the row check boxes and the action bar. Changes are
 * checked after a reload or in another view, so the tests cover what was stored and not only what
 * the page shows.
 */
package com.ixleria.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/**
 * The instances page: its views, the filter selector, the actions on selected instances and the export.
 */
public class InstancesBrowserTest extends BrowserTestBase {

    @Test
    public void eachViewListsItsInstances() {
        signInAndOpen("/instances.zul");
        waitForText("5 instances, 8 databases");
        waitForList("SQLHR01", "SQLPROD02", "SQLDEV01\\QA", "SQLPROD01", "SQLARCHIVE");
        // The view buttons carry their counts, which must match the lists: two discovered, one
        // ignored, five under licensing.
        click("//button[text()='Discovered (2)']");
        waitForList("SQLTEST03", "WEBSRV01\\SQLEXPRESS");
        click("//button[text()='Ignored (1)']");
        waitForList("LAPTOP042\\SQLEXPRESS");
        click("//button[text()='SQL Server licensing (5)']");
        waitForList("SQLARCHIVE", "SQLDEV01\\QA", "SQLHR01", "SQLPROD01", "SQLPROD02");
        // The licensing view adds hardware data such as the CPU name.
        waitForText("Intel Xeon Gold 6230");

        // The filter parameter opens the discovered view directly.
        open("/instances.zul?filter=discovered");
        waitForList("SQLTEST03", "WEBSRV01\\SQLEXPRESS");
    }

    @Test
    public void filterNarrowsTheListStaysAfterReloadAndNarrowsTheExport() throws Exception {
        signInAndOpen("/instances.zul");
        waitForList("SQLHR01", "SQLPROD02", "SQLDEV01\\QA", "SQLPROD01", "SQLARCHIVE");
        // Sorting by popularity shows how many instances carry each value; Production is on three.
        click("//label[text()='Sort by popularity']");
        find(By.xpath("//tr[contains(@class,'z-row')][.//label[text()='Production']]//span[text()='3']"));
        // Choosing London narrows the list to its two instances and shows the filter banner.
        click("//label[text()='London']");
        waitForList("SQLDEV01\\QA", "SQLPROD01");
        waitForText("Filtered by");

        // The filter survives a reload, with the London box still checked.
        open("/instances.zul");
        waitForList("SQLDEV01\\QA", "SQLPROD01");
        assertTrue(find(By.xpath("//label[text()='London']/preceding-sibling::input")).isSelected());

        click("//span[text()='Export']");
        click("//*[contains(@class,'z-menuitem')][normalize-space()='Export as XML']");
        // The export covers only the filtered instances, so SQLHR01 is absent.
        String report = new String(download().getInputStream().readAllBytes(), StandardCharsets.UTF_8);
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
        // After confirming, all five are still listed; a reload then shows column 4, the status,
        // as Disabled.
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
        // Removing asks for confirmation; the instance leaves the managed list and the Ignored
        // count goes from 1 to 2.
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
        // Each check box click is followed by a wait for the action bar to change, so the second
        // click does not race the first one's update.
        waitForText("View details");
        row("SQLARCHIVE").findElement(By.cssSelector(".z-listitem-checkbox")).click();
        waitForText("Edit owner");
        click("//span[text()='Edit tags']");
        find(By.cssSelector(".z-popup input.z-textbox")).sendKeys("Audit");
        // In this popup, Add and Save and close are links, unlike the wizard's buttons.
        click("//a[text()='Add']");
        click("//a[text()='Save and close']");

        click("//*[contains(@class,'z-groupbox')]//label[text()='Audit']");
        waitForList("SQLDEV01\\QA", "SQLARCHIVE");
    }

    private String cell(String instance, int column) {
        // The column index is zero-based over the row's td cells.
        return row(instance).findElements(By.tagName("td")).get(column).getText();
    }
}
