package com.ixleria.sqlelements.ui.widgets;

import com.ixleria.server.web.ELFunctions;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

/**
 * ZK-compatible type converter that converts a boolean value into the label for the show/hide health checks
 * toggle. DOES NOT support reverse conversion.
 */
public class ShowHideHealthChecksLabelConverter implements TypeConverter {

    @Override
    public Object coerceToBean(Object ui, Component component) {
        // Reverse conversion is unsupported, so the bound bean always receives null.
        return null;
    }

    @Override
    public Object coerceToUi(Object value, Component component) {
        // Null or non-Boolean values produce an empty label instead of an error.
        if (value != null && value instanceof Boolean) {
            boolean hide = (Boolean) value;

            return ELFunctions.getLabel(hide ? "Labels.hide-health-checks" : "Messages.show-health-checks");
        } else {
            return "";
        }
    }
}
