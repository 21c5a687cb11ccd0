/*
 * Base ZK composer that draws a bar chart from a name-to-value map, which the subclass fills in
 * loadChartData. The TreeMap keeps the bars ordered by key. On compose it draws the chart unless
 * getBrowser("ie") reports a version below 9; getBrowser returns null for other browsers, and in
 * the below-9 case the component is detached instead. A REST failure leaves the chart with
 * whatever data was loaded and shows an error label.
 */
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

public abstract class DatabaseBarChartComposer extends SelectorComposer<Component> {
	private static final long serialVersionUID = 1L;
	private static final String BAR_CHART_WIDTH = "100%";
	@Wire protected Div barChartContainerDiv;
	@Wire protected Label errorLabel;
	@Wire protected BarChart barChart;
	
	protected Map<String, Double> chartData = new TreeMap<String, Double>();

	protected abstract void loadChartData() throws RestException;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		Double iEVersion = Executions.getCurrent().getBrowser("ie");
		if (iEVersion == null || iEVersion >= 9) {
			this.drawChart();
		}
		else{
			comp.detach();
		}
	}
	
	protected void drawChart() {
		try {
			this.chartData.clear();
			this.errorLabel.setVisible(false);
			this.loadChartData();
			// An empty result hides the container. The null check covers a subclass that replaces
			// chartData instead of filling it.
			if (chartData == null || chartData.isEmpty()){
				this.barChartContainerDiv.setVisible(false);
			}
			else{
			    barChart.setWidth(BAR_CHART_WIDTH);
				barChart.setShowZeroValues(false);
				barChart.setResizeHeightBasedOnDataSet(true);
				barChart.setChartData(this.chartData);
				this.barChartContainerDiv.setVisible(true);
			}
		} catch (RestException ex) {
			// On failure the container's visibility is left as it was, and the chart gets the
			// no-data message key along with the data gathered so far.
			barChart.setNoDataMessageKey("Messages.chart-has-no-data");
			barChart.setChartData(this.chartData);
			errorLabel.setValue(ELFunctions.getMessage("Messages.error_occurred_loading_chart"));
			this.errorLabel.setVisible(true);
		}
	}
	
	/**
	 * For example, database "sales" on instance "SRV1" gives "SRV1 (sales)".
	 */
	public static String getFormattedFullyQualifiedDatabaseName(String databaseName, String instanceName) {
		return instanceName + " (" + databaseName + ")";
	}
}
