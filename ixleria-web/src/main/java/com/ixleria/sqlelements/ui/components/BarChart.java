/*
 * Macro component wrapping a d3zk bar chart with a title and an error label, composed from
 * /components/barChart.zul. Width, height and title pass straight through to the wired container
 * and title label. Setting chart data or the y-axis label width rebuilds the series. During a
 * rebuild, entries that are not positive are optionally dropped, the rest are sorted by descending
 * value and handed to the inner chart, and an empty set or any exception replaces the chart with a
 * localized message. showZeroValues, valueFormat and resizeHeightBasedOnDataSet do not trigger a
 * rebuild, so they must be set before the data.
 */
package com.ixleria.sqlelements.ui.components;

import com.ixleria.server.web.ELFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.zkoss.zk.ui.HtmlMacroComponent;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;

public class BarChart extends HtmlMacroComponent {
    private static final long serialVersionUID = 1L;
    /**
     * Applied only when the inner chart has no left margin of its own.
     */
    private static final String DEFAULT_PLOT_MARGIN_LEFT = "33%";
    /**
     * Pixels per bar when the height follows the size of the data set.
     */
    private static final int DEFAULT_BAR_HEIGHT = 25;

    @Wire
    private Div mc_containerDiv;
    
    // Title
    @Wire
    private Label mc_titleLabel;
    
    @Wire
    private com.ixleria.web.d3zk.chart.BarChart<Double> mc_barChart;
    
    @Wire
    private Label mc_errorLabel;
    
    /**
     * Starts empty and key-sorted; setChartData replaces this reference with the caller's map.
     */
    private Map<String,Double> chartData = new TreeMap<String,Double>();
    
    private boolean showZeroValues = true;
    
    private String noDataMessageKey = "Messages.chart-has-no-data";

    /**
     * Passed unchanged to the inner chart on each rebuild.
     */
    private String valueFormat = "";
    
    public String getWidth() {
        return this.mc_containerDiv.getWidth();
    }
    
    @Override
    public void setWidth(String width) {
        this.mc_containerDiv.setWidth(width);
    }
    
    public String getHeight() {
        return this.mc_containerDiv.getHeight();
    }
    
    @Override
    public void setHeight(String height) {
        this.mc_containerDiv.setHeight(height);
    }
    
    public String getTitle() {
        return this.mc_titleLabel.getValue();
    }
    
    public void setTitle(String title) {
        this.mc_titleLabel.setValue(title);
    }

    private boolean resizeHeightBasedOnDataSet=false;
    
    public boolean getResizeHeightBasedOnDataSet() {
        return resizeHeightBasedOnDataSet;
    }
    
    public void setResizeHeightBasedOnDataSet(boolean resizeHeightBasedOnDataSet) {
        this.resizeHeightBasedOnDataSet = resizeHeightBasedOnDataSet;
    }

    public Map<String,Double> getChartData() {
        return chartData;
    }
    
    /**
     * A null map makes isEmpty throw inside updateBarChart, which is caught and shows the
     * loading-error message.
     */
    public void setChartData(Map<String,Double> chartData) {
        this.chartData = chartData;
        updateBarChart();
    }
    
    public void setAnimationLength(int animationLength) {
        mc_barChart.setAnimationLength(animationLength);
    }
    
    public void setAnimationDelay(int animationDelay) {
        mc_barChart.setAnimationDelay(animationDelay);
    }
    
    public String getYAxisLabelWidth() {
        return mc_barChart.getPlotMarginLeft();
    }
    
    /**
     * A margin set here is kept on rebuild, and only an empty one falls back to the default.
     */
    public void setYAxisLabelWidth(String width) {
        mc_barChart.setPlotMarginLeft(width);
        updateBarChart();
    }
    
    public boolean getShowZeroValues() {
        return this.showZeroValues;
    }
    
