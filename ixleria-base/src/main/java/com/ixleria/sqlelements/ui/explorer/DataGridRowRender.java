/*
 * Builds one ZK grid row per ExplorerView result wrapper. Each row gets a status icon, then a
 * nested invisible grid holding an optional drill-down link, the name (a link when details exist)
 * and an optional gear image, then one label per non-null metric. Click listeners capture the
 * wrapper and either call back into it to filter or open an action popup, or open instance or
 * database details. The per-row fields hideDetails and optionImage are set at the start of render
 * and read later by appendLabel and the nested-grid code, so one renderer instance must render
 * rows one at a time.
 */
package com.ixleria.sqlelements.ui.explorer;

import com.ixleria.common.DatabaseStatus;
import com.ixleria.common.InstanceStatus;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.SQLelementsQueryFacade.GroupBy;
import com.ixleria.sqlelements.ui.explorer.ExplorerView.ElementsQueryResultUIWrapper;

import java.util.HashMap;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Column;
import org.zkoss.zul.Columns;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Window;

public class DataGridRowRender implements RowRenderer<Object> {

	public static final String INSTANCE_COLUMN_WIDTH = "300px";
	/**
	 * Sizes the gear action column in the nested grid, not the status icon.
	 */
	public static final String STATUS_ICON_COLUMN_WIDTH = "50px";
	public static final String INSTANCE_DRILL_ICON_WIDTH = "30px";

	public static final String FILTER_ICON = "/images/chevron-down-16x16.png";

	protected Image optionImage = null;

	/**
	 * Resolved once when the class loads and shared by every gear image.
	 */
	protected static final String gearIconURL = ELFunctions.getImageURL("gray-gear", "small");

	/**
	 * Set for each row by getHideDetails before any label is appended; appendLabel reads it to
	 * decide whether zero, -1 or blank values become n/a.
	 */
	boolean hideDetails = false;

	@Override
	public void render(Row row, Object data, int index) throws Exception {
		// Null data or data that is not a wrapper leaves the row empty.
		if (data == null) {
			return;
		}
		if (!(data instanceof ElementsQueryResultUIWrapper)) {
			return;
		}

		final ElementsQueryResultUIWrapper result = (ElementsQueryResultUIWrapper) data;
		hideDetails = getHideDetails(result);
		// the gear image belongs to a single row; never carry it over from a previous row
		optionImage = null;

		// The status icon cell exists only when availability is known; its icon and tooltip both
		// come from the status.
		if (result != null && result.getAvailability() != null) {
			Image statusImage = new Image();
			statusImage.setSrc(ELFunctions.getImageURL(result.getStatus().getIconURL(), "small"));
			statusImage.setTooltiptext(ELFunctions.getLabel(result.getStatus().getState()));
			row.appendChild(statusImage);

		}

		if (result.getName() != null) {
			A instancesDrillLink = new A();
			if (result.isDrillable()) {
				GroupBy group = result.getMainEntry();
				// The tooltip names the level the drill-down leads to: an instance row offers its
				// databases, any other row offers instances.
				switch (group) {
					case INSTANCE:
						instancesDrillLink.setTooltiptext(ELFunctions.getLabel("Labels.view-databases"));
						break;

					case DATABASE:
					default:
						instancesDrillLink.setTooltiptext(ELFunctions.getLabel("Labels.view-instances"));
						break;
				}
				instancesDrillLink.setImage(FILTER_ICON);
				instancesDrillLink.setStyle("text-decoration: none;");
				instancesDrillLink.addEventListener("onClick", new EventListener<Event>() {
					@Override
					public void onEvent(Event event) throws Exception {

						// The group is read again when the click happens, so the filter uses the
						// wrapper's current main entry.
						GroupBy group = result.getMainEntry();
						result.onUpdateScreenByFilter(group, result.getName());
					}
				});
			}

			A instanceNameLabel = new A();

			// Only rows with details get a clickable name; an empty name shows the not-specified
			// label instead.
			if (result.hasDetails()) {
				GroupBy group = result.getMainEntry();

				if (result.getName().isEmpty()) {
					instanceNameLabel.setLabel(ELFunctions.getLabel("Labels.not-specified"));
					instanceNameLabel.setTooltiptext(ELFunctions.getLabel("Labels.not-specified"));
				} else {
					instanceNameLabel.setLabel(result.getName());
					instanceNameLabel.setTooltiptext(result.getName());
				}

				instanceNameLabel.setSclass("link-no-size");

				switch (group) {
					case INSTANCE:
						instanceNameLabel.addEventListener("onClick", new EventListener<Event>() {
							@Override
							public void onEvent(Event event) throws Exception {
								String instanceId = result.getInstanceID();
								// A click on an instance with no ID does nothing.
								if (instanceId == null)
									return;

								Executions.sendRedirect("instanceDetails.zul?id=" + instanceId);
							}
						});
						optionImage = getOptionImage();
						optionImage.addEventListener("onClick", new EventListener<Event>() {
							@Override
							public void onEvent(Event event) throws Exception {

								// Instance popups are keyed by the instance ID, while database
								// popups below use getId.
								result.onDoActionPopup(event, result.getInstanceID(), GroupBy.INSTANCE, result.getStatus());

							}
						});
						break;

					case DATABASE:
						instanceNameLabel.addEventListener("onClick", new EventListener<Event>() {
							@Override
							public void onEvent(Event event) throws Exception {

								// Looks the dialog up by its ID on the current desktop, so a
								// second click cannot stack another dialog on an open one.
								if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "databaseDetailsDialog") != null) {
									// Database details dialog already displayed.
									return;
								}

								HashMap<String, Object> parameters = new HashMap<String, Object>();
								parameters.put("databaseId", result.getId());
								Window databaseDetails = (Window) Executions.createComponents("/databaseDetails/databaseDetailsDialog.zul", null, parameters);
								databaseDetails.doHighlighted();
							}
						});

						optionImage = getOptionImage();
						optionImage.addEventListener("onClick", new EventListener<Event>() {
							@Override
							public void onEvent(Event event) throws Exception {

								result.onDoActionPopup(event, result.getId(), GroupBy.DATABASE, result.getStatus());
							}
						});

						break;
					default:
						break;
				}
			}

