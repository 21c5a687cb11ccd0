/*
 * Turns health-check recommendations into one sortable action item per alert metric, and keeps a
 * ZK grid of those items in step with dismissals and refreshes. loadActionItems passes the
 * subclass's getAlerts into generateActionItemsFromRecommendations, which groups the alerts by
 * metric, fills display messages from AlertMetaDataCache and sorts by the severity comparator.
 * Dismiss and refresh clicks call AlertFacade and then publish an event on an application-scoped
 * queue. The listener subscribed in doAfterCompose receives those events, including ones this
 * composer published, and routes them to handlers that find the matching row, update the bound
 * ActionItem and reload it through the binder. The inOnClickEvent flag keeps the two click
 * handlers that change alerts from overlapping.
 */
package com.ixleria.sqlelements.ui.widgets;

import com.ixleria.server.web.AlertMetaDataCache;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.rest.alerts.AlertException;
import com.ixleria.sqlelements.rest.alerts.AlertFacade;
import com.ixleria.sqlelements.rest.alerts.AlertMetaData;
import com.ixleria.sqlelements.rest.alerts.AlertMetrics;
import com.ixleria.sqlelements.rest.alerts.SQLActionItemType;
import com.ixleria.sqlelements.rest.alerts.SQLRecommendation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Div;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

import util.LocalizedException;

/**
 * Controller for health alert lists.
 */
public abstract class BaseAlertsListComposer extends BaseActionItemsListComposer<SQLRecommendation> {

    static final long serialVersionUID = 1L;

    /**
     * Set while a dismiss or refresh click is being handled. Either handler returns at once if it
     * is already set, and each clears it in a finally block, so an early return or an exception
     * cannot leave it set.
     */
    private boolean inOnClickEvent = false;


    /**
     * Compares two ActionItem objects. ActionItems with more severe alerts have a lower index (come first).
     */
    public static final Comparator<ActionItem<SQLRecommendation>> ALERT_SEVERITY_COMPARATOR = new Comparator<ActionItem<SQLRecommendation>>() {
        // Puts null items last, then orders by severity descending and rank ascending; swapping
        // the severity arguments in the builder gives the descending order. Example: severities 2
        // and 1 give append(1, 2), a negative result, so the severity-2 item comes first; with
        // equal severities, rank 3 comes before rank 7.
        @Override
        public int compare(ActionItem<SQLRecommendation> n1, ActionItem<SQLRecommendation> n2) {
            if (n1 == null && n2 != null) {
                return 1;
            }

            if (n1 != null && n2 == null) {
                return -1;
            }

            // Two nulls count as equal, so they keep their relative order under the stable
            // Collections.sort.
            if (n1 == null && n2 == null) {
                return 0;
            }

            // Compare severity in reverse order. We want the higher severity (numerically) to come first
            return new CompareToBuilder()
                    .append(n2.getSeverity(), n1.getSeverity())
                    .append(n1.getRank(), n2.getRank())
                    .toComparison();
        }
    };

    /**
     * Compares two SQLInstanceRecommendations. Recommendations with more severe alerts come first.
     */
    protected final static Comparator<SQLRecommendation> SQLINSTANCERECOMMENDATION_COMPARATOR = new Comparator<SQLRecommendation>() {
        // Puts null recommendations last, then sorts by severity descending, then by instance
        // name, database name and resource name, each compared without regard to case.
        @Override
        public int compare(SQLRecommendation n1, SQLRecommendation n2) {
            if (n1 == null && n2 != null) {
                return 1;
            }

            if (n1 != null && n2 == null) {
                return -1;
            }

            if (n1 == null && n2 == null) {
                return 0;
            }

            // Severity is an enum, since ordinal() is called on it, so compareTo follows
            // declaration order; negating the result puts later-declared, higher severities first.
            int result = n1.getSeverity().compareTo(n2.getSeverity());

            // Compare severity in reverse order. We want the higher severity (numerically) to come first
            if (result != 0) {
                return result * -1;
            }

            // Instance names are compared directly; only database and resource names go through
            // the null-to-empty substitution below.
            result = n1.getInstanceName().compareToIgnoreCase(n2.getInstanceName());

            if (result == 0) {
                // Ties on instance fall through to database, then resource. For example, a
                // recommendation with no database sorts ahead of one on "master", because ""
                // compares lower than any non-empty name.
                result = compareStrings(n1.getDatabaseName(), n2.getDatabaseName());
                if (result == 0) {
                    result = compareStrings(n1.getResourceName(), n2.getResourceName());
                }
            }

            return result;
        }

        // Treats null as the empty string, so a missing name sorts before any present one instead
        // of throwing.
        private int compareStrings(String s1, String s2) {
            if (s1 == null) {
                s1 = "";
            }

            if (s2 == null) {
                s2 = "";
            }

            return s1.compareToIgnoreCase(s2);
        }
    };

