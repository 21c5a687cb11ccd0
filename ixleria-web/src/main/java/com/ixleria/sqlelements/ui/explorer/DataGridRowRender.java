/*
 * Renders each explorer query result as one ZK grid row. The row holds a status icon, then a
 * nested borderless grid with an optional drill link, a name link or plain label, and an optional
 * gear icon, then one formatted label for each non-null metric. Clicks either call back into the
 * result wrapper (filtering, action popup) or open instance details or a database details dialog.
 * The fields hideDetails and optionImage are reset and then read within a single render call, so
 * rows are expected to render one at a time on this renderer.
 */
package com.ixleria.sqlelements.ui.explorer;

import com.ixleria.common.DatabaseStatus;
import com.ixleria.common.InstanceStatus;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.SQLelementsQueryFacade.GroupBy;
import com.ixleria.sqlelements.ui.explorer.ExplorerView.ElementsQueryResultUIWrapper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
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

/**
 * The renderer is typed on Object, so render checks the runtime type of each item before using it.
 */
public class DataGridRowRender implements RowRenderer<Object> {

    public static final String INSTANCE_COLUMN_WIDTH = "300px";
    /**
     * Besides its name, this width is also applied to the gear-icon column of the nested grid.
     */
    public static final String STATUS_ICON_COLUMN_WIDTH = "50px";
    public static final String INSTANCE_DRILL_ICON_WIDTH = "30px";
    /**
     * This image is set on the drill link, so drillable rows show a chevron instead of text.
     */
    public static final String FILTER_ICON = "/images/chevron-down-16x16.png";

    /**
     * This holds the gear icon for the current row. It stays null unless the row has details and
     * is grouped by INSTANCE or DATABASE, and the null check later decides whether the option
     * column is added.
     */
    protected Image optionImage = null;
    /**
     * The URL is resolved once when the class loads and is shared by every gear icon.
     */
    protected static final String gearIconURL = ELFunctions.getImageURL("gray-gear", "small");
    /**
     * This is computed per row by getHideDetails and read by appendLabel when it formats every
     * metric cell.
     */
    boolean hideDetails = false;

