/*
 * Maps an Integer severity code to one of four heart image paths for a data-bound image. The
 * reverse direction returns null.
 */
package com.ixleria.sqlelements.ui.widgets;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class ActionItemsHeaderImageConverter
    implements TypeConverter {

    public static final String OKAY_IMAGE = "/images/healthcheck-heart-green.png";
    public static final String CRITICAL_IMAGE = "/images/healthcheck-heart-red.png";
    public static final String WARNING_IMAGE = "/images/healthcheck-heart-yellow.png";
    public static final String INFORMATIONAL_IMAGE = "/images/healthcheck-heart-gray.png";

    @Override
    public Object coerceToBean(Object uiValue, Component comp) {
        return null;
    }

    @Override
    public Object coerceToUi(Object beanValue, Component comp) {
        if (beanValue != null && beanValue instanceof Integer) {
            // severity codes: 1 informational, 2 warning, 3 critical
            switch ((Integer) beanValue) {
                // -1 sits outside the severity codes and yields the green okay image; for example,
                // 2 gives the yellow warning image.
                case -1:
                    return OKAY_IMAGE;
                case 1:
                    return INFORMATIONAL_IMAGE;
                case 2:
                    return WARNING_IMAGE;
                case 3:
                    return CRITICAL_IMAGE;
                // Any other integer, such as 0 or 4, gives an empty path, and so does a null or
                // non-Integer value.
                default:
                    return "";
            }
        } else {
            return "";
        }
    }

}
