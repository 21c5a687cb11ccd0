/*
 * ZK controller for an instance details page that picks one of three display states for a single
 * instance. doAfterCompose reads the integer "id" URL parameter and subscribes to an
 * application-scoped refresh queue, then calls loadData. loadData fetches the InstanceOverview
 * and, by instance status, shows the normal view, the not-monitored view, or an error panel with a
 * status-specific title and text. Each of those states also fills the navigation popup through
 * setTitle. Link handlers open the registration or edit dialog, or enable/disable, remove or
 * refresh the instance; the last three share the inOnClickEvent guard.
 */
package com.ixleria.sqlelements.ui.instancedetails;

import com.ixleria.common.Utility;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.facade.CoreInstance;
import com.ixleria.core.facade.CoreInstanceFacade;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceOverview;
import com.ixleria.sqlelements.facade.InstanceOverviewFacade;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.rest.alerts.SQLActionItemType;
import com.ixleria.sqlelements.rest.alerts.SQLRecommendation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Popup;
import org.zkoss.zul.Window;

/**
 * MVC Controller for the Instance Details page.
 *
 */
public class InstanceDetailsComposer extends SelectorComposer<Div> {

    private static final long serialVersionUID = 1L;

    private static final String popupMaxHeight = "270px";

    /**
     * Logger for this controller.
     */
    protected static final Logger logger = LoggerFactory.getLogger(InstanceDetailsComposer.class);

    @Wire
    protected Label instanceNameLabel;
    @Wire
    protected Hlayout actionLinkAreaHlayout;

    @Wire
    protected A refreshInstanceLink;

    @Wire
    protected A editInstanceLink;

    @Wire
    protected A enableDisableInstanceLink;

    @Wire
    protected A removeInstanceLink;


    @Wire
    protected Div mainContentDiv;

    @Wire
    protected Div errorContentDiv;

    @Wire
    protected Label errorTitleLabel;

    @Wire
    protected Label errorDescriptionLabel;

    @Wire
    protected Div notMonitoredContentDiv;

    @Wire
    protected A registerInstanceLink;

    @Wire
    protected Popup instanceNavigationPopup;

    protected AnnotateDataBinder binder = null;


    /**
     * Replaced with a new model each time setTitle runs, then rebound under the same bean name.
     */
    public ListModelList<CoreInstance> instanceNavigationModel = new BindingListModelList<>(new ArrayList<CoreInstance>(), false);

    private InstanceOverview instanceOverview;
    private SQLelementsInstance instance;
    private Integer instanceIdParameter;
    /**
     * Set while an enable/disable, remove or refresh handler runs and cleared in its finally
     * block, so a second click during that time returns at once.
     */
    private Boolean inOnClickEvent = false;

