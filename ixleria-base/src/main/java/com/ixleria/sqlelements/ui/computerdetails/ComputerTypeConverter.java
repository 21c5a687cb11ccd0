/*
 * Maps a ComputerConfiguration to a localized virtual or physical label by its virtual flag, and
 * uses the n/a label for anything else.
 */
package com.ixleria.sqlelements.ui.computerdetails;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.ComputerConfiguration;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

/**
 * Converts the computer configuration value to a presentable string value.
 */
public class ComputerTypeConverter implements TypeConverter 
{
  public ComputerTypeConverter()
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
    if (value != null && value instanceof ComputerConfiguration )
    {
      // A true flag picks the virtual label and false picks the physical one.
      if ( ((ComputerConfiguration) value).getIsVirtual() )
      {
        return ELFunctions.getLabel("Labels.virtual");
      }
      else
      {
        return ELFunctions.getLabel("Labels.physical");
      }
    }
    // A null value or any other type shows n/a rather than an empty string.
    return ELFunctions.getLabel("Labels.n_a");
  }

}
