/*
 * Turns a bound DashboardInstance into its total database size string in MB for the UI, shows
 * anything else or null as empty text, and returns null from coerceToBean, so the binding only
 * flows one way.
 */
package com.ixleria.sqlelements.ui.dashboard;

import com.ixleria.sqlelements.facade.DashboardInstance;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class InstanceTotalDatabaseSizeLabelConverter implements TypeConverter {
    @Override
    public Object coerceToBean(Object val, Component comp) {
        return null;
    }

    @Override
    public Object coerceToUi(Object val, Component comp) {
        if (val != null && val instanceof DashboardInstance) {
            return ((DashboardInstance) val).getTotalDatabaseSizeMbString();
        }
        return "";
    }
}
