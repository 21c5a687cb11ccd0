package com.ixleria.sqlelements.ui.components.filtering;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.Filter;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;

/**
 * A selected filter as shown above a list: "type: value" and a remove mark. A click on it reaches the
 * click listener, which removes the filter.
 */
public class VisualFilter extends Div {
    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction, so the click listener can learn from getFilter which filter to
     * remove.
     */
    private final Filter filter;
    private EventListener<Event> onClickEventListener;

    public VisualFilter(Filter filter) {
        this.filter = filter;
        setSclass("visual-filter");
        setStyle("display:inline-block;cursor:pointer;padding-right:8px");
        // The text is the localized type label, ": ", then the raw value.
        appendChild(new Label(ELFunctions.getLabel(filter.getType().getI18nKey()) + ": " + filter.getValue()));
        Label removeLabel = new Label("\u00d7");
        removeLabel.setSclass("visual-filter-remove");
        removeLabel.setStyle("padding-left:4px");
        appendChild(removeLabel);
    }

    public Filter getFilter() {
        return filter;
    }

    public void setOnClickEventListener(EventListener<Event> onClickEventListener) {
        // The previous listener is removed first, so this setter keeps at most one registered.
        if (this.onClickEventListener != null) {
            removeEventListener(Events.ON_CLICK, this.onClickEventListener);
        }
        this.onClickEventListener = onClickEventListener;
        addEventListener(Events.ON_CLICK, onClickEventListener);
    }

    /**
     * The VisualFilter an event happened on: its target or the target's nearest VisualFilter ancestor.
     */
    public static VisualFilter getVisualFilterFromEvent(Event event) {
        // Walks from the target up through its parents. Returns null when no VisualFilter encloses
        // the target.
        for (Component component = event.getTarget(); component != null; component = component.getParent()) {
            if (component instanceof VisualFilter) {
                return (VisualFilter) component;
            }
        }
        return null;
    }
}
