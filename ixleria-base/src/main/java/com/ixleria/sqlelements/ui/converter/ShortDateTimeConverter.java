/*
 * Formats a bound Date with the default locale's short date and short time styles. Non-Date input
 * gives an empty string.
 */
package com.ixleria.sqlelements.ui.converter;

import java.text.DateFormat;
import java.util.Date;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class ShortDateTimeConverter implements TypeConverter {

	@Override
	public Object coerceToBean(Object val, Component component) {
		return null; // not implemented since we don't need to convert to bean
	}

	@Override
	public Object coerceToUi(Object val, Component component) {
		if (val != null) {
			if (val instanceof Date) {
				Date d = (Date) val;
				// A new formatter is created on each call.
				return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(d);
			}
		}
		return "";
	}

}
