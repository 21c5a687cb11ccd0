/*
 * Opens the credentials dialog for the selected instances, passing their IDs and names. Dialog
 * failures of type InstanceException are logged and shown through handleError.
 */
package com.ixleria.sqlelements.ui.instances.actions;

import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceViewInstance;
import com.ixleria.sqlelements.ui.dialogs.EditInstanceCredentialsDialog;

import java.util.List;

public class EditCredentialsAction extends BaseInstanceAction {

    @Override
    public void performAction(List<InstanceViewInstance> instances) {
        try {
           // Both lists are built from the same input in the same order, so index i in each refers
           // to the same instance. A null or empty selection gives two empty lists.
           EditInstanceCredentialsDialog.launch(getInstanceIds(instances), getInstanceNames(instances));
        } catch (InstanceException e) {
            handleError(e, "Messages.exception-occurred-editing-instance-credentials");
        }
    }

    @Override
    protected String getTitleI18NKey() {
        return "Labels.edit-credentials";
    }

    @Override
    public ActionType getActionType() {
        return ActionType.SingleOrMultiInstanceAction;
    }
}
