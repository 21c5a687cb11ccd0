/*
 * Formats numeric byte counts as friendly size text in the session's selected locale. It serves
 * data binding through coerceToUi and direct callers through the static getString overloads.
 */
package com.ixleria.sqlelements.ui.converter;

import com.ixleria.server.web.session.SessionUtil;

import java.util.Locale;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class ByteSizeConverter implements TypeConverter
{
  /**
   * Reads the locale from the current session on every call.
   */
  public static String getString(Object value)
  {
    return getString(value, SessionUtil.getSelectedLocale());
  }

  public static String getString(Object value, Locale locale)
  {
    if (value == null)
      return "";

    // Long is used as is, Integer is widened to Long and Double is passed through; any other type,
    // such as Float or BigDecimal, returns an empty string.
    if (value instanceof Long)
    {
      return ByteSizeFormatter.getFriendlyString((Long)value, locale);
    }

    if (value instanceof Integer)
    {
      return ByteSizeFormatter.getFriendlyString(Long.valueOf((Integer)value), locale);
    }

    if (value instanceof Double)
    {
      return ByteSizeFormatter.getFriendlyString((Double)value, locale);
    }

    return "";
  }

  @Override
  public Object coerceToBean(Object value, Component component)
  {
    return null;
  }

  @Override
  public Object coerceToUi(Object value, Component component)
  {
    // This null check repeats the one in getString, so both paths give an empty string for null.
    return value == null ? "" : getString(value, SessionUtil.getSelectedLocale());
  }
}
