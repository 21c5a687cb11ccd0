/*
 * One-way ZK converter that turns a Boolean into the localized hide-details label when true or the
 * show-details label when false.
 */
package com.ixleria.sqlelements.ui.widgets;

import com.ixleria.server.web.ELFunctions;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class ActionItemShowHideDetailsLabelConverter
    implements TypeConverter {

    @Override
    public Object coerceToBean(Object uiValue, Component comp) {
        return null;
    }

    @Override
    public Object coerceToUi(Object beanValue, Component comp) {
        // A null or non-Boolean bean value produces an empty string, and coerceToBean writes
        // nothing back.
        if (beanValue != null && beanValue instanceof Boolean) {
            return ELFunctions.getLabel(((Boolean) beanValue).booleanValue() ? "Labels.hide-details" : "Labels.show-details");
        } else {
            return "";
        }
    }

}
