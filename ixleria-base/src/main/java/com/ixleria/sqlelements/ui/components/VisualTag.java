package com.ixleria.sqlelements.ui.components;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;

/**
 * A tag as shown in a tag list: its name and, in the REMOVE style, a remove mark. A click anywhere on it
 * reaches the click listener with the VisualTag as the event target.
 */
public class VisualTag extends Div {
    private static final long serialVersionUID = 1L;

    public enum TagStyle {
        NEUTRAL, REMOVE
    }

    private final Label nameLabel;
    /**
     * The "×" remove mark is created for every tag. Only its visibility depends on the style.
     */
    private final Label removeLabel = new Label("\u00d7");
    private EventListener<Event> onClickEventListener;

    public VisualTag(String tagLabel) {
        nameLabel = new Label(tagLabel);
        removeLabel.setSclass("visual-tag-remove");
        removeLabel.setStyle("padding-left:4px;cursor:pointer");
        appendChild(nameLabel);
        appendChild(removeLabel);
        setTagStyle(TagStyle.NEUTRAL);
    }

    public String getTagLabel() {
        return nameLabel.getValue();
    }

    public void setTagStyle(TagStyle tagStyle) {
        nameLabel.setSclass("visual-tag visual-tag-" + tagStyle.name().toLowerCase());
        // In NEUTRAL style the mark is hidden, not removed, so switching styles only toggles it.
        removeLabel.setVisible(tagStyle == TagStyle.REMOVE);
    }

    public void setOnClickEventListener(EventListener<Event> onClickEventListener) {
        // The previous listener is removed first, so this setter keeps at most one of its
        // listeners registered.
        if (this.onClickEventListener != null) {
            removeEventListener(Events.ON_CLICK, this.onClickEventListener);
        }
        this.onClickEventListener = onClickEventListener;
        addEventListener(Events.ON_CLICK, onClickEventListener);
    }
}
