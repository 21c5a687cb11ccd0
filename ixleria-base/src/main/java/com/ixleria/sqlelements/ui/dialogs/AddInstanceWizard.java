/*
 * Drives a four-step ZK dialog that registers one or more database instances with SQL and WMI
 * credentials, owner, location, comments and tags. On compose it loads tags and candidate
 * instances from REST facades, fills the list models and binds them with an AnnotateDataBinder.
 * Later handlers change the models and reload only the affected grids. Instance names live in one
 * textbox as a semicolon-separated string, which the browse popup, credential test, validation and
 * save all split and rebuild. Step hooks pre-fill tags, check credentials and refresh the summary
 * links, and onDoSave sends everything as one bulk add.
 */
package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.common.rest.RestException;
import com.ixleria.core.facade.CoreInstance;
import com.ixleria.core.facade.CoreInstanceFacade;
import com.ixleria.core.facade.TagFacade;
import com.ixleria.core.tags.WeightedTag;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.Help;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceCredentials;
import com.ixleria.sqlelements.facade.InstanceCredentials.AccountType;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.SQLelementsBulkInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.facade.SQLelementsTag;
import com.ixleria.sqlelements.facade.SQLelementsWeightedTag;
import com.ixleria.sqlelements.facade.WeightedTagFacade;
import com.ixleria.sqlelements.rest.SQLInstanceConnectionStatus;
import com.ixleria.sqlelements.ui.explorer.RegistrationStatusWindow;
import com.ixleria.sqlelements.ui.widgets.AbstractWizardComposer;
import com.ixleria.sqlelements.ui.widgets.Generic4StepWizardComposer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import mazz.i18n.LoggerFactory;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.WrongValuesException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Popup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vlayout;
import org.zkoss.zul.Window;

/**
 * Composer whose wired components match ids in the page at ZUL_URL; the step components
 * (stepNTips, stepNContent, stepNItem) and activate are inherited from the wizard base class.
 */
public class AddInstanceWizard extends Generic4StepWizardComposer {

    protected static final mazz.i18n.Logger logger             = LoggerFactory.getLogger(AddInstanceWizard.class);
    protected static final org.apache.log4j.Logger debug              = org.apache.log4j.Logger.getLogger(AddInstanceWizard.class);

    public static final String                      ZUL_URL            = "/dialogs/addInstanceWizard.zul";

    /**
     * Key of the execution argument that may hold a List of names used to prefill the instance
     * textbox.
     */
    public static final String                      INSTANCE_LIST_ARG  = "instanceListArg";
    /**
     * Separator appended after each prefilled name; the other methods split and join on the same
     * literal ';'.
     */
    public static final String                      INSTANCE_SPLIT_ARG = ";";

    /**
     * Summary labels longer than this are cut by getTrimmedString.
     */
    public static final int                         MAX_SUMMARY_CHARACTERS = 100;

    private static final long                       serialVersionUID   = 1L;

    
    
    
    @Wire
    protected Textbox                               instanceNameTextbox;

    @Wire
    protected Label                                 SQLloginLabel;

    @Wire
    protected Textbox                               loginUsernameSQLTextBox;

    @Wire
    protected Textbox                               passwordSQLTextBox;

    @Wire
    protected Textbox                               loginUsernameWMITextBox;

    @Wire
    protected Textbox                               passwordWMITextBox;

    @Wire
    protected Textbox                               commentsTextBox;

    @Wire
    protected Textbox                               addNewTagTextbox;
    
    @Wire
    protected Combobox                              accountTypeSQLCombobox;

    @Wire
    protected Combobox                              accountTypeWMICombobox;

    /**
     * Tags from WeightedTagFacade, sorted with the weight comparator in getAndSetAllData; this
     * order decides which tags count as popular. It stays empty if the fetch fails.
     */
    protected List<SQLelementsWeightedTag>          weightedTagWrapperList = new ArrayList<SQLelementsWeightedTag>();

    /**
     * Candidate instances for the browse popup, sorted by name; it stays empty if the fetch fails.
     */
    protected List<CoreInstance>                    sqlElementsInstanceWrapperList = new ArrayList<CoreInstance>();

    @Wire
    protected Hbox                                  hboxSQL;

    @Wire
    protected Hbox                                  hboxWMI;

    @Wire
    protected Button                                testCredentialsButton;

    @Wire
    public A                                        instanceNameSummaryItem;

    @Wire
    public A                                        sqlServerCredentialsSummaryItem;

    @Wire
    public A                                        wmiCredentialsSumarryItem;

    @Wire
    public A                                        ownerSummaryItem;

    @Wire
    public A                                        locationSummaryItem;

    @Wire
    public A                                        commentsSummaryItem;

    @Wire
    public A                                        addNewTagSummaryItem;
    
    @Wire
    public Popup                                    seeAllTagsPopup;
    
    @Wire
    public Popup                                    browseInstancePopup;
    
    @Wire
    protected Grid                                  browseInstanceGrid;
    
    @Wire
    public Grid                                     currentTagGid;

    @Wire
    public Grid                                     popularTagGrid;
    
    @Wire
    public Vlayout                                  tagsVLayout;
    

    @Wire
    protected Combobox                              ownerCombobox;

    @Wire
    protected Combobox                              locationCombobox;

    
    

