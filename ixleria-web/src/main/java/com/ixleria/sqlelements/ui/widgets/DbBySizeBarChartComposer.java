/*
 * Draws a bar chart of the five largest databases by size in megabytes, across all instances. It
 * redraws whenever a data-less event arrives on the application-wide dashboard refresh queue, and
 * schedules no refresh of its own.
 */
package com.ixleria.sqlelements.ui.widgets;

import com.ixleria.common.rest.RestException;
import com.ixleria.sqlelements.facade.Database;
import com.ixleria.sqlelements.facade.DatabaseFacade;

import java.util.List;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;

public class DbBySizeBarChartComposer extends DatabaseBarChartComposer {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("rawtypes")
	public DbBySizeBarChartComposer() {
		EventQueue q = EventQueues.lookup("dashboard-instance-refresh-event-queue", EventQueues.APPLICATION, true);
		if(q != null) {
			q.subscribe(new EventListener<Event>() {
				@Override
				public void onEvent(Event event) throws Exception {
					// Only events with no data payload trigger a redraw.
					if(event.getData() != null) {return;}
					drawChart();
				}
			});
		}
	}

	@Override
	protected void loadChartData() throws RestException {
			barChart.setNoDataMessageKey("Messages.no-databases-contain-any-data");
			barChart.setValueFormat(",.1f");
			List<Database> top5Dbs = DatabaseFacade.getTop5DatabasesBySize();
			for (Database db : top5Dbs) {
				// Instance and database name are combined into one label so that databases with
				// the same name on different instances stay separate bars.
				chartData.put(getFormattedFullyQualifiedDatabaseName(db.getInstanceName(), db.getName()), db.getSizeMB());
			}
	}
}
