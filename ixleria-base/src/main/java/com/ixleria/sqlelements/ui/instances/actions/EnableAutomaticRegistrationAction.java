/*
 * Opens the auto-registration dialog modally, but only if one is not already on the current
 * desktop. After the dialog returns, it triggers an instance refresh unless the dialog marked the
 * operation as cancelled.
 */
package com.ixleria.sqlelements.ui.instances.actions;

import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceViewInstance;

import java.util.List;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Window;

public class EnableAutomaticRegistrationAction extends BaseInstanceAction {

    @Override
    public void performAction(List<InstanceViewInstance> instances) {
        // The check looks for the dialog's component ID on the current desktop, so a second click
        // while it is open does nothing.
        if(WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "autoRegistrationDialog") != null) { // prevent double opening of this dialog
            return;
        }
        // The dialog is created without arguments; this action ignores the instances it is given.
        Window dialog = (Window) Executions.createComponents("/dialogs/autoRegistrationDialog.zul", null, null);
        dialog.doModal();

        // if operation was not cancelled, refresh instances
        Object cancelValue = dialog.getAttribute("operationCancelled");
        // Only a Boolean true skips the refresh. A missing attribute or any other value lets the
        // refresh run.
        if(cancelValue != null && cancelValue instanceof Boolean && (Boolean)cancelValue) {
            return;
        }
        WebUtil.triggerInstanceRefreshEvent();
    }

    @Override
    protected String getTitleI18NKey() {
        return "Labels.auto-registration-options";
    }

    @Override
    public ActionType getActionType() {
        return ActionType.SelectionIndependentAction;
    }
}
