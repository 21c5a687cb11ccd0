package com.ixleria.sqlelements.ui.widgets;

import com.ixleria.common.rest.RestException;
import com.ixleria.sqlelements.facade.Database;
import com.ixleria.sqlelements.facade.DatabaseFacade;

import java.util.List;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;

/**
 * Provides functionality for the top 5 databases by activity chart on the active instances dashboard.
 * 
 */
public class DbByActivityBarChartComposer extends DatabaseBarChartComposer {
    private static final long serialVersionUID = 1L;

    /**
     * The queue is application-scoped and created if it does not exist yet. Each new composer adds
     * its own subscriber, so every instance redraws on a refresh.
     */
    public DbByActivityBarChartComposer() {
        // subscribe to the event queue for instance refresh which should redraw the chart when
        // the timer is triggered 
        EventQueue evtQueue = EventQueues.lookup("dashboard-instance-refresh-event-queue", 
                EventQueues.APPLICATION, true);
        if (evtQueue!=null) {
            evtQueue.subscribe(new EventListener<Event>() {
                // Only events without data trigger a redraw. Events with any payload are ignored.
                public void onEvent(Event evt) throws Exception {
                    // only redraw on refresh events that carry no data
                    if (evt.getData()!=null) { 
                        return; 
                    }
                    // update the chart
                    drawChart();
                }
            });
        }
        
    }
    
    @Override
    protected void loadChartData() throws RestException {
        // Set before loading, so the message applies when the list is empty.
        barChart.setNoDataMessageKey("Messages.no-databases-have-any-transaction-activity");
        List<Database> topDatabases = DatabaseFacade.getTop5DatabasesByActivity();
        for (Database db : topDatabases) {
            // The instance name is part of the key, so databases with the same name on different
            // instances stay separate bars.
            String fullyQualifiedName = getFormattedFullyQualifiedDatabaseName(db.getInstanceName(), db.getName());
            chartData.put(fullyQualifiedName, (double) db.getTransactionsPerSec());
        }
    }
}