    /**
     * ZUL pages loaded into an empty container div to show the per-object detail grid: the
     * database page for database-scoped metrics, the instance page for instance-scoped ones.
     */
    protected static final String DATABASE_OBJECTS_LIST = "/widgets/actionItems/actionItemDatabaseList.zul";
    protected static final String INSTANCE_OBJECTS_LIST = "/widgets/actionItems/actionItemInstanceList.zul";

    /**
     * Chooses which detail page a metric expands into; toggleDetails and onRestoreDetailGrids
     * build no detail grid for a metric absent from this map. It is filled once in the static
     * block below and only read afterwards.
     */
    protected static final Map<AlertMetrics, String> ALERT_METRIC_TO_OBJECT_LIST_MAP = new HashMap<>();

    static {
        // The eight database metrics map to the database list page, and the nine metrics after
        // them map to the instance list page.
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.DATABASE_AUTO_SHRINK_ENABLED, DATABASE_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.DATABASE_CHECK_DB_LONG_TIME, DATABASE_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.DATABASE_CHECK_DB_NEVER, DATABASE_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.DATABASE_DATA_GETTING_FULL, DATABASE_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.DATABASE_LOG_GETTING_FULL, DATABASE_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.DATABASE_NEVER_BACKUP, DATABASE_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.DATABASE_STALE_BACKUP, DATABASE_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.DATABASE_STATE, DATABASE_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.INSTANCE_DOWN, INSTANCE_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.INSTANCE_OPTIMIZE_ADHOC_ENABLED, INSTANCE_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.INSTANCE_SLOW, INSTANCE_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.INSTANCE_XP_CMD_SHELL_ENABLED, INSTANCE_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.TEMPDB_FILE_SIZE_INCONSISTENT, INSTANCE_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.VOLUME_GETTING_FULL, INSTANCE_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.INSTANCE_UNABLE_TO_MONITOR, INSTANCE_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.INSTANCE_UNABLE_TO_MONITOR_HOST, INSTANCE_OBJECTS_LIST);
        ALERT_METRIC_TO_OBJECT_LIST_MAP.put(AlertMetrics.INSTANCE_PARTIALLY_MONITORED, INSTANCE_OBJECTS_LIST);

    }

    /**
     * Assigned in doAfterCompose; every subscribe and publish checks it for null first.
     */
    protected EventQueue<Event> recommendationEventQueue = null;

    /**
     * Routes queue events by name and payload type to the plural or single dismissal and refresh
     * handlers; an event with an unknown name, or with data of the wrong type, is ignored. A
     * single dismissal goes through the overload that passes true for isRowBeingRemoved.
     */
    protected EventListener<Event> recommendationEventListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) throws Exception {
            if (event.getName().equals("onRecommendationsDismissed") && event.getData() instanceof List) {
                onRecommendationsDismissed((List<SQLRecommendation>) event.getData());
            }
            else if (event.getName().equals("onRecommendationDismissed") && event.getData() instanceof SQLRecommendation) {
                onRecommendationDismissed((SQLRecommendation)event.getData());
            }
            else if (event.getName().equals("onRecommendationsRefreshed") && event.getData() instanceof List) {
                onRecommendationsRefreshed((List<SQLRecommendation>) event.getData());
            }
            else if (event.getName().equals("onRecommendationRefreshed") && event.getData() instanceof SQLRecommendation) {
                onRecommendationRefreshed((SQLRecommendation) event.getData());
            }
        }
    };

    /**
     * The subclass supplies recommendations of the given type for one metric; toggleDetails uses
     * this to reread the summary of an item being expanded.
     */
    protected abstract List<SQLRecommendation> getRecommendations(SQLActionItemType actionItemType, AlertMetrics alertMetric) throws InstanceException;

    /**
     * The subclass supplies the full alert list from which loadActionItems builds the grid's
     * items.
     */
    protected abstract List<SQLRecommendation> getAlerts() throws InstanceException;

    /**
     * Preference key passed to the dismiss confirmation box.
     */
    protected abstract String getUserPreferenceKey();

    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);

        // With autoCreate set to true, the lookup creates the application-scoped queue if it does
        // not exist yet. Every composer that subscribes to it therefore sees the dismissals and
        // refreshes published by the others.
        recommendationEventQueue = EventQueues.lookup("recommendation-refresh-event-queue", EventQueues.APPLICATION, true);
        if (recommendationEventQueue != null) {
            recommendationEventQueue.subscribe(recommendationEventListener);
        }
    }

    /**
     * Replaces actionItems with a freshly built, severity-sorted list. If getAlerts fails, an
     * error box is shown and the previous actionItems stay as they were.
     */
    @Override
    protected void loadActionItems() {
        try {
            // Load the action items as the summaries from the health checks
            List<ActionItem<SQLRecommendation>> actionItemList = generateActionItemsFromRecommendations(getAlerts());
            // The built list is copied into a new ArrayList before wrapping, so the model does not
            // share the list returned by generateActionItemsFromRecommendations.
            actionItems = new BindingListModelList<>(new ArrayList<>(actionItemList), false);
        } catch (InstanceException e) {
            WebUtil.showErrorBox(e, e.getMsgKey(), e.getVarArgs());
        }
    }

    /**
     * Update the passed in ActionItem with the information provided by the SQLRecommendation. Additionally add
     * meta-information about the health check from the AlertMetaData cache.
     * @param recommendation Input a SQLRecommendation to use as the source for the ActionItem
     * @param metric The metric that corresponds to the recommendation. This is used to look up the associated data in
     *               the alert metadata cache.
     * @param actionItem The ActionItem to update. The properties are overwritten.
     */
    public static void updateActionItemFromRecommendation(SQLRecommendation recommendation, AlertMetrics metric, ActionItem<SQLRecommendation> actionItem) {
        // Rewrites an existing item in place. Unlike generateActionItemsFromRecommendations, it
        // always takes the object count from the recommendation's value, whatever the
        // recommendation's type.
        AlertMetaData alertMetaData = AlertMetaDataCache.getMetaDataForMetric(metric);

        actionItem.setObjectCount(recommendation.getValue());
        // Clearing before adding leaves this recommendation as the item's only object, which
        // findRowByRecommendation and findRowByMetric read at index 0.
        actionItem.getObjects().clear();
        actionItem.getObjects().add(recommendation);
        actionItem.setSeverity(recommendation.getSeverity().ordinal());

        // Without cached metadata, the message keys, links and rank keep whatever values the item
        // already held.
        if (alertMetaData != null) {
            actionItem.setSingleObjectHeaderMsgKey(recommendation.formatMessage(alertMetaData.getAlertTemplate().getTitle()));
            actionItem.setSingleObjectShortDetailsMsgKey(recommendation.formatMessage(alertMetaData.getAlertTemplate().getPreview()));
            actionItem.setMultiObjectHeaderMsgKey(recommendation.formatMessage(alertMetaData.getAlertTemplate().getPlural()));
            actionItem.setMultiObjectShortDetailsMsgKey(recommendation.formatMessage(alertMetaData.getAlertTemplate().getPluralPreview()));
            actionItem.setLongDetailsMsgKey(alertMetaData.getAlertTemplate().getKnowledgeBase());

            // Add links
            actionItem.setLinks(alertMetaData.getLinks());

            actionItem.setRank(alertMetaData.getRank());
        }
    }

    /**
     * Builds one ActionItem per distinct metric; a null or empty input gives an empty list. The
     * map keeps the last recommendation seen for each metric, so inputs with the same metric
     * collapse into one item. Example: a DETAIL and then a SUMMARY with value 5 for the same
     * metric yield a single item holding the SUMMARY, with count 5.
     */
    public static List<ActionItem<SQLRecommendation>> generateActionItemsFromRecommendations(List<SQLRecommendation> recommendations) {
        List<ActionItem<SQLRecommendation>> actionItems = new ArrayList<>();

        // One action item per health check; a later recommendation replaces an earlier one with the same metric
        Map<AlertMetrics, SQLRecommendation> alertTypeToRecommendationMap = new HashMap<>();

        if (recommendations != null && !recommendations.isEmpty()) {
            for (SQLRecommendation recommendation : recommendations) {
                alertTypeToRecommendationMap.put(recommendation.getMetric(), recommendation);
            }
        }

        // HashMap iteration order is unspecified, so items that tie on both severity and rank may
        // end up in any order after the sort below.
        for (Map.Entry<AlertMetrics, SQLRecommendation> entry : alertTypeToRecommendationMap.entrySet()) {
            AlertMetaData alertMetaData = AlertMetaDataCache.getMetaDataForMetric(entry.getKey());
            SQLRecommendation recommendation = entry.getValue();

            ActionItem<SQLRecommendation> actionItem = new ActionItem<>();
            // Only SUMMARY recommendations take their count from their value; any other type
            // counts as one object.
            actionItem.setObjectCount(SQLActionItemType.SUMMARY.equals(recommendation.getType()) ? recommendation.getValue() : 1);
            actionItem.getObjects().add(entry.getValue());
            actionItem.setSeverity(recommendation.getSeverity().ordinal());

            if (alertMetaData != null) {
                actionItem.setSingleObjectHeaderMsgKey(recommendation.formatMessage(alertMetaData.getAlertTemplate().getTitle()));
                actionItem.setSingleObjectShortDetailsMsgKey(recommendation.formatMessage(alertMetaData.getAlertTemplate().getPreview()));
                actionItem.setMultiObjectHeaderMsgKey(recommendation.formatMessage(alertMetaData.getAlertTemplate().getPlural()));
                actionItem.setMultiObjectShortDetailsMsgKey(recommendation.formatMessage(alertMetaData.getAlertTemplate().getPluralPreview()));
                actionItem.setLongDetailsMsgKey(alertMetaData.getAlertTemplate().getKnowledgeBase());

                // Add links
                actionItem.setLinks(alertMetaData.getLinks());

                actionItem.setRank(alertMetaData.getRank());
            }

            actionItems.add(actionItem);
        }

        // Orders the result with more severe items first, and lower rank first within a severity.
        Collections.sort(actionItems, ALERT_SEVERITY_COMPARATOR);

        return actionItems;
    }

    /**
     * Handles each refreshed recommendation on its own. The list published by
     * onClickRefreshItemLink ends with the summary alert, so that alert's row is found and
     * flagged.
     */
    protected void onRecommendationsRefreshed(List<SQLRecommendation> recommendations) {
        for (SQLRecommendation recommendation : recommendations) {
            onRecommendationRefreshed(recommendation);
        }
    }

    /**
     * A recommendation without a metric, or one that no row holds as its first object, changes
     * nothing. A matched row is flagged as refreshing and redrawn.
     */
    protected void onRecommendationRefreshed(SQLRecommendation recommendation) {
        if (recommendation.getMetric() == null) {
            return;
        }

        Row row = findRowByRecommendation(recommendation);
        if (row != null) {
            ((ActionItem)row.getValue()).setRefreshing(true);

            binder.loadComponent(row);
        }
    }

    /**
     * Each dismissed recommendation is handled as if its row is being removed.
     */
    protected void onRecommendationsDismissed(List<SQLRecommendation> recommendations) {
        for (SQLRecommendation recommendation : recommendations) {
            onRecommendationDismissed(recommendation, true);
        }
    }

    protected void onRecommendationDismissed(SQLRecommendation recommendation) {
        onRecommendationDismissed(recommendation, true);
    }

    /**
     * Handles one dismissal in one of two ways. If a row holds this exact recommendation, that
     * item is removed and the total and highest severity are recomputed from what remains.
     * Otherwise the row for the recommendation's metric is found and its summary is reread from
     * the facade. If a summary remains, the item's count, messages and severity follow it; if none
     * remains, the item is removed. A metric with neither kind of row changes nothing.
     */
    protected void onRecommendationDismissed(SQLRecommendation recommendation, boolean isRowBeingRemoved) {
        final AlertMetrics metric = recommendation.getMetric();

        if (metric != null) {
            // If there is no detail grid, we'll assume the recommendation matches the ActionItem (summary == detail)
            // and just remove the ActionItem
            Row row = findRowByRecommendation(recommendation);
            if (row != null) {
                ActionItem item = (ActionItem) row.getValue();

                removeActionItem(item, isRowBeingRemoved);

                // Update total counts
                totalItems = totalItems - item.getObjectCount().intValue();

                // Starts below any real ordinal, so an empty list leaves -1. If the remaining
                // severities are 0 and 2, the loop ends at 2.
                int newHighestSeverity = -1;
                for (ActionItem actionItem : actionItems) {
                    if (actionItem.getSeverity() > newHighestSeverity) {
                        newHighestSeverity = actionItem.getSeverity();
                    }
                }

                // These bound values feed the count label and header image, which are reloaded
                // next so the page shows the new numbers.
                binder.bindBean("totalActionItemsCount", totalItems);
                binder.bindBean("highestSeverity", newHighestSeverity);
                binder.bindBean("formattedTotalMessage", getFormattedTotalMessage(totalItems));

                binder.loadComponent(actionItemCountLabel);
                binder.loadComponent(actionItemHeaderImage);
            }
            else {
                // Otherwise, we'll update the header message to reflect the new count of messages having this Alert
                // type.

                Row mainRow = findRowByMetric(metric);
                // If no row exists for the metric, the grid shows nothing for this health check
                // and nothing is updated.
                if (mainRow != null) {
                    ActionItem mainItem = (ActionItem) mainRow.getValue();

                    // Get the highest severity for the ActionItem (which corresponds to the highest severity for an
                    // individual recommendation)
                    int currentMainSeverity = mainItem.getSeverity();
                    AlertMetaData alertMetaData = AlertMetaDataCache.getMetaDataForMetric(metric);

                    boolean severityChanged = false;
                    SQLRecommendation summaryRecommendation = null;
                    // Stays 0 when no summary remains or the lookup fails; it is read only when a
                    // summary was found.
                    Integer newCount = 0;

                    try {
                        // A failed lookup shows an error box and leaves summaryRecommendation
                        // null, which leads to the removal branch below.
                        List<SQLRecommendation> remainingRecommendations = getRecommendationsForMetric(SQLActionItemType.SUMMARY, metric);
                        if (!remainingRecommendations.isEmpty()) {
                            summaryRecommendation = remainingRecommendations.get(0);
                            // Example: a SUMMARY with value 4.0 gives a count of 4; any other type
                            // counts as 1.
                            newCount = SQLActionItemType.SUMMARY.equals(summaryRecommendation.getType()) ? summaryRecommendation.getValue().intValue() : 1;
                        }
                    } catch (InstanceException e) {
                        WebUtil.showErrorBox(e, e.getMsgKey(), e.getVarArgs());
                    }

                    if (summaryRecommendation != null) {
                        // Update the message count
                        mainItem.setObjectCount(newCount.doubleValue());

                        // Update the header messages
                        if (alertMetaData != null) {
                            mainItem.setSingleObjectHeaderMsgKey(summaryRecommendation.formatMessage(alertMetaData.getAlertTemplate().getTitle()));
                            mainItem.setSingleObjectShortDetailsMsgKey(summaryRecommendation.formatMessage(alertMetaData.getAlertTemplate().getPreview()));
                            mainItem.setMultiObjectHeaderMsgKey(summaryRecommendation.formatMessage(alertMetaData.getAlertTemplate().getPlural()));
                            mainItem.setMultiObjectShortDetailsMsgKey(summaryRecommendation.formatMessage(alertMetaData.getAlertTemplate().getPluralPreview()));
                        }

                        // Check if the severity has changed
                        if (summaryRecommendation.getSeverity().ordinal() != currentMainSeverity) {
                            // A new severity can move the item in the sorted order, so the whole
                            // grid is re-sorted and redrawn below instead of just this row.
                            severityChanged = true;
                            mainItem.setSeverity(summaryRecommendation.getSeverity().ordinal());
                        }
                    }
                    else {
                        // There are no other alerts with this metric, so remove the action item
                        removeActionItem(mainItem, isRowBeingRemoved);
                    }

                    // Recounts after the item was either updated or removed.
                    updateCounts();

                    if (severityChanged) {
                        // If the severity changed, we want to re-sort the action item list since the severity was
                        // updated
                        sortData();
                        binder.loadComponent(actionItemsGrid);
                    }
                    else {
                        // Without a severity change the item keeps its place, so redrawing its row
                        // is enough.
                        binder.loadComponent(mainRow);
                    }
                }
            }
        }
    }

    /**
     * Builds the upper-case header text from the message key, with the total count as its
     * parameter.
     */
    @Override
    protected String getFormattedTotalMessage(Integer totalItems) {
        return ELFunctions.getUpperCaseMessageWithParams("Messages.you-have-x-health-check-recommendations", totalItems);
    }

    /**
     * Scans the grid rows in order and returns the first row whose bound item's first object
     * equals the given recommendation, or null. The match depends on SQLRecommendation.equals.
     */
    protected Row findRowByRecommendation(SQLRecommendation recommendation) {
        if (recommendation == null) {
            return null;
        }

        for (Row row : WebUtil.getChildrenByClass(actionItemsGrid.getRows(), Row.class)) {
            Object rowBindingObj = WebUtil.getRowBindingByComponent(row);

            if (rowBindingObj instanceof ActionItem) {
                Object objectObj = ((ActionItem) rowBindingObj).getObjects().get(0);

                if (objectObj instanceof SQLRecommendation) {
                    if (objectObj.equals(recommendation)) {
                        return row;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the first row whose bound item's first recommendation has the given metric, or null.
     * generateActionItemsFromRecommendations makes one item per metric, so this is the row for
     * that health check.
     */
    protected Row findRowByMetric(AlertMetrics metric) {
        if (metric == null) {
            return null;
        }

        for (Row row : WebUtil.getChildrenByClass(actionItemsGrid.getRows(), Row.class)) {
            Object rowBindingObj = WebUtil.getRowBindingByComponent(row);

            if (rowBindingObj instanceof ActionItem) {
                Object objectObj = ((ActionItem) rowBindingObj).getObjects().get(0);

                if (objectObj instanceof SQLRecommendation) {
                    if (((SQLRecommendation) objectObj).getMetric().equals(metric)) {
                        return row;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Clears an ActionItem from the database and from the UI
     *
     * @param event
     */
    @Override
    @Listen("onClick = #dismissItemLink")
    public void onClickDismissItemLink(Event event) {
        // A click that arrives while another dismiss or refresh is being handled is dropped.
        if (inOnClickEvent) return;

        inOnClickEvent = true;

        try {

            Object value = WebUtil.getRowBindingData(event);
            if (value == null) {
                return;
            }

            // The bound item's first object supplies the metric used to look up what to clear.
            SQLRecommendation alert = ((ActionItem<SQLRecommendation>) value).getObjects().get(0);
            AlertMetrics alertMetric = alert.getMetric();

            // The row is needed to find a detail grid already loaded inside it.
            Row row = WebUtil.getParentByClass(event.getTarget(), Row.class);

            // If the user declines the confirmation, nothing is cleared; the finally block still
            // resets the guard.
            if (!WebUtil.showMessageBoxWithUserPreference("Messages.dismiss-health-check-warning", "Messages.dismiss-health-check", getUserPreferenceKey())) {
                return;
            }

            try {
                AlertFacade facade = null;
                List<SQLRecommendation> recommendations = new ArrayList<>();

                // A loaded detail grid already holds the individual recommendations, so those are
                // used as shown; otherwise the DETAIL recommendations for the metric are fetched.
                SQLInstanceRecommendationDetailGrid detailGrid = WebUtil.getFirstChildByClass(row, SQLInstanceRecommendationDetailGrid.class);
                if (detailGrid != null) {
                    for (SQLInstanceRecommendationDetailGrid.RefreshableSQLInstanceRecommendation recommendation : detailGrid.getObjects()) {
                        recommendations.add(recommendation.getRecommendation());
                    }
                }
                else {
                    recommendations.addAll(getRecommendationsForMetric(SQLActionItemType.DETAIL, alertMetric));
                }

                // With nothing to clear, no facade call is made and no event is published.
                if (!recommendations.isEmpty()) {

                    facade = new AlertFacade();
                    facade.clearAlerts(recommendations);

                    // The grid is not changed here. The published event comes back through
                    // recommendationEventListener, and onRecommendationsDismissed removes or
                    // updates rows in this composer and in every other subscriber to the queue.
                    if (recommendationEventQueue != null) {
                        recommendationEventQueue.publish(new Event("onRecommendationsDismissed", null, recommendations));
                    }

                }

            } catch (AlertException | InstanceException e) {
                // Both caught types are cast to LocalizedException to get their message key and
                // arguments.
                WebUtil.showErrorBox(e, ((LocalizedException) e).getMsgKey(), ((LocalizedException) e).getVarArgs());
            }
        }
        finally {
            inOnClickEvent = false;
        }
    }

    /**
     * Refresh an ActionItem from the database and from the UI
     * @param event
     */
    @Override
    @Listen("onClick = #refreshItemLink")
    public void onClickRefreshItemLink(Event event) {
        // Uses the same guard flag as the dismiss handler, so neither can start while the other
        // runs.
        if (inOnClickEvent) return;

        inOnClickEvent = true;

        try {
            Object value = WebUtil.getRowBindingData(event);
            if (value == null) {
                return;
            }

            ActionItem item = (ActionItem) value;

            try {
                // Finds the clicked item within actionItems by equals, and flags and refreshes
                // that instance.
                for (ActionItem<SQLRecommendation> oneItem : actionItems) {
                    if (!item.equals(oneItem)) continue;
                    // Indicate that this item is being refreshed.
                    oneItem.setRefreshing(true);

                    SQLRecommendation alert = oneItem.getObjects().get(0);

                    AlertMetrics alertMetric = alert.getMetric();

                    Row row = findRowByRecommendation(alert);
                    if (row != null) {
                        SQLInstanceRecommendationDetailGrid detailGrid = WebUtil.getFirstChildByClass(row, SQLInstanceRecommendationDetailGrid.class);
                        List<SQLRecommendation> recommendations = new ArrayList<>();
                        if (detailGrid != null) {
                            for (SQLInstanceRecommendationDetailGrid.RefreshableSQLInstanceRecommendation recommendation : detailGrid.getObjects()) {
                                recommendations.add(recommendation.getRecommendation());
                            }
                        }
                        else {
                            // Gathers the recommendations to refresh the same way the dismiss
                            // handler gathers the ones to clear.
                            recommendations.addAll(getRecommendationsForMetric(SQLActionItemType.DETAIL, alertMetric));
                        }

                        AlertFacade facade = new AlertFacade();
                        facade.refreshAlerts(recommendations);

                        WebUtil.showSuccessBox("Messages.successfully-refreshed-alerts");

                        if (recommendationEventQueue != null) {
                            // The summary alert is appended to the published list so that
                            // onRecommendationRefreshed finds and flags its row.
                            recommendations.add(alert);
                            recommendationEventQueue.publish(new Event("onRecommendationsRefreshed", null, recommendations));
                        }

                    }
                    // Redraws the clicked row and resizes its layout for each matching item, even
                    // when no row was found for the alert.
                    binder.loadComponent(WebUtil.getParentByClass(event.getTarget(), Row.class));
                    Clients.resize(WebUtil.getParentByClass(event.getTarget(), Hlayout.class));
                }
            } catch (AlertException | InstanceException e) {
                WebUtil.showErrorBox(e, ((LocalizedException) e).getMsgKey(), ((LocalizedException) e).getVarArgs());
            }
        }
        finally {
            inOnClickEvent = false;
        }
    }


    @Override
    @Listen("onClick = #toggleDetailsLink")
    public void onClickToggleDetailsLink(Event event) {
        toggleDetails(event);
    }

    @Override
    @Listen("onClick = #headingLink")
    public void onClickHeadingLink(Event event) {
        toggleDetails(event);
    }

    @Override
    @Listen("onClick = #exportReportsLink")
    public void onClickExportReportsLink(Event event) {
        // Only one export dialog may be open at a time
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "exportRecommendationsDialog") != null) {
            return;
        }

        // The dialog receives the current action items under the key messageMap.
        Map<String, Object> params = new HashMap<>();
        params.put("messageMap", actionItems);

        // Created with no parent page component and shown in highlighted mode through
        // doHighlighted.
        Window window = (Window) Executions.createComponents("/dialogs/exportRecommendationsDialog.zul", null, params);
        window.doHighlighted();
    }

    /**
     * Shows (or hides) details of an ActionItem
     *
     * @param event
     */
    protected void toggleDetails(Event event) {
        // Clicks outside a bound row, or on a row with no item, do nothing.
        Row mainRow = WebUtil.getParentByClass(event.getTarget(), Row.class);
        if (mainRow == null) {
            return;
        }

        ActionItem<SQLRecommendation> mainItem = (ActionItem) mainRow.getValue();
        if (mainItem == null) {
            return;
        }

        // The flag flips on every click. Summary reloading and detail loading below happen only
        // when it becomes visible and hasMultipleObjects is true.
        mainItem.setDetailVisible(!mainItem.isDetailVisible());

        if (mainItem.isDetailVisible() && mainItem.hasMultipleObjects()) {

            // Refresh the summary item, since its data might be stale.
            try {
                Row row = findRowByMetric(mainItem.getObjects().get(0).getMetric());
                // Rereads the metric's summary so the item shows current counts and messages
                // before its details open; a failure skips the update and the toggle still goes
                // ahead.
                List<SQLRecommendation> recommendations = getRecommendations(SQLActionItemType.SUMMARY, mainItem.getObjects().get(0).getMetric());

                // The item on the row found by metric is updated in place through
                // updateActionItemFromRecommendation.
                ActionItem<SQLRecommendation> actionItem = row.getValue();
                // the health check may have no summary left
                if (!recommendations.isEmpty()) {
                    updateActionItemFromRecommendation(recommendations.get(0), mainItem.getObjects().get(0).getMetric(), actionItem);
                }
            }
            catch(InstanceException e) {
                // Do not error
            }

            // Search through all containers within the ActionItem. If a container found is empty, it must not have loaded
            // the detail table. Now its time to load it
            for (Div div : WebUtil.getChildrenByClass(mainRow, Div.class, true)) {
                // Divs that are already filled hold a detail grid from an earlier toggle. The loop
                // stops at the first empty div, whether or not the metric has a detail page.
                if (!div.getChildren().isEmpty()) {
                    continue;
                }

                // Determine the object contained by the objectList
                String listPath = ALERT_METRIC_TO_OBJECT_LIST_MAP.get(mainItem.getObjects().get(0).getMetric());
                if (listPath != null) {
                    SQLInstanceRecommendationDetailGrid detailGrid = buildDetailGrid(listPath, div);
                    // The new grid starts from the summary recommendation and is told whether the
                    // item is currently refreshing.
                    detailGrid.setSummaryObject(mainItem.getObjects().get(0), mainItem.isRefreshing());
                }

                break;
            }
        }

        // Reload the row to update the display.
        binder.loadComponent(mainRow);
    }

    /**
     * Creates the page's components inside the container div; the page's root must be a
     * SQLInstanceRecommendationDetailGrid for the cast to succeed.
     */
    protected SQLInstanceRecommendationDetailGrid buildDetailGrid(String fileName, Div containerDiv) {
        return (SQLInstanceRecommendationDetailGrid) Executions.getCurrent().createComponents(fileName, containerDiv, null);
    }

    /**
     * Protected so that subclasses can change where recommendations come from; dismissal, refresh
     * and dismissal-driven summary updates all fetch through it.
     */
    protected List<SQLRecommendation> getRecommendationsForMetric(SQLActionItemType actionItemType, AlertMetrics alertMetric) throws InstanceException {
        return SQLelementsInstanceFacade.getRecommendations(actionItemType, alertMetric);
    }

    // Sorts the action items by severity and rebuilds the condensed list
    protected void sortData() {
        Collections.sort(actionItems, ALERT_SEVERITY_COMPARATOR);
        shortActionItems.clear();
        // The condensed list holds at most condenseListThreshold items from the top of the sorted
        // list; with a threshold of 5 and 3 items, it holds all 3.
        shortActionItems.addAll(actionItems.subList(0, Math.min(condenseListThreshold, actionItems.getSize())));
    }

    @Override
    @Listen("onClick = #showHideAllLink")
    public void onClickShowHideAllLink(Event event) {
        super.onClickShowHideAllLink(event);

        // If the grid is being shown, we need to redraw detail grids (if they exist). This is because
        // the original detail grid div was cleared when the grid was hidden.
        if (showActionItemsGrid) {
            // echoEvent sends the event back through the client, so the restore runs in a later
            // request, after the rows have been rendered.
            Events.echoEvent("onRestoreDetailGrids", actionItemsGrid, null);
        }
    }

    @Override
    @Listen("onClick = #seeAllLink")
    public void onClickSeeAllLink(Event event) {
        super.onClickSeeAllLink(event);

        // If "See All" is being clicked, we need to redraw detail grids (if they exist). This is because
        // the original detail grid[s] div was cleared when the grid was collapsed.
        if (showActionItemsGrid) {
            Events.echoEvent("onRestoreDetailGrids", actionItemsGrid, null);
        }
    }

    /**
     * Rebuilds detail grids for items whose details were open. It pairs the i-th rendered row with
     * the i-th action item, so it relies on the grid rows being in the same order as actionItems.
     */
    @Listen("onRestoreDetailGrids = #actionItemsGrid")
    public void onRestoreDetailGrids(Event event) {
        List<Row> rows = WebUtil.getChildrenByClass(actionItemsGrid.getRows(), Row.class, false);

        for (int i = 0; i < rows.size(); ++i) {
            Row row = rows.get(i);

            ActionItem<SQLRecommendation> actionItem = actionItems.get(i);

            // Uses the same empty-div search and page choice as toggleDetails; only items with
            // details open and more than one object get a grid.
            if (actionItem.isDetailVisible() && actionItem.hasMultipleObjects()) {
                for (Div div : WebUtil.getChildrenByClass(row, Div.class, true)) {
                    if (!div.getChildren().isEmpty()) {
                        continue;
                    }

                    // Determine the object contained by the objectList
                    String listPath = ALERT_METRIC_TO_OBJECT_LIST_MAP.get(actionItem.getObjects().get(0).getMetric());
                    if (listPath != null) {
                        SQLInstanceRecommendationDetailGrid detailGrid = buildDetailGrid(listPath, div);
                        detailGrid.setSummaryObject(actionItem.getObjects().get(0), actionItem.isRefreshing());
                    }

                    break;
                }
            }
        }
    }

}
