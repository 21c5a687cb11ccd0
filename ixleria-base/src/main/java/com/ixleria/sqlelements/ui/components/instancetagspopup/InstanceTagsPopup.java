/*
 * A popup for assigning tags to one or more instances at once. open resets the new-tag textbox,
 * loads all tags sorted by name, marks each as selected, not selected or mixed across the instance
 * ids, then shows the popup. Checkbox changes and names typed into the textbox mark entries as
 * changed in the shared list model. Clicking the close link sends only changed entries to the tag
 * service and fires a refresh event. setInstanceIds must be called before open for the states to
 * reflect those instances.
 */
package com.ixleria.sqlelements.ui.components.instancetagspopup;

import com.ixleria.common.rest.RestException;
import com.ixleria.core.facade.TagFacade;
import com.ixleria.core.tags.Tag;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.WeightedTagFacade;
import com.ixleria.sqlelements.ui.components.BaseMacroComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Popup;
import org.zkoss.zul.Textbox;

public class InstanceTagsPopup extends BaseMacroComponent {

	private static final long serialVersionUID = 1L;

	private final static String ZUL_URL = "/components/instanceTagsPopup.zul";
	@Override
	protected String getZulUrl() {
		return ZUL_URL;
	}
	
	@Wire
	private Popup macroComponentPopup;
	
	/**
	 * The size is applied to the inner popup too, and the component is reloaded so the new size
	 * shows.
	 */
	@Override
	public void setWidth(String width) {
		super.setWidth(width);
		this.macroComponentPopup.setWidth(width);
		loadComponent();
	}
	
	@Override
	public void setHeight(String height) {
		super.setHeight(height);
		this.macroComponentPopup.setHeight(height);
		loadComponent();
	}
	
	@Wire
	private Textbox addNewTagsTextbox;
	
	@Wire
	private Checkbox tagCheckbox;

	private List<Integer> instanceIds = new ArrayList<>();
	public List<Integer> getInstanceIds() {
		return this.instanceIds;
	}
	public void setInstanceIds(List<Integer> instanceIds) {
		this.instanceIds = instanceIds;
	}
	
	/**
	 * Shared by the load, add, checkbox and save handlers, and bound to the page as tagsListModel.
	 */
	private ListModelList<SelectedTag> tagsListModel = new BindingListModelList<SelectedTag>(new ArrayList<SelectedTag>(), false);
	
	public void open(Component source, String position) {
		setNewTagConstraint();
		updateTagList();
		macroComponentPopup.open(source, position);
	}
	
	private void updateTagList() {
		try {
			tagsListModel.clear();
			List<String> tagNames = WeightedTagFacade.getTagStrings(WeightedTagFacade.getSqlElementsTags());
			Collections.sort(tagNames, TagFacade.TAG_NAME_COMPARATOR_ASC);
			for (String tagName : tagNames) {
				// With no instance ids, every tag gets the default not-selected state.
				if (!instanceIds.isEmpty()){
					List<Integer> assignedToInstanceIds = TagFacade.getAssignedInstanceIdsForTag(tagName);
					// selected if assigned to all instances, not selected if assigned to none, otherwise mixed
					boolean isSelected = true;
					boolean isNotSelected = true;					
					// For ids [1, 2] and a tag assigned only to 2: id 1 clears isSelected and id 2
					// clears isNotSelected, so the tag is MIXED. Once both flags are false, the
					// break skips any remaining ids.
					for (Integer instanceId : instanceIds) {
						if(assignedToInstanceIds.contains(instanceId)) {
							isNotSelected = false;
						} 
						else {
							isSelected = false;
						}
						if (isNotSelected == false && isSelected == false) {
							break;
						}
					}
					SelectedState state;
					if (isSelected) {
						state = SelectedState.SELECTED;
					}
					else if (isNotSelected) {
						state = SelectedState.NOT_SELECTED;
					}
					else {
						state = SelectedState.MIXED;
					}
					
					tagsListModel.add(new SelectedTag(tagName, state));
				}
				else {
					tagsListModel.add(new SelectedTag(tagName));
				}				
			}
			// Rebinding after the model is refilled lets the page show the new entries.
			dataBinder.bindBean("tagsListModel", tagsListModel);
			loadComponent();
		} catch (RestException ex) {
			WebUtil.showErrorBox(ex, "Labels.failed-to-get-instance-tags");
		}		
	}
	
	private void setNewTagConstraint() {
		addNewTagsTextbox.setRawValue("");
		// A ZK constraint of the form /regex/: message. It accepts a blank value or
		// semicolon-separated names, each starting with a letter or digit followed by up to 19
		// more allowed characters. Empty segments after a semicolon are also allowed.
		String pattern = "/^\\s*$|(\\s*[a-zA-Z0-9][a-zA-Z0-9-_':()#!.@\\s]{0,19}\\s*)(;((\\s*)|(\\s*[a-zA-Z0-9][a-zA-Z0-9-_':()#!.@\\s]{0,19}\\s*)))*/: " + ELFunctions.getMessage("Labels.manage-tags-invalid-tag-name");
		addNewTagsTextbox.setConstraint(pattern);
	}

