/*
 * Turns a tri-state selection value into the checked flag of a checkbox, so only a fully selected
 * state shows as checked.
 */
package com.ixleria.sqlelements.ui.converter;

import com.ixleria.sqlelements.ui.components.instancetagspopup.SelectedState;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class TriStateCheckboxCheckedConverter  implements TypeConverter {


    @Override
    public Object coerceToBean(Object val, Component component) {
        return null;
    }

    @Override
    public Object coerceToUi(Object val, Component component) {
        if (val != null) {
            if (val instanceof SelectedState) {
                final SelectedState selectedState = (SelectedState) val;
                // MIXED and every other state give false, so a mixed state is drawn unchecked and
                // is styled through the sclass converter instead.
                if (SelectedState.SELECTED.equals(selectedState)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

}
