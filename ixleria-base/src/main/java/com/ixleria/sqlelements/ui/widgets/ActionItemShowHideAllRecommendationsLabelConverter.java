/*
 * One-way ZK converter that maps a Boolean to localized text for toggling the recommendation list.
 * True yields the show-fewer message and false the show-all message.
 */
package com.ixleria.sqlelements.ui.widgets;

import com.ixleria.server.web.ELFunctions;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class ActionItemShowHideAllRecommendationsLabelConverter
    implements TypeConverter {

    @Override
    public Object coerceToBean(Object uiValue, Component comp) {
        return null;
    }

    @Override
    public Object coerceToUi(Object beanValue, Component comp) {
        // Null or any non-Boolean value renders as an empty string. coerceToBean returns null, so
        // nothing is written back.
        if (beanValue != null && beanValue instanceof Boolean) {
            return ELFunctions.getLabel(((Boolean) beanValue).booleanValue() ? "Messages.show-fewer-recommendations"
                                                                             : "Messages.show-all-recommendations");
        } else {
            return "";
        }
    }

}
