/*
 * Controls the login page. After composition it wires the fields, shows a browser warning when
 * needed, and then asks both backend services whether they can run. Failure reasons are gathered
 * into the shared errorMessages list by the service checks and rendered by canRun, so those checks
 * must finish before the list is read. If both services can run, the login panel is shown and the
 * username is prefilled from a cookie or the "user" request parameter. Focus then goes to the
 * password box if a username was found, or to the username box if not.
 */
package com.ixleria.server.web;

import com.ixleria.common.rest.RestException;
import com.ixleria.common.rest.ServiceStatus;
import com.ixleria.common.rest.ServiceStatusResponse;
import com.ixleria.core.facade.CoreServiceFacade;
import com.ixleria.sqlelements.facade.SQLelementsServiceFacade;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Components;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vlayout;
import org.zkoss.zul.Window;

/**
 * Controller for the SQL Elements Login page
 * 
 */
public class LoginPage extends Window implements AfterCompose {
    final protected static Logger log = Logger.getLogger(LoginPage.class);
    final static long serialVersionUID = 1L;
    final static boolean isBetaVersion = false;
    final static int BETA_EXPIRATION_YEAR = 2013;
    final static int BETA_EXPIRATION_MONTH = Calendar.DECEMBER;          // first month is 0
    final static int BETA_EXPIRATION_DAY = 31;                           // day of month starting at 1

    @Wire
    protected Vlayout browserCheckDiv;
    @Wire
    protected Label browserCheckTitle;
    @Wire
    protected Label browserCheckLabel1;
    @Wire
    protected Label browserCheckLabel2;
    @Wire
    protected Label browserCheckLabel3;
    @Wire
    protected Label browserCheckLabel4;
    @Wire
    protected Vlayout applicationRequirementsDiv;           // <vlayout id="applicationRequirementsDiv" ...
    @Wire
    protected Label errorLabel;                             // <label id="errorLabel" .../>
    @Wire
    protected Div errorMessagesDiv;                         // <div id="errorMessagesDiv" .../>
    @Wire
    protected Div loginPanelDiv;                            // <div id="loginPanelDiv" .../>

    protected Label usernameLabel;
    protected Label passwordLabel;
    protected Textbox j_username;
    protected Textbox j_password;

    protected AnnotateDataBinder binder;

    /**
     * Filled by canCoreRun, canSQLelementsRun and canServiceRun, then turned into labels by
     * canRun.
     */
    List<String> errorMessages = new ArrayList<String>();

    @Override
    public void afterCompose() {
        // Must run first: it assigns the component fields used below, and addForwards connects the
        // page's forwarded events to this object.
        Components.wireVariables(this, this);
        Components.addForwards(this, this);

        // check supported browser
        checkBrowser();

        // The browser warning only informs the user; whether the login panel appears depends on
        // the service checks alone.
        if (canRun()) {
            applicationRequirementsDiv.setVisible(false);
            loginPanelDiv.setVisible(true);

            binder = new AnnotateDataBinder(this);

            // reading user id from cookie
            Cookie cookie = WebUtil.getCookieByName((HttpServletRequest) Executions.getCurrent().getNativeRequest(),
                    "ixleria-sqlelements");
            String username = null;
            if (cookie != null) {
                // a cookie was found. unpack cookie contents into a map
                String[] values = cookie.getValue().split(":");
                Map<String, String> cookieContents = new HashMap<String, String>();
                for (String value : values) {
                    String[] nameAndValue = value.split("=");
                    String content = null;
                    // An entry without "=", or with more than one, is still stored, but with a
                    // null value.
                    if (nameAndValue.length == 2) {
                        content = nameAndValue[1].replace("%5C", "\\");
                        // The literal text "null", in any case, is treated as no value.
                        if (content.toLowerCase().equals("null"))
                            content = null;
                    }
                    cookieContents.put(nameAndValue[0], content);
                }
                // retrieve username
                if (cookieContents.containsKey("ixleria-sqlelements-username")) {
                    username = cookieContents.get("ixleria-sqlelements-username");
                }
            }
            // This also applies when the cookie exists but its username is missing or null.
            if (username == null) {
                // no cookie - look for request parameter (user)
                username = Executions.getCurrent().getParameter("user");
            }
            if (username != null) {
                j_username.setValue(username);
                j_password.setFocus(true);
            } else {
                j_username.setFocus(true);
            }

            binder.bindBean("vendorWebsiteString", "http://www.vendor.example");
            binder.loadAll();
        }
    }

