/*
 * Renders a ComputerVolume's capacity as friendly byte-size text through
 * NonLocalizedByteSizeFormatter, the same formatter the details dialog uses for physical memory.
 */
package com.ixleria.sqlelements.ui.computerdetails;

import com.ixleria.sqlelements.facade.ComputerVolume;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

import util.NonLocalizedByteSizeFormatter;

/**
 * Converter volume capacity values in to a friendly byte text format.
 */
public class VolumeCapacityConverter implements TypeConverter 
{
  public VolumeCapacityConverter()
  {
    super();
  }
  
  @Override
  public Object coerceToBean(Object value, Component component) 
  {
    return null;
  }

  @Override
  public Object coerceToUi(Object value, Component component) 
  {
    if (value != null && value instanceof ComputerVolume )
    {
      // The whole volume arrives as the value, so the converter reads the capacity field itself.
      return NonLocalizedByteSizeFormatter.getFriendlyString(((ComputerVolume) value)
          .getCapacity());
    }
    // A null value or one that is not a volume gives an empty string.
    return "";
  }

}