	/**
	 * Matching ignores case, so typing an existing name in another case reuses that entry. The
	 * entry is marked selected and changed only if it was not already selected; unknown names are
	 * added as selected and changed.
	 */
	private void allTagsListModelAddOrUpdateTag(String tagName) {
		boolean addTag = true;
		for (SelectedTag tag : tagsListModel) {
			if (tag.getName().equalsIgnoreCase(tagName)) {
				addTag = false;
				if (!SelectedState.SELECTED.equals(tag.getSelectedState())) {
					tag.setSelectedState(SelectedState.SELECTED);
					tag.setChanged(true);
				}
				break;
			}
		}
		if (addTag) {
			tagsListModel.add(new SelectedTag(tagName, SelectedState.SELECTED, true));
		}
	}

	@Listen("onClick = #closePopupLink")
	public void saveTagsAndClosePopup() {
		try {
			List<String> existingTags = WeightedTagFacade.getTagStrings(WeightedTagFacade.getSqlElementsTags());
			// Add tags
			List<SelectedTag> tagsToAdd = new ArrayList<SelectedTag>();
			// Remove tags
			List<SelectedTag> tagsToRemove = new ArrayList<SelectedTag>();

			// Only changed entries count, so a MIXED entry the user never touched is left as it is
			// on every instance. A selected name missing from the existing tags is created before
			// it is assigned.
			for (SelectedTag tagListItem : tagsListModel) {
				if (tagListItem.isChanged()) {
					if (SelectedState.SELECTED.equals(tagListItem.getSelectedState())) {
						if (!existingTags.contains(tagListItem.getName())) {
							TagFacade.addTags(Arrays.asList(new Tag(tagListItem.getName())));
						}
						tagsToAdd.add(tagListItem);
					} else if (SelectedState.NOT_SELECTED.equals(tagListItem.getSelectedState())) {
						tagsToRemove.add(tagListItem);
					}
				}
			}

			// Each instance gets the same add and remove calls. A RestException partway through
			// stops the loop, so earlier instances keep their changes and the popup stays open
			// with an error box.
			for (Integer instanceId : instanceIds) {
				if (!tagsToAdd.isEmpty()) {
					TagFacade.addTagsToInstance(instanceId, tagsToAdd);
				}
				if (!tagsToRemove.isEmpty()) {
					TagFacade.removeTagsFromInstance(instanceId, tagsToRemove);
				}
			}

			// Other views are told to refresh only when something was sent.
			if (!tagsToAdd.isEmpty() || !tagsToRemove.isEmpty()) {
				WebUtil.triggerTagRefreshEvent();
			}
			this.macroComponentPopup.close();
		} 
		catch (RestException ex) {
			WebUtil.showErrorBox(ex, "Messages.failed-to-save-instance-tags");
		}
	}

	@Listen("onClick = #addNewTagsLink")
	public void addNewTagsToTagsPopup() {
		if (addNewTagsTextbox.isValid()) {
			// Input such as "a; ;b;" yields a and b, because tokens that are empty after trimming
			// are skipped.
			StringTokenizer tokenizer = new StringTokenizer(addNewTagsTextbox.getValue().trim(), ";");
			while (tokenizer.hasMoreElements()) {
				String tagName = tokenizer.nextToken().trim();
				if (tagName.length() == 0) {
					continue;
				} 
				else {
					allTagsListModelAddOrUpdateTag(tagName);
				}
			}
			// Resetting clears the textbox and reapplies the constraint for the next entry. The
			// list is then re-sorted ignoring case so new names appear in order.
			setNewTagConstraint();
			tagsListModel.sort(new Comparator<SelectedTag>() {
				@Override
				public int compare(SelectedTag tag1, SelectedTag tag2) {
					return tag1.getName().compareToIgnoreCase(tag2.getName());
				}
			}, true);
		}
	}
	
	@Listen("onCheck = #tagCheckbox")
	public void tagCheckboxOnCheck(Event event) {
		// Checking sets SELECTED and unchecking sets NOT_SELECTED, so once a mixed entry is
		// toggled it cannot return to MIXED. The entry comes from the checkbox's row binding.
		if (event != null && event.getTarget() != null && event.getTarget() instanceof Checkbox) {
			Checkbox checkbox = (Checkbox) event.getTarget();
			SelectedTag data = (SelectedTag) WebUtil.getRowBindingData(event);
			if (checkbox.isChecked()) {
				data.setSelectedState(SelectedState.SELECTED);
			} 
			else {
				data.setSelectedState(SelectedState.NOT_SELECTED);
			}
			data.setChanged(true);
		}
	}
}