    /**
     * Field initializers run during construction, so these builders call the facades before
     * doAfterCompose; on a failed owner or location fetch the error is logged and the model holds
     * whatever was collected.
     */
    public ListModelList<InstanceCredentials.AccountType> accountTypeSQLModel      = new BindingListModelList<InstanceCredentials.AccountType>(
                                                                                        getAllAccountTypes(), false);

    /**
     * The WMI choices leave out the SQL user-account type (see getWMIAccountTypes).
     */
    public ListModelList<InstanceCredentials.AccountType> accountTypeWMIModel      = new BindingListModelList<InstanceCredentials.AccountType>(
                                                                                        getWMIAccountTypes(), false);

    public ListModelList<String>                    ownerModel         = new BindingListModelList<String>(
                                                                                       getAllOwners(), false);

    public ListModelList<String>                    locationModel      = new BindingListModelList<String>(
                                                                                       getAllLocation(), false);

    /**
     * Tags chosen for the new instances; save turns each into a tag object. The popular and
     * see-all models are derived from it, so changes here are followed by updatePopularTags or
     * updateSeeAllTags.
     */
    public ListModelList<String>                    currentTagListModel         = new BindingListModelList<String>(
                                                                                        new ArrayList<String>(), false);
    
    public ListModelList<String>                    popularTagListModel         = new BindingListModelList<String>(
                                                                                        new ArrayList<String>(), false);
    
    public ListModelList<SelectedEntry>             seeAllTagListModel          = new BindingListModelList<SelectedEntry>(
                                                                                        new ArrayList<SelectedEntry>(), false);

    /**
     * One entry per candidate instance, carrying its id so prePopulateCurrentTags can fetch that
     * instance's tags.
     */
    public ListModelList<SelectedEntry>             browseInstanceModel         = new BindingListModelList<SelectedEntry>(
                                                                                        new ArrayList<SelectedEntry>(), false);
    
    /**
     * Null until doAfterCompose; handlers that call loadComponent or bindBean depend on the page
     * having been composed.
     */
    protected AnnotateDataBinder                    binder             = null;

    /**
     * Cap on the number of tags shown in the popular list.
     */
    public static final int                         MAX_POPULAR_LIST = 5;

    @Override
    public void doAfterCompose(Window comp) throws Exception {
        // Order matters: the tag constraint is set first, then the data loads replace the tag and
        // instance models, and only afterwards does the binder bind them, so it picks up the new
        // model objects.
        super.doAfterCompose(comp);
        setNewTagTextboxConstraint();
        getAndSetAllData();
        Execution execution = Executions.getCurrent();
        // Only String items are used; for example ["a", 7, "b"] becomes "a;b;".
        if (execution.getArg().get(INSTANCE_LIST_ARG) != null
                && execution.getArg().get(INSTANCE_LIST_ARG) instanceof List<?>) {
            String instanceNames = new String();
            for (Object instanceName : (List<?>) execution.getArg().get(INSTANCE_LIST_ARG)) {
                if (!(instanceName instanceof String)) {
                    continue;
                }
                instanceNames += (String) instanceName + INSTANCE_SPLIT_ARG;
            }
            instanceNameTextbox.setValue(instanceNames);
        }
        // bindBean registers each model under the name the page's annotations refer to; loadAll
        // then pushes all of them into the components.
        binder = new AnnotateDataBinder(comp);
        binder.bindBean("accountTypeSQLModel", accountTypeSQLModel);
        binder.bindBean("accountTypeWMIModel", accountTypeWMIModel);
        binder.bindBean("ownerModel", ownerModel);
        binder.bindBean("locationModel", locationModel);
        binder.bindBean("seeAllTagListModel", seeAllTagListModel);
        binder.bindBean("currentTagListModel", currentTagListModel);
        binder.bindBean("popularTagListModel", popularTagListModel);
        binder.bindBean("browseInstanceModel", browseInstanceModel);
        binder.bindBean("helpURL", Help.instanceWizardHelp());
        binder.loadAll();
    }

    /**
     * Each fetch fails on its own: the error is logged and the previous list, empty at compose
     * time, is kept. The three derived models are rebuilt from whatever loaded; because
     * currentTagListModel is still empty here, every entry starts unselected.
     */
    protected void getAndSetAllData() {
        try {
            weightedTagWrapperList = WeightedTagFacade.getSqlElementsTags();
            Collections.sort(weightedTagWrapperList, WeightedTagFacade.WEIGHTED_TAG_BY_WEIGHT_COMPARATOR);
        } catch (RestException e) {
            AddInstanceWizard.logger.error(e, "Labels.failed-to-fetch-tags");
        }
        try {
            sqlElementsInstanceWrapperList = CoreInstanceFacade.getInstancesNotMonitoredBySqlElements();
            Collections.sort(sqlElementsInstanceWrapperList, CoreInstanceFacade.INSTANCE_NAME_COMPARATOR);
        } catch (RestException e) {
            AddInstanceWizard.logger.error(e, "Labels.failed-to-fetch-instances");
        }
        popularTagListModel         = new BindingListModelList<String>(getPopularTagList(), false);
        seeAllTagListModel          = new BindingListModelList<SelectedEntry>(getAllTagList(), false);
        browseInstanceModel         = new BindingListModelList<SelectedEntry>(getAllInstanceNames(), false);
    }

    
    /**
     * @return the allOwners
     */
    protected List<String> getAllOwners() {
        // Null and empty owners are dropped; on an InstanceException the error is logged and the
        // names gathered so far are returned, none if the facade call itself failed.
        List<String> allOwners = new ArrayList<String>();
        try {
            for (String owner : SQLelementsInstanceFacade.getInstanceOwners(true)) {
                if (owner == null || owner.isEmpty()) {
                    continue;
                }
                allOwners.add(owner);
            }
        } catch (InstanceException e) {
            AddInstanceWizard.logger.error(e, "Labels.failed-to-fetch-owners");
        }
        return allOwners;
    }

