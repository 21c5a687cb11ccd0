/*
 * Drives the dashboard's list of monitored SQL Server instances. It loads the instances, sorts
 * them by status, puts them in the grid with its pager and writes a title with totals. A click on
 * a row's server link opens that instance's details page. A click on its gear opens one shared
 * actions popup whose menu item ids carry both an action code and an instance id, which
 * menuItemEventHandler splits to run edit, refresh, enable, disable or remove. After each action,
 * and after the add wizard is shown, a null-data event goes on an application-scoped queue, and
 * each composer subscribed to it reloads its grid.
 */
package com.ixleria.sqlelements.ui.dashboard;

import com.ixleria.common.rest.RestException;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.component.zul.grid.GridUtil;
import com.ixleria.server.web.session.SessionUtil;
import com.ixleria.sqlelements.facade.DashboardInstance;
import com.ixleria.sqlelements.facade.DashboardInstanceFacade;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;
import com.ixleria.sqlelements.ui.dialogs.AddInstanceWizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.Component;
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
import org.zkoss.zul.Grid;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;
import org.zkoss.zul.Menuseparator;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

import util.NonLocalizedByteSizeFormatter;

public class InstanceListComposer extends SelectorComposer {
    public static final String ZUL_URL = "/dashboard/instanceList.zul";
    private static final long serialVersionUID = 1L;
    protected static final Logger logger = LoggerFactory.getLogger(AddInstanceWizard.class);

    /**
     * Each short code becomes the first half of a menu item id such as "r-42", so no code may
     * contain the separator, or the id would split into more than two tokens and be ignored.
     */
    private static final String ACTION_EDIT_CODE = "edit";
    private static final String ACTION_REFRESH_CODE = "refresh";
    private static final String ACTION_VIEW_CODE = "v";
    private static final String ACTION_ENABLE_CODE = "e";
    private static final String ACTION_DISABLE_CODE = "d";
    private static final String ACTION_REMOVE_CODE = "r";

    private static final String ACTION_SEPERATOR = "-";

    /**
     * Each prefix is its code plus the separator, so appending a numeric instance id yields
     * exactly two tokens when menuItemEventHandler splits the id on the separator.
     */
    private static final String ACTION_EDIT_PREFIX = ACTION_EDIT_CODE + ACTION_SEPERATOR;
    private static final String ACTION_REFRESH_PREFIX = ACTION_REFRESH_CODE + ACTION_SEPERATOR;
    private static final String ACTION_ENABLE_PREFIX = ACTION_ENABLE_CODE + ACTION_SEPERATOR;
    private static final String ACTION_DISABLE_PREFIX = ACTION_DISABLE_CODE + ACTION_SEPERATOR;
    private static final String ACTION_REMOVE_PREFIX = ACTION_REMOVE_CODE + ACTION_SEPERATOR;

    @Wire
    protected Label titleLabel;
    @Wire
    protected Grid instanceGrid;
    @Wire
    protected Paging gridPager;
    @Wire
    protected Intbox itemsPerPage;
    @Wire
    protected Label errorLabel;
    @Wire
    protected Menupopup actionsPopup;

    /**
     * Re-entry guard shared by all three click handlers: each returns at once while it is set,
     * sets it on entry and clears it in a finally block, so an exception never leaves later clicks
     * blocked.
     */
    private Boolean inOnClickEvent = false;

    protected AnnotateDataBinder binder = null;

    /**
     * Bound under the name "instancesModel" in doAfterCompose; refreshInstanceGrid gives the grid
     * a new ListModelList each time rather than filling this one.
     */
    public ListModelList<DashboardInstance> instancesModel = new BindingListModelList(new ArrayList<DashboardInstance>(), false);

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // Passing true creates the application-wide queue if it is absent, so refresh events
        // posted from any desktop of the application reach this subscriber.
        EventQueue queue = EventQueues.lookup("dashboard-instance-refresh-event-queue", EventQueues.APPLICATION, true);
        if (queue != null) {
            queue.subscribe(new EventListener<Event>() {
                @Override
                public void onEvent(Event event) throws Exception {
                    // Only events with null data trigger a reload; postDashboardRefreshEvent
                    // publishes exactly such events, while events on this queue that carry data
                    // are ignored here.
                    if (event.getData() != null) return;
                    refreshInstanceGrid();
                }
            });
        }

