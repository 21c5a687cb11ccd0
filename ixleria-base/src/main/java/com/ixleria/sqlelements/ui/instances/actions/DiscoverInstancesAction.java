/*
 * Starts the instance discovery job through the facade, tells the user, and triggers an instance
 * refresh. The instances argument is not used, in line with its selection-independent type.
 */
package com.ixleria.sqlelements.ui.instances.actions;

import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceViewInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;

import java.util.List;

public class DiscoverInstancesAction extends BaseInstanceAction {

    /* (non-Javadoc)
     * @see com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction#performAction(java.util.List)
     */
    @Override
    public void performAction(List<InstanceViewInstance> instances) {
        try {
            // If starting the job throws InstanceException, neither the success box nor the
            // refresh runs.
            SQLelementsInstanceFacade.startInstanceDiscoveryJob();
            WebUtil.showSuccessBox("Messages.discover-instances-notification-message");
            // The refresh follows the success box in the same call.
            WebUtil.triggerInstanceRefreshEvent();
        }catch (InstanceException e) {
            handleError(e, "Messages.exception-occurred-discovering-instances");
        }
    }

    /* (non-Javadoc)
     * @see com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction#getTitleI18NKey()
     */
    @Override
    protected String getTitleI18NKey() {
        // This title comes from a Messages key rather than a Labels key, unlike the other actions
        // here.
        return "Messages.discover-instances";
    }

    /* (non-Javadoc)
     * @see com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction#getActionType()
     */
    @Override
    public ActionType getActionType() {
        return ActionType.SelectionIndependentAction;
    }
}
