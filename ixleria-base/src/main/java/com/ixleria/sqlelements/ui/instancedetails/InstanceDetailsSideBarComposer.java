/*
 * Drives the ZK side bar on an instance details page: a status area, a configuration panel,
 * recommendation counts, and a removable tag list for the instance whose id comes from the page
 * URL. doAfterCompose subscribes to three application-wide event queues, creates the data binder,
 * and runs the first loadData. loadData resets the panel, fetches the instance overview, and picks
 * one of four status setters by instance status. Three of those setters fill the configuration,
 * reload tags, and show the panel; the error setter leaves it hidden. Click handlers open the
 * edit, computer and configuration dialogs, each only if that dialog is not already open, or open
 * the tag editing popup. Removing a tag publishes to the tag queue this composer listens on, so
 * the tag list reloads itself.
 */
package com.ixleria.sqlelements.ui.instancedetails;

import com.ixleria.common.InstanceStatus;
import com.ixleria.common.Utility;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.facade.TagFacade;
import com.ixleria.core.tags.Tag;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceOverview;
import com.ixleria.sqlelements.facade.InstanceOverviewFacade;
import com.ixleria.sqlelements.facade.WeightedTagFacade;
import com.ixleria.sqlelements.rest.alerts.SQLRecommendation;
import com.ixleria.sqlelements.ui.components.SideBarItem;
import com.ixleria.sqlelements.ui.components.SideBarStatusArea;
import com.ixleria.sqlelements.ui.components.TagList;
import com.ixleria.sqlelements.ui.components.VisualTag;
import com.ixleria.sqlelements.ui.components.instancetagspopup.InstanceTagsPopup;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

import util.NonLocalizedByteSizeFormatter;

public class InstanceDetailsSideBarComposer extends SelectorComposer<Div> {

    private static final long serialVersionUID = 1L;
    @Wire
    protected Div sideBarDiv;
    @Wire
	private SideBarStatusArea sideBarStatusArea;
    @Wire
	protected Div instanceConfigurationDiv;
    @Wire
	protected Label sqlServerEditionLabel;
    @Wire
	protected Label sqlServerVersionLabel;
    @Wire
	protected Label maximumMemoryLabel;
    @Wire
	protected Label minimumMemoryLabel;
    @Wire
	protected Label portLabel;
    @Wire
	protected Label clusteredLabel;
    @Wire
	protected Label activeServerTitleLabel;
    @Wire
	protected A activeServerLink;
    @Wire
	protected A passiveServerLink;
    @Wire
    protected A viewConfigurationLink;
    @Wire
	protected Div passiveServerDiv;
    @Wire
	protected Label databaseCountLabel;
    @Wire
	protected Label totalDataSizeLabel;
    @Wire
	protected Label totalLogSizeLabel;
    @Wire
	protected Label ownerLabel;
    @Wire
	protected Label locationLabel;
    @Wire
	protected Label comments;
    @Wire
	protected Label lastUpdateLabel;
    @Wire
    protected Image instanceConfigurationDetailsImage;
    @Wire
    protected Button instanceConfigurationDetailsButton;
    @Wire
	protected TagList tagList;
    @Wire
	public SideBarItem healthRecommendationItem;
    @Wire
	public SideBarItem databaseRecommendationItem;
    @Wire
	public InstanceTagsPopup instanceTagsPopup;
    @Wire
	public Image editTagsImage;
    /**
     * Created in doAfterCompose and handed to the tag popup when it opens, so the popup must not
     * be opened before composition finishes.
     */
    protected AnnotateDataBinder binder;
    /**
     * Replaced wholesale by each loadTags call with the instance's current tag names.
     */
    List<String> instanceTags = new ArrayList<>();
    private Integer instanceId;
    private String instanceName;
    /**
     * The server ids are cached from the last loaded overview for the link click handlers; they
     * stay 0 until an overview has loaded.
     */
    private int activeServerId;
    private int passiveServerId;

