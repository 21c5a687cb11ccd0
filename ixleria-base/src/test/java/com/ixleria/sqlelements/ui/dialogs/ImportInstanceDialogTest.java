/*
 * Feeds ImportInstanceDialog's upload handler an in-memory CSV, then checks the resulting list of
 * instance names and that the export button becomes enabled. Fields that a page would normally
 * wire, including a binder on a bare window, are set by hand first.
 */
package com.ixleria.sqlelements.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixleria.sqlelements.ui.explorer.ExplorerView;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.zkoss.util.media.AMedia;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Button;
import org.zkoss.zul.Column;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Window;

public class ImportInstanceDialogTest {

    @Test
    public void listsEachNameOnceSkippingEmptyCellsAndRows() {
        ImportInstanceDialog dialog = new ImportInstanceDialog();
        dialog.importInstanceGrid = new Grid();
        dialog.exportButton = new Button();
        dialog.exportButton.setDisabled(true);
        dialog.instanceNameColumn = new Column();
        dialog.binder = new AnnotateDataBinder(new Window());

        // The CSV mixes empty cells, a blank line, a quoted name, a cell of spaces, a repeated
        // SQLPROD01 and a line holding only a comma. Only four names survive, in first-seen order
        // with their case kept, and SQLDEV01\QA keeps its backslash.
        dialog.processUploadEvent(new AMedia("servers.csv", "csv", "text/csv",
                "SQLPROD01,,SQLDEV01\\QA\n\n\"WEB01\",  \nsqlprod02,SQLPROD01\n,\n"));

        assertEquals(Arrays.asList("SQLPROD01", "SQLDEV01\\QA", "WEB01", "sqlprod02"), dialog.importInstanceListModel.getInnerList()
                .stream().map(ExplorerView.SelectedEntry::getName).collect(Collectors.toList()));
        assertFalse(dialog.exportButton.isDisabled());
    }
}
