/*
 * Opens the add-instance wizard as a modal dialog and then asks the instance views to refresh. If
 * instances are passed, their names are handed to the dialog as a pre-filled list; any exception
 * is logged and shown through the base class error handling.
 */
package com.ixleria.sqlelements.ui.instances.actions;

import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceViewInstance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Window;

public class AddInstanceWizardAction extends BaseInstanceAction {

    /* (non-Javadoc)
     * @see com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction#performAction(java.util.List)
     */
    @Override
    public void performAction(List<InstanceViewInstance> instances) {
        try {
            List<String> instanceNames = getInstanceNames(instances);
            Map<String, Object> args = null;
            // When nothing is selected, args stays null and the dialog is created without
            // arguments, so the wizard gets no "instanceListArg" entry.
            if(instanceNames != null && !instanceNames.isEmpty()) {
                args = new HashMap<>();
                args.put("instanceListArg", instanceNames);
            }
            Window dialog = (Window) Executions.createComponents("/dialogs/addInstanceWizard.zul", null, args);
            // Server push is turned on for the dialog's desktop before the dialog is shown
            // modally.
            dialog.getDesktop().enableServerPush(true);
            dialog.doModal();
            // The refresh runs after doModal returns, whether the wizard added an instance or not.
            WebUtil.triggerInstanceRefreshEvent();
        } catch (Exception ex) {
            handleError(ex, "Messages.exception-occurred-adding-sqlelements-instance");
        }
    }

    /* (non-Javadoc)
     * @see com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction#getTitleI18NKey()
     */
    @Override
    protected String getTitleI18NKey() {
        return "Labels.instance-dashboard-add-sql-server";
    }

    /* (non-Javadoc)
     * @see com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction#getActionType()
     */
    @Override
    public ActionType getActionType() {
        // The action is offered even when nothing is selected, which is why the names above are
        // optional.
        return ActionType.SelectionIndependentAction;
    }
}
