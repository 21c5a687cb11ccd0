/*
 * Drives the administration page in a browser through BrowserTestBase. openDialog signs in on the
 * first dialog of a test and waits for earlier windows to close. clickText, type and field then
 * reach the elements through their visible text. Each test checks its result by reopening a dialog
 * or reading a grid row, and one test also reads the requests StubServices recorded.
 */
package com.ixleria.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixleria.stubs.StubServices;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;

/**
 * The administration page and its dialogs: users, tags, e-mail settings, discovery options,
 * health checks and user preferences.
 */
public class AdministrationBrowserTest extends BrowserTestBase {

    @Test
    public void addsAUserWhoThenSignsInAndEditsAnotherUsersEmailAddress() {
        // The dialog checks the name first: a name without a domain prefix is refused before the
        // e-mail address is looked at.
        openDialog("Manage users");
        clickText("Add");
        type("User name", "jdoe");
        clickText("Save");
        waitForText("The user is not valid.");
        type("User name", "CORP\\jdoe");
        type("E-mail address", "not-an-address");
        clickText("Save");
        waitForText("The e-mail address is not valid.");
        // After both refused saves, no row link exists for the user, so nothing was created.
        assertTrue(driver.findElements(By.xpath("//a[text()='CORP\\jdoe']")).isEmpty());

        type("E-mail address", "jdoe@example.com");
        clickText("Save");
        // userRow joins columns 3 to 5, so "Yes No" means enabled, with no alert e-mails.
        assertEquals("jdoe@example.com Yes No", userRow("CORP\\jdoe"));

        // Clicking a user name link opens that user's edit form.
        clickText("CORP\\operator");
        type("E-mail address", "operator@corp.example.com");
        clickText("Save");
        clickText("Close");
        openDialog("Manage users");
        // The address is read from a freshly opened dialog, so it must come back from the service.
        assertEquals("operator@corp.example.com Yes No", userRow("CORP\\operator"));

        clickText("Close");
        click(By.xpath("//a[text()='Sign out']"));
        signIn("CORP\\jdoe", "jdoe");
        // A new user lands on the same page as the admin after sign-in, which shows the sign-in
        // succeeded.
        waitFor(ExpectedConditions.urlContains("licenseExpired.zul"));
        waitForText("Welcome, CORP\\jdoe");
    }

    @Test
    public void keepsTheAddUserDialogOpenWhenTheUserCannotBeCreated() {
        openDialog("Manage users");
        clickText("Add");
        type("User name", "CORP\\operator");
        clickText("Save");
        waitForText("The user CORP\\operator exists already");
        clickText("OK");
        // The message box must be gone before the field is read, so the value comes from the
        // still-open add dialog.
        waitFor(ExpectedConditions.invisibilityOfElementLocated(By.cssSelector(".z-messagebox-window")));
        assertEquals("CORP\\operator", field("User name").getAttribute("value"));
    }

    @Test
    public void renamesATag() {
        openDialog("Manage tags");
        clickText("Production");
        type("Tag name", "Live");
        clickText("Save");
        // The row now named Live must show 3, and no link with the old name may remain.
        find(By.xpath("//tr[.//a[text()='Live']]//span[text()='3']"));
        assertTrue(driver.findElements(By.xpath("//a[text()='Production']")).isEmpty());
    }

    @Test
    public void savesEmailSettingsAndSendsATestMail() {
        openDialog("Configure e-mail settings");
        type("SMTP server", "mail.example.org");
        clickText("OK");
        openDialog("Configure e-mail settings");
        assertEquals("mail.example.org", field("SMTP server").getAttribute("value"));

        type("Test e-mail recipient", "ops@example.com");
        clickText("Send test e-mail");
        waitForText("The test e-mail was sent.");
        // The recorded request has to contain both the typed recipient and the server saved
        // earlier.
        assertTrue(services.getRequests().contains("SendTestEmail to ops@example.com via mail.example.org"));
    }

