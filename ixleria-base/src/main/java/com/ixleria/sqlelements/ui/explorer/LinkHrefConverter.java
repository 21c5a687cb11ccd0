/*
 * Turns a CoreInstance bound in a page into a relative link to its details page; any other value
 * yields an empty string.
 */
package com.ixleria.sqlelements.ui.explorer;

import com.ixleria.core.facade.CoreInstance;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

/**
 * 
 * Converter to convert instance into href.
 * 
 *
 */
public class LinkHrefConverter implements TypeConverter {

	@Override
	public Object coerceToBean(Object val, Component comp) {
		return null;
	}

	@Override
	public Object coerceToUi(Object val, Component comp) {
		if (val != null && val instanceof CoreInstance) {
			final CoreInstance coreInstance = (CoreInstance) val;
			// For id 42 this gives instanceDetails.zul?id=42.
			return "instanceDetails.zul?id=" + coreInstance.getId();
		}
		return "";
	}
}
