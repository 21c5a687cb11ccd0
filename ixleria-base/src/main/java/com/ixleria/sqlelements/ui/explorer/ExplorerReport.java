package com.ixleria.sqlelements.ui.explorer;

import ar.com.fdvs.dj.domain.constants.HorizontalAlign;

import com.ixleria.server.resourse.GetResource;
import com.ixleria.server.web.BaseReport;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.SQLelementsQueryFacade;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mazz.i18n.LoggerFactory;

import org.apache.log4j.Logger;
import org.zkoss.zul.ListModelList;

/**
 * Explorer report utility class.
 * <p>
 * It is concrete class implementation of abstract BaseReport ("DynamicJasper" implementation)
 * and it is responsible to prepare data and columns properties for Report
 * 
 *
 */
public class ExplorerReport extends BaseReport {
	protected static final mazz.i18n.Logger logger = LoggerFactory.getLogger(ExplorerReport.class);
	protected static final Logger debug = Logger.getLogger(ExplorerReport.class);

	protected List<LinkedHashMap<String, Object>> dataMap = new ArrayList<LinkedHashMap<String, Object>>();
	protected LinkedHashMap<String, ColumnProperties> columnPropertiesMap = new LinkedHashMap<String, ColumnProperties>();

	public ExplorerReport(String imageName, String reportTitle, String reportDateStamp) {
		super(imageName, reportTitle, reportDateStamp);
	}

	@Override
	protected List<LinkedHashMap<String, Object>> getData() {
		return dataMap;
	}

	@Override
	protected LinkedHashMap<String, ColumnProperties> getColumns() {
		return columnPropertiesMap;
	}