    @Test
    public void addsAnIpRangeAndADomain() {
        openDialog("Manage discovery options");
        // The first Add link on the page is for IP ranges. The second, used further down, is for
        // domains.
        click(By.xpath("(//a[text()='Add'])[1]"));
        type("Start IP address", "10.0.2.20");
        type("End IP address", "10.0.2.1");
        clickText("Add");
        // A range whose end is below its start is refused, and the typed values stay in place for
        // the correction.
        waitForText("The end address must be equal to or higher than the start address.");
        type("End IP address", "10.0.2.99");
        clickText("Add");
        find(By.xpath("//tr[.//*[text()='10.0.2.99']]"));

        click(By.xpath("(//a[text()='Add'])[2]"));
        type("Domain", "SALES");
        type("DNS name", "sales.example.com");
        type("User name", "SALES\\scanner");
        type("Password", "secret");
        clickText("Add");
        find(By.xpath("//tr[.//*[text()='sales.example.com']]"));

        // The dialog is closed with Cancel and then reopened. Both entries still appear, so each
        // one was saved when it was added.
        clickText("Cancel");
        openDialog("Manage discovery options");
        find(By.xpath("//tr[.//*[text()='10.0.2.20'] and .//*[text()='10.0.2.99']]"));
        find(By.xpath("//tr[.//*[text()='SALES'] and .//*[text()='sales.example.com']]"));
    }

    @Test
    public void disablesAHealthCheck() {
        openDialog("Manage health checks");
        click(By.xpath("//tr[.//*[text()='Stale backup']]//a[text()='Disable']"));
        // Disabling asks for confirmation, and the new state must hold after the dialog is
        // reopened.
        clickText("Yes");
        find(By.xpath("//tr[.//*[text()='Stale backup']]//span[text()='Disabled']"));
        clickText("Close");
        openDialog("Manage health checks");
        find(By.xpath("//tr[.//*[text()='Stale backup']]//span[text()='Disabled']"));
    }

    @Test
    public void savesUserPreferencesAndReadsThemBack() {
        openDialog("User preferences");
        type("E-mail address", "boss@example.com");
        click(By.xpath("//label[text()='Send me alert e-mails']"));
        clickText("OK");
        openDialog("User preferences");
        assertEquals("boss@example.com", field("E-mail address").getAttribute("value"));
        // A single click on the label leaves the checkbox unchecked when read back.
        assertFalse(find(By.xpath("//span[label[text()='Send me alert e-mails']]/input")).isSelected());
        clickText("Cancel");
        openDialog("Manage users");
        // The address saved as a preference appears in the admin user's row of the users grid.
        assertEquals("boss@example.com Yes No", userRow(StubServices.ADMIN_USER));
    }

    /**
     * An instance field, so it is false again at the start of each test method, when the base
     * class has also deleted the cookies.
     */
    private boolean signedIn;

    private void openDialog(String link) {
        if (!signedIn) {
            signInAndOpen("/administration.zul");
            signedIn = true;
        }
        // Waits until no modal or highlighted window is left from an earlier step, so the link on
        // the page can be reached.
        waitFor(ExpectedConditions.invisibilityOfElementLocated(By.cssSelector(".z-window-highlighted, .z-window-modal")));
        click(By.xpath("//a[text()='" + link + "']"));
    }

    /** Clicks the last element (the one in the top-most dialog) whose own text is text. */
    private void clickText(String text) {
        // Document order puts the top-most dialog's element last, so last() picks it over one with
        // the same text behind it.
        click(By.xpath("(//*[text()='" + text + "'])[last()]"));
    }

    /** Clicks once no closing dialog or its mask is in the way. */
    private void click(By by) {
        // Any WebDriverException, such as the element not being found yet or the click being
        // blocked, makes the wait poll again until the base wait's 20 seconds run out.
        waitFor(d -> {
            try {
                d.findElement(by).click();
                return true;
            } catch (WebDriverException e) {
                return false;
            }
        });
    }

    /** The first input after the last label whose text is label. */
    private WebElement field(String label) {
        // Labels repeat between dialogs, so the last label is used, and the first input after it
        // in document order is taken.
        return find(By.xpath("(//span[text()='" + label + "'])[last()]/following::input[1]"));
    }

    private void type(String label, String value) {
        WebElement field = field(label);
        // The field is cleared first, so the value doesn't get appended to the old text.
        field.clear();
        field.sendKeys(value);
    }

    /** The e-mail address, enabled and alert e-mails columns of the users grid's row for user. */
    private String userRow(String user) {
        // One XPath step picks the cells of the row that has a link with the user's exact name.
        // Cells 3, 4 and 5 are then joined with single spaces.
        String row = "//tr[.//a[text()='" + user + "']]/td";
        return find(By.xpath(row + "[3]")).getText() + " " + find(By.xpath(row + "[4]")).getText() + " "
                + find(By.xpath(row + "[5]")).getText();
    }
}
