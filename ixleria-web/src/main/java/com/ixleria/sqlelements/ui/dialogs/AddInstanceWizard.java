/*
 * Drives a four-step ZK wizard that registers one or more SQL Server instances in a single bulk
 * request. Names are typed into a semicolon-separated textbox or ticked in a browse popup, then
 * SQL and WMI credentials are chosen, then owner, location, comments and tags. currentTagListModel
 * holds the chosen tags; the popular and see-all tag models are rebuilt from the fetched tag list
 * minus or against it, and each rebuilt model is rebound to the binder before its grid is
 * reloaded. doAfterCompose must run first, since it loads remote data and creates the binder that
 * every later refresh uses. onDoSave validates, sends the bulk instance and closes the window.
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

public class AddInstanceWizard extends Generic4StepWizardComposer
{

	/**
	 * Page path of the wizard's ZUL.
	 */
	public static final String ZUL_URL = "/dialogs/addInstanceWizard.zul";

	protected static final mazz.i18n.Logger logger = LoggerFactory.getLogger(AddInstanceWizard.class);

	protected static final Logger debug = Logger.getLogger(AddInstanceWizard.class);

	/**
	 * Key under which a caller may pass a List of instance names in the execution arguments to
	 * pre-fill the name textbox.
	 */
	public static final String INSTANCE_LIST_ARG = "instanceListArg";

	/**
	 * Separator for instance names in the name textbox and for several tags typed at once in the
	 * new-tag textbox.
	 */
	public static final String INSTANCE_SPLIT_ARG = ";";

	/**
	 * Summary labels longer than this many characters are cut and end with " ...".
	 */
	public static final int MAX_SUMMARY_CHARACTERS = 100;

	private static final long serialVersionUID = 1L;

	@Wire
	protected Textbox instanceNameTextbox;

	@Wire
	protected Label SQLloginLabel;

	@Wire
	protected Textbox loginUsernameSQLTextBox, passwordSQLTextBox, loginUsernameWMITextBox, passwordWMITextBox, commentsTextBox, addNewTagTextbox;

	@Wire
	protected Combobox accountTypeSQLCombobox, accountTypeWMICombobox;

	@Wire
	protected Hbox hboxSQL, hboxWMI;

	@Wire
	protected Button testCredentialsButton;

	@Wire
	public A instanceNameSummaryItem, sqlServerCredentialsSummaryItem, wmiCredentialsSumarryItem, ownerSummaryItem, locationSummaryItem, commentsSummaryItem, addNewTagSummaryItem;

	@Wire
	public Popup seeAllTagsPopup, browseInstancePopup;

	@Wire
	protected Grid browseInstanceGrid;

	@Wire
	public Grid currentTagGid, popularTagGrid;

	@Wire
	public Vlayout tagsVLayout;

	@Wire
	protected Combobox ownerCombobox, locationCombobox;

	/**
	 * Fetched tags sorted by the weight comparator; their order decides which tags count as
	 * popular.
	 */
	protected List<SQLelementsWeightedTag> weightedTagWrapperList = new ArrayList<SQLelementsWeightedTag>();

	/**
	 * Instances not yet monitored by SQLelements, sorted by name; they feed the browse popup.
	 */
	protected List<CoreInstance> sqlElementsInstanceWrapperList = new ArrayList<CoreInstance>();

	/**
	 * Instances already monitored; names given through INSTANCE_LIST_ARG that appear here are left
	 * out of the pre-filled textbox.
	 */
	protected List<CoreInstance> sqlElementManagedInstanceWrapperList = new ArrayList<CoreInstance>();

	/**
	 * Offers every account type for the SQL login, while the WMI model below leaves one out.
	 */
	public ListModelList<InstanceCredentials.AccountType> accountTypeSQLModel = new BindingListModelList<AccountType>(getAllAccountTypes(), false);

	public ListModelList<InstanceCredentials.AccountType> accountTypeWMIModel = new BindingListModelList<AccountType>(getWMIAccountTypes(), false);

	/**
	 * Owner and location choices are fetched remotely while the field initializers run, before
	 * doAfterCompose.
	 */
	public ListModelList<String> ownerModel = new BindingListModelList<String>(getAllOwners(), false);

	public ListModelList<String> locationModel = new BindingListModelList<String>(getAllLocation(), false);

	/**
	 * Source list of the tags chosen for the new instances; the popular and see-all lists are
	 * derived from it.
	 */
	public ListModelList<String> currentTagListModel = new BindingListModelList<String>(new ArrayList<String>(), false);

	public ListModelList<String> popularTagListModel = new BindingListModelList<String>(new ArrayList<String>(), false);

	public ListModelList<SelectedEntry> seeAllTagListModel = new BindingListModelList<SelectedEntry>(new ArrayList<SelectedEntry>(), false);

	public ListModelList<SelectedEntry> browseInstanceModel = new BindingListModelList<SelectedEntry>(new ArrayList<SelectedEntry>(), false);

	protected AnnotateDataBinder binder = null;

	/**
	 * Most tags shown in the popular-tags grid.
	 */
	public static final int MAX_POPULAR_LIST = 5;

	/**
	 * Set once the tags of a single named instance have been fetched, so that fetch is attempted
	 * at most once per wizard.
	 */
	private boolean isCurrentTagListPrePopulate = false;

	@Override
	public void doAfterCompose(Window comp) throws Exception
	{
		super.doAfterCompose(comp);
		setNewTagTextboxConstraint();
		getAndSetAllData();
		Execution exec = Executions.getCurrent();
		if (exec.getArg().get(INSTANCE_LIST_ARG) != null && exec.getArg().get(INSTANCE_LIST_ARG) instanceof List<?>)
		{
			String instanceNames = new String();
			for (Object instaceName : (List<?>) exec.getArg().get(INSTANCE_LIST_ARG))
			{
				if (!(instaceName instanceof String))
				{
					continue;
				}
				boolean isIntanceFound = false;
				for (CoreInstance sqlElementsManagedInstance : sqlElementManagedInstanceWrapperList)
				{
					if (sqlElementsManagedInstance.getName().equals((String) instaceName))
					{
						isIntanceFound = true;
					}
				}
				if (isIntanceFound == false)
				{
					instanceNames += (String) instaceName + INSTANCE_SPLIT_ARG;
				}
			}
			instanceNameTextbox.setValue(instanceNames);
		}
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
	 * Three independent fetches, each caught on its own so a failed one only logs and leaves its
	 * list as it was (empty on first use). The popular, see-all and browse models are then
	 * replaced from those lists; their previous instances are not bound yet at this point, so no
	 * rebind is needed here.
	 */
	protected void getAndSetAllData()
	{
		try
		{
			weightedTagWrapperList = WeightedTagFacade.getSqlElementsTags();
			Collections.sort(weightedTagWrapperList, WeightedTagFacade.WEIGHTED_TAG_BY_WEIGHT_COMPARATOR);
		}
		catch (RestException e)
		{
			logger.error(e, "Labels.failed-to-fetch-tags");
		}

		try
		{
			sqlElementsInstanceWrapperList = CoreInstanceFacade.getInstancesNotMonitoredBySqlElements();
			Collections.sort(sqlElementsInstanceWrapperList, CoreInstanceFacade.INSTANCE_NAME_COMPARATOR);
		}
		catch (RestException e)
		{
			logger.error(e, "Labels.failed-to-fetch-instances");
		}
		try
		{
			sqlElementManagedInstanceWrapperList = CoreInstanceFacade.getInstancesMonitoredBySqlElements();
		}
		catch (RestException e)
		{
			logger.error(e, "Labels.failed-to-fetch-instances");
		}

		popularTagListModel = new BindingListModelList<String>(getPopularTagList(), false);
		seeAllTagListModel = new BindingListModelList<SelectedEntry>(getAllTagList(), false);
		browseInstanceModel = new BindingListModelList<AddInstanceWizard.SelectedEntry>(getAllInstanceNames(), false);
	}

	/**
	 * Returns the fetched owner names without null or empty entries; a failed fetch is logged and
	 * gives an empty list.
	 */
	protected List<String> getAllOwners()
	{
		List<String> owners = new ArrayList<String>();
		try
		{
			List<String> ownerList = SQLelementsInstanceFacade.getInstanceOwners(true);
			for (String owner : ownerList)
			{
				if (owner != null && !owner.isEmpty())
				{
					owners.add(owner);
				}
			}
		}
		catch (InstanceException e)
		{
			logger.error(e, "Labels.failed-to-fetch-owners");
		}
		return owners;
	}

	/**
	 * Same filtering as getAllOwners, for locations.
	 */
	protected List<String> getAllLocation()
	{
		List<String> locations = new ArrayList<String>();
		try
		{
			List<String> locationList = SQLelementsInstanceFacade.getInstanceLocations(true);
			for (String location : locationList)
			{
				if (location != null && !location.isEmpty())
				{
					locations.add(location);
				}
			}
		}
		catch (InstanceException e)
		{
			logger.error(e, "Labels.failed-to-fetch-location");
		}
		return locations;
	}

	/**
	 * One entry per fetched tag, in weight order, ticked when the tag is already among the current
	 * tags.
	 */
	protected List<SelectedEntry> getAllTagList()
	{
		List<SelectedEntry> tempTagListModel = new ArrayList<SelectedEntry>();
		for (SQLelementsWeightedTag weightedTagWrapper : weightedTagWrapperList)
		{
			tempTagListModel.add(new SelectedEntry(weightedTagWrapper.getName(), currentTagListModel.contains(weightedTagWrapper.getName())));
		}
		return tempTagListModel;
	}

	/**
	 * One unticked entry per unmonitored instance, carrying its id so tags can later be fetched
	 * for it.
	 */
	protected List<SelectedEntry> getAllInstanceNames()
	{
		List<SelectedEntry> tempBrowseInstanceListModel = new ArrayList<SelectedEntry>();
		for (CoreInstance sqlElementsInstanceWrapper : sqlElementsInstanceWrapperList)
		{
			tempBrowseInstanceListModel.add(new SelectedEntry(sqlElementsInstanceWrapper.getName(), false, sqlElementsInstanceWrapper.getId()));
		}
		return tempBrowseInstanceListModel;
	}

	/**
	 * Walks the weight-sorted tags and keeps the first MAX_POPULAR_LIST that are not already
	 * chosen. Example: with tags t1..t8 and t2 chosen, the result is t1, t3, t4, t5, t6. Fewer
	 * than five come back when the tag list runs out.
	 */
	protected List<String> getPopularTagList()
	{
		List<SelectedEntry> tempTagListModel = getAllTagList();
		List<String> tempPopularTagList = new ArrayList<String>();
		int index = 0;
		while (tempPopularTagList.size() < MAX_POPULAR_LIST && tempTagListModel.size() > index)
		{
			if (!currentTagListModel.contains(tempTagListModel.get(index).getName()))
			{
				tempPopularTagList.add(tempTagListModel.get(index).getName());
			}
			index++;
		}
		return tempPopularTagList;
	}

	/**
	 * Every AccountType value in its declared order; index 0 of this list is what the SQL combobox
	 * selects on first render.
	 */
	protected List<InstanceCredentials.AccountType> getAllAccountTypes()
	{
		List<InstanceCredentials.AccountType> tempAccountTypeList = new ArrayList<InstanceCredentials.AccountType>();
		InstanceCredentials.AccountType[] defaultAccountTypes = InstanceCredentials.AccountType.values();
		for (InstanceCredentials.AccountType defaultAccountType : defaultAccountTypes)
		{
			tempAccountTypeList.add(defaultAccountType);
		}
		return tempAccountTypeList;
	}

	/**
	 * The WMI choices are all account types except SQL_SERVER_USER_ACCOUNT.
	 */
	protected List<InstanceCredentials.AccountType> getWMIAccountTypes()
	{
		List<InstanceCredentials.AccountType> wmiAccountTypeList = new ArrayList<InstanceCredentials.AccountType>();
		AccountType[] defaultAccountTypes = InstanceCredentials.AccountType.values();
		for (InstanceCredentials.AccountType defaultAccountType : defaultAccountTypes)
		{
			if (!InstanceCredentials.AccountType.SQL_SERVER_USER_ACCOUNT.equals(defaultAccountType))
			{
				wmiAccountTypeList.add(defaultAccountType);
			}
		}
		return wmiAccountTypeList;
	}

	@Listen("onChange = #accountTypeSQLCombobox")
	public void onChangeAccountTypeSQLCombobox(Event event)
	{
		// With the service account selected, the login fields are hidden and
		// validateSQLAndWMICredentials skips them. Otherwise the label reads "username" for a
		// Windows account and "login" for the remaining types.
		if (InstanceCredentials.AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT.equals(accountTypeSQLCombobox.getSelectedItem().getValue()))
		{
			hboxSQL.setVisible(false);
		}
		else
		{
			if (InstanceCredentials.AccountType.WINDOWS_USER_ACCOUNT.equals(accountTypeSQLCombobox.getSelectedItem().getValue()))
			{
				SQLloginLabel.setValue(ELFunctions.getMessage("Labels.UI.username"));
			}
			else
			{
				SQLloginLabel.setValue(ELFunctions.getMessage("Labels.UI.login"));
			}
			hboxSQL.setVisible(true);
		}
	}

	@Listen("onInitRenderLater = #accountTypeSQLCombobox")
	public void onInitRenderLaterAccountTypeSQLCombobox(Event event)
	{
		// Picks the first SQL account type so getSelectedItem is not null when the summary,
		// validation or credentials are read.
		accountTypeSQLCombobox.setSelectedIndex(0);
	}

	@Listen("onInitRenderLater = #accountTypeSQLCombobox")
	public void onInitRenderLaterCurrentTagsGrid(Event event)
	{
		// Also bound to the SQL combobox's onInitRenderLater event, this preselects the first WMI
		// account type.
		accountTypeWMICombobox.setSelectedIndex(0);
	}

	@Listen("onChange = #accountTypeWMICombobox")
	public void onChangeaccountTypeWMICombobox(Event event)
	{
		// Hides the WMI login row only for the service account, matching the check in
		// validateSQLAndWMICredentials.
		if (InstanceCredentials.AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT.equals(accountTypeWMICombobox.getSelectedItem().getValue()))
		{
			hboxWMI.setVisible(false);
		}
		else
		{
			hboxWMI.setVisible(true);
		}
	}

	@Listen("onClick = #submitButton")
	public void onClicksubmitButton(Event event)
	{
		// Adds the typed tags only when the textbox passes its constraint. The value is split on
		// ";" and each token trimmed; blank tokens are dropped and duplicates added once. Example:
		// " a ; ;b;a" adds "a" and "b".
		if (addNewTagTextbox.isValid())
		{
			StringTokenizer addTags = new StringTokenizer(addNewTagTextbox.getValue().trim(), AddInstanceWizard.INSTANCE_SPLIT_ARG);
			while (addTags.hasMoreElements())
			{
				String newTag = addTags.nextToken().trim();
				if (newTag.length() == 0)
				{
					continue;
				}
				if (!currentTagListModel.contains(newTag))
				{
					currentTagListModel.add(newTag);
					binder.loadComponent(currentTagGid);
				}
				popularTagListModel.remove(newTag);
			}
			// The constraint is removed while the textbox is emptied and then set again, so the
			// reset value is not validated against it.
			clearNewTagTextboxConstraint();
			addNewTagTextbox.setValue("");
			setNewTagTextboxConstraint();
			updatePopularTags();
		}
	}

	private void clearNewTagTextboxConstraint()
	{
		addNewTagTextbox.setConstraint("");
	}

	private void setNewTagTextboxConstraint()
	{
		// Accepts an empty or whitespace-only value, or ";"-separated tags, each starting with a
		// letter or digit followed by up to 19 letters, digits, whitespace or the listed
		// punctuation; an empty segment between separators is also allowed.
		addNewTagTextbox
				.setConstraint("/^\\s*$|(\\s*[a-zA-Z0-9][a-zA-Z0-9-_':()#!.@\\s]{0,19}\\s*)(;((\\s*)|(\\s*[a-zA-Z0-9][a-zA-Z0-9-_':()#!.@\\s]{0,19}\\s*)))*" + "/: "
						+ ELFunctions.getMessage("Labels.manage-tags-invalid-tag-name"));
	}

	@Listen("onClick = #testCredentialsButton")
	public void onClickTestCredentialsButton(Event event)
	{
		// Only the credentials are validated here; a credential error is thrown before the status
		// window opens.
		validateSQLAndWMICredentials();
		SQLelementsInstance sqlElementsInstance = new SQLelementsInstance();
		sqlElementsInstance.setSqlServerName(instanceNameTextbox.getValue());
		sqlElementsInstance.setInstanceCredentials(getInstanceCredentials());
		sqlElementsInstance.setOwner(ownerCombobox.getValue().trim());
		sqlElementsInstance.setLocation(locationCombobox.getValue().trim());
		sqlElementsInstance.setComments(commentsTextBox.getValue().trim());
		Map<String, String> errorMap = new HashMap<String, String>();
		// The window gets the sanitized names, each marked as processing. For example "a; b;A" is
		// sanitized to "a;b;" and gives the keys "a" and "b"; the instance template carries the
		// raw textbox value as its name.
		List<String> instanceNames = Arrays.asList(sanitizeInstanceNames(instanceNameTextbox.getValue()).split(INSTANCE_SPLIT_ARG));
		for (String sqlServerName : instanceNames)
		{
			if (!sqlServerName.trim().isEmpty())
			{
				errorMap.put(sqlServerName, ELFunctions.getLabel("Labels.processing"));
			}
		}
		final Window installationStatusWindow = (Window) Executions.createComponents("/explorer/registration-status-window.zul", null, RegistrationStatusWindow.getSettingsMap(
                errorMap, "Labels.test-credentials", true, true, sqlElementsInstance));
		installationStatusWindow.doModal();
		// If the status window leaves a list under "selectedServerNames", those names are removed
		// from the textbox and the rest are kept, each followed by ";".
		if (installationStatusWindow.getAttribute("selectedServerNames") != null && installationStatusWindow.getAttribute("selectedServerNames") instanceof List<?>)
		{
			List<?> selectedIntanceNames = (List<?>) installationStatusWindow.getAttribute("selectedServerNames");
			String newUnselectedInstanceCString = "";
			for (String sqlServerName : instanceNames)
			{
				if (!sqlServerName.isEmpty() && !selectedIntanceNames.contains(sqlServerName))
				{
					newUnselectedInstanceCString += (sqlServerName + ";");
				}
			}
			instanceNameTextbox.setValue(newUnselectedInstanceCString);
		}
		// Re-validates the names so that an emptied textbox sends the user back to step 1 with an
		// error.
		validateInstanceName();
	}

	@Listen("onClick = #closeSeeAllTagsPopup")
	public void closeSeeAllTagsPopup()
	{
		// Each listed tag is first removed and then added again only if ticked, so unticking
		// removes a tag and ticked tags move to the end of the current list. Chosen tags missing
		// from the popup list stay untouched.
		for (SelectedEntry selectedEntry : seeAllTagListModel.getInnerList())
		{
			currentTagListModel.remove(selectedEntry.getName());
			if (selectedEntry.isSelected)
			{
				if (!currentTagListModel.contains(selectedEntry.getName()))
				{
					currentTagListModel.add(selectedEntry.getName());
					popularTagListModel.remove(selectedEntry.getName());
				}
			}

		}
		updatePopularTags();
		seeAllTagsPopup.close();
	}

	@Listen("onClick = #removeSelectedTagButton")
	public void onClickRemoveSelectedTagButton(Event event)
	{
		String currentTag = (String) WebUtil.getRowBindingData(event);
		currentTagListModel.remove(currentTag);
		updatePopularTags();
	}

	@Listen("onClick = #addSelectedTagButton")
	public void addSelectedTagButton(Event event)
	{
		String popularTag = (String) WebUtil.getRowBindingData(event);
		if (!currentTagListModel.contains(popularTag))
		{
			currentTagListModel.add(popularTag);
			popularTagListModel.remove(popularTag);
		}
		updatePopularTags();
	}

	@Listen("onClick = #seeAllTagsItem")
	public void onCLickSeeAllTagsItem()
	{
		// The window's top, left and width are read as strings with their last two characters
		// dropped, so each must end in a two-character unit such as "px". Example: left "100px",
		// width "600px", top "50px" opens the popup at x 420 and y 90.
		String top = this.getSelf().getTop();
		String left = this.getSelf().getLeft();
		String parentWidth = this.getSelf().getWidth();
		int topValue = Integer.parseInt(top.substring(0, top.length() - 2));
		int leftValue = Integer.parseInt(left.substring(0, left.length() - 2));
		int widthValue = Integer.parseInt(parentWidth.substring(0, parentWidth.length() - 2));
		updateSeeAllTags();
		seeAllTagsPopup.open(leftValue + (widthValue - 280), topValue + 40);
	}

	@Listen("onClick = #closeBrowseInstancePopup")
	public void closeBrowseInstancePopup()
	{
		// Starts from the names already in the textbox, then adds ticked entries and removes
		// unticked ones, so names typed by hand that are not in the browse list are kept. The
		// HashSet does not keep the typed order.
		Set<String> sqlServerNames = new HashSet<String>(Arrays.asList(instanceNameTextbox.getValue().split(AddInstanceWizard.INSTANCE_SPLIT_ARG)));
		for (SelectedEntry selectedEntry : browseInstanceModel)
		{
			if (selectedEntry.isSelected)
			{
				sqlServerNames.add(selectedEntry.getName());
			}
			else
			{
				sqlServerNames.remove(selectedEntry.getName());
			}

		}
		instanceNameTextbox.setValue(getCommaSeperated(sqlServerNames));
		browseInstancePopup.close();
	}

	/**
	 * Joins the names with ";" after each one and skips blank ones; despite the method name, no
	 * commas are used.
	 */
	public String getCommaSeperated(Set<String> list)
	{
		String instanceNames = new String();
		for (String instaceName : list)
		{
			if (instaceName.trim().isEmpty())
			{
				continue;
			}
			instanceNames += instaceName + ";";
		}

		return instanceNames;
	}

	@Listen("onClick = #browseInstance")
	public void onCLickBrowseInstancePopup()
	{
		// Positions the popup the same way as onCLickSeeAllTagsItem, after refreshing its ticks
		// from the textbox.
		String top = this.getSelf().getTop();
		String left = this.getSelf().getLeft();
		String parentWidth = this.getSelf().getWidth();
		int topValue = Integer.parseInt(top.substring(0, top.length() - 2));
		int leftValue = Integer.parseInt(left.substring(0, left.length() - 2));
		int widthValue = Integer.parseInt(parentWidth.substring(0, parentWidth.length() - 2));
		updateBrowseInstanceList();
		browseInstancePopup.open(leftValue + (widthValue - 280), topValue + 40);
	}

	private void updateBrowseInstanceList()
	{
		// Ticks browse entries whose names match a textbox segment, ignoring case; Arrays.asList
		// allows set, so the names are lower-cased in place.
		List<String> instanceNamestemp = Arrays.asList(instanceNameTextbox.getValue().split(INSTANCE_SPLIT_ARG));
		for (int i = 0; i < instanceNamestemp.size(); i++)
		{
			instanceNamestemp.set(i, instanceNamestemp.get(i).toLowerCase());
		}
		for (SelectedEntry selectedEntry : browseInstanceModel)
		{
			if (instanceNamestemp.contains(selectedEntry.getName().toLowerCase()))
			{
				selectedEntry.setIsSelected(true);
			}
			else
			{
				selectedEntry.setIsSelected(false);
			}

		}
		binder.loadComponent(browseInstanceGrid);
	}

	@Listen("onClick = #instanceNameSummaryItem")
	public void onClickInstanceNameSummaryItem(Event event)
	{
		// Each summary link reopens the step holding its field and focuses that field.
		activate(new StepComponents(step1Tips, step1Content, step1Item));
		instanceNameTextbox.setFocus(true);
	}


	@Listen("onClick = #sqlServerCredentialsSummaryItem")
	public void onClickSQLServerCredentialsSummaryItem(Event event)
	{
		activate(new StepComponents(step2Tips, step2Content, step2Item));
		loginUsernameSQLTextBox.setFocus(true);
	}


	@Listen("onClick = #wmiCredentialsSumarryItem")
	public void onClickWMICredentialsSumarryItem(Event event)
	{
		activate(new StepComponents(step2Tips, step2Content, step2Item));
		loginUsernameWMITextBox.setFocus(true);
	}


	@Listen("onClick = #ownerSummaryItem")
	public void onClickOwnerSummaryItem(Event event)
	{
		activate(new StepComponents(step3Tips, step3Content, step3Item));
		ownerCombobox.setFocus(true);
	}


	@Listen("onClick = #locationSummaryItem")
	public void onClickLocationSummaryItem(Event event)
	{
		activate(new StepComponents(step3Tips, step3Content, step3Item));
		locationCombobox.setFocus(true);
	}


	@Listen("onClick = #commentsSummaryItem")
	public void onClickCommentsSummaryItem(Event event)
	{
		activate(new StepComponents(step3Tips, step3Content, step3Item));
		commentsTextBox.setFocus(true);
	}


	@Listen("onClick = #addNewTagSummaryItem")
	public void onClickAddNewTagSummaryItem(Event event)
	{
		activate(new StepComponents(step3Tips, step3Content, step3Item));
		addNewTagTextbox.setFocus(true);
	}

	@Override
	protected void updateSummaryValues()
	{
		// The account-type labels come from the selected enum's i18n key, so both comboboxes need
		// a selection by this point.
		instanceNameSummaryItem.setLabel(getTrimmedString(instanceNameTextbox.getValue()));
		sqlServerCredentialsSummaryItem.setLabel(ELFunctions.getLabel(((AccountType) accountTypeSQLCombobox.getSelectedItem().getValue()).getI18nKey()));
		wmiCredentialsSumarryItem.setLabel(ELFunctions.getLabel(((AccountType) accountTypeWMICombobox.getSelectedItem().getValue()).getI18nKey()));
		ownerSummaryItem.setLabel(getTrimmedString(ownerCombobox.getValue().trim()));
		locationSummaryItem.setLabel(getTrimmedString(locationCombobox.getValue().trim()));
		commentsSummaryItem.setLabel(getTrimmedString(commentsTextBox.getValue().trim()));
		// Gives the single-instance tag fetch a chance here too, in case step 1 was skipped
		// through a summary link.
		if(currentTagListModel.isEmpty())
		{
			prePopulateCurrentTags();
		}
		String tags = "";
		for (String tag : currentTagListModel.getInnerList())
		{
			tags += tag + ", ";
		}
		// Drops the trailing ", " left by the loop; for tags a and b the label is "a, b".
		if (!tags.isEmpty())
		{
			tags = tags.substring(0, tags.length() - 2);
		}
		addNewTagSummaryItem.setLabel(getTrimmedString(tags));
	}

	/**
	 * Null is passed through. A 150-character string comes back as its first 100 characters
	 * followed by " ...".
	 */
	private String getTrimmedString(String string)
	{
		if (string == null)
		{
			return string;
		}
		return string.length() > MAX_SUMMARY_CHARACTERS ? string.subSequence(0, MAX_SUMMARY_CHARACTERS) + " ..." : string;
	}

	/* get the latest popular tags and refresh then in UI. */
	public void updatePopularTags()
	{
		// A new model instance replaces the old one, so it has to be bound again before the grid
		// and the tag layout are reloaded; otherwise the binder keeps rendering the old instance.
		popularTagListModel = new BindingListModelList<String>(getPopularTagList(), false);
		binder.bindBean("popularTagListModel", popularTagListModel);
		binder.loadComponent(popularTagGrid);
		binder.loadComponent(tagsVLayout);
	}

	/* get all the tags and refresh then in UI. */
	public void updateSeeAllTags()
	{
		// Lists known tags once each by name, then puts chosen tags that are not among them at the
		// front, ticked. Example: known tags x, y and chosen tags y, z give z (ticked), x, y
		// (ticked).
		List<SelectedEntry> seeAllTagList = getAllTagList();
		List<String> seeAllTagListString = new ArrayList<String>();
		for (SelectedEntry selectedEntry : seeAllTagList)
		{
			if (!seeAllTagListString.contains(selectedEntry.getName()))
			{
				seeAllTagListString.add(selectedEntry.getName());
			}
		}
		for (int i = 0; i < currentTagListModel.size(); i++)
		{
			if (!seeAllTagListString.contains(currentTagListModel.get(i)))
			{
				seeAllTagList.add(0, new SelectedEntry(currentTagListModel.get(i), true));
			}
		}
		seeAllTagListModel = new BindingListModelList<AddInstanceWizard.SelectedEntry>(seeAllTagList, false);
		binder.bindBean("seeAllTagListModel", seeAllTagListModel);
		binder.loadComponent(seeAllTagsPopup);
	}

	@Override
	@Listen("onDoSave = window")
	public void onDoSave(Event e)
	{
		// While a registration status window is already open on the desktop, a repeated save does
		// nothing.
		if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "registrationStatusWindow") != null)
		{
			return;
		}
		Clients.clearBusy();
		// validate throws on bad input, which stops the save and opens the step at fault.
		validate();
		SQLelementsInstance sqlElementsInstance = new SQLelementsInstance();
		// The instance is a template for every name; the names travel separately in the bulk
		// request.
		sqlElementsInstance.setSqlServerName("");
		sqlElementsInstance.setInstanceCredentials(getInstanceCredentials());
		sqlElementsInstance.setOwner(ownerCombobox.getValue().trim());
		sqlElementsInstance.setLocation(locationCombobox.getValue().trim());
		sqlElementsInstance.setComments(commentsTextBox.getValue().trim());
		List<SQLelementsTag> finalTags = new ArrayList<SQLelementsTag>();
		for (String tag : currentTagListModel.getInnerList())
		{
			finalTags.add(new SQLelementsTag(tag));
		}
		sqlElementsInstance.setTags(finalTags);
		sqlElementsInstance.setSkipValidation(true);
        SQLelementsBulkInstance sqlElementsBulkInstance = new SQLelementsBulkInstance();
        // validate has just rewritten the textbox in sanitized form such as "a;b;", and split
        // drops the trailing empty part, giving ["a", "b"].
        sqlElementsBulkInstance.setSqlServerNames(Arrays.asList(instanceNameTextbox.getValue().split(INSTANCE_SPLIT_ARG)));
        sqlElementsBulkInstance.setSqlElementsInstance(sqlElementsInstance);
        Map<String, String> errorMap = new HashMap<String, String>();
		try
		{
			List<SQLInstanceConnectionStatus> resultList = SQLelementsInstanceFacade.addInstances(sqlElementsBulkInstance);
			for (SQLInstanceConnectionStatus result : resultList)
			{
				// Results with error code 1 are collected per server name; if any exist they are
				// shown in a highlighted status window whose title is singular or plural by count.
				if (result.getErrorCode() == 1)
				{
					errorMap.put(result.getSqlServerName(), result.getErrorMsg());
				}
			}
			if(!errorMap.isEmpty())
			{
				final Window installationStatusWindow = (Window) Executions.createComponents("/explorer/registration-status-window.zul", null, RegistrationStatusWindow.getSettingsMap(
						errorMap, errorMap.size() > 1 ? "Errors.failed-to-add-instances" : "Errors.failed-to-add-an-instance", false,
						false, sqlElementsInstance));
				installationStatusWindow.doHighlighted();
			}
		}
		catch (InstanceException e1)
		{
			// A failed request shows an error box and returns, leaving the wizard open.
			WebUtil.showErrorBox(e1, "Errors.failed-to-add-an-instance");
			return;
		}
		if (errorMap.isEmpty())
		{
			WebUtil.showSuccessBoxThatStopsExecution("Messages.successfully-registered-instances-message");
		}
		// The dashboard refresh event is published only if that application-scoped queue already
		// exists, since the lookup does not create it, even when some instances failed.
		EventQueue eq = EventQueues.lookup("dashboard-instance-refresh-event-queue", EventQueues.APPLICATION, false);
		if (eq != null)
		{
			eq.publish(new Event("dashboard-instance-refresh-event", null, null));
		}
		this.getSelf().detach();
	}

	@Override
	public void validate() throws WrongValuesException
	{
		// Names are checked before credentials, so a name error is reported first and the
		// credentials are not checked in that call.
		validateInstanceName();
		validateSQLAndWMICredentials();
	}

	protected void validateInstanceName()
	{
        try
        {
            // Rejects an empty value, or one that sanitizes to nothing such as " ; ; ". Longer
            // than 16000 characters, or more than 100 parts from splitting on ";", is also
            // rejected. On success the textbox is rewritten in sanitized form.
            if (instanceNameTextbox.getValue() == null || instanceNameTextbox.getValue().trim().isEmpty() || sanitizeInstanceNames(instanceNameTextbox.getValue()).isEmpty())
            {
                throw new WrongValueException(instanceNameTextbox, ELFunctions.getMessage("Labels.instance-name-cannot-be-empty"));
            }
            if (instanceNameTextbox.getValue().length() > 16000)
            {
                throw new WrongValueException(instanceNameTextbox, ELFunctions.getMessage("Labels.textbox-cannot-contain-more-than"));
            }
            if (instanceNameTextbox.getValue().split(";").length > 100)
            {
                throw new WrongValueException(instanceNameTextbox, ELFunctions.getMessage("Labels.instances-allowed"));
            }
            instanceNameTextbox.setValue(sanitizeInstanceNames(instanceNameTextbox.getValue()));
        }
        catch (WrongValueException e)
        {
            // Any failure opens step 1 before the exception reaches ZK.
            activate(new StepComponents(step1Tips, step1Content, step1Item));
            throw e;
        }
	}

	/**
	 * Removes all whitespace inside each name, drops empty names and drops repeats ignoring case
	 * while keeping the first spelling. Every kept name ends with ";". Example: "my srv; a ;A;"
	 * becomes "mysrv;a;".
	 */
	private String sanitizeInstanceNames(String sqlServerNames)
	{
		String finalInstanceNames = new String();
		Set<String> uniqueNames = new HashSet<String>();
		for (String sqlServerName : sqlServerNames.split(INSTANCE_SPLIT_ARG))
		{
			sqlServerName = sqlServerName.replaceAll("\\s+", "");
			if (sqlServerName.isEmpty() || uniqueNames.contains(sqlServerName.toLowerCase()))
			{
				continue;
			}
			uniqueNames.add(sqlServerName.toLowerCase());
			finalInstanceNames += sqlServerName + INSTANCE_SPLIT_ARG;
		}
		return finalInstanceNames;
	}

	protected void validateSQLAndWMICredentials()
	{
		// Errors are collected first and thrown together so every empty credential field is
		// flagged at once. Fields for a service-account choice are not checked.
		List<WrongValueException> listWrongValueException = new ArrayList<WrongValueException>();
		if (!InstanceCredentials.AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT.equals(accountTypeSQLCombobox.getSelectedItem().getValue()))
		{
			if (loginUsernameSQLTextBox.getValue() == null || loginUsernameSQLTextBox.getValue().trim().isEmpty())
			{
				String errorMessage;
				if (InstanceCredentials.AccountType.WINDOWS_USER_ACCOUNT.equals(accountTypeSQLCombobox.getSelectedItem().getValue()))
				{
					errorMessage = ELFunctions.getMessage("Labels.user-name-can-not-be-empty");
				}
				else
				{
					errorMessage = ELFunctions.getMessage("Labels.login-name-can-not-be-empty");
				}
				listWrongValueException.add(new WrongValueException(loginUsernameSQLTextBox, errorMessage));
			}
			if (passwordSQLTextBox.getValue() == null || passwordSQLTextBox.getValue().trim().isEmpty())
			{
				listWrongValueException.add(new WrongValueException(passwordSQLTextBox, ELFunctions.getMessage("Labels.UI.password-can-not-be-empty")));
			}
		}

		if (!InstanceCredentials.AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT.equals(accountTypeWMICombobox.getSelectedItem().getValue()))
		{
			if (loginUsernameWMITextBox.getValue() == null || loginUsernameWMITextBox.getValue().trim().isEmpty())
			{
				listWrongValueException.add(new WrongValueException(loginUsernameWMITextBox, ELFunctions.getMessage("Labels.user-name-can-not-be-empty")));
			}
			if (passwordWMITextBox.getValue() == null || passwordWMITextBox.getValue().trim().isEmpty())
			{
				listWrongValueException.add(new WrongValueException(passwordWMITextBox, ELFunctions.getMessage("Labels.UI.password-can-not-be-empty")));
			}
		}
		if (!listWrongValueException.isEmpty())
		{
			activate(new StepComponents(step2Tips, step2Content, step2Item));
			throw new WrongValuesException(listWrongValueException.toArray(new WrongValueException[listWrongValueException.size()]));
		}
	}

	@Override
	public void validateStep1()
	{
		// Leaving step 1 with no tags chosen loads the existing tags of a single named instance.
		if (currentTagListModel.isEmpty())
		{
			prePopulateCurrentTags();	
		}
	}

	private void prePopulateCurrentTags()
	{
		// Runs only when the textbox splits into exactly one part, so "a" or "a;" qualify and
		// "a;b" does not.
		String[] instanceNamesArray = instanceNameTextbox.getValue().split(INSTANCE_SPLIT_ARG);
		if (instanceNamesArray.length != 1)
		{
			return;
		}
		if (!isCurrentTagListPrePopulate)
		{
			// The flag is set before the fetch, so a failed fetch is not retried later.
			isCurrentTagListPrePopulate = true;
			String instanceName = instanceNamesArray[0];
			List<WeightedTag> existingInstanceTags = null;
			for (SelectedEntry browseInstanceEntity : browseInstanceModel)
			{
				// The name is matched ignoring case against the browse list, which holds only
				// unmonitored instances with their ids.
				if (!browseInstanceEntity.getName().equalsIgnoreCase(instanceName))
				{
					continue;
				}
				try
				{
					existingInstanceTags = TagFacade.getInstanceTags(browseInstanceEntity.getId());
				}
				catch (RestException e)
				{
					// A failed tag fetch returns quietly and leaves the chosen tags unchanged.
					return;
				}
				break;
			}
			if (existingInstanceTags != null && !existingInstanceTags.isEmpty())
			{
				for (WeightedTag weightedTag : existingInstanceTags)
				{
					// Fetched tags are merged without duplicates, and the popular list is rebuilt
					// so they drop out of it.
					if (!currentTagListModel.contains(weightedTag.getName()))
					{
						currentTagListModel.add(weightedTag.getName());
					}
				}
				updatePopularTags();
				binder.bindBean("currentTagListModel", currentTagListModel);
				binder.loadComponent(currentTagGid);
			}
		}
	}

	@Override
	public void validateStep2()
	{
		validateSQLAndWMICredentials();
	}

	@Override
	public void validateStep3()
	{
		updateSummaryValues();
	}

	private InstanceCredentials getInstanceCredentials()
	{
		// The usernames and passwords are copied even for service-account choices; the null checks
		// cover textboxes that were not wired.
		InstanceCredentials instanceCredentials = new InstanceCredentials();

		instanceCredentials.setSqlAccountType((AccountType) accountTypeSQLCombobox.getSelectedItem().getValue());
		instanceCredentials.setSqlUsername((loginUsernameSQLTextBox == null) ? null : loginUsernameSQLTextBox.getValue());
		instanceCredentials.setSqlPassword((passwordSQLTextBox == null) ? null : passwordSQLTextBox.getValue());

		instanceCredentials.setWmiAccountType((AccountType) accountTypeWMICombobox.getSelectedItem().getValue());
		instanceCredentials.setWmiUsername((loginUsernameWMITextBox == null) ? null : loginUsernameWMITextBox.getValue());
		instanceCredentials.setWmiPassword((passwordWMITextBox == null) ? null : passwordWMITextBox.getValue());
		return instanceCredentials;
	}

	@Override
	public boolean showWarningOnClose()
	{
		// A warning on close is asked for only when the name textbox holds something other than
		// whitespace.
		if (instanceNameTextbox.getValue().trim().isEmpty())
		{
			return false;
		}
		return true;
	}

	/**
	 * A row in the see-all-tags and browse-instance lists: a name with a tick state. The id is set
	 * only by the three-argument constructor and stays 0 for tags.
	 */
	public class SelectedEntry
	{

		protected String name;

		protected boolean isSelected = false;

		protected int id;

		public SelectedEntry(String name, boolean selected)
		{
			this.name = name;
			this.isSelected = selected;
		}

		public SelectedEntry(String name, boolean selected, int id)
		{
			this.name = name;
			this.isSelected = selected;
			this.id = id;
		}

		public int getId()
		{
			return id;
		}

		public void setId(int id)
		{
			this.id = id;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public boolean getIsSelected()
		{
			return isSelected;
		}

		public void setIsSelected(boolean isSelected)
		{
			this.isSelected = isSelected;
		}

	}

}
