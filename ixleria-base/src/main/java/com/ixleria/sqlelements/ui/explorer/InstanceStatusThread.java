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

/**
 * Thread class that will validate instance credentials.
 * 
 * <p>
 * Each server name is checked one by one; the result of every check is sent to the
 * component with an 'onReturnStatusUpdated' event. Once all names are processed an
 * 'onProcessingDone' event is fired. A cancelled thread stops without firing it.
 * 
 *
 */
public class InstanceStatusThread extends UIWorkerThread {
	protected SQLelementsInstance sqlElementsInstance = new SQLelementsInstance();
	protected LinkedList<String> values = new LinkedList<String>();
	protected String serverName;
	/**
	 * cancel() is called from the UI thread while run() reads the flag on the worker thread, hence
	 * the atomic flag.
	 */
	protected AtomicBoolean interrupted = new AtomicBoolean(false);
	protected Component comp;

	/**
	 * 
	 * @param comp component that receives the status events
	 * @param values server names to check
	 */
	public InstanceStatusThread(Component comp , List<String> values) {
		this.comp = comp;
		// The names are copied, so later changes to the caller's list do not affect a running
		// check.
		this.values.addAll(values);
	}

	/**
	 * set flag to stop processing
	 */
	public void cancel() {
		interrupted.set(true);
	}

	public SQLelementsInstance getSqlElementsInstance() {
		return sqlElementsInstance;
	}

	public void setSqlElementsInstance(SQLelementsInstance sqlElementsInstance) {
		this.sqlElementsInstance = sqlElementsInstance;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	@Override
	public void run() {
		for (String value : values) {
			// The flag is checked once per name, so a check already in progress still finishes and
			// reports its result.
			if (interrupted.get()) {
				return;
			}

			SQLelementsBulkInstance bulkSqlElemInstance = new SQLelementsBulkInstance();
			// Only one name goes into each bulk request, so results reach the window one at a
			// time.
			bulkSqlElemInstance.setSqlServerNames(Arrays.asList(value));
			bulkSqlElemInstance.setSqlElementsInstance(sqlElementsInstance);
			try {
				List<?> returnStatus = SQLelementsInstanceFacade.areBulkConnectionCredentialsValid(bulkSqlElemInstance);
				// Exactly one status is expected per single-name request. Any other result, or a
				// missing desktop, ends the run without firing onProcessingDone.
				if (comp != null && comp.getDesktop() != null && returnStatus != null && returnStatus.size() == 1) {
					// Components may only be changed in the desktop's event thread. Scheduling
					// hands the event there, and echoEvent delivers it to comp.
					Executions.schedule(comp.getDesktop(), new EventListener<Event>() {
						@Override
						public void onEvent(Event event) throws Exception {
							Events.echoEvent(event);
						}
					}, new Event("onReturnStatusUpdated", comp, returnStatus.get(0)));
				} else {
					return; //bail
				}
			} catch (SQLelementsInstanceException ex) {
				// the check itself failed: show that as the server's result
				Executions.schedule(comp.getDesktop(), new EventListener<Event>() {
					@Override
					public void onEvent(Event event) throws Exception {
						Events.echoEvent(event);
					}
				}, new Event("onReturnStatusUpdated", comp, new SQLInstanceConnectionStatus(value, 1, ex.getMessage())));
			}
		}

		// This is reached only when every name was processed without bailing or being cancelled.
		Executions.schedule(comp.getDesktop(), new EventListener<Event>() {
			@Override
			public void onEvent(Event event) throws Exception {
				Events.echoEvent(event);
			}
		}, new Event("onProcessingDone", comp, null));
	}
}
