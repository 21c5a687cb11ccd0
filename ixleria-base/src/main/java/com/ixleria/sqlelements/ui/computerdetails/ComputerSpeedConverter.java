/*
 * Builds the CPU speed text for a ComputerConfiguration by appending the localized MHz unit to its
 * speed string, and falls back to the not-available label.
 */
package com.ixleria.sqlelements.ui.computerdetails;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.ComputerConfiguration;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

/**
 * Converts the computer configuration CPU Speeds field to a presentable string.
 */
public class ComputerSpeedConverter implements TypeConverter 
{
  public ComputerSpeedConverter()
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
      String uiDisplay;
      String cpuSpeeds = ((ComputerConfiguration) value).getCpuSpeedsMhz();
      // A null, empty or whitespace-only string shows the n/a label; otherwise the raw string is
      // kept untrimmed, so "2400" becomes "2400", a space and the MHz label.
      if ( cpuSpeeds == null || cpuSpeeds.trim().isEmpty())
      {
        uiDisplay = ELFunctions.getLabel("Labels.n_a");
      }
      else
      {
        uiDisplay = cpuSpeeds + " " +
                    ELFunctions.getLabel("Labels.UI.mhz");
      }
      return uiDisplay;
    }
    // A null value or one that is not a ComputerConfiguration also gets the n/a label, not an
    // empty string.
    return ELFunctions.getLabel("Labels.n_a");
  }

}