    /**
     * @return the allLocation
     */
    protected List<String> getAllLocation() {
        // Same filtering and error handling as getAllOwners, applied to locations.
        List<String> allLocation = new ArrayList<String>();
        try {
            for (String locationItem : SQLelementsInstanceFacade.getInstanceLocations(true)) {
                if (locationItem == null || locationItem.isEmpty()) {
                    continue;
                }
                allLocation.add(locationItem);
            }
        } catch (InstanceException e) {
            AddInstanceWizard.logger.error(e, "Labels.failed-to-fetch-location");
        }
        return allLocation;
    }
    
    
    
    /**
     * Marks each tag as selected when it is already in currentTagListModel, so the see-all popup
     * opens with the current tags ticked. The order follows weightedTagWrapperList.
     */
    protected List<SelectedEntry> getAllTagList() {
        List<SelectedEntry> allTagList = new ArrayList<SelectedEntry>();
        for (SQLelementsWeightedTag tag : weightedTagWrapperList) {
            allTagList.add(new SelectedEntry(tag.getName(), currentTagListModel.contains(tag.getName())));
        }
        return allTagList;
    }
    
    /**
     * Instance entries start unticked; updateBrowseInstanceList sets the ticks from the typed
     * names before the popup opens.
     */
    protected List<SelectedEntry> getAllInstanceNames() {
        List<SelectedEntry> allInstanceNames = new ArrayList<SelectedEntry>();
        for (CoreInstance instance : sqlElementsInstanceWrapperList) {
            allInstanceNames.add(new SelectedEntry(instance.getName(), false, instance.getId()));
        }
        return allInstanceNames;
    }
    
    /**
     * Walks the tags in weight order, skipping current ones, until five are taken or the tags run
     * out. With tags t1..t8 and t2 current, the result is t1, t3, t4, t5, t6.
     */
    protected List<String> getPopularTagList() {
        List<SelectedEntry> fullTagList      = getAllTagList();
        List<String> popularTagList     = new ArrayList<String>();
            for (int i = 0; popularTagList.size() < MAX_POPULAR_LIST && fullTagList.size() > i; i++) {
            if (currentTagListModel.contains(fullTagList.get(i).getName())) {
                continue;
            }
            popularTagList.add(fullTagList.get(i).getName());
        }
        return popularTagList;
    }

    /**
     * All AccountType values in declaration order; the combobox selects index 0 on render, so the
     * first value is the default.
     */
    protected List<AccountType> getAllAccountTypes() {
        List<AccountType> allAccountTypes = new ArrayList<AccountType>();
            for (AccountType type : InstanceCredentials.AccountType.values()) {
            allAccountTypes.add(type);
        }
        return allAccountTypes;
    }
    
    

    /**
     * Same as getAllAccountTypes minus the SQL user-account type.
     */
    protected List<AccountType> getWMIAccountTypes() {
        List<AccountType> allAccountTypes = new ArrayList<AccountType>();
        for (AccountType type : InstanceCredentials.AccountType.values()) {
            if (InstanceCredentials.AccountType.SQL_SERVER_USER_ACCOUNT.equals(type)) {
                continue;
            }
            allAccountTypes.add(type);
        }
        return allAccountTypes;
    }
    
    
    @Listen("onChange = #accountTypeSQLCombobox")
    public void onChangeAccountTypeSQLCombobox(Event event) {
        // For the service-account type the username/password box is hidden. For the Windows user
        // type the label reads username, and for the others login. This relies on a selected item,
        // which both comboboxes get at index 0 after first render.
        if (InstanceCredentials.AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT.equals(accountTypeSQLCombobox
                .getSelectedItem().getValue())) {
            hboxSQL.setVisible(false);
        } else {
            if (InstanceCredentials.AccountType.WINDOWS_USER_ACCOUNT.equals(accountTypeSQLCombobox.getSelectedItem()
                    .getValue())) {
                SQLloginLabel.setValue(ELFunctions.getMessage("Labels.UI.username"));
            } else {
                SQLloginLabel.setValue(ELFunctions.getMessage("Labels.UI.login"));
            }
            hboxSQL.setVisible(true);
        }
    }

    /**
     * Selects the first account type once the model has rendered, so later reads of
     * getSelectedItem find an item.
     */
    @Listen("onInitRenderLater = #accountTypeSQLCombobox")
    public void onInitRenderLaterAccountTypeSQLCombobox(Event event) {
        accountTypeSQLCombobox.setSelectedIndex(0);
    }

    /**
     * Also bound to the SQL combobox's render event, it selects the WMI combobox's first type at
     * the same moment.
     */
    @Listen("onInitRenderLater = #accountTypeSQLCombobox")
    public void onInitRenderLaterCurrentTagsGrid(Event event) {
        accountTypeWMICombobox.setSelectedIndex(0);
    }
    