	@Override
	public void doAfterCompose(Div comp) throws Exception {
		super.doAfterCompose(comp);

        // A missing or unparseable id leaves instanceId unusable, and loadData then shows the
        // error state instead of querying.
        instanceId = Utility.getIntUrlParameter(Executions.getCurrent().getParameterMap(), "id");

        // Passing true makes lookup create the queue if it does not exist. APPLICATION scope means
        // a publish from any desktop reaches this side bar.
        EventQueue instancePropertiesQueue = EventQueues.lookup("instance-properties-refresh-event-queue", EventQueues.APPLICATION, true);
        if (instancePropertiesQueue != null) {
        	 instancePropertiesQueue.subscribe(new EventListener<Event>(){
         		public void onEvent(Event event) throws Exception {
         			loadData();
         		}});
		}

		EventQueue tagQueue = EventQueues.lookup("tag-refresh-event-queue", EventQueues.APPLICATION, true);
		if(tagQueue != null) {
			tagQueue.subscribe(new EventListener<Event>(){
				public void onEvent(Event event) throws Exception {
					loadTags();
				}});
		}

		EventQueue recommendationQueue = EventQueues.lookup("recommendation-refresh-event-queue", EventQueues.APPLICATION, true);
		if (recommendationQueue != null) {
			recommendationQueue.subscribe(new EventListener<Event>(){
				public void onEvent(Event event) throws Exception {
					// A single dismissal reloads only when the dismissed recommendation belongs to
					// this page's instance.
					if ("onRecommendationDismissed".equals(event.getName()) && event.getData() instanceof SQLRecommendation) {
						if((((SQLRecommendation) event.getData()).getInstanceId() == instanceId)){
							loadData();
						}
					} else if ("onRecommendationsDismissed".equals(event.getName()) && event.getData() instanceof List) {
						// For a batch dismissal, the loop stops after the first match, so loadData
						// runs at most once per event however many items match.
						for (SQLRecommendation recommendation : (List<SQLRecommendation>) event.getData()) {
							if ((recommendation.getInstanceId() == instanceId)) {
								loadData();
								break;
							}
						}
					}
				}});
		}

        // The binder is created before the first load so it exists whenever the user opens the tag
        // popup.
        binder = new AnnotateDataBinder(comp);
        loadData();
	}

    public void loadData() {
        // Hides the configuration panel and sets both status lamps to Neutral before any query, so
        // a failed load never shows values under a stale state. Status text values are not cleared
        // here.
        initializeSideBar();

        try {
            if (this.instanceId == null) {
                // Thrown into the catch below, which turns a missing id into the error display.
                throw new InstanceException("Errors.passed-instance-information-is-not-valid");
            }

            InstanceOverview overview = InstanceOverviewFacade.getInstanceOverview(instanceId);

            if (overview != null) {
                this.activeServerId = overview.getActiveServerID();
                this.passiveServerId = overview.getPassiveServerID();
                this.instanceName = overview.getSqlServerName();

                InstanceStatus status = overview.getStatus();

                // SLOW shares the connected display and differs only by the warning lamp. The five
                // failure statuses share the down display. Any status not listed falls to the
                // error display, which keeps the configuration hidden.
                switch (status) {
                    case SLOW:
                    case CONNECTED: {
                        setStatusEnabled(overview);
                        break;
                    }
                    case AUTHENTICATION_FAILURE:
                    case CONNECTION_FAILED:
                    case CONNECTION_TIMEOUT:
                    case SERVER_CONNECTION_FAILED:
                    case SERVER_CONNECTION_TIMEOUT: {
                        setStatusDown(overview);
                        break;
                    }
                    case DISABLED: {
                        setStatusDisabled(overview);
                        break;
                    }
                    default: {
                        setStatusError();
                        break;
                    }
                }
            } else {
                setStatusError();
            }
        } catch (RestException | InstanceException e) {
            setStatusError();
        }
    }

