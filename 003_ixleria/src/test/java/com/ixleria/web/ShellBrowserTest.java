package com.ixleria.web;

import org.junit.Test;
public class ShellBrowserTest extends BrowserTestBase {

    @Test
    public void signsInToTheLicencePage() {
        signInAndOpen("/licenseExpired.zul");
        waitForText("admin");
    }
}
