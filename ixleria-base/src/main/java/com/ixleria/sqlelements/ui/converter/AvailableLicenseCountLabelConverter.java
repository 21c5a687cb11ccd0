/*
 * Shows an Integer license count as its decimal text, where -1 stands for no limit.
 */
package com.ixleria.sqlelements.ui.converter;

import com.ixleria.server.web.ELFunctions;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class AvailableLicenseCountLabelConverter implements TypeConverter
{
  @Override
  public Object coerceToBean(Object value, Component component)
  {
    return null;
  }

  @Override
  public Object coerceToUi(Object value, Component component)
  {
    if (value != null && value instanceof Integer)
    {
      // -1 becomes the localized unlimited label; any other count, such as 0 or 25, prints as it
      // is.
      return -1 == (int)value ? ELFunctions.getLabel("Labels.unlimited") : value.toString();
    }

    // Null or non-Integer values show as empty.
    return "";
  }

}