    /**
     * Takes effect only at the next setChartData or setYAxisLabelWidth call.
     */
    public void setShowZeroValues(boolean showZeroValues) {
        this.showZeroValues = showZeroValues;
    }
    
    public String getNoDataMessageKey() {
        return this.noDataMessageKey;
    }
    
    public void setNoDataMessageKey(String noDataMessageKey) {
        this.noDataMessageKey = noDataMessageKey;
    }

    public String getValueFormat() {
        return valueFormat;
    }

    public void setValueFormat(String valueFormat) {
        this.valueFormat = valueFormat;
    }

    /**
     * compose must run after setMacroURI so the wired fields exist before any setter uses them.
     */
    public BarChart() {
        
        this.setMacroURI("/components/barChart.zul");
        
        compose();
    }
    
    private void updateBarChart() {
        try {
            if (!this.chartData.isEmpty()) {
                
                Map<String,Double> valueData;
                // The unfiltered branch uses the caller's map directly. The filtered branch builds
                // a new map with strictly positive values only, e.g. {a=0, b=3, c=-1} becomes
                // {b=3}.
                if (this.showZeroValues) {
                    valueData = this.chartData;
                    }
                else {
                    valueData = new TreeMap<String,Double>();
                    for (Map.Entry<String,Double> entry: this.chartData.entrySet()) {
                        if (entry.getValue() > 0) valueData.put(entry.getKey(), entry.getValue());
                    }
                }
                
                if (!valueData.isEmpty()) {
                    
                    if (this.resizeHeightBasedOnDataSet) {
                        // Height grows linearly with the bar count, e.g. 4 bars give 25 * 4 =
                        // 100px.
                        this.mc_barChart.setHeight(BarChart.DEFAULT_BAR_HEIGHT * valueData.size() + "px");
                    }
                    
                    Map<String,Double> sortedValueData = sortMapByValue(valueData);
                    
                    if (this.mc_barChart.getPlotMarginLeft().isEmpty()) {
                        this.mc_barChart.setPlotMarginLeft(BarChart.DEFAULT_PLOT_MARGIN_LEFT);
                    }

                    this.mc_barChart.setValueFormat(this.valueFormat);
                    this.mc_barChart.setSeries(sortedValueData);

                    // Hides any earlier error so the chart replaces a previous message.
                    this.mc_errorLabel.setVisible(false);
                    this.mc_barChart.setVisible(true);    
                } else {
                    showError(this.getNoDataMessageKey());
                }
            }
            else {
                
                // Empty input shows the configured no-data message instead of an empty chart.
                showError(this.getNoDataMessageKey());
            }
        }
        catch (Exception e) {
            // Any failure, such as a null value reaching a comparison, ends here with a generic
            // message.
            showError("Messages.error_occurred_loading_chart");
        }
    }
    
    /**
     * Resolves the key through ELFunctions.getMessage before display, then hides the chart.
     */
    private void showError(String errorMessageKey) {
        this.mc_errorLabel.setValue(ELFunctions.getMessage(errorMessageKey));
        this.mc_barChart.setVisible(false);
        this.mc_errorLabel.setVisible(true);
    }
    
    /**
     * Sorts entries by descending value and copies them into a LinkedHashMap so the inner chart
     * receives that order, e.g. {a=1, b=5, c=3} becomes b, c, a. Collections.sort is stable, so
     * equal values keep the input map's iteration order.
     */
    private Map<String, Double> sortMapByValue(Map<String, Double> map) {
        List<Map.Entry<String, Double>> entries = new ArrayList<Map.Entry<String, Double>>(map.entrySet());
        
        Collections.sort(entries, new Comparator<Map.Entry<String, Double>>() {
            public int compare(Map.Entry<String, Double> a, Map.Entry<String, Double> b) {
                return b.getValue().compareTo(a.getValue());
            }
        });
        
        Map<String, Double> sortedMap = new LinkedHashMap<String, Double>();
        for (Map.Entry<String, Double> entry : entries) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        
        return sortedMap;
    }

}
