/*
 * Turns a DashboardInstance bound to the UI into the small icon URL for its status, and returns an
 * empty string for null or any other value.
 */
package com.ixleria.sqlelements.ui.dashboard;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.DashboardInstance;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class InstanceIconURLConverter implements TypeConverter {
    @Override
    public Object coerceToBean(Object value, Component component) {
        return null;
    }

    @Override
    public Object coerceToUi(Object value, Component component) {
        if(value != null && value instanceof DashboardInstance) {
            return ELFunctions.getImageURL(((DashboardInstance) value).getStatus().getIconURL(), "small");
        }
        return "";
    }
}
