/*
 * Renders a side panel where the user picks tag, owner, location and version filters, and reports
 * changes to a callback the caller supplies. Each category keeps three views. A full list model is
 * loaded lazily from the facades. A groupbox grid shows at most its first PARTIAL_LIST_SIZE
 * entries. A popup grid shows the full list. Checkbox clicks in either grid are merged into the
 * full model and into the shared selectedFilters list by Filter equality. When auto-update is
 * checked, a change calls onFilterUpdateMethod at once; otherwise the panel is marked outdated
 * until the update link is clicked. initialize must run with a data binder before any grid
 * refresh, because those paths use dataBinder directly.
 */
package com.ixleria.sqlelements.ui.components.filtering;

import com.ixleria.common.rest.RestException;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.Filter;
import com.ixleria.sqlelements.facade.FilterTypes;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.facade.SQLelementsWeightedTag;
import com.ixleria.sqlelements.facade.WeightedTagFacade;
import com.ixleria.sqlelements.ui.components.BaseMacroComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Popup;
import org.zkoss.zul.Radio;

/**
 * Selector for tag, owner, location and version filters.
 */
public class FilterSelector extends BaseMacroComponent {

    private static final Logger logger = LoggerFactory.getLogger(FilterSelector.class);

    private boolean forceLoadTags = false; // Forces the tag list to be fetched again.
    /**
     * Like forceLoadTags, these are set by initialize and cleared after the next load attempt of
     * their list, whether or not the fetch succeeded.
     */
    private boolean forceLoadOwners = false;
    private boolean forceLoadLocations = false;
    private boolean forceLoadVersions = false;

    /**
     * Style classes that updateGroupbox puts on a groupbox caption to reflect whether that
     * groupbox is open.
     */
    private static final String OPEN_TRUE = "open-true";
    private static final String OPEN_FALSE = "open-false";

    private static final long serialVersionUID = 1L;

    /**
     * Number of entries shown inline in each groupbox; longer lists are cut to this many and
     * offered in full through the "more" popups.
     */
    public static final int PARTIAL_LIST_SIZE = 10;

    private static final String ZUL_URL = "/components/filterSelector.zul";

    @Wire
    private Groupbox tagsGroupBox;
    @Wire
    private Groupbox ownerGroupBox;
    @Wire
    private Groupbox locationGroupBox;
    @Wire
    private Groupbox versionGroupBox;
    @Wire
    private Popup moreTagsPopup;
    @Wire
    private Grid tagsPopupGrid;
    @Wire
    private Popup moreOwnerPopup;
    @Wire
    private Grid ownerPopupGrid;
    @Wire
    private Popup moreLocationPopup;
    @Wire
    private Grid locationPopupGrid;
    @Wire
    private Grid instancePopupGrid;
    @Wire
    private Popup moreVersionPopup;
    @Wire
    private Grid versionPopupGrid;

    @Wire
    private Grid partialTagGrid;
    @Wire
    private Grid partialOwnerGrid;
    @Wire
    private Grid partialLocationGrid;
    @Wire
    private Grid partialVersionGrid;

    @Wire
    private A clearLocationFiltersLink;
    @Wire
    private A clearOwnerFiltersLink;
    @Wire
    private A clearTagFiltersLink;
    @Wire
    private A clearVersionFiltersLink;

    @Wire
    private Checkbox autoUpdateCheckbox;
    @Wire
    private A updateFilterLink;

    @Wire
    private Radio tagSortByNameRadio;
    @Wire
    private Radio tagSortByPopularityRadio;

    @Wire
    private A clearAllLink;

    @Wire
    private Hlayout applyChangesNowHlayout;

    /**
     * Hook run by filtersHaveBeenUpdated; when it is null, filter changes only update this
     * component's own state.
     */
    private Callable<Void> onFilterUpdateMethod;

    /**
     * Shared by all four categories. List-model entries are found in it with contains, indexOf and
     * remove, so matching depends on Filter equality rather than identity.
     */
    private List<Filter> selectedFilters = new ArrayList<>();

    /**
     * Starts empty, so updateGroupbox hides every groupbox until the caller enables the types to
     * show.
     */
    private List<FilterTypes> enabledFilterTypes = new ArrayList<>();