    private void checkBrowser() {
        // initialize and hide the browser warning div
        this.browserCheckDiv.setVisible(false);

        // check which browser is used
        String userAgent = Executions.getCurrent().getHeader("user-agent");
        // Holds the rendering engine name, such as "ie", "webkit" or "gecko".
        String browser = Executions.getCurrent().getBrowser();

        if (userAgent != null && browser != null) {
            if (browser.equalsIgnoreCase("ie")) {
                // For example, IE 8 reports 8.0, which is below 9.0 and gets the IE-specific
                // warning; IE 9 and above get no warning.
                if (Executions.getCurrent().getBrowser("ie") < 9.0) {
                    this.showIEVersionNotCompatible();
                }
            } else if (!isChrome(browser, userAgent) &&
                    !isFirefox(browser, userAgent)) {
                this.showBrowserNotCompatible();
            }
        } else {
            // A request lacking either the user-agent header or a detected engine is also treated
            // as unsupported.
            this.showBrowserNotCompatible();
        }
    }

    /**
     * Determine whether the app can run based on the state of the core and SQL Elements services
     *
     * @return true if can run, otherwise false.
     */
    private boolean canRun() {
        String message = null;

        // The || short-circuits, so when the core check fails the second service is never queried
        // and only core messages appear.
        if (!canCoreRun() || !canSQLelementsRun()) {
            message = "Labels.sqlelements-application-requirement-not-met";
        }

        if (message != null) {
            // Each collected message gets its own label in errorMessagesDiv, and the login panel
            // is hidden in favour of the requirements panel.
            errorLabel.setValue(ELFunctions.getLabel(message));
            for (String msg : errorMessages) {
                Label label = new Label(msg);
                label.setSclass("H4 block");
                errorMessagesDiv.appendChild(label);
            }
            applicationRequirementsDiv.setVisible(true);
            loginPanelDiv.setVisible(false);
        }

        return message == null;
    }

    /**
     * Determine if the core services can run
     *
     * @return true if the core services can run, otherwise false.
     */
    private boolean canCoreRun() {
        // Stays "N/A" in the error text if the exception happens before the URL is read.
        String serviceUrl = "N/A";
        try {
            CoreServiceFacade.refreshServiceBaseUrl();
            serviceUrl = CoreServiceFacade.getServiceUrl();
            ServiceStatusResponse serviceStatusResponse = CoreServiceFacade.getServiceStatus();
            return canServiceRun(serviceStatusResponse, "Messages.core-services");
        } catch (Exception e) {
            errorMessages.add(ELFunctions.getLabel("Labels.ixleria-core-services-service-not-available"));
            errorMessages.add(ELFunctions.getMessageWithParams("Labels.service-url", serviceUrl));
            // The root cause's message is shown so that the underlying error text appears to the
            // user.
            errorMessages.add(RestException.getRootException(e).getMessage());
            log.error(ELFunctions.getMessage("Labels.ixleria-core-services-service-not-available"), e);
        }
        return false;
    }

    /**
     * Determine if the SQL Elements service can run
     *
     * @return true if the SQL Elements service can run, otherwise false.
     */
    private boolean canSQLelementsRun() {
        String serviceUrl = "N/A";
        try {
            SQLelementsServiceFacade.refreshServiceBaseUrl();
            serviceUrl = SQLelementsServiceFacade.getServiceUrl();
            ServiceStatusResponse serviceStatusResponse = SQLelementsServiceFacade.getServiceStatus();
            return canServiceRun(serviceStatusResponse, "Messages.Main.sqlelements");
        } catch (Exception e) {
            errorMessages.add(ELFunctions.getLabel("Labels.sqlelements-collections-service-not-available"));
            errorMessages.add(ELFunctions.getMessageWithParams("Labels.service-url", serviceUrl));
            errorMessages.add(RestException.getRootException(e).getMessage());
            log.error(ELFunctions.getMessage("Labels.sqlelements-collections-service-not-available"), e);
        }
        return false;
    }

