package com.ixleria.sqlelements.ui.database;

import com.ixleria.common.Utility;
import com.ixleria.common.rest.RestException;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.component.zul.grid.GridUtil;
import com.ixleria.sqlelements.facade.InstanceDetailsDatabase;
import com.ixleria.sqlelements.facade.InstanceDetailsDatabaseFacade;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import org.zkoss.zul.Column;
import org.zkoss.zul.Columns;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

import util.NonLocalizedByteSizeFormatter;

/**
 * Implements the control of the database grid.
 */
public class DatabaseListComposer extends SelectorComposer<Div> {

    public static final String ZUL_URL = "/instanceDetails/databaseList.zul";

    private static final long serialVersionUID = 1L;
    protected static final Logger logger = LoggerFactory.getLogger(DatabaseListComposer.class);

    /* Private literals */
    private static final String ACTION_VIEW_CODE = "v";
    private static final String ACTION_ENABLE_CODE = "e";
    private static final String ACTION_DISABLE_CODE = "d";
    private static final String ACTION_SEPERATOR = "-";
    private static final String ACTION_ENABLE_PREFIX = ACTION_ENABLE_CODE + ACTION_SEPERATOR;
    private static final String ACTION_DISABLE_PREFIX = ACTION_DISABLE_CODE + ACTION_SEPERATOR;

    /* Composition wires */
    @Wire
    protected Menupopup actionsPopup;

    /* Component variables */
    private int instanceId = 0;

    @Wire
    protected Label titleLabel;

    @Wire
    protected Grid databasesGrid;

    @Wire
    protected Label errorLabel;

    /* View Model */
    protected AnnotateDataBinder binder = null;
    public ListModelList<InstanceDetailsDatabase> databasesModel = new BindingListModelList<InstanceDetailsDatabase>(new ArrayList<InstanceDetailsDatabase>(), false);

