/*
 * Renders the alert count of an InstanceDetailsDatabase as the recommendations cell text.
 * Conversion runs one way only, so coerceToBean returns null.
 */
package com.ixleria.sqlelements.ui.database;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.InstanceDetailsDatabase;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class DatabaseRecommendationsLabelConverter implements TypeConverter {
	
	public DatabaseRecommendationsLabelConverter() {
		
	}

	public Object coerceToBean(Object value, Component comp) {
		return null;
	}

	public Object coerceToUi(Object value, Component comp) {
		String recommendations = "";
		
		if (value != null && value instanceof InstanceDetailsDatabase){
			InstanceDetailsDatabase db = (InstanceDetailsDatabase) value;
			
			if(db.getInstanceEnabled() && db.getEnabled()) {
				// The count is grouped with the default locale's separator, so 12345 becomes
				// "12,345" under an English locale. A disabled instance or database shows the
				// not-applicable label instead.
				recommendations = String.format("%,d", db.getAlertCount());
			}
			else {
				recommendations = ELFunctions.getLabel("Labels.n_a");
			}
		}
		
		return recommendations;
	}
}
