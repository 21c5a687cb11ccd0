/*
 * Resets every column of the grid to natural sort order, then gives only the column at the given
 * index the new direction.
 */
package com.ixleria.server.web.component.zul.grid;

import java.util.List;

import org.zkoss.zul.Column;
import org.zkoss.zul.Grid;

public class GridUtil {

    public static void resetColumnSort(Grid grid, int indexOfColumnThatGotSorted, String newSortDirection) {
        List children = grid.getColumns().getChildren();

        for (Object child : children) {
            Column column = (Column) child;
            if (column != null) {
                column.setSortDirection("natural");
            }
        }

        // The index must be within the column list; because all columns were cleared first, only
        // this column shows a sort direction.
        Column column = (Column) children.get(indexOfColumnThatGotSorted);
        column.setSortDirection(newSortDirection);
    }

}
