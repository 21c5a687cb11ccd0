/*
 * Turns a backup action item into its title text for ZK data binding, in one direction only.
 */
package com.ixleria.server.web.alerts;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.Database;
import com.ixleria.sqlelements.ui.widgets.BaseActionItemsListComposer;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.TypeConverter;

public class ActionItemNeedDatabaseBackupsTitleConverter implements TypeConverter {

	/**
	 * Returns null, so nothing from the component is written back to the bean.
	 */
	public Object coerceToBean(Object val, Component comp) {
		return null;
	}

    @SuppressWarnings("unchecked")
	public Object coerceToUi(Object val, Component comp) {
		if (val != null && val instanceof BaseActionItemsListComposer.ActionItem) {
			BaseActionItemsListComposer.ActionItem actionItem = (BaseActionItemsListComposer.ActionItem) val;
			
			List items = actionItem.getObjects();
			// Two or more objects give the count label (three databases pass 3); one Database
			// gives its name; an empty list or a lone non-Database object gives the name label
			// with an empty name.
			if (items.size() > 1) {
				return ELFunctions.getLabelWithParams("Messages.count-databases-need-backing-up", items.size());	
			}
			else if (items.size() > 0 && items.get(0) instanceof Database) {
				Database item = (Database) items.get(0);
				return ELFunctions.getLabelWithParams("Messages.database-name-needs-backing-up", item.getName());
			}
			else {
				return ELFunctions.getLabelWithParams("Messages.database-name-needs-backing-up", "");
			}
		}
		else {
			return "";
		}
	}

}
