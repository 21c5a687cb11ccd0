/*
 * Disables monitoring for the selected instances after the user confirms a dialog that lists their
 * names, then fires the instance refresh event. Facade failures are reported through handleError
 * instead of propagating.
 */
package com.ixleria.sqlelements.ui.instances.actions;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceViewInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;

import java.util.List;

import org.zkoss.zul.Messagebox;

public class DisableMonitoringAction extends BaseInstanceAction
{
	@Override
	public void performAction(List<InstanceViewInstance> selectedInstances)
	{
		try
		{
			if (!selectedInstances.isEmpty())
			{
				String instanceNamesForDisable = "";

				// Joins the names with a comma plus carriage return between them and nothing after
				// the last one. For example, [a, b, c] becomes a, CR, b, comma, CR, c. An empty
				// selection never reaches here, so no dialog is shown.
				for (int i = 0; i < selectedInstances.size(); i++)
				{
					instanceNamesForDisable += selectedInstances.get(i).getName();

					if (i < selectedInstances.size() - 1)
					{
						instanceNamesForDisable += ",\r";
					}
				}

				boolean doNotShowAgainSelected = false;
				if (WebUtil.showConfirmationBoxWithIcon(ELFunctions.getLabel("Messages.instance-list-disable-confirmation-message"),
						ELFunctions.getMessageWithParams("Messages.instance-list-disable-confirmation-title", "\n"
								+ instanceNamesForDisable), Messagebox.NONE, doNotShowAgainSelected))
				{
					// Runs only when the dialog returns true. Passing false as the second argument
					// selects disabling, and the refresh event fires only if the facade call did
					// not throw.
					SQLelementsInstanceFacade.enableOrDisableInstances(getInstanceIds(selectedInstances), false);
					WebUtil.triggerInstanceRefreshEvent();
				}
			}
		}
		catch (InstanceException insEx)
		{
			handleError(insEx, "Messages.exception-occurred-enable-disable-multiple-instances");
		}
	}

	@Override
	protected String getTitleI18NKey()
	{
		return "Labels.disable-monitoring";
	}

	@Override
	public ActionType getActionType()
	{
		return ActionType.SingleOrMultiInstanceAction;
	}
}
