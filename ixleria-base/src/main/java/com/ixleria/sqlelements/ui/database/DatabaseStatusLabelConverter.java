/*
 * Maps an InstanceDetailsDatabase to a localized status label for display. The key comes from the
 * database's status when both it and its instance are enabled, and is the fixed disabled key
 * otherwise; either key is resolved through ELFunctions.getLabel.
 */
package com.ixleria.sqlelements.ui.database;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.InstanceDetailsDatabase;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class DatabaseStatusLabelConverter implements TypeConverter {
	
	public DatabaseStatusLabelConverter() {
		
	}

	public Object coerceToBean(Object value, Component comp) {
		return null;
	}

	public Object coerceToUi(Object value, Component comp) {
		String label = "";
		String i18nKey;
		// Other inputs leave the empty label.
		if (value != null && value instanceof InstanceDetailsDatabase){
			InstanceDetailsDatabase db = (InstanceDetailsDatabase) value;
			
			if(db.getInstanceEnabled() && db.getEnabled()) {
				i18nKey = db.getStatus().getI18Nkey();
			} else {
				i18nKey = "Labels.disabled";
			}
			label = ELFunctions.getLabel(i18nKey);
		}
		
		return label;
	}
}