    /**
     * Implements the post-init.
     */
    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);

        // Get the instance id
        Integer anInstanceId = Utility.getIntUrlParameter(Executions.getCurrent().getParameterMap(), "id");
        // Without an "id" URL parameter the instance id stays 0.
        if (anInstanceId != null) {
            this.instanceId = anInstanceId;
        }

        // Looked up with create set to true, so the queue exists before postDashboardRefreshEvent
        // tries to publish to it. That method looks up without creating.
        EventQueue queue = EventQueues.lookup("instance-properties-refresh-event-queue", EventQueues.APPLICATION, true);
        if (queue != null) {
            // Events that carry data are ignored. postDashboardRefreshEvent publishes with null
            // data, so toggling monitoring also refreshes this grid.
            queue.subscribe(new EventListener<Event>() {
                @Override
                public void onEvent(Event event) throws Exception {
                    // Only refresh on events without data
                    if (event.getData() != null) {
                        return;
                    }

                    refreshDatabaseGrid();
                }
            }
            );
        }

        // Data bind the components
        this.binder = new AnnotateDataBinder(comp);
        // These bean names must match the names used in the bound page. The beans have to be
        // registered before loadAll.
        this.binder.bindBean("nameSortAsc", new DatabaseNameComparator(true));
        this.binder.bindBean("nameSortDesc", new DatabaseNameComparator(false));
        this.binder.bindBean("statusSortAsc", new DatabaseStatusComparator(true));
        this.binder.bindBean("statusSortDesc", new DatabaseStatusComparator(false));
        this.binder.bindBean("typeSortAsc", new DatabaseTypeComparator(true));
        this.binder.bindBean("typeSortDesc", new DatabaseTypeComparator(false));
        this.binder.bindBean("RecommendationsSortAsc", new DatabaseRecommendationsComparator(true));
        this.binder.bindBean("RecommendationsSortDesc", new DatabaseRecommendationsComparator(false));
        this.binder.bindBean("DataSizeSortAsc", new DatabaseDataSizeComparator(true));
        this.binder.bindBean("DataSizeSortDesc", new DatabaseDataSizeComparator(false));
        this.binder.bindBean("LogSizeSortAsc", new DatabaseLogSizeComparator(true));
        this.binder.bindBean("LogSizeSortDesc", new DatabaseLogSizeComparator(false));
        this.binder.bindBean("ActivitySortAsc", new DatabaseActivityComparator(true));
        this.binder.bindBean("ActivitySortDesc", new DatabaseActivityComparator(false));

        // Registered under the same name as the field. The rows are later replaced by setModel in
        // refreshDatabaseGrid.
        this.binder.bindBean("databasesModel", this.databasesModel);

        this.binder.loadAll();

        // refresh the grid
        refreshDatabaseGrid();
    }

    /**
     * Updates the database grid.
     */
    private void refreshDatabaseGrid() {
        Comparator<InstanceDetailsDatabase> comparator = new DatabaseNameComparator(true);
        String sortOrder = "ascending";

        // Both comparator lists are indexed by grid column position. They must keep the same order
        // as the columns in the grid. The second column has no comparator in either list.
        List<Comparator<InstanceDetailsDatabase>> aComparators = new ArrayList<>();
        aComparators.add(new DatabaseNameComparator(true));
        aComparators.add(null); // No comparator for this column
        aComparators.add(new DatabaseStatusComparator(true));
        aComparators.add(new DatabaseRecommendationsComparator(true));
        aComparators.add(new DatabaseTypeComparator(true));
        aComparators.add(new DatabaseDataSizeComparator(true));
        aComparators.add(new DatabaseLogSizeComparator(true));
        aComparators.add(new DatabaseActivityComparator(true));

        List<Comparator<InstanceDetailsDatabase>> dComparators = new ArrayList<>();
        dComparators.add(new DatabaseNameComparator(false));
        dComparators.add(null); // No comparator for this column
        dComparators.add(new DatabaseStatusComparator(false));
        dComparators.add(new DatabaseRecommendationsComparator(false));
        dComparators.add(new DatabaseTypeComparator(false));
        dComparators.add(new DatabaseDataSizeComparator(false));
        dComparators.add(new DatabaseLogSizeComparator(false));
        dComparators.add(new DatabaseActivityComparator(false));

        Columns gColumns = this.databasesGrid.getColumns();
        List<Component> children = gColumns.getChildren();
        int aColumnNumber = 0;
        String aColumnSortOrder = "natural";

        // Decide what the selected sort comparator is
        for (Component aChild : children) {
            Column aColumn = (Column) aChild;

            if (aColumn == null) {
                continue;
            }

            if (!aColumn.getSortDirection().equals("natural")) {
                aColumnSortOrder = aColumn.getSortDirection();
                break;
            }

            ++aColumnNumber;
        }

        if (!aColumnSortOrder.equals("natural")) {
            // Any direction other than "ascending" is treated as descending.
            sortOrder = aColumnSortOrder.equals("ascending") ?
                    "ascending" : "descending";
            comparator = aColumnSortOrder.equals("ascending") ?
                    aComparators.get(aColumnNumber) : dComparators.get(aColumnNumber);
        } else {
            aColumnNumber = 0;
        }

        SQLelementsInstance instanceDetails;
        try {
            instanceDetails = SQLelementsInstanceFacade.getSqlElementsInstance(this.instanceId);
        } catch (RestException e) {
            // Unable to get the instance details
            this.databasesGrid.setVisible(false);
            this.titleLabel.setVisible(false);
            this.errorLabel.setVisible(true);
            return;
        }

        try {
            // Get the databases of the instance
            List<InstanceDetailsDatabase> databases = InstanceDetailsDatabaseFacade.getInstanceDetailsDatabases(this.instanceId);

            // Remove any value that might be set by a previous operation
            this.databasesGrid.setHeight(null);
            this.errorLabel.setVisible(false);
            this.titleLabel.setVisible(true);

            if (databases != null && databases.size() > 0) {
                // sort the list
                Collections.sort(databases, comparator);
                this.titleLabel.setValue(getDatabasesSummary(databases));
                this.databasesGrid.setVisible(true);

                // A successful refresh gives the grid a new model over the sorted list.
                // databasesModel is only reused on the error path.
                this.databasesGrid.setModel(new BindingListModelList<>(databases, false));

                // Show the current sort column and order in the grid
                GridUtil.resetColumnSort(databasesGrid, aColumnNumber,
                        sortOrder);

            } else {
                // With no databases the rows and title are left untouched. Only the grid's
                // visibility follows the instance state.
                this.databasesGrid.setVisible(showDatabaseGrid(instanceDetails));
            }

        } catch (RestException e) {
            // If the database list cannot be fetched, the empty grid and error label appear only
            // while the instance is up or slow. Otherwise the grid is hidden.
            if (showDatabaseGrid(instanceDetails)) {
                this.databasesGrid.setVisible(true);

                this.databasesModel.clear();
                this.databasesGrid.setModel(this.databasesModel);

                // The error path shows an empty grid at a fixed height of only 22 px above the
                // error label. The setHeight(null) call on the next successful refresh removes
                // that height.
                this.databasesGrid.setHeight("22px");
                this.errorLabel.setVisible(true);
            } else {
                this.databasesGrid.setVisible(false);
            }
        }
    }

    /**
     * Checks if the database grid should be shown.
     * @param instance The monitored SQL elements instance.
     * @return True if the grid should be shown.
     */
    private boolean showDatabaseGrid(SQLelementsInstance instance) {
        if (instance != null) {
            // The state is compared with label keys. Only up and slow show the grid. A null
            // instance or any other state hides it.
            switch (instance.getStatus().getState()) {
                case "Labels.up":
                case "Labels.slow":
                    return true;
            }
        }

        return false;
    }

    /**
     * Builds the title with the number of databases and their total size.
     */
    private String getDatabasesSummary(List<InstanceDetailsDatabase> databases) {
        String title = "";

        if (databases.isEmpty()) {
            title = ELFunctions.getUpperCaseLabel("Labels.databases");
        } else {
            double totalSize = 0;

            // sum the sizes
            for (InstanceDetailsDatabase aDatabase : databases) {
                // Data and log sizes are both counted, in MB. For example, databases of 100+20 MB
                // and 50+5 MB give 175 MB for the formatter.
                totalSize += aDatabase.getDataSizeMB() + aDatabase.getLogSizeMB();
            }

            // Get the database label. It might be singular or plural; and
            // add it to the count
            String databaseLabel = databases.size() == 1 ? ELFunctions.getLowerCaseLabel("Labels.database") : ELFunctions.getLowerCaseLabel("Labels.databases");
            title = ELFunctions.getLabelWithParams("Labels.database-list-title-with-sizes", databases.size(), databaseLabel, NonLocalizedByteSizeFormatter.getFriendlyStringFromMb(totalSize));
        }

        return title;
    }

    /**
     * Implements the selection of a grid row.
     *
     * @param event The event that triggered the operation.
     */
    @Listen("onClick = #selectedDatabase")
    public void onClickSelectedDatabase(Event event) {
        // If a details dialog already exists on the desktop, the click is ignored, so at most one
        // dialog is open at a time.
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "databaseDetailsDialog") != null) {
            return;
        }

        // Get the database
        InstanceDetailsDatabase database = this.getInstanceDetailsDatabaseFromRowComponentEvent(event);
        if (database != null) {
            // create the parameter map to open the database details dialog
            HashMap<String, Object> parameterMap = new HashMap<>();
            parameterMap.put("databaseId", database.getId());

            Window dialog = (Window) Executions.createComponents("/databaseDetails/databaseDetailsDialog.zul", null, parameterMap);
            dialog.doHighlighted();
        }
    }

    /**
     * Gets the database from the event information.
     *
     * @param event The event that contains the row information.
     * @return The InstanceDetailsDatabase type contained in the row, null otherwise.
     */
    private InstanceDetailsDatabase getInstanceDetailsDatabaseFromRowComponentEvent(Event event) {
        InstanceDetailsDatabase database = null;

        // The clicked component must sit directly inside a Row. Null is returned when the row has
        // no value or holds something other than an InstanceDetailsDatabase.
        Row row = (Row) event.getTarget().getParent();
        if (row != null && row.getValue() != null && row.getValue() instanceof InstanceDetailsDatabase) {
            database = (InstanceDetailsDatabase) row.getValue();
        }

        return database;
    }

    /**
     * Implements the actions for the database grid.
     * @param event The event that triggers the operation.
     */
    @Listen("onClick = #gearActionsPopup")
    public void onClickGearSelectAction(Event event) {
        // Get the database
        InstanceDetailsDatabase database = this.getDatabaseFromRowComponentEvent(event);
        if (database != null) {
            // The popup only ever holds one menu item. It is created on the first open. Later
            // opens relabel and re-id that same item, and its listener reads the id at click time,
            // so it always acts on the database whose gear was clicked last.
            int menuItems = actionsPopup.getChildren().size();
            if (menuItems == 0) {
                // Create the new Menu Item
                Menuitem menuItem = new Menuitem();
                this.setupToggleMenuItem(database, menuItem);

                menuItem.addEventListener("onClick", new EventListener<Event>() {
                    public void onEvent(Event event) throws Exception {
                        try {
                            menuItemEventHandler(event);
                        } catch (RestException | InstanceException e) {
                            logger.error(e, "Messages.database-failed-enable-disable");
                            WebUtil.showErrorBox(e, "Messages.database-failed-enable-disable");
                        }

                        // Update the dashboard
                        postDashboardRefreshEvent();
                    }
                });

                actionsPopup.appendChild(menuItem);
            } else if (menuItems >= 1) {
                this.setupToggleMenuItem(database, (Menuitem) actionsPopup.getChildren().get(0));
            }

            actionsPopup.open(event.getTarget());
        }
    }

    /**
     * Sets-up a ToggleMenuIem (Disabling or enabling the monitoring of a database).
     * @param database The monitored database.
     * @param menuItem The MenuItem to modify (e.g. New or reused).
     */
    private void setupToggleMenuItem(InstanceDetailsDatabase database, Menuitem menuItem) {
        menuItem.setLabel(database.getEnabled() ? ELFunctions.getLabel("Labels.disable-monitoring") : ELFunctions.getLabel("Labels.enable-monitoring"));
        // The id records the action to take, not the current state. An enabled database gets the
        // "d-" prefix and a disabled one gets "e-". The label above must stay in step with it.
        menuItem.setId((database.getEnabled() ? ACTION_DISABLE_PREFIX : ACTION_ENABLE_PREFIX) + database.getId());
        // The item is hidden when the instance itself is not enabled, so databases cannot be
        // toggled then.
        menuItem.setVisible(database.getInstanceEnabled());
    }

    /**
     * Handler for a Menu Item event.
     * @param event The event to process.
     * @throws InstanceException
     * @throws RestException
     */
    private void menuItemEventHandler(Event event) throws RestException, InstanceException {
        Menuitem menuItem = (Menuitem) event.getTarget();
        String menuItemId = menuItem.getId();

        // The id is split on "-" into an action code and a database id, so "d-42" gives action "d"
        // and database 42. Any id that does not split into exactly two tokens is ignored without
        // doing anything.
        StringTokenizer tokenizer = new StringTokenizer(menuItemId, ACTION_SEPERATOR);
        if (tokenizer.countTokens() == 2) {
            String actionCode = tokenizer.nextToken();
            int databaseId = Integer.parseInt(tokenizer.nextToken());
            // Codes are matched ignoring case, so "D-42" is handled the same as "d-42".
            if (actionCode.compareToIgnoreCase(ACTION_VIEW_CODE) == 0) {
                // create the parameter map to open the database details dialog
                HashMap<String, Object> parameterMap = new HashMap<>();
                parameterMap.put("databaseId", databaseId);

                Window dialog = (Window) Executions.createComponents("/databaseDetails/databaseDetailsDialog.zul", null, parameterMap);
                dialog.doHighlighted();
            } else if (actionCode.compareToIgnoreCase(ACTION_ENABLE_CODE) == 0) {
                SQLelementsRestClient restClient = new SQLelementsRestClient();
                restClient.enableDatabase(databaseId, true);
            } else if (actionCode.compareToIgnoreCase(ACTION_DISABLE_CODE) == 0) {
                // Prompt the user for their approval
                boolean result = WebUtil.showConfirmationBox("Messages.database-confirmation-message", "Messages.database-confirmation-title");
                if (result == true) {
                    SQLelementsRestClient restClient = new SQLelementsRestClient();
                    restClient.enableDatabase(databaseId, false);
                }
            }
        }
    }

    /**
     * Posts an event to refresh the instance properties.
     */
    private void postDashboardRefreshEvent() {
        EventQueue queue = EventQueues.lookup("instance-properties-refresh-event-queue", EventQueues.APPLICATION, false);
        if (queue != null) {
            queue.publish(new Event("instance-properties-refresh-event", null, null));
        }
    }

    /**
     * Gets the database from the event information.
     *
     * @param event The event that contains the row information.
     * @return The InstanceDetailsDatabase type contained in the row, null otherwise.
     */
    private InstanceDetailsDatabase getDatabaseFromRowComponentEvent(Event event) {
        InstanceDetailsDatabase database = null;

        Row row = (Row) event.getTarget().getParent();
        if (row != null && row.getValue() != null && row.getValue() instanceof InstanceDetailsDatabase) {
            database = (InstanceDetailsDatabase) row.getValue();
        }

        return database;
    }

    /**
     * Defines a class capable of comparing databases by name.
     */
    public class DatabaseNameComparator implements Comparator<InstanceDetailsDatabase> {
        private boolean descd;

        public DatabaseNameComparator(boolean order) {
            this.descd = order;
        }

        /**
         * Compares the databases by their case-insensitive name.
         *
         * @param o1 First item to compare.
         * @param o2 Second item to compare.
         * @return int 0 if they are equal, < 0 if o1 < o2 or > 0 if o1 > o2.
         */
        @Override
        public int compare(InstanceDetailsDatabase o1, InstanceDetailsDatabase o2) {
            int result = 0;
            // A null database or null name on either side counts as equal to the other.
            if (o1 != null && o2 != null && o1.getName() != null && o2.getName() != null) {
                // Names are lower-cased first, so "Sales" and "sales" compare as equal.
                result = o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
            }

            // Invert the result if descending is selected
            return result * (this.descd ? 1 : -1);
        }
    }

    /**
     * Defines a class capable of comparing databases by status.
     */
    public class DatabaseStatusComparator implements Comparator<InstanceDetailsDatabase> {
        private boolean descd;

        public DatabaseStatusComparator(boolean order) {
            this.descd = order;
        }

        /**
         * Compares the databases by their status key; disabled databases come
         * before enabled ones.
         *
         * @param o1 First item to compare.
         * @param o2 Second item to compare.
         * @return int 0 if they are equal, < 0 if o1 < o2 or > 0 if o1 > o2.
         */
        @Override
        public int compare(InstanceDetailsDatabase o1, InstanceDetailsDatabase o2) {
            int result = 0;
            if (o1 != null && o2 != null) {
                // Order by enabled state first
                if (o1.getEnabled() && o2.getEnabled()) {
                    result = o1.getStatus().getI18Nkey().compareTo(o2.getStatus().getI18Nkey());
                } else if (!o1.getEnabled() && o2.getEnabled()) {
                    result = -1;
                } else if (o1.getEnabled() && !o2.getEnabled()) {
                    result = 1;
                }

                // if equal, default to the ascending database name
                if (result == 0) {
                    DatabaseNameComparator nameComparator = new DatabaseNameComparator(true);
                    return nameComparator.compare(o1, o2);
                }
            }

            // Invert the result if descending is selected
            return result * (this.descd ? 1 : -1);
        }
    }

    /**
     * Defines a class capable of comparing databases by recommendations.
     */
    public class DatabaseRecommendationsComparator implements Comparator<InstanceDetailsDatabase> {
        private boolean descd;

        public DatabaseRecommendationsComparator(boolean order) {
            this.descd = order;
        }

        /**
         * Compares the databases by their alert count; disabled databases come
         * before enabled ones.
         *
         * @param o1 First item to compare.
         * @param o2 Second item to compare.
         * @return int 0 if they are equal, < 0 if o1 < o2 or > 0 if o1 > o2.
         */
        @Override
        public int compare(InstanceDetailsDatabase o1, InstanceDetailsDatabase o2) {
            int result = 0;
            if (o1 != null && o2 != null) {
                // Order by enabled state first
                if (o1.getEnabled() && o2.getEnabled()) {
                    result = Integer.compare(o1.getAlertCount(), o2.getAlertCount());
                } else if (!o1.getEnabled() && o2.getEnabled()) {
                    result = -1;
                } else if (o1.getEnabled() && !o2.getEnabled()) {
                    result = 1;
                }

                // if equal, default to the ascending database name
                if (result == 0) {
                    DatabaseNameComparator nameComparator = new DatabaseNameComparator(true);
                    return nameComparator.compare(o1, o2);
                }
            }

            // Invert the result if descending is selected
            return result * (this.descd ? 1 : -1);
        }
    }

    /**
     * Defines a class capable of comparing databases by type.
     */
    public class DatabaseTypeComparator implements Comparator<InstanceDetailsDatabase> {
        private boolean descd;

        public DatabaseTypeComparator(boolean order) {
            this.descd = order;
        }

        /**
         * Compares the databases by their case-insensitive type.
         *
         * @param o1 First item to compare.
         * @param o2 Second item to compare.
         * @return int 0 if they are equal, < 0 if o1 < o2 or > 0 if o1 > o2.
         */
        @Override
        public int compare(InstanceDetailsDatabase o1, InstanceDetailsDatabase o2) {
            int result = 0;
            // Unlike the other comparators, this one ignores the enabled state and has no name
            // tie-break. A null type on either side counts as equal.
            if (o1 != null && o2 != null && o1.getDatabaseType() != null && o2.getDatabaseType() != null) {
                result = o1.getDatabaseType().compareToIgnoreCase(o2.getDatabaseType());
            }


            // Invert the result if descending is selected
            return result * (this.descd ? 1 : -1);
        }
    }

    /**
     * Defines a class capable of comparing databases by data size.
     */
    public class DatabaseDataSizeComparator implements Comparator<InstanceDetailsDatabase> {
        private boolean descd;

        public DatabaseDataSizeComparator(boolean order) {
            this.descd = order;
        }

        /**
         * Compares the databases by their data size; disabled databases come
         * before enabled ones.
         *
         * @param o1 First item to compare.
         * @param o2 Second item to compare.
         * @return int 0 if they are equal, < 0 if o1 < o2 or > 0 if o1 > o2.
         */
        @Override
        public int compare(InstanceDetailsDatabase o1, InstanceDetailsDatabase o2) {
            int result = 0;
            if (o1 != null && o2 != null) {
                // Order by enabled state first
                if (o1.getEnabled() && o2.getEnabled()) {
                    result = Float.compare(o1.getDataSizeMB(), o2.getDataSizeMB());
                } else if (!o1.getEnabled() && o2.getEnabled()) {
                    result = -1;
                } else if (o1.getEnabled() && !o2.getEnabled()) {
                    result = 1;
                }

                // if equal, default to the ascending database name
                if (result == 0) {
                    DatabaseNameComparator nameComparator = new DatabaseNameComparator(true);
                    return nameComparator.compare(o1, o2);
                }
            }


            // Invert the result if descending is selected
            return result * (this.descd ? 1 : -1);
        }
    }

    /**
     * Defines a class capable of comparing databases by log size.
     */
    public class DatabaseLogSizeComparator implements Comparator<InstanceDetailsDatabase> {
        private boolean descd;

        public DatabaseLogSizeComparator(boolean order) {
            this.descd = order;
        }

        /**
         * Compares the databases by their log size; disabled databases come
         * before enabled ones.
         *
         * @param o1 First item to compare.
         * @param o2 Second item to compare.
         * @return int 0 if they are equal, < 0 if o1 < o2 or > 0 if o1 > o2.
         */
        @Override
        public int compare(InstanceDetailsDatabase o1, InstanceDetailsDatabase o2) {
            int result = 0;
            if (o1 != null && o2 != null) {
                // Order by enabled state first
                if (o1.getEnabled() && o2.getEnabled()) {
                    result = Float.compare(o1.getLogSizeMB(), o2.getLogSizeMB());
                } else if (!o1.getEnabled() && o2.getEnabled()) {
                    result = -1;
                } else if (o1.getEnabled() && !o2.getEnabled()) {
                    result = 1;
                }

                // if equal, default to the ascending database name
                if (result == 0) {
                    DatabaseNameComparator nameComparator = new DatabaseNameComparator(true);
                    return nameComparator.compare(o1, o2);
                }
            }


            // Invert the result if descending is selected
            return result * (this.descd ? 1 : -1);
        }
    }


    /**
     * Defines a class capable of comparing databases by activity.
     */
    public class DatabaseActivityComparator implements Comparator<InstanceDetailsDatabase> {
        private boolean descd;

        public DatabaseActivityComparator(boolean order) {
            this.descd = order;
        }

        /**
         * Compares the databases by their transactions per second; disabled
         * databases come before enabled ones.
         *
         * @param o1 First item to compare.
         * @param o2 Second item to compare.
         * @return int 0 if they are equal, < 0 if o1 < o2 or > 0 if o1 > o2.
         */
        @Override
        public int compare(InstanceDetailsDatabase o1, InstanceDetailsDatabase o2) {
            int result = 0;
            if (o1 != null && o2 != null) {
                // Order by enabled state first
                if (o1.getEnabled() && o2.getEnabled()) {
                    result = Long.compare(o1.getTransactionsPerSec(), o2.getTransactionsPerSec());
                } else if (!o1.getEnabled() && o2.getEnabled()) {
                    result = -1;
                } else if (o1.getEnabled() && !o2.getEnabled()) {
                    result = 1;
                }

                // if equal, default to the ascending database name
                if (result == 0) {
                    DatabaseNameComparator nameComparator = new DatabaseNameComparator(true);
                    return nameComparator.compare(o1, o2);
                }
            }


            // Invert the result if descending is selected
            return result * (this.descd ? 1 : -1);
        }
    }
}
