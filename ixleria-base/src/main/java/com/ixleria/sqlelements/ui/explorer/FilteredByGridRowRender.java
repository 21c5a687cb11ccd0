/*
 * Renders one grid row per filter group: a heading label with the group's translated filter-type
 * name, then a div holding one clickable link per filter value. Clicking a link passes the group's
 * filter type and the link's tooltip text to the group's onRemoveItemClick, so the tooltip carries
 * the value to remove.
 */
package com.ixleria.sqlelements.ui.explorer;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.FilterTypes;

import java.util.List;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;

/**
 * Filtered by Grid RowRenderer.
 * <p>
 * FilteredByGridRowRender is responsible to build list of 'filteredby' values 
 * Filter By Objects are passed in object param
 * 
 * @see the {@link RowRenderer}
 * 
 *
 */
public class FilteredByGridRowRender implements RowRenderer<Object> {

	public FilteredByGridRowRender() {
	}

	/* (non-Javadoc)
	 * @see org.zkoss.zul.RowRenderer#render(org.zkoss.zul.Row, java.lang.Object, int)
	 */
	@Override
	public void render(Row row, final Object object, final int index) throws Exception {
		// Objects of any other type leave the row empty.
		if (object instanceof ExplorerView.FilteredByObject) {
			final ExplorerView.FilteredByObject filteredBy = (ExplorerView.FilteredByObject) object;
			Label label = new Label(ELFunctions.getLabel(filteredBy.getFilterTypes().getI18nKey()));
			label.setSclass("H4");
			row.appendChild(label);

			/** build list of filtered by options **/
			Div div = new Div();
			final List<String> filterList = filteredBy.getFilterList();
			for (String filter : filterList) {
				A a = new A();

				Label filterLabel = new Label();
				// An empty value is shown as the not-specified label, so the tooltip holds that
				// label rather than the empty string, and that label is what a click passes back.
				if (!filter.isEmpty()) {
					filterLabel.setValue(filter);
				} else {
					filterLabel.setValue(ELFunctions.getLabel("Labels.not-specified"));
				}

				a.appendChild(filterLabel);
				a.setTooltiptext(filterLabel.getValue());
				a.setImage(ELFunctions.getImageURLWithoutSize("x-gray-10x10"));
				a.setSclass("item-list-spacing padding-lr-4");
				a.addEventListener(Events.ON_CLICK, new EventListener<Event>() {
					@Override
					public void onEvent(Event e) throws Exception {
						FilterTypes filterType = filteredBy.getFilterTypes();
						A toBeRemove = ((A) e.getTarget());
						// The click target is the link itself; a null target ends the handler
						// without removing anything.
						if (toBeRemove == null) {
							return;
						}

						filteredBy.onRemoveItemClick(filterType, toBeRemove.getTooltiptext());
					}

				});
				div.appendChild(a);
			}
			row.appendChild(div);
			row.setAlign("left");
		}
	}
}
