/*
 * Draws a bar chart of the five largest databases, in megabytes, on the instance whose id is in
 * the page URL. It shares the instance properties refresh queue with the other instance widgets.
 * Its own timer publishes data-less events there, and every listener on that queue reacts to them,
 * including this chart's redraw listener.
 */
package com.ixleria.sqlelements.ui.widgets;

import com.ixleria.common.Utility;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.CoreConfiguration;
import com.ixleria.sqlelements.facade.Database;
import com.ixleria.sqlelements.facade.DatabaseFacade;
import com.ixleria.sqlelements.ui.instances.actions.AutoRefreshAction;

import java.util.List;
import java.util.TimerTask;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;

public class InstanceDbBySizeBarChartComposer extends DatabaseBarChartComposer {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Taken from the URL id when the composer is constructed; a missing id leaves the chart
	 * without data.
	 */
	private Integer instanceIdParameter = Utility.getIntUrlParameter(Executions.getCurrent().getParameterMap(), "id");

	@SuppressWarnings("rawtypes")
	public InstanceDbBySizeBarChartComposer() throws Exception {
		EventQueue q = EventQueues.lookup("instance-properties-refresh-event-queue", EventQueues.APPLICATION, true);
		if(q != null) {
			q.subscribe(new EventListener<Event>() {
				@Override
				public void onEvent(Event event) throws Exception {
					// Events carrying data are skipped, so only refresh signals like the one the
					// timer publishes cause a redraw.
					if(event.getData() != null) {return;}
					drawChart();
				}
			});
		}
		
		// The task waits 50 seconds before its first publish and then runs at the fixed
		// auto-refresh interval from configuration.
		AutoRefreshAction.getDBBySizeTimer().scheduleAtFixedRate(new TimerTask(){

			@Override
			public void run() {
				try {
					q.publish(new Event("instance-properties-refresh-event-queue", null));
				} catch (Exception e) {
					SQLElementsInstanceAlertsListComposer.logger.error(e, "Messages.exception-occured-refreshing-sqlelements-instance-dbsize-bar");
				}
			}
			
		}, 50000L, CoreConfiguration.getAutoRefreshInterval());
	}

	@Override
	protected void loadChartData() throws RestException {
		barChart.setNoDataMessageKey("Messages.no-databases-contain-any-data");
		barChart.setValueFormat(",.1f");
		if (instanceIdParameter != null) {
			List<Database> top5Dbs = DatabaseFacade.getTop5DatabasesBySize(instanceIdParameter);
			// A null result is treated the same as an empty one: no bars are added.
			if(top5Dbs != null) {
				for (Database db : top5Dbs) {
					chartData.put(db.getName(), db.getSizeMB());
				}
			}
		}
	}
}
