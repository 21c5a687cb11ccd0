/*
 * Edits tags through a popup component rather than through the generic performAction. The
 * five-argument overload gives the popup its binder and the selected instance IDs, then opens it
 * next to the given component.
 */
package com.ixleria.sqlelements.ui.instances.actions;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.InstanceViewInstance;
import com.ixleria.sqlelements.ui.components.instancetagspopup.InstanceTagsPopup;

import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.AnnotateDataBinder;

public class EditTagsAction extends BaseInstanceAction {

    /* (non-Javadoc)
     * @see com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction#performAction(java.util.List)
     */
    @Override
    public void performAction(List<InstanceViewInstance> instances) {
        // Callers must use the five-argument overload instead; opensPopupmenu() returning true
        // marks this action for that path.
        throw new NotImplementedException(ELFunctions.getMessage("Messages.default-action-method-not-implemented"));
    }

    public void performAction(
            List<InstanceViewInstance> instances, InstanceTagsPopup instanceTagsPopup,
            AnnotateDataBinder binder, Component opener, String position) {
        // The binder and the IDs are set before open, so the popup already has both when it
        // appears.
        instanceTagsPopup.setAnnotateDataBinder(binder);
        instanceTagsPopup.setInstanceIds(getInstanceIds(instances));
        // Opens the popup anchored at opener, using the given position string.
        instanceTagsPopup.open(opener, position);
    }

    /* (non-Javadoc)
     * @see com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction#getTitleI18NKey()
     */
    @Override
    protected String getTitleI18NKey() {
        return "Labels.edit-tags";
    }

    /* (non-Javadoc)
     * @see com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction#getActionType()
     */
    @Override
    public ActionType getActionType() {
        return ActionType.SingleOrMultiInstanceAction;
    }

    @Override
    public boolean opensPopupmenu() {
        return true;
    }
}
