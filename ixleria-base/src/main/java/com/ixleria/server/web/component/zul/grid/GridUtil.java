package com.ixleria.server.web.component.zul.grid;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Column;
import org.zkoss.zul.Grid;

public class GridUtil {

	/**
	 * This method is used to reset the sort direction to its original direction.
	 * @param grid is the grid zul object used.
	 * @param index is the index value of the columns.
	 */
	public static void resetColumnSort( Grid grid, int index ) {
		// Every column is first set back to natural, so only the target column ends up sorted.
		List columns = grid.getColumns().getChildren();
		
		for( Object object : columns ) {
			Column column = (Column) object;
			
			if( column != null ) {
				column.setSortDirection( "natural" );
			}
		}
		
		// index must be within the column count, otherwise get throws.
		Column target = (Column) columns.get( index );
		
		target.setSortDirection( "ascending" );
	}

}
