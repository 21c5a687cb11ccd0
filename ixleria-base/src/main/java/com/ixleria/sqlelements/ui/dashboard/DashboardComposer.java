/*
 * Sets up the dashboard window after composition. It removes the graphs for old browsers and
 * subscribes to an application-wide refresh queue. It also opens the welcome wizard when no
 * instances are registered, both at startup and after each refresh event.
 */
package com.ixleria.sqlelements.ui.dashboard;

import com.ixleria.sqlelements.facade.DashboardInstanceFacade;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Window;

public class DashboardComposer extends SelectorComposer<Window>
{
	static final long serialVersionUID = 1;
	
	@Wire protected Hlayout dashboardGraphsLayout;

	@Override
	public void doAfterCompose(Window comp) throws Exception {
		super.doAfterCompose(comp);
		// the dashboard graphs are not shown in IE versions below 9
		Double version = Executions.getCurrent().getBrowser("ie");
		// getBrowser gives null for browsers that are not IE, so the null check keeps the graphs
		// attached for them.
		if (version != null && version < 9) {
			dashboardGraphsLayout.detach();
		}

		// Passing true creates the application-scoped queue if it does not exist yet, so every
		// open dashboard shares the same queue.
		EventQueue queue = EventQueues.lookup(
		    "dashboard-instance-refresh-event-queue", EventQueues.APPLICATION, true);

		if (queue != null)
		{
		    // Each published refresh event checks again, so the wizard can appear later if all
		    // instances are removed.
		    queue.subscribe(new EventListener<Event>()
		    {
		        public void onEvent(Event event) throws Exception {
				showWelcome();
		        }
		    });
		}
		// Runs once on load, because the listener fires only when a later event is published.
		showWelcome();
	}

	public void showWelcome() {
		// The wizard is created with no parent and no arguments, then shown modally and
		// highlighted.
		if (!DashboardInstanceFacade.areInstancesRegistered()) {
	        Window welcomeWizard = (Window) Executions.createComponents("/dialogs/welcomeWizard.zul", null, null);
		    welcomeWizard.doHighlighted();
		}
	}
}