    @Listen("onChange = #accountTypeWMICombobox")
    public void onChangeaccountTypeWMICombobox(Event event) {
        // Hides the WMI username/password box for the service-account type and shows it for any
        // other type.
        if (InstanceCredentials.AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT.equals(accountTypeWMICombobox
                .getSelectedItem().getValue())) {
            hboxWMI.setVisible(false);
        } else {
            hboxWMI.setVisible(true);
        }
    }
    
    @Listen("onClick = #submitButton")
    public void onClicksubmitButton(Event event) {
        // The textbox constraint must pass first; invalid input keeps its error message and
        // nothing is added.
        if (!addNewTagTextbox.isValid()) {
            return;
        }
        // Splits on ';', trims each piece and skips blanks. For example " a ; ;b" adds a and b
        // unless they are already current, and drops both from the popular list.
        StringTokenizer st = new StringTokenizer(addNewTagTextbox.getValue().trim(), ";");
        while (st.hasMoreElements()) {
            String tagName = st.nextToken().trim();
            if (tagName.length() == 0) {
                continue;
            }
            if (!currentTagListModel.contains(tagName)) {
                currentTagListModel.add(tagName);
                binder.loadComponent(currentTagGid);
            }
            popularTagListModel.remove(tagName);
        }
        // The constraint is lifted while the textbox is cleared and then put back, so the reset
        // itself is not checked against the rule.
        clearNewTagTextboxConstraint();
        addNewTagTextbox.setValue("");
        setNewTagTextboxConstraint();
        // Rebuilds the popular list so freed slots take the next tags by weight.
        updatePopularTags();
    }
    
    private void clearNewTagTextboxConstraint() {
        String emptyRule   = "";
        addNewTagTextbox.setConstraint(emptyRule);
    }
    
    /**
     * Accepts blank input or ';'-separated tags, each starting with a letter or digit followed by
     * up to 19 letters, digits, spaces or - _ ' : ( ) # ! . @, with surrounding spaces and empty
     * pieces allowed; "prod; db-01" passes. ZK reads "/regex/: message" as a regex constraint with
     * that error text.
     */
    private void setNewTagTextboxConstraint() {
        String regExp      = "^\\s*$|(\\s*[a-zA-Z0-9][a-zA-Z0-9-_':()#!.@\\s]{0,19}\\s*)(;((\\s*)|(\\s*[a-zA-Z0-9][a-zA-Z0-9-_':()#!.@\\s]{0,19}\\s*)))*";
        String errorMsg    = ELFunctions.getMessage("Labels.manage-tags-invalid-tag-name");
        String regExpRule  = "/" + regExp + "/: " + errorMsg;
        addNewTagTextbox.setConstraint(regExpRule);
    }
    
    
    
    @Listen("onClick = #testCredentialsButton")
    public void onClickTestCredentialsButton(Event event) {
        // Throws before anything is built when a required credential field is blank.
        validateSQLAndWMICredentials();
        
        // The template instance carries the raw textbox text as its name, while the status map is
        // keyed by the sanitized names, each starting with the processing label.
        SQLelementsInstance sqlElementsInstance = new SQLelementsInstance();
        sqlElementsInstance.setSqlServerName(instanceNameTextbox.getValue());
        sqlElementsInstance.setInstanceCredentials(getInstanceCredentials());
        sqlElementsInstance.setOwner(ownerCombobox.getValue().trim());
        sqlElementsInstance.setLocation(locationCombobox.getValue().trim());
        sqlElementsInstance.setComments(commentsTextBox.getValue().trim());
        
        Map<String, String> serverStatusMap = new HashMap<String, String>();
        // Sanitizing first means "a; a ;b" yields the keys a and b only.
        List<String> serverList = Arrays.asList(sanitizeInstanceNames(instanceNameTextbox.getValue()).split(";"));
        for (String serverName : serverList) {
            if (!serverName.trim().isEmpty()) {
                serverStatusMap.put(serverName, ELFunctions.getLabel("Labels.processing"));
            }
        }

        // The status window is built from the name map and the template instance, with the
        // test-credentials title.
        Window window = (Window) Executions.createComponents("/explorer/registration-status-window.zul", null,
                RegistrationStatusWindow.getSettingsMap(serverStatusMap, "Labels.test-credentials", true, true, sqlElementsInstance));
        window.doModal();
        
        // After doModal returns, names listed in the window's selectedServerNames attribute are
        // removed, and the remaining sanitized names are written back, each followed by ';'. If
        // the attribute is missing or is not a List, the textbox keeps its text.
        if (window.getAttribute("selectedServerNames") != null
                && window.getAttribute("selectedServerNames") instanceof List<?>) {
            String selectedInstances = "";
            List<String> sucessfullServerList = (List<String>) window
                    .getAttribute("selectedServerNames");
            for (String serverName : serverList) {
                if (!sucessfullServerList.contains(serverName)) {
                    selectedInstances += serverName + ";";
                }
            }
            instanceNameTextbox.setValue(selectedInstances);
        }
    }
    
    
    @Listen("onClick = #closeSeeAllTagsPopup")
    public void closeSeeAllTagsPopup() {
        // Re-syncs the current tags with the popup ticks: each listed tag is removed first and put
        // back only if ticked, which also moves newly ticked tags out of the popular list. Current
        // tags absent from the popup list are untouched.
        for (SelectedEntry entry : seeAllTagListModel.getInnerList()) {
            currentTagListModel.remove(entry.getName());
            if (entry.isSelected && !currentTagListModel.contains(entry.getName())) {
                currentTagListModel.add(entry.getName());
                popularTagListModel.remove(entry.getName());
            }
        }
        updatePopularTags();
        seeAllTagsPopup.close();
    }
    
    
    @Listen("onClick = #removeSelectedTagButton")
    public void onClickRemoveSelectedTagButton(Event event) {
        // WebUtil.getRowBindingData yields the tag string bound to the clicked row.
        String selectedTag = (String) WebUtil.getRowBindingData(event);
        currentTagListModel.remove(selectedTag);
        updatePopularTags();
    }
    
