/*
 * Shows a list of tag names as VisualTag children of a wired div, or a message label in their
 * place when there are no tags or loading fails. Both tag setters rebuild every child using the
 * current style and click listener. The style and listener setters also push their value onto tags
 * already shown, so they may be called before or after the tags are set.
 */
package com.ixleria.sqlelements.ui.components;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.SQLelementsWeightedTag;
import com.ixleria.sqlelements.facade.WeightedTagFacade;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.HtmlMacroComponent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;

public class TagList extends HtmlMacroComponent {

	private static final long serialVersionUID = 1L;

	private List<String> tags = new ArrayList<String>();
	private VisualTag.TagStyle tagStyle = VisualTag.TagStyle.NEUTRAL;
	private EventListener<Event> tagOnClickEventListener;

	public List<String> getTags() {
		return tags;
	}

	/**
	 * Keeps the given list itself rather than a copy, then rebuilds the shown tags from it.
	 */
	public void setTagsWithStrings(List<String> tags) {
		this.tags = tags;
		updateTagList();
	}
	
	public void setTagsWithWeightedTags(List<SQLelementsWeightedTag> tags) {
		this.tags = WeightedTagFacade.getTagStrings(tags);
		updateTagList();
	}

	public VisualTag.TagStyle getTagStyle() {
		return tagStyle;
	}

	public void setTagStyle(VisualTag.TagStyle tagStyle) {
		this.tagStyle = tagStyle;
		// The cast depends on updateTagList appending only VisualTag children to tagListDiv.
		for (Component tagComponent : tagListDiv.getChildren()) {
			VisualTag tag = (VisualTag) tagComponent;
			tag.setTagStyle(tagStyle);
		}
	}

	public EventListener<Event> getTagOnClickEventListener() {
		return tagOnClickEventListener;
	}

	/**
	 * A null listener is stored, but the listeners already on shown tags stay in place.
	 */
	public void setTagOnClickEventListener(EventListener<Event> tagOnClickEventListener) {
		this.tagOnClickEventListener = tagOnClickEventListener;

		for (Component tagComponent : tagListDiv.getChildren()) {
			VisualTag tag = (VisualTag) tagComponent;
			if (this.tagOnClickEventListener != null) {
				tag.setOnClickEventListener(this.tagOnClickEventListener);
			}
		}
	}

	public TagList() {
		setMacroURI("/components/tagList.zul");
		// Composing wires tagListDiv and errorLabel, which handleError needs. Until tags are set,
		// the component shows the no-tags message.
		compose();
		handleError("Labels.no-tags-found");
	}
	
	private void updateTagList() {
		try {
			// Old children are dropped first so repeated calls never duplicate tags. An empty list
			// falls through to the no-tags message, and any exception shows the loading-error
			// message instead.
			tagListDiv.getChildren().clear();
			if (!tags.isEmpty()) {				
				// add each tag name as a visual tag to the tagListDiv
				for (String tagName : tags) {
					VisualTag tag = new VisualTag(tagName);
					tag.setSclass("padding-tb-4 padding-r-20");
					tag.setTagStyle(tagStyle);
					if (this.tagOnClickEventListener != null) {
						tag.setOnClickEventListener(this.tagOnClickEventListener);
					}
					tagListDiv.appendChild(tag);
				}
				tagListDiv.setVisible(true);
				errorLabel.setVisible(false);
			}
			else {
				handleError("Labels.no-tags-found");
			}
		} catch (Exception e){
			handleError("Messages.error-occurred-loading-tags");
		}		
		
	}
	
	private void handleError(String error) {
		errorLabel.setValue(ELFunctions.getMessage(error));
		tagListDiv.setVisible(false);
		errorLabel.setVisible(true);
	}
	
	@Wire
	protected Div tagListDiv;
	
	@Wire
	protected Label errorLabel;
}
