/*
 * Builds a report of health-check recommendations from dashboard action items. Each setter turns
 * action items into ordered rows of LEVEL and DESCRIPTION columns in dataMap, which getData hands
 * to the base report. It also adds the total issue count to the subtitle. The detailed variant
 * follows each item row with one description row for each detail recommendation fetched for that
 * item's metric.
 */
package com.ixleria.sqlelements.ui.dashboard;

import com.ixleria.server.web.AlertMetaDataCache;
import com.ixleria.server.web.BaseReport;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.rest.alerts.SQLActionItemType;
import com.ixleria.sqlelements.rest.alerts.SQLRecommendation;
import com.ixleria.sqlelements.ui.instances.InstanceViewReport;
import com.ixleria.sqlelements.ui.widgets.BaseActionItemsListComposer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import mazz.i18n.LoggerFactory;

import org.apache.log4j.Logger;

public class DashboardRecommendationReport extends BaseReport {
    protected static final mazz.i18n.Logger logger = LoggerFactory.getLogger(InstanceViewReport.class);
    protected static final Logger debug = Logger.getLogger(InstanceViewReport.class);

    /**
     * Rows build up across calls, because neither setter clears the list, so calling a setter
     * twice appends a second set of rows.
     */
    protected List<LinkedHashMap<String, Object>> dataMap = new ArrayList<>();
    /**
     * getColumns returns this map as it is.
     */
    protected LinkedHashMap<String, ColumnProperties> columnPropertiesMap = new LinkedHashMap<>();

    public DashboardRecommendationReport(String reportTitle, String reportSubTitle, String reportFileName) {
        super(reportTitle, reportSubTitle, reportFileName);
    }

    @Override
    protected List<LinkedHashMap<String, Object>> getData() {
        return dataMap;
    }

    @Override
    protected LinkedHashMap<String, ColumnProperties> getColumns() {
        return this.columnPropertiesMap;
    }

    /**
     * Adds one row per action item. Only the first row gets the first-row flag, and only the LEVEL
     * column gets the extra true argument.
     */
    public void setDataForSummary(List<BaseActionItemsListComposer.ActionItem<SQLRecommendation>> actionItems) {
        boolean isFirstRow = true;
        Integer totalIssues = 0;
        for (BaseActionItemsListComposer.ActionItem<SQLRecommendation> actionItem: actionItems) {
            // The total adds up object counts, not items: two items with counts 2 and 3 give 5.
            totalIssues += actionItem.getObjectCount().intValue();
            LinkedHashMap<String, Object> singleMap = new LinkedHashMap<>();

            addValidValueToMap(actionItem.getSeverity(), "LEVEL", "Labels.level", singleMap, isFirstRow, true);
            addValidValueToMap(actionItem.getTitle(), "DESCRIPTION", "Labels.description", singleMap, isFirstRow);
            dataMap.add(singleMap);

            isFirstRow = false;
        }
        // With a total of zero, such as for an empty list, the subtitle is left as it is.
        if(totalIssues > 0) {
            // The Java literal "\\n" is the two characters backslash and n, not a line break, and
            // it joins the old subtitle to the total message.
            setReportSubTitle(reportSubTitle + "\\n" + getFormattedTotalMessage(totalIssues));
        }
    }

    /**
     * Like the summary, but each item row is followed by detail rows, and the total is counted the
     * same way.
     */
    public void setDataForDetailedReport(List<BaseActionItemsListComposer.ActionItem<SQLRecommendation>> actionItems) {
        boolean isFirstRow = true;
        Integer totalIssues = 0;
        for (BaseActionItemsListComposer.ActionItem<SQLRecommendation> actionItem: actionItems) {
            LinkedHashMap<String, Object> singleMap = new LinkedHashMap<>();
            totalIssues += actionItem.getObjectCount().intValue();

            addValidValueToMap(actionItem.getSeverity(), "LEVEL", "Labels.level", singleMap, isFirstRow, true);
            addValidValueToMap(actionItem.getTitle(), "DESCRIPTION", "Labels.description", singleMap, isFirstRow);
            dataMap.add(singleMap);
            isFirstRow = false;

            // An item with no objects falls back to a new SQLRecommendation, so the lookup still
            // runs with that object's metric.
            SQLRecommendation sqlRecommendation = actionItem.getObjects().size() > 0 ? actionItem.getObjects().get(0) : new SQLRecommendation();
            try {
                List<SQLRecommendation> recommendationList = SQLelementsInstanceFacade.getRecommendations(SQLActionItemType.DETAIL, sqlRecommendation.getMetric());
                for (SQLRecommendation detailRecommendation: recommendationList) {
                    LinkedHashMap<String, Object> message = new LinkedHashMap<>();
                    // Detail rows are never flagged as first and fill only the DESCRIPTION column.
                    addValidValueToMap(getMessageFromSQLRecommendation(detailRecommendation), "DESCRIPTION", "Labels.description", message, false);
                    dataMap.add(message);
                }
            } catch (InstanceException e) {
                logger.error(e, e.getMsgKey(), e.getVarArgs());
            }
        }
        if(totalIssues > 0) {
            setReportSubTitle(reportSubTitle + "\\n" + getFormattedTotalMessage(totalIssues));
        }
    }

    /**
     * Gets the alert template preview for the recommendation's metric from the metadata cache and
     * lets the recommendation fill it in.
     */
    public static String getMessageFromSQLRecommendation(SQLRecommendation recommendation) {
        return recommendation.formatMessage(AlertMetaDataCache.getMetaDataForMetric(recommendation.getMetric()).getAlertTemplate().getPreview());
    }

    /**
     * The total is passed as the single parameter of the localized message.
     */
    protected String getFormattedTotalMessage(Integer totalIssues) {
        return ELFunctions.getMessageWithParams("Messages.you-have-x-health-check-recommendations", totalIssues);
    }
}
