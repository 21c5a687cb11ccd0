/*
 * Gives browser tests a shared environment and the helpers they wait with. startAll is a @Before
 * method, but its null check on the static server means the setup runs only for the first test in
 * the JVM. After that, each test only resets the StubServices data and deletes the cookies. A
 * shutdown hook stops the browser, the server and the services when the JVM exits. All lookups go
 * through waitFor, a 20-second WebDriverWait that ignores stale elements.
 */
package com.ixleria.web;

import com.ixleria.sqlelements.facade.SQLelementsServiceFacade;
import com.ixleria.stubs.StubServices;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterMapping;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Before;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Starts, once for all browser tests, the stand-in services, the console in an embedded Jetty
 * (its web.xml less the LicenseExpireFilter mapping: the stand-in has no valid licence) and a
 * headless Debian chromium; each test begins with the stand-in's seed data.
 */
public abstract class BrowserTestBase {

    /**
     * These fields are static, so every test class in the JVM shares one browser, one server and
     * one set of services.
     */
    protected static StubServices services;
    protected static Server server;
    protected static WebDriver driver;
    protected static String baseUrl;

    @Before
    public void startAll() throws Exception {
        if (server == null) {
            // Port 0 lets the system choose free ports. whileServicesStopped reads the ports
            // actually used back from the URLs.
            services = StubServices.start(0, 0);
            // The property is set before the server starts, so it is in place when the web
            // application starts.
            System.setProperty("core.services.url", services.getCoreUrl());
            server = new Server(0);
            WebAppContext context = new WebAppContext("src/main/webapp", "/");
            // Classes on the test classpath are loaded before the web application's own copies.
            context.setParentLoaderPriority(true);
            server.setHandler(context);
            server.start();
            List<FilterMapping> mappings = new ArrayList<FilterMapping>();
            // The filter mappings are filtered after start, because they exist only once the web
            // application has been set up. The other mappings keep their order.
            for (FilterMapping mapping : context.getServletHandler().getFilterMappings()) {
                if (!"LicenseExpireFilter".equals(mapping.getFilterName())) {
                    mappings.add(mapping);
                }
            }
            context.getServletHandler().setFilterMappings(mappings.toArray(new FilterMapping[0]));
            // The server's port is known only after start.
            baseUrl = "http://localhost:" + server.getURI().getPort();
            System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
            ChromeOptions options = new ChromeOptions();
            options.setBinary("/usr/bin/chromium");
            options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage",
                    "--disable-background-networking", "--disable-component-update", "--no-first-run",
                    "--window-size=1400,1000");
            driver = new ChromeDriver(options);
            // Nothing stops these objects between test classes, so the hook does it when the JVM
            // exits. An exception from server.stop is ignored so that services.stop still runs.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                driver.quit();
                try {
                    server.stop();
                } catch (Exception e) {
                    // the JVM is ending
                }
                services.stop();
            }));
        }
        // Each test gets fresh seed data and no cookies, so it starts signed out.
        services.reset();
        driver.manage().deleteAllCookies();
    }

    /**
     * Stops the stand-in, runs check, then starts the stand-in again on the same ports.
     */
    protected void whileServicesStopped(Runnable check) throws Exception {
        // The ports are read while the services are still running. Restarting on the same ports
        // keeps the URLs the web application already holds pointing at the new instance.
        int corePort = URI.create(services.getCoreUrl()).getPort();
        int sqlElementsPort = URI.create(SQLelementsServiceFacade.getServiceUrl()).getPort();
        services.stop();
        try {
            check.run();
        } finally {
            // The finally block restarts the services even if check throws, so later tests still
            // find them.
            services = StubServices.start(corePort, sqlElementsPort);
        }
    }

    protected void open(String path) {
        driver.get(baseUrl + path);
    }

    protected void signIn(String user, String password) {
        open("/login.zul");
        // the name of the last sign-in may stand there
        find(By.name("j_username")).clear();
        find(By.name("j_username")).sendKeys(user);
        find(By.name("j_password")).sendKeys(password);
        find(By.name("j_password")).submit();
    }

    protected void signInAndOpen(String path) {
        signIn(StubServices.ADMIN_USER, StubServices.ADMIN_PASSWORD);
        // Admin sign-in lands on licenseExpired.zul. Waiting for that URL makes sure the sign-in
        // has finished before the next page is opened.
        waitFor(ExpectedConditions.urlContains("licenseExpired.zul"));
        open(path);
    }

    protected WebElement find(By by) {
        // Waits for the element to be visible, not just present, so callers can click it or type
        // into it.
        return waitFor(ExpectedConditions.visibilityOfElementLocated(by));
    }

    protected void waitForText(String text) {
        waitFor(ExpectedConditions.textToBePresentInElementLocated(By.tagName("body"), text));
    }

    protected <T> T waitFor(java.util.function.Function<? super WebDriver, T> condition) {
        // Stale elements are ignored because ZK may replace an element between the lookup and its
        // use. The condition is then simply tried again.
        return new WebDriverWait(driver, Duration.ofSeconds(20)).ignoring(StaleElementReferenceException.class).until(condition);
    }

    /** Clicks the first shown element that the XPath finds (again, if ZK has just rendered it anew). */
    protected void click(String xpath) {
        waitFor(d -> {
            // Only displayed elements count. A null result keeps the wait polling, and a stale
            // element during click is retried through the ignoring rule.
            WebElement element = d.findElements(By.xpath(xpath)).stream().filter(WebElement::isDisplayed).findFirst().orElse(null);
            if (element != null) {
                element.click();
            }
            return element;
        });
    }

    /** The instance names that the instance list shows, in its order. */
    @SuppressWarnings("unchecked")
    protected List<String> listedNames() {
        // Reads the third cell's trimmed text in every list row, in document order.
        return (List<String>) ((JavascriptExecutor) driver).executeScript("return Array.from("
                + "document.querySelectorAll('tr.z-listitem')).map(function(r) { return r.cells[2].innerText.trim(); });");
    }

    protected void waitForList(String... names) {
        List<String> expected = Arrays.asList(names);
        try {
            // On timeout, the assertEquals shows the expected names next to the names actually
            // listed.
            waitFor(d -> expected.equals(listedNames()));
        } catch (TimeoutException e) {
            assertEquals(expected, listedNames());
        }
    }

    protected WebElement row(String instance) {
        // Matches the list row that contains any element whose own text is exactly the instance
        // name.
        return find(By.xpath("//tr[contains(@class,'z-listitem')][.//*[text()='" + instance + "']]"));
    }

    protected void runFromGear(String instance, String action) {
        // The gear image is searched only inside that row. The menu item is then clicked by its
        // whitespace-normalized text.
        row(instance).findElement(By.cssSelector("img[src*='gray-gear']")).click();
        click("//*[contains(@class,'z-menuitem')][normalize-space()='" + action + "']");
    }

    /** Opens, with the browser's session, the file that ZK's Filedownload handed to the browser. */
    protected HttpURLConnection download() throws IOException {
        // Takes the download URL from the src attribute of the zk_download element.
        String url = waitFor(ExpectedConditions.presenceOfElementLocated(By.id("zk_download"))).getAttribute("src");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The browser's session cookie is sent with the request, so the download is served in the
        // same session as the browser.
        connection.setRequestProperty("Cookie", "JSESSIONID=" + driver.manage().getCookieNamed("JSESSIONID").getValue());
        assertEquals(200, connection.getResponseCode());
        return connection;
    }
}
