/*
 * Builds and maintains a ZK action-item list, with singular or plural item text, a condensed view,
 * a show-all toggle and a per-user show/hide setting. After composition, doAfterCompose reads the
 * show/hide flag from the user's session and creates the binder. It then calls displayActionItems,
 * which clears both lists, lets the subclass fill actionItems, totals object counts and the
 * highest severity, binds either the full or the condensed list, and reloads the view. The click
 * handlers and removeActionItem then rebind parts of that state, so they rely on the binder that
 * doAfterCompose creates.
 */
package com.ixleria.sqlelements.ui.widgets;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.session.SessionUtil;
import com.ixleria.sqlelements.rest.alerts.Link;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;

/**
 * Base composer providing common functionality for the action item list on the instance properties view and the 
 * instance dashboard view.
 * 
 */
public abstract class BaseActionItemsListComposer<T> extends SelectorComposer<Div> {
    static final long serialVersionUID = 1L;
    
    /**
     * Null until doAfterCompose runs, so updateCounts, removeActionItem and both click handlers
     * must only be called after composition.
     */
    protected AnnotateDataBinder binder;

    //the number of action items that can be displayed without expanding the list
    protected  Integer condenseListThreshold = 5;
    
    /**
     * Flipped only by onClickSeeAllLink; displayActionItems binds its value but still binds the
     * condensed list whenever the list is over the threshold.
     */
    protected  Boolean showingAll = false;
    /**
     * Defaults to true, is replaced by the session value in doAfterCompose, and is written back to
     * the session on each toggle.
     */
    protected  Boolean showActionItemsGrid = true;
    /**
     * Sum of every item's object count, not the number of items in the list.
     */
    protected  Integer totalItems = 0;
    /**
     * Full list, filled by the subclass's loadActionItems.
     */
    protected  ListModelList<ActionItem<T>> actionItems = 
            new BindingListModelList<ActionItem<T>>(new ArrayList<ActionItem<T>>(), false); 
    /**
     * Copy of the first condenseListThreshold entries of actionItems, rebuilt by
     * displayActionItems and removeActionItem.
     */
    protected  ListModelList<ActionItem<T>> shortActionItems = 
            new BindingListModelList<ActionItem<T>>(new ArrayList<ActionItem<T>>(), false); 

