/*
 * Drives the dialogs that add and change managed instances: the add-instance wizard, the CSV
 * import, owner and location edits, credentials, properties and discovery. Each test opens the
 * page that offers the dialog, works through it, then reloads or reopens to check that the change
 * was stored and not only shown. Some checks go past the browser: one reads the stored password
 * through the facade, and one reads the requests the services recorded. The helpers locate rows
 * and cells by instance name and compare instance lists sorted, so display order does not matter.
 */
package com.ixleria.web;

import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebElement;

/**
 * The instance dialogs, opened from the pages that offer them: the add-instance wizard, the CSV import,
 * owner and location, credentials, and discovery.
 */
public class InstanceDialogsBrowserTest extends BrowserTestBase {

    /**
     * The instances managed before any test runs, kept sorted by name so waitForNames can compare
     * sorted lists.
     */
    private static final List<String> SEEDED = Arrays.asList("SQLARCHIVE", "SQLDEV01\\QA", "SQLHR01", "SQLPROD01", "SQLPROD02");

    @Test
    public void wizardRefusesAnEmptyNameThenAddsTwoInstancesWithOwnerLocationAndTag() {
        signInAndOpen("/instances.zul");
        click("//span[text()='Add SQL Server']");
        // Finishing before any name is typed must give the message below.
        click("//button[text()='Finish']");
        waitForText("Enter at least one instance name.");

        // Names are split at semicolons and trimmed, with the empty pieces and the repeated
        // SQLNEW01 dropped, so exactly SQLNEW01 and sqlnew02 get registered.
        find(By.cssSelector(".z-window textarea")).sendKeys(" SQLNEW01 ; sqlnew02;SQLNEW01; ");
        click("//button[text()='Next']");
        click("//button[text()='Next']");
        // The third and fourth combobox inputs of this step take the owner and the location, which
        // show up later as cells 10 and 11.
        List<WebElement> comboboxes = driver.findElements(By.cssSelector(".z-window .z-combobox-input"));
        comboboxes.get(2).sendKeys("Audit Team");
        comboboxes.get(3).sendKeys("Paris");
        input("//span[text()='Tags']/../following-sibling::div/input").sendKeys("Compliance");
        // Add moves the typed tag into the tag list; its text is awaited before going on.
        click("//button[text()='Add']");
        waitForText("Compliance");
        click("//button[text()='Next']");
        click("//button[text()='Finish']");
        waitForText("The instances were registered.");
        click("//button[text()='OK']");
        // Both new names must join the five seeded ones.
        waitForNames("sqlnew02", "SQLNEW01");
        assertEquals(Arrays.asList("Audit Team", "Paris"), cells("SQLNEW01", 10, 11));
        assertEquals(Arrays.asList("Audit Team", "Paris"), cells("sqlnew02", 10, 11));
        // Clicking the tag in the filter group box narrows the list to the two tagged instances.
        click("//*[contains(@class,'z-groupbox')]//label[text()='Compliance']");
        waitForList("SQLNEW01", "sqlnew02");
    }

    @Test
    public void wizardClaimsNoSuccessForAnInstanceThatIsManagedAlready() {
        signInAndOpen("/instances.zul");
        click("//span[text()='Add SQL Server']");
        // SQLPROD01 is one of the seeded instances, so the wizard reports it and shows no success.
        find(By.cssSelector(".z-window textarea")).sendKeys("SQLPROD01");
        click("//button[text()='Finish']");
        waitForText("SQLPROD01 is managed already");
        assertFalse(find(By.tagName("body")).getText().contains("The instances were registered."));
    }

    @Test
    public void importsTheNamesOfACsvFileSkippingEmptyCellsAndRepeats() throws Exception {
        File csv = File.createTempFile("instances", ".csv");
        csv.deleteOnExit();
        // The file holds an empty cell, a blank line, a quoted name, a cell of one space and a
        // repeat of SQLIMP01; only three distinct names must come through, in first-seen order.
        Files.writeString(csv.toPath(), "SQLIMP01,,WEBSRV02\\SQLEXPRESS\n\n\"SQLIMP03\", \nSQLIMP01\n");
        signInAndOpen("/administration.zul");
        click("//a[text()='Import instances']");
        // The file input exists only once the dialog is open, so it is awaited; sending a path to
        // it uploads the file without a file chooser.
        waitFor(d -> d.findElement(By.cssSelector(".z-window input[type=file]"))).sendKeys(csv.getAbsolutePath());
        waitForText("SQLIMP03");
        assertEquals(Arrays.asList("SQLIMP01", "WEBSRV02\\SQLEXPRESS", "SQLIMP03"),
                texts(".z-window .z-checkbox"));
        click("//button[text()='Import']");

        // The reloaded instances page shows that the imported names were stored.
        open("/instances.zul");
        waitForNames("SQLIMP01", "WEBSRV02\\SQLEXPRESS", "SQLIMP03");
    }

    @Test
    public void editsTheOwnerAndTheLocationOfTwoInstances() {
        signInAndOpen("/instances.zul");
        // Both rows are checked so the owner edit applies to the two of them.
        check("SQLHR01");
        check("SQLARCHIVE");
        click("//span[text()='Edit owner']");
        input("//*[contains(@class,'z-window')]//input[contains(@class,'z-combobox-input')]").sendKeys("Shared Services");
        click("//button[text()='Save']");
        // The owner cell is polled, since the list refreshes after Save.
        waitFor(d -> cells("SQLHR01", 10).equals(Arrays.asList("Shared Services")));
        // the list keeps its selection when it refreshes
        click("//span[text()='Edit location']");
        WebElement location = input("//*[contains(@class,'z-window')]//input[contains(@class,'z-combobox-input')]");
        // The two selected instances share this location, so the dialog opens with it filled in.
        assertEquals("the location both share", "Berlin", location.getAttribute("value"));
        location.clear();
        location.sendKeys("Madrid");
        click("//button[text()='Save']");

        // After the reload both edited instances show the new owner and location, while SQLPROD01
        // keeps its own.
        open("/instances.zul");
        assertEquals(Arrays.asList("Shared Services", "Madrid"), cells("SQLHR01", 10, 11));
        assertEquals(Arrays.asList("Shared Services", "Madrid"), cells("SQLARCHIVE", 10, 11));
        assertEquals(Arrays.asList("Finance IT", "London"), cells("SQLPROD01", 10, 11));
    }