    @Listen("onClick = #addSelectedTagButton")
    public void addSelectedTagButton(Event event) {
        String selectedTag = (String) WebUtil.getRowBindingData(event);
        // A tag that is already current is ignored; the popular list is rebuilt either way.
        if (!currentTagListModel.contains(selectedTag)) {
            this.currentTagListModel.add(selectedTag);
            this.popularTagListModel.remove(selectedTag);
        }
        updatePopularTags();
    }

    @Listen("onClick = #seeAllTagsItem")
    public void onCLickSeeAllTagsItem() {
        // Window position and width are parsed by dropping their last two characters, so they must
        // be pixel strings such as "300px". The popup's right edge lines up with the window's:
        // left 300px, width 600px and top 100px open it at x 620, y 140.
        String myTopPosition = getSelf().getTop();
        String myLeftPosition = getSelf().getLeft();
        String myWidth = getSelf().getWidth();

        int myTopIntValue = Integer.parseInt(myTopPosition.substring(0, myTopPosition.length() - 2));
        int myLeftIntValue = Integer.parseInt(myLeftPosition.substring(0, myLeftPosition.length() - 2));
        int myWidthIntValue = Integer.parseInt(myWidth.substring(0, myWidth.length() - 2));
        final int POPUP_GAP_FROM_BUTTON = 40;

        final int POPUP_WIDTH = 280;
        
        // Rebuilds the tick list from the current tags before the popup opens.
        updateSeeAllTags();
        
        seeAllTagsPopup.open(myLeftIntValue + (myWidthIntValue - POPUP_WIDTH), myTopIntValue
                + POPUP_GAP_FROM_BUTTON);
    }
    
    @Listen("onClick = #closeBrowseInstancePopup")
    public void closeBrowseInstancePopup() {
        // Starts from the typed names, adds ticked entries and removes unticked ones, so typed
        // names not in the browse list survive. The HashSet drops duplicates and does not keep the
        // typed order.
        Set<String> selectedSet = new HashSet<String>(Arrays.asList(instanceNameTextbox.getValue().split(";")));
        for (SelectedEntry entry : browseInstanceModel) {
            if (entry.isSelected) {
                selectedSet.add(entry.getName());
            } else {
                selectedSet.remove(entry.getName());
            }
        }
        instanceNameTextbox.setValue(getCommaSeperated(selectedSet));
        browseInstancePopup.close();
    }
    
    /**
     * Joins the items with ';', skipping blank ones and ending with a separator: {"a", " ", "b"}
     * gives "a;b;" in set iteration order.
     */
    public String getCommaSeperated(Set<String> list) {
        String listString = new String();
        for (String string : list) {
            if (string.trim().isEmpty()) {
                continue;
            }
            listString += string + ";";
        }
        return listString;
    }
    
    @Listen("onClick = #browseInstance")
    public void onCLickBrowseInstancePopup() {
        String myTopPosition = getSelf().getTop();
        String myLeftPosition = getSelf().getLeft();
        String myWidth = getSelf().getWidth();

        int myTopIntValue = Integer.parseInt(myTopPosition.substring(0, myTopPosition.length() - 2));
        int myLeftIntValue = Integer.parseInt(myLeftPosition.substring(0, myLeftPosition.length() - 2));
        int myWidthIntValue = Integer.parseInt(myWidth.substring(0, myWidth.length() - 2));
        final int POPUP_GAP_FROM_BUTTON = 40;

        final int POPUP_WIDTH = 280;
        // Ticks the entries that match the typed names, then opens the popup at the same offsets
        // as the tags popup.
        updateBrowseInstanceList();
        browseInstancePopup.open(myLeftIntValue + (myWidthIntValue - POPUP_WIDTH), myTopIntValue + POPUP_GAP_FROM_BUTTON);
    }
    
    private void updateBrowseInstanceList() {
        // Arrays.asList returns a fixed-size list that still allows set, so names are lowercased
        // in place for the case-insensitive match below.
        List<String> selectedInstance = Arrays.asList(instanceNameTextbox.getValue().split(";"));
        for (int i = 0; i < selectedInstance.size(); i ++) {
            selectedInstance.set(i, selectedInstance.get(i).toLowerCase());
        }
        for (SelectedEntry entry : browseInstanceModel) {
            if (selectedInstance.contains(entry.getName().toLowerCase())) {
                entry.setIsSelected(true);
            } else {
                entry.setIsSelected(false);
            }
        }
        binder.loadComponent(browseInstanceGrid);
    }
    
    

    /**
     * Each summary link reopens its step and focuses the field it summarizes.
     */
    @Listen("onClick = #instanceNameSummaryItem")
    public void onClickInstanceNameSummaryItem(Event event) {
        activate(new AbstractWizardComposer.StepComponents(step1Tips, step1Content, step1Item));
        instanceNameTextbox.setFocus(true);
    }

