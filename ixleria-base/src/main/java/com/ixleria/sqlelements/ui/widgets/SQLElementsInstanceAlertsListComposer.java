/*
 * Shows the alerts list for one SQL elements instance and supplies that instance to the list hooks
 * it overrides. The constructor reads the "id" URL parameter, loads the instance through the
 * facade, and subscribes to the application-wide instance properties queue, so that a properties
 * refresh reloads the action items. The overrides feed the list: getAlerts gives SUMMARY
 * recommendations, the two per-metric methods give items for one metric, and buildDetailGrid hands
 * the instance to each detail grid. When the instance could not be loaded it stays null, getAlerts
 * returns an empty list and export shows an error box.
 */
package com.ixleria.sqlelements.ui.widgets;

import com.ixleria.common.Utility;
import com.ixleria.common.rest.RestException;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.rest.alerts.AlertMetrics;
import com.ixleria.sqlelements.rest.alerts.SQLActionItemType;
import com.ixleria.sqlelements.rest.alerts.SQLRecommendation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zul.Div;
import org.zkoss.zul.Window;

/**
 * Used on Server Details page to display list of alerts by UI.
 */
public class SQLElementsInstanceAlertsListComposer extends BaseAlertsListComposer {

    static final long serialVersionUID = 1L;

    /**
     * Session attribute key.
     */
    protected static final String SHOWING_ALL_KEY = "showingAllOnInstanceAlertsList";
    /**
     * Instance that alerts data is for.
     */
    protected SQLelementsInstance instance;
    /**
     * Event listener for instance properties refresh events.
     */
    protected EventListener<Event> instanceDetailsEventListner = new EventListener<Event>() {
        /**
         * Reloads the action items when the instance properties are refreshed.
         * @param event the received event
         * @throws Exception
         */
        @Override
        public void onEvent(Event event) throws Exception {
            // The queue may carry other event names; only this one reloads the list.
            if ("instance-properties-refresh-event".equals(event.getName())) {
                displayActionItems();
            }
        }
    };

    @Override
    @Listen("onClick = #exportReportsLink")
    /**
     * Opens the dialog for exporting the health check recommendations of this instance.
     */
    public void onClickExportReportsLink(Event event){
        // A dialog with this id already on the desktop means an export is open, so a repeated
        // click returns without opening a second one.
        Component component = WebUtil.getComponentById(Executions.getCurrent().getDesktop(),"exportRecommendationsDialog");
		if(null!=component)return;
                if(instance==null) {
                    WebUtil.showErrorBox("Errors.passed-instance-information-is-not-valid");
		} else {
			try {
				Map exportRecommendationdata = new HashMap<>();
				// The export content is built from the same SUMMARY alerts the list shows;
				// getAlerts may throw InstanceException, which is caught below.
				List messageMap = generateActionItemsFromRecommendations(getAlerts());
				exportRecommendationdata.put("messageMap", messageMap);
				exportRecommendationdata.put("addationSubTitleHeading", instance.getSqlServerName());
                exportRecommendationdata.put("sqlelementsInstance", instance);
				// The map becomes the creation argument of the dialog page, so the dialog reads
				// the messages, subtitle and instance from it.
				component = Executions.createComponents("/dialogs/exportRecommendationsDialog.zul", null, exportRecommendationdata);
				((Window)component).doHighlighted();
			} catch (InstanceException e) {
				WebUtil.showErrorBox(e, "Errors.passed-instance-information-is-not-valid");
			}
		}
    }
    /**
     * Class constructor.
     */
    public SQLElementsInstanceAlertsListComposer() {
        // This needs a current ZK execution, so the composer can only be built while a request is
        // being served.
        Map parameters = Executions.getCurrent().getParameterMap();
        Integer id = Utility.getIntUrlParameter(parameters, "id");
        // With no id the instance stays null, and every later hook sees that null.
        if (id != null) {
            try {
                instance = SQLelementsInstanceFacade.getSqlElementsInstance(id);
            } catch (RestException e) {
				// A failed lookup shows the error and also leaves the instance null.
				WebUtil.showErrorBox(e, "Errors.passed-instance-information-is-not-valid");
            }
        }

        // With autocreate true the queue is made if absent; APPLICATION scope means refresh events
        // published from any desktop reach this listener.
        EventQueue applicationEventQueue = EventQueues.lookup("instance-properties-refresh-event-queue", EventQueues.APPLICATION, true);
        if (applicationEventQueue != null) {
            applicationEventQueue.subscribe(instanceDetailsEventListner);
        }
    }

    @Override
    protected String getShowActionItemsGridDataKey() {
        return SHOWING_ALL_KEY;
    }

    /**
     * This method gets used when we are displaying alerts related to the instance of SQL elements clicked by user.
     *@return special alerts that are ActionItemType.SUMMARY
     */
    @Override
    protected List<SQLRecommendation> getAlerts() throws InstanceException {
        List<SQLRecommendation> alerts = new ArrayList<>();
        if (instance == null) {
            return alerts;
        }
        
        // Only SUMMARY items form the top-level list; a null result is treated as no alerts.
        List<SQLRecommendation> recommendations = SQLelementsInstanceFacade.getRecommendations(SQLActionItemType.SUMMARY, this.instance);
        if (recommendations != null) {
            alerts.addAll(recommendations);
        }
        return alerts;
    }

    @Override
    protected SQLInstanceRecommendationDetailGrid buildDetailGrid(String rootNodeId, Div detailContainer) {
        // Setting the instance on the grid makes its setSummaryObject query detail recommendations
        // for this instance instead of the lookup without an instance.
        SQLInstanceRecommendationDetailGrid grid = super.buildDetailGrid(rootNodeId, detailContainer);
        grid.setElementsInstance(instance);
        return grid;
    }

    /**
     * The variable "alertCountMessage" is used to display over all health check message on the list of alert page.
     */
    @Override
    protected String getFormattedTotalMessage(Integer alertCount) {
      // alertCount must not be null; for example 3 gives the upper-cased recommendations message
      // with 3 filled in, while 0 or less gives the passing-all-checks message.
      String alertCountMessage  = (alertCount.intValue()>0) ? ELFunctions.getUpperCaseMessageWithParams("Messages.you-have-x-health-check-recommendations", alertCount) :
            ELFunctions.getUpperCaseMessage("Messages.this-instance-is-passing-all-health-checks");
      return alertCountMessage;
    }

    /**
     * The variable "alerts" holds list of alerts related to metric type instance.
     * @return alerts
     */
    @Override
    protected List<SQLRecommendation> getRecommendationsForMetric(SQLActionItemType type, AlertMetrics metric) throws InstanceException {
        List<SQLRecommendation> alerts;
        alerts = SQLelementsInstanceFacade.getRecommendations(type, instance, metric);
        return alerts;
    }

    @Override
    protected String getUserPreferenceKey() {
        // This key is separate from the detail grid's own dismiss key, so the two confirmations
        // keep separate user preferences.
        return "sql-elements-instance-health-check-dismiss-key";
    }

    @Override
    protected List<SQLRecommendation> getRecommendations(SQLActionItemType type, AlertMetrics metric) throws
            InstanceException {
        List<SQLRecommendation> alerts;
        // Same facade call as getRecommendationsForMetric, scoped to the current instance.
        alerts = SQLelementsInstanceFacade.getRecommendations(type, instance, metric);
        return alerts;
    }
}