    @Test
    public void savesChangedCredentialsAfterAskingForTheUserName() {
        signInAndOpen("/instances.zul");
        runFromGear("SQLPROD01", "Edit credentials");
        // Choosing a Windows account brings up the user name field, which Save then requires.
        chooseInFirstCombobox("Windows user account");
        waitForText("User name");
        click("//button[text()='Save']");
        waitForText("Enter the user name.");

        input("(//*[contains(@class,'z-window')]//input[@type='text' and contains(@class,'z-textbox')])[1]").sendKeys("CORP\\dba");
        input("//*[contains(@class,'z-window')]//input[@type='password']").sendKeys("s3cret");
        click("//button[text()='Save']");
        // The dialog closes on a successful save, so no Save button is left.
        waitFor(d -> d.findElements(By.xpath("//button[text()='Save']")).isEmpty());

        open("/instances.zul");
        runFromGear("SQLPROD01", "Edit credentials");
        // Reopening after a reload shows that the account type and user name were stored.
        assertEquals("Windows user account", input("(//*[contains(@class,'z-window')]//input[contains(@class,'z-combobox-input')])[1]")
                .getAttribute("value"));
        assertEquals("CORP\\dba", input("(//*[contains(@class,'z-window')]//input[@type='text' and contains(@class,'z-textbox')])[1]")
                .getAttribute("value"));
    }

    @Test
    public void editPropertiesKeepsTheStoredPasswordOffThePageAndReportsAFailedCredentialsTest() throws Exception {
        // The stored password is read straight through the facade, in the test's own process, to
        // compare it with the page.
        String stored = SQLelementsInstanceFacade.getSqlElementsInstance("SQLPROD02").getInstanceCredentials().getSqlPassword();
        signInAndOpen("/instances.zul");
        runFromGear("SQLPROD02", "Edit properties");
        // The password field must not carry the stored password as its value.
        assertNotEquals(stored, input("//*[contains(@class,'z-window')]//input[@type='password']").getAttribute("value"));

        // With the services down, Test credentials reports that it could not test; the wait stays
        // inside the block so the message is seen before they return.
        whileServicesStopped(() -> {
            click("//button[text()='Test credentials']");
            waitForText("The connections to the instances could not be tested.");
        });
        click("//button[text()='OK']");
        click("//button[text()='Save']");
        waitFor(d -> d.findElements(By.xpath("//button[text()='Save']")).isEmpty());
        // Saving without typing a password leaves the stored one unchanged.
        assertEquals(stored, SQLelementsInstanceFacade.getSqlElementsInstance("SQLPROD02").getInstanceCredentials().getSqlPassword());
    }

    @Test
    public void discoveryIsAskedOfTheServiceForTheChosenMethods() {
        signInAndOpen("/instances.zul?filter=discovered");
        click("//span[text()='Discover instances']");
        click("//label[text()='ODBC']");
        click("//button[text()='OK']");
        waitForText("Instance discovery has started.");
        // The browser-service job must be asked for, and after the click on ODBC no ODBC job may
        // be.
        assertTrue(services.getRequests().toString(), services.getRequests().contains("RunJob DiscoverInstancesBrowserService"));
        assertFalse(services.getRequests().toString(), services.getRequests().contains("RunJob DiscoverInstancesOdbc"));
    }

    private void chooseInFirstCombobox(String item) {
        // Opens the dropdown of the first combobox in the window so its items can be clicked.
        click("(//*[contains(@class,'z-window')]//*[contains(@class,'z-combobox-button')])[1]");
        // ZK writes the item's spaces as &nbsp;
        click("//li[contains(@class,'z-comboitem')][normalize-space(translate(., '\u00a0', ' '))='" + item + "']");
    }

    private void check(String instance) {
        row(instance).findElement(By.cssSelector(".z-listitem-checkbox")).click();
    }

    private List<String> cells(String instance, int... columns) {
        List<WebElement> cells = row(instance).findElements(By.tagName("td"));
        // The columns are zero-based cell indexes of the row, read in the order given.
        return Arrays.stream(columns).mapToObj(column -> cells.get(column).getText()).collect(Collectors.toList());
    }

    private WebElement input(String xpath) {
        return find(By.xpath(xpath));
    }

    private List<String> texts(String css) {
        // Returns the texts of all elements matching the selector, in document order.
        return driver.findElements(By.cssSelector(css)).stream().map(WebElement::getText).collect(Collectors.toList());
    }

    /** Waits until the managed view lists the seeded instances and the given ones, in any order. */
    private void waitForNames(String... added) {
        // Seeded plus added names, sorted, are compared with the listed names sorted, so display
        // order does not matter.
        List<String> expected = new ArrayList<String>(SEEDED);
        expected.addAll(Arrays.asList(added));
        Collections.sort(expected);
        try {
            waitFor(d -> expected.equals(listedNames().stream().sorted().collect(Collectors.toList())));
        } catch (TimeoutException e) {
            assertEquals(expected, listedNames().stream().sorted().collect(Collectors.toList()));
        }
    }
}
