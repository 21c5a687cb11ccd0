/*
 * Turns a bound Boolean into a localized on or off label. Null and non-Boolean values give an
 * empty string.
 */
package com.ixleria.sqlelements.ui.converter;

import com.ixleria.server.web.ELFunctions;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class OnOffBooleanLabelConverter implements TypeConverter {

    @Override
    public Object coerceToBean(Object val, Component component) {
        return null;
    }

    @Override
    public Object coerceToUi(Object val, Component component) {
        if (val != null) {
            if (val instanceof Boolean) {
                // The cast unboxes the Boolean; the null check above it keeps that from failing.
                boolean isTracked = (Boolean) val;
                return isTracked ? ELFunctions.getLabel("Messages.on") : ELFunctions.getLabel("Messages.off");
            }
        }
        return "";
    }
}