        // Each comparator is registered as a named bean, one ascending and one descending per
        // column, so binding expressions on the page can refer to them by these names.
        binder = new AnnotateDataBinder(comp);
        binder.bindBean("nameSortAsc", DashboardInstanceFacade.DASHBOARD_INSTANCE_NAME_STRING_COMPARATOR_ASC);
        binder.bindBean("nameSortDesc", DashboardInstanceFacade.DASHBOARD_INSTANCE_NAME_STRING_COMPARATOR_DESC);
        binder.bindBean("statusSortAsc", DashboardInstanceFacade.DASHBOARD_INSTANCE_STATUS_STRING_COMPARATOR_ASC);
        binder.bindBean("statusSortDesc", DashboardInstanceFacade.DASHBOARD_INSTANCE_STATUS_STRING_COMPARATOR_DESC);
        binder.bindBean("responseTimeSortAsc", DashboardInstanceFacade.DASHBOARD_INSTANCE_RESPONSETIME_STRING_COMPARATOR_ASC);
        binder.bindBean("responseTimeSortDesc", DashboardInstanceFacade.DASHBOARD_INSTANCE_RESPONSETIME_STRING_COMPARATOR_DESC);
        binder.bindBean("versionSortAsc", DashboardInstanceFacade.DASHBOARD_INSTANCE_VERSION_STRING_COMPARATOR_ASC);
        binder.bindBean("versionSortDesc", DashboardInstanceFacade.DASHBOARD_INSTANCE_VERSION_STRING_COMPARATOR_DESC);
        binder.bindBean("dbCountSortAsc", DashboardInstanceFacade.DASHBOARD_INSTANCE_DATABASE_COUNT_STRING_COMPARATOR_ASC);
        binder.bindBean("dbCountSortDesc", DashboardInstanceFacade.DASHBOARD_INSTANCE_DATABASE_COUNT_STRING_COMPARATOR_DESC);
        binder.bindBean("dbSizeSortAsc", DashboardInstanceFacade.DASHBOARD_INSTANCE_DATABASE_SIZE_STRING_COMPARATOR_ASC);
        binder.bindBean("dbSizeSortDesc", DashboardInstanceFacade.DASHBOARD_INSTANCE_DATABASE_SIZE_STRING_COMPARATOR_DESC);

        // Restores the page size stored by onChangeItemsPerPage, falling back to 20 when the user
        // has no saved preference under this key.
        itemsPerPage.setValue(SessionUtil.getIntegerUserPreference("sql-elements-instance-grid-items-per-page-key", "20"));
        binder.bindBean("instancesModel", instancesModel);
        // loadAll pushes the bound beans into the page before refreshInstanceGrid makes the first
        // fetch of instances.
        binder.loadAll();

