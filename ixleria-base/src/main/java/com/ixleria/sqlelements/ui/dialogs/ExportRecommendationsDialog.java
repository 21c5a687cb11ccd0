/*
 * Turns a list of recommendation action items into a report file chosen in a modal dialog.
 * doAfterCompose reads the items, an optional subtitle prefix and an optional instance from the
 * execution arguments. It sorts the items by severity and wraps each one in an unselected row for
 * the selection grid. The export button picks a summary, all-details or selected-only report and
 * builds it into the shared report field, then generateReports writes it as PDF, XLS or XML
 * according to the format radios. When an instance is passed, detailed and selected exports use
 * the instance-specific report type; the summary always uses the dashboard type.
 */
package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.rest.alerts.SQLRecommendation;
import com.ixleria.sqlelements.ui.dashboard.DashboardRecommendationReport;
import com.ixleria.sqlelements.ui.explorer.ExplorerView;
import com.ixleria.sqlelements.ui.instancedetails.InstanceDetailsRecommendationReport;
import com.ixleria.sqlelements.ui.widgets.BaseActionItemsListComposer;
import com.ixleria.sqlelements.ui.widgets.BaseAlertsListComposer;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import mazz.i18n.LoggerFactory;

import net.sf.jasperreports.engine.JRException;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Window;

/**
 * Dialog controller for exporting environment Recommendations
 */
public class ExportRecommendationsDialog extends ModalDialogTemplate {

    private static final long serialVersionUID = 1L;
    protected static final mazz.i18n.Logger logger = LoggerFactory.getLogger(ExportRecommendationsDialog.class);
	protected static final Logger debug = Logger.getLogger(ExportRecommendationsDialog.class);
	public static final String ZUL_URL = "/dialogs/exportRecommendationsDialog.zul";
	/**
	 * Argument keys the opener uses to pass the item list, the subtitle prefix and the instance
	 * into this dialog.
	 */
	public static final String MESSAGE_MAP = "messageMap";
	public static final String ADDATIONAL_SUB_TITLE_HEADING = "addationSubTitleHeading";
	public static final String SQLELEMENTS_INSTANCE = "sqlelementsInstance";

	/**
	 * Items to export. The list stays empty when no list argument is given; a passed list is
	 * sorted in place during compose, so the caller's list is reordered too.
	 */
	public List<BaseActionItemsListComposer.ActionItem<SQLRecommendation>> recommendationList = new ArrayList<BaseActionItemsListComposer.ActionItem<SQLRecommendation>>();

	public static final String DASHBOARD_RECOMMENDATION_FILE_NAME = "Health_Check_Recommendations";

	@Wire
	protected Radio exportSummaryRadio;

	@Wire
	protected Radio exportDetailedRadio;

	@Wire
	protected Radio exportSelectedRadio;
	
	@Wire
	protected Radio exportAsPDFRadio;
    
	@Wire
	protected Radio exportAsXLSRadio;
	
	@Wire
	protected Radio exportAsXMLRadio;
	
	@Wire
	protected Grid recommendationsGrid;

	protected AnnotateDataBinder binder = null;

	/**
	 * Holds one SelectedEntry per item, in sorted order, each carrying its item as data.
	 * generateSelectedReport reads back the entries the user ticked.
	 */
	public ListModelList<ExplorerView.SelectedEntry> recommendationsListModel = new BindingListModelList(
			new ArrayList(), false);

	public BaseActionItemsListComposer.ActionItem<SQLRecommendation> actionItemList = new BaseActionItemsListComposer.ActionItem<SQLRecommendation>();

	/**
	 * Set by whichever generate method ran last, then written out by generateReports.
	 */
	protected DashboardRecommendationReport report;

	/**
	 * Prefix for every subtitle: either empty or the given heading followed by a space.
	 */
	protected String subTitleAddation = "";

	protected SQLelementsInstance sqlelementsInstance = null;

	@Override
	public void doAfterCompose(Window comp) throws Exception {
		super.doAfterCompose(comp);

		binder = new AnnotateDataBinder(comp);
		Execution exec = Executions.getCurrent();
		// An argument of the wrong type is ignored and the default kept.
		if (exec.getArg().get(MESSAGE_MAP) != null && exec.getArg().get(MESSAGE_MAP) instanceof List<?>) {
			recommendationList = (List<BaseActionItemsListComposer.ActionItem<SQLRecommendation>>) exec.getArg().get(
					MESSAGE_MAP);
		}
		if (exec.getArg().get(ADDATIONAL_SUB_TITLE_HEADING) != null
				&& exec.getArg().get(ADDATIONAL_SUB_TITLE_HEADING) instanceof String
				&& !exec.getArg().get(ADDATIONAL_SUB_TITLE_HEADING).toString().isEmpty()) {
			subTitleAddation = (String) exec.getArg().get(ADDATIONAL_SUB_TITLE_HEADING);
			// Each backslash is doubled and a space is appended, so "SRV\DB" becomes "SRV\\DB "
			// before it is prefixed to a report subtitle.
			subTitleAddation = subTitleAddation.replace("\\", "\\\\") + " ";
		}
		if (exec.getArg().get(SQLELEMENTS_INSTANCE) != null
				&& exec.getArg().get(SQLELEMENTS_INSTANCE) instanceof SQLelementsInstance) {
			sqlelementsInstance = (SQLelementsInstance) exec.getArg().get(SQLELEMENTS_INSTANCE);
		}
				
		// Sorting before the rows are built makes both grid order and report order follow
		// severity.
		Collections.sort(recommendationList, BaseAlertsListComposer.ALERT_SEVERITY_COMPARATOR);
		binder = new AnnotateDataBinder(comp);

		for (BaseActionItemsListComposer.ActionItem<SQLRecommendation> action : recommendationList) {
			recommendationsListModel.add(new ExplorerView.SelectedEntry(action.getTitle(), false, action));
		}
		
		// The bound flag is the negation of the selected-items radio, and it is refreshed whenever
		// the radio group is clicked.
		binder.bindBean("showSelectionGrid", !exportSelectedRadio.isChecked());
        binder.bindBean("recommendationsListModel", recommendationsListModel);
        binder.loadAll();
	}

