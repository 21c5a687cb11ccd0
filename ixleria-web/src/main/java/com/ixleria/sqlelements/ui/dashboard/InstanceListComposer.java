/*
 * Drives the dashboard's instance grid: it loads instances from DashboardInstanceFacade, sorts
 * them by the column the user sorted, and shows a title with instance and database totals.
 * Refreshes go through an application-scope event queue. A timer task and each menu action publish
 * an event with no data, and each subscribed composer reloads its grid when it receives one. The
 * per-row gear menu is built once into actionsPopup. Each later click points it at the clicked
 * instance by rewriting menu item ids, which menuItemEventHandler parses back into an action code
 * and instance id. The shared inOnClickEvent flag keeps a click handler from running while another
 * is still in progress.
 */
package com.ixleria.sqlelements.ui.dashboard;

import com.ixleria.common.rest.RestException;
import com.ixleria.core.CoreConfiguration;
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
import com.ixleria.sqlelements.ui.instances.actions.AutoRefreshAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimerTask;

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
import org.zkoss.zul.Column;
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

    // action codes;
    private static final String ACTION_EDIT_CODE = "edit";
    private static final String ACTION_REFRESH_CODE = "refresh";
    private static final String ACTION_VIEW_CODE = "v";
    private static final String ACTION_ENABLE_CODE = "e";
    private static final String ACTION_DISABLE_CODE = "d";
    private static final String ACTION_REMOVE_CODE = "r";
    /**
     * Joins the action code and instance id in menu item ids, and menuItemEventHandler splits on
     * it; a code containing this character would yield more than two tokens and be ignored there.
     */
    private static final String ACTION_SEPERATOR = "-";
    // concatenated action codes + dash + id
    private static final String ACTION_EDIT_PREFIX = ACTION_EDIT_CODE + ACTION_SEPERATOR;
    private static final String ACTION_REFRESH_PREFIX = ACTION_REFRESH_CODE + ACTION_SEPERATOR;
    private static final String ACTION_ENABLE_PREFIX = ACTION_ENABLE_CODE + ACTION_SEPERATOR;
    private static final String ACTION_DISABLE_PREFIX = ACTION_DISABLE_CODE + ACTION_SEPERATOR;
    private static final String ACTION_REMOVE_PREFIX = ACTION_REMOVE_CODE + ACTION_SEPERATOR;

    /**
     * Wire with no selector matches the view component whose id equals the field name.
     */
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
     * Set while a click handler runs, so a second click arriving meanwhile returns at once; each
     * handler clears it in finally, so an exception cannot leave later clicks blocked.
     */
    private Boolean inOnClickEvent = false;

    /**
     * Created in doAfterCompose before any bindBean call; it holds the comparator beans and
     * instancesModel for data-binding expressions.
     */
    protected AnnotateDataBinder binder = null;

    /**
     * Bound under the name instancesModel at compose time; refreshInstanceGrid gives the grid its
     * own new ListModelList instead of filling this list.
     */
    public ListModelList<DashboardInstance> instancesModel = new BindingListModelList<>(new ArrayList<DashboardInstance>(), false);

    @Override
    public void doAfterCompose(Component comp) throws Exception {

        super.doAfterCompose(comp);

        // listen for dashboard refresh events
        final EventQueue queue = EventQueues.lookup("dashboard-instance-refresh-event-queue", EventQueues.APPLICATION, true);
        // Lookup with autocreate true creates the application-wide queue when it is missing, so
        // the timer task and postDashboardRefreshEvent publish to the same queue this composer
        // subscribes to.
        if (queue != null) {
            queue.subscribe(new EventListener<Event>() {
                public void onEvent(Event event) throws Exception {
                    // only events without data trigger a refresh
                    if (event.getData() != null)
                        return;
                    // Reloads only this composer's grid; the timer's event and the events posted
                    // after menu actions both carry null data, so both reach this call.
                    refreshInstanceGrid();
                }
            });
        }

        // first cancel all timers
        AutoRefreshAction.cancelTimers();

        // NOTE: Here we schedule a timer task that periodically
        // publishes a refresh event for the dashboard instance info.
        AutoRefreshAction.getInstanceListTimer().scheduleAtFixedRate(new TimerTask() {

            // The first run comes 50000 ms after scheduling, then runs at a fixed rate of
            // CoreConfiguration.getAutoRefreshInterval() milliseconds, read once here as an int.
            @Override
            public void run() {
                // The catch keeps an exception from leaving run(); with a java.util.Timer, an
                // escaping exception would end the timer thread and stop all later runs.
                try {
                    // short circuit here if no instances are registered yet
                    if( DashboardInstanceFacade.areInstancesRegistered() == false ) {
                        return;
                    }
                    // broadcast refresh event to listeners
                    queue.publish(new Event("dashboard-instance-refresh-event", null, null));
                } catch (Exception ex1) {
                    logger.error(ex1, "Messages.exception-occurred-refreshing-sqlelements-instance-information");
                }
            }

        }, 50000, CoreConfiguration.getAutoRefreshInterval().intValue());

        // set up annotated data binder
        binder = new AnnotateDataBinder(comp);

        // Registers each column comparator under a name that data-binding expressions in the view
        // can reference; ascending and descending variants are separate beans.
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

        // restore items per page preference
        itemsPerPage.setValue(SessionUtil.getIntegerUserPreference("sql-elements-instance-grid-items-per-page-key",
                        "20"));

        // load view model
        binder.bindBean("instancesModel", instancesModel);
        // Loads bound values into the components once all beans above, including instancesModel,
        // are registered.
        binder.loadAll();

        // initial load of the grid
        refreshInstanceGrid();
    }

    @Listen("onClick = #addSqlServerLink")
    public void onClickAddSqlServerLink(Event event) {
        if (inOnClickEvent) {
            return;
        }

        inOnClickEvent = true;

        try {
            Window addInstanceWizard = (Window) Executions.createComponents("/dialogs/addInstanceWizard.zul", null, null);
            addInstanceWizard.doModal();
            // post refresh event after the modal dialog exits, regardless of
            // whether the wizard was finished
            postDashboardRefreshEvent();
        } finally {
            // Reset in finally so the guard reopens even if creating or showing the wizard throws.
            inOnClickEvent = false;
        }
    }

    @Listen("onClick = #selectedServer")
    public void onClickSelectedServer(Event event) {
        if (inOnClickEvent) {
            return;
        }

        inOnClickEvent = true;

        try {
            // Null when the clicked link's parent Row carries no DashboardInstance value, and then
            // no redirect happens.
            DashboardInstance instance = getDashboardInstanceFromRowComponentEvent(event);
            if (instance != null) {
                // Sends the browser to the details page with the instance id as the id query
                // parameter, e.g. instanceDetails.zul?id=7.
                Executions.sendRedirect("instanceDetails.zul?id=" + instance.getId());
            }
        } finally {
            inOnClickEvent = false;
        }
    }

    @Listen("onClick = #gearActionsPopup")
    public void onClickGearSelectAction(Event event) {
        if (inOnClickEvent) {
            return;
        }

        inOnClickEvent = true;

        try {
            DashboardInstance instance = getDashboardInstanceFromRowComponentEvent(event);
            if (instance != null) {
                // NOTE: we create the menu items once, then only update them
                int actionMenuItemSize = actionsPopup.getChildren().size();
                // The first click builds six children in a fixed order: refresh at 0,
                // enable/disable at 1, separator at 2, remove at 3, separator at 4, edit at 5.
                // Later clicks rely on these indices to re-point the items.
                if (actionMenuItemSize == 0) {

                    final Menuitem editInstanceMenuItem = new Menuitem();
                    editInstanceMenuItem.setLabel(ELFunctions.getLabel("Labels.edit-properties"));
                    // The id encodes action and target; instance 42 gives edit-42. Listeners read
                    // the id at click time, so rewriting it later retargets the same item without
                    // new listeners.
                    editInstanceMenuItem.setId(ACTION_EDIT_PREFIX + instance.getId());

                    final Menuitem refreshInstanceMenuItem = new Menuitem();
                    refreshInstanceMenuItem.setLabel(ELFunctions.getLabel("Labels.refresh-instance-data"));
                    refreshInstanceMenuItem.setId(ACTION_REFRESH_PREFIX + instance.getId());

                    final Menuitem enableDisableInstanceMenuItem = new Menuitem();
                    // Label, id and the instanceName attribute all depend on whether the instance
                    // is enabled right now.
                    setupToggleMenuItem(instance, enableDisableInstanceMenuItem);

                    final Menuitem removeInstanceMenuItem = new Menuitem();
                    removeInstanceMenuItem.setLabel(ELFunctions.getLabel("Labels.instance-dashboard-remove-sql-server"));
                    removeInstanceMenuItem.setId(ACTION_REMOVE_PREFIX + instance.getId());
                    // The name is kept for the remove confirmation text, which
                    // menuItemEventHandler reads back from this attribute.
                    removeInstanceMenuItem.setAttribute("instanceName", instance.getName());

                    // Each listener delegates to menuItemEventHandler and then posts a refresh
                    // whether or not the action failed; for edit, RestException and
                    // InstanceException are swallowed with no message.
                    editInstanceMenuItem.addEventListener("onClick", new EventListener() {
                        public void onEvent(Event event) throws Exception {
                            try {
                                menuItemEventHandler(event);
                            } catch (RestException | InstanceException ex) {
                                // errors are ignored here
                            }
                            // broadcast refresh event to listeners
                            postDashboardRefreshEvent();
                        }
                    });

                    // A failed refresh is logged and shown in an error box before the dashboard
                    // refresh event is posted.
                    refreshInstanceMenuItem.addEventListener("onClick", new EventListener() {
                        public void onEvent(Event event) throws Exception {
                            try {
                                menuItemEventHandler(event);
                            } catch (RestException | InstanceException ex) {
                                logger.error(ex, "Messages.exception-occurred-refreshing-instance-information");
                                WebUtil.showErrorBox(ex, "Messages.exception-occurred-refreshing-instance-information");
                            }
                            // broadcast refresh event to listeners
                            postDashboardRefreshEvent();
                        }
                    });

                    enableDisableInstanceMenuItem.addEventListener("onClick", new EventListener() {
                        public void onEvent(Event event) throws Exception {
                            try {
                                menuItemEventHandler(event);
                            } catch (RestException | InstanceException ex) {
                                logger.error(ex, "Messages.instance-dashboard-failed-enable-disable-instance");
                                WebUtil.showErrorBox(ex, "Messages.instance-dashboard-failed-enable-disable-instance");
                            }
                            // broadcast refresh event to listeners
                            postDashboardRefreshEvent();
                        }
                    });

                    // This one catches any Exception, so runtime errors such as a failed id parse
                    // also end in an error box instead of propagating.
                    removeInstanceMenuItem.addEventListener("onClick", new EventListener() {
                        public void onEvent(Event event) throws Exception {
                            try {
                                menuItemEventHandler(event);
                            } catch (Exception ex) {
                                logger.error(ex, "Messages.instance-dashboard-failed-remove-instance");
                                WebUtil.showErrorBox(ex, "Messages.instance-dashboard-failed-remove-instance");
                            }
                            // broadcast refresh event to listeners
                            postDashboardRefreshEvent();
                        }
                    });

                    // add refresh, enable, remove, edit.
                    actionsPopup.appendChild(refreshInstanceMenuItem);
                    actionsPopup.appendChild(enableDisableInstanceMenuItem);
                    // add separator
                    actionsPopup.appendChild(new Menuseparator());
                    actionsPopup.appendChild(removeInstanceMenuItem);
                    // add separator
                    actionsPopup.appendChild(new Menuseparator());
                    actionsPopup.appendChild(editInstanceMenuItem);
                } else if (actionMenuItemSize >= 3) {
                    // refresh menu item at index 0
                    ((Menuitem) actionsPopup.getChildren().get(0)).setId(ACTION_REFRESH_PREFIX + instance.getId());
                    // enable/disable item at index 1
                    setupToggleMenuItem(instance, (Menuitem) actionsPopup.getChildren().get(1));
                    // remove item at index 3
                    final Menuitem removeInstanceMenuItem = (Menuitem) actionsPopup.getChildren().get(3);
                    // The existing item is reused; only its id and instanceName change, since its
                    // label does not depend on the instance.
                    removeInstanceMenuItem.setId(ACTION_REMOVE_PREFIX + instance.getId());
                    removeInstanceMenuItem.setAttribute("instanceName", instance.getName());
                    // edit item at index 5
                    ((Menuitem) actionsPopup.getChildren().get(5)).setId(ACTION_EDIT_PREFIX + instance.getId());
                }

                // hide refresh when not enabled
                ((Menuitem) actionsPopup.getChildren().get(0)).setVisible(instance.isEnabled());
                // Open popup menu at the gear menu
                actionsPopup.open(event.getTarget(), "end_before");

            }
        } finally {
            inOnClickEvent = false;
        }
    }

    /**
     * Picks the action opposite to the current state. An enabled instance 9 gets the disable label
     * and id d-9, and a disabled one gets the enable label and id e-9.
     */
    private void setupToggleMenuItem(DashboardInstance instance, Menuitem toggleMenuItem) {
        toggleMenuItem.setLabel((instance.isEnabled()) ? ELFunctions.getLabel("Labels.instance-dashboard-disable-sql-server")
                : ELFunctions.getLabel("Labels.instance-dashboard-enable-sql-server"));
        toggleMenuItem.setId(((instance.isEnabled()) ? ACTION_DISABLE_PREFIX : ACTION_ENABLE_PREFIX) + instance.getId());
        toggleMenuItem.setAttribute("instanceName", instance.getName());
    }

    /**
     * Parses the clicked item's id back into an action code and a numeric instance id, then
     * dispatches on the code, compared case-insensitively. Ids that do not split into exactly two
     * tokens do nothing. Facade and REST failures propagate to the calling listener.
     */
    private void menuItemEventHandler(Event event) throws RestException, InstanceException {
        Menuitem menuItem = ((Menuitem) event.getTarget());
        final String menuItemId = menuItem.getId();
        StringTokenizer tokenizer = new StringTokenizer(menuItemId, ACTION_SEPERATOR);
        // Example: r-15 splits into r and 15 and reaches the remove branch with id 15;
        // StringTokenizer drops empty tokens, so consecutive separators add no tokens.
        if (tokenizer.countTokens() == 2) {
            final String actionCode = tokenizer.nextToken();
            // Throws NumberFormatException if the second token is not an integer.
            final int id = Integer.parseInt(tokenizer.nextToken());

            if (actionCode.compareToIgnoreCase(ACTION_EDIT_CODE) == 0) {
                // launch edit sql elements instance detail dialog
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("instance", id);
                // The instance id is handed to the dialog under the argument name instance.
                Window editInstanceDialog = (Window) Executions.createComponents("/dialogs/editInstanceDialog.zul", null, args);
                editInstanceDialog.doHighlighted();
            } else if (actionCode.compareToIgnoreCase(ACTION_VIEW_CODE) == 0) {
                Executions.sendRedirect("instanceDetails.zul?id=" + id);
            } else if (actionCode.compareToIgnoreCase(ACTION_REFRESH_CODE) == 0) {
                // refresh instance immediately
                List<Integer> instanceIdList = new ArrayList<Integer>();
                instanceIdList.add(id);
                // The facade takes a list, so the single id is wrapped in a one-element list; the
                // success box appears only if this call returns without throwing.
                SQLelementsInstanceFacade.refreshInstanceInformation(instanceIdList);
                WebUtil.showSuccessBox("Messages.refresh-instance-notification-message");
            } else if (actionCode.compareToIgnoreCase(ACTION_ENABLE_CODE) == 0) {
                // enable
                SQLelementsRestClient restClient = new SQLelementsRestClient();
                // Enabling needs no confirmation, unlike disabling and removing.
                restClient.enableOrDisableInstance(id, true);
            } else if (actionCode.compareToIgnoreCase(ACTION_DISABLE_CODE) == 0) {
                // disable
                if (WebUtil.showConfirmationBoxWithIcon(
                        ELFunctions.getLabel("Messages.instance-details-title-area-disable-confirmation-message"),
                        ELFunctions.getMessageWithParams("Messages.instance-details-title-area-disable-confirmation-title",
                                ("\n" + menuItem.getAttribute("instanceName").toString())), Messagebox.NONE, false)) {
                    // Runs only when the user confirms; the dialog text gets the instance name on
                    // its own line, taken from the instanceName attribute.
                    SQLelementsRestClient restClient = new SQLelementsRestClient();
                    restClient.enableOrDisableInstance(id, false);
                }
            } else if (actionCode.compareToIgnoreCase(ACTION_REMOVE_CODE) == 0) {
                // remove after confirmation
                if (WebUtil.showConfirmationBoxWithIcon(
                        ELFunctions.getLabel("Messages.instance-dashboard-remove-confirmation-message"),
                        ELFunctions.getMessageWithParams("Messages.instance-dashboard-remove-confirmation-title",
                                ("\n" + menuItem.getAttribute("instanceName").toString())), Messagebox.NONE, false)) {
                    // Removal happens only after confirmation; if the user declines, nothing is
                    // removed, but the listener still posts a refresh.
                    SQLelementsInstanceFacade.removeInstance(id);
                }
            }
        }
    }

    /**
     * Lookup with autocreate false returns null when no queue exists, and then nothing is
     * published; subscribers refresh only because the event's data is null.
     */
    private void postDashboardRefreshEvent() {
        final EventQueue queue = EventQueues.lookup("dashboard-instance-refresh-event-queue", EventQueues.APPLICATION, false);
        if (queue != null) {
            queue.publish(new Event("dashboard-instance-refresh-event", null, null));
        }
    }

    /**
     * Builds comparator lists indexed like the grid columns and finds the first column whose sort
     * direction is not natural. It sorts a fresh instance list with that column's comparator and
     * pushes the result into the grid, pager and title. With no user sort it falls back to status
     * ascending at index 3.
     */
    private void refreshInstanceGrid() {
        // sort by status as default
        Comparator<DashboardInstance> sortComparator = DashboardInstanceFacade.DASHBOARD_INSTANCE_STATUS_STRING_COMPARATOR_ASC;
        // Counts columns until the first sorted one is found; the loop below advances it.
        int columnIndexToBeSorted = 0;
        String direction = "ascending";
        // lists that hold our comparators by column,
        // both ascending and descending direction
        List<Comparator<DashboardInstance>> comparatorsAscendingList = new ArrayList<Comparator<DashboardInstance>>();
        List<Comparator<DashboardInstance>> comparatorsDescendingList = new ArrayList<Comparator<DashboardInstance>>();

        // Setup our list of comparators for proper sorting by column
        // and direction, populate comparators in the same order as the
        // column list, so we can look up our comparator by index.

        // column without comparator
        comparatorsAscendingList.add(null);
        // Null placeholders keep list positions aligned with column positions, so index 3 still
        // maps to the status column.
        comparatorsDescendingList.add(null);

        // NAME
        comparatorsAscendingList.add(DashboardInstanceFacade.DASHBOARD_INSTANCE_NAME_STRING_COMPARATOR_ASC);
        comparatorsDescendingList.add(DashboardInstanceFacade.DASHBOARD_INSTANCE_NAME_STRING_COMPARATOR_DESC);

        // column without comparator
        comparatorsAscendingList.add(null);
        comparatorsDescendingList.add(null);

        // STATUS
        comparatorsAscendingList.add(DashboardInstanceFacade.DASHBOARD_INSTANCE_STATUS_STRING_COMPARATOR_ASC);
        comparatorsDescendingList.add(DashboardInstanceFacade.DASHBOARD_INSTANCE_STATUS_STRING_COMPARATOR_DESC);

        // RESPONSE TIME
        comparatorsAscendingList.add(DashboardInstanceFacade.DASHBOARD_INSTANCE_RESPONSETIME_STRING_COMPARATOR_ASC);
        comparatorsDescendingList.add(DashboardInstanceFacade.DASHBOARD_INSTANCE_RESPONSETIME_STRING_COMPARATOR_DESC);

        // VERSION
        comparatorsAscendingList.add(DashboardInstanceFacade.DASHBOARD_INSTANCE_VERSION_STRING_COMPARATOR_ASC);
        comparatorsDescendingList.add(DashboardInstanceFacade.DASHBOARD_INSTANCE_VERSION_STRING_COMPARATOR_DESC);

        // DATABASES
        comparatorsAscendingList.add(DashboardInstanceFacade.DASHBOARD_INSTANCE_DATABASE_COUNT_STRING_COMPARATOR_ASC);
        comparatorsDescendingList.add(DashboardInstanceFacade.DASHBOARD_INSTANCE_DATABASE_COUNT_STRING_COMPARATOR_DESC);

        // Database Size
        comparatorsAscendingList.add(DashboardInstanceFacade.DASHBOARD_INSTANCE_DATABASE_SIZE_STRING_COMPARATOR_ASC);
        comparatorsDescendingList.add(DashboardInstanceFacade.DASHBOARD_INSTANCE_DATABASE_SIZE_STRING_COMPARATOR_DESC);

        // loop through columns and find which column has been sorted!
        List<Component> cols = instanceGrid.getColumns().getChildren();
        String sortDir = "natural";
        // Columns are scanned left to right and only the first non-natural one counts. If none is
        // sorted, the index ends at the column count and is replaced by 3, the status position in
        // the lists above, matching the default comparator.
        for (Component col : cols) {
            Column c = (Column) col;
            if (c == null)
                continue;
            else if (!c.getSortDirection().equals("natural")) {
                sortDir = c.getSortDirection();
                break;
            }
            ++columnIndexToBeSorted;
        }
        // sort by selected column and direction if is not natural
        if (!sortDir.equals("natural")) {
            // Any direction other than ascending is treated as descending. Example: response time
            // sorted descending sits at index 4, selecting
            // DASHBOARD_INSTANCE_RESPONSETIME_STRING_COMPARATOR_DESC.
            direction = sortDir.equals("ascending") ? "ascending" : "descending";
            sortComparator = sortDir.equals("ascending") ? comparatorsAscendingList.get(columnIndexToBeSorted) : comparatorsDescendingList
                    .get(columnIndexToBeSorted);
        } else {
            // case of sort direction is natural, meaning no sorting by user,
            // select the status column by default
            columnIndexToBeSorted = 3;
        }

        // post-sort by user selected column
        ArrayList<DashboardInstance> instances = getDashboardInstances();
        // Sorts the list returned by getDashboardInstances, which is a new list on each call, so
        // the facade's own collection is not reordered.
        Collections.sort(instances, sortComparator);

        // now reload model
        instanceGrid.setModel(new ListModelList(instances));
        // The pager total is the full instance count; with a page size of 20, 45 instances make 3
        // pages.
        gridPager.setTotalSize(instances.size());
        // update grid and paging detail view status
        updateListTitle(instances);

        // Called last, with the chosen index and direction, which are index 3 and ascending when
        // no column was sorted.
        GridUtil.resetColumnSort(instanceGrid, columnIndexToBeSorted, direction);
    }

    /**
     * Assumes the clicked component sits directly inside a Row; otherwise the cast throws
     * ClassCastException. Returns null when the row holds no DashboardInstance value.
     */
    private DashboardInstance getDashboardInstanceFromRowComponentEvent(Event event) {
        // get row element
        Row row = (Row) event.getTarget().getParent();
        DashboardInstance dashboardInstance = null;
        if (row != null) {
            if (row.getValue() != null && row.getValue() instanceof DashboardInstance) {
                dashboardInstance = (DashboardInstance) row.getValue();
            }
        }
        return dashboardInstance;
    }

    /**
     * Always returns a new list. On any exception the list stays empty and the grid switches to
     * the error view, so callers see no instances instead of an exception.
     */
    protected ArrayList<DashboardInstance> getDashboardInstances() {
        ArrayList<DashboardInstance> dashboardInstances = new ArrayList<DashboardInstance>();
        try {
            dashboardInstances.addAll(DashboardInstanceFacade.getDashboardInstances());
            // Clearing the height undoes the 38px set by the error path, so the grid returns to
            // its normal size after a later successful load.
            instanceGrid.setHeight(null);
            instanceGrid.setEmptyMessage(ELFunctions.getLabel("Messages.instance-dashboard-no-instances-registered"));
            errorLabel.setVisible(false);
        } catch (Exception e) {
            // stop auto refresh and show the error view
            AutoRefreshAction.cancelTimers();
            // Timers stay canceled after this, and only doAfterCompose schedules them again. The
            // grid shrinks to 38px and its empty message is blanked, so the error label is the
            // only message shown.
            instanceGrid.setHeight("38px");
            instanceGrid.setEmptyMessage("");
            errorLabel.setVisible(true);
        }
        return dashboardInstances;
    }

    /**
     * An empty list gives just the upper-case instances label. Otherwise the instance count
     * includes disabled instances, while the database count and size add up enabled ones only.
     * Example: three instances, two enabled with 4 and 1 databases of 100 and 50.5 MB, give 3
     * instances, 5 databases and a size formatted from 150.5 MB.
     */
    private void updateListTitle(ArrayList<DashboardInstance> dashboardInstances) {
        String titleLabelStr = "";
        if (dashboardInstances.isEmpty()) {
            titleLabelStr = ELFunctions.getUpperCaseLabel("Labels.instances");
        } else {
            int totalDbCount = 0;
            double totalDbSizeMb = 0;
            // Filter out disabled entries
            List<DashboardInstance> enabledInstances = new ArrayList<DashboardInstance>();
            for (DashboardInstance instance : dashboardInstances) {
                if (instance.isEnabled()) {
                    enabledInstances.add(instance);
                }
            }
            for (DashboardInstance instance : enabledInstances) {
                totalDbCount += instance.getTotalDatabaseCount();
                totalDbSizeMb += instance.getTotalDatabaseSizeMb();
            }
            // Only a count of exactly one takes the singular label; zero and larger counts use the
            // plural, e.g. 0 databases.
            String strInstances = (dashboardInstances.size() == 1 ? ELFunctions.getLowerCaseLabel("Labels.instance")
                    : ELFunctions.getLowerCaseLabel("Labels.instances"));
            String strDatabases = (totalDbCount == 1 ? ELFunctions.getLowerCaseLabel("Labels.database")
                    : ELFunctions.getLowerCaseLabel("Labels.databases"));
            titleLabelStr = ELFunctions.getLabelWithParams("Labels.instance-list-title-with-sizes", dashboardInstances.size(), strInstances,
                    totalDbCount, strDatabases, NonLocalizedByteSizeFormatter.getFriendlyStringFromMb(totalDbSizeMb));
        }
        titleLabel.setValue(titleLabelStr);
    }

    /**
     * Stores the items per page value as user preference.
     *
     * @param event
     */
    @Listen("onChange = #itemsPerPage")
    public void onChangeItemsPerPage(Event event) {
        // Stored as a string under the same key that doAfterCompose reads, where 20 is used when
        // no value is saved.
        SessionUtil.setCurrentUserPreference("sql-elements-instance-grid-items-per-page-key", itemsPerPage.getValue().toString());
    }
}
