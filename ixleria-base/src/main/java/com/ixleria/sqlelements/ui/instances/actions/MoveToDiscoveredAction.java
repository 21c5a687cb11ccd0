/*
 * Restores one or more selected instances through SQLelementsInstanceFacade.restoreSqlInstances
 * and then fires the instance refresh event so listening views reload. A facade InstanceException
 * goes to the inherited handleError with a rediscovery-failure message key instead.
 */
package com.ixleria.sqlelements.ui.instances.actions;

import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceViewInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;

import java.util.List;

public class MoveToDiscoveredAction
    extends BaseInstanceAction {

    public void performAction(List<InstanceViewInstance> instances) {
        try {
            // An empty selection does nothing: there is no facade call and no refresh event.
            if (instances.isEmpty() == false) {
                SQLelementsInstanceFacade.restoreSqlInstances(getInstanceIds(instances));
                WebUtil.triggerInstanceRefreshEvent();
            }
        } catch (InstanceException ex) {
            handleError(ex, "Messages.exception-occurred-rediscovering-multiple-instances");
        }
    }

    @Override
    protected String getTitleI18NKey() {
        return "Labels.move-to-discovered";
    }

    @Override
    public ActionType getActionType() {
        return ActionType.SingleOrMultiInstanceAction;
    }
}
