/*
 * doAfterCompose restores the grouping from the session, fills the group-by list, wires both grids
 * to their list models and calls refresh. Each later change first writes the session and then
 * calls refresh: choosing a grouping, drilling into a row, removing a filter value, or a row
 * action. refresh rereads the filters and rebuilds the "filtered by" list. It then queries the
 * rows, rebuilds the columns from an empty row of the current grouping and refills the data model.
 * Row wrappers and filter entries keep a reference back to this composer, so rendered rows can
 * call its drill, remove and menu handlers.
 */
package com.ixleria.sqlelements.ui.explorer;

import com.ixleria.common.DatabaseStatus;
import com.ixleria.common.InstanceStatus;
import com.ixleria.common.Status;
import com.ixleria.server.web.BaseReport;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;
import com.ixleria.sqlelements.facade.FilterTypes;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.facade.SQLelementsQueryFacade;
import com.ixleria.sqlelements.facade.SQLelementsQueryFacade.GroupBy;
import com.ixleria.sqlelements.facade.SQLelementsQueryResult;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import mazz.i18n.LoggerFactory;

import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONValue;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Column;
import org.zkoss.zul.Columns;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;
import org.zkoss.zul.Window;

/**
 * Composer of the explorer page (explorer.zul).
 * <p>
 * The instances and their databases grouped by one {@link GroupBy} and narrowed by the chosen filter values.
 * Grouping, view and filters live in the session (see {@link #resetSessionFilters()}), so the dashboard's links
 * open the page on what they show.
 */
public class ExplorerView extends SelectorComposer<Component> {

    private static final long serialVersionUID = 1L;
    protected static final mazz.i18n.Logger logger = LoggerFactory.getLogger(ExplorerView.class);

    /**
     * The grouping is stored as the constant's text and read back with GroupBy.valueOf; the
     * view-by value is only read here and compared with ViewBy's text.
     */
    public static final String GROUP_BY_KEY = "explorer-group-by-key";
    public static final String VIEW_BY_KEY = "explorer-view-by-key";
    /** Session key of the chosen values (a JSON array) of one filter type, e.g. explorer-filter-by-tags-key. */
    public static final String FILTER_BY_KEY_FORMAT = "explorer-filter-by-%s-key";

    public static final String EXPLORER_REPORT_FILE_NAME = "Explorer";

    @Wire
    protected Listbox groupByListbox;

    @Wire
    protected Grid dataGrid;

    @Wire
    protected Columns dataGridColumns;

    @Wire
    protected Grid filteredByGrid;

    @Wire
    protected Label resultCountLabel;

    @Wire
    protected Menupopup exportPopup;

    @Wire
    protected Menupopup actionsPopup;

    /**
     * Used while the session holds no grouping yet.
     */
    protected GroupBy groupBy = GroupBy.INSTANCE;

    /**
     * Rows of the data grid; refresh replaces its whole content, and the export reads it as it
     * stands.
     */
    protected ListModelList<ElementsQueryResultUIWrapper> dataModel = new ListModelList<ElementsQueryResultUIWrapper>();

    /**
     * One entry per filter type that has values; empty while no filter is chosen.
     */
    protected ListModelList<FilteredByObject> filteredByModel = new ListModelList<FilteredByObject>();

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        String groupByKey = SessionUtil.getDataForCurrentUser(GROUP_BY_KEY);
        if (groupByKey != null) {
            // valueOf needs the exact constant name and throws IllegalArgumentException on any
            // other text.
            groupBy = GroupBy.valueOf(groupByKey);
        }

        // One item per grouping in enum order, each holding its GroupBy as its value, which
        // onSelectGroupBy reads back.
        for (GroupBy group : GroupBy.values()) {
            Listitem item = new Listitem(ELFunctions.getLabel(group.getI18nKey()), group);
            groupByListbox.appendChild(item);
            if (group == groupBy) {
                groupByListbox.setSelectedItem(item);
            }
        }

        // The renderers are set before the models so every row is rendered by them. refresh comes
        // last because it uses both grids, the column set and the count label.
        dataGrid.setRowRenderer(new DataGridRowRender());
        dataGrid.setModel(dataModel);
        filteredByGrid.setRowRenderer(new FilteredByGridRowRender());
        filteredByGrid.setModel(filteredByModel);

