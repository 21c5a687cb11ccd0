package com.ixleria.sqlelements.ui.instances.actions;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceViewInstance;

import java.util.ArrayList;
import java.util.List;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

/**
 * Base class for the actions in the instance list. Subclasses supply the behavior, the title key
 * and the contexts where the action applies.
 */
public abstract class BaseInstanceAction {

    /**
     * Tells the view where an action can be offered: one selected instance, several, either, or no
     * selection at all.
     */
    public static enum ActionType {
        SingleInstanceAction,
        MultiInstanceAction,
        SingleOrMultiInstanceAction,
        SelectionIndependentAction
    }

    protected static final Logger logger = LoggerFactory.getLogger(BaseInstanceAction.class);

    /**
     * Performs an action on a single instance or multiple instances. The {@code actionType} in {@link #getActionType()}
     * specifies, for which usage case an action is applicable. If a Single Instance or a Multi Instance Action is
     * performed on multiple instances, the action may only be performed for the first instance in {@code instances}
     * but still needs to accept a collection of instances as argument.
     *
     * @param instances The Instances the action is performed on.
     */
    abstract public void performAction(List<InstanceViewInstance> instances);

    /**
     * Resolved through ELFunctions.getLabel in getTitle. The key must exist in the label bundle.
     */
    abstract protected String getTitleI18NKey();

    /**
     * @return The {@link BaseInstanceAction.ActionType} of an action specifies, whether the action is applicable
     * in single instance context and/or in multi instance context.
     */
    abstract public ActionType getActionType();

    /**
     * @return The action's name retrieved via the {@link #getTitleI18NKey() localized title key}.
     */
    public String getTitle() {
        return ELFunctions.getLabel(getTitleI18NKey());
    }

    /**
     * @return <code>true</code> if the action opens a popup menu with further action items.
     */
    public boolean opensPopupmenu() {
        return false;
    }

    /**
     * Always returns a new list, never null. It is empty for null or empty input, keeps input
     * order and duplicates, and a null element throws NullPointerException.
     */
    protected List<Integer> getInstanceIds(List<InstanceViewInstance> instances) {
        List<Integer> idList = new ArrayList<>();
        if(instances != null && !instances.isEmpty()) {
            for(InstanceViewInstance instance : instances) {
                idList.add(instance.getId());
            }
        }
        return idList;
    }

    /**
     * Same rules as getInstanceIds. Indexes line up with getInstanceIds for the same input.
     */
    protected List<String> getInstanceNames(List<InstanceViewInstance> instances) {
        List<String> nameList = new ArrayList<>();
        if(instances != null && !instances.isEmpty()) {
            for(InstanceViewInstance instance : instances) {
                nameList.add(instance.getName());
            }
        }
        return nameList;
    }

    /**
     * msgKey goes only to the log. The user sees the exception's own message, not the localized
     * text for msgKey.
     */
    protected void handleError(Exception e, String msgKey) {
        logger.error(e, msgKey);

        WebUtil.showErrorBox(e, e.getMessage());
    }
}
