/*
 * Loads the instances the facade returns under the "managed" key and shows them with a status
 * icon, linked name, action menu, status, version, edition, database count and size, owner,
 * location and clustered columns. It also groups actions by selection and placement, and offers
 * four filter types. updateInstanceList refills the list without a fixed status and keeps the sort
 * direction and comparator from the sorted header when the row count is unchanged. Otherwise it
 * falls back to sorting by status ascending.
 */
package com.ixleria.sqlelements.ui.instances;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.FilterTypes;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceViewFacade;
import com.ixleria.sqlelements.ui.components.InstanceList;
import com.ixleria.sqlelements.ui.components.ListInstance;
import com.ixleria.sqlelements.ui.instances.actions.AddInstanceWizardAction;
import com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction;
import com.ixleria.sqlelements.ui.instances.actions.DisableMonitoringAction;
import com.ixleria.sqlelements.ui.instances.actions.EditCredentialsAction;
import com.ixleria.sqlelements.ui.instances.actions.EditLocationAction;
import com.ixleria.sqlelements.ui.instances.actions.EditOwnerAction;
import com.ixleria.sqlelements.ui.instances.actions.EditPropertiesAction;
import com.ixleria.sqlelements.ui.instances.actions.EditTagsAction;
import com.ixleria.sqlelements.ui.instances.actions.EnableMonitoringAction;
import com.ixleria.sqlelements.ui.instances.actions.ExportReportAction;
import com.ixleria.sqlelements.ui.instances.actions.RefreshInstanceAction;
import com.ixleria.sqlelements.ui.instances.actions.RemoveManagedInstanceAction;
import com.ixleria.sqlelements.ui.instances.actions.ViewDetailsAction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class ManagedInstancesView extends BaseInstanceView {
    public static final String KEY = "managed";
    protected static final boolean DEFAULT_SORT_ASCENDING = true;
    /**
     * Status-ascending comparator used for the final sort whenever the previous header sort is not
     * carried over.
     */
    protected static final Comparator<ListInstance> DEFAULT_SORT_COMPARATOR = ListInstance.STATUS_COMPARATOR_ASC;

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected String getTitleI18NKey() {
        return "Labels.managed-instances";
    }

    @Override
    protected String getTitleWithParameterI18NKey() {
        return "Labels.managed-param";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void updateInstanceList() throws InstanceException {
        instances = InstanceViewFacade.getInstanceViewInstances(getKey(), getAggregatedFilter());
        // Unlike the other views, this one also requires a non-null result from the facade before
        // it touches the list.
        if (instanceList != null && instances != null) {
            Listbox previousListbox = new Listbox();
            // The clone is taken before clear() so the old rows and their selection flags can be
            // compared after the refill.
            previousListbox = (Listbox) instanceList.getInstanceListBox().clone();
            ArrayList<ListInstance> previousInstances = new ArrayList<>();
            previousInstances.addAll(instanceList.getInstances());

            // These are the defaults for the final sort and stay in place unless the header state
            // is carried over below.
            boolean sortAscending = true;
            Comparator sortComparator = DEFAULT_SORT_COMPARATOR;
            // After an earlier call of this method, index 3 holds STATUS, because the column list
            // built below starts with STATUS_ICON, NAME, ACTION_MENU and STATUS. An empty list
            // gives false.
            boolean wasSortedByStatus = (instanceList.getInstances().size() != 0) ? (instanceList.getColumns().get(3).equals(InstanceList.InstanceListColumns.STATUS)) :  false;
            instanceList.clear();

            // The list is filled without a status argument, unlike the single-status views.
            instanceList.setInstanceViewInstances(instances);
            // Header order and selection are carried over only if the row count is unchanged, e.g.
            // 7 before and 7 now.
            if (wasSortedByStatus && previousListbox.getItemCount() == instances.size()) {
                // When carried over, the direction and comparator go into sortAscending and
                // sortComparator. If the header was sorted descending, for example, the final sort
                // uses false with that header's descending comparator instead of status ascending.
                boolean isAscending = instanceList.getSortedHeader().getSortDirection().equals("ascending");
                sortAscending = isAscending;
                sortComparator = isAscending ? instanceList.getSortedHeader().getSortAscending() : instanceList.getSortedHeader().getSortDescending();

                // restore the selection of items that were selected before the refresh
                int itemIndex = 0;
                for (Listitem listitem : instanceList.getInstanceListBox().getItems()) {
                    // A row is reselected only if the old row at the same index was selected and
                    // has the same label. Old [A selected, B] against new [A, B] reselects A,
                    // while a reordered [B, A] reselects nothing. The size checks keep the index
                    // within the old rows.
                    if (previousListbox.getItems().size() > 0 && previousListbox.getItems().size() > itemIndex && previousListbox.getItems().get(itemIndex).isSelected() && previousListbox.getItems().get(itemIndex).getLabel().equals(listitem.getLabel())) {
                        listitem.setSelected(true);
                    }
                    itemIndex++;
                }
            }
            instanceList.setShowNameAsLink(true);
            // The columns are rebuilt from empty in this order, which puts STATUS at index 3, the
            // position checked above on the next refresh.
            instanceList.getColumns().clear();
            instanceList.getColumns().add(InstanceList.InstanceListColumns.STATUS_ICON);
            instanceList.getColumns().add(InstanceList.InstanceListColumns.NAME);
            instanceList.getColumns().add(InstanceList.InstanceListColumns.ACTION_MENU);
            instanceList.getColumns().add(InstanceList.InstanceListColumns.STATUS);
            instanceList.getColumns().add(InstanceList.InstanceListColumns.VERSION);
            instanceList.getColumns().add(InstanceList.InstanceListColumns.EDITION);
            instanceList.getColumns().add(InstanceList.InstanceListColumns.NUMBER_OF_DBS);
            instanceList.getColumns().add(InstanceList.InstanceListColumns.SIZE_OF_DBS);
            instanceList.getColumns().add(InstanceList.InstanceListColumns.OWNER);
            instanceList.getColumns().add(InstanceList.InstanceListColumns.LOCATION);
            instanceList.getColumns().add(InstanceList.InstanceListColumns.CLUSTERED);
            instanceList.updateColumns();
            // This message is shown when the refilled list has no rows.
            instanceList.setEmptyMessage(ELFunctions.getLabel("Labels.no-managed-instances-found"));
            // Uses the carried-over direction and comparator when they were set above; otherwise
            // it uses status ascending.
            instanceList.sortInstancesModel(sortAscending, sortComparator);
        }
    }

    @Override
    public List<BaseInstanceAction> getAllActions() {
        // This full set of actions is created anew on each call.
        final List<BaseInstanceAction> result = new ArrayList<BaseInstanceAction>();
        result.add(new EditOwnerAction());
        result.add(new EditLocationAction());
        result.add(new EditCredentialsAction());
        result.add(new EnableMonitoringAction());
        result.add(new DisableMonitoringAction());
        result.add(new RefreshInstanceAction());
        result.add(new EditPropertiesAction());
        result.add(new ViewDetailsAction());
        result.add(new EditTagsAction());
        result.add(new RemoveManagedInstanceAction());
        result.add(new AddInstanceWizardAction());
        result.add(new ExportReportAction());
        return result;
    }

    @Override
    public List<BaseInstanceAction> getPrimarySingleInstanceActions() {
        // Primary actions for one selected row.
        final List<BaseInstanceAction> result = new ArrayList<BaseInstanceAction>();
        result.add(new ViewDetailsAction());
        result.add(new RefreshInstanceAction());
        result.add(new EditPropertiesAction());
        result.add(new EditTagsAction());
        result.add(new ExportReportAction());
        return result;
    }

    @Override
    public List<BaseInstanceAction> getSecondarySingleInstanceActions() {
        // Secondary actions for one row; the multi-row secondary list below holds the same four.
        final List<BaseInstanceAction> result = new ArrayList<BaseInstanceAction>();
        result.add(new EnableMonitoringAction());
        result.add(new DisableMonitoringAction());
        result.add(new RemoveManagedInstanceAction());
        result.add(new AddInstanceWizardAction());
        return result;
    }

    @Override
    public List<BaseInstanceAction> getPrimaryMultiInstanceActions() {
        // For several rows, this view puts RefreshInstanceAction first, ahead of the bulk edits
        // and export.
        final List<BaseInstanceAction> result = new ArrayList<BaseInstanceAction>();
        result.add(new RefreshInstanceAction());
        result.add(new EditOwnerAction());
        result.add(new EditLocationAction());
        result.add(new EditCredentialsAction());
        result.add(new EditTagsAction());
        result.add(new ExportReportAction());
        return result;
    }

    @Override
    public List<BaseInstanceAction> getSecondaryMultiInstanceActions() {
        // This list is identical to getSecondarySingleInstanceActions.
        final List<BaseInstanceAction> result = new ArrayList<BaseInstanceAction>();
        result.add(new EnableMonitoringAction());
        result.add(new DisableMonitoringAction());
        result.add(new RemoveManagedInstanceAction());
        result.add(new AddInstanceWizardAction());
        return result;
    }

    @Override
    public List<BaseInstanceAction> getPrimarySelectionIndependentInstanceActions() {
        // These two actions do not depend on any selected row.
        final List<BaseInstanceAction> result = new ArrayList<BaseInstanceAction>();
        result.add(new AddInstanceWizardAction());
        result.add(new ExportReportAction());
        return result;
    }

    @Override
    public List<FilterTypes> getSupportedFilterTypes() {
        // Tag, owner, location and version filters are offered here.
        final List<FilterTypes> result = new ArrayList<FilterTypes>();
        result.add(FilterTypes.TAGS);
        result.add(FilterTypes.OWNERS);
        result.add(FilterTypes.LOCATIONS);
        result.add(FilterTypes.VERSIONS);
        return result;
    }
}