    @Listen("onClick = #closeButton")
	public void onClickCloseButton(Event event) {
        ((Window)getSelf()).detach();
	}

    @Listen("onClick = #exportButton")
	public void onClickExportButton(Event event) {
		// If neither summary nor detailed is checked, only the selected items are exported. If
		// that path throws because nothing is ticked, the detach below is skipped and the dialog
		// stays open with the error on the grid.
		if (exportSummaryRadio.isChecked()) {
			generateReportSummary();
		} else if (exportDetailedRadio.isChecked()) {
			generateDetailedReport();
		} else {
			generateSelectedReport();
		}
		((Window)getSelf()).detach();
	}
	
	@Listen("onClick = #recommendationRadioGroup")
	public void onClickRecommendationRadioGroup(Event event) {
        binder.bindBean("showSelectionGrid", !exportSelectedRadio.isChecked());
        binder.loadAll();		
	}

	protected void generateReportSummary() {
		report = new DashboardRecommendationReport(ELFunctions.getLabel("Messages.health-check-recommendations"),
				subTitleAddation + ELFunctions.getLabel("Labels.summary-of-recommendation-categories"),
				DASHBOARD_RECOMMENDATION_FILE_NAME);
		report.setDataForSummary(recommendationList);
		generateReports();
	}

	protected void generateDetailedReport() {
		// An instance argument switches to the instance-specific report, which also receives that
		// instance.
		if (sqlelementsInstance != null) {
			report = getInstanceDetailedReport(ELFunctions.getLabel("Messages.health-check-recommendations"),
					subTitleAddation + ELFunctions.getLabel("Labels.details-for-all-recommendations"),
					DASHBOARD_RECOMMENDATION_FILE_NAME, recommendationList, sqlelementsInstance);

		} else {
			report = new DashboardRecommendationReport(ELFunctions.getLabel("Messages.health-check-recommendations"),
					subTitleAddation + ELFunctions.getLabel("Labels.details-for-all-recommendations"),
					DASHBOARD_RECOMMENDATION_FILE_NAME);
			report.setDataForDetailedReport(recommendationList);
		}
		generateReports();
	}

	protected void generateSelectedReport() {
		List<BaseActionItemsListComposer.ActionItem<SQLRecommendation>> list =new ArrayList<BaseActionItemsListComposer.ActionItem<SQLRecommendation>>();
		for (ExplorerView.SelectedEntry entry : this.recommendationsListModel) {
			if (entry.getIsSelected()) {
				list.add((BaseActionItemsListComposer.ActionItem<SQLRecommendation>) entry.getData());
			 }
	    }
		
		// The WrongValueException marks the grid and propagates out of the click handler, so no
		// report is built and the dialog is not closed.
		if (list.isEmpty()) {
			throw new WrongValueException(this.recommendationsGrid,
					ELFunctions.getMessage("Labels.select-category-to-export"));
		}

		if (sqlelementsInstance != null) {
			report = getInstanceDetailedReport(ELFunctions.getLabel("Messages.health-check-recommendations"),
					subTitleAddation + ELFunctions.getLabel("Labels.details-for-selected-categories"),
					DASHBOARD_RECOMMENDATION_FILE_NAME, list, sqlelementsInstance);

		} else {
			report = new DashboardRecommendationReport(ELFunctions.getLabel("Messages.health-check-recommendations"),
					subTitleAddation + ELFunctions.getLabel("Labels.details-for-selected-categories"),
					DASHBOARD_RECOMMENDATION_FILE_NAME);
			report.setDataForDetailedReport(list);
		}
		generateReports();
	}

	protected void generateReports() {
		try {

			// If no format radio is checked, nothing is written and no error is shown.
			if (exportAsPDFRadio.isChecked()) {
				report.generatePDF();
			} else if (exportAsXLSRadio.isChecked()) {
				report.generateXLSReport();
			} else if (exportAsXMLRadio.isChecked()) {
				report.generateXMLReport();
			}
		} catch (JRException | IOException | TransformerException | ParserConfigurationException e) {
			logger.error(e, "Labels.failed-to-export-report");
			WebUtil.showErrorBox(e, "Labels.failed-to-export-report");
		}
	}
	
	/**
	 * Builds the instance-specific report and fills it with the given items and instance in one
	 * step.
	 */
	protected InstanceDetailsRecommendationReport getInstanceDetailedReport(String title, String subTitle, String fileName,
			List<BaseActionItemsListComposer.ActionItem<SQLRecommendation>> recommendationList, SQLelementsInstance sqlElementInstance) {

		InstanceDetailsRecommendationReport report = new InstanceDetailsRecommendationReport(title, subTitle, fileName);
		report.setDataForDetailedReport(recommendationList, sqlElementInstance);
		return report;
	}

}
