/*
 * Builds the rows and column definitions for a BaseReport export of one list view's instances.
 * setDataMapForListInstance chooses the fields from the concrete view type and adds one ordered
 * map per instance to dataMap. getData and getColumns hand dataMap and columnPropertiesMap to the
 * base class. A firstRun flag is true only for the first instance, so column setup tied to it
 * happens once per call.
 */
package com.ixleria.sqlelements.ui.instances;

import ar.com.fdvs.dj.domain.constants.HorizontalAlign;

import com.ixleria.server.resourse.GetResource;
import com.ixleria.server.web.BaseReport;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.ui.components.ListInstance;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import mazz.i18n.LoggerFactory;

import org.apache.log4j.Logger;

public class InstanceViewReport extends BaseReport {

	protected static final mazz.i18n.Logger logger = LoggerFactory.getLogger(InstanceViewReport.class);
	protected static final Logger debug = Logger.getLogger(InstanceViewReport.class);


	/**
	 * Holds one insertion-ordered map per instance, so each row keeps the field order in which it
	 * was filled. Nothing here clears this list, so repeated calls to setDataMapForListInstance
	 * append rows.
	 */
	protected List<LinkedHashMap<String, Object>> dataMap = new ArrayList<LinkedHashMap<String, Object>>();
	/**
	 * Insertion-ordered, so report columns follow the order in which their keys were first put.
	 */
	protected LinkedHashMap<String, ColumnProperties> columnPropertiesMap = new LinkedHashMap<String, ColumnProperties>();
	
	public InstanceViewReport(String title, String summary, String footer) {
		super(title, summary, footer);
	}

	@Override
	protected List<LinkedHashMap<String, Object>> getData() {
		return this.dataMap;
	}

	@Override
	protected LinkedHashMap<String, ColumnProperties> getColumns() {
		return this.columnPropertiesMap;
	}

	@Override
	protected String getMessageWhenNoData() {
		// Returns a message key, not resolved text.
		return "Labels.no-instances-found";
	}