        refreshInstanceGrid();
    }

    @Listen("onClick = #addSqlServerLink")
    public void onClickAddSqlServerLink(Event event) {
        if (inOnClickEvent) return;
        inOnClickEvent = true;

        try {
            // Refresh is posted right after doModal is called, so every subscribed dashboard
            // reloads and can show a newly added instance.
            Window addInstanceWizard = (Window) Executions.createComponents("/dialogs/addInstanceWizard.zul", null, null);
            addInstanceWizard.doModal();
            postDashboardRefreshEvent();
        } finally {
            inOnClickEvent = false;
        }
    }

    @Listen("onClick = #selectedServer")
    public void onClickSelectedServer(Event event) {
        if (inOnClickEvent) return;
        inOnClickEvent = true;
        try {
            DashboardInstance currentSelectedInstance = getDashboardInstanceFromRowComponentEvent(event);
            if (currentSelectedInstance != null) {
                // The instance id is passed as the id query parameter of the details page; a row
                // whose value is not a DashboardInstance does nothing.
                Executions.sendRedirect("instanceDetails.zul?id=" + currentSelectedInstance.getId());
            }
        } finally {
            inOnClickEvent = false;
        }
    }

    @Listen("onClick = #gearActionsPopup")
    public void onClickGearSelectAction(Event event) {
        if (inOnClickEvent) return;
        inOnClickEvent = true;
        try {
            DashboardInstance currentSelectedInstance = getDashboardInstanceFromRowComponentEvent(event);
            if (currentSelectedInstance != null) {
                // The popup is shared by all rows: it is built on the first gear click, and later
                // clicks only rewrite ids, labels and attributes for the clicked instance, so each
                // listener reads the current instance id when it fires.
                int menuChildren = actionsPopup.getChildren().size();
                if (menuChildren == 0) {
                    Menuitem editMenuItem = new Menuitem();
                    editMenuItem.setLabel(ELFunctions.getLabel("Labels.edit-properties"));
                    editMenuItem.setId(ACTION_EDIT_PREFIX + currentSelectedInstance.getId());

                    Menuitem refreshMenuItem = new Menuitem();
                    refreshMenuItem.setLabel(ELFunctions.getLabel("Labels.refresh-instance-data"));
                    refreshMenuItem.setId(ACTION_REFRESH_PREFIX + currentSelectedInstance.getId());

                    Menuitem enableDisableMenuItem = new Menuitem();
                    setupToggleMenuItem(currentSelectedInstance, enableDisableMenuItem);

                    Menuitem removeMenuItem = new Menuitem();
                    removeMenuItem.setLabel(ELFunctions.getLabel("Labels.instance-dashboard-remove-sql-server"));
                    removeMenuItem.setId(ACTION_REMOVE_PREFIX + currentSelectedInstance.getId());
                    removeMenuItem.setAttribute("instanceName", currentSelectedInstance.getName());

                    editMenuItem.addEventListener("onClick", new EventListener() {
                        @Override
                        public void onEvent(Event event) throws Exception {
                            try {
                                menuItemEventHandler(event);
                            } catch (RestException | InstanceException ex) {
                                // errors from the edit dialog are ignored
                            }
                            // Posted whether or not the action failed, so every dashboard reloads
                            // after each menu choice.
                            postDashboardRefreshEvent();
                        }
                    });

                    refreshMenuItem.addEventListener("onClick", new EventListener() {
                        @Override
                        public void onEvent(Event event) throws Exception {
                            try {
                                menuItemEventHandler(event);
                            } catch (RestException | InstanceException ex) {
                                logger.error(ex, "Messages.exception-occurred-refreshing-instance-information");
                                WebUtil.showErrorBox(ex, "Messages.exception-occurred-refreshing-instance-information");
                            }
                            postDashboardRefreshEvent();
                        }
                    });

                    enableDisableMenuItem.addEventListener("onClick", new EventListener() {
                        @Override
                        public void onEvent(Event event) throws Exception {
                            try {
                                menuItemEventHandler(event);
                            } catch (RestException | InstanceException ex) {
                                logger.error(ex, "Messages.instance-dashboard-failed-enable-disable-instance");
                                WebUtil.showErrorBox(ex, "Messages.instance-dashboard-failed-enable-disable-instance");
                            }
                            postDashboardRefreshEvent();
                        }
                    });

                    removeMenuItem.addEventListener("onClick", new EventListener() {
                        @Override
                        public void onEvent(Event event) throws Exception {
                            // Unlike the other three items, remove catches any Exception, so even
                            // a NumberFormatException from parsing the id ends in an error box.
                            try {
                                menuItemEventHandler(event);
                            } catch (Exception ex) {
                                logger.error(ex, "Messages.instance-dashboard-failed-remove-instance");
                                WebUtil.showErrorBox(ex, "Messages.instance-dashboard-failed-remove-instance");
                            }
                            postDashboardRefreshEvent();
                        }
                    });

                    // Order matters: the update branch finds items by index, with refresh at 0,
                    // toggle at 1, remove at 3 and edit at 5, and separators at 2 and 4.
                    actionsPopup.appendChild(refreshMenuItem);
                    actionsPopup.appendChild(enableDisableMenuItem);
                    actionsPopup.appendChild(new Menuseparator());
                    actionsPopup.appendChild(removeMenuItem);
                    actionsPopup.appendChild(new Menuseparator());
                    actionsPopup.appendChild(editMenuItem);
                } else if (menuChildren >= 3) // update the actions menuitem with current data
                {
                    ((Menuitem) actionsPopup.getChildren().get(0)).setId(ACTION_REFRESH_PREFIX + currentSelectedInstance.getId());
                    setupToggleMenuItem(currentSelectedInstance, ((Menuitem) actionsPopup.getChildren().get(1)));

                    // The remove item's instance name is refreshed too, because the confirmation
                    // text in menuItemEventHandler reads it from this attribute.
                    Menuitem removeMenuItem = ((Menuitem) actionsPopup.getChildren().get(3));
                    removeMenuItem.setId(ACTION_REMOVE_PREFIX + currentSelectedInstance.getId());
                    removeMenuItem.setAttribute("instanceName", currentSelectedInstance.getName());

                    ((Menuitem) actionsPopup.getChildren().get(5)).setId(ACTION_EDIT_PREFIX + currentSelectedInstance.getId());
                }

                ((Menuitem) actionsPopup.getChildren().get(0)).setVisible(currentSelectedInstance.isEnabled());

                // Item 0, refresh, has just been hidden for a disabled instance in both the build
                // and update paths; the popup then opens next to the clicked gear.
                actionsPopup.open(event.getTarget(), "end_before");
            }
        } finally {
            inOnClickEvent = false;
        }
    }

    /**
     * Chooses the action from the current state: an enabled instance gets the disable label and a
     * "d-" id, a disabled one the enable label and an "e-" id, and the name attribute feeds the
     * disable confirmation.
     */
    private void setupToggleMenuItem(DashboardInstance currentSelectedInstance, Menuitem menuitem) {
        menuitem.setLabel(currentSelectedInstance.isEnabled() ? ELFunctions.getLabel("Labels.instance-dashboard-disable-sql-server") : ELFunctions.getLabel("Labels.instance-dashboard-enable-sql-server"));
        menuitem.setId((currentSelectedInstance.isEnabled() ? ACTION_DISABLE_PREFIX : ACTION_ENABLE_PREFIX) + currentSelectedInstance.getId());
        menuitem.setAttribute("instanceName", currentSelectedInstance.getName());
    }

    /**
     * Decodes the clicked item's id, e.g. "d-7" into command "d" and instance 7, then runs the
     * matching action. Ids that do not split into exactly two tokens do nothing, and a non-numeric
     * second token makes Integer.parseInt throw NumberFormatException, which is not a declared
     * exception.
     */
    private void menuItemEventHandler(Event event) throws RestException, InstanceException {
        Menuitem eventTarget = (Menuitem) event.getTarget();
        String selectedAction = eventTarget.getId();
        StringTokenizer st = new StringTokenizer(selectedAction, ACTION_SEPERATOR);
        if (st.countTokens() == 2) {
            String command = st.nextToken();
            int instanceId = Integer.parseInt(st.nextToken());

            // Commands are compared whole and ignoring case, so "edit" and "e" never match each
            // other.
            if (command.compareToIgnoreCase(ACTION_EDIT_CODE) == 0) {
                HashMap requestMap = new HashMap();
                requestMap.put("instance", instanceId);
                // The instance id travels in the argument map under the key "instance" for the
                // edit dialog to read.
                Window editInstanceDialog = (Window) Executions.createComponents("/dialogs/editInstanceDialog.zul", null, requestMap);
                editInstanceDialog.doHighlighted();
            } else if (command.compareToIgnoreCase(ACTION_VIEW_CODE) == 0) {
                Executions.sendRedirect("instanceDetails.zul?id=" + instanceId);
            } else if (command.compareToIgnoreCase(ACTION_REFRESH_CODE) == 0) {
                SQLelementsInstanceFacade.refreshInstanceInformation(instanceId);
                WebUtil.showSuccessBox("Messages.refresh-instance-notification-message");
            } else if (command.compareToIgnoreCase(ACTION_ENABLE_CODE) == 0) {
                // Enabling runs without confirmation; only disable and remove ask the user first.
                SQLelementsRestClient restClient = new SQLelementsRestClient();
                restClient.enableOrDisableInstance(instanceId, true);
            } else if (command.compareToIgnoreCase(ACTION_DISABLE_CODE) == 0) {
                // The instance name stored on the menu item follows two line breaks; the
                // instanceName attribute must be present, or toString on null would throw.
                String confirmationMessage = ELFunctions.getMessageWithParams("Messages.instance-details-title-area-disable-confirmation-title", "\r\n\r\n" + eventTarget.getAttribute("instanceName").toString());
                // Nothing is sent unless the user confirms; the caller still posts a refresh even
                // when the user declines.
                if (WebUtil.showConfirmationBoxWithIcon(ELFunctions.getLabel("Messages.instance-details-title-area-disable-confirmation-message"), confirmationMessage, Messagebox.NONE, false)) {
                    SQLelementsRestClient restClient = new SQLelementsRestClient();
                    restClient.enableOrDisableInstance(instanceId, false);
                }
            } else if (command.compareToIgnoreCase(ACTION_REMOVE_CODE) == 0) {
                String confirmationMessage = ELFunctions.getMessageWithParams("Messages.instance-dashboard-remove-confirmation-title", "\r\n\r\n" + eventTarget.getAttribute("instanceName").toString());
                if (WebUtil.showConfirmationBoxWithIcon(ELFunctions.getLabel("Messages.instance-dashboard-remove-confirmation-message"), confirmationMessage, Messagebox.NONE, false)) {
                    SQLelementsInstanceFacade.removeInstance(instanceId);
                }
            }
        }
    }

    /**
     * Posts a message in the application-level event queue indicating that it is time to refresh the instance grid.
     */
    private void postDashboardRefreshEvent() {
        // Unlike the lookup in doAfterCompose, this one does not create the queue, so nothing is
        // published if no composer has created it yet.
        EventQueue queue = EventQueues.lookup("dashboard-instance-refresh-event-queue", EventQueues.APPLICATION, false);
        if (queue != null) {
            queue.publish(new Event("dashboard-instance-refresh-event", null, null));
        }
    }

    private void refreshInstanceGrid() {
        ArrayList<DashboardInstance> instances = getDashboardInstances();
        // The fresh list is pre-sorted ascending by status before it becomes the grid's new model.
        Collections.sort(instances, DashboardInstanceFacade.DASHBOARD_INSTANCE_STATUS_STRING_COMPARATOR_ASC);
        instanceGrid.setModel(new ListModelList<DashboardInstance>(instances));
        // The pager total is set to the full instance count each time the model is replaced.
        gridPager.setTotalSize(instances.size());
        updateListTitle(instances);
        GridUtil.resetColumnSort(instanceGrid, 3);
    }

    private DashboardInstance getDashboardInstanceFromRowComponentEvent(Event event) {
        // Assumes the clicked component is a direct child of a Row; any other kind of parent makes
        // this cast throw ClassCastException.
        Row currentRow = (Row) event.getTarget().getParent();
        DashboardInstance currentInstance = null;
        if (currentRow != null && currentRow.getValue() != null && currentRow.getValue() instanceof DashboardInstance) {
            currentInstance = (DashboardInstance) currentRow.getValue();
        }
        return currentInstance;
    }

    /**
     * Retrieves the list of SQL elements instances being monitored. On failure the error label is shown and an
     * empty list is returned.
     *
     * @return The list of instances.
     */
    protected ArrayList<DashboardInstance> getDashboardInstances() {
        ArrayList<DashboardInstance> instances = new ArrayList<DashboardInstance>();
        try {
            instances.addAll(DashboardInstanceFacade.getDashboardInstances());
            // On success the grid height goes back to automatic and the normal empty message
            // returns, undoing the collapsed state a previous failure may have left.
            instanceGrid.setHeight(null);
            instanceGrid.setEmptyMessage(ELFunctions.getLabel("Messages.instance-dashboard-no-instances-registered"));
            errorLabel.setVisible(false);
        } catch (Exception ex) {
            // Collapses the grid and blanks its empty message so only the error label shows; the
            // exception is swallowed, not rethrown.
            instanceGrid.setHeight("38px");
            instanceGrid.setEmptyMessage("");
            errorLabel.setVisible(true);
        }
        return instances;
    }

    /**
     * Updates the list title with the list size and totals
     *
     * @param instances the instances shown in the grid
     */
    private void updateListTitle(ArrayList<DashboardInstance> instances) {
        String listTitle = "";
        if (instances.isEmpty()) {
            listTitle = ELFunctions.getUpperCaseLabel("Labels.instances");
        } else {
            // Database count and size total only enabled instances, while the instance count
            // covers all. Three instances with two enabled, holding 4 and 1 databases of 100.5 and
            // 200 MB, give 3 instances, 5 databases and a size formatted from 300.5 MB.
            int numOfDbs = 0;
            double numOfDbSizes = 0;
            List<DashboardInstance> enabledInstances = new ArrayList<DashboardInstance>();
            for (DashboardInstance instance : instances)
                if (instance.isEnabled())
                    enabledInstances.add(instance);

            for (DashboardInstance instance : enabledInstances) {
                numOfDbs += instance.getTotalDatabaseCount();
                numOfDbSizes += instance.getTotalDatabaseSizeMb();
            }

            // The singular label is chosen only for a count of exactly one; zero takes the plural,
            // as in "0 databases".
            String totalInstances = instances.size() == 1 ? ELFunctions.getLowerCaseLabel("Labels.instance") : ELFunctions.getLowerCaseLabel("Labels.instances");
            String totalDatabases = numOfDbs == 1 ? ELFunctions.getLowerCaseLabel("Labels.database") : ELFunctions.getLowerCaseLabel("Labels.databases");

            listTitle = ELFunctions.getLabelWithParams("Labels.instance-list-title-with-sizes", instances.size(), totalInstances, numOfDbs, totalDatabases, NonLocalizedByteSizeFormatter.getFriendlyStringFromMb(numOfDbSizes));
        }
        titleLabel.setValue(listTitle);
    }

    @Listen("onChange = #itemsPerPage")
    public void onChangeItemsPerPage(Event event) {
        // Saved as a string under the same key that doAfterCompose reads, so the chosen page size
        // is restored the next time this page is composed.
        SessionUtil.setCurrentUserPreference("sql-elements-instance-grid-items-per-page-key", itemsPerPage.getValue().toString());
    }
}
