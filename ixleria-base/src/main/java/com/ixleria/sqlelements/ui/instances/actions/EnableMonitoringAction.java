/*
 * Turns monitoring on for the given instances through the facade, then triggers an instance
 * refresh. Unlike DisableMonitoringAction, it asks for no confirmation.
 */
package com.ixleria.sqlelements.ui.instances.actions;

import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceViewInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;

import java.util.List;

public class EnableMonitoringAction extends BaseInstanceAction {

    @Override
    public void performAction(List<InstanceViewInstance> instances) {
        try {
            // An empty selection skips both the facade call and the refresh.
            if(!instances.isEmpty()) {
                // Passing true selects enabling, and the refresh on the next line runs only if
                // this call does not throw.
                SQLelementsInstanceFacade.enableOrDisableInstances(getInstanceIds(instances), true);
                WebUtil.triggerInstanceRefreshEvent();
            }
        } catch (InstanceException ex) {
            handleError(ex, "Messages.exception-occurred-enable-disable-multiple-instances");
        }
    }

    @Override
    protected String getTitleI18NKey() {
        return "Labels.enable-monitoring";
    }

    @Override
    public ActionType getActionType() {
        return ActionType.SingleOrMultiInstanceAction;
    }
}