    /**
     * Always returns a new list. It is empty before loadData sets the instance or when the facade
     * returns null, and otherwise holds the summary recommendations.
     */
    protected List<SQLRecommendation> getAlerts () throws InstanceException {
        List<SQLRecommendation> allRecommendations = new ArrayList<SQLRecommendation>();

        // If too early in the load process, no alerts yet
        if (instance == null)
            return allRecommendations;

        // Grab all the alerts
        List<SQLRecommendation> recommendations = SQLelementsInstanceFacade.getRecommendations(SQLActionItemType.SUMMARY, instance);
        if (recommendations != null)
            allRecommendations.addAll(recommendations);

        return allRecommendations;
    }

    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);

        // Get the instance id passed in the request
        instanceIdParameter = Utility.getIntUrlParameter(Executions.getCurrent().getParameterMap(), "id");
        // Subscribe to the event about instance properties refresh.
        EventQueue queue = EventQueues.lookup("instance-properties-refresh-event-queue", EventQueues.APPLICATION, true);

        if (queue != null) {
            queue.subscribe(new EventListener<Event>() {
                public void onEvent(Event event) throws Exception {
                    // On properties change, reload the data
                    loadData();
                }
            });
        }

        // This must come before loadData, because setTitle binds the navigation model through the
        // binder.
        binder = new AnnotateDataBinder(comp);

        loadData();
    }

    private void loadData() {
        try {
            // This throw lands in the catch below, which shows the message resolved from the
            // exception.
            if (instanceIdParameter == null) {
                throw new InstanceException("Errors.passed-instance-information-is-not-valid");
            }

            this.instanceOverview = InstanceOverviewFacade.getInstanceOverview(instanceIdParameter);

            if (instanceOverview == null) {
                handleException(ELFunctions.getMessage("Errors.passed-instance-information-is-not-valid"));
            } else {
                this.instance = instanceOverview.getInstance();
                // An instance id of 0 is treated the same as a missing instance.
                if (this.instance == null || this.instance.getId() == 0) {
                    handleException(ELFunctions.getMessage("Errors.passed-instance-information-is-not-valid"));
                } else {

                    // CONNECTED, SLOW and DISABLED share one view, in which isEnabled decides
                    // between normal and disabled display. An unsupported version adds the
                    // instance's SQL version to the description. Every other status takes both its
                    // title and its description from the status's own message keys.
                    switch (this.instance.getStatus()) {
                        case CONNECTED:
                        case SLOW:
                        case DISABLED:
                            setStatusEnabledDisabled();
                            break;
                        case NOT_REGISTERED:
                            setStatusNotMonitored();
                            break;
                        case UNSUPPORTED_SQL_SERVER_VERSION:
                            setStatusCritical(ELFunctions.getMessage(this.instance.getStatus().getI18Nkey()),
                                    ELFunctions.getMessageWithParams("Messages.instance-status-description-unsupported-sql-server-version-including-version", instance.getDispSqlVersion()));
                            break;
                        default:
                            setStatusCritical(ELFunctions.getMessage(this.instance.getStatus().getI18Nkey()), ELFunctions.getMessage(this.instance.getStatus().getI18NDescriptionKey()));
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including one thrown by setTitle inside a status handler, replaces the
            // page with the error panel.
            handleException(RestException.getRootRestAPIMessage(e));
        }
    }

    /**
     * Hides the main and not-monitored areas so only the error panel shows, with a generic error
     * title.
     */
    private void handleException(String message) {
        this.errorTitleLabel.setValue(ELFunctions.getMessage("Labels.error"));
        this.errorDescriptionLabel.setValue(message);
        this.mainContentDiv.setVisible(false);
        this.notMonitoredContentDiv.setVisible(false);
        this.errorContentDiv.setVisible(true);
    }

    /**
     * Loads every monitored instance, sorts it by name in place, and wraps it as the popup model.
     * The popup width comes from the longest name, at 10px per character plus 30px; a 20-character
     * name gives 230px, and an empty list gives 30px.
     */
    private void setTitle(boolean monitored) throws RestException {
        // Instance navigation popup
        List<CoreInstance> allMonitoredInstances = CoreInstanceFacade.getInstancesMonitoredBySqlElements();
        Collections.sort(allMonitoredInstances, CoreInstanceFacade.INSTANCE_NAME_COMPARATOR);
        this.instanceNavigationModel = new BindingListModelList<>(allMonitoredInstances, false);
        // Calculate maximum width of a name in the list
        int maxNameLength = 0;
        for (CoreInstance instance : allMonitoredInstances) {
            if (instance.getName().length() > maxNameLength) {
                maxNameLength = instance.getName().length();
            }
        }

        // Make the popup a bit wider than the longest string witht the name
        instanceNavigationPopup.setWidth(Integer.toString(maxNameLength * 10 + 30) + "px");
        instanceNavigationPopup.setHeight(popupMaxHeight);
        binder.bindBean("instanceNavigationModel", this.instanceNavigationModel);
        binder.loadAll();

        // The loop variable has gone out of scope here, so this reads the name of the page's own
        // instance field.
        this.instanceNameLabel.setValue(instance.getSqlServerName().toUpperCase());

    }

    /**
     * An enabled instance hides the error panel, sets the page attribute widgetContentVisible to
     * true, and labels the link Disable. A disabled instance keeps the main area but shows the
     * disabled message in the error panel and labels the link Enable.
     */
    private void setStatusEnabledDisabled() throws RestException {
        this.enableDisableInstanceLink.setDisabled(false);
        this.mainContentDiv.setVisible(true);

        this.notMonitoredContentDiv.setVisible(false);

        this.setTitle(true);

        if (this.instance.isEnabled()) {
            this.getPage().setAttribute("widgetContentVisible", true);

            this.errorContentDiv.setVisible(false);
            this.enableDisableInstanceLink.setLabel(ELFunctions.getMessage("Labels.instance-details-title-area-disable"));
        } else { // disabled
            this.enableDisableInstanceLink.setLabel(ELFunctions.getMessage("Labels.instance-details-title-area-enable"));
            this.errorTitleLabel.setValue(ELFunctions.getMessage("Labels.disabled"));
            this.errorDescriptionLabel.setValue(ELFunctions.getMessage("Labels.instance-details-disabled-message"));
            this.getPage().setAttribute("widgetContentVisible", false);
            this.errorContentDiv.setVisible(true);
        }
    }

    /**
     * Shows both the main area and the not-monitored area, with the registration link, and hides
     * the widget content.
     */
    private void setStatusNotMonitored() throws RestException {
        this.mainContentDiv.setVisible(true);
        this.notMonitoredContentDiv.setVisible(true);

        // Not monitored instances cannot be disabled or enabled
        this.enableDisableInstanceLink.setDisabled(true);
        this.enableDisableInstanceLink.setLabel(ELFunctions.getMessage("Labels.instance-details-title-area-disable"));
        this.getPage().setAttribute("widgetContentVisible", false);
        this.errorContentDiv.setVisible(false);

        this.setTitle(false);
    }

    /**
     * The enable/disable link stays usable and follows the current enabled flag. The error panel
     * shows the title and details passed in from loadData.
     */
    private void setStatusCritical(String title, String details) throws RestException {
        this.enableDisableInstanceLink.setDisabled(false);
        if (this.instance.isEnabled()) {
            this.enableDisableInstanceLink.setLabel(ELFunctions.getMessage("Labels.instance-details-title-area-disable"));
        } else {
            this.enableDisableInstanceLink.setLabel(ELFunctions.getMessage("Labels.instance-details-title-area-enable"));
        }

        this.mainContentDiv.setVisible(true);
        this.notMonitoredContentDiv.setVisible(false);
        this.getPage().setAttribute("widgetContentVisible", false);
        this.errorContentDiv.setVisible(true);
        this.errorTitleLabel.setValue(title);
        this.errorDescriptionLabel.setValue(details);

        this.setTitle(false);
    }

    /**
     * A wizard component already on the desktop means one is open, so a second is not created. The
     * wizard gets this instance's server name as a one-element list.
     */
    @Listen("onClick = #registerInstanceLink")
    public void launchInstanceRegistrationWizard() {
        // check if instance wizard has been already opened
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "addInstanceWizard") != null) {
            return;
        }
        List<String> serverNames = new ArrayList<String>();
        serverNames.add(instance.getSqlServerName());
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("instanceListArg", serverNames);
        Window wizardDialog = (Window) Executions.createComponents("/dialogs/addInstanceWizard.zul", null, map);
        wizardDialog.doHighlighted();
    }

    /**
     * The edit dialog gets only the instance id, under the key "instance".
     */
    @Listen("onClick = #editInstanceLink")
    public void editInstanceLink() {
        // to avoid dialog opening twice
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "editInstanceDialogWindow") != null) {
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("instance", this.instance.getId());
        Window editInstanceDialog = (Window) Executions.createComponents("/dialogs/editInstanceDialog.zul", null, map);
        editInstanceDialog.doHighlighted();
    }

    @Listen("onClick = #enableDisableInstanceLink")
    public void enableDisableInstance() {
        // Just in case precaution
        if (inOnClickEvent)
            return;

        inOnClickEvent = true;
        // The direction is captured before the flag changes, so the error message matches the
        // action attempted.
        boolean disabling = this.instance.isEnabled();
        try {
            // Disabling asks for confirmation first, while enabling goes ahead at once. Each path
            // saves the flag through the facade and then reloads the page.
            if (this.instance.isEnabled()) {
                boolean doIt = WebUtil.showConfirmationBoxWithIcon(ELFunctions.getLabel("Messages.instance-details-title-area-disable-confirmation-message"),
                        ELFunctions.getMessageWithParams("Messages.instance-details-title-area-disable-confirmation-title", "\n" + this.instance.getSqlServerName()), Messagebox.NONE, false);

                if (doIt) {
                    // Enabled, to be disabled
                    this.instance.setEnabled(false);

                    // save the instance
                    SQLelementsInstanceFacade.enableOrDisableInstance(this.instance);

                    this.enableDisableInstanceLink.setLabel(ELFunctions.getMessage("Labels.instance-details-title-area-enable"));
                    // Passing null to sendRedirect reloads the current page, so loadData runs
                    // again with the saved state.
                    Executions.sendRedirect(null);
                }
            } else {
                // Disabled, to be enabled
                this.instance.setEnabled(true);

                // save the instance
                SQLelementsInstanceFacade.enableOrDisableInstance(this.instance);

                this.enableDisableInstanceLink.setLabel(ELFunctions.getMessage("Labels.instance-details-title-area-disable"));
                Executions.sendRedirect(null);
            }
        } catch (RestException | InstanceException e) {
            String errorMessageKey;
            if (disabling)
                errorMessageKey = "Errors.failed-to-disable-instance";
            else
                errorMessageKey = "Errors.failed-to-enable-instance";
            // Only REST and instance errors are caught here, and both show an error box keyed to
            // the attempted action.
            WebUtil.showErrorBox(e, errorMessageKey);
        } finally {
            inOnClickEvent = false;
        }
    }

    @Listen("onClick = #removeInstanceLink")
    public void removeInstance() {
        if (inOnClickEvent)
            return;

        inOnClickEvent = true;

        try {
            // The instance is removed only after confirmation, and then the browser goes to
            // index.zul.
            boolean doIt = WebUtil.showConfirmationBoxWithIcon(ELFunctions.getLabel("Messages.instance-dashboard-remove-confirmation-message"),
                    ELFunctions.getMessageWithParams("Messages.instance-dashboard-remove-confirmation-title", "\n" + this.instance.getSqlServerName()), Messagebox.NONE, false);
            if (doIt) {
                SQLelementsInstanceFacade.removeInstance(this.instance.getId());
                Executions.sendRedirect("index.zul");
            }
        } catch (InstanceException e) {
            WebUtil.showErrorBox(e, "Messages.instance-dashboard-failed-remove-instance");
        } finally {
            inOnClickEvent = false;
        }
    }

    @Listen("onClick = #refreshInstanceLink")
    public void refreshInstance() {
        if (inOnClickEvent)
            return;

        inOnClickEvent = true;

        try {
            // The refresh facade takes a list of ids, so this instance's id is wrapped as a
            // one-element list.
            List<Integer> idList = new ArrayList<Integer>();
            idList.add(this.instance.getId());

            SQLelementsInstanceFacade.refreshInstanceInformation(idList);
            WebUtil.showSuccessBox("Messages.refresh-instance-notification-message");
        } catch (InstanceException e) {
            WebUtil.showErrorBox(e, "Messages.exception-occurred-refreshing-instance-information");
        } finally {
            inOnClickEvent = false;
        }
    }
}
