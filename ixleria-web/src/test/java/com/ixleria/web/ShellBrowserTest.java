/*
 * Covers the console's outer shell: the login page's service check, signing in with a wrong and a
 * right password, signing out, the licence page and its Manage License dialog, and the header and
 * navigation links. One test stops the services to check the login page's error, and the licence
 * test reads the requests the services recorded. The navigation test walks a table of pages, each
 * with its link text, URL part and Help link ending.
 */
package com.ixleria.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixleria.stubs.StubServices;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;

/**
 * The console's shell: start, sign-in and sign-out, the licence page and its dialog, header and navigation bar.
 */
public class ShellBrowserTest extends BrowserTestBase {

    @Test
    public void loginPageChecksBothServices() throws Exception {
        open("/login.zul");
        // With the services up, the login button shows and no failure message is on the page.
        assertTrue(find(By.name("loginButton")).isDisplayed());
        assertFalse(driver.getPageSource().contains("cannot run"));

        // With the services stopped, the page names the missing service and the low-level cause,
        // and hides the user name field.
        whileServicesStopped(() -> {
            open("/login.zul");
            waitForText("SQL Elements cannot run: a service it needs is not available.");
            waitForText("The core services are not available.");
            waitForText("Connection refused");
            assertFalse(driver.findElement(By.name("j_username")).isDisplayed());
        });
    }

    @Test
    public void signsInAndOut() {
        // A wrong password keeps the browser on the login page with a message.
        signIn(StubServices.ADMIN_USER, "wrong");
        waitForText("Sign-in failed: the user name or password is not correct.");

        // the page asked for before signing in gives way to the licence page: the stand-in has no valid licence
        open("/instances.zul");
        waitFor(ExpectedConditions.urlContains("login.zul"));
        find(By.name("j_username")).sendKeys(StubServices.ADMIN_USER);
        find(By.name("j_password")).sendKeys(StubServices.ADMIN_PASSWORD);
        // Submitting the password field submits the whole login form.
        find(By.name("j_password")).submit();
        waitFor(ExpectedConditions.urlContains("licenseExpired.zul"));
        waitForText("Welcome, CORP\\admin");
        // A successful sign-in sets a cookie by this name.
        assertNotNull(driver.manage().getCookieNamed("ixleria-sqlelements"));

        find(By.xpath("//a[text()='Sign out']")).click();
        waitFor(ExpectedConditions.urlContains("login.zul"));
        // After signing out the login form keeps the user name.
        assertEquals(StubServices.ADMIN_USER, find(By.name("j_username")).getAttribute("value"));
        // The licence page needs a session, so a signed-out browser is sent back to login.
        open("/licenseExpired.zul");
        waitFor(ExpectedConditions.urlContains("login.zul"));
    }

    @Test
    public void manageLicenseDialogShowsDetailsAndRefusesKeys() {
        signInAndOpen("/licenseExpired.zul");
        waitForText("Your SQL Elements license is not valid");
        find(By.xpath("//a[text()='Manage License']")).click();
        WebElement dialog = find(By.xpath("//div[contains(@class,'z-window-header')][text()='Manage License']/.."));
        // The details load after the dialog opens; waiting for the licence type first keeps the
        // text read complete.
        waitFor(ExpectedConditions.textToBePresentInElement(dialog, "Trial"));
        String details = dialog.getText();
        assertTrue(details, details.contains("License expired"));
        // The date is formatted with the JVM's default date format, which the dialog is expected
        // to use too; the millisecond value is passed as given.
        assertTrue(details, details.contains(DateFormat.getDateInstance().format(new Date(1704067200000L))));

        dialog.findElement(By.xpath(".//button[text()='Apply']")).click();
        // Apply with an empty key is refused with a message.
        waitForText("Enter a license key.");

        dialog.findElement(By.tagName("input")).sendKeys("ABCD-1234");
        dialog.findElement(By.xpath(".//button[text()='Apply']")).click();
        // The dash is removed from the typed key before it is reported, so ABCD-1234 appears as
        // ABCD1234; the refusal also reaches the services' request log.
        waitForText("The license key ABCD1234 was not accepted.");
        waitForText("The licence key ABCD1234 is not valid");
        assertTrue(services.getRequests().contains("SetLicense refused"));
    }

    @Test
    public void headerAndNavigationBarLeadToEachPage() {
        signInAndOpen("/licenseExpired.zul");
        // The header's licence link opens the same Manage License dialog.
        find(By.xpath("//a[text()='License expired']")).click();
        find(By.xpath("//div[contains(@class,'z-window-header')][text()='Manage License']"));
        find(By.xpath("//button[text()='Close']")).click();

        find(By.xpath("//*[text()='More']")).click();
        find(By.xpath("//*[text()='About']")).click();
        waitForText("1.2.0.467");
        find(By.xpath("//button[text()='Close']")).click();

        // Each entry holds the link text, a part of the page's URL and the ending of that page's
        // Help link.
        String[][] pages = {{"Dashboard", "index.zul", "JoMK"}, {"Explorer", "explorer.zul", "CIUK"},
                {"Instances", "instances.zul", "RYMK"}, {"Administration", "administration.zul", "P4MK"}};
        open("/index.zul");
        for (String[] page : pages) {
            find(By.xpath("//a[text()='" + page[0] + "']")).click();
            waitFor(ExpectedConditions.urlContains(page[1]));
            // The current page's link is marked by the nav bar's current-page class.
            find(By.xpath("//div[contains(@class,'nav-bar-element-current-page')]/a[text()='" + page[0] + "']"));
            assertTrue(find(By.xpath("//a[text()='Help']")).getAttribute("href").endsWith(page[2]));
        }
        // Signing out from a regular page also returns to login.
        find(By.xpath("//a[text()='Sign out']")).click();
        waitFor(ExpectedConditions.urlContains("login.zul"));
    }
}
