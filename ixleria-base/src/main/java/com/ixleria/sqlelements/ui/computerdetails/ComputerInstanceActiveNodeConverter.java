package com.ixleria.sqlelements.ui.computerdetails;

import com.ixleria.sqlelements.facade.ComputerInstance;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

/**
 * Converts the active node, if clustered, on to the computer or the SQL Instance for the SQL Instance grid.
 */
public class ComputerInstanceActiveNodeConverter implements TypeConverter 
{
  public ComputerInstanceActiveNodeConverter()
  {
  }
  
  @Override
  public Object coerceToBean(Object value, Component component) 
  {
    return null;
  }

  @Override
  public Object coerceToUi(Object val, Component component) 
  {
    if (val != null && val instanceof ComputerInstance )
    {
      ComputerInstance instance = (ComputerInstance) val;
      // An active server ID of 0 is taken as no clustered active node, so the SQL Server name is
      // shown instead.
      if ( instance.getActiveServerID() == 0 )
      {
        return instance.getSQLServerName();
      }
      else
      {
        return instance.getActiveServerName();
      }
    }
    // Null or non-ComputerInstance values show as a blank cell.
    return "";
  }

}
