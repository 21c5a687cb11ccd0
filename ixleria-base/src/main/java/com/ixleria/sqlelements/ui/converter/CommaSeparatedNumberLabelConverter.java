/*
 * Formats any Number with digit grouping for display.
 */
package com.ixleria.sqlelements.ui.converter;

import java.text.NumberFormat;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class CommaSeparatedNumberLabelConverter implements TypeConverter
{

  @Override
  public Object coerceToBean(Object value, Component component)
  {
    return null;
  }

  @Override
  public Object coerceToUi(Object value, Component component)
  {
    if (value != null && value instanceof Number)
    {
      // Each call makes a formatter for the JVM's default locale, not the session locale; in an
      // English locale 1234567 shows as "1,234,567" and 3.14159 as "3.142".
      return NumberFormat.getNumberInstance().format(value);
    }

    return "";
  }

}
