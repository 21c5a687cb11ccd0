/*
 * Opens the instance edit dialog for exactly one selected instance, passing its ID as the
 * "instance" argument, and then triggers an instance refresh.
 */
package com.ixleria.sqlelements.ui.instances.actions;

import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceViewInstance;

import java.util.HashMap;
import java.util.List;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Window;

public class EditPropertiesAction extends BaseInstanceAction {

    @Override
    public void performAction(List<InstanceViewInstance> instances) {
        // With zero instances or two or more, nothing happens: no dialog and no refresh.
        if(instances.size() == 1) {
            HashMap<String,Object> params = new HashMap<>();
            params.put("instance", getInstanceIds(instances).get(0));
            Window dialog = (Window) Executions.createComponents("/dialogs/editInstanceDialog.zul", null, params);
            // The dialog is shown with doHighlighted rather than doModal, and the refresh on the
            // next line is triggered right after this call.
            dialog.doHighlighted();
            WebUtil.triggerInstanceRefreshEvent();
        }
    }

    @Override
    protected String getTitleI18NKey() {
        return "Labels.edit-properties";
    }

    @Override
    public ActionType getActionType() {
        return ActionType.SingleInstanceAction;
    }
}