			// The columns depend on the row. A drillable row with a gear has three columns: link,
			// name and gear. A non-drillable row has one unsized column that holds the name, plus
			// the gear column if a gear exists.
			Grid grid = new Grid();
			grid.setSclass("ixleria-invisible-grid");
			grid.appendChild(new Columns());

			Column instanceNameLabeColumn = new Column();
			Column instancesDrillLinkColumn = new Column();
			Column actionColumn = new Column();

			instanceNameLabeColumn.setAlign("left");

			grid.getColumns().appendChild(instancesDrillLinkColumn);

			if (result.isDrillable()) {
				instancesDrillLinkColumn.setAlign("left");
				instancesDrillLinkColumn.setWidth(INSTANCE_DRILL_ICON_WIDTH);
				grid.getColumns().appendChild(instanceNameLabeColumn);
			}

			grid.appendChild(new Rows());

			Row gridRow = new Row();
			if (result.isDrillable()) {
				gridRow.appendChild(instancesDrillLink);
			}
			if (result.hasDetails())
				gridRow.appendChild(instanceNameLabel);
			else
				gridRow.appendChild(new Label(result.getName().isEmpty() ? ELFunctions.getLabel("Labels.not-specified") : result.getName()));

			if (optionImage != null) {
				actionColumn.setAlign("center");
				actionColumn.setWidth(STATUS_ICON_COLUMN_WIDTH);
				grid.getColumns().appendChild(actionColumn);
				gridRow.appendChild(optionImage);
			}
			grid.getRows().appendChild(gridRow);

			row.appendChild(grid);
		}

		// The state string is passed as both the value and the label key, so it is looked up as a
		// key with itself as the parameter.
		if (result.getStatus() != null) {
			appendLabel(result.getStatus().getState(), result.getStatus().getState(), row);
		}
		// Passing this key makes a value of 0 show the less-than-one-millisecond label; any other
		// value is formatted into the millisecond label.
		appendLabel(result.getResponseTime(), "Labels.mili-seconds", row);
		appendLabel(result.getInstanceCount(), null, row);
		appendLabel(result.getVersionFriendlyName(), null, row);
		appendLabel(result.getDatabaseCount(), null, row);
		appendLabel(result.getInstanceName(), null, row);
		appendLabel(result.getDatabaseSize(), null, row);
		appendLabel(result.getDataSize(), null, row);
		appendLabel(result.getLogSize(), null, row);
		appendLabel(result.getTotalDatabaseSize(), null, row);
		appendLabel(result.getTotalDataSize(), null, row);
		appendLabel(result.getTotalLogSize(), null, row);
		appendLabel(result.getTransactionsPerSec(), null, row);
		appendLabel(result.getTotalTransactions(), null, row);
	}

	/**
	 * A null property adds no cell at all, so every later label moves one child position to the
	 * left.
	 */
	protected void appendLabel(Object property, String key, Row row) {
		if (property == null)
			return;

		Label label = new Label(getLabelString(property, key, hideDetails));
		label.setTooltiptext(label.getValue());

		row.appendChild(label);
	}

	/**
	 * Strings are trimmed, Longs get grouping separators (1234567 becomes "1,234,567" in an
	 * English locale) and anything else uses toString. A null key returns the formatted string as
	 * is.
	 */
	public static String getLabelString(Object property, String key, boolean hideDetails) {
		if (property == null)
			return null;

		String str;
		if (property instanceof String) {
			str = ((String) property).trim();
		} else if (property instanceof Long) {
			str = String.format("%,d", property);
		} else {
			str = property.toString();
		}

		String ret;
		// The hidden-details test comes first, so a hidden row with a response time of 0 shows
		// n/a, not the under-one-millisecond text.
		if (hideDetails && (str.isEmpty() || str.equals("-1") || str.equals("0"))) {
			ret = ELFunctions.getLabel("Labels.n_a");
		}
		else if ("Labels.mili-seconds".equals(key) && str.equals("0")) {
			ret = ELFunctions.getLabel("Labels.less-than-one-mili-seconds");		
		} else {
			ret = (key != null) ? ELFunctions.getLabelWithParams(key, str) : str;
		}
		return ret;
	}

	public static boolean getHideDetails(ElementsQueryResultUIWrapper wrapper) {

		// Statuses are compared by code. An instance is hidden unless it is CONNECTED or SLOW, and
		// a database only when it is DISABLED. Any other status type, or a null status, keeps
		// details visible.
		if (wrapper.getStatus() instanceof InstanceStatus && InstanceStatus.CONNECTED.getCode() != wrapper.getStatus().getCode() && InstanceStatus.SLOW.getCode() != wrapper.getStatus().getCode()) {
			return true;
		} else if (wrapper.getStatus() instanceof DatabaseStatus && DatabaseStatus.DISABLED.getCode() == wrapper.getStatus().getCode()) {
				return true;
		} else
			return false;
	}

	/**
	 * A new image is built on each call because a ZK component can have only one parent, so every
	 * row needs its own gear.
	 */
	protected Image getOptionImage() {
		Image gearImage = new Image();
		gearImage.setSclass("hand-on-mouseover");
		gearImage.setSrc(gearIconURL);
		return gearImage;
	}
}
