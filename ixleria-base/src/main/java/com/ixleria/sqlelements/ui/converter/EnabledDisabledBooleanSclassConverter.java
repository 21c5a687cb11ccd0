/*
 * Picks a style class name for a Boolean state: true maps to bold-green-text and false to
 * bold-orange-text.
 */
package com.ixleria.sqlelements.ui.converter;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class EnabledDisabledBooleanSclassConverter implements TypeConverter
{
  @Override
  public Object coerceToBean(Object value, Component component)
  {
    return null;
  }

  @Override
  public Object coerceToUi(Object value, Component component)
  {
    if (value != null && value instanceof Boolean)
    {
      return ((Boolean)value).booleanValue() ? "bold-green-text" : "bold-orange-text";
    }

    // Null or non-Boolean values give an empty class name.
    return "";
  }

}