    @Listen("onClick = #sqlServerCredentialsSummaryItem")
    public void onClickSQLServerCredentialsSummaryItem(Event event) {
        activate(new AbstractWizardComposer.StepComponents(step2Tips, step2Content, step2Item));
        loginUsernameSQLTextBox.setFocus(true);
    }

    @Listen("onClick = #wmiCredentialsSumarryItem")
    public void onClickWMICredentialsSumarryItem(Event event) {
        activate(new AbstractWizardComposer.StepComponents(step2Tips, step2Content, step2Item));
        loginUsernameWMITextBox.setFocus(true);
    }

  

    @Listen("onClick = #ownerSummaryItem")
    public void onClickOwnerSummaryItem(Event event) {
        activate(new AbstractWizardComposer.StepComponents(step3Tips, step3Content, step3Item));
        ownerCombobox.setFocus(true);
    }

    @Listen("onClick = #locationSummaryItem")
    public void onClickLocationSummaryItem(Event event) {
        activate(new AbstractWizardComposer.StepComponents(step3Tips, step3Content, step3Item));
        locationCombobox.setFocus(true);
    }

    @Listen("onClick = #commentsSummaryItem")
    public void onClickCommentsSummaryItem(Event event) {
        activate(new AbstractWizardComposer.StepComponents(step3Tips, step3Content, step3Item));
        commentsTextBox.setFocus(true);
    }
    
    @Listen("onClick = #addNewTagSummaryItem")
    public void onClickAddNewTagSummaryItem(Event event) {
        activate(new AbstractWizardComposer.StepComponents(step3Tips, step3Content, step3Item));
        addNewTagTextbox.setFocus(true);
    }

    @Override
    protected void updateSummaryValues() {
        instanceNameSummaryItem.setLabel(getTrimmedString(instanceNameTextbox.getValue()));
        // The combobox values are AccountType items; their i18n keys give the summary text.
        sqlServerCredentialsSummaryItem.setLabel(ELFunctions.getLabel(((InstanceCredentials.AccountType) accountTypeSQLCombobox.getSelectedItem().getValue()).getI18nKey()));
        wmiCredentialsSumarryItem.setLabel(ELFunctions.getLabel(((InstanceCredentials.AccountType) accountTypeWMICombobox.getSelectedItem().getValue()).getI18nKey()));
        ownerSummaryItem.setLabel(getTrimmedString(ownerCombobox.getValue().trim()));
        locationSummaryItem.setLabel(getTrimmedString(locationCombobox.getValue().trim()));
        commentsSummaryItem.setLabel(getTrimmedString(commentsTextBox.getValue().trim()));
        
        // Joins the current tags with ", " and drops the trailing separator: [a, b] yields "a, b",
        // and no tags give an empty label.
        String tagNames = "";
        for (String selectedTag : currentTagListModel.getInnerList()) {
            tagNames += selectedTag + ", ";
        }
        if (!tagNames.isEmpty()) {
            tagNames = tagNames.substring(0, tagNames.length() - 2);
        }
        addNewTagSummaryItem.setLabel(getTrimmedString(tagNames));
    }

    /**
     * Cuts to the first 100 characters plus " ..."; a 150-character value becomes 104 characters,
     * and null or shorter values pass through unchanged.
     */
    private String getTrimmedString(String string) {
        return (string != null && string.length() > MAX_SUMMARY_CHARACTERS) ? string.subSequence(0,
                MAX_SUMMARY_CHARACTERS) + " ..." : string;
    }

    
    /**
     * A new model object replaces the old one, so it is rebound under the same name before the
     * popular grid and the tags layout reload; without bindBean the binder would keep rendering
     * the old list.
     */
    public void updatePopularTags() {
        popularTagListModel = new BindingListModelList<String>(getPopularTagList(), false);
        binder.bindBean("popularTagListModel", popularTagListModel);
        binder.loadComponent(popularTagGrid);
        binder.loadComponent(tagsVLayout);
    }
    
    /**
     * Same rebind-then-reload pattern, for the see-all popup.
     */
    public void updateSeeAllTags() {
        seeAllTagListModel = new BindingListModelList<SelectedEntry>(getAllTagList(), false);
        binder.bindBean("seeAllTagListModel", seeAllTagListModel);
        binder.loadComponent(seeAllTagsPopup);
    }
    

