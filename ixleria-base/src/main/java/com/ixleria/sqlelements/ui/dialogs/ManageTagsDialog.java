/*
 * Lets the user list, add, edit and delete tags in a modal grid, and tells other listeners through
 * an application-wide event queue when the tag set changes. doAfterCompose loads the sorted tags
 * into a bound model, while the add, edit and delete handlers open the tag editor or call the tag
 * facade, then reload the grid from a fresh tag list. A running count of checked rows, shared by
 * the checkbox and link handlers, decides which of the edit and delete links are usable. A shared
 * flag makes the link handlers skip a click that arrives while another link handler is still
 * running.
 */
package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.core.facade.TagFacade;
import com.ixleria.core.tags.Tag;
import com.ixleria.core.tags.WeightedTag;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class ManageTagsDialog extends ModalDialogTemplate {
    public static final String ZUL_URL = "/dialogs/manageTagsDialog.zul";
    
    private static final long serialVersionUID = 1L;

	@Wire
    protected Grid tagsGrid;
	
	@Wire
	protected A addLink;
	
	@Wire
	protected A editLink;

	@Wire
	protected A deleteLink;

	protected AnnotateDataBinder binder = null;

    public ListModelList<WeightedTag> tagsModel = new BindingListModelList(new ArrayList(), false);
    
    protected int numRowsSelected = 0;
    
    protected EventQueue<Event> tagQueue = null;
    /**
     * Set at the start and cleared in finally by each link handler, so a click arriving while one
     * is running returns at once instead of opening a second dialog.
     */
    private Boolean inOnClickEvent = false;

    @Override
    public void doAfterCompose(Window comp) throws Exception {
        super.doAfterCompose(comp);
		
		tagsModel = new BindingListModelList(getTags(), false);

        binder = new AnnotateDataBinder(comp);
        binder.bindBean("tagsModel", tagsModel);
        binder.loadAll();

        // handle what happens when the dialog pops up. 
        handleNumRowsSelected();

        // The last argument false means the queue is only looked up, not created, so tagQueue
        // stays null when no listener has set it up and postTagRefreshEvent then publishes
        // nothing.
        tagQueue = EventQueues.lookup("tag-refresh-event-queue", EventQueues.APPLICATION, false);
        // With no tags there are no rows to move through, so focus goes to the add link instead.
        if (tagsModel.getSize() == 0) {
        	addLink.setFocus(true);
        } else {
        	tagsGrid.setFocus(true);
        }
    }

    @Listen("onClick = #tagCheckbox")
    public void onClick_tagCheckBox(Event event) {
		// The count follows the box's state after the click, so checking two rows and unchecking
		// one leaves it at 1.
		if (((Checkbox) event.getTarget()).isChecked()) {
			numRowsSelected++;
		} else {
			numRowsSelected--;
		}
		handleNumRowsSelected();
	}
	
    @Listen("onClick = #addLink")
	public void onClick_addLink() {
		if (inOnClickEvent) {
			return;
		}

		inOnClickEvent = true;
		
		try {
			HashMap params = new HashMap();
			params.put("operation", EditTagDialog.Operation.Add);
			params.put("existingTagList", getTags());

			Window dialog = (Window)Executions.createComponents("/dialogs/editTagDialog.zul", null, params);
			dialog.doModal();
			
			// The row count before and after the reload is compared so listeners are only told
			// when the number of tags changed.
			int tagsSelectedCount = getTagsInGrid();
			
			// reload the model so the grid shows the current tags
			tagsGrid.setModel(new ListModelList(getTags()));
	
			if (tagsSelectedCount != getTagsInGrid()) {
				postTagRefreshEvent();
			}
	
			// reset the num rows selected
			numRowsSelected = 0;
			handleNumRowsSelected();
	
			tagsGrid.setFocus(true);
		} finally {
			inOnClickEvent = false;
		}
	}
    
    @Listen("onClick = #selectedTag")
	public void onClickSelectedTag(Event event) {
		if (inOnClickEvent) {
			return;
		}
		
		inOnClickEvent = true;
		
		try {
			WeightedTag tag = getWeightedTagFromRowComponentEvent(event);
			
			if (tag != null) {
				List<String> tags = new ArrayList<String>();
				
				tags.add(tag.getName());
				
				EditTags(tags);
			}
		} finally {
			inOnClickEvent = false;
		}
	}
    
    /**
     * Relies on the clicked component sitting directly inside a Row, and returns null when that
     * row holds no WeightedTag value.
     */
    private WeightedTag getWeightedTagFromRowComponentEvent(Event event) {
    	Component component = event.getTarget();
    	Row row = (Row) component.getParent();
    	WeightedTag returnValue = null;
    	
    	if ((row != null) && (row.getValue() != null) && (row.getValue() instanceof WeightedTag)) {
    		returnValue = (WeightedTag) row.getValue();
    	}
    	
    	return returnValue;
    }
    
    @Listen("onClick = #editLink")
    public void onClick_editLink() {
		if (inOnClickEvent) {
			return;
		}
		
		inOnClickEvent = true;
		
		try {
			List<String> tags = getSelectedTags();
			
	    	EditTags(tags);
	    	
	    	tagsGrid.setFocus(true);
		} finally {
			inOnClickEvent = false;
		}
	}
    
    /**
     * Unlike add and delete, an edit can rename a tag without changing the row count, so the
     * refresh event is sent every time.
     */
    private void EditTags(List<String> tags) {
    	HashMap params = new HashMap();
    	
    	params.put("operation", EditTagDialog.Operation.Edit);
    	params.put("tags", tags);
    	Window dialog = (Window)Executions.createComponents( "/dialogs/editTagDialog.zul", null, params);
    	dialog.doModal();
    	
    	// reload the model so the grid shows the current tags
		tagsGrid.setModel(new ListModelList(getTags()));
    	
    	// reset the num rows selected
		numRowsSelected = 0;
		handleNumRowsSelected();
		
		// always post the refresh event after an edit
		postTagRefreshEvent();
    }
    
    @Listen("onClick = #deleteLink")
	public void onClick_deleteLink() {
    	if (inOnClickEvent) {
			return;
		}
		
		inOnClickEvent = true;
		
		try {
			List<String> selected = getSelectedTags();
			
			boolean confirmed = WebUtil.showConfirmationBox("Messages.tags-delete-confirmation-message",
	                "Messages.tags-delete-confirmation-title");
			
			if (confirmed) {
				List<Tag> tags = new ArrayList<Tag>();
				
				// Tags are rebuilt from their names alone, as getSelectedTags only yields the
				// labels shown in the grid.
				for(String tagName : selected) {
					Tag tag = new Tag();
					tag.setName(tagName);
					tags.add(tag);
				}
	
		        try {
		            TagFacade.deleteTags(tags);
		        } catch (Exception e) {
		            WebUtil.showErrorBox(e, "Labels.administration-failed-delete-tags");
		            Window dlg = (Window) getSelf();
		            dlg.detach();
		        }
		        
		        int tagsSelectedCount = getTagsInGrid();
		        
		        // reload the model so the grid shows the current tags
				tagsGrid.setModel(new ListModelList(getTags()));
		
				if (tagsSelectedCount != getTagsInGrid()) {
					postTagRefreshEvent();
				}
						
				// Takes off the rows that were checked, so two checked and both deleted gives 2 -
				// 2 = 0 and disables both links.
				numRowsSelected = numRowsSelected - selected.size(); 
				handleNumRowsSelected();
			}
		} finally {
			inOnClickEvent = false;
		}
    }
    
    @Listen("onClick = #closeButton")
    public void onClick_closeButton() {
		Window dlg = (Window) getSelf();
        dlg.detach();
	}
    @SuppressWarnings("unchecked")
	private List<WeightedTag> getTags() {
		List<WeightedTag> tags = null;
    	
		try {
			tags = TagFacade.getTags();
			// Sorted with the shared weighted-tag comparator so the grid keeps a steady order
			// after each reload.
			Collections.sort(tags, WebUtil.CORE_WEIGHTED_TAG_COMPARATOR);
		} catch (Exception e) {
            WebUtil.showErrorBox(e, "Labels.administration-failed-load-tags");
            // On a load failure an empty list is returned so callers can still build a model,
            // while the dialog is detached after the error is shown.
            tags = new ArrayList<WeightedTag>();
            Window dlg = (Window) getSelf();
            dlg.detach();
        }
		
		return tags;
	}
    
    private List<String> getSelectedTags() {
    	List<String> returnValue = new ArrayList<String>();
    	
    	// Assumes each row's first cell is the checkbox and its second is the link whose label is
    	// the tag name.
    	List<Row> rows = tagsGrid.getRows().getChildren();
		
		for(Row row : rows) {
			List<Component> cells = row.getChildren();
			Checkbox checkbox = (Checkbox) cells.get(0);
			
			if (checkbox.isChecked()) {
				A tagName = (A) cells.get(1);
				returnValue.add(tagName.getLabel());
			}
		}
		
		return returnValue;
    }
    
    private void handleNumRowsSelected() {
    	// Editing works on one tag at a time, so it is enabled only when the count is exactly 1,
    	// while delete accepts one or more; a negative count leaves both links as they were.
    	if ( numRowsSelected == 0 ) {
			editLink.setDisabled(true);
			deleteLink.setDisabled(true);
    	} else if ( numRowsSelected == 1) {
			editLink.setDisabled(false);
			deleteLink.setDisabled(false);
    	} else if (numRowsSelected > 1)  {
			editLink.setDisabled(true);
			deleteLink.setDisabled(false);
    	}
    }
    
    private int getTagsInGrid() {
    	int returnValue = 0;
    	
    	try {
    		// Any failure reading the rows is treated as a grid with no rows.
    		returnValue = tagsGrid.getRows().getChildren().size();
    	} catch(Exception e) {
    		// do nothing - value already 0 for no rows
    	}
    	
    	return returnValue;
    }
    
    private void postTagRefreshEvent() {
    	if (tagQueue != null) {
    		tagQueue.publish(new Event("tag-refresh-event", null, null));
    	}
    }
}
