/*
 * Registers server instances whose names come from an uploaded CSV file. processUploadEvent turns
 * each non-blank cell into a ticked row of importInstanceListModel and shows the grid. Checkbox
 * clicks keep the export button enabled only while some row is ticked. The export button hands the
 * ticked names, together with one shared template instance, to the facade in a single bulk call
 * and then closes the dialog. Closing while rows are loaded asks for confirmation first.
 */
package com.ixleria.sqlelements.ui.dialogs;

import au.com.bytecode.opencsv.CSVParser;
import au.com.bytecode.opencsv.CSVReader;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceCredentials;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.SQLelementsBulkInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.ui.explorer.ExplorerView;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mazz.i18n.LoggerFactory;

import org.apache.log4j.Logger;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Column;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

/**
 * Dialog for importing instance(s)
 */
public class ImportInstanceDialog extends ModalDialogTemplate {

	private static final long serialVersionUID = 1L;
	protected static final mazz.i18n.Logger logger = LoggerFactory.getLogger(ImportInstanceDialog.class);
	protected static final Logger debug = Logger.getLogger(ImportInstanceDialog.class);
	public static final String ZUL_URL = "/dialogs/importInstanceDialog.zul";
	protected AnnotateDataBinder binder = null;
	protected Media media = null;

	public  ListModelList<ExplorerView.SelectedEntry> importInstanceListModel = new BindingListModelList(
			new ArrayList(), false);

	@Wire
	protected Button uploadButton;

	@Wire
	protected Grid importInstanceGrid;

	@Wire
	protected Button exportButton;

	@Wire
	protected Column instanceNameColumn;


	@Override
	public void doAfterCompose(Window comp) throws Exception {
		super.doAfterCompose(comp);
		binder = new AnnotateDataBinder(comp);
		binder.loadAll();

	}

	@Listen("onClick = #closeButton")
	public void onClickCloseButton(Event event) {
		// An empty list closes at once; otherwise the user must confirm before the loaded names
		// are discarded.
		if (importInstanceListModel.isEmpty() || WebUtil
				.showConfirmationBoxWithWarning("Messages.Main.are-you-sure-you-want-to-cancel-instance-import",
						"Labels.warning")) {
			((Window) getSelf()).detach();
		}
	}

	@Listen("onClick = #exportButton")
	public void onClickExportButton(Event event) {
		// The dialog closes even if registration fails, because the failure is reported in its own
		// error box.
		registerInstances();
		((Window) getSelf()).detach();
	}

	@Listen("onUpload = #uploadButton")
	public void onUpload(UploadEvent event) {
		Media media = event.getMedia();
		processUploadEvent(media);
	}

	@Listen("onClick = #instanceNameCheckbox")
	public void onClickInstanceNameCheckboxn(Event event) {
		// A ticked box enables export at once. An unticked one leaves export enabled only while
		// some other row is still selected.
		if (((Checkbox) event.getTarget()).isChecked()) {
			exportButton.setDisabled(false);
		}
		for (ExplorerView.SelectedEntry entry : importInstanceListModel) {
			if (entry.getIsSelected()) {
				exportButton.setDisabled(false);
				return;
			}
		}
		exportButton.setDisabled(true);
	}

	protected void registerInstances() {
		SQLelementsBulkInstance bulkInstance = new SQLelementsBulkInstance();
		// One template instance, with a blank server name and empty credentials, is shared by all
		// the names. skipValidation is set on it before the bulk add.
		SQLelementsInstance sqlelementsInstance = new SQLelementsInstance();
		sqlelementsInstance.setSqlServerName("");
		sqlelementsInstance.setInstanceCredentials(new InstanceCredentials());
		sqlelementsInstance.setSkipValidation(true);
		List<String> instanceNames = new ArrayList<String>();
		for (ExplorerView.SelectedEntry entry : importInstanceListModel) {
			if (entry.getIsSelected()) {
				instanceNames.add(entry.getName());
			}
		}
		bulkInstance.setSqlServerNames(instanceNames);
		bulkInstance.setSqlElementsInstance(sqlelementsInstance);

		try {
			SQLelementsInstanceFacade.addInstances(bulkInstance);
		} catch (InstanceException e) {
			WebUtil.showErrorBox(e, "Errors.failed-to-add-an-instance");
		}
	}

	protected void processUploadEvent(Media media) {
		// The extension test is case-sensitive, so a file named "hosts.CSV" is rejected as not
		// being a CSV file.
		if (media != null && media.getName().endsWith(".csv")) {
			importInstanceListModel.clear();
			// Binary uploads are decoded as UTF-8. Passing the null character as the escape lets
			// backslashes in cells be read literally.
			CSVReader csvReader = new CSVReader(
					media.isBinary() ? new InputStreamReader(media.getStreamData(), StandardCharsets.UTF_8) : media.getReaderData(),
					CSVParser.DEFAULT_SEPARATOR, CSVParser.DEFAULT_QUOTE_CHARACTER, CSVParser.NULL_CHARACTER);
			try {
				List<String[]> allRows = csvReader.readAll();
				if (allRows != null) {
					for (String[] row : allRows) {
						// Each cell of each row counts, so rows "a,b" then "b,c" yield a, b and c.
						// Blank cells are skipped, duplicates are dropped by the model's contains
						// check, and the names kept are not trimmed.
						for (String rowValue : Arrays.asList(row)) {
							ExplorerView.SelectedEntry selected = new ExplorerView.SelectedEntry(rowValue, true, "");
							if (!rowValue.trim().isEmpty() && !importInstanceListModel.contains(selected)) {
								importInstanceListModel.add(new ExplorerView.SelectedEntry(rowValue, true, ""));
							}
						}
					}
				} else {
					// Returns before the grid is updated, leaving the list empty after the earlier
					// clear.
					WebUtil.showErrorBox("Labels.error", "Messages.failed-to-read-file");
					return;
				}
			} catch (IOException e) {
				WebUtil.showErrorBox(e, "Messages.failed-to-read-file");
			} finally {
				try {
					csvReader.close();
				} catch (IOException e) {
					logger.error("Messages.failed-to-close-file", e);
				}
			}
			// After a read error, the list is still empty from the clear, so the grid is shown
			// with export disabled.
			importInstanceGrid.setVisible(true);
			if (!importInstanceListModel.isEmpty()) {
				exportButton.setDisabled(false);
				instanceNameColumn.setVisible(true);
			} else {
				exportButton.setDisabled(true);
			}
			// Rebinding and reloading the grid makes it show the rows just read.
			binder.bindBean("importInstanceListModel", importInstanceListModel);
			binder.loadComponent(importInstanceGrid);
		} else {
			// Missing media or a name not ending in ".csv" gives a format error and leaves the
			// current list untouched.
			WebUtil.showErrorBox(new Exception(ELFunctions.getLabel("Messages.not-csv-file")),
					"Messages.invalid-file-format");

		}
	}

}
