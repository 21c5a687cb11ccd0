/*
 * Checks the connection credentials of each named SQL instance, one at a time on a worker thread,
 * and reports each result back to a ZK component. Each name is wrapped in its own
 * SQLelementsBulkInstance, together with the shared SQLelementsInstance settings, and passed to
 * SQLelementsInstanceFacade. The result, or the exception message, reaches comp as an
 * onReturnStatusUpdated event, and an onProcessingDone event follows after the last name. run
 * reads the fields as it goes, so the setters belong before the thread starts.
 */
package com.ixleria.sqlelements.ui.explorer;

import com.ixleria.common.UIWorkerThread;
import com.ixleria.sqlelements.facade.SQLelementsBulkInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceException;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.rest.SQLInstanceConnectionStatus;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;

public class InstanceStatusThread extends UIWorkerThread {

	protected SQLelementsInstance sqlElementsInstance = new SQLelementsInstance();
	protected LinkedList<String>  values = new LinkedList<String>();
    protected String serverName;

    /**
     * Set by cancel from another thread and read by run before each name and before posting a
     * success event. A facade call that is already running is not stopped.
     */
    protected AtomicBoolean interrupted = new AtomicBoolean(false);
	protected Component comp;

    public InstanceStatusThread (final Component comp, final List<String> instanceNames) {
        this.comp = comp;
        // The names are copied, so later changes to the caller's list do not affect the run.
        values.addAll(instanceNames);
    }

    public void cancel() {
        interrupted.set(true);
    }
    
    public SQLelementsInstance getSqlElementsInstance() {
		return sqlElementsInstance;
	}

	public void setSqlElementsInstance(final SQLelementsInstance sqlElementsInstance) {
		this.sqlElementsInstance = sqlElementsInstance;
	}

    public void setServerName (final String serverName){
        this.serverName = serverName;
    }
	
	@Override
	public void run() {

		for(final String instanceName : values) {
		
			if (interrupted.get()) {	
				return;
			}
						
			SQLelementsBulkInstance bulkSqlElementsInstance = new SQLelementsBulkInstance();
			bulkSqlElementsInstance.setSqlServerNames(Arrays.asList(instanceName));
			bulkSqlElementsInstance.setSqlElementsInstance(sqlElementsInstance);

			try {
				List validateInstanceResult =
						SQLelementsInstanceFacade.areBulkConnectionCredentialsValid(bulkSqlElementsInstance);
				
				// Each call sends one name, so exactly one result is expected. Any other outcome,
				// or a component whose page is gone, ends the whole run without sending
				// onProcessingDone.
				if ( comp == null
					 || (comp != null && comp.getDesktop() == null)
					 || validateInstanceResult == null
					 || (validateInstanceResult != null && validateInstanceResult.size() != 1) ) {
					
					return;
				}

				if (!interrupted.get()) {
					// Components may only be touched under the desktop's control, so the event is
					// scheduled there and echoed to comp instead of being sent from this thread.
					Executions.schedule(comp.getDesktop(),
                        new EventListener<Event>() {
                            public void onEvent(Event event) throws Exception {
                                Events.echoEvent(event);
                            }
                        },
                        new Event("onReturnStatusUpdated", comp, validateInstanceResult.get(0)));
				}
				
			} catch (SQLelementsInstanceException error) {
				// the check itself failed: show that as the server's result
				if (comp != null && comp.getDesktop() != null) {
					Executions.schedule(comp.getDesktop(),
	                        new EventListener<Event>() {
	                            public void onEvent(Event event) throws Exception {
	                                Events.echoEvent(event);
	                            }
	                        },
	                        new Event("onReturnStatusUpdated", comp, new SQLInstanceConnectionStatus(instanceName, 1, error.getMessage())));
				}
				continue;
			}
		}
		if (comp == null || comp.getDesktop() == null) {
			// the page was left
			return;
		}
		Executions.schedule(comp.getDesktop(),
                new EventListener<Event>() {
                    public void onEvent(Event event) throws Exception {
                        Events.echoEvent(event);
                    }
                },
                new Event("onProcessingDone", comp, null));

	}
	
}
