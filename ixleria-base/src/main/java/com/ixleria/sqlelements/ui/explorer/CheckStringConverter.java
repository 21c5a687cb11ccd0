package com.ixleria.sqlelements.ui.explorer;

import com.ixleria.server.web.ELFunctions;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class CheckStringConverter implements TypeConverter {

	@Override
	public Object coerceToBean(Object val, Component component) {
		return null; // the converter is not used to convert from a component to a bean.
	}

	@Override
	public Object coerceToUi(Object val, Component component) {
		// Null and non-String values display as an empty string; only an empty String gets the
		// not-specified label.
		if ((val != null) && (val instanceof String)) {
			String s = (String) val;

			return (s.isEmpty() ? ELFunctions.getLabel("Labels.not-specified") : s);
		} else
			return "";
	}
}
