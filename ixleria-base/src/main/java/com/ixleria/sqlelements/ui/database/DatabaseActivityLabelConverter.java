/*
 * Turns an InstanceDetailsDatabase bound to a grid cell into its activity text, for display only.
 * It shows the transactions-per-second count when both the instance and the database are enabled,
 * and the localized not-applicable label otherwise.
 */
package com.ixleria.sqlelements.ui.database;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.InstanceDetailsDatabase;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class DatabaseActivityLabelConverter implements TypeConverter {
	
	public DatabaseActivityLabelConverter() {}

	public Object coerceToBean(Object value, Component comp) {
		return null;
	}

	public Object coerceToUi(Object value, Component comp) {
		// Any value that is null or not an InstanceDetailsDatabase renders as an empty cell.
		String label = "";
		
		if (value != null && value instanceof InstanceDetailsDatabase){
			InstanceDetailsDatabase db = (InstanceDetailsDatabase) value;
			if (db.getInstanceEnabled() && db.getEnabled()) {
				label = Long.toString(db.getTransactionsPerSec());
			}
			else {
				label = ELFunctions.getLabel("Labels.n_a");
			}
		}
		
		return label;
	}
}
