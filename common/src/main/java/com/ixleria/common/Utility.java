package com.ixleria.common;

import com.ixleria.i18n.I18NUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

public class Utility {

	/**
	 * Method to get the localized message for the given key.
	 * @param key
	 * @return localized message.
	 */
	public static String getMessage(String key , Object... args) {
		// The args are handed to I18NUtil unchanged along with the key.
		return I18NUtil.getLocalizedMessage(key , args);
	}
	
	/**
	 * Return the Java stack trace of the passed exception <code>e</code>
	 * as String.
	 * 
	 * @param e
	 * @return stack trace string
	 */
	public static String getStackTrace(Throwable e) {
		StringWriter stackTraceString = null;
		try {
			stackTraceString = new StringWriter();
			joinStackTrace(e, stackTraceString);
			return stackTraceString.toString();
		} finally {
			if (stackTraceString != null) {
				try {
					stackTraceString.close();
				} catch (IOException e1) {
					// ignore
				}
			}
		}
	}
	
	/**
	 * Writes e and then each cause with its frames, separated by a "Caused by:" line and a blank
	 * line. Unlike printStackTrace, shared frames are printed in full and suppressed exceptions
	 * are left out.
	 */
	private static void joinStackTrace(Throwable e, StringWriter writer) {
		PrintWriter printer = null;
		try {
			printer = new PrintWriter(writer);
			while (e != null) {
				printer.println(e);
				StackTraceElement[] trace = e.getStackTrace();
				for (int i = 0; i < trace.length; i++)
					printer.println("\tat " + trace[i]);
				e = e.getCause();
				if (e != null)
					printer.println("Caused by:\r\n");
			}
		} finally {
			// Closing the PrintWriter also closes the StringWriter; a StringWriter can still be
			// read after close, which getStackTrace relies on.
			if (printer != null)
				printer.close();
		}
	}
	
	/**
	 * Get integer parameter specified by name from the parameter map
	 * 
	 * @param map
	 * @param paramName
	 * @return
	 */
	public static Integer getIntUrlParameter(Map map, String paramName) {
		// Returns null when the parameter is absent or is not a whole number in int range, e.g.
		// "12a" or "3000000000".
		String param = getUrlParameter(map, paramName);
		if (param != null) {
			try {
				return Integer.parseInt(param);
			} catch (NumberFormatException e) {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Get parameter specified by name from the parameter map
	 * 
	 * @param map
	 * @param paramName
	 * @return
	 */
	public static String getUrlParameter(Map map, String paramName) {
		// The values must be String arrays, as in a servlet parameter map. Only the first value of
		// a repeated parameter is returned.
		String []exact = (String[])map.get(paramName);
		if( exact!=null ) {
			return exact[0];
		}
		// The lookup tries the exact name, then all lower case, then all upper case. Other
		// mixed-case spellings are not found.
		String []param = (String[])map.get(paramName.toLowerCase());
		String []paramUpper = (String[])map.get(paramName.toUpperCase());
		
		if( param==null && paramUpper==null) {
			return null;
		} else if( param!=null ) {
			return param[0];
		}else {
			return paramUpper[0];
		}
	}
}
