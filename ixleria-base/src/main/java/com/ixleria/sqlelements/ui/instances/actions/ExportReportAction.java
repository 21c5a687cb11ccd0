/*
 * Offers a popup with PDF, XLS and XML export choices for the instance list. The long
 * performAction overload stores the rows, view, filters and subtitle text in fields and rebuilds
 * the popup. Each menu item's click listener later reads those fields to build an
 * InstanceViewReport and produce the chosen format. So the overload must run before any item is
 * clicked, and each click uses the values from the most recent call on this object.
 */
package com.ixleria.sqlelements.ui.instances.actions;

import com.ixleria.server.web.BaseReport;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.Filter;
import com.ixleria.sqlelements.facade.FilterTypes;
import com.ixleria.sqlelements.facade.InstanceViewInstance;
import com.ixleria.sqlelements.ui.components.ListInstance;
import com.ixleria.sqlelements.ui.instances.BaseInstanceView;
import com.ixleria.sqlelements.ui.instances.InstanceViewReport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;

import org.apache.commons.lang.NotImplementedException;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;

public class ExportReportAction extends BaseInstanceAction {

    /**
     * Passed to InstanceViewReport as the report name.
     */
    private static final String INSTANCES_REPORT_NAME = "Instances";

    /**
     * These three strings are stored as menu item values and read back in the click listener's
     * switch, so each must match a case there.
     */
    private static final String INSTANCES_REPORT_TYPE_PDF = "PDF";
    private static final String INSTANCES_REPORT_TYPE_XLS = "XLS";
    private static final String INSTANCES_REPORT_TYPE_XML = "XML";

    /**
     * A fixed ID lets the next call find and detach the previous popup.
     */
    private static final String EXPORT_MENUPOPUP_ID = "exportReportMenupopup";

    /**
     * These four fields are written only by the long performAction overload and read only when a
     * report is built on click.
     */
    private List<ListInstance> listInstances;
    private BaseInstanceView instanceView;
    private List<Filter> filters;
    private String subTitlePart;

    /* (non-Javadoc)
     * @see com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction#performAction(java.util.List)
     */
    @Override
    public void performAction(List<InstanceViewInstance> instances) {
        // Callers must use the long overload instead; opensPopupmenu() returning true marks this
        // action for that path.
        throw new NotImplementedException(ELFunctions.getMessage("Messages.default-action-method-not-implemented"));
    }
    
    public void performAction(
            List<ListInstance> listInstances, BaseInstanceView instanceView,
            List<Filter> filters, String subTitlePart, Component opener, Component rootComp, String position) {
        this.listInstances = listInstances;
        this.instanceView = instanceView;
        this.filters = filters;
        this.subTitlePart = subTitlePart;

        // A popup from an earlier call is removed first, so there is never more than one popup
        // with this ID under the root.
        Component previousPopup = rootComp.getFellowIfAny(EXPORT_MENUPOPUP_ID);
        if (previousPopup != null) {
            previousPopup.detach();
        }
        Menupopup popup = new Menupopup();
        popup.setId(EXPORT_MENUPOPUP_ID);
        // Each item's value carries its report type, which the shared click listener reads to
        // choose the output format.
        popup.getChildren().add(getReportMenuitem("Labels.export-as-pdf", INSTANCES_REPORT_TYPE_PDF));
        popup.getChildren().add(getReportMenuitem("Labels.export-as-xls", INSTANCES_REPORT_TYPE_XLS));
        popup.getChildren().add(getReportMenuitem("Labels.export-as-xml", INSTANCES_REPORT_TYPE_XML));
        // The popup is attached under rootComp before it is opened at opener.
        rootComp.getChildren().add(popup);
        popup.open(opener, position);
    }

    /* (non-Javadoc)
     * @see com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction#getTitleI18NKey()
     */
    @Override
    protected String getTitleI18NKey() {
        return "Labels.export";
    }

    /* (non-Javadoc)
     * @see com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction#getActionType()
     */
    @Override
    public ActionType getActionType() {
        return ActionType.SingleOrMultiInstanceAction;
    }

    @Override
    public boolean opensPopupmenu() {
        return true;
    }

    private Menuitem getReportMenuitem(String label, String type) {
        Menuitem item = new Menuitem(ELFunctions.getLabel(label));
        item.setValue(type);
        item.addEventListener("onClick", getMenuitemOnClickEventListener());
        return item;
    }

    private EventListener<Event> getMenuitemOnClickEventListener() {
        return new EventListener<Event>() {
            @Override
            public void onEvent(Event event) throws Exception {
                // The report is built before the event target is checked, so the stored fields
                // must be set even for clicks that end up doing nothing.
                InstanceViewReport instanceListReport = makeInstanceViewReport();
                try {
                    if(event != null && event.getTarget() != null && event.getTarget() instanceof  Menuitem) {
                        String type = ((Menuitem)event.getTarget()).getValue();
                        // A value matching none of the three types falls to default and produces
                        // no report.
                        switch (type) {
                            case INSTANCES_REPORT_TYPE_PDF:
                                instanceListReport.generatePDF();
                                break;
                            case INSTANCES_REPORT_TYPE_XLS:
                                instanceListReport.generateXLSReport();
                                break;
                            case INSTANCES_REPORT_TYPE_XML:
                                instanceListReport.generateXMLReport();
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JRException | IOException ex) {
                    logger.error(ex, "Labels.failed-to-export-report");
                    WebUtil.showErrorBox(ex, "Labels.failed-to-export-report");
                }
            }
        };
    }

    /**
     * Builds the subtitle from the stored subtitle text plus one line per filter type in use. The
     * report gets the view's title, that subtitle, and the stored rows for data.
     */
    private InstanceViewReport makeInstanceViewReport() {
        String subTitle;

        String filterDescription = "";
        Map<FilterTypes, List<String>> filterValsPerType = new HashMap<>();
        // Values are grouped by filter type in input order, and an empty value becomes the "not
        // specified" label. For example, TAGS "prod", OWNERS "", TAGS "test" gives TAGS [prod,
        // test] and OWNERS [the not-specified label].
        for(Filter currentFilter : filters) {
            if(!filterValsPerType.containsKey(currentFilter.getType())) {
                filterValsPerType.put(currentFilter.getType(), new ArrayList<String>());
            }
            filterValsPerType.get(currentFilter.getType()).add(
                    !currentFilter.getValue().isEmpty() ? currentFilter.getValue() : ELFunctions.getLabel("Labels.not-specified")
            );
        }
        // Types are walked in the enum's declared order, not in the order the filters arrived, so
        // the output order stays the same for any input order. Types with no filter are skipped.
        for(FilterTypes currentFilterType : FilterTypes.values()) {
            if(filterValsPerType.containsKey(currentFilterType)) {
                // In Java source "\\n\\n" is a backslash followed by n, twice; the string holds
                // those literal characters, not line breaks.
                filterDescription += ELFunctions.getLabel(currentFilterType.getI18nKey()) + ": " + BaseReport.translateToExportableList(filterValsPerType.get(currentFilterType)).toString() + "\\n\\n";
            }
        }
        // With no filters, filterDescription stays empty and the subtitle is subTitlePart followed
        // by the separator alone.
        subTitle = subTitlePart + "\\n\\n" + filterDescription;
        InstanceViewReport result = new InstanceViewReport(instanceView.getTitle(), subTitle, INSTANCES_REPORT_NAME);
        result.setDataMapForListInstance(listInstances, instanceView);
        return result;
    }
}
