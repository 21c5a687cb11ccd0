/*
 * Reloads the stored information of exactly one selected instance through the facade, then shows a
 * success box and triggers the instance refresh event. An InstanceException skips both of those
 * and goes to handleError instead.
 */
package com.ixleria.sqlelements.ui.instances.actions;

import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceViewInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;

import java.util.List;

public class RefreshInstanceAction
    extends BaseInstanceAction {

    public void performAction(List<InstanceViewInstance> instances) {
        try {
            // Any other selection size, empty or several, is silently ignored, which fits the
            // SingleInstanceAction type returned below.
            if (instances.size() == 1) {
                SQLelementsInstanceFacade.refreshInstanceInformation(getInstanceIds(instances).get(0));
                WebUtil.showSuccessBox("Messages.refresh-instance-notification-message");
                WebUtil.triggerInstanceRefreshEvent();
            }
        } catch (InstanceException ex) {
            handleError(ex, "Messages.exception-occurred-refreshing-sqlelements-instance-information");
        }
    }

    @Override
    protected String getTitleI18NKey() {
        return "Labels.refresh-instance-data";
    }

    @Override
    public ActionType getActionType() {
        return ActionType.SingleInstanceAction;
    }

}
