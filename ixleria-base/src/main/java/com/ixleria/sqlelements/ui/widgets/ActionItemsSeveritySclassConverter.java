/*
 * One-way ZK converter that maps an Integer severity code of 1, 2 or 3 to a CSS style class name.
 * coerceToBean returns null.
 */
package com.ixleria.sqlelements.ui.widgets;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class ActionItemsSeveritySclassConverter
    implements TypeConverter {

    public static final String CRITICAL_SCLASS = "action-item-severity-critical";
    public static final String WARNING_SCLASS = "action-item-severity-warning";
    public static final String INFORMATIONAL_SCLASS = "action-item-severity-informational";

    @Override
    public Object coerceToBean(Object uiValue, Component comp) {
        return null;
    }

    @Override
    public Object coerceToUi(Object beanValue, Component comp) {
        if (beanValue != null && beanValue instanceof Integer) {
            // There is no case for -1 here, unlike the header image converter, so -1, 0 and
            // anything above 3 get an empty class. For example, 3 yields the critical class.
            switch ((Integer) beanValue) {
                case 1:
                    return INFORMATIONAL_SCLASS;
                case 2:
                    return WARNING_SCLASS;
                case 3:
                    return CRITICAL_SCLASS;
                default:
                    return "";
            }
        } else {
            return "";
        }
    }

}
