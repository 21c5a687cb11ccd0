/*
 * Renders a ComputerVolume's free space as friendly byte-size text with
 * NonLocalizedByteSizeFormatter, matching how the capacity converter formats the same volume.
 */
package com.ixleria.sqlelements.ui.computerdetails;

import com.ixleria.sqlelements.facade.ComputerVolume;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

import util.NonLocalizedByteSizeFormatter;

/**
 * Converts the free space value from computer volume objects
 * to friendly text.
 */
public class VolumeFreeSpaceConverter implements TypeConverter 
{
  public VolumeFreeSpaceConverter()
  {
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
      // The whole volume arrives as the value, so the converter picks out the free-space field
      // itself.
      return NonLocalizedByteSizeFormatter.getFriendlyString(((ComputerVolume) value)
          .getFreeSpace());
    }
    // A null value or one that is not a volume gives an empty string.
    return "";
  }

}
