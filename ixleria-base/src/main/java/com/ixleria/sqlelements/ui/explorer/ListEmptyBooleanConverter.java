package com.ixleria.sqlelements.ui.explorer;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

/**
 * 
 * Converter to convert a list that is empty into a true or false value for zul files.
 * 
 *
 */
public class ListEmptyBooleanConverter implements TypeConverter {

	/* (non-Javadoc)
	 * @see org.zkoss.zkplus.databind.TypeConverter#coerceToBean(java.lang.Object, org.zkoss.zk.ui.Component)
	 */
	@Override
	public Object coerceToBean(Object val, Component comp) {
		// One-way converter: values from the UI become null.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.zkoss.zkplus.databind.TypeConverter#coerceToUi(java.lang.Object, org.zkoss.zk.ui.Component)
	 */
	@Override
	public Object coerceToUi(Object val, Component comp) {
		// Null and non-List values count as empty and give true; only a List holding elements
		// gives false.
		if (val != null && val instanceof List) {
			List<?> list = (List<?>) val;
			if (list != null && !list.isEmpty()) {
				return false;
			}
		}
		return true;
	}

}
