/*
 * Converts a database row into the data size text shown in the grid for ZK data binding; the
 * conversion only flows toward the UI.
 */
package com.ixleria.sqlelements.ui.database;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.InstanceDetailsDatabase;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class DatabaseDataSizeLabelConverter implements TypeConverter {
    @Override
    public Object coerceToBean(Object value, Component component) {
        //Do nothing
        return null;
    }

    @Override
    public Object coerceToUi(Object value, Component component) {
        String result = "";
        // Any other value, null included, leaves the result as the empty string.
        if (value != null && value instanceof InstanceDetailsDatabase) {
            InstanceDetailsDatabase item = (InstanceDetailsDatabase)value;
            if(item.getInstanceEnabled() && item.getEnabled()) {
                // Uses the default locale with grouping and one decimal, so 12345.67 MB shows as
                // "12,345.7" in an English locale.
                result = String.format("%,.1f", item.getDataSizeMB());
            } else {
                result = ELFunctions.getLabel("Labels.n_a");
            }
        }
        return result;
    }
}
