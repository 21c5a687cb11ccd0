/*
 * Turns instance properties into display strings and sort keys, keyed on InstanceStatus. The
 * display methods give the n/a label for a null value, a null status, DISABLED, or any status
 * missing from the switch. The connected and failure statuses show the formatted value. The
 * sort-key methods use fixed placeholder values in place of missing or disabled data. In ascending
 * order, numeric placeholders end up after real values, and a disabled row goes after a row whose
 * value is missing.
 */
package com.ixleria.sqlelements.helpers;

import com.ixleria.common.InstanceStatus;
import com.ixleria.common.SQLVersion;
import com.ixleria.common.Utility;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class InstanceHelper {
	/**
	 * Boolean sort keys: in ascending order true ("AAAAA") comes before false ("BBBBB"), and both
	 * come before the missing placeholder "ZZZZZ".
	 */
	private static final String BOOLEAN_TRUE_SORT_VALUE = "AAAAA";
	private static final String BOOLEAN_FALSE_SORT_VALUE = "BBBBB";
	
	private static final String STRING_BOTTOM_SORT_VALUE = "ZZZZZ";
	
	private static final Long LONG_BOTTOM_SORT_VALUE = Long.MAX_VALUE;
	/**
	 * Missing values or unlisted statuses get MAX_VALUE - 100, just below the DISABLED key of
	 * MAX_VALUE. Integers follow the same rule.
	 */
	private static final Long LONG_ALMOST_BOTTOM_SORT_VALUE = Long.MAX_VALUE - 100;
	
	private static final Integer INTEGER_BOTTOM_SORT_VALUE = Integer.MAX_VALUE;
	private static final Integer INTEGER_ALMOST_BOTTOM_SORT_VALUE = Integer.MAX_VALUE - 100;
	
	private static final Float FLOAT_BOTTOM_SORT_VALUE = Float.MAX_VALUE;
	/**
	 * Largest float below Float.MAX_VALUE, so it keeps the same missing-before-disabled order as
	 * the integer keys.
	 */
	private static final Float FLOAT_ALMOST_BOTTOM_SORT_VALUE = Math.nextDown(Float.MAX_VALUE);
	
	/**
	 * Latest date a Date can hold, used so a missing first-discovered date sorts after every real
	 * date.
	 */
	private static final Date DATE_BOTTOM_SORT_VALUE = new Date(Long.MAX_VALUE);
	
	public static String getResponseTimeString(InstanceStatus status, Long value) {
		String result = Utility.getMessage("Labels.n_a");
		
		if (status == null || (value == null)) return result;

		switch(status) {
		case CONNECTED:
		case SLOW:
		case CONNECTION_FAILED:
		case CONNECTION_TIMEOUT:
		case SERVER_CONNECTION_FAILED:
		case SERVER_CONNECTION_TIMEOUT:
		case AUTHENTICATION_FAILURE:
			// A value of 0 is shown with the less-than-one-millisecond label; any other value,
			// such as 12, goes into the milliseconds label as an argument.
			if (value == 0) {
				result = Utility.getMessage("Labels.less-than-one-mili-seconds");
			} else {
				result = Utility.getMessage("Labels.mili-seconds", value);
			}
			break;
		case DISABLED:
		default:
			result = Utility.getMessage("Labels.n_a");
			break;
		}

		return result;
	}
	
	public static String getClusteredString(InstanceStatus status, Boolean value) {
		if (status == null || (value == null)) return Utility.getMessage("Labels.n_a");
		// Only DISABLED hides the flag; failed or timed-out connections still show yes or no.
		if (status == InstanceStatus.DISABLED) return Utility.getMessage("Labels.n_a");

		return value ? Utility.getMessage("Labels.UI.yes") : Utility.getMessage("Labels.UI.no");
	}
	
	public static String getDatabaseCountOrSizeString(InstanceStatus status, Object value) {
		if (status == null || (value == null)) return Utility.getMessage("Labels.n_a");

		switch(status) {
		case CONNECTED:
		case SLOW:
		case CONNECTION_FAILED:
		case CONNECTION_TIMEOUT:
		case SERVER_CONNECTION_FAILED:
		case SERVER_CONNECTION_TIMEOUT:
		case AUTHENTICATION_FAILURE:
			// Uses "%,d", so value must be an integral type such as Integer or Long; 1234567
			// becomes "1,234,567" with the default locale's grouping.
			return String.format("%,d", value);
		case DISABLED:
		default:
			return Utility.getMessage("Labels.n_a");
		}
	}
	public static String getDatabaseSizeString(InstanceStatus status, Float value) {
		if (status == null || (value == null)) return Utility.getMessage("Labels.n_a");

		switch(status) {
		case CONNECTED:
		case SLOW:
		case CONNECTION_FAILED:
		case CONNECTION_TIMEOUT:
		case SERVER_CONNECTION_FAILED:
		case SERVER_CONNECTION_TIMEOUT:
		case AUTHENTICATION_FAILURE:
			// One decimal with grouping, so 1234.56f becomes "1,234.6" in locales that use comma
			// grouping.
			return String.format("%,.1f", value);
		case DISABLED:
		default:
			return Utility.getMessage("Labels.n_a");
		}
	}
	
	public static String getFormattedInstancePropertyString(String value) {
		return ((value == null) || (value.trim().isEmpty())) ? Utility.getMessage("Labels.n_a") : value;
	}
	
	public static String getFormattedInstancePropertyString(Integer value) {
		// Zero is treated like a missing value and shown as n/a.
		return ((value == null) || (value.equals(0))) ? Utility.getMessage("Labels.n_a") : String.format("%,d", value);
	}
	
	public static String getFormattedInstancePropertyString(Boolean value) {
		return (value == null) ? Utility.getMessage("Labels.n_a") : (value ? Utility.getMessage("Labels.UI.yes") : Utility.getMessage("Labels.UI.no"));
	}

	public static String getFirstDiscoveredString(Date value, Locale locale) {
		// Date in medium style and time in short style, both for the given locale.
		return (value != null) ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale).format(value) : Utility.getMessage("Labels.n_a");
	}
	
	// Missing versions get the highest possible version so they sort last
	public static SQLVersion getVersionSortValue(String version) {
		return ((version == null) || (version.isEmpty())) ? new SQLVersion(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE) : new SQLVersion(version);
	}
	
	public static Date getFirstDiscoveredSortValue(Date value) {
		return (value != null) ? value : DATE_BOTTOM_SORT_VALUE;
	}

	public static String getSortValue(String value) {
		// Here an empty string also counts as missing, unlike the status-aware overload below,
		// which returns an empty string unchanged.
		return (value == null || value.isEmpty()) ? STRING_BOTTOM_SORT_VALUE : value;
	}

	public static String getSortValue(Boolean value, InstanceStatus status) {
		if (value == null || (status == null) || (status == InstanceStatus.DISABLED)) {
			return STRING_BOTTOM_SORT_VALUE;
		}
		return value ? BOOLEAN_TRUE_SORT_VALUE : BOOLEAN_FALSE_SORT_VALUE;
	}
	
	public static String getSortValue(String value, InstanceStatus status) {
		if (value == null || (status == null) || (status == InstanceStatus.DISABLED)) {
			return STRING_BOTTOM_SORT_VALUE;
		}
		return value;
	}
	
	public static Long getSortValue(Long value, InstanceStatus status) {
		if (value == null || status == null) {
			return LONG_ALMOST_BOTTOM_SORT_VALUE;
		}
				
		switch(status) {
		case CONNECTED:
		case SLOW:
		case CONNECTION_FAILED:
		case CONNECTION_TIMEOUT:
		case SERVER_CONNECTION_FAILED:
		case SERVER_CONNECTION_TIMEOUT:
		case AUTHENTICATION_FAILURE:
			return value;
		// Disabled instances get the extreme key, placing them after rows whose value is missing.
		case DISABLED:
			return LONG_BOTTOM_SORT_VALUE;
		default:
			return LONG_ALMOST_BOTTOM_SORT_VALUE;
		}
	}
	
	public static Integer getSortValue(Integer value, InstanceStatus status) {
		if (value == null || status == null) {
			return INTEGER_ALMOST_BOTTOM_SORT_VALUE;
		}
		
		switch(status) {
		case CONNECTED:
		case SLOW:
		case CONNECTION_FAILED:
		case CONNECTION_TIMEOUT:
		case SERVER_CONNECTION_FAILED:
		case SERVER_CONNECTION_TIMEOUT:
		case AUTHENTICATION_FAILURE:
			return value;
		case DISABLED:
			return INTEGER_BOTTOM_SORT_VALUE;
		default:
			return INTEGER_ALMOST_BOTTOM_SORT_VALUE;
		}
	}
	
	public static Float getSortValue(Float value, InstanceStatus status) {
		if (value == null || status == null) {
			return FLOAT_ALMOST_BOTTOM_SORT_VALUE;
		}
		
		switch(status) {
		case CONNECTED:
		case SLOW:
		case CONNECTION_FAILED:
		case CONNECTION_TIMEOUT:
		case SERVER_CONNECTION_FAILED:
		case SERVER_CONNECTION_TIMEOUT:
		case AUTHENTICATION_FAILURE:
			return value;
		case DISABLED:
			return FLOAT_BOTTOM_SORT_VALUE;
		default:
			return FLOAT_ALMOST_BOTTOM_SORT_VALUE;
		}
	}

}
