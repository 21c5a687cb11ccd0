/*
 * Turns a filter count into display text for data binding. A positive Integer becomes its decimal
 * string; zero, negatives, null or any other type become an empty string. For example, 3 gives "3"
 * and 0 gives "".
 */
package com.ixleria.sqlelements.ui.components.filtering;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class FilterCountConverter implements TypeConverter {
    @Override
    public Object coerceToBean(Object value, Component component) {
        return null;
    }

    @Override
    public Object coerceToUi(Object value, Component component) {
        if (value != null && value instanceof Integer) {
            Integer filterCount = (Integer) value;
            if (filterCount <= 0) {
                return "";
            }
            return filterCount.toString();
        }
        return "";
    }
}