    /**
     * Determine whether a service can run base on its service status
     * 
     * @param serviceStatusResponse
     *            The service status
     *
     * @return true if can run, otherwise false.
     */
    private boolean canServiceRun(ServiceStatusResponse serviceStatusResponse, String serviceI18n) throws Exception {
        // A missing response is turned into an exception, which lands in the caller's catch block
        // and produces its "not available" messages.
        if (serviceStatusResponse == null) {
            throw new Exception("Labels.service-response-about-status-empty");
        } else {
            if (serviceStatusResponse.canRun()) {
                return true;
            } else {
                // Each reported status adds its state label and, when present, its REST fault
                // message.
                List<ServiceStatus> serviceStatuses = serviceStatusResponse.getServiceStatuses();
                if (serviceStatuses != null) {
                    for (ServiceStatus serviceStatus : serviceStatuses) {
                        errorMessages.add(ELFunctions.getLabel(serviceStatus.getState().getI18Nkey()));
                        if (serviceStatus.getRestFault() != null) {
                            errorMessages.add(serviceStatus.getRestFault().getMessage());
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isBetaExpired() {
        boolean expired = false;
        Calendar today = Calendar.getInstance();
        Calendar expiration = Calendar.getInstance();
        expiration.set(BETA_EXPIRATION_YEAR, 
                BETA_EXPIRATION_MONTH, BETA_EXPIRATION_DAY);
        if ( (today.get(Calendar.YEAR) > expiration.get(Calendar.YEAR)) ||
                ( (today.get(Calendar.YEAR) == expiration.get(Calendar.YEAR)) &&
                  (today.get(Calendar.DAY_OF_YEAR) > expiration.get(Calendar.DAY_OF_YEAR)) )
           ) {
            expired = true;
        }
        return expired;
    }

    private boolean isChrome(String browser, String userAgent) {
        // Accepted as Chrome only when both "Safari/" and "Chrome/" appear and "OPR/" does not, so
        // Opera, which carries all three tokens, is rejected.
        boolean userAgentApply = userAgent.matches("(.*)(Safari/)(.*)") && userAgent.matches("(.*)(Chrome/)(.*)")
                && !userAgent.matches("(.*)(OPR/)(.*)");
        return browser.equalsIgnoreCase("webkit") && userAgentApply;
    }

    private boolean isFirefox(String browser, String userAgent) {
        // Only the engine name is checked here.
        return browser.equalsIgnoreCase("gecko");
    }

    private void showIEVersionNotCompatible() {
        browserCheckDiv.setVisible(true);
        browserCheckTitle.setValue(ELFunctions.getLabel("Labels.UI.browser.check.IE.title"));
        browserCheckLabel1.setValue(ELFunctions.getLabel("Labels.UI.browser.check.IE.part1"));
        browserCheckLabel2.setValue(ELFunctions.getLabel("Labels.UI.browser.check.IE.part2"));
        browserCheckLabel3.setValue(ELFunctions.getLabel("Labels.UI.browser.check.IE.part3"));
        browserCheckLabel4.setValue(ELFunctions.getLabel("Labels.UI.browser.check.IE.part4"));
    }

    private void showBrowserNotCompatible() {
        browserCheckDiv.setVisible(true);
        browserCheckTitle.setValue(ELFunctions.getLabel("Labels.UI.browser.check.unsupported.title"));
        browserCheckLabel1.setValue(ELFunctions.getLabel("Labels.UI.browser.check.unsupported"));
        // The generic warning uses a single line of text, so the other three labels are hidden.
        browserCheckLabel2.setVisible(false);
        browserCheckLabel3.setVisible(false);
        browserCheckLabel4.setVisible(false);
    }

}
