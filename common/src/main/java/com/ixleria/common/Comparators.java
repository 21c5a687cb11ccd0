package com.ixleria.common;

import java.util.Comparator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;

public class Comparators {
	
	/**
	 * Method to sort ascending or descending
	 * @param <T>
	 * @param asc
	 * @param comparator
	 * @return
	 */
	public static <T> Comparator<T> getComparator(final boolean asc,
			final Comparator<T> comparator) {
		// Descending order swaps the arguments rather than negating the result, so a comparator
		// returning Integer.MIN_VALUE still reverses correctly.
		return new Comparator<T>() {
			public int compare(T o1, T o2) {
				if (asc) {
					return comparator.compare(o1, o2);
				} else {
					return comparator.compare(o2, o1);
				}
			}
		};
	}
	/**
	 * CompareToBuilder does not compare String values irrespective of case. Used this method
	 * to compare string values. Use normal CompareToBuilder for comparing values other than
	 * String.
	 * @param o1 
	 * @param o2
	 * @return comparison result
	 */
	public static int compareLogic(Object o1, Object o2) {
		// Case is ignored only when both values are Strings. Nulls and mixed types fall through to
		// the plain comparison, where CompareToBuilder orders null before non-null.
		if((o1 instanceof String) && (o2 instanceof String)) {
			return new CompareToBuilder()
            .append(getLowerCaseString(o1), getLowerCaseString(o2))
            .toComparison();
		}
		else {
			return new CompareToBuilder()
            .append(o1, o2)
            .toComparison();
		}
	}
	
	/**
	 * CompareToBuilder does not compare String values irrespective of case. Used this method
	 * to compare string values. Use normal CompareToBuilder for comparing values other than
	 * String.
	 * Used the method for two objects values comparison irrespective of case.
	 * @param o1
	 * @param o2
	 * @param o3
	 * @param o4
	 * @return
	 */
	public static int compareLogic(Object o1, Object o2, Object o3, Object o4) {
		Object object1 = o1;
		Object object2 = o2;
		Object object3 = o3;
		Object object4 = o4;
		// Each pair is lowered on its own, so one pair can ignore case while the other does not.
		// The first pair decides the result, and the second only breaks ties.
		if((o1 instanceof String) && (o2 instanceof String)) {
			object1 = getLowerCaseString(o1);
			object2 = getLowerCaseString(o2);
		}
		if((o3 instanceof String) && (o4 instanceof String)) {
			object3 = getLowerCaseString(o3);
			object4 = getLowerCaseString(o4);
		}		  
		return new CompareToBuilder()
	            .append(object1, object2)
	            .append(object3, object4)
	            .toComparison();		
	}
	
	/**
	 * Callers must check instanceof String first, or the cast throws ClassCastException.
	 */
	private static String getLowerCaseString(final Object object) {
		return StringUtils.lowerCase((String) object);
	}
}
