/*
 * Rejects a field value that is null or blank after trimming, raising the translated
 * instance-name-cannot-be-empty message against the component.
 */
package com.ixleria.sqlelements.ui.explorer;

import com.ixleria.server.web.ELFunctions;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Constraint;

/**
 * 
 * Constraint class that rejects empty or blank instance names.
 * 
 *
 */
public class InstanceNameConstraint implements Constraint {
	
	@Override
	public void validate(Component comp, Object value) throws WrongValueException {
		// Non-null values are cast to String, so the field must hold text.
		if(value == null || ((String)value).trim().isEmpty()) {
			throw new WrongValueException(comp, ELFunctions.getMessage("Labels.instance-name-cannot-be-empty"));
		}
	}

}
