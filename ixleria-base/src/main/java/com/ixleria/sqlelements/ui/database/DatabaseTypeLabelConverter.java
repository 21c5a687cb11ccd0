/*
 * Shows the database type string of an InstanceDetailsDatabase as is, with no lookup or
 * formatting. Any other input gives an empty string, and coerceToBean returns null.
 */
package com.ixleria.sqlelements.ui.database;

import com.ixleria.sqlelements.facade.InstanceDetailsDatabase;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class DatabaseTypeLabelConverter implements TypeConverter {
	
	public DatabaseTypeLabelConverter() {
		
	}

	public Object coerceToBean(Object value, Component comp) {
		return null;
	}

	public Object coerceToUi(Object value, Component comp) {
		String type = "";
		
		if (value != null && value instanceof InstanceDetailsDatabase){
			InstanceDetailsDatabase db = (InstanceDetailsDatabase) value;
			// The type passes through unchanged, so a null type reaches the cell as null.
			type = db.getDatabaseType();			
		}
		return type;
	}
}