        refresh();
    }

    /**
     * Clear the explorer's filters kept in the session.
     */
    public static void resetSessionFilters() {
        // Each type gets an empty JSON array "[]" rather than being removed; getSessionFilters
        // reads that as an empty list, the same as a missing key.
        for (FilterTypes filterType : FilterTypes.values()) {
            SessionUtil.setCurrentUserData(getFilterKey(filterType), JSONArray.toJSONString(new ArrayList<String>()));
        }
    }

    protected static String getFilterKey(FilterTypes filterType) {
        // E.g. FilterTypes.OWNERS gives "explorer-filter-by-owners-key".
        return String.format(FILTER_BY_KEY_FORMAT, filterType.name().toLowerCase());
    }

    /**
     * The chosen values of each filter type, as kept in the session.
     */
    protected static Map<FilterTypes, List<String>> getSessionFilters() {
        // A LinkedHashMap is filled in enum order, so the "filtered by" grid and the export
        // subtitle list types in declaration order. Every type gets an entry; a missing key, or
        // text that does not parse to a JSON array, gives an empty list.
        Map<FilterTypes, List<String>> filters = new LinkedHashMap<FilterTypes, List<String>>();
        for (FilterTypes filterType : FilterTypes.values()) {
            List<String> values = new ArrayList<String>();
            String json = SessionUtil.getDataForCurrentUser(getFilterKey(filterType));
            if (json != null && JSONValue.parse(json) instanceof List) {
                for (Object value : (List<?>) JSONValue.parse(json)) {
                    // Elements are turned into text, so a stored number 5 comes back as "5". Each
                    // list is a new mutable one that callers change and write back through
                    // setSessionFilter.
                    values.add(String.valueOf(value));
                }
            }
            filters.put(filterType, values);
        }
        return filters;
    }

    protected static void setSessionFilter(FilterTypes filterType, List<String> values) {
        // The whole list replaces what the session held for that type.
        SessionUtil.setCurrentUserData(getFilterKey(filterType), JSONArray.toJSONString(values));
    }

    @Listen("onSelect = #groupByListbox")
    public void onSelectGroupBy(Event event) {
        // The session is written before refresh so doAfterCompose restores this grouping the next
        // time the page is built.
        groupBy = (GroupBy) groupByListbox.getSelectedItem().getValue();
        SessionUtil.setCurrentUserData(GROUP_BY_KEY, groupBy.toString());
        refresh();
    }

    @Listen("onClick = #exportButton")
    public void onClickExportButton(Event event) {
        // Opens the export menu below the button, aligned to its start edge.
        exportPopup.open(event.getTarget(), "after_start");
    }

    @Listen("onClick = #exportPdfMenuitem, #exportXlsMenuitem, #exportXmlMenuitem")
    public void onClickExportMenuitem(Event event) {
        ExplorerReport report = new ExplorerReport(ELFunctions.getLabel("Labels.explorer"), getReportSubTitle(),
                EXPLORER_REPORT_FILE_NAME);
        // The report takes the rows of the last refresh and the current grouping, so it exports
        // what the grid was filled with.
        report.setDataMap(dataModel, groupBy);
        try {
            String id = event.getTarget().getId();
            if ("exportPdfMenuitem".equals(id)) {
                report.generatePDF();
            } else if ("exportXlsMenuitem".equals(id)) {
                report.generateXLSReport();
            } else {
                report.generateXMLReport();
            }
        } catch (Exception e) {
            // A failed export is logged and shown to the user, not rethrown.
            logger.error(e, "Labels.failed-to-export-report");
            WebUtil.showErrorBox(e, "Labels.failed-to-export-report");
        }
    }

    /**
     * Subtitle of the export: the grouping, the date and the chosen filters (escaped for the report expression).
     */
    protected String getReportSubTitle() {
        // The current time is formatted as yyyy-MM-dd HH:mm in the JVM's default time zone.
        StringBuilder subTitle = new StringBuilder(ELFunctions.getLabel("Labels.group-by") + ": "
                + ELFunctions.getLabel(groupBy.getI18nKey()) + " - "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        for (Map.Entry<FilterTypes, List<String>> filter : getSessionFilters().entrySet()) {
            if (!filter.getValue().isEmpty()) {
                // "\\n" appends a backslash and an n, not a newline character; only filter types
                // with at least one value are listed.
                subTitle.append("\\n").append(ELFunctions.getLabel(filter.getKey().getI18nKey())).append(": ")
                        .append(BaseReport.translateToExportableList(filter.getValue()));
            }
        }
        return subTitle.toString();
    }

    /**
     * Query the rows for the current grouping and filters, and show them.
     */
    protected void refresh() {
        // Read once, so the "filtered by" grid and the query use the same filters.
        Map<FilterTypes, List<String>> filters = getSessionFilters();

        filteredByModel.clear();
        for (Map.Entry<FilterTypes, List<String>> filter : filters.entrySet()) {
            if (!filter.getValue().isEmpty()) {
                // The entry shares the list read above, not a copy.
                filteredByModel.add(new FilteredByObject(filter.getKey(), filter.getValue(), this));
            }
        }
        filteredByGrid.setVisible(!filteredByModel.isEmpty());

        List<ElementsQueryResultUIWrapper> rows = new ArrayList<ElementsQueryResultUIWrapper>();
        // If the query throws, the error is shown and refresh goes on with the rows added before
        // the exception, so the grid, columns and count still update.
        try {
            for (SQLelementsQueryResult result : SQLelementsQueryFacade.getQueryResults(groupBy, filters)) {
                rows.add(new ElementsQueryResultUIWrapper(result, this));
            }
        } catch (Exception e) {
            logger.error(e, "Errors.failed-to-query-data");
            WebUtil.showErrorBox(e, "Errors.failed-to-query-data");
        }

        // Columns depend on the grouping alone, so they appear even when the query returns no
        // rows.
        ElementsQueryResultUIWrapper sample = buildColumns();
        GridHeaders viewBy = getViewByHeader();
        // Rows are sorted by the view-by column only when the grouping shows it. View by log size
        // maps to TOTAL_LOG_SIZE, which is null on a database row, so database rows keep the
        // query's order.
        if (viewBy != null && viewBy.getValue(sample) != null) {
            // getDescending puts the largest values first.
            Collections.sort(rows, viewBy.getDescending());
        }
        dataModel.clear();
        dataModel.addAll(rows);
        // The count is passed as text so MessageFormat does not format it as a number with locale
        // grouping: 1234 stays "1234" rather than "1,234".
        resultCountLabel.setValue(ELFunctions.getLabelWithParams("Labels.x-results", String.valueOf(rows.size())));
    }

    /**
     * One column a value that rows of the current grouping show, in the order DataGridRowRender appends them.
     *
     * @return an empty row of the current grouping
     */
    protected ElementsQueryResultUIWrapper buildColumns() {
        // The empty result carries only its main entry. The wrapper's getters give a non-null
        // value for each column the grouping shows and null otherwise, which is all buildColumns
        // reads from it.
        SQLelementsQueryResult empty = new SQLelementsQueryResult();
        empty.setMainEntry(groupBy);
        ElementsQueryResultUIWrapper sample = new ElementsQueryResultUIWrapper(empty, this);

        dataGridColumns.getChildren().clear();
        // The status icon column comes first, and only when the empty row's availability is
        // non-null, which needs that row to have a status.
        if (sample.getAvailability() != null) {
            Column statusIconColumn = new Column();
            statusIconColumn.setWidth(DataGridRowRender.STATUS_ICON_COLUMN_WIDTH);
            dataGridColumns.appendChild(statusIconColumn);
        }

        // Instance and database groupings have their own name headers; every other grouping uses
        // its own label as the name header.
        String nameKey = GroupBy.INSTANCE.equals(groupBy) ? "Labels.instance-name"
                : GroupBy.DATABASE.equals(groupBy) ? "Labels.database-name" : groupBy.getI18nKey();
        Column nameColumn = newColumn(ELFunctions.getLabel(nameKey),
                ExplorerColumnComparators.COLUMN_NAME_ASC_COMPARATOR, ExplorerColumnComparators.COLUMN_NAME_DESC_COMPARATOR);
        nameColumn.setWidth(DataGridRowRender.INSTANCE_COLUMN_WIDTH);
        dataGridColumns.appendChild(nameColumn);

        // Columns follow GridHeaders declaration order, so reordering the constants reorders the
        // columns. For the database grouping, the empty row yields these columns: instance name,
        // database size, data size, log size and transactions per second. Status is added when the
        // empty result has one; the other getters give null.
        for (GridHeaders header : GridHeaders.values()) {
            if (header.getValue(sample) != null) {
                dataGridColumns.appendChild(newColumn(ELFunctions.getLabel(header.getI18NString()), header.getAscending(), header.getDescending()));
            }
        }
        return sample;
    }

    protected Column newColumn(String label, Comparator<ElementsQueryResultUIWrapper> ascending,
            Comparator<ElementsQueryResultUIWrapper> descending) {
        Column column = new Column(label);
        // ZK sorts the grid's rows with these comparators when the header is clicked.
        column.setSortAscending(ascending);
        column.setSortDescending(descending);
        return column;
    }

    /**
     * The column the dashboard's "view by" link orders by (largest first); null when it asked for none.
     */
    protected GridHeaders getViewByHeader() {
        String viewBy = SessionUtil.getDataForCurrentUser(VIEW_BY_KEY);
        // Only these three session values choose a column; any other text, or none, gives null and
        // leaves the query's order.
        if (SQLelementsQueryFacade.ViewBy.DATABASE_COUNT.toString().equals(viewBy)) {
            return GridHeaders.DATABASES;
        } else if (SQLelementsQueryFacade.ViewBy.LOG_SIZE.toString().equals(viewBy)) {
            return GridHeaders.TOTAL_LOG_SIZE;
        } else if (SQLelementsQueryFacade.ViewBy.DATA_SIZE.toString().equals(viewBy)) {
            return GridHeaders.TOTAL_DATA_SIZE;
        }
        return null;
    }

    /**
     * Drill into a row: a group's instances, or an instance's databases.
     */
    public void onUpdateScreenByFilter(GroupBy group, String name) {
        FilterTypes filterType = getFilterType(group);
        // Groupings that getFilterType does not map, such as DATABASE, cannot be drilled, and the
        // page stays as it is.
        if (filterType == null) {
            return;
        }
        List<String> values = getSessionFilters().get(filterType);
        // A value already chosen is not added again, so drilling into the same row twice only
        // switches the grouping.
        if (!values.contains(name)) {
            values.add(name);
            setSessionFilter(filterType, values);
        }
        // An instance row opens its databases, and any group row opens instances. E.g. clicking
        // tag "prod" under TAG grouping adds "prod" to the TAGS filter and switches to the
        // instance grouping.
        groupBy = GroupBy.INSTANCE.equals(group) ? GroupBy.DATABASE : GroupBy.INSTANCE;
        SessionUtil.setCurrentUserData(GROUP_BY_KEY, groupBy.toString());
        // The list box is matched to the new grouping by its item values, because the grouping
        // changed here and not through the list.
        for (Listitem item : groupByListbox.getItems()) {
            if (item.getValue() == groupBy) {
                groupByListbox.setSelectedItem(item);
            }
        }
        refresh();
    }

    /**
     * The filter type that a row of this grouping narrows the instances by; null when rows cannot be drilled.
     */
    public static FilterTypes getFilterType(GroupBy group) {
        // group must not be null, since a switch on a null enum throws NullPointerException;
        // DATABASE and any grouping not listed give null.
        switch (group) {
            case INSTANCE:
                return FilterTypes.INSTANCES;
            case OWNER:
                return FilterTypes.OWNERS;
            case LOCATION:
                return FilterTypes.LOCATIONS;
            case TAG:
                return FilterTypes.TAGS;
            case VERSION:
                return FilterTypes.VERSIONS;
            default:
                return null;
        }
    }

    /**
     * Remove one chosen value; the value "not specified" stands for the empty one.
     */
    public void onRemoveFilter(FilterTypes filterType, String value) {
        List<String> values = getSessionFilters().get(filterType);
        // remove deletes only the first equal entry. When value is not in the list but equals the
        // "not specified" label, the empty string is removed instead: values ["", "A"] with that
        // label leave ["A"].
        if (!values.remove(value) && value.equals(ELFunctions.getLabel("Labels.not-specified"))) {
            values.remove("");
        }
        setSessionFilter(filterType, values);
        refresh();
    }

    /**
     * The gear menu of an instance or a database row.
     */
    public void onDoActionPopup(Event event, Object id, GroupBy group, Status status) {
        // id may be an Integer or its text; anything that does not parse as an int throws
        // NumberFormatException before the menu is built.
        final int itemId = Integer.parseInt(String.valueOf(id));
        // A row counts as disabled only when its status is the DISABLED constant of either status
        // enum; a null or other status counts as enabled.
        final boolean enabled = !(InstanceStatus.DISABLED == status || DatabaseStatus.DISABLED == status);
        final boolean instance = GroupBy.INSTANCE.equals(group);

        // The menu is rebuilt on every open, because its listeners capture this row's id, kind and
        // enabled state.
        actionsPopup.getChildren().clear();
        actionsPopup.appendChild(newMenuitem("Labels.view-details", new EventListener<Event>() {
            @Override
            public void onEvent(Event event) throws Exception {
                if (instance) {
                    // Instance rows go to the details page. Database rows open a dialog unless a
                    // component with the id databaseDetailsDialog is already on the desktop.
                    Executions.sendRedirect("instanceDetails.zul?id=" + itemId);
                } else if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "databaseDetailsDialog") == null) {
                    HashMap<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("databaseId", itemId);
                    ((Window) Executions.createComponents("/databaseDetails/databaseDetailsDialog.zul", null, parameters)).doHighlighted();
                }
            }
        }));
        // Refreshing data is offered only for enabled instance rows.
        if (instance && enabled) {
            actionsPopup.appendChild(newMenuitem("Labels.refresh-instance-data", new EventListener<Event>() {
                @Override
                public void onEvent(Event event) throws Exception {
                    try {
                        SQLelementsInstanceFacade.refreshInstanceInformation(Arrays.asList(itemId));
                    } catch (Exception e) {
                        logger.error(e, "Messages.exception-occurred-refreshing-instance-information");
                        WebUtil.showErrorBox(e, "Messages.exception-occurred-refreshing-instance-information");
                    }
                    refresh();
                }
            }));
        }
        // The label names what the click will do: disable for an enabled row, enable for a
        // disabled one.
        String toggleKey = instance ? (enabled ? "Labels.instance-dashboard-disable-sql-server" : "Labels.instance-dashboard-enable-sql-server")
                : (enabled ? "Labels.disable-monitoring" : "Labels.enable-monitoring");
        actionsPopup.appendChild(newMenuitem(toggleKey, new EventListener<Event>() {
            @Override
            public void onEvent(Event event) throws Exception {
                try {
                    if (instance) {
                        // !enabled flips the row's state. refresh runs even when the call failed,
                        // so the grid shows the state the query now reports.
                        SQLelementsInstanceFacade.enableOrDisableInstances(Arrays.asList(itemId), !enabled);
                    } else {
                        new SQLelementsRestClient().enableDatabase(itemId, !enabled);
                    }
                } catch (Exception e) {
                    logger.error(e, "Messages.instance-dashboard-failed-enable-disable-instance");
                    WebUtil.showErrorBox(e, "Messages.instance-dashboard-failed-enable-disable-instance");
                }
                refresh();
            }
        }));
        actionsPopup.open(event.getTarget(), "end_before");
    }

    protected Menuitem newMenuitem(String labelKey, EventListener<Event> listener) {
        Menuitem menuitem = new Menuitem(ELFunctions.getLabel(labelKey));
        menuitem.addEventListener(Events.ON_CLICK, listener);
        return menuitem;
    }

    /**
     * The data grid's columns beside the name: header text, sort order and the row value each shows.
     */
    public enum GridHeaders {
        /**
         * Each constant pairs a header label key, the row getter whose null result hides the
         * column, and the comparators the header sorts by.
         */
        STATUS("Labels.status", ElementsQueryResultUIWrapper::getStatus,
                ExplorerColumnComparators.COLUMN_STATUS_ASC_COMPARATOR, ExplorerColumnComparators.COLUMN_STATUS_DESC_COMPARATOR),
        RESPONSE_TIME("Labels.response-time", ElementsQueryResultUIWrapper::getResponseTime,
                ExplorerColumnComparators.COLUMN_RESPONSE_TIME_ASC_COMPARATOR, ExplorerColumnComparators.COLUMN_RESPONSE_TIME_DESC_COMPARATOR),
        INSTANCES("Labels.instances", ElementsQueryResultUIWrapper::getInstanceCount,
                ExplorerColumnComparators.COLUMN_NUMBER_OF_INSTANCE_ASC_COMPARATOR, ExplorerColumnComparators.COLUMN_NUMBER_OF_INSTANCE_DESC_COMPARATOR),
        SERVER_VERSION("Labels.version", ElementsQueryResultUIWrapper::getVersionFriendlyName,
                ExplorerColumnComparators.VERSION_COLUMN_ASC_COMPARATOR, ExplorerColumnComparators.VERSION_COLUMN_DESC_COMPARATOR),
        DATABASES("Labels.databases", ElementsQueryResultUIWrapper::getDatabaseCount,
                ExplorerColumnComparators.COLUMN_NUMBER_OF_DATABASES_ASC_COMPARATOR, ExplorerColumnComparators.COLUMN_NUMBER_OF_DATABASES_DESC_COMPARATOR),
        INSTANCE_NAME_COLUMN("Labels.instance", ElementsQueryResultUIWrapper::getInstanceName,
                ExplorerColumnComparators.INSTANCE_NAME_ASC_COMPARATOR, ExplorerColumnComparators.INSTANCE_NAME_DESC_COMPARATOR),
        DB_SIZE("Labels.database-size-mb", ElementsQueryResultUIWrapper::getDatabaseSize,
                ExplorerColumnComparators.COLUMN_DB_SIZE_ASC_COMPARATOR, ExplorerColumnComparators.COLUMN_DB_SIZE_DESC_COMPARATOR),
        DATA_SIZE("Labels.data-size-mb", ElementsQueryResultUIWrapper::getDataSize,
                ExplorerColumnComparators.COLUMN_DATA_SIZE_ASC_COMPARATOR, ExplorerColumnComparators.COLUMN_DATA_SIZE_DESC_COMPARATOR),
        LOG_SIZE("Labels.log-size-mb", ElementsQueryResultUIWrapper::getLogSize,
                ExplorerColumnComparators.COLUMN_LOG_SIZE_ASC_COMPARATOR, ExplorerColumnComparators.COLUMN_LOG_SIZE_DESC_COMPARATOR),
        TOTAL_DB_SIZE("Labels.total-database-size-mb", ElementsQueryResultUIWrapper::getTotalDatabaseSize,
                ExplorerColumnComparators.COLUMN_TOTAL_DB_SIZE_ASC_COMPARATOR, ExplorerColumnComparators.COLUMN_TOTAL_DB_SIZE_DESC_COMPARATOR),
        TOTAL_DATA_SIZE("Labels.total-data-size-mb", ElementsQueryResultUIWrapper::getTotalDataSize,
                ExplorerColumnComparators.COLUMN_TOTAL_DATA_SIZE_ASC_COMPARATOR, ExplorerColumnComparators.COLUMN_TOTAL_DATA_SIZE_DESC_COMPARATOR),
        TOTAL_LOG_SIZE("Labels.total-log-size-mb", ElementsQueryResultUIWrapper::getTotalLogSize,
                ExplorerColumnComparators.COLUMN_TOTAL_LOG_SIZE_ASC_COMPARATOR, ExplorerColumnComparators.COLUMN_TOTAL_LOG_SIZE_DESC_COMPARATOR),
        ACTIVITY_PER_SEC("Labels.transactions-per-second", ElementsQueryResultUIWrapper::getTransactionsPerSec,
                ExplorerColumnComparators.COLUMN_ACTIVITY_PER_SEC_ASC_COMPARATOR, ExplorerColumnComparators.COLUMN_ACTIVITY_PER_SEC_DESC_COMPARATOR),
        ACTIVITY_TRANSACTIONS("Labels.transactions", ElementsQueryResultUIWrapper::getTotalTransactions,
                ExplorerColumnComparators.COLUMN_ACTIVITY_ASC_COMPARATOR, ExplorerColumnComparators.COLUMN_ACTIVITY_DESC_COMPARATOR);

        private final String i18nKey;
        private final Function<ElementsQueryResultUIWrapper, Object> value;
        private final Comparator<ElementsQueryResultUIWrapper> ascending;
        private final Comparator<ElementsQueryResultUIWrapper> descending;

        GridHeaders(String i18nKey, Function<ElementsQueryResultUIWrapper, Object> value,
                Comparator<ElementsQueryResultUIWrapper> ascending, Comparator<ElementsQueryResultUIWrapper> descending) {
            this.i18nKey = i18nKey;
            this.value = value;
            this.ascending = ascending;
            this.descending = descending;
        }

        public String getI18NString() {
            return i18nKey;
        }

        /** The row's value in this column; null when the row's grouping has no such column. */
        public Object getValue(ElementsQueryResultUIWrapper row) {
            return value.apply(row);
        }

        public Comparator<ElementsQueryResultUIWrapper> getAscending() {
            return ascending;
        }

        public Comparator<ElementsQueryResultUIWrapper> getDescending() {
            return descending;
        }
    }

    /**
     * A named entry that can be ticked in a list (recommendation categories, instance names to import).
     * Two entries are the same when their names are.
     */
    public static class SelectedEntry {
        /**
         * Equality and hash code use only the name, so entries with the same name but different
         * selection or data count as one in sets and in List.contains.
         */
        private String name;
        private boolean isSelected;
        private Object data;

        public SelectedEntry(String name, boolean isSelected, Object data) {
            this.name = name;
            this.isSelected = isSelected;
            this.data = data;
        }

        public String getName() {
            return name;
        }

        public boolean getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public Object getData() {
            return data;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof SelectedEntry && name != null && name.equals(((SelectedEntry) other).name);
        }

        @Override
        public int hashCode() {
            return name == null ? 0 : name.hashCode();
        }
    }

    /**
     * The chosen values of one filter type, as the "filtered by" grid lists them.
     */
    public static class FilteredByObject {
        /**
         * Holds the list that getSessionFilters built during refresh; a remove click goes to the
         * view, which rewrites the session and refreshes.
         */
        private final FilterTypes filterTypes;
        private final List<String> filterList;
        private final ExplorerView view;

        public FilteredByObject(FilterTypes filterTypes, List<String> filterList, ExplorerView view) {
            this.filterTypes = filterTypes;
            this.filterList = filterList;
            this.view = view;
        }

        public FilterTypes getFilterTypes() {
            return filterTypes;
        }

        public List<String> getFilterList() {
            return filterList;
        }

        public void onRemoveItemClick(FilterTypes filterTypes, String value) {
            view.onRemoveFilter(filterTypes, value);
        }
    }

    /**
     * One row of the data grid over a query result. The row's grouping (its main entry) decides which values it
     * has: a value that the grouping shows is never null (missing numbers count as 0), one it does not show is null.
     * Instance rows: status, response time, version, databases, total sizes, transactions a second;
     * database rows: status, instance, sizes, transactions a second; group rows (tag, owner, location, version):
     * instances, databases, total sizes, transactions.
     */
    public static class ElementsQueryResultUIWrapper {
        private final SQLelementsQueryResult result;
        private final ExplorerView view;

        public ElementsQueryResultUIWrapper(SQLelementsQueryResult result, ExplorerView view) {
            this.result = result;
            this.view = view;
        }

        protected boolean isInstance() {
            return GroupBy.INSTANCE.equals(result.getMainEntry());
        }

        protected boolean isDatabase() {
            return GroupBy.DATABASE.equals(result.getMainEntry());
        }

        protected boolean isGroup() {
            // A null main entry is neither instance nor database, so such a row is treated as a
            // group row.
            return !isInstance() && !isDatabase();
        }

        public GroupBy getMainEntry() {
            return result.getMainEntry();
        }

        public boolean isDrillable() {
            return result.isDrillable();
        }

        public boolean hasDetails() {
            return result.hasDetails();
        }

        public String getName() {
            // A missing name becomes "", so the name column and its comparators always get text.
            return result.getName() == null ? "" : result.getName();
        }

        public Integer getId() {
            return result.getId();
        }

        public String getInstanceID() {
            return result.getInstanceID() == null ? null : result.getInstanceID().toString();
        }

        public Status getStatus() {
            return result.getStatus();
        }

        public Integer getAvailability() {
            if (getStatus() == null) {
                return null;
            }
            // With a status but no availability, the status code stands in: a status with code 2
            // gives 2. No status gives null, which is what leaves out the status icon column.
            return result.getAvailability() == null ? Integer.valueOf(getStatus().getCode()) : result.getAvailability();
        }

        public Integer getResponseTime() {
            return isInstance() ? orZero(result.getResponseTime()) : null;
        }

        public Long getInstanceCount() {
            return isGroup() ? orZero(result.getInstanceCount()) : null;
        }

        public Long getDatabaseCount() {
            // Instance and group rows show database counts; database rows do not.
            return isDatabase() ? null : orZero(result.getDatabaseCount());
        }

        public String getInstanceName() {
            return isDatabase() ? (result.getInstanceName() == null ? "" : result.getInstanceName()) : null;
        }

        public Float getDatabaseSize() {
            return isDatabase() ? orZero(result.getDatabaseSize()) : null;
        }

        public Float getDataSize() {
            return isDatabase() ? orZero(result.getDataSize()) : null;
        }

        public Float getLogSize() {
            return isDatabase() ? orZero(result.getLogSize()) : null;
        }

        public Float getTotalDatabaseSize() {
            return isDatabase() ? null : orZero(result.getTotalDatabaseSize());
        }

        public Float getTotalDataSize() {
            return isDatabase() ? null : orZero(result.getTotalDataSize());
        }

        public Float getTotalLogSize() {
            return isDatabase() ? null : orZero(result.getTotalLogSize());
        }

        public Long getTransactionsPerSec() {
            // Group rows have no rate, and other rows without availability report 0 without asking
            // the result.
            if (isGroup()) {
                return null;
            }
            // the result checks its availability (unboxed) before it answers
            return result.getAvailability() == null ? Long.valueOf(0L) : orZero(result.getTransactionsPerSec());
        }

        public Long getTransactions() {
            // This is the raw value and may be null; no GridHeaders column reads it, since the
            // transactions column uses getTotalTransactions.
            return result.getTransactions();
        }

        public Long getTotalTransactions() {
            return isGroup() ? orZero(result.getTotalTransactions()) : null;
        }

        public String getVersionFriendlyName() {
            return isInstance() ? getFriendlyVersionName(result.getSqlVersion()) : null;
        }

        public Integer getVersionMajor() {
            return getVersionPart(0);
        }

        public Integer getVersionMinor() {
            return getVersionPart(1);
        }

        public Integer getVersionBuild() {
            return getVersionPart(2);
        }

        public Integer getVersionRevision() {
            return getVersionPart(3);
        }

        protected Integer getVersionPart(int index) {
            // "11.0.2100.60" splits into 11, 0, 2100 and 60, so index 2 gives 2100. A missing
            // part, a part that is not a number, or a null version gives 0.
            String[] parts = result.getSqlVersion() == null ? new String[0] : result.getSqlVersion().trim().split("\\.");
            try {
                return index < parts.length ? Integer.valueOf(parts[index].trim()) : Integer.valueOf(0);
            } catch (NumberFormatException e) {
                return Integer.valueOf(0);
            }
        }

        /**
         * The product name of a SQL Server version, e.g. "SQL Server 2012 (11.0.2100.60)"; the version itself
         * when its major number is not known.
         */
        public static String getFriendlyVersionName(String version) {
            if (version == null || version.trim().isEmpty()) {
                return "";
            }
            String[] parts = version.trim().split("\\.");
            String name;
            // Only the major number picks the name, except for 10, where a minor part starting
            // with 5 means R2. "10.50.1600.1" gives "SQL Server 2008 R2 (10.50.1600.1)", while
            // "10.0.1600.22" gives plain SQL Server 2008. Any other major number, such as in
            // "7.0", returns the trimmed version unchanged.
            switch (parts[0]) {
                case "8": name = "SQL Server 2000"; break;
                case "9": name = "SQL Server 2005"; break;
                case "10": name = parts.length > 1 && parts[1].startsWith("5") ? "SQL Server 2008 R2" : "SQL Server 2008"; break;
                case "11": name = "SQL Server 2012"; break;
                case "12": name = "SQL Server 2014"; break;
                case "13": name = "SQL Server 2016"; break;
                case "14": name = "SQL Server 2017"; break;
                case "15": name = "SQL Server 2019"; break;
                case "16": name = "SQL Server 2022"; break;
                default: return version.trim();
            }
            return name + " (" + version.trim() + ")";
        }

        /**
         * Passes a row's drill request to the composer that built the row.
         */
        public void onUpdateScreenByFilter(GroupBy group, String name) {
            view.onUpdateScreenByFilter(group, name);
        }

        /**
         * Passes the row's gear click, with its id, grouping and status, to the composer.
         */
        public void onDoActionPopup(Event event, Object id, GroupBy group, Status status) {
            view.onDoActionPopup(event, id, group, status);
        }

        /**
         * The three overloads turn a missing number into zero of the same type, so the columns a
         * grouping shows never get null.
         */
        private static Integer orZero(Integer value) {
            return value == null ? Integer.valueOf(0) : value;
        }

        private static Long orZero(Long value) {
            return value == null ? Long.valueOf(0L) : value;
        }

        private static Float orZero(Float value) {
            return value == null ? Float.valueOf(0f) : value;
        }
    }
}
