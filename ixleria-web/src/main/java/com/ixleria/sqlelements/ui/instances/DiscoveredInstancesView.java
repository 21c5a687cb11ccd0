/*
 * Loads the instances the facade returns under the "discovered" key and shows them as a plain list
 * of name, version, edition and discovered columns. It also supplies the actions and the single
 * version filter for that list. updateInstanceList refreshes the inherited instances field, then,
 * if a list component is attached, rebuilds it. While rebuilding it re-selects rows that match the
 * earlier selection by position and label, then sorts by name ascending.
 */
package com.ixleria.sqlelements.ui.instances;

import com.ixleria.common.InstanceStatus;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.FilterTypes;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceViewFacade;
import com.ixleria.sqlelements.ui.components.InstanceList;
import com.ixleria.sqlelements.ui.components.ListInstance;
import com.ixleria.sqlelements.ui.instances.actions.AddInstanceWizardAction;
import com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction;
import com.ixleria.sqlelements.ui.instances.actions.DiscoverInstancesAction;
import com.ixleria.sqlelements.ui.instances.actions.EnableAutomaticRegistrationAction;
import com.ixleria.sqlelements.ui.instances.actions.ExportReportAction;
import com.ixleria.sqlelements.ui.instances.actions.RemoveDiscoveredInstanceAction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class DiscoveredInstancesView extends BaseInstanceView {

    public static final String KEY = "discovered";
    protected static final boolean DEFAULT_SORT_ASCENDING = true;
    /**
     * Name-ascending comparator that updateInstanceList passes, with DEFAULT_SORT_ASCENDING, to
     * the final sort on every refresh.
     */
    protected static final Comparator<ListInstance> DEFAULT_SORT_COMPARATOR = ListInstance.NAME_COMPARATOR_ASC;

    @Override
    public String getKey() {
        return KEY;
    }


    @Override
    protected String getTitleI18NKey() {
        return "Labels.discovered-instances";
    }

    @Override
    protected String getTitleWithParameterI18NKey() {
        return "Labels.discovered-param";
    }

    @Override
    public void updateInstanceList() throws InstanceException {
        // This runs before the null check, so the instances field is reloaded even when no list
        // component is attached yet.
        instances = InstanceViewFacade.getInstanceViewInstances(getKey(), getAggregatedFilter());
        if (instanceList != null) {
            Listbox previousListbox = new Listbox();
            // The clone is taken before clear() so the old items and their selection flags can
            // still be compared once the list is refilled below.
            previousListbox = (Listbox) instanceList.getInstanceListBox().clone();
            Comparator sortComparator = DEFAULT_SORT_COMPARATOR;
            // True only when the list already held at least one instance and the first one is
            // DISCOVERED. An empty list gives false, so the first fill never tries to restore a
            // selection.
            boolean wasSameStatus = (instanceList.getInstances().size() != 0) ? instanceList.getInstances().get(0).getStatus().equals(InstanceStatus.DISCOVERED) : false;
            instanceList.clear();
            instanceList.setInstanceViewInstances(instances, InstanceStatus.DISCOVERED);

            // Selection is carried over only if the row count is unchanged: 5 rows before and 5
            // instances returned restores, while 6 returned skips it.
            if (wasSameStatus && previousListbox.getItemCount() == instances.size()) {
                boolean isAscending = instanceList.getSortedHeader().getSortDirection().equals("ascending");
                boolean sortAscending = isAscending;
                sortComparator = isAscending ? instanceList.getSortedHeader().getSortAscending() : instanceList.getSortedHeader().getSortDescending();

                // restore the selection of items that were selected before the refresh
                int itemIndex = 0;
                for (Listitem listitem : instanceList.getInstanceListBox().getItems()) {
                    // Rows are matched by position and label. Previous [A selected, B] against new
                    // [A, C] reselects A, but against new [B, A] nothing is reselected because the
                    // labels at index 0 differ. The size checks stop reads past the end of the old
                    // items.
                    if (previousListbox.getItems().size() > 0 && previousListbox.getItems().size() > itemIndex && previousListbox.getItems().get(itemIndex).isSelected() && previousListbox.getItems().get(itemIndex).getLabel().equals(listitem.getLabel())) {
                        listitem.setSelected(true);
                    }
                    itemIndex++;
                }
            }
            // Names are plain text in this view, and the column list is rebuilt from empty so
            // updateColumns sees exactly these four.
            instanceList.setShowNameAsLink(false);
            instanceList.getColumns().clear();
            instanceList.getColumns().add(InstanceList.InstanceListColumns.NAME);
            instanceList.getColumns().add(InstanceList.InstanceListColumns.VERSION);
            instanceList.getColumns().add(InstanceList.InstanceListColumns.EDITION);
            instanceList.getColumns().add(InstanceList.InstanceListColumns.DISCOVERED);
            instanceList.updateColumns();
            instanceList.setEmptyMessage(ELFunctions.getLabel("Labels.no-instances-found"));
            // The model is always re-sorted by name ascending here, whatever header was sorted
            // before the refresh.
            instanceList.sortInstancesModel(DEFAULT_SORT_ASCENDING, DEFAULT_SORT_COMPARATOR);
        }
    }

    @Override
    public List<BaseInstanceAction> getAllActions() {
        // A new list with new action objects is built on each call, so a caller that changes the
        // result does not affect later calls.
        final List<BaseInstanceAction> result = new ArrayList<BaseInstanceAction>();
        result.add(new RemoveDiscoveredInstanceAction());
        result.add(new EnableAutomaticRegistrationAction());
        result.add(new DiscoverInstancesAction());
        result.add(new AddInstanceWizardAction());
        result.add(new ExportReportAction());
        return result;
    }

    @Override
    public List<BaseInstanceAction> getPrimarySelectionIndependentInstanceActions() {
        // These are the same actions as getAllActions without RemoveDiscoveredInstanceAction.
        final List<BaseInstanceAction> result = new ArrayList<BaseInstanceAction>();
        result.add(new EnableAutomaticRegistrationAction());
        result.add(new DiscoverInstancesAction());
        result.add(new AddInstanceWizardAction());
        result.add(new ExportReportAction());
        return result;

    }

    @Override
    public List<FilterTypes> getSupportedFilterTypes() {
        // Only version filtering is offered for this view.
        final List<FilterTypes> result = new ArrayList<FilterTypes>();
        result.add(FilterTypes.VERSIONS);
        return result;
    }
}
