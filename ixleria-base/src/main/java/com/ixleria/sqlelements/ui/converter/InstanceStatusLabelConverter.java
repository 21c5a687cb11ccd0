/*
 * Turns a bound DashboardInstance into a localized status label by using its status state as a
 * message key. Any other value gives an empty label.
 */
package com.ixleria.sqlelements.ui.converter;

import com.ixleria.common.Utility;
import com.ixleria.sqlelements.facade.DashboardInstance;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class InstanceStatusLabelConverter implements TypeConverter {

    @Override
    public Object coerceToBean(Object val, Component component) {
        return null; // not implemented since we don't need to convert to bean, only convert to component attributes
    }

    @Override
    public Object coerceToUi(Object val, Component component) {
        if (val != null) {
            if (val instanceof DashboardInstance) {
                DashboardInstance instance = (DashboardInstance) val;
                // The state string is passed as the message key with an empty argument array, so
                // the message must not need any parameters.
                return Utility.getMessage(instance.getStatus().getState(), new Object[]{});
            }
        }
        // Null and values that are not DashboardInstance objects both land here.
        return "";
    }
}
