/*
 * Shows the health-check recommendations for the SQL instance named by the URL id, and exports
 * them to a dialog on request. The constructor loads the instance, subscribes a listener that
 * rebuilds the list on each instance properties refresh event, and schedules a timer that
 * publishes those events. The overridden hooks feed the base alerts list from that single
 * instance. Each of them falls back to empty or error output when the instance failed to load.
 */
package com.ixleria.sqlelements.ui.widgets;

import com.ixleria.common.Utility;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.CoreConfiguration;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.rest.alerts.AlertMetrics;
import com.ixleria.sqlelements.rest.alerts.SQLActionItemType;
import com.ixleria.sqlelements.rest.alerts.SQLRecommendation;
import com.ixleria.sqlelements.ui.instances.actions.AutoRefreshAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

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
 * Composer for the SQL Elements alerts list widget in Instance Properties.
 * 
 */
public class SQLElementsInstanceAlertsListComposer extends BaseAlertsListComposer {

	static final long serialVersionUID = 1L;
	/**
	 * Stays null when the URL has no id or loading fails; getAlerts then returns an empty list and
	 * the export action shows an error.
	 */
	protected SQLelementsInstance instance = null;
	protected final static String SHOWING_ALL_KEY = "showingAllOnInstanceAlertsList";
	/**
	 * Shared with the instance bar chart composers, which log their refresh failures through it.
	 */
	protected static final Logger logger = LoggerFactory.getLogger(SQLElementsInstanceAlertsListComposer.class);

	protected EventListener<Event> instanceDetailsEventListner  = new EventListener<Event>() {
		public void onEvent(Event event) throws Exception {
			// Filters by event name only, unlike the charts, so events on this queue that carry
			// data also rebuild the list.
			if ("instance-properties-refresh-event-queue".equals(event.getName())) {
				displayActionItems();
			}
		}
	};

	@Listen("onClick = #exportReportsLink")
	@Override
	public void onClickExportReportsLink(Event event) {
		// retrieve existing window instance
		Component c = WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "exportRecommendationsDialog");
		// A dialog with this id already on the desktop means one is open, so a second click does
		// nothing.
		if (c != null) {
			return;
		}

		if (instance == null) {
			WebUtil.showErrorBox("Errors.passed-instance-information-is-not-valid");
			return;
		}

		try {
			Map<String, Object> objs = new HashMap<String, Object>();
			// Builds the export contents from a fresh call to getAlerts, which may throw
			// InstanceException and fall into the catch below.
			objs.put("messageMap", BaseAlertsListComposer.generateActionItemsFromRecommendations(getAlerts()));
			objs.put("addationSubTitleHeading", instance.getSqlServerName());
			objs.put("sqlelementsInstance", instance);

			Window win = (Window) Executions.createComponents("/dialogs/exportRecommendationsDialog.zul", null, objs);

			// doHighlighted shows the dialog as a highlighted window.
			win.doHighlighted();
		} catch (InstanceException e) {
			WebUtil.showErrorBox(e, "Errors.passed-instance-information-is-not-valid");	
		}
	}
	
	public SQLElementsInstanceAlertsListComposer() throws Exception {
		Integer id = Utility.getIntUrlParameter(Executions.getCurrent().getParameterMap(), "id");
		if (id != null) {
			try {
				instance = SQLelementsInstanceFacade.getSqlElementsInstance(id);
			} catch (RestException e) {
				WebUtil.showErrorBox(e, "Errors.passed-instance-information-is-not-valid");
			}
		}
		
		// The listener field is set by its initializer before this constructor body runs, so it is
		// non-null when subscribed here.
		EventQueue instanceDetailsEventQueue = EventQueues.lookup("instance-properties-refresh-event-queue", EventQueues.APPLICATION, true);
		if (instanceDetailsEventQueue != null) {
			instanceDetailsEventQueue.subscribe(instanceDetailsEventListner);
		}
		
		// Publishes after 50 seconds and then at each auto-refresh interval. Because the queue is
		// application-scoped, each publish also refreshes the instance bar charts subscribed to
		// it.
		AutoRefreshAction.getAlertTimer().scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				try {
					instanceDetailsEventQueue.publish(new Event("instance-properties-refresh-event-queue", null));
				} catch (Exception e1) {
					logger.error(e1, "Messages.exception-occured-refreshing-sqlelements-instance-alert-list");
				}
			}
		}, 50000L, CoreConfiguration.getAutoRefreshInterval());
	}
	
	@Override
	protected String getShowActionItemsGridDataKey() {
		return SHOWING_ALL_KEY;
	}

	@Override
	protected List<SQLRecommendation> getAlerts() throws InstanceException {
		List<SQLRecommendation> allAlerts = new ArrayList<SQLRecommendation>();
		// With no loaded instance there is nothing to query, so callers get an empty list instead
		// of null.
		if (instance == null) {
			return allAlerts;
		}
		// get the alerts list and append it in alerts
		List<SQLRecommendation> tempAlertsList = SQLelementsInstanceFacade.getRecommendations(SQLActionItemType.SUMMARY, instance);
		// A null from the facade counts as no recommendations.
		if (tempAlertsList != null) {
			allAlerts.addAll(tempAlertsList);
		}
		
		return allAlerts;
	}

	@Override
	protected SQLInstanceRecommendationDetailGrid buildDetailGrid( String metricName, Div actionItemDiv)
	{
		SQLInstanceRecommendationDetailGrid grid = super.buildDetailGrid(metricName, actionItemDiv);
		// The grid built by the base class is given this instance before it is returned.
		grid.setElementsInstance(instance);
		return grid;
	}
	
	
	@Override
	protected String getFormattedTotalMessage(Integer totalAlerts) {
		// Any positive count gets the count message, for example 3 gives the message with 3 as its
		// parameter; zero or less reports that all health checks pass.
		if (totalAlerts > 0) {
			return ELFunctions.getUpperCaseMessageWithParams("Messages.you-have-x-health-check-recommendations", totalAlerts);
		} else {
			return ELFunctions.getUpperCaseMessage("Messages.this-instance-is-passing-all-health-checks");
		}
	}

	
	@Override
	protected List<SQLRecommendation> getRecommendationsForMetric(SQLActionItemType actionItem, AlertMetrics alertMetric) throws InstanceException {
		// Passes the same arguments to the facade as getRecommendations below, so both return the
		// same results.
		return SQLelementsInstanceFacade.getRecommendations(actionItem, instance, alertMetric);
	}

	@Override
	protected String getUserPreferenceKey() {
		return "sql-elements-instance-health-check-dismiss-key";
	}

	@Override
	protected List<SQLRecommendation> getRecommendations(SQLActionItemType actionItemType, AlertMetrics alertMetrics) throws InstanceException {
		return SQLelementsInstanceFacade.getRecommendations(actionItemType, instance, alertMetrics);
	}

	
}