    /**
     * Full per-category lists. The getters below may replace these instances on reload, so code
     * should reach them through the getters rather than keep references.
     */
    private ListModelList<Filter> allTagListModel = new BindingListModelList(new ArrayList(), false);
    private ListModelList<Filter> allOwnerListModel = new BindingListModelList(new ArrayList(), false);
    private ListModelList<Filter> allLocationListModel = new BindingListModelList(new ArrayList(), false);
    private ListModelList<Filter> allInstanceListModel = new BindingListModelList(new ArrayList(), false);
    private ListModelList<Filter> allVersionListModel = new BindingListModelList(new ArrayList(), false);

    /**
     * Orders filters by value, ignoring case. StringUtils.lowerCase passes null through, and
     * CompareToBuilder puts null before any non-null value. For example, "alpha" < "Beta" <
     * "gamma". Only the owner and location lists use it.
     */
    private static final Comparator<Filter> FilterListComparator = new Comparator<Filter>() {
        @Override public int compare(Filter filter1, Filter filter2) {
            return new CompareToBuilder()
                    .append(StringUtils.lowerCase(filter1.getValue()), StringUtils.lowerCase(filter2.getValue()))
                    .toComparison();
        }
    };

    @Override protected String getZulUrl() {
        return ZUL_URL;
    }

    public Callable<Void> getOnFilterUpdateMethod() {
        return onFilterUpdateMethod;
    }

    public void setOnFilterUpdateMethod(Callable<Void> onFilterUpdateMethod) {
        this.onFilterUpdateMethod = onFilterUpdateMethod;
    }

    public List<Filter> getSelectedFilters() {
        return selectedFilters;
    }

    /**
     * Replaces the shared list and refreshes all four grids. Only the version refresh passes true,
     * so the callback fires once, after every grid is rebound. The selection flags inside the list
     * models are not changed here.
     */
    public void setSelectedFilters(List<Filter> selectedFilters) {
        this.selectedFilters = selectedFilters;

        updateTagFilterGrid(false);
        updateOwnerFilterGrid(false);
        updateLocationFilterGrid(false);
        updateVersionFilterGrid(true);
    }

    public boolean isTagsGroupboxOpen() {
        return tagsGroupBox.isOpen();
    }

    /**
     * Opening also refreshes the grid, because getAllTagListModel fetches an empty list only while
     * its groupbox is open; the other three open setters follow the same pattern.
     */
    public void setTagsGroupboxOpen(boolean open) {
        tagsGroupBox.setOpen(open);
        updateTagFilterGrid(false);
        updateGroupbox(tagsGroupBox, FilterTypes.TAGS);
    }

    public boolean isOwnerGroupboxOpen() {
        return ownerGroupBox.isOpen();
    }

    public void setOwnerGroupboxOpen(boolean open) {
        ownerGroupBox.setOpen(open);
        updateOwnerFilterGrid(false);
        updateGroupbox(ownerGroupBox, FilterTypes.OWNERS);
    }

    public boolean isLocationGroupboxOpen() {
        return locationGroupBox.isOpen();
    }

    public void setLocationGroupboxOpen(boolean open) {
        locationGroupBox.setOpen(open);
        updateLocationFilterGrid(false);
        updateGroupbox(locationGroupBox, FilterTypes.LOCATIONS);
    }

    public boolean isVersionGroupboxOpen() {
        return versionGroupBox.isOpen();
    }

    public void setVersionGroupboxOpen(boolean open) {
        versionGroupBox.setOpen(open);
        updateVersionFilterGrid(false);
        updateGroupbox(versionGroupBox, FilterTypes.VERSIONS);
    }

    public boolean isUpdateOnSelection() {
        return autoUpdateCheckbox.isChecked();
    }

    public void setUpdateOnSelection(boolean updateOnSelection) {
        autoUpdateCheckbox.setChecked(updateOnSelection);
    }

    public List<FilterTypes> getEnabledFilterTypes() {
        return enabledFilterTypes;
    }

