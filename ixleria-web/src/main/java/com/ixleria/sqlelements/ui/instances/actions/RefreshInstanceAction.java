/*
 * Asks the facade to refresh information for the selected instances, then shows a success notice
 * and fires the instance refresh event, with no confirmation step.
 */
package com.ixleria.sqlelements.ui.instances.actions;

import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceViewInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;

import java.util.List;

public class RefreshInstanceAction extends BaseInstanceAction
{
	@Override
	public void performAction(List<InstanceViewInstance> selectedInstances)
	{
		try
		{
			if (!selectedInstances.isEmpty())
			{
				// If this call throws, the success box and refresh event are skipped and
				// handleError reports the failure. An empty selection does nothing at all.
				SQLelementsInstanceFacade.refreshInstanceInformation(getInstanceIds(selectedInstances));
				WebUtil.showSuccessBox("Messages.refresh-instance-notification-message");
				WebUtil.triggerInstanceRefreshEvent();
			}
		}
		catch (InstanceException insEx)
		{
			handleError(insEx, "Messages.exception-occurred-refreshing-sqlelements-instance-information");
		}
		
	}

	@Override
	protected String getTitleI18NKey()
	{
		return "Labels.refresh-instance-data";
	}

	@Override
	public ActionType getActionType()
	{
		return ActionType.SingleInstanceAction;
	}
}