    /**
     * Wired by field name to the matching components under the composed Div.
     */
    @Wire
    protected  Label actionItemCountLabel;
    @Wire
    protected  Div actionItemsDiv;
    @Wire
    protected  Grid actionItemsGrid;
    @Wire
    protected  A showHideAllLink;
    @Wire
    protected  Image actionItemHeaderImage;


    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);
        String gridData = SessionUtil.getDataForCurrentUser(getShowActionItemsGridDataKey());
        // With no stored value the grid is shown; any stored text other than "true" (ignoring
        // case) hides it.
        showActionItemsGrid = (gridData!=null) ? Boolean.parseBoolean(gridData) : true;
        
        // Created after super.doAfterCompose so the wired components exist when the binder loads
        // them.
        binder = new AnnotateDataBinder(comp);

        displayActionItems();
    }

    protected void postRefreshEvent(String queueName, String eventName, Object data) {
        // Looked up without creating, so if no one has created the queue yet the event is dropped
        // rather than published.
        EventQueue evtQueue = EventQueues.lookup(queueName, 
                EventQueues.APPLICATION, false);
        if (evtQueue!=null) {
            evtQueue.publish(new Event(eventName, null, data));
        }
    }

    /**
     * Posts an event after performing an action item operation that will trigger the recommendation list to refresh.
     * @param data mixed data, if necessary. Can be null.
     */
    protected void postRecommendationRefreshEvent(Object data) {
        // Unlike postRefreshEvent, this lookup creates the queue if it does not exist yet.
        EventQueue evtQueue = EventQueues.lookup("recommendation-refresh-event-queue", 
                EventQueues.APPLICATION, true);
        if (evtQueue!=null) {
            evtQueue.publish(new Event("recommendation-refresh-event", null, data));
        }
    }

    /**
     * Recomputes the totals and refreshes only the count label and header image, without rebinding
     * the list. For example, items with counts 3.0 and 1.0 and severities 2 and 0 give a total of
     * 4 and a highest severity of 2. An empty list gives 0 and -1.
     */
    protected void updateCounts() {
        totalItems = 0;
        int highestSeverity = -1;
        for (ActionItem<?> item : actionItems) {
            // intValue truncates each count, so 2.7 adds 2.
            totalItems += item.getObjectCount().intValue();
            if (item.getSeverity() > highestSeverity) {
                highestSeverity = item.getSeverity();
            }
        }

        binder.bindBean("totalActionItemsCount", totalItems);
        binder.bindBean("highestSeverity", highestSeverity);

        String formattedTotal = ELFunctions.getUpperCaseMessageWithParams("Messages.you-have-x-health-check-recommendations", totalItems);
        binder.bindBean("formattedTotalMessage", formattedTotal);

        binder.loadComponent(actionItemCountLabel);
        binder.loadComponent(actionItemHeaderImage);
    }

    protected void displayActionItems() {
        // Both lists are emptied first so that loadActionItems fills an empty actionItems and the
        // condensed list does not keep stale entries.
        actionItems.clear();
        shortActionItems.clear();
        loadActionItems();

        totalItems = 0;
        int highestSeverity = -1;
        for (ActionItem<?> item : actionItems) {
            totalItems += item.getObjectCount().intValue();
            if (item.getSeverity() > highestSeverity) {
                highestSeverity = item.getSeverity();
            }
        }

        // With the threshold at 5, eight items bind entries 0 to 4 and show the expand link.
        // Exactly five items bind the full list and hide the link.
        if (actionItems.size() > condenseListThreshold) {
            // addAll copies the elements out of the subList view into the condensed list.
            shortActionItems.addAll(actionItems.subList(0, condenseListThreshold));
            binder.bindBean("actionItems", shortActionItems);
        } else {
            binder.bindBean("actionItems", actionItems);
        }

        binder.bindBean("showExpandCollapseLink", actionItems.size() > condenseListThreshold);
        binder.bindBean("showingAll", showingAll);
        binder.bindBean("totalActionItemsCount", totalItems);

        String formattedTotal = getFormattedTotalMessage(totalItems);
        binder.bindBean("formattedTotalMessage", formattedTotal);

        binder.bindBean("showActionItemsGrid", showActionItemsGrid);
        binder.bindBean("highestSeverity", highestSeverity);
        // Pushes every bound value to the components in one pass.
        binder.loadAll();
    }

    protected void removeActionItem(ActionItem<?> item) {
        removeActionItem(item, true);
    }

    /**
     * Passing false lets a caller remove several items and reload once. Totals are not recomputed
     * here, so callers use updateCounts for that. If the item is not found, both lists are left as
     * they are, but the link flag is still rebound.
     */
    protected void removeActionItem(ActionItem<?> item, boolean reloadBinder) {
        // ActionItem does not override equals, so this finds the same instance, not an item with
        // equal fields.
        int index = actionItems.indexOf(item);
        if (index>=0) {
            actionItems.remove(index);
            // see if it was in the condensed list as well and update the condensed list if so
            if (index < condenseListThreshold) {
                shortActionItems.clear();
                // Math.min keeps the subList in range when fewer items than the threshold remain.
                shortActionItems.addAll(actionItems.subList(0, Math.min(condenseListThreshold, actionItems.getSize())));
            }
        }
        binder.bindBean("showExpandCollapseLink", actionItems.size() > condenseListThreshold);
        if (reloadBinder) { 
            binder.loadAll(); 
        }
    }

    // -- The following methods should be implemented by derived classes
    
    protected abstract String getShowActionItemsGridDataKey();

    /**
     * Called by displayActionItems with the truncated sum of object counts.
     */
    protected abstract String getFormattedTotalMessage(Integer totalItems);

    /**
     * Must add the items to actionItems; it is called with both lists already empty.
     */
    protected abstract void loadActionItems();

    public abstract void onClickDismissItemLink(Event event);

    public abstract void onClickRefreshItemLink(Event event);

    public abstract void onClickToggleDetailsLink(Event event);

    public abstract void onClickHeadingLink(Event event);

    public abstract void onClickExportReportsLink(Event event);

    // -- ZK Event processing methods -----------------------------------------------------------------------

    @Listen("onClick = #seeAllLink")
    public void onClickSeeAllLink(Event event) {
        // toggle showing all and update the model
        if (showingAll) {
            // Switches the bound list before flipping the flag, so the branch tests the state that
            // is about to end.
            binder.bindBean("actionItems", shortActionItems);
        } else {
            binder.bindBean("actionItems", actionItems);
        }
        showingAll = !showingAll;
        binder.bindBean("showingAll", showingAll);
        // Only the grid is reloaded, so other components bound to showingAll are refreshed only on
        // a later full load.
        binder.loadComponent(actionItemsGrid);
    }

    @Listen("onClick = #showHideAllLink")
    public void onClickShowHideAllLink(Event event) {
        showActionItemsGrid = !showActionItemsGrid;  
        // Saving the flag to the session lets doAfterCompose restore it the next time the composer
        // is created for this user.
        SessionUtil.setCurrentUserData(getShowActionItemsGridDataKey(), Boolean.toString(showActionItemsGrid));
        binder.bindBean("showActionItemsGrid", showActionItemsGrid);
        binder.loadComponent(actionItemsDiv);
        binder.loadComponent(showHideAllLink);
    }

    // -- Inner classes -------------------------------------------------------------------------------------

    public static class ActionItem<T> {
        /**
         * -1 sits below any severity from 0 up, matching the starting value used when searching
         * for the highest severity.
         */
        protected Integer severity = -1;
        protected String singleObjectHeaderMsgKey = "";
        protected String multiObjectHeaderMsgKey = "";
        protected String singleObjectShortDetailsMsgKey = "";
        protected String multiObjectShortDetailsMsgKey = "";
        protected String longDetailsMsgKey = "";
        /**
         * Can hold fewer entries than objectCount reports, so singular or plural choices check
         * both.
         */
        protected List<T> objects = new ArrayList<T>();
        // extra property needed to handle the case where the number of objects is greater than the number we can 
        // retrieve and store locally (e.g., databases or drives where the instance will report thousands of objects 
        // but we only need / want the smallest / first ten or so)...
        protected Double objectCount = 0.0;
        protected List<Link> links = new ArrayList<Link>();
        protected boolean detailVisible = false;
        protected boolean refreshing = false;
        /**
         * Defaults to 50 when the loader does not set a rank.
         */
        protected int rank = 50; 
        protected boolean selected = false;

        /**
         * Uses the plural form when either the stored objects or the reported count exceed one.
         * The multi-object value is used as a MessageFormat pattern with the count as argument 0,
         * so a pattern of "{0} files" with a count of 12.0 gives "12 files". The single-object
         * value is returned unformatted.
         */
        public String getTitle() {
            // return the singular or plural version of the header based on
            // the number of objects (there should always be at least one)
            if (objects.size() > 1 || objectCount > 1) {
                return MessageFormat.format(getMultiObjectHeaderMsgKey(), objectCount.intValue());
            } else {
                return getSingleObjectHeaderMsgKey();
            }
        }

        public String getSingleObjectHeaderMsgKey() {
            return singleObjectHeaderMsgKey;
        }

        public void setSingleObjectHeaderMsgKey(String headerMsgKey) {
            this.singleObjectHeaderMsgKey = headerMsgKey;
        }

        public String getMultiObjectHeaderMsgKey() {
            return multiObjectHeaderMsgKey;
        }

        public void setMultiObjectHeaderMsgKey(String headerMsgKey) {
            this.multiObjectHeaderMsgKey = headerMsgKey;
        }

        public String getLongDetailsMsgKey() {
            return longDetailsMsgKey;
        }

        public void setLongDetailsMsgKey(String longDetailsMsgKey) {
            this.longDetailsMsgKey = longDetailsMsgKey;
        }

        public List<T> getObjects() {
            return objects;
        }

        public void setObjects(List<T> objects) {
            // Stores the given list itself, so later changes the caller makes to that list show
            // here.
            this.objects = objects;
        }

        public Double getObjectCount() {
            return objectCount;
        }

        public void setObjectCount(Double count) {
            this.objectCount = count;
        }

        public Integer getSeverity() {
            return severity;
        }

        public void setSeverity(Integer severity) {
            this.severity = severity;
        }

        /**
         * Follows the same singular or plural rule and count formatting as getTitle.
         */
        public String getShortDetailsMsgKey() {
            // return the singular or plural version of the short detail based on
            // the number of objects (there should always be at least one)
            if (objects.size() > 1 || objectCount > 1) {
                return MessageFormat.format(getMultiObjectShortDetailsMsgKey(), objectCount.intValue());
            } else {
                return getSingleObjectShortDetailsMsgKey();
            }
        }

        public String getMultiObjectShortDetailsMsgKey() {
            return multiObjectShortDetailsMsgKey;
        }

        public void setMultiObjectShortDetailsMsgKey(String multiObjectShortDetailsMsgKey) {
            this.multiObjectShortDetailsMsgKey = multiObjectShortDetailsMsgKey;
        }

        public String getSingleObjectShortDetailsMsgKey() {
            return singleObjectShortDetailsMsgKey;
        }

        public void setSingleObjectShortDetailsMsgKey(String detailMsgKey) {
            this.singleObjectShortDetailsMsgKey = detailMsgKey;
        }

        public boolean isDetailVisible() {
            return detailVisible;
        }

        public void setDetailVisible(boolean detailVisible) {
            this.detailVisible = detailVisible;
        }

        public boolean isRefreshing() {
            return refreshing;
        }

        public void setRefreshing(boolean refreshing) {
            this.refreshing = refreshing;
        }

        public List<Link> getLinks() {
            return links;
        }

        public void setLinks(List<Link> links) {
            this.links = links;
        }

        public boolean hasMultipleObjects() {
            // The same test getTitle and getShortDetailsMsgKey use to choose the plural form.
            return objects.size() > 1 || objectCount>1;
        }

        //Rank pertains to object rank and represents sorting order.
        public int getRank() {
            return rank;
        }
        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean getSelected() {
            return this.selected;
        }
    }
}