    /**
     * Reapplies visibility to all four groupboxes, since updateGroupbox shows a groupbox only if
     * its type is in this list.
     */
    public void setEnabledFilterTypes(List<FilterTypes> enabledFilterTypes) {
        this.enabledFilterTypes = enabledFilterTypes;

        updateGroupbox(tagsGroupBox, FilterTypes.TAGS);
        updateGroupbox(ownerGroupBox, FilterTypes.OWNERS);
        updateGroupbox(locationGroupBox, FilterTypes.LOCATIONS);
        updateGroupbox(versionGroupBox, FilterTypes.VERSIONS);
    }

    /**
     * Must be called before any path that uses dataBinder directly, since getPartialListModel and
     * updateFilterGrid do not check it for null. The four force flags make every getter refetch
     * whatever the groupbox state, and the fresh entries come back unselected.
     */
    public void initialize(AnnotateDataBinder binder) {
        setAnnotateDataBinder(binder);
        forceLoadTags = true;
        forceLoadOwners = true;
        forceLoadLocations = true;
        forceLoadVersions = true;

        // make sure selections are retained
        updateListModelFromSelectedFilters(getAllTagListModel());
        // The getter call above has already refetched and cleared the flag, so this refresh reuses
        // the loaded list instead of fetching again.
        updateTagFilterGrid(false);
        updateGroupbox(tagsGroupBox, FilterTypes.TAGS);

        updateListModelFromSelectedFilters(getAllOwnerListModel());
        updateOwnerFilterGrid(false);
        updateGroupbox(ownerGroupBox, FilterTypes.OWNERS);

        updateListModelFromSelectedFilters(getAllLocationListModel());
        updateLocationFilterGrid(false);
        updateGroupbox(locationGroupBox, FilterTypes.LOCATIONS);

        updateListModelFromSelectedFilters(getAllVersionListModel());
        updateVersionFilterGrid(false);
        updateGroupbox(versionGroupBox, FilterTypes.VERSIONS);
    }

