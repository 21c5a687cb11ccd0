/*
 * Maps the integer drive type of a ComputerVolume to a localized label. Codes 0 through 6 each
 * have their own label key, and any other code falls to the n/a label.
 */
package com.ixleria.sqlelements.ui.computerdetails;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.ComputerVolume;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class VolumeDriveTypeConverter implements TypeConverter 
{
  public VolumeDriveTypeConverter()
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
      int type = ((ComputerVolume) value).getDriveType();
      String drivetype = "N/A";
      
      // Each case sets the text and breaks; type 3 gives the "Labels.fixed" label, while 9 or -1
      // falls to the "Labels.n_a" label.
      switch ( type )
      {
      case 0: drivetype = ELFunctions.getLabel("Labels.Unknown"); break;
      case 1: drivetype = ELFunctions.getLabel("Labels.no-root"); break;
      case 2: drivetype = ELFunctions.getLabel("Labels.removable"); break;
      case 3: drivetype = ELFunctions.getLabel("Labels.fixed"); break;
      case 4: drivetype = ELFunctions.getLabel("Labels.network"); break;
      case 5: drivetype = ELFunctions.getLabel("Labels.cdrom"); break;
      case 6: drivetype = ELFunctions.getLabel("Labels.ram"); break;
      default: drivetype = ELFunctions.getLabel("Labels.n_a"); break;
      }
      
      return drivetype;
    }
    // A null value or one that is not a volume yields an empty string rather than any label.
    return "";
  }

}