	/**
	 * Called for CONNECTED and SLOW statuses. The left text always shows the CONNECTED state name,
	 * even for SLOW.
	 */
	private void setStatusEnabled(InstanceOverview overview) throws RestException {
		sideBarStatusArea.setLeftState(SideBarStatusArea.State.OK);

		if (overview.getStatus() == InstanceStatus.SLOW) {
			sideBarStatusArea.setRightState(SideBarStatusArea.State.Warning);
		}

		sideBarStatusArea.setLeftValue(ELFunctions.getUpperCaseMessage(InstanceStatus.CONNECTED.getState()));

		// Uptime and response time are shown only when they are 0 or greater; otherwise the status
		// area keeps whatever center or right value it already had.
		if (overview.getUptimePercent() > -1) {
			sideBarStatusArea.setCenterValue(String.format("%d %%", overview.getUptimePercent()));
		}

		if (overview.getResponseTime() > -1) {
			sideBarStatusArea.setRightValue(getCleanResponseTimeString(overview.getResponseTime()));
		}

		loadConfiguration(overview);
        loadTags();
        enableSideBar();
	}

	/**
	 * The lamps stay Neutral from initializeSideBar, and all three values read n/a, but
	 * configuration and tags are still loaded and shown.
	 */
	private void setStatusDisabled(InstanceOverview overview) throws RestException {
		sideBarStatusArea.setLeftValue(ELFunctions.getMessage("Labels.n_a"));
		sideBarStatusArea.setCenterValue(ELFunctions.getMessage("Labels.n_a"));
		sideBarStatusArea.setRightValue(ELFunctions.getMessage("Labels.n_a"));
        loadConfiguration(overview);
        loadTags();
        enableSideBar();
	}
	
	private void setStatusDown(InstanceOverview overview) throws RestException {
		sideBarStatusArea.setLeftState(SideBarStatusArea.State.Critical);

        // An authentication failure shows n/a rather than the status name; the other failure
        // statuses show their own state name in upper case.
        if (overview.getStatus() == InstanceStatus.AUTHENTICATION_FAILURE) {
             sideBarStatusArea.setLeftValue(ELFunctions.getUpperCaseMessage("Labels.n_a"));
        } else {
            sideBarStatusArea.setLeftValue(ELFunctions.getUpperCaseMessage(overview.getStatus().getState()));
        }

		sideBarStatusArea.setCenterValue(ELFunctions.getMessage("Labels.n_a"));
		sideBarStatusArea.setRightValue(ELFunctions.getMessage("Labels.n_a"));

        loadConfiguration(overview);
        loadTags();
        enableSideBar();
	}

	/**
	 * The right lamp is left Neutral, and configuration and tags are not loaded, so the panel
	 * stays hidden.
	 */
	private void setStatusError() {
		sideBarStatusArea.setLeftState(SideBarStatusArea.State.Critical);
		sideBarStatusArea.setLeftValue(ELFunctions.getMessage("Labels.n_a"));
		sideBarStatusArea.setCenterValue(ELFunctions.getMessage("Labels.n_a"));
		sideBarStatusArea.setRightValue(ELFunctions.getMessage("Labels.n_a"));
		instanceConfigurationDiv.setVisible(false);
	}