    /**
     * Lets callers change one filter programmatically; a null filter or an unlisted type does
     * nothing. With triggerUpdate true, the callback runs whatever the auto-update checkbox says.
     */
    public void updateSpecificFilter(Filter filter, boolean triggerUpdate) {
        if (filter != null) {
            switch (filter.getType()) {
            case TAGS:
                updateAllFiltersFromSpecificFilter(getAllTagListModel(), filter);
                updateTagFilterGrid(triggerUpdate);
                break;
            case OWNERS:
                updateAllFiltersFromSpecificFilter(getAllOwnerListModel(), filter);
                updateOwnerFilterGrid(triggerUpdate);
                break;
            case LOCATIONS:
                updateAllFiltersFromSpecificFilter(getAllLocationListModel(), filter);
                updateLocationFilterGrid(triggerUpdate);
                break;
            case VERSIONS:
                updateAllFiltersFromSpecificFilter(getAllVersionListModel(), filter);
                updateVersionFilterGrid(triggerUpdate);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Hides groupboxes whose type is not enabled and tags the caption with OPEN_TRUE or OPEN_FALSE
     * from the current open state. It then hands the groupbox to the base class's loadComponent.
     */
    private void updateGroupbox(Groupbox groupbox, FilterTypes filterType) {
        groupbox.setVisible(enabledFilterTypes.contains(filterType));
        groupbox.getCaption().setSclass(groupbox.isOpen() ? OPEN_TRUE : OPEN_FALSE);
        loadComponent(groupbox);
    }

    private void showClearAllLink(boolean show) {
        // Unlike the other binder paths, this one tolerates a missing binder and then does
        // nothing.
        if (dataBinder != null) {
            dataBinder.bindBean("showClearAllLink", show);
            dataBinder.loadComponent(clearAllLink);
        }
    }

    /**
     * Applies the current selection: clears the outdated marker, shows the clear-all link only
     * when something is selected, then runs the callback. Exceptions from the callback are logged
     * and shown in an error box, not rethrown, so the UI event that started the update still
     * completes.
     */
    private void filtersHaveBeenUpdated() {

        setFilterOutdatedState(false);
        
        showClearAllLink(!selectedFilters.isEmpty());

        if (null != onFilterUpdateMethod) {
            try {
                onFilterUpdateMethod.call();
            } catch (Exception ex) {
                logger.error(ex, "Messages.exception-occurred-reacting-to-filter-update", new Object[] {});
                WebUtil.showErrorBox(ex, ex.getMessage(), new Object[] {});
            }
        }
    }

    /**
     * Builds the inline list and sets the matching "more" flag on the binder. For 25 entries, it
     * returns copies of the first 10 and binds true. For 10 or fewer, it returns the same entries
     * and binds false; exactly 10 takes the else branch.
     */
    private ListModelList<Filter> getPartialListModel(ListModelList<Filter> listModel, String bindingName) {
        ListModelList<Filter> partialListModel = new ListModelList<>();

        if (PARTIAL_LIST_SIZE < listModel.getSize()) {
            for (int i = 0; i < PARTIAL_LIST_SIZE; i++) {
                // Copies are new Filter objects, so a checkbox on the inline grid changes the
                // copy. updateAllFiltersFromSpecificFilter then carries that state to the equal
                // entry in the full list.
                partialListModel.add(new Filter(listModel.get(i).getType(), listModel.get(i).getValue(), listModel
                        .get(i).isSelected(), listModel.get(i).getCount()));

            }
            dataBinder.bindBean(bindingName, true);
        } else {
            partialListModel.addAll(listModel);
            dataBinder.bindBean(bindingName, false);
        }

        return partialListModel;
    }

    private void openAndSetPopup(Groupbox groupbox, Grid grid, String bindingName, ListModelList<Filter> listModel,
            Popup popup) {
        // Binds the full list under the popup's property, anchors the popup at the end of the
        // groupbox and reloads the grid so it shows the current flags.
        dataBinder.bindBean(bindingName, listModel);
        popup.open(groupbox, "end_before");
        dataBinder.loadComponent(grid);
    }

    private ListModelList<Filter> getAllTagListModel() {

        // Fetches only when forced, or when the list is empty and its groupbox is open; a closed
        // groupbox keeps an empty list until it is opened.
        if ((allTagListModel.isEmpty() && tagsGroupBox.isOpen()) || forceLoadTags) {
            try {
                List<SQLelementsWeightedTag> sqlElementsTags =
                        WeightedTagFacade.getSqlElementsTags(true);
                // The sort radio chooses both the order and whether weights are kept. Name order
                // builds filters without a count; popularity order passes each tag's weight.
                Collections.sort(sqlElementsTags,
                        (tagSortByNameRadio.isChecked()) ? WeightedTagFacade.WEIGHTED_TAG_BY_NAME_COMPARATOR
                                : WeightedTagFacade.WEIGHTED_TAG_BY_WEIGHT_COMPARATOR);
                // The model is replaced only after the fetch and sort succeed, so a RestException
                // leaves the previous list in place. Every new entry starts unselected, and
                // callers restore selections afterwards.
                allTagListModel = new BindingListModelList(new ArrayList(), false);
                boolean filterSelected;
                for (SQLelementsWeightedTag tag : sqlElementsTags) {
                    filterSelected = false;
                    if (tagSortByNameRadio.isChecked()) {
                        allTagListModel.add(new Filter(FilterTypes.TAGS, tag.getName(), filterSelected));
                    } else {
                        allTagListModel.add(new Filter(FilterTypes.TAGS, tag.getName(), filterSelected, tag.getWeight()));
                    }
                }
            } catch (RestException ex) {
                logger.error(ex, "Labels.failed-to-fetch-tags", new Object[] {});
            }
            // Cleared even when the fetch failed, so the next call retries only through the
            // empty-and-open condition.
            forceLoadTags = false;
        }
        return allTagListModel;
    }

    private ListModelList<Filter> getAllOwnerListModel() {

        if ((allOwnerListModel.isEmpty() && ownerGroupBox.isOpen()) || forceLoadOwners) {
            // Unlike tags, this model is replaced before fetching, so a failed fetch leaves an
            // empty or partly filled list.
            allOwnerListModel = new BindingListModelList(new ArrayList(), false);

            try {
                List<String> instanceOwners = SQLelementsInstanceFacade.getInstanceOwners(true);
                for (String owner : instanceOwners) {
                    allOwnerListModel.add(new Filter(FilterTypes.OWNERS, owner, false));
                }
            } catch (InstanceException ex) {
                logger.error(ex, "Labels.failed-to-fetch-owners", new Object[] {});
            }
            forceLoadOwners = false;
        }
        // Sorted on every call, not just after a reload, so the inline grid always shows the first
        // entries in case-insensitive order.
        Collections.sort(allOwnerListModel, FilterListComparator);
        return allOwnerListModel;
    }

    private ListModelList<Filter> getAllLocationListModel() {

        if ((allLocationListModel.isEmpty() && locationGroupBox.isOpen()) || forceLoadLocations) {
            allLocationListModel = new BindingListModelList(new ArrayList(), false);

            try {
                List<String> instanceLocations = SQLelementsInstanceFacade.getInstanceLocations(true);
                for (String location : instanceLocations) {
                    allLocationListModel.add(new Filter(FilterTypes.LOCATIONS, location, false));
                }
            } catch (InstanceException ex) {
                logger.error(ex, "Labels.failed-to-fetch-location", new Object[] {});
            }
            forceLoadLocations = false;
        }
        Collections.sort(allLocationListModel, FilterListComparator);
        return allLocationListModel;
    }

    private ListModelList<Filter> getAllVersionListModel() {

        if ((allVersionListModel.isEmpty() && versionGroupBox.isOpen()) || forceLoadVersions) {
            allVersionListModel = new BindingListModelList(new ArrayList(), false);
            try {
                // Versions keep the order the facade returns; no comparator is applied to them.
                List<String> instanceVersions =
                        SQLelementsInstanceFacade.getInstanceVersions(true, true, true, true);
                for (String version : instanceVersions) {
                    allVersionListModel.add(new Filter(FilterTypes.VERSIONS, version, false));
                }
            } catch (InstanceException ex) {
                logger.error(ex, "Labels.failed-to-fetch-location", new Object[] {});
            }
            forceLoadVersions = false;
        }
        return allVersionListModel;
    }

    /**
     * Resolves the Filter bound to the clicked row and merges it. That Filter is a copy when the
     * click came from an inline grid whose full list has more than PARTIAL_LIST_SIZE entries.
     */
    private void updateAllFiltersFromSpecificFilter(org.zkoss.zk.ui.event.Event event,
            ListModelList<Filter> allFiltersListModel) {
        Filter filter = (Filter) WebUtil.getRowBindingData(event);
        updateAllFiltersFromSpecificFilter(allFiltersListModel, filter);
    }
    /**
     * Keeps the full list and selectedFilters in step with one filter's new flag. Both lookups use
     * Filter equality, so a copy is matched with the list entry it was made from. A filter missing
     * from the full list is still added to or removed from selectedFilters.
     */
    private void updateAllFiltersFromSpecificFilter(ListModelList<Filter> allFiltersListModel, Filter filter) {
        // update in the all filter list model
        if (allFiltersListModel.contains(filter)) {
            allFiltersListModel.getElementAt(allFiltersListModel.indexOf(filter)).setSelected(filter.isSelected());
        }

        // update in the selected filters
        if (filter.isSelected()) {
            if (selectedFilters.contains(filter)) {
                // The existing element is kept rather than replaced, so the list holds one entry
                // per equal filter.
                selectedFilters.get(selectedFilters.indexOf(filter)).setSelected(true);
            } else {
                selectedFilters.add(filter);
            }
        } else if (selectedFilters.contains(filter)) {
            // Removes only the first equal element.
            selectedFilters.remove(filter);
        }
    }

    /**
     * Rebuilds the shared list from the flags in all four models, in tag, owner, location, version
     * order. Each getter may trigger a fetch, and a refetched list carries no selections.
     */
    private void updateSelectedFiltersFromListModels() {
        selectedFilters.clear();

        for (Filter filter : getAllTagListModel()) {
            if (filter.isSelected()) {
                selectedFilters.add(filter);
            }
        }
        for (Filter filter : getAllOwnerListModel()) {
            if (filter.isSelected()) {
                selectedFilters.add(filter);
            }
        }
        for (Filter filter : getAllLocationListModel()) {
            if (filter.isSelected()) {
                selectedFilters.add(filter);
            }
        }
        for (Filter filter : getAllVersionListModel()) {
            if (filter.isSelected()) {
                selectedFilters.add(filter);
            }
        }
    }

    /**
     * Copies flags from selectedFilters onto matching entries. Entries with no match keep their
     * current flag, and selected filters absent from the model are ignored.
     */
    private void updateListModelFromSelectedFilters(ListModelList<Filter> listModel) {
        for (Filter filter : selectedFilters) {
            if (listModel.contains(filter)) {
                listModel.getElementAt(listModel.indexOf(filter)).setSelected(filter.isSelected());
            }
        }
    }

    /**
     * Each category wrapper fetches the full list through its getter, which reloads only on the
     * first of its two calls here. It then builds the inline list and hands both lists to
     * updateFilterGrid.
     */
    private void updateTagFilterGrid(boolean update) {
        updateFilterGrid("partialTagListModel", getPartialListModel(getAllTagListModel(), "moreTagsAvailable"),
                partialTagGrid, getAllTagListModel(), clearTagFiltersLink, update);
    }

    private void updateOwnerFilterGrid(boolean update) {
        updateFilterGrid("partialOwnerListModel", getPartialListModel(getAllOwnerListModel(), "moreOwnersAvailable"),
                partialOwnerGrid, getAllOwnerListModel(), clearOwnerFiltersLink, update);
    }

    private void updateLocationFilterGrid(boolean update) {
        updateFilterGrid("partialLocationListModel",
                getPartialListModel(getAllLocationListModel(), "moreLocationsAvailable"), partialLocationGrid,
                getAllLocationListModel(), clearLocationFiltersLink, update);
    }

    private void updateVersionFilterGrid(boolean update) {
        updateFilterGrid("partialVersionListModel", getPartialListModel(getAllVersionListModel(),
                "moreVersionsAvailable"), partialVersionGrid, getAllVersionListModel(), clearVersionFiltersLink,
                update);
    }

    /**
     * Shows the clear link only if some full-list entry is selected. When asked to, it runs the
     * update before rebinding. It then rebinds the inline grid and reloads both the grid and the
     * link.
     */
    private void updateFilterGrid(String gridBindingProperty, ListModelList<Filter> partialListModel, Grid filterGrid,
            ListModelList<Filter> fullListModel, A clearFiltersLink, boolean doUpdate) {
        clearFiltersLink.setVisible(!isNoneSelected(fullListModel));
        if (doUpdate) {
            filtersHaveBeenUpdated();
        }
        dataBinder.bindBean(gridBindingProperty, partialListModel);
        dataBinder.loadComponent(filterGrid);
        dataBinder.loadComponent(clearFiltersLink);
    }

    /**
     * Also true for an empty list, which hides the clear link.
     */
    private boolean isNoneSelected(ListModelList<Filter> listModel) {
        for (Filter filter : listModel) {
            if (filter.isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unselects every entry and drops each one from selectedFilters; entries of other categories
     * in selectedFilters are left alone.
     */
    private void clearSelectedFilters(ListModelList<Filter> listModel) {
        for (Filter filter : listModel) {
            filter.setSelected(false);
            if (selectedFilters.contains(filter)) {
                selectedFilters.remove(filter);
            }
        }
    }

    /**
     * Marks the panel outdated when auto-update is off, and returns whether auto-update is on; the
     * handlers pass that on as the grid's update flag. With auto-update off, outdated is set true
     * and false is returned, so the grid refreshes without the callback. With it on, outdated is
     * set false and true is returned, so the callback runs.
     */
    private boolean setFilterOutdatedState() {        
        return setFilterOutdatedState(!autoUpdateCheckbox.isChecked());
    }

    /**
     * Binds the flag that drives applyChangesNowHlayout and reloads that layout. The return value
     * ignores the argument.
     */
    private boolean setFilterOutdatedState(boolean outdated) {        
        dataBinder.bindBean("filterOutDated", outdated);
        dataBinder.loadComponent(applyChangesNowHlayout);
        return autoUpdateCheckbox.isChecked();
    }

    /**
     * Both sort radios share this handler. Emptying the model makes the next getter call refetch
     * in the new order while the tags groupbox is open. The first grid refresh performs that
     * fetch, the loop copies saved tag selections onto the new unselected entries, and the second
     * refresh shows them.
     */
    @Listen("onCheck = #tagSortByNameRadio, #tagSortByPopularityRadio")
    public void onCheckTagSortByNameRadio() {
        allTagListModel = new BindingListModelList(new ArrayList(), false);
        updateTagFilterGrid(false);

        // restore the selections
        for (Filter selectedFilter : selectedFilters) {
            if (FilterTypes.TAGS.equals(selectedFilter.getType()) && allTagListModel.contains(selectedFilter)) {
                allTagListModel.getElementAt(allTagListModel.indexOf(selectedFilter))
                        .setSelected(selectedFilter.isSelected());
            }
        }
        updateTagFilterGrid(false);
    }

    /**
     * Turning auto-update on applies any pending changes at once; turning it off changes nothing
     * until the next filter change.
     */
    @Listen("onClick = #autoUpdateCheckbox")
    public void onCheckAutoUpdateCheckbox() {
        if (autoUpdateCheckbox.isChecked()) {
            filtersHaveBeenUpdated();
        }
    }

    /**
     * Manual apply for use while auto-update is off; it runs the callback even when nothing
     * changed.
     */
    @Listen("onClick = #updateFilterLink")
    public void onClickUpdateFilterLink(Event event) {
        filtersHaveBeenUpdated();
    }

    /**
     * Each "more" handler binds the full list for its popup. Because it goes through the getter,
     * the popup may load the list if it was still empty.
     */
    @Listen("onClick = #moreTagsItem")
    public void onClickMoreTagsPopupItem() {
        openAndSetPopup(tagsGroupBox, tagsPopupGrid, "fullTagListModel", getAllTagListModel(), moreTagsPopup);
    }

    @Listen("onClick = #moreOwnerItem")
    public void onClickMoreOwnersItem() {
        openAndSetPopup(ownerGroupBox, ownerPopupGrid, "fullOwnerListModel", getAllOwnerListModel(), moreOwnerPopup);
    }

    @Listen("onClick = #morelocationItem")
    public void onClickMoreLocationItem() {
        openAndSetPopup(locationGroupBox, locationPopupGrid, "fullLocationListModel", getAllLocationListModel(),
                moreLocationPopup);
    }

    @Listen("onClick = #moreVersionItem")
    public void onClickMoreVersionItem() {
        openAndSetPopup(versionGroupBox, versionPopupGrid, "fullVersionListModel", getAllVersionListModel(),
                moreVersionPopup);
    }

    /**
     * Closing a popup refreshes the inline grid, since popup checks can change which of the first
     * entries are selected. It then applies the changes or marks the panel outdated, depending on
     * auto-update.
     */
    @Listen("onClick = #closeSeeAllTagsPopup")
    public void onClickCloseSeeAllTagsPopup() {
        updateTagFilterGrid(setFilterOutdatedState());
        moreTagsPopup.close();
    }

    @Listen("onClick = #closeAllOwnerPopup")
    public void onClickCloseAllOwnerPopup() {
        updateOwnerFilterGrid(setFilterOutdatedState());
        moreOwnerPopup.close();
    }

    @Listen("onClick = #closeAllLocationPopup")
    public void onClickcloseAllLocationPopup() {
        updateLocationFilterGrid(setFilterOutdatedState());
        moreLocationPopup.close();
    }

    @Listen("onClick = #closeAllVersionPopup")
    public void onClickCloseAllVersionPopup() {
        updateVersionFilterGrid(setFilterOutdatedState());
        moreVersionPopup.close();
    }

    /**
     * Refreshes the grid, which lets the getter load an empty list now that the groupbox is open,
     * then updates the caption class.
     */
    @Listen("onOpen = #tagsGroupBox")
    public void onOpenTagsGroupBox() {
        updateTagFilterGrid(false);
        updateGroupbox(tagsGroupBox, FilterTypes.TAGS);
    }

    /**
     * Unselects every tag, then applies the change or marks the panel outdated, depending on
     * auto-update.
     */
    @Listen("onClick = #clearTagFiltersLink")
    public void onClickToggleCheckAllTagSelectionItem() {
        clearSelectedFilters(getAllTagListModel());
        updateTagFilterGrid(setFilterOutdatedState());
    }

    /**
     * Shared by the inline and popup tag checkboxes. The clicked row's Filter is merged into the
     * full list and selectedFilters before the grid is rebound.
     */
    @Listen("onClick = #tagCheckedCheckbox, #popupTagCheckedCheckbox")
    public void onClickTagCheckedCheckbox(Event event) {
        updateAllFiltersFromSpecificFilter(event, getAllTagListModel());
        updateTagFilterGrid(setFilterOutdatedState());
    }

    @Listen("onOpen = #ownerGroupBox")
    public void onOpenOwnerGroupBox() {
        updateOwnerFilterGrid(false);
        updateGroupbox(ownerGroupBox, FilterTypes.OWNERS);
    }

    @Listen("onClick = #clearOwnerFiltersLink")
    public void onClickToggleCheckAllOwnerSelectionItem() {
        clearSelectedFilters(getAllOwnerListModel());
        updateOwnerFilterGrid(setFilterOutdatedState());
    }

    /**
     * Same flow as the tag checkbox handler, applied to owners.
     */
    @Listen("onClick = #ownerCheckedCheckbox, #popupOwnerCheckedCheckbox")
    public void onClickOwnerCheckedCheckbox(Event event) {
        updateAllFiltersFromSpecificFilter(event, getAllOwnerListModel());
        updateOwnerFilterGrid(setFilterOutdatedState());
    }

    @Listen("onOpen = #locationGroupBox")
    public void onOpenLocationGroupBox() {
        updateLocationFilterGrid(false);
        updateGroupbox(locationGroupBox, FilterTypes.LOCATIONS);
    }

    @Listen("onClick = #clearLocationFiltersLink")
    public void onClickToggleCheckAllLocationSelectionItem() {
        clearSelectedFilters(getAllLocationListModel());
        updateLocationFilterGrid(setFilterOutdatedState());
    }

    @Listen("onClick = #locationCheckedCheckbox, #popupLocationCheckedCheckbox")
    public void onClickLocationCheckedCheckbox(Event event) {
        updateAllFiltersFromSpecificFilter(event, getAllLocationListModel());
        updateLocationFilterGrid(setFilterOutdatedState());
    }

    @Listen("onOpen = #versionGroupBox")
    public void onOpenVersionGroupBox() {
        updateVersionFilterGrid(false);
        updateGroupbox(versionGroupBox, FilterTypes.VERSIONS);
    }

    @Listen("onClick = #clearVersionFiltersLink")
    public void onClickToggleCheckAllVersionSelectionItem() {
        clearSelectedFilters(getAllVersionListModel());
        updateVersionFilterGrid(setFilterOutdatedState());
    }

    @Listen("onClick = #versionCheckedCheckbox, #popupVersionCheckedCheckbox")
    public void onClickVersionCheckedCheckbox(Event event) {
        updateAllFiltersFromSpecificFilter(event, getAllVersionListModel());
        updateVersionFilterGrid(setFilterOutdatedState());
    }

    /**
     * Clears the shared list first and then the flags in every model. It works on the fields
     * directly, so clearing fetches no list. The grid refreshes pass false, and the whole
     * component is reloaded before the single callback at the end.
     */
    @Listen("onClick = #clearAllLink")
    public void onClickClearAllLink() {
        showClearAllLink(false);
        
        selectedFilters.clear();

        clearSelectedFilters(allTagListModel);
        clearSelectedFilters(allOwnerListModel);
        clearSelectedFilters(allLocationListModel);
        clearSelectedFilters(allInstanceListModel);
        clearSelectedFilters(allVersionListModel);

        // update the filter grids
        updateTagFilterGrid(false);
        updateOwnerFilterGrid(false);
        updateLocationFilterGrid(false);
        updateVersionFilterGrid(false);

        // reload the whole component
        loadComponent();
        
        // Runs the callback even with auto-update off, so clearing everything always applies at
        // once.
        filtersHaveBeenUpdated();
    }
}
