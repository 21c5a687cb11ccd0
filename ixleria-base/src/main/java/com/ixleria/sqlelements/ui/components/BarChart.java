/*
 * Wraps a d3zk bar chart, a title and an error label from a ZUL template as one reusable
 * component. Setting the data or the y-axis label width redraws the chart. The redraw can drop
 * non-positive values, sorts the bars by value from largest to smallest, can size the height by
 * bar count, and falls back to a localized message when nothing is left or an error occurs. The
 * zero-value, value-format, height-resize and no-data-key settings do not redraw, so they take
 * effect only if set before the data.
 */
package com.ixleria.sqlelements.ui.components;

import com.ixleria.server.web.ELFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.zkoss.zk.ui.HtmlMacroComponent;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;

public class BarChart extends HtmlMacroComponent {
	private static final long serialVersionUID = 1L;
	private static final String DEFAULT_PLOT_MARGIN_LEFT = "33%";
	private static final int DEFAULT_BAR_HEIGHT = 25;

	@Wire
	private Div mc_containerDiv;

	@Wire
	private Label mc_titleLabel;

	/**
	 * When true, each redraw sets the chart height to 25px per displayed bar.
	 */
	private boolean resizeHeightBasedOnDataSet = false;

	@Wire
	private com.ixleria.web.d3zk.chart.BarChart<Double> mc_barChart;

	@Wire
	private Label mc_errorLabel;

	/**
	 * Starts empty, so a redraw before any data is set shows the no-data message.
	 */
	private Map<String, Double> chartData = new TreeMap<>();

	private boolean showZeroValues = true;

	private String noDataMessageKey = "Messages.chart-has-no-data";

	private String valueFormat = "";

	public BarChart() {
		super();
		this.setMacroURI("/components/barChart.zul");
		this.compose();
	}

	public String getWidth() {
		return this.mc_containerDiv.getWidth();
	}

	public void setWidth(String value) {
		this.mc_containerDiv.setWidth(value);
	}

	public String getHeight() {
		return this.mc_containerDiv.getHeight();
	}

	public void setHeight(String value) {
		this.mc_containerDiv.setHeight(value);
	}

	public String getTitle() {
		return this.mc_titleLabel.getValue();
	}

	public void setTitle(String value) {
		this.mc_titleLabel.setValue(value);
	}

	public boolean getResizeHeightBasedOnDataSet() {
		return resizeHeightBasedOnDataSet;
	}

	public void setResizeHeightBasedOnDataSet(boolean resizeHeightBasedOnDataSet) {
		this.resizeHeightBasedOnDataSet = resizeHeightBasedOnDataSet;
	}

	public Map<String, Double> getChartData() {
		return chartData;
	}

	/**
	 * Keeps the caller's map and redraws immediately. A null map fails inside the redraw's try and
	 * shows the loading-error message.
	 */
	public void setChartData(Map<String, Double> chartData) {
		this.chartData = chartData;
		updateBarChart();
	}

	public void setAnimationLength(int value) {
		this.mc_barChart.setAnimationLength(value);
	}

	public void setAnimationDelay(int value) {
		this.mc_barChart.setAnimationDelay(value);
	}

	public String getYAxisLabelWidth() {
		return this.mc_barChart.getPlotMarginLeft();
	}

	/**
	 * Redraws so the new margin applies to the current data.
	 */
	public void setYAxisLabelWidth(String value) {
		this.mc_barChart.setPlotMarginLeft(value);
		updateBarChart();
	}

	public boolean getShowZeroValues() {
		return showZeroValues;
	}

	/**
	 * Only read at the next redraw.
	 */
	public void setShowZeroValues(boolean showZeroValues) {
		this.showZeroValues = showZeroValues;
	}

	public String getNoDataMessageKey() {
		return noDataMessageKey;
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

	private void updateBarChart() {
		try {
			if (!chartData.isEmpty()) {
				Map<String, Double> data;

				if (showZeroValues) {
					data = chartData;
				} else {
					Map<String, Double> nonZeroElements = new TreeMap<>();

					for (Entry<String, Double> entry : chartData.entrySet()) {
						// Keeps only values greater than zero, so negative values are dropped as
						// well as zeros.
						if(entry.getValue() > 0) {
							nonZeroElements.put(entry.getKey(), entry.getValue());
						}
					}

					data = nonZeroElements;
				}

				if (!data.isEmpty()) {
					if (resizeHeightBasedOnDataSet) {
						// For example, 4 bars give "100px".
						mc_barChart.setHeight(DEFAULT_BAR_HEIGHT * data.size() + "px");
					}

					Map<String, Double> sortedData = sortMapByValue(data);

					// Only an empty margin is replaced with the 33% default, so a width set
					// through setYAxisLabelWidth is kept.
					if (mc_barChart.getPlotMarginLeft().isEmpty()) {
						mc_barChart.setPlotMarginLeft(DEFAULT_PLOT_MARGIN_LEFT);
					}

					mc_barChart.setValueFormat(valueFormat);
					mc_barChart.setSeries(sortedData);
					mc_errorLabel.setVisible(false);
					mc_barChart.setVisible(true);
				} else {
					// Reached when filtering removed every entry, for example when all values are
					// zero.
					showError(noDataMessageKey);
				}
			} else {
				showError(noDataMessageKey);
			}
		} catch (Exception e) {
			// Any failure while preparing or passing the series hides the chart behind a generic
			// error message.
			showError("Messages.error_occurred_loading_chart");
		}
	}

	private void showError(String messageKey) {
		mc_errorLabel.setValue(ELFunctions.getMessage(messageKey));
		mc_barChart.setVisible(false);
		mc_errorLabel.setVisible(true);
	}

	/**
	 * Sorts entries by value from largest to smallest into a LinkedHashMap that keeps that order.
	 * The sort is stable, so ties keep the source order; with a TreeMap source, {a=1, b=3, c=3}
	 * becomes b, c, a.
	 */
	private Map<String, Double> sortMapByValue(Map<String, Double> toSort) {
		List<Entry<String, Double>> entries = new ArrayList<>(toSort.entrySet());

		Collections.sort(entries, new Comparator<Entry<String, Double>>() {
			public int compare(Entry<String, Double> a, Entry<String, Double> b) {
				return b.getValue().compareTo(a.getValue());
			}
		});

		Map<String, Double> ans = new LinkedHashMap<String, Double>();

		for (Entry<String, Double> entry : entries) {
			ans.put(entry.getKey(), entry.getValue());
		}
		return ans;
	}
}
