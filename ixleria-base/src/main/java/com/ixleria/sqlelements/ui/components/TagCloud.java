/*
 * A div of clickable labels, rebuilt from a map of tag name to weight on every setTags call. The
 * click listener is kept in a field so labels built later get it, and replacing it rewires the
 * labels already shown.
 */
package com.ixleria.sqlelements.ui.components;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;

/**
 * Tag names in alphabetical order, each one's font size growing with its weight. A click on a name
 * reaches the tag click listener with that Label as the event target.
 */
public class TagCloud extends Div {
    private static final long serialVersionUID = 1L;

    private EventListener<Event> tagOnClickEventListener;

    public TagCloud() {
        setSclass("tag-cloud");
    }

    public void setTags(Map<String, Integer> tags) {
        getChildren().clear();
        int maxWeight = tags.isEmpty() ? 0 : Collections.max(tags.values());
        // TreeMap sorts names in String's natural order, which is case-sensitive, so "Zeta" comes
        // before "alpha".
        for (Map.Entry<String, Integer> tag : new TreeMap<>(tags).entrySet()) {
            Label label = new Label(tag.getKey());
            label.setSclass("tag-cloud-tag");
            // The size grows from 0.8em to 1.6em with weight over maximum weight. Weight 5 of 10
            // gives 1.2em, and weight 1 of 3 gives 1.0667, rounded to 1.1em. With no positive
            // maximum, every tag gets 0.8em.
            double size = maxWeight > 0 ? 0.8 + 0.8 * tag.getValue() / maxWeight : 0.8;
            label.setStyle("cursor:pointer;padding-right:8px;font-size:" + Math.round(size * 10) / 10.0 + "em");
            if (tagOnClickEventListener != null) {
                label.addEventListener(Events.ON_CLICK, tagOnClickEventListener);
            }
            appendChild(label);
        }
    }

    /**
     * Existing labels lose the old listener and get the new one, so it makes no difference whether
     * this is called before or after setTags.
     */
    public void setTagOnClickEventListener(EventListener<Event> tagOnClickEventListener) {
        for (Component label : getChildren()) {
            if (this.tagOnClickEventListener != null) {
                label.removeEventListener(Events.ON_CLICK, this.tagOnClickEventListener);
            }
            label.addEventListener(Events.ON_CLICK, tagOnClickEventListener);
        }
        this.tagOnClickEventListener = tagOnClickEventListener;
    }
}