	private void loadConfiguration(InstanceOverview instanceOverview) {
        // "%,d" adds the default locale's grouping separator, so 12345 becomes 12,345 in an
        // English locale. The port below uses plain "%d", so 1433 stays 1433.
        healthRecommendationItem.setCount(String.format("%,d", instanceOverview.getHealthRecommendationCount()));
        databaseRecommendationItem.setCount(String.format("%,d", instanceOverview.getDatabaseRecommendationCount()));
		sqlServerVersionLabel.setValue(instanceOverview.getDisplaySqlVersion());
		sqlServerEditionLabel.setValue(instanceOverview.getSqlEdition());

		maximumMemoryLabel.setValue(String.format("%,d", instanceOverview.getMaxServerMemory()));
		minimumMemoryLabel.setValue(String.format("%,d",instanceOverview.getMinServerMemory()));
		portLabel.setValue(String.format("%d", instanceOverview.getInstance().getPort()));

		// Clustering picks both the server title label and, below, whether the passive server row
		// is shown at all.
		if (instanceOverview.isClustered()) {
			activeServerTitleLabel.setValue(ELFunctions.getMessage("Labels.instance-details-side-bar-active-server"));
			clusteredLabel.setValue(ELFunctions.getMessage("Labels.UI.yes"));
		} else {
			activeServerTitleLabel.setValue(ELFunctions.getMessage("Labels.instance-details-side-bar-host-server"));
			clusteredLabel.setValue(ELFunctions.getMessage("Labels.UI.no"));
		}

		activeServerLink.setLabel(instanceOverview.getActiveServer());

		if (instanceOverview.isClustered()) {
			passiveServerLink.setLabel(instanceOverview.getPassiveServer());
			passiveServerDiv.setVisible(true);
		} else {
			passiveServerDiv.setVisible(false);
		}

		databaseCountLabel.setValue(String.format("%,d", instanceOverview.getDatabaseCount()));
		totalDataSizeLabel.setValue(NonLocalizedByteSizeFormatter.getFriendlyStringFromMb(instanceOverview.getTotalDataSizeMB()));
		totalLogSizeLabel.setValue(NonLocalizedByteSizeFormatter.getFriendlyStringFromMb(instanceOverview.getTotalLogSizeMB()));
		ownerLabel.setValue(instanceOverview.getOwner());
		locationLabel.setValue(instanceOverview.getLocation());
        comments.setValue(instanceOverview.getComments());

		Date lastUpdate = instanceOverview.getLastUpdate();

		if(lastUpdate == null) {
			lastUpdateLabel.setValue(ELFunctions.getMessage("Labels.n_a"));
		} else {
			// Medium date style and short time style are formatted in the locale chosen for the
			// user's session.
			lastUpdateLabel.setValue(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, SessionUtil.getSelectedLocale()).format(lastUpdate));
		}
	}

	private void loadTags() throws RestException {
		// Fetches the instance's weighted tags and keeps only their name strings for display.
		instanceTags = WeightedTagFacade.getTagStrings(WeightedTagFacade.getInstanceTags(instanceId));
		// The click listener and REMOVE style are set again before the strings, on every reload.
		tagList.setTagOnClickEventListener(getTagOnClickEventListener());
		tagList.setTagStyle(VisualTag.TagStyle.REMOVE);
		tagList.setTagsWithStrings(instanceTags);
	}
	
	private EventListener<Event> getTagOnClickEventListener() {
		return new EventListener<Event>() {
			public void onEvent(Event event) throws Exception {
				VisualTag tag = (VisualTag) event.getTarget();
				if (tag != null) {
                    // Nothing is removed unless the user confirms the dialog.
                    if(WebUtil.showConfirmationBox("Messages.remove-tag-from-instance", "Messages.remove-the-tag")) {
                        List<Tag> tagList = new ArrayList<>();
                        // The removal request carries only the tag's name, taken from the clicked
                        // visual tag's label.
                        Tag oneTag = new Tag();
                        oneTag.setName(tag.getTagLabel());
                        tagList.add(oneTag);
                        TagFacade.removeTagsFromInstance(instanceId, tagList);
                        // Passing false does not create the queue. Publishing triggers this
                        // composer's own tag subscription, which calls loadTags to show the
                        // result.
                        EventQueue eq = EventQueues.lookup("tag-refresh-event-queue", EventQueues.APPLICATION, false);
                        if(eq != null){
                            eq.publish(new Event("tag-refresh-event", null,null));
                        }
                    }
                }
			}};
	}

	private void enableSideBar(){
		instanceConfigurationDiv.setVisible(true);
	}
	
	private void initializeSideBar(){
		instanceConfigurationDiv.setVisible(false);
		sideBarStatusArea.setLeftState(SideBarStatusArea.State.Neutral);
		sideBarStatusArea.setRightState(SideBarStatusArea.State.Neutral);
	}

	@Listen("onClick = #instanceConfigurationDetailsImage")
	public void showSqlInstanceConfiguration() {
		// Returns early when the edit dialog is already on the desktop, so repeated clicks do not
		// stack dialogs.
		if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(),
                "editInstanceDialogWindow") != null) {
			return;
		}
		Map<String, Integer> args = new HashMap<>();
		args.put("instance", instanceId);
		Window win = (Window) Executions.createComponents("/dialogs/editInstanceDialog.zul", null, args);
		win.doHighlighted();
	}

    @Listen ("onClick = #activeServerLink")
    public void showActiveServerDetails(){
        ShowComputerDetails(activeServerId);
    }

    @Listen ("onClick = #passiveServerLink")
    public void showPassiveServerDetails(){
        ShowComputerDetails(passiveServerId);
    }

    /**
     * Shared by the active and passive links. It uses the server ids from the last successful
     * overview load.
     */
    private void ShowComputerDetails(int computerId) {

        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "computerDetailsDialog") != null) {
            return;
        }

        Map<String, Integer> args = new HashMap<>();
        args.put("computerId", computerId);
        Window win = (Window) Executions.createComponents("/computerDetails/computerDetailsDialog.zul", null, args);
        win.doHighlighted();
    }

    @Listen ("onClick = #viewConfigurationLink")
    public void viewConfigurationLink(){

        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "sqlInstanceConfigurationDialog") != null) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        // The configuration dialog receives both the id and the display name cached by the last
        // loadData.
        args.put("instance_id", instanceId);
        args.put("instance_name", instanceName);
        Window win = (Window) Executions.createComponents("/dialogs/sqlInstanceConfigurationDialog.zul", null, args);
        win.doHighlighted();
    }

	/**
	 * Picks a unit from the size of the value. For example, 0 gives the less-than-one-millisecond
	 * label and 750 gives 750 ms. 12500 gives 12.5 s. 150000 is 150 s, too many digits for
	 * seconds, so it gives 2.5 min. 6000000 is 100 minutes and gives 100 with no decimals.
	 */
	private String getCleanResponseTimeString(int responseTime) {
		String responseTimeString = "";

        if (responseTime == 0){
            responseTimeString = ELFunctions.getMessage("Labels.less-than-one-mili-seconds");

            return responseTimeString;
        }

		if(responseTime < 1000) { //less than 1 second
			responseTimeString = ELFunctions.getMessageWithParams("Messages.ms", String.format("%d", responseTime));
			return responseTimeString;
		}

		float responseTimeInSeconds = (float) responseTime / 1000;

		// A whole-second part of one or two digits means under 100 seconds; such values are shown
		// in seconds with up to two decimals.
		if(String.valueOf((int) responseTimeInSeconds).length() < 3) {//at most 2 digits
			DecimalFormat decimalFormat = new DecimalFormat("#.##"); //upto two decimal places
			responseTimeString = ELFunctions.getMessageWithParams("Messages.s", decimalFormat.format(responseTimeInSeconds));
			return responseTimeString;
		}

		float  responseTimeInMinutes = responseTimeInSeconds / 60;

		if(String.valueOf((int) responseTimeInMinutes).length() < 3) {//at most 2 digits
			DecimalFormat decimalFormat = new DecimalFormat("#.##"); //upto two decimal places
			responseTimeString = ELFunctions.getMessageWithParams("Messages.m", decimalFormat.format(responseTimeInMinutes));
			return responseTimeString;
		}

		// At 100 minutes or more, the value is shown in whole minutes, rounded by DecimalFormat's
		// default half-even mode.
		DecimalFormat decimalFormat = new DecimalFormat("#"); //no decimal places
		responseTimeString = ELFunctions.getMessageWithParams("Messages.m", decimalFormat.format(responseTimeInMinutes));
		return responseTimeString;
	}

	@Listen("onClick = #editTagsImage")
	public void openEditTagsPopup(){
		// The popup is given the shared binder and a one-element id list, then opened overlapping
		// and after the side bar div.
		instanceTagsPopup.setAnnotateDataBinder(binder);
		instanceTagsPopup.setInstanceIds(Arrays.asList(instanceId));
		instanceTagsPopup.open(sideBarDiv, "overlap_after");
	}

}