    /**
     * doSave event handler
     * 
     * @param event
     *            onDoSave Event
     */
    @Override
    @Listen("onDoSave = window")
    public void onDoSave(Event event) {
        // Ignore the event if we have a RegistrationStatus Window open
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "registrationStatusWindow") != null) {
            return;
        }
        // Clears any busy indicator before validation, which may throw and end the handler.
        Clients.clearBusy();
        validate();
        
        // The template carries an empty server name; the names travel in the bulk object instead,
        // one per ';' piece. "a;b;" gives [a, b] because split drops the trailing empty piece.
        SQLelementsInstance sqlElementsInstance = new SQLelementsInstance();
        sqlElementsInstance.setSqlServerName("");
        sqlElementsInstance.setInstanceCredentials(getInstanceCredentials());
        sqlElementsInstance.setOwner(ownerCombobox.getValue().trim());
        sqlElementsInstance.setLocation(locationCombobox.getValue().trim());
        sqlElementsInstance.setComments(commentsTextBox.getValue().trim());
        List<SQLelementsTag> selectedTagList = new ArrayList<SQLelementsTag>();
        for (String tag : currentTagListModel.getInnerList()) {
            selectedTagList.add(new SQLelementsTag(tag));
        }
        sqlElementsInstance.setTags(selectedTagList);
        sqlElementsInstance.setSkipValidation(true);
        SQLelementsBulkInstance sqlElementsBulkInstance = new SQLelementsBulkInstance();
        sqlElementsBulkInstance.setSqlServerNames(Arrays.asList(instanceNameTextbox.getValue().split(";")));
        sqlElementsBulkInstance.setSqlElementsInstance(sqlElementsInstance);
        Map<String, String> addedServerStatusMap = new HashMap<String, String>();
        try {
            List<SQLInstanceConnectionStatus> statusList = SQLelementsInstanceFacade.addInstances(sqlElementsBulkInstance);
            for (SQLInstanceConnectionStatus status : statusList) {
                // Statuses with error code 1 are collected with their message as failures; if any
                // exist, a status window lists them, with a plural title when more than one
                // failed.
                if (status.getErrorCode() == 1) {
                    addedServerStatusMap.put(status.getSqlServerName(), status.getErrorMsg());
                }
            }

            if (!addedServerStatusMap.isEmpty()) {
                Window window = (Window) Executions.createComponents("/explorer/registration-status-window.zul", null,
                        RegistrationStatusWindow.getSettingsMap(addedServerStatusMap, addedServerStatusMap.size() > 1 ? "Errors.failed-to-add-instances" : "Errors.failed-to-add-an-instance", false, false, sqlElementsInstance));
                // Show the instances that failed to be added
                window.doHighlighted();
            }

        } catch (InstanceException e) {
            // A facade failure shows an error box and returns, leaving the wizard open.
            WebUtil.showErrorBox(e, "Errors.failed-to-add-an-instance");
            return;
        }
        // The success box appears only when nothing failed; with failures the wizard still
        // publishes the refresh and closes after showing the highlighted window.
        if (addedServerStatusMap.isEmpty()) {
            WebUtil.showSuccessBoxThatStopsExecution("Messages.successfully-registered-instances-message");
        }

        // Refresh the dashboard
        EventQueue eventQueue = EventQueues.lookup("dashboard-instance-refresh-event-queue", EventQueues.APPLICATION, false);
        // lookup with autoCreate false returns null when no application-scope queue of that name
        // exists, so the refresh is published only if one was created elsewhere.
        if (eventQueue != null) {
            eventQueue.publish(new Event("dashboard-instance-refresh-event", null, null));
        }

        // Close the wizard
        getSelf().detach();
    }

    /**
     * @throws WrongValuesException
     */
    @Override
    public void validate() throws WrongValuesException {
        // Names are checked first, so an empty name stops validation before the credentials are
        // looked at.
        validateInstanceName();
        validateSQLAndWMICredentials();
    }

    
    
    
    /**
     * Throws when the text is blank or sanitizes to nothing, as " ; ;" does; otherwise the textbox
     * is rewritten in sanitized form. On failure step 1 is activated before the rethrow so the
     * error shows on a visible field.
     */
    protected void validateInstanceName() {
        try {
            if (instanceNameTextbox.getValue() == null || instanceNameTextbox.getValue().trim().isEmpty() || sanitizeInstanceNames(instanceNameTextbox.getValue()).isEmpty()) {
                throw new WrongValueException(instanceNameTextbox, ELFunctions.getMessage("Labels.instance-name-cannot-be-empty"));
            }
            instanceNameTextbox.setValue(sanitizeInstanceNames(instanceNameTextbox.getValue()));
        } catch (WrongValueException e) {
           activate(new AbstractWizardComposer.StepComponents(step1Tips, step1Content, step1Item));
           throw e;
        }
    }
    
    /**
     * Splits on ';', removes all whitespace inside each name, drops empties and case-insensitive
     * duplicates while keeping the first spelling, and ends each name with ';'. For example "a; B
     * ;b;;c d" gives "a;B;cd;".
     */
    private String sanitizeInstanceNames(String serverNames) {
        String sanitizedServerList = new String();
        Set<String> addressedServerSet = new HashSet<String>();
        String[] serverList = serverNames.split(";");
        for (String serverName : serverList) {
            serverName = serverName.replaceAll("\\s+", "");
            if (serverName.isEmpty() || addressedServerSet.contains(serverName.toLowerCase())) {
                continue;
            }
            addressedServerSet.add(serverName.toLowerCase());
            sanitizedServerList += serverName + ";";
        }
        return sanitizedServerList;
    }
    
    protected void validateSQLAndWMICredentials() {
        // Gathers every missing field in both credential groups, so one WrongValuesException marks
        // all of them together, and step 2 is activated to show them.
        List<WrongValueException> exceptionList = new ArrayList<WrongValueException>();
        if (InstanceCredentials.AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT.equals(accountTypeSQLCombobox.getSelectedItem().getValue())) {
            // Just choose the default SQL elements account
        } else {
            if (loginUsernameSQLTextBox.getValue() == null || loginUsernameSQLTextBox.getValue().trim().isEmpty()) {
                String exceptionTitleMessage;
                // The empty-name message uses the same username-or-login wording as the label.
                if (InstanceCredentials.AccountType.WINDOWS_USER_ACCOUNT.equals(accountTypeSQLCombobox.getSelectedItem().getValue())) {
                    exceptionTitleMessage = ELFunctions.getMessage("Labels.user-name-can-not-be-empty");
                } else {
                    exceptionTitleMessage = ELFunctions.getMessage("Labels.login-name-can-not-be-empty");
                }
                exceptionList.add(new WrongValueException(loginUsernameSQLTextBox, exceptionTitleMessage));
            }
            if (passwordSQLTextBox.getValue() == null || passwordSQLTextBox.getValue().trim().isEmpty()) {
                exceptionList.add(new WrongValueException(passwordSQLTextBox, ELFunctions
                        .getMessage("Labels.UI.password-can-not-be-empty")));
            }
        }

        // WMI fields are checked only when a type other than the service account is chosen.
        if (InstanceCredentials.AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT.equals(accountTypeWMICombobox
                .getSelectedItem().getValue())) {
            // Just choose the default SQL elements account
        } else {
            if (loginUsernameWMITextBox.getValue() == null || loginUsernameWMITextBox.getValue().trim().isEmpty()) {
                exceptionList.add(new WrongValueException(loginUsernameWMITextBox, ELFunctions
                        .getMessage("Labels.user-name-can-not-be-empty")));
            }
            if (passwordWMITextBox.getValue() == null || passwordWMITextBox.getValue().trim().isEmpty()) {
                exceptionList.add(new WrongValueException(passwordWMITextBox, ELFunctions
                        .getMessage("Labels.UI.password-can-not-be-empty")));
            }
        }

        if (!exceptionList.isEmpty()) {
            activate(new AbstractWizardComposer.StepComponents(step2Tips, step2Content, step2Item));
            throw new WrongValuesException(exceptionList.toArray(new WrongValueException[exceptionList.size()]));
        }
    }
    
    @Override
    public void validateStep1() {
         // Leaving step 1 only pre-fills tags; instance names are checked by validate() on save.
         prePopulateCurrentTags();
    }
    
    
    /**
     * Acts only when exactly one name is typed: "srv1;" splits to one piece and qualifies, "a;b"
     * does not. Tags are fetched for the browse entry with that name, ignoring case, and merged
     * into the current tags without duplicates. A fetch error or a name not in the browse list
     * leaves them unchanged.
     */
    private void prePopulateCurrentTags() {
        String[] instanceName = instanceNameTextbox.getValue().split(";");
        
        if (instanceName.length != 1) {
            return;
        }
        List<WeightedTag> retreivedTags = null;
        for (SelectedEntry entry : browseInstanceModel) {
            if (entry.getName().equalsIgnoreCase(instanceName[0])) {
                try {
                    retreivedTags = TagFacade.getInstanceTags(entry.getId());
                } catch (RestException e) {
                    return;
                }
                break;
            }
        }
        if (retreivedTags != null && !retreivedTags.isEmpty()) {
            for (WeightedTag tag : retreivedTags) {
                if (!currentTagListModel.contains(tag.getName())) {
                    currentTagListModel.add(tag.getName());
                }
            }
            binder.bindBean("currentTagListModel", currentTagListModel);
            binder.loadComponent(currentTagGid);
        }
    }
    

    @Override
    public void validateStep2() {
        validateSQLAndWMICredentials();
    }

    @Override
    public void validateStep3() {
        updateSummaryValues();
    }

    /**
     * Reads both account types from the comboboxes; each text field is read only when wired,
     * otherwise null is passed. Boxes hidden by the account-type handlers still pass whatever was
     * typed in them.
     */
    private InstanceCredentials getInstanceCredentials() {
        InstanceCredentials credentials = new InstanceCredentials();
        credentials.setSqlAccountType(accountTypeSQLCombobox.getSelectedItem().getValue());
        credentials.setSqlUsername(loginUsernameSQLTextBox == null ? null : loginUsernameSQLTextBox.getValue());
        credentials.setSqlPassword(passwordSQLTextBox == null ? null : passwordSQLTextBox.getValue());

        credentials.setWmiAccountType(accountTypeWMICombobox.getSelectedItem().getValue());
        credentials.setWmiUsername(loginUsernameWMITextBox == null ? null : loginUsernameWMITextBox.getValue());
        credentials.setWmiPassword(passwordWMITextBox == null ? null : passwordWMITextBox.getValue());
        return credentials;
    }

    /**
     * @return true if an instance name has been entered
     */
    @Override
    public boolean showWarningOnClose() {
        // Whitespace-only text counts as nothing entered.
        return !instanceNameTextbox.getValue().trim().isEmpty();
    }

    
    /**
     * Row item for the tag and instance popups, holding a name, a tick state and, for instances,
     * the facade id; tags use the two-argument constructor, so their id stays 0. Handlers read
     * isSelected directly as well as through getIsSelected.
     */
    public class SelectedEntry {
        protected String name;
        protected boolean isSelected = false;
        protected int id;
        
        public SelectedEntry(String name, boolean isSelected) {
            this.name = name;
            this.isSelected = isSelected;
        }
        
        public SelectedEntry(String name, boolean isSelected, int id) {
            this.name = name;
            this.isSelected = isSelected;
            this.id = id;
        }
        
        
        public int getId() {
            return id;
        }


        public void setId(int id) {
            this.id = id;
        }
        
        
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
        

    }
    
    
}
