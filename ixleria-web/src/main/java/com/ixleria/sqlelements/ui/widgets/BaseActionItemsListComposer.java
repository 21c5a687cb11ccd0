/*
 * Base ZK composer for a Div that shows a collapsible list of action items, each grouping objects
 * under a severity, a header and detail texts. Subclasses fill actionItems in loadActionItems and
 * supply the session key and the total message. displayActionItems reloads the list, keeps details
 * that were open, computes the total object count and highest severity, and binds everything
 * through an AnnotateDataBinder. That binder is created in doAfterCompose, so doAfterCompose must
 * run before any other method that uses binder. The grid shows either all items or the first
 * condenseListThreshold of them, and whether the grid is visible is remembered per user in session
 * data.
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
import org.zkoss.zk.ui.event.Events;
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

public abstract class BaseActionItemsListComposer<T> extends SelectorComposer<Div>
{
	static final long serialVersionUID = 1L;
	protected AnnotateDataBinder binder;
	/**
	 * The number of items shown when the list is collapsed. shortActionItems holds at most this
	 * many, and the expand/collapse link appears only when there are more.
	 */
	protected Integer condenseListThreshold = 5;
	protected Boolean showingAll = false;
	protected Boolean showActionItemsGrid = true;
	protected Integer totalItems = 0;
	/**
	 * The full list, cleared and refilled on every displayActionItems. shortActionItems is a
	 * prefix copy of it and has to be rebuilt whenever the full list changes.
	 */
	protected ListModelList<ActionItem<T>> actionItems = new BindingListModelList<ActionItem<T>>(new ArrayList<ActionItem<T>>(), false);
	protected ListModelList<ActionItem<T>> shortActionItems = new BindingListModelList<ActionItem<T>>(new ArrayList<ActionItem<T>>(), false);
    @Wire protected Label actionItemCountLabel;
	@Wire protected Div actionItemsDiv;
	@Wire protected Grid actionItemsGrid;
	@Wire protected A showHideAllLink;
	@Wire protected Image actionItemHeaderImage;
	
	/**
	 * One row of the list. The header and short details use the plural variant when objects has
	 * more than one entry or objectCount exceeds 1.0. For example, an empty objects list with
	 * objectCount 3.0 is still plural.
	 */
	public static class ActionItem<T>
	{
		protected Integer severity = -1;
		protected String singleObjectHeaderMsgKey = "";
		protected String multiObjectHeaderMsgKey = "";
		protected String singleObjectShortDetailsMsgKey = "";
		protected String multiObjectShortDetailsMsgKey = "";
		protected String longDetailsMsgKey = "";
		protected List<T> objects = new ArrayList<T>();
		protected Double objectCount = 0.0;
		protected List<Link> links = new ArrayList<Link>();
		protected boolean detailVisible = false;
		protected boolean refreshing = false;
		protected int rank = 50;
		protected boolean selected = false;
		
		public String getTitle()
		{
			if (objects.size() > 1 || objectCount > 1.0)
			{
				return this.getMultiObjectHeaderMsgKey();
			}
			else
			{
				return this.getSingleObjectHeaderMsgKey();
			}
		}

		public String getSingleObjectHeaderMsgKey()
		{
			return singleObjectHeaderMsgKey;
		}

		public void setSingleObjectHeaderMsgKey(String singleObjectHeaderMsgKey)
		{
			this.singleObjectHeaderMsgKey = singleObjectHeaderMsgKey;
		}

		public String getMultiObjectHeaderMsgKey()
		{
			return multiObjectHeaderMsgKey;
		}

		public void setMultiObjectHeaderMsgKey(String multiObjectHeaderMsgKey)
		{
			this.multiObjectHeaderMsgKey = multiObjectHeaderMsgKey;
		}
		
		public String getLongDetailsMsgKey()
		{
			return longDetailsMsgKey;
		}

		public void setLongDetailsMsgKey(String longDetailsMsgKey)
		{
			this.longDetailsMsgKey = longDetailsMsgKey;
		}

		public List<T> getObjects()
		{
			return objects;
		}

		public void setObjects(List<T> objects)
		{
			this.objects = objects;
		}

		public Double getObjectCount()
		{
			return objectCount;
		}

		public void setObjectCount(Double objectCount)
		{
			this.objectCount = objectCount;
		}

		public Integer getSeverity()
		{
			return severity;
		}

		public void setSeverity(Integer severity)
		{
			this.severity = severity;
		}

		/**
		 * In the plural case the stored text is run through MessageFormat with objectCount
		 * truncated to an int as argument 0, so the pattern "{0} tables" with 3.9 yields "3
		 * tables". The singular text is returned unformatted.
		 */
		public String getShortDetailsMsgKey()
		{
			if (objects.size() > 1 || objectCount > 1.0)
			{
				return MessageFormat.format(this.getMultiObjectShortDetailsMsgKey(), objectCount.intValue());
			}
			else
			{
				return this.getSingleObjectShortDetailsMsgKey();
			}
		}

		public String getMultiObjectShortDetailsMsgKey()
		{
			return multiObjectShortDetailsMsgKey;
		}

		public void setMultiObjectShortDetailsMsgKey(String multiObjectShortDetailsMsgKey)
		{
			this.multiObjectShortDetailsMsgKey = multiObjectShortDetailsMsgKey;
		}

		public String getSingleObjectShortDetailsMsgKey()
		{
			return singleObjectShortDetailsMsgKey;
		}

		public void setSingleObjectShortDetailsMsgKey(String singleObjectShortDetailsMsgKey)
		{
			this.singleObjectShortDetailsMsgKey = singleObjectShortDetailsMsgKey;
		}

		public boolean isDetailVisible()
		{
			return detailVisible;
		}

		public void setDetailVisible(boolean detailVisible)
		{
			this.detailVisible = detailVisible;
		}
		
		public boolean isRefreshing()
		{
			return refreshing;
		}
		
		public void setRefreshing(boolean refreshing)
		{
			this.refreshing = refreshing;
		}

		public List<Link> getLinks()
		{
			return links;
		}

		public void setLinks(List<Link> links)
		{
			this.links = links;
		}
		
		public boolean hasMultipleObjects()
		{
			return objects.size() > 1 || objectCount > 1.0;
		}		

		public int getRank()
		{
			return rank;
		}

		public void setRank(int rank)
		{
			this.rank = rank;
		}

    public void setSelected(boolean selected)
    {
      this.selected = selected;
    }

    public boolean getSelected()
    {
      return this.selected;
    }
	}
	
	@Override
	public void doAfterCompose(Div comp) throws Exception
	{
		super.doAfterCompose(comp);
		// onClickShowHideAllLink stores this value as "true" or "false". When no value is stored,
		// the grid is shown.
		String showActionItemsGridValue = SessionUtil.getDataForCurrentUser(getShowActionItemsGridDataKey());
		this.showActionItemsGrid = (showActionItemsGridValue != null) ? Boolean.parseBoolean(showActionItemsGridValue) : true;
		binder = new AnnotateDataBinder(comp);
		displayActionItems();
	}
	
	protected void postRefreshEvent(String eventQueueName, String eventName, Object eventData)
	{
		// With autoCreate false, the lookup returns null when no application-scope queue of that
		// name exists yet, and the event is then dropped.
		EventQueue<Event> eventQueue = EventQueues.<Event> lookup(eventQueueName, EventQueues.APPLICATION, false);
		if (eventQueue != null)
		{
			eventQueue.publish(new Event(eventName, null, eventData));
		}
	}
	
	protected void postRecommendationRefreshEvent(Object eventData)
	{
		// Unlike postRefreshEvent, this lookup creates the application-scope queue if it is
		// missing, so the event is published whether or not the queue existed.
		EventQueue<Event> eventQueue = EventQueues.<Event> lookup("recommendation-refresh-event-queue", EventQueues.APPLICATION, true);
		
		if (eventQueue != null)
		{
			eventQueue.publish(new Event("recommendation-refresh-event", null, eventData));
		}
	}
	
	/**
	 * Recomputes the same totals as displayActionItems but reloads only the count label and the
	 * header image, leaving the grid bindings untouched.
	 */
	protected void updateCounts()
	{
		totalItems = 0;
		int highestSeverity = -1;
		// loop through all action items to get the total item count and the
		// highest severity
		for (ActionItem<T> actionItem : actionItems)
		{
			// Counts are truncated per item: items holding 2.0 and 3.7 objects total 5. With no
			// items, the total is 0 and the highest severity stays -1.
			totalItems += actionItem.getObjectCount().intValue();
			if(actionItem.getSeverity() > highestSeverity){
				highestSeverity = actionItem.getSeverity();
			}
		}
		binder.bindBean("totalActionItemsCount", totalItems);
		binder.bindBean("highestSeverity", highestSeverity);
		binder.bindBean("formattedTotalMessage", ELFunctions.getUpperCaseMessageWithParams("Messages.you-have-x-health-check-recommendations", totalItems));
		binder.loadComponent(this.actionItemCountLabel);
		binder.loadComponent(this.actionItemHeaderImage);

	}
	
	protected void displayActionItems()
	{
		// Taken before the clear, this snapshot lets the old detailVisible flags be copied onto
		// the reloaded items.
		ListModelList<ActionItem<T>> oldActionItems = new BindingListModelList<ActionItem<T>>(new ArrayList<ActionItem<T>>(), false);
    for (ActionItem<T> actionItem : actionItems)
    {
    	oldActionItems.add(actionItem);
    }
		
		actionItems.clear();
		shortActionItems.clear();
		loadActionItems();

		// keep the details open for items that were expanded before the reload
		int alertIndex = 0;
		if(!actionItems.isEmpty()){
			for (ActionItem<T> actionItem : oldActionItems) {
				// Matching is by position, not by lookup. Old item i passes its open state to new
				// item i only when both have the same long-details key, ignoring case. If a reload
				// reorders [A open, B] into [B, A], nothing is restored. Flags are only ever set
				// to true here, never cleared.
				if (	actionItem.detailVisible 
						&&	alertIndex < actionItems.size()
						&& 	actionItems.get(alertIndex) != null 
						&& 	actionItem.longDetailsMsgKey
											.equalsIgnoreCase(actionItems.get(alertIndex).longDetailsMsgKey)
					){
					actionItems.get(alertIndex).detailVisible = true;
				}
				alertIndex++;
			}
		}
		
		if(showActionItemsGrid){
			// The echoed event is handled after the current one has finished, so the grid sees it
			// only once the loadAll below has been applied.
			Events.echoEvent("onRestoreDetailGrids", actionItemsGrid, null);
		}
		
		
		totalItems = 0;
		int highestSeverity = -1;
		// loop through all action items to get the total item count and the
		// highest severity
		for (ActionItem<T> actionItem : actionItems)
		{
			totalItems += actionItem.getObjectCount().intValue();
			if(actionItem.getSeverity() > highestSeverity){
				highestSeverity = actionItem.getSeverity();
			}
		}
		
		// The subList end is capped at the list size, so a list of fewer than five items is copied
		// whole and an empty list gives an empty prefix.
		shortActionItems.addAll(actionItems.subList(0, Math.min(condenseListThreshold, this.actionItems.getSize())));
		
		if (showingAll)
		{
			binder.bindBean("actionItems", actionItems);
		}
		else
		{
			binder.bindBean("actionItems", shortActionItems);
		}
		binder.bindBean("showExpandCollapseLink", actionItems.size() > this.condenseListThreshold);
		binder.bindBean("showingAll", showingAll);
		binder.bindBean("totalActionItemsCount", totalItems);
		binder.bindBean("formattedTotalMessage", getFormattedTotalMessage(this.totalItems));
		binder.bindBean("showActionItemsGrid", showActionItemsGrid);
		binder.bindBean("highestSeverity", highestSeverity);
	
		
		
		binder.loadAll();
	}
	
	protected abstract String getShowActionItemsGridDataKey();
	
	protected abstract String getFormattedTotalMessage(Integer totalItems);

	protected abstract void loadActionItems();

	protected void removeActionItem(ActionItem<?> actionItem)
	{
		removeActionItem(actionItem, true);
	}

	/**
	 * Removing index 7 of 9 leaves shortActionItems alone. Removing index 2 rebuilds it from the
	 * new first five, which pulls in the former sixth item. An item not in the list changes only
	 * the link flag. totalItems is not recomputed here; updateCounts does that.
	 */
	protected void removeActionItem(ActionItem<?> actionItem, boolean reloadBinder)
	{
		int index = actionItems.indexOf(actionItem);
		
		// Remove the actionItem using index
		if (index >= 0) {
			actionItems.remove(index);
			
			// Re-create 'shortActionItems'
			if (index < this.condenseListThreshold) {
				shortActionItems.clear();
				shortActionItems.addAll(actionItems.subList(0, Math.min(condenseListThreshold, this.actionItems.getSize())));
			}
		}
		
		// Update the UI
		binder.bindBean("showExpandCollapseLink", actionItems.size() > this.condenseListThreshold);
		
		// With false, the bindings are updated but the page is not reloaded until a later loadAll
		// or loadComponent.
		if (reloadBinder) {
			binder.loadAll();
		}
	}

  public abstract void onClickDismissItemLink(Event event);

  public abstract void onClickRefreshItemLink(Event event);

  public abstract void onClickToggleDetailsLink(Event event);

  public abstract void onClickHeadingLink(Event event);

  public abstract void onClickExportReportsLink(Event event);
	
	@Listen("onClick = #seeAllLink")
	public void onClickSeeAllLink(Event event)
	{
		// The bound list is swapped using the old value of showingAll before that value is
		// flipped, and only the grid is reloaded.
		if (showingAll)
		{
			binder.bindBean("actionItems", shortActionItems);
		}
		else
		{
			binder.bindBean("actionItems", actionItems);
		}
		showingAll = !showingAll;
		binder.bindBean("showingAll", showingAll);
		binder.loadComponent(actionItemsGrid);
	}

	@Listen("onClick = #showHideAllLink")
	public void onClickShowHideAllLink(Event event)
	{
		showActionItemsGrid = !showActionItemsGrid;
		// Persisting the new value makes this user's next doAfterCompose start with the grid in
		// the same state.
		SessionUtil.setCurrentUserData(getShowActionItemsGridDataKey(), Boolean.toString(showActionItemsGrid));
		binder.bindBean("showActionItemsGrid", showActionItemsGrid);
		binder.loadComponent(actionItemsDiv);
		binder.loadComponent(showHideAllLink);
	}
}
