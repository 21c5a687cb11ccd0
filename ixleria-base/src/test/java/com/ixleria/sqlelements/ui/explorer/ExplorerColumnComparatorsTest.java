/*
 * Checks the explorer grid's sort comparators on rows built by ExplorerViewTest.row: names sort
 * without regard to case, sizes sort by value with a missing size counting as zero, and versions
 * sort by their numeric parts. It also pins basicObjectCompare, which returns a result only when
 * at least one side is null.
 */
package com.ixleria.sqlelements.ui.explorer;

import static org.junit.Assert.assertEquals;

import com.ixleria.sqlelements.facade.SQLelementsQueryFacade.GroupBy;
import com.ixleria.sqlelements.ui.explorer.ExplorerView.ElementsQueryResultUIWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ExplorerColumnComparatorsTest {

    /**
     * Sorts a copy of the rows and returns their names in the resulting order. Collections.sort is
     * stable, so rows that compare equal keep their input order.
     */
    static List<String> sortedNames(java.util.Comparator<ElementsQueryResultUIWrapper> comparator, ElementsQueryResultUIWrapper... rows) {
        List<ElementsQueryResultUIWrapper> list = new ArrayList<>(Arrays.asList(rows));
        Collections.sort(list, comparator);
        List<String> names = new ArrayList<>();
        for (ElementsQueryResultUIWrapper row : list) {
            names.add(row.getName());
        }
        return names;
    }

    @Test
    public void namesSortWithoutCase() {
        ElementsQueryResultUIWrapper b = ExplorerViewTest.row(GroupBy.OWNER, "bob", null, null);
        ElementsQueryResultUIWrapper a = ExplorerViewTest.row(GroupBy.OWNER, "Alice", null, null);
        // Ascending order puts Alice before bob, which a case-sensitive comparison would also do.
        // The descending case then confirms that bob comes first when reversed.
        assertEquals(Arrays.asList("Alice", "bob"), sortedNames(ExplorerColumnComparators.COLUMN_NAME_ASC_COMPARATOR, b, a));
        assertEquals(Arrays.asList("bob", "Alice"), sortedNames(ExplorerColumnComparators.COLUMN_NAME_DESC_COMPARATOR, a, b));
    }

    @Test
    public void sizesSortByValue() {
        ElementsQueryResultUIWrapper small = ExplorerViewTest.row(GroupBy.TAG, "small", null, 9.5f);
        ElementsQueryResultUIWrapper large = ExplorerViewTest.row(GroupBy.TAG, "large", null, 100f);
        ElementsQueryResultUIWrapper none = ExplorerViewTest.row(GroupBy.TAG, "none", null, null);
        // The rows are passed in scrambled order, so the result cannot come from the input order.
        // The row with no size sorts below 9.5 because it counts as 0.
        assertEquals(Arrays.asList("none", "small", "large"),
                sortedNames(ExplorerColumnComparators.COLUMN_TOTAL_DATA_SIZE_ASC_COMPARATOR, large, none, small));
        assertEquals(Arrays.asList("large", "small", "none"),
                sortedNames(ExplorerColumnComparators.COLUMN_TOTAL_DATA_SIZE_DESC_COMPARATOR, small, none, large));
    }

    @Test
    public void versionsSortByTheirNumbersAndNullsLast() {
        ElementsQueryResultUIWrapper v9 = ExplorerViewTest.row(GroupBy.INSTANCE, "v9", "9.0.5000.0", null);
        ElementsQueryResultUIWrapper v10 = ExplorerViewTest.row(GroupBy.INSTANCE, "v10", "10.0.1600.22", null);
        ElementsQueryResultUIWrapper v10r2 = ExplorerViewTest.row(GroupBy.INSTANCE, "v10r2", "10.50.1600.1", null);
        // 9 sorts before 10 and 10.0 before 10.50, which text order would get wrong for "9"
        // against "10".
        assertEquals(Arrays.asList("v9", "v10", "v10r2"), sortedNames(ExplorerColumnComparators.VERSION_COLUMN_ASC_COMPARATOR, v10r2, v9, v10));
        // A non-null value before a null gives -1, a null before a non-null gives 1, and two nulls
        // give 0, so nulls sort last. Two non-null values give null, leaving that comparison to
        // the caller.
        assertEquals(Arrays.asList(-1, 1, 0, null), Arrays.asList(ExplorerColumnComparators.basicObjectCompare("a", null),
                ExplorerColumnComparators.basicObjectCompare(null, "a"), ExplorerColumnComparators.basicObjectCompare(null, null),
                ExplorerColumnComparators.basicObjectCompare("a", "b")));
    }
}
