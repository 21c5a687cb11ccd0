/*
 * Opens the shared owner/location dialog in location mode for the selected instances. It passes
 * both the instance objects and their IDs, and has no error handling of its own.
 */
package com.ixleria.sqlelements.ui.instances.actions;

import com.ixleria.sqlelements.facade.InstanceViewInstance;
import com.ixleria.sqlelements.ui.dialogs.EditOwnerLocationDialog;

import java.util.List;

public class EditLocationAction extends BaseInstanceAction {

    /* (non-Javadoc)
     * @see com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction#performAction(java.util.List)
     */
    @Override
    public void performAction(List<InstanceViewInstance> instances) {
        // The false flag selects location editing. EditOwnerAction makes the same call with true.
        EditOwnerLocationDialog.launchEditOwnerOrLocationModalDialog(instances, getInstanceIds(instances), false);
    }

    /* (non-Javadoc)
     * @see com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction#getTitleI18NKey()
     */
    @Override
    protected String getTitleI18NKey() {
        return "Labels.edit-location";
    }

    /* (non-Javadoc)
     * @see com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction#getActionType()
     */
    @Override
    public ActionType getActionType() {
        // The dialog receives a list of IDs, so one or many instances may be passed.
        return ActionType.SingleOrMultiInstanceAction;
    }
}