    /**
     * Render a row in the query grid results.
     */
    @Override
    public void render(Row row, final Object data, int index) throws Exception {
        // Null or foreign items leave the row with no cells at all.
        if(data == null){
            return;
        }

        if (!(data instanceof ElementsQueryResultUIWrapper)) {
            return;
        }

        final ElementsQueryResultUIWrapper result = (ElementsQueryResultUIWrapper) data;

        hideDetails = getHideDetails(result);
        // The icon is cleared so that a gear icon from the previously rendered row is never
        // reused.
        optionImage = null;

        // The status icon cell appears only when availability is set; its image and tooltip both
        // come from the status.
        if (result != null && result.getAvailability() != null) {
            Image statusImage = new Image();
            statusImage.setSrc(ELFunctions.getImageURL(result.getStatus().getIconURL(), "small"));
            statusImage.setTooltiptext(ELFunctions.getLabel(result.getStatus().getState()));
            row.appendChild(statusImage);

        }

        // Without a name the whole nested name grid is skipped, so the row has one fewer cell.
        if (result.getName() != null) {
            A drillLink = new A();
            if (result.isDrillable()) {
                GroupBy mainEntry = result.getMainEntry();
                // An INSTANCE row drills down to its databases; every other grouping drills down
                // to instances.
                switch (mainEntry) {
                    case INSTANCE:
                        drillLink.setTooltiptext(ELFunctions.getLabel("Labels.view-databases"));
                        break;
                    default:
                        drillLink.setTooltiptext(ELFunctions.getLabel("Labels.view-instances"));
                }

                drillLink.setImage(DataGridRowRender.FILTER_ICON);
                drillLink.setStyle("text-decoration: none;");

                drillLink.addEventListener("onClick", new EventListener<Event>() {
                    @Override
                    public void onEvent(final Event event) throws Exception {
                        // The grouping is read again at click time, and the wrapper is asked to
                        // refilter the screen by this row's name.
                        GroupBy entry = result.getMainEntry();
                        result.onUpdateScreenByFilter(entry, result.getName());
                    }
                });
            }

            A nameLink = new A();
            if (result.hasDetails()) {
                GroupBy mainEntry = result.getMainEntry();

                // An empty name is shown, both as label and tooltip, as the localized "not
                // specified" text.
                if (result.getName().isEmpty()) {
                    nameLink.setLabel(ELFunctions.getLabel("Labels.not-specified"));
                    nameLink.setTooltiptext(ELFunctions.getLabel("Labels.not-specified"));
                } else {
                    nameLink.setLabel(result.getName());
                    nameLink.setTooltiptext(result.getName());
                }

                nameLink.setSclass("link-no-size");

                // Groupings other than INSTANCE and DATABASE get no click handler and no gear
                // icon, so their name link stays inert.
                switch (mainEntry) {
                    case INSTANCE:
                        nameLink.addEventListener("onClick", new EventListener<Event>() {
                            @Override
                            public void onEvent(final Event event) throws Exception {
                                // Nothing happens when no instance ID is present; otherwise the
                                // browser navigates to the details page with the ID as a query
                                // parameter.
                                if(result.getInstanceID() == null){
                                    return;
                                }
                                Executions.sendRedirect("instanceDetails.zul?id=" + result.getInstanceID());
                            }
                        });

                        optionImage = getOptionImage();
                        optionImage.addEventListener(Events.ON_CLICK, new EventListener<Event>() {
                            @Override
                            public void onEvent(Event event) throws Exception {
                                result.onDoActionPopup(event, result.getInstanceID(), GroupBy.INSTANCE, result.getStatus());
                            }
                        });
                        break;
                    case DATABASE:
                        nameLink.addEventListener("onClick", new EventListener<Event>() {
                            @Override
                            public void onEvent(final Event event) throws Exception {
                                // We verify if the current Desktop doesn't have already a Details Dialog in execution.
                                if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "databaseDetailsDialog") != null) {
                                    return;
                                }
                                // The database ID reaches the dialog page through the argument map
                                // of createComponents.
                                Map params = new HashMap();
                                params.put("databaseId", result.getId());

                                Window databaseDetailsDialog = ((Window) Executions.createComponents("/databaseDetails/databaseDetailsDialog.zul", null, params));
                                databaseDetailsDialog.doHighlighted();
                            }
                        });
                        optionImage = getOptionImage();
                        optionImage.addEventListener(Events.ON_CLICK, new EventListener<Event>() {
                            @Override
                            public void onEvent(Event event) throws Exception {
                                result.onDoActionPopup(event, result.getId(), GroupBy.DATABASE, result.getStatus());
                            }
                        });
                        break;

                }
            }

            // Layout of the nested grid: the drill column is always appended first, and linkColumn
            // is added only for drillable rows. In a row that isn't drillable, the name cell
            // therefore falls in the first column, which has no fixed width or alignment.
            Grid grid = new Grid();
            grid.setSclass("ixleria-invisible-grid");
            grid.appendChild(new Columns());

            Column linkColumn = new Column();
            Column drillColumn = new Column();
            Column optionColumn = new Column();

            linkColumn.setAlign("left");

            grid.getColumns().appendChild(drillColumn);

            if (result.isDrillable()) {
                drillColumn.setAlign("left");
                drillColumn.setWidth(DataGridRowRender.INSTANCE_DRILL_ICON_WIDTH);
                grid.getColumns().appendChild(linkColumn);
            }

            grid.appendChild(new Rows());

            Row gridRow = new Row();

            if (result.isDrillable()) {
                gridRow.appendChild(drillLink);
            }
            if (result.hasDetails()) {
                gridRow.appendChild(nameLink);
            } else {
                // This is the same empty-name rule as for the link, applied to a plain label when
                // the row has no details.
                gridRow.appendChild(new Label(result.getName().isEmpty() ? ELFunctions.getLabel("Labels.not-specified") : result.getName()));
            }  if (optionImage != null) {
                optionColumn.setAlign("center");
                optionColumn.setWidth(DataGridRowRender.STATUS_ICON_COLUMN_WIDTH);
                grid.getColumns().appendChild(optionColumn);
                gridRow.appendChild(optionImage);
           }

            grid.getRows().appendChild(gridRow);

