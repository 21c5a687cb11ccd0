package com.ixleria.sqlelements.ui.explorer;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

/**
 * 
 * Converter to convert a list that is not empty into a true or false value for zul files.
 * 
 *
 */
public class ListNotEmptyBooleanConverter implements TypeConverter {

	@Override
	public Object coerceToBean(Object val, Component comp) {
		return null;
	}

	@Override
	public Object coerceToUi(Object val, Component comp) {
		// Inverse of ListEmptyBooleanConverter: null or non-List gives false; only a non-empty
		// List gives true.
		if (val != null && val instanceof List) {
			List<?> list = (List<?>) val;
			if (list != null && !list.isEmpty()) {
				return true;
			}
		}
		return false;
	}

}
