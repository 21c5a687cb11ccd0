/*
 * Sends the browser to instanceDetails.zul for exactly one selected instance, passing its id as
 * the id query parameter.
 */
package com.ixleria.sqlelements.ui.instances.actions;

import com.ixleria.sqlelements.facade.InstanceViewInstance;

import java.util.List;

import org.zkoss.zk.ui.Executions;

public class ViewDetailsAction
    extends BaseInstanceAction {

    public void performAction(List<InstanceViewInstance> instances) {
        // Zero or several selected instances leave the page unchanged.
        if (instances.size() == 1) {
            Executions.sendRedirect("instanceDetails.zul?id=" + getInstanceIds(instances).get(0));
        }
    }

    @Override
    protected String getTitleI18NKey() {
        return "Labels.view-details";
    }

    @Override
    public ActionType getActionType() {
        return ActionType.SingleInstanceAction;
    }

}
