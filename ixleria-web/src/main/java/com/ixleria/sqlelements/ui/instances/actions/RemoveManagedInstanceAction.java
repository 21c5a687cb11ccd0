/*
 * Removes the selected managed instances after a confirmation dialog that lists their names, then
 * fires the instance refresh event. It follows the same flow as the disable-monitoring action,
 * differing only in the facade call and the message keys.
 */
package com.ixleria.sqlelements.ui.instances.actions;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceViewInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;

import java.util.List;

import org.zkoss.zul.Messagebox;

public class RemoveManagedInstanceAction extends BaseInstanceAction
{
	@Override
	public void performAction(List<InstanceViewInstance> selectedInstances)
	{
		try
		{
			if (!selectedInstances.isEmpty())
			{
				String instanceNamesForRemoval = "";
				// Names are joined with a comma and carriage return between them and none after
				// the last. The message parameter then puts a leading newline before this list.
				for (int i = 0; i < selectedInstances.size(); i++)
				{
					instanceNamesForRemoval += selectedInstances.get(i).getName();
					if (i < selectedInstances.size() - 1)
					{
						instanceNamesForRemoval += ",\r";
					}
				}
				
				boolean doNotShowAgainSelected = false;

				if (WebUtil.showConfirmationBoxWithIcon(ELFunctions.getLabel("Messages.instance-list-remove-confirmation-message"),
						ELFunctions.getMessageWithParams("Messages.instance-list-remove-confirmation-title", "\n"
								+ instanceNamesForRemoval), Messagebox.NONE, doNotShowAgainSelected))
				{
					// Removal happens only if the user confirms. An InstanceException thrown here
					// is caught below and shown with the removal error key, and the refresh is
					// skipped.
					SQLelementsInstanceFacade.removeSqlInstances(getInstanceIds(selectedInstances));
					WebUtil.triggerInstanceRefreshEvent();
				}
			}
		}
		catch (InstanceException insEx)
		{
			handleError(insEx, "Messages.exception-occurred-removing-multiple-instances");
		}
	}

	@Override
	protected String getTitleI18NKey()
	{
		return "Labels.remove";
	}

	@Override
	public ActionType getActionType()
	{
		return ActionType.SingleOrMultiInstanceAction;
	}
}
