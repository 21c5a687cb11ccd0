package com.ixleria.sqlelements.ui.explorer;

import com.ixleria.server.web.ELFunctions;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

/**
 * 
 * Converter to convert I18n nkey to label in html
 *
 */
public class I18NKeyToLabelConverter implements TypeConverter {

	/* (non-Javadoc)
	 * @see org.zkoss.zkplus.databind.TypeConverter#coerceToBean(java.lang.Object, org.zkoss.zk.ui.Component)
	 */
	@Override
	public Object coerceToBean(Object val, Component comp) {
		// Only the display direction converts; any value coming back from the UI becomes null.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.zkoss.zkplus.databind.TypeConverter#coerceToUi(java.lang.Object, org.zkoss.zk.ui.Component)
	 */
	@Override
	public Object coerceToUi(Object val, Component comp) {
		// The value is treated as an I18N key and replaced by its label.
		if (val != null && val instanceof String) {
			return ELFunctions.getLabel((String) val);
		}

		// Non-String values, null included, show as an empty string.
		return "";
	}

}
