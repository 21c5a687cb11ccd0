/*
 * Turns a ComputerInstance into a localized yes or no label, judged only by whether its passive
 * server id is zero. It converts one way, toward the UI.
 */
package com.ixleria.sqlelements.ui.computerdetails;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.ComputerInstance;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

/**
 * Converts the PassiveServerID field on ComputerInstance to a yes/no label,
 * "no" if PassiveServerID = 0.
 */
public class ComputerInstanceClusteredConverter implements TypeConverter 
{
  public ComputerInstanceClusteredConverter()
  {
  }
  
  @Override
  public Object coerceToBean(Object value, Component component) 
  {
    // Display only: edits in the UI are never written back, and the binder receives null.
    return null;
  }

  @Override
  public Object coerceToUi(Object val, Component component) 
  {
    // A null value or any other type gives an empty string, not a label.
    if (val != null && val instanceof ComputerInstance )
    {
      ComputerInstance instance = (ComputerInstance) val;
      if ( instance.getPassiveServerID() == 0 )
      {
        return ELFunctions.getLabel("Labels.UI.no");
      }
      return ELFunctions.getLabel("Labels.UI.yes");
    }
    return "";
  }

}