	public void setDataMapForListInstance(List<ListInstance> instances, BaseInstanceView baseInstanceView) {
		// iterate over a copy of the given list
		List<ListInstance> listInstance = new ArrayList<ListInstance>(instances);

		// Set to false after the first row, so only the first instance's calls carry true.
		boolean firstRun = true;
		for(ListInstance currentInstance : listInstance) {
			LinkedHashMap<String, Object> tempMap = new LinkedHashMap<String, Object>();

			// The view type selects the fields; a view of any other type still gets an empty row
			// map added below.
			if(baseInstanceView instanceof DiscoveredInstancesView) {

				addValidValueToMap(currentInstance.getName(), "INSTANCE_DASHBOARD_SQL_SERVER", "Labels.instance-dashboard-sql-server", tempMap, firstRun);
				// The status here is a fixed label for the whole view, not a value read from the
				// instance.
				addValidValueToMap(ELFunctions.getLabel("Labels.discovered"), "STATUS", "Labels.status", tempMap, firstRun);
				addValidValueToMap(currentInstance.getSqlVersion(), "VERSION", "Labels.version", tempMap, firstRun);
				addValidValueToMap(currentInstance.getSqlEdition(), "INSTANCE_DASHBOARD_EDITION", "Labels.instance-dashboard-edition", tempMap, firstRun);
				addValidValueToMap(currentInstance.getFirstDiscovered().toString(), "DISCOVERED", "Labels.discovered", tempMap, firstRun);

			} else if(baseInstanceView instanceof IgnoredInstancesView) {

				addValidValueToMap(currentInstance.getName(), "INSTANCE_DASHBOARD_SQL_SERVER", "Labels.instance-dashboard-sql-server", tempMap, firstRun);
				addValidValueToMap(ELFunctions.getLabel("Labels.ignored"), "STATUS", "Labels.status", tempMap, firstRun);
				addValidValueToMap(currentInstance.getSqlVersion(), "VERSION", "Labels.version", tempMap, firstRun);
				addValidValueToMap(currentInstance.getSqlEdition(), "INSTANCE_DASHBOARD_EDITION", "Labels.instance-dashboard-edition", tempMap, firstRun);
				addValidValueToMap(currentInstance.getFirstDiscovered().toString(), "DISCOVERED", "Labels.discovered", tempMap, firstRun);

			} else if(baseInstanceView instanceof ManagedInstancesView) {

				// The icon resource name is the status's icon URL plus ".png"; if no resource is
				// found, the row gets no stateImage entry.
				InputStream stateImage = GetResource.getResource(currentInstance.getStatus().getIconURL() + ".png");

				if(stateImage != null) {
					tempMap.put("stateImage", stateImage);

					// The image column (empty header, centered, fixed width) is registered only
					// when the first instance's image is found; if that lookup returns null, the
					// column is never registered in this call, even when later rows have images.
					if(firstRun) {
						ColumnProperties cp = new ColumnProperties("");
						cp.setHorizontalAlign(HorizontalAlign.CENTER);
						cp.setFixedWidth(true);
						getColumns().put("stateImage", cp);
					}
				}

				addValidValueToMap(currentInstance.getName(), "INSTANCE_DASHBOARD_SQL_SERVER", "Labels.instance-dashboard-sql-server", tempMap, firstRun);
				// The status text is the label for the instance's own state, unlike the fixed
				// labels in the discovered and ignored branches.
				addValidValueToMap(ELFunctions.getLabel(currentInstance.getStatus().getState()), "STATUS", "Labels.status", tempMap, firstRun);
				addValidValueToMap(currentInstance.getResponseTime(), "RESPONSE_TIME", "Labels.response-time", tempMap, firstRun, true);
				addValidValueToMap(currentInstance.getSqlVersion(), "VERSION", "Labels.version", tempMap, firstRun);
				addValidValueToMap(currentInstance.getSqlEdition(), "INSTANCE_DASHBOARD_EDITION", "Labels.instance-dashboard-edition", tempMap, firstRun);
				addValidValueToMap(currentInstance.getDatabaseCount(), "INSTANCE_DASHBOARD_NUM_DBS", "Labels.instance-dashboard-num-dbs", tempMap, firstRun, true);
				addValidValueToMap(currentInstance.getDatabaseSizeMb(), "INSTANCE_DASHBOARD_SIZEOF_DBS", "Labels.instance-dashboard-sizeof-dbs", tempMap, firstRun, true);
				addValidValueToMap(currentInstance.getOwner(), "OWNER", "Labels.owner", tempMap, firstRun, true);
				addValidValueToMap(currentInstance.getLocation(), "LOCATION", "Labels.location", tempMap, firstRun, true);
				addValidValueToMap(currentInstance.getClustered(), "CLUSTERED", "Labels.clustered", tempMap, firstRun, true);

			} else if(baseInstanceView instanceof LicenseInfoView) {

				// License rows have no status or state image fields.
				addValidValueToMap(currentInstance.getName(), "INSTANCE_DASHBOARD_SQL_SERVER", "Labels.instance-dashboard-sql-server", tempMap, firstRun);
				addValidValueToMap(currentInstance.getSqlVersion(), "VERSION", "Labels.version", tempMap, firstRun);
				addValidValueToMap(currentInstance.getSqlEdition(), "INSTANCE_DASHBOARD_EDITION", "Labels.instance-dashboard-edition", tempMap, firstRun);
				addValidValueToMap(currentInstance.getHostName(), "HOST_COMPUTER_NAME", "Labels.host", tempMap, firstRun);
				addValidValueToMap(currentInstance.getHostCpuName(), "CPU_NAME", "Labels.cpu-name", tempMap, firstRun);
				addValidValueToMap(currentInstance.getHostLogicalCores(), "LOGICAL_CPUS", "Labels.logical-cpus", tempMap, firstRun, true);
				addValidValueToMap(currentInstance.getHostPhysicalCores(), "PHYSICAL_CPUS", "Labels.physical-cpus", tempMap, firstRun, true);
				addValidValueToMap(currentInstance.getHostIsVirtual(), "IS_VIRTUAL", "Labels.virtual", tempMap, firstRun, true);

			}

			this.dataMap.add(tempMap);
			// Cleared only after the row is stored, so the whole first row is built with firstRun
			// true.
			firstRun = false;
		}
	}
}
