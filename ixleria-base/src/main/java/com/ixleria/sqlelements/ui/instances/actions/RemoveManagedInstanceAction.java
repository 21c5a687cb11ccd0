/*
 * Removes the selected instances with the same facade call as the discovered-instance removal, but
 * only after the user accepts a confirmation box. On success the instance refresh event fires, and
 * an InstanceException goes to handleError.
 */
package com.ixleria.sqlelements.ui.instances.actions;

import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceViewInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;

import java.util.List;

public class RemoveManagedInstanceAction
    extends BaseInstanceAction {

    public void performAction(List<InstanceViewInstance> instances) {
        try {
            // The order of the && matters: an empty selection returns before any dialog opens, and
            // declining the confirmation skips both the removal and the refresh.
            if (instances.isEmpty() == false
                && WebUtil.showConfirmationBox("Messages.instance-list-remove-confirmation-message",
                                               "Messages.instance-list-remove-confirmation-title")) {
                SQLelementsInstanceFacade.removeSqlInstances(getInstanceIds(instances));
                WebUtil.triggerInstanceRefreshEvent();
            }
        } catch (InstanceException ex) {
            handleError(ex, "Messages.exception-occurred-removing-multiple-instances");
        }
    }

    @Override
    protected String getTitleI18NKey() {
        return "Labels.remove";
    }

    @Override
    public ActionType getActionType() {
        return ActionType.SingleOrMultiInstanceAction;
    }

}
