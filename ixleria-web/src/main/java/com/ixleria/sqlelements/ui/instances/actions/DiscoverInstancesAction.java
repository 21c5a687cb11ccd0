/*
 * Opens the discover-instances dialog as a modal window and fires the instance refresh event
 * unless the dialog marks itself cancelled. The selection passed in is not used.
 */
package com.ixleria.sqlelements.ui.instances.actions;

import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceViewInstance;

import java.util.List;

import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Window;

public class DiscoverInstancesAction extends BaseInstanceAction
{
	@Override
	public void performAction(List<InstanceViewInstance> selectedInstances)
	{
		Desktop desk = Executions.getCurrent().getDesktop();
		// A component with this id already on the desktop means the dialog is open, so a second
		// copy is not created.
		if (WebUtil.getComponentById(desk, "discoverInstancesDialog") != null)
		{
			return;
		}

		@SuppressWarnings("unchecked")
		Window discoverInstancesDialog = (Window) Executions.createComponents("/dialogs/discoverInstancesDialog.zul", null, null);
		discoverInstancesDialog.doModal();

		// Only a Boolean true stored under operationCancelled skips the refresh. A missing
		// attribute, or a value of another type, falls through to the refresh.
		Object operationCancelledObj = discoverInstancesDialog.getAttribute("operationCancelled");
		if (operationCancelledObj != null)
		{
			if (operationCancelledObj instanceof Boolean)
			{
				boolean operationCancelled = (Boolean) operationCancelledObj;

				if (operationCancelled)
				{
					return;
				}
			}
		}

		WebUtil.triggerInstanceRefreshEvent();
	}

	@Override
	protected String getTitleI18NKey()
	{
		return "Messages.discover-instances";
	}

	@Override
	public ActionType getActionType()
	{
		return ActionType.SelectionIndependentAction;
	}
}
