/*
 * Builds the rows of a recommendation report for one SQL Server instance, using the list, severity
 * and total-count conventions inherited from the dashboard report. Each recommendation item adds a
 * header row with level and title. The item's detail recommendations, fetched from the facade by
 * the metric of its first object, follow as extra description rows. When every item is processed,
 * the subtitle gains a line that states the total object count or says all checks pass.
 */
package com.ixleria.sqlelements.ui.instancedetails;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.rest.alerts.SQLActionItemType;
import com.ixleria.sqlelements.rest.alerts.SQLRecommendation;
import com.ixleria.sqlelements.ui.dashboard.DashboardRecommendationReport;
import com.ixleria.sqlelements.ui.widgets.BaseActionItemsListComposer;

import java.util.LinkedHashMap;
import java.util.List;

public class InstanceDetailsRecommendationReport extends DashboardRecommendationReport {
	public InstanceDetailsRecommendationReport(String reportName, String reportTitle, String reportSubTitle) {
        super(reportName, reportTitle, reportSubTitle);
    }

    /**
     * Appends rows to the inherited dataMap in input order, so each header row is followed
     * directly by its own detail rows. Calling it twice adds rows again and extends the subtitle
     * again. An empty list adds no rows and leaves a total of 0.
     */
    public void setDataForDetailedReport(List<BaseActionItemsListComposer.ActionItem<SQLRecommendation>> recommendationProviders, SQLelementsInstance instance) {
        // Only the first header row is passed true, so the level and description label columns are
        // requested only once; detail rows always see false, because the flag is cleared before
        // they are built.
        boolean firstAction = true;
        Integer instancesTotalCount = 0;
        for (BaseActionItemsListComposer.ActionItem<SQLRecommendation> item : recommendationProviders) {
            LinkedHashMap<String, Object> mappedData = new LinkedHashMap<>();
            // The subtitle total is the sum of object counts across items, not the number of
            // items; items with counts 2 and 3 give 5.
            instancesTotalCount += item.getObjectCount().intValue();
            addValidValueToMap(item.getSeverity(), "LEVEL", "Labels.level", mappedData, firstAction, true);
            addValidValueToMap(item.getTitle(), "DESCRIPTION", "Labels.description", mappedData, firstAction);
            dataMap.add(mappedData);
            firstAction = false;
            // An item without objects falls back to an empty SQLRecommendation, so the detail
            // query still runs with whatever metric a fresh instance carries.
            SQLRecommendation recommendation =  (item.getObjects().size() > 0) ? item.getObjects().get(0) : new SQLRecommendation();
            try {
                List<SQLRecommendation> recommendationDetails = SQLelementsInstanceFacade.getRecommendations(SQLActionItemType.DETAIL, instance, recommendation.getMetric());

                for (SQLRecommendation detail : recommendationDetails) {
                    LinkedHashMap<String, Object> mappedAdditionalData = new LinkedHashMap<>();

                    // Detail rows carry only a description column built from the detail
                    // recommendation's message text; they have no level value.
                    addValidValueToMap(getMessageFromSQLRecommendation(detail), "DESCRIPTION", "Labels.description", mappedAdditionalData, firstAction);

                    dataMap.add(mappedAdditionalData);
                }

            } catch (InstanceException e) {
                logger.error(e, e.getMsgKey(), e.getVarArgs());
            }
        }

        // Builds the new subtitle from the existing reportSubTitle, then the two characters
        // backslash and n, then the total message.
        setReportSubTitle(reportSubTitle + "\\n" + getFormattedTotalMessage(instancesTotalCount));
    }

    @Override
    protected String getFormattedTotalMessage (Integer instancesTotalCount) {
        // A positive total such as 5 yields the parameterised recommendation-count message; 0 or a
        // negative total yields the all-passing message.
        return instancesTotalCount > 0 ?
                ELFunctions.getMessageWithParams("Messages.you-have-x-health-check-recommendations",
                        instancesTotalCount) : ELFunctions.getMessage("Messages.all-instances-are-passing-their-health-checks");
    }
}
