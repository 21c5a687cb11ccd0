package com.ixleria.sqlelements.ui.widgets;

import com.ixleria.common.rest.RestException;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.ui.components.BarChart;

import java.util.Map;
import java.util.TreeMap;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;

/**
 * Superclass containing common processing for the "Top 5" bar charts displayed on the active
 * instances dashboard and on the instance properties page.
 * 
 */
public abstract class DatabaseBarChartComposer extends SelectorComposer<Component> {
    /**
     * Applied to the chart on every draw that has data.
     */
    private static final String BAR_CHART_WIDTH = "100%";
    private static final long serialVersionUID = 1L;
    
    @Wire
    protected Div barChartContainerDiv;

    @Wire
    protected Label errorLabel;

    @Wire
    protected BarChart barChart;

    /**
     * A TreeMap keeps entries sorted by key, not by value, and a repeated key overwrites the
     * earlier value. A null key throws NullPointerException.
     */
    protected Map<String,Double> chartData = new TreeMap<String,Double>();
    
    /**
     * Subclasses fill chartData. It is always cleared just before this call, so only the entries
     * added here get drawn.
     */
    protected abstract void loadChartData() throws RestException;
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // charts are not supported in IE8 and earlier...
        Double ieVersion = Executions.getCurrent().getBrowser("ie");
        // getBrowser returns null for browsers other than IE. Detaching removes the component, so
        // no chart is drawn.
        if (ieVersion != null && ieVersion < 9) {
            // hide the chart
            comp.detach();
            return;
        }

        drawChart();
    }
    
    /**
     * Data is cleared and reloaded on each call, so refreshes do not pile up old entries. An empty
     * result hides the container. On RestException the error label is shown and the container's
     * visibility is left as it was.
     */
    protected void drawChart() {
        try {
            // make sure we remove any existing data from a previous draw
            chartData.clear();
            loadChartData();
            if (chartData != null && !chartData.isEmpty()) {
                barChart.setWidth(BAR_CHART_WIDTH);
                barChart.setShowZeroValues(false);
                barChart.setResizeHeightBasedOnDataSet(true);
                barChart.setChartData(chartData);
                barChartContainerDiv.setVisible(true);
            } else {
                barChartContainerDiv.setVisible(false);
            }
        } catch (RestException e) {
            final String errorMessage = ELFunctions.getMessage("Messages.error_occurred_loading_chart");
            errorLabel.setValue(errorMessage);
            errorLabel.setVisible(true);
        }
    }
    
    /**
     * Example: ("SRV1", "sales") gives "sales (SRV1)".
     */
    public static String getFormattedFullyQualifiedDatabaseName(String instanceName, String databaseName) {
        // include the instance name so that it's more clear what the database is when displaying more than 
        // one instance on the dashboard
        return databaseName + " (" + instanceName + ')';
    }
}