	/**
	 * Populate Report data grid with data.
	 * 
	 * Use table model data to populate data grid. Add data to Maps and add that maps to Data List
	 * 
	 * @param model rows shown in the explorer grid
	 * @param groupBy grouping that decides the header of the name column
	 */
	public void setDataMap(ListModelList<ExplorerView.ElementsQueryResultUIWrapper> model, SQLelementsQueryFacade.GroupBy groupBy) {
		boolean firstItem = true;
        for (ExplorerView.ElementsQueryResultUIWrapper item : model) {
			final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			final boolean hideDetails = DataGridRowRender.getHideDetails(item);
            
            //get status image
            if (item != null && item.getAvailability() != null) {
                InputStream image = GetResource.getResource(item.getStatus().getIconURL() + ".png");
                if (image != null) {
                	map.put("stateImage", image);

					if (firstItem) {
						ColumnProperties columnProperties = new ColumnProperties("");
						columnProperties.setHorizontalAlign(HorizontalAlign.CENTER);
						columnProperties.setFixedWidth(true);
						getColumns().put("stateImage", columnProperties);
					}
                }
            }

            // get name or instance group/database name
            if (item.getName() != null) {
                String name;
                if (!item.getName().isEmpty() && !item.getName().trim().isEmpty()) {
                    name = item.getName();
                } else {
                    name = ELFunctions.getLabel("Labels.not-specified");
                }

				map.put("name", name);

				if (firstItem) {
					ColumnProperties columnProperties = new ColumnProperties(groupBy.getI18nKey());

					if (SQLelementsQueryFacade.GroupBy.INSTANCE.equals(groupBy)) {
						columnProperties = new ColumnProperties("Labels.instance-name");
					} else if (SQLelementsQueryFacade.GroupBy.DATABASE.equals(groupBy)) {
						columnProperties = new ColumnProperties("Labels.database-name");
					}

					columnProperties.setHorizontalAlign(HorizontalAlign.LEFT);
					getColumns().put("name", columnProperties);
				}
            }

            //get status state
			if (item.getStatus() != null) {
				String status = DataGridRowRender.getLabelString(item.getStatus().getState(), item.getStatus().getState(), hideDetails);
				addValidValueToMap(status, ExplorerView.GridHeaders.STATUS, map, firstItem);
			}

            //get response time
			String responseTime = DataGridRowRender.getLabelString(item.getResponseTime(), "Labels.mili-seconds", hideDetails);
			addValidValueToMap(responseTime, ExplorerView.GridHeaders.RESPONSE_TIME, map, firstItem);

            //get instance count
            String instanceCount = DataGridRowRender.getLabelString(item.getInstanceCount(), null, hideDetails);
			addValidValueToMap(instanceCount, ExplorerView.GridHeaders.INSTANCES, map, firstItem);

            //get instance version
            String serverVersion = DataGridRowRender.getLabelString(item.getVersionFriendlyName(), null, hideDetails);
			addValidValueToMap(serverVersion, ExplorerView.GridHeaders.SERVER_VERSION, map, firstItem);

            //get instance database count
            String databaseCount = DataGridRowRender.getLabelString(item.getDatabaseCount(), null, hideDetails);
			addValidValueToMap(databaseCount, ExplorerView.GridHeaders.DATABASES, map, firstItem);

            //get instance name
            String instanceName = DataGridRowRender.getLabelString(item.getInstanceName(), null, hideDetails);
			addValidValueToMap(instanceName, ExplorerView.GridHeaders.INSTANCE_NAME_COLUMN, map, firstItem);

            //get db overall size
            String dbSize = DataGridRowRender.getLabelString(item.getDatabaseSize(), null, hideDetails);
			addValidValueToMap(dbSize, ExplorerView.GridHeaders.DB_SIZE, map, firstItem);

            //get db data size
            String dataSize = DataGridRowRender.getLabelString(item.getDataSize(), null, hideDetails);
			addValidValueToMap(dataSize, ExplorerView.GridHeaders.DATA_SIZE, map, firstItem);

            //get db log size
            String logSize = DataGridRowRender.getLabelString(item.getLogSize(), null, hideDetails);
			addValidValueToMap(logSize, ExplorerView.GridHeaders.LOG_SIZE, map, firstItem);

            //get total db size
			String totalDBSize = DataGridRowRender.getLabelString(item.getTotalDatabaseSize(), null, hideDetails);
			addValidValueToMap(totalDBSize, ExplorerView.GridHeaders.TOTAL_DB_SIZE, map, firstItem);

            //get Total data size
            String totalDataSize = DataGridRowRender.getLabelString(item.getTotalDataSize(), null, hideDetails);
			addValidValueToMap(totalDataSize, ExplorerView.GridHeaders.TOTAL_DATA_SIZE, map, firstItem);

            //get Total log size
            String totalLogSize = DataGridRowRender.getLabelString(item.getTotalLogSize(), null, hideDetails);
			addValidValueToMap(totalLogSize, ExplorerView.GridHeaders.TOTAL_LOG_SIZE, map, firstItem);

            //get Transactions/second
            String transactionsPerSec = DataGridRowRender.getLabelString(item.getTransactionsPerSec(), null,
                hideDetails);
			addValidValueToMap(transactionsPerSec, ExplorerView.GridHeaders.ACTIVITY_PER_SEC, map, firstItem);

            //get Total Transactions
            String totalTransactions = DataGridRowRender.getLabelString(item.getTotalTransactions(), null,
                hideDetails);
            addValidValueToMap(totalTransactions, ExplorerView.GridHeaders.ACTIVITY_TRANSACTIONS, map, firstItem);

            dataMap.add(map);
			firstItem = false;
        }
	}

	/**
	 * Add valid value to data map.
	 *
	 * validId: Id that will pull back on get or get you access to value from map
	 * map: Data map that will contains data
	 * firstItem: do you need to create colum for first item
	 */
	protected void addValidValueToMap(Object value, ExplorerView.GridHeaders validId, Map<String, Object> map, boolean firstItem) {
		addValidValueToMap(value, validId.toString(), validId.getI18NString(), map, firstItem);
	}
}
