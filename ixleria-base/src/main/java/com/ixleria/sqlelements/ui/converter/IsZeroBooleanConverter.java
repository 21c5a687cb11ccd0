/*
 * Turns a bound number into a Boolean that is true only when it equals zero, for one-way ZK
 * binding to component attributes. Null and unsupported types give false, so the bound attribute
 * falls back to its false state.
 */
package com.ixleria.sqlelements.ui.converter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class IsZeroBooleanConverter implements TypeConverter {
	
    @Override
    public Object coerceToBean(Object val, Component component) {
        return null; // not implemented since we don't need to convert to bean, only convert to component attributes
    }

    @Override
    public Object coerceToUi(Object val, Component component) {
    	if (val == null)
    		return false;
    	
    	// Each wrapper branch unboxes and compares with zero, so Long 0 gives true and Integer 7
    	// gives false; for floats, -0.0 counts as zero and NaN does not.
    	if (short.class.equals(val.getClass()) || val instanceof Short)
    		return ((Short) val).shortValue() == 0;
    	if (byte.class.equals(val.getClass()) || val instanceof Byte)
			return ((Byte) val).byteValue() == 0;
    	if (int.class.equals(val.getClass()) || val instanceof Integer)
			return ((Integer) val).intValue() == 0;
    	if (long.class.equals(val.getClass()) || val instanceof Long)
			return ((Long) val).longValue() == 0;
    	if (float.class.equals(val.getClass()) || val instanceof Float)
			return ((Float) val).floatValue() == 0;
    	if (double.class.equals(val.getClass()) || val instanceof Double)
			return ((Double) val).doubleValue() == 0;

   		if (val instanceof AtomicInteger)
			return ((AtomicInteger) val).get() == 0;
		if (val instanceof AtomicLong)
			return ((AtomicLong) val).get() == 0;
    		
    	// compareTo ignores scale, so BigDecimal 0.00 counts as zero here, which equals would not
    	// do.
    	if (val instanceof BigDecimal)
			return ((BigDecimal) val).compareTo(BigDecimal.ZERO) == 0;
   		if (val instanceof BigInteger)
			return ((BigInteger) val).compareTo(BigInteger.ZERO)==0;
    		
    	return false;
    }
}
