package com.ixleria.sqlelements.ui.converter;

import java.util.Collection;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

/**
 * True only for a non-empty Collection; null, maps, arrays and other types all give false.
 */
public class NotEmptyCollectionBooleanConverter implements TypeConverter {
	
    @Override
    public Object coerceToBean(Object val, Component component) {
        return null; // not implemented since we don't have to convert to bean, only convert to component attributes
    }

    @Override
    public Object coerceToUi(Object val, Component component) {
    	if (val == null)
    		return false;
    	
    	if (val instanceof Collection)
       		return !((Collection<?>) val).isEmpty();

    	return false;
    }
}