            row.appendChild(grid);

        }
        // The state string serves both as the label key and as its parameter, so the localized
        // text for the state is shown.
        if (result.getStatus() != null) {
            appendLabel(result.getStatus().getState(), result.getStatus().getState(), row);
        }
        // Response time goes through the milliseconds pattern. A value of 0 becomes "less than one
        // millisecond" unless the row hides details, in which case it becomes N/A.
        appendLabel(result.getResponseTime(), "Labels.mili-seconds", row);
        // Each null metric is skipped, so the number and order of cells depend on which values the
        // wrapper fills for its grouping.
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

    protected void appendLabel(Object value, String labelKey, Row row) {
        if (value == null) {
            return;
        }

        Label label = new Label(getLabelString(value, labelKey, hideDetails));
        // The tooltip repeats the displayed text, so a value that is cut off in a narrow cell can
        // still be read.
        label.setTooltiptext(label.getValue());
        row.appendChild(label);
    }

    /**
     * Strings are trimmed, Longs get grouping separators (1234567 becomes "1,234,567" in the
     * default locale), Floats keep one decimal (1234.56 becomes "1,234.6"), and any other type
     * uses toString. Returns null for a null value.
     */
    public static String getLabelString(Object value, String labelKey, boolean hide) {

        if (value == null) {
            return null;
        }
        String text;
        if (value instanceof String) {
            text = ((String) value).trim();
        } else if (value instanceof Long) {
            text = String.format("%,d", value);
        } else if (value instanceof Float) {
            text = String.format("%,.1f", value);
        } else {
            text = value.toString();
        }

        String label;

        // The hide check runs on the formatted text. A Long -1 gives "-1" and a Float 0 gives
        // "0.0", so both become N/A, while a Long 1000 gives "1,000" and is kept. This branch is
        // checked before the milliseconds rule.
        if (hide && (text.isEmpty() || text.equals("-1") || text.equals("-1.0") || text.equals("0") || text.equals("0.0"))) {
            label = ELFunctions.getLabel("Labels.n_a");
        } else if ("Labels.mili-seconds".equals(labelKey) && text.equals("0")) {
            label = ELFunctions.getLabel("Labels.less-than-one-mili-seconds");
        } else {
            // When a key is given, the text is inserted as the parameter of that localized
            // pattern; without a key the text is shown as is.
            label = labelKey != null ? ELFunctions.getLabelWithParams(labelKey, text) : text;
        }
        return label;
    }

    /**
     * Determine which rows may have a value of -1, because the instance or database with a particular status cannot provide the correct value.
     */
    public static boolean getHideDetails(ElementsQueryResultUIWrapper wrapper) {
        // An instance status outside these eight codes (connected, licensed, slow, and the
        // connection, timeout or authentication failures) marks the row as hidden.
        if (wrapper.getStatus() instanceof InstanceStatus
                && InstanceStatus.CONNECTED.getCode() != wrapper.getStatus().getCode()
                && InstanceStatus.LICENSED.getCode() != wrapper.getStatus().getCode()
                && InstanceStatus.SLOW.getCode() != wrapper.getStatus().getCode()
                && InstanceStatus.CONNECTION_FAILED.getCode() != wrapper.getStatus().getCode()
                && InstanceStatus.CONNECTION_TIMEOUT.getCode() != wrapper.getStatus().getCode()
                && InstanceStatus.SERVER_CONNECTION_FAILED.getCode() != wrapper.getStatus().getCode()
                && InstanceStatus.SERVER_CONNECTION_TIMEOUT.getCode() != wrapper.getStatus().getCode()
                && InstanceStatus.AUTHENTICATION_FAILURE.getCode() != wrapper.getStatus().getCode()) {
            return true;
        } else if (wrapper.getStatus() instanceof DatabaseStatus && DatabaseStatus.DISABLED.getCode() == wrapper.getStatus().getCode()) {
            return true;
        } else if ((GroupBy.OWNER.equals(wrapper.getMainEntry()) || GroupBy.TAG.equals(wrapper.getMainEntry())
                || GroupBy.LOCATION.equals(wrapper.getMainEntry()) || GroupBy.VERSION.equals(wrapper.getMainEntry()))
                && wrapper.getDatabaseCount().longValue() == 0 && wrapper.getTotalDataSize().floatValue() == 0.0 && wrapper.getTotalLogSize().floatValue() == 0.0) {
            return true;
        }
        return false;
    }

    protected Image getOptionImage(){
        // A new image is built on each call, so every row owns its icon and its click listener.
        Image image = new Image();
        image.setSclass("hand-on-mouseover");
        image.setSrc(gearIconURL);
        return image;
    }

}
