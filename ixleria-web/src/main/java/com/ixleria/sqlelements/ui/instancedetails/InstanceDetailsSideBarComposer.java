/*
 * Drives the instance details side bar, a ZK composer bound to a Div, for the instance whose id
 * comes from the "id" URL parameter. On compose it subscribes to three application-scope event
 * queues (property refresh, tag refresh and recommendation dismissal), schedules a timer that
 * publishes to the property queue, and then calls loadData. loadData resets the bar, fetches an
 * InstanceOverview and picks one status renderer by the instance status. Three renderers fill the
 * configuration labels and tags and show the configuration area; the error path hides it. The
 * active and passive server ids and the instance name stored by loadData are later read by the
 * click handlers that open dialogs.
 */
package com.ixleria.sqlelements.ui.instancedetails;

import com.ixleria.common.InstanceStatus;
import com.ixleria.common.Utility;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.CoreConfiguration;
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
import com.ixleria.sqlelements.ui.instances.actions.AutoRefreshAction;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.zkoss.zk.ui.Desktop;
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

public class InstanceDetailsSideBarComposer extends SelectorComposer<Div>
{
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
     * Created at the end of doAfterCompose; its only use here is being handed to the tags popup
     * when that popup is opened.
     */
    protected AnnotateDataBinder binder;

    /**
     * Holds the tag names of the instance; loadTags replaces the whole list on every call.
     */
    List<String> instanceTags = new ArrayList<>();

    /**
     * Read once from the URL; loadData treats null as an invalid instance and shows the error
     * state, and the listeners compare dismissed recommendations against it.
     */
    private Integer instanceId;
    private String instanceName;
    /**
     * The active and passive server ids are copied from the overview only when loadData gets a
     * non-null overview; they stay 0 until then and keep old values after a failed reload.
     */
    private int activeServerId;
    private int passiveServerId;
    
    @Override
    public void doAfterCompose(Div comp) throws Exception {
        // Must run first so the wired fields exist before loadData and the listeners touch them.
        super.doAfterCompose(comp);

        instanceId = Utility.getIntUrlParameter(Executions.getCurrent().getParameterMap(), "id");
        
        // subscribe to instance properties update.
        final EventQueue propertiesQueue = EventQueues.lookup("instance-properties-refresh-event-queue", EventQueues.APPLICATION, true);
        // With autoCreate true the queue is created if missing, and APPLICATION scope shares it
        // across all desktops, so a publish from any page reaches every subscriber.
        if (propertiesQueue != null) {
            propertiesQueue.subscribe(new EventListener<Event>() {
                @Override
                public void onEvent(Event event) throws Exception {
                    // Any event on this queue, including the timer's, reloads the whole side bar.
                    loadData();
                }
            });
        }

        // subscribe to tags refresh
        final EventQueue tagQueue = EventQueues.lookup("tag-refresh-event-queue", EventQueues.APPLICATION, true);
        if (tagQueue != null) {
            tagQueue.subscribe(new EventListener<Event>() {
                @Override
                public void onEvent(Event event) throws Exception {
                    // Tag changes reload only the tag list, not the status area or configuration.
                    loadTags();
                }
            });
        }

        // subscribe to recommendation dismiss events
        final EventQueue recommendationQueue = EventQueues.lookup("recommendation-refresh-event-queue", EventQueues.APPLICATION, true);
        if (recommendationQueue != null) {
            recommendationQueue.subscribe(new EventListener<Event>() {
                @Override
                public void onEvent(Event event) throws Exception {
                    // update the side bar on any recommendation refresh (single or multiple)
                    if ("onRecommendationDismissed".equals(event.getName())) {
                        if (event.getData() instanceof SQLRecommendation) {
                            SQLRecommendation recommendation = (SQLRecommendation) event.getData();
                            // refresh only if this instance has been affected
                            if (instanceId != null && recommendation.getInstanceId() == instanceId.intValue()) {
                                loadData();
                            }
                        }
                    } else if ("onRecommendationsDismissed".equals(event.getName())) {
                        if (event.getData() instanceof List) {
                            List<SQLRecommendation> recommendations = (List<SQLRecommendation>) event.getData();
                            for (SQLRecommendation recommendation : recommendations) {
                                // refresh only if this instance has been affected
                                if (instanceId != null && recommendation.getInstanceId() == instanceId.intValue()) {
                                    loadData();
                                    // Stops after the first match so the side bar reloads at most
                                    // once per event, even if several dismissed recommendations
                                    // belong to this instance.
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }

        // subscribe to auto-refresh events.
        AutoRefreshAction.cancelTimers();
        // Runs on the Timer's background thread and only publishes an event with no target or
        // data; the queue listener above does the actual reload.
        TimerTask propertiesTimerTask = new TimerTask() {
            @Override
            public void run()
            {
                try
                {
                    propertiesQueue.publish(new Event("instance-properties-refresh-event-queue", null, null));
                }
                catch (Exception ex)
                {
                    // Exceptions are logged rather than rethrown because an exception escaping a
                    // TimerTask terminates the java.util.Timer thread, stopping all later runs.
                    InstanceDetailsComposer.logger.error(ex, "Messages.exception-occured-refreshing-instance-side-bar");
                }
            }
        };
        
        Timer propertiesTimer = AutoRefreshAction.getInstanceSideBarTimer();
        // First run after 50,000 ms, then every getAutoRefreshInterval() milliseconds; a zero or
        // negative interval makes scheduleAtFixedRate throw IllegalArgumentException.
        propertiesTimer.scheduleAtFixedRate(propertiesTimerTask, 50000L,
            CoreConfiguration.getAutoRefreshInterval().intValue());
                
        binder = new AnnotateDataBinder(comp);

        // The initial load comes after the subscriptions so that events published from then on are
        // already handled.
        loadData();
    }

    public InstanceDetailsSideBarComposer() {

    }

    /**
     * Calls initializeSideBar first so that state from an earlier load, such as the Warning set
     * for SLOW, is cleared before the new status is drawn.
     */
    public void loadData() {
        initializeSideBar();

        try {
            // Turning a missing id into InstanceException sends it down the same catch path as a
            // failed fetch.
            if (instanceId == null) {
                throw new InstanceException("Errors.passed-instance-information-is-not-valid");
            }
            InstanceOverview overview = InstanceOverviewFacade.getInstanceOverview(instanceId);

            if (overview != null) {
            	// Stored before the status switch so the server links and the configuration dialog
            	// use the ids and name from this load.
            	activeServerId = overview.getActiveServerID();
            	passiveServerId = overview.getPassiveServerID();
            	instanceName = overview.getSqlServerName();
            	
                InstanceStatus status = overview.getStatus();
                // CONNECTED and SLOW are treated as enabled, the listed failure statuses as down,
                // DISABLED on its own, and any other status as an error with the configuration
                // hidden.
                switch (status) {
                    case DISABLED:
                        setStatusDisabled(overview);
                        break;
                    
                    case CONNECTED:
                    case SLOW:
                        setStatusEnabled(overview);
                        break;
                    
                    case AUTHENTICATION_FAILURE:
                    case CONNECTION_FAILED:
                    case CONNECTION_TIMEOUT:
                    case SERVER_CONNECTION_FAILED:
                    case SERVER_CONNECTION_TIMEOUT:
                        setStatusDown(overview);
                        break;
                    
                    default:
                        setStatusError();
                        break;
                }
            }
            else {
                setStatusError();
            }
        }
        catch (RestException ex) {
            // On either failure the auto-refresh timers are cancelled and the bar shows n/a;
            // exceptions of other types are not caught here and propagate.
            AutoRefreshAction.cancelTimers();
            setStatusError();
        }
        catch (InstanceException ex2) {
            AutoRefreshAction.cancelTimers();
            setStatusError();
        }
    }

    /**
     * The left text is always the CONNECTED label, even for SLOW; SLOW shows only as a Warning
     * state on the right side.
     */
    private void setStatusEnabled(InstanceOverview overview) throws RestException {
        sideBarStatusArea.setLeftState(SideBarStatusArea.State.OK);
        if (overview.getStatus() == InstanceStatus.SLOW) {
            sideBarStatusArea.setRightState(SideBarStatusArea.State.Warning);
        }
        sideBarStatusArea.setLeftValue(ELFunctions.getUpperCaseMessage(InstanceStatus.CONNECTED.getState()));

        // -1 marks an unknown value; when it is skipped, the center keeps whatever text it showed
        // before. For example, uptime 97 gives "97 %", where %% is a literal percent sign.
        if (overview.getUptimePercent() > -1)
            sideBarStatusArea.setCenterValue(String.format("%d %%", overview.getUptimePercent()));
        
        if (overview.getResponseTime() > -1)
            sideBarStatusArea.setRightValue(getCleanResponseTimeString(overview.getResponseTime()));

        loadConfiguration(overview);
        loadTags();
        enableSideBar();
    }

    /**
     * No left or right state is set, so both stay Neutral from initializeSideBar while the
     * configuration and tags are still shown.
     */
    private void setStatusDisabled(InstanceOverview overview) throws RestException {
        sideBarStatusArea.setLeftValue(ELFunctions.getMessage("Labels.n_a"));
        sideBarStatusArea.setCenterValue(ELFunctions.getMessage("Labels.n_a"));
        sideBarStatusArea.setRightValue(ELFunctions.getMessage("Labels.n_a"));

        loadConfiguration(overview);
        loadTags();
        enableSideBar();
    }

    /**
     * Down statuses mark the left side Critical. AUTHENTICATION_FAILURE shows the upper-cased n/a
     * message, and the other statuses show their own state text upper-cased.
     */
    private void setStatusDown(InstanceOverview overview) throws RestException {
        sideBarStatusArea.setLeftState(SideBarStatusArea.State.Critical);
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
     * Unlike the other renderers, this loads neither configuration nor tags and keeps the
     * configuration area hidden; the right state stays Neutral.
     */
    private void setStatusError() {
        sideBarStatusArea.setLeftState(SideBarStatusArea.State.Critical);
        sideBarStatusArea.setLeftValue(ELFunctions.getMessage("Labels.n_a"));
        sideBarStatusArea.setCenterValue(ELFunctions.getMessage("Labels.n_a"));
        sideBarStatusArea.setRightValue(ELFunctions.getMessage("Labels.n_a"));

        instanceConfigurationDiv.setVisible(false);
    }
    
    /**
     * Counts use "%,d", which groups digits in the default locale, so 12345 becomes "12,345" in
     * English. The port uses plain "%d", so 1433 stays "1433".
     */
    private void loadConfiguration(InstanceOverview overview) {
        // load recommendation count summary
        healthRecommendationItem.setCount(String.format("%,d", overview.getHealthRecommendationCount()));
        databaseRecommendationItem.setCount(String.format("%,d",overview.getDatabaseRecommendationCount()));

        // load configuration details
    	sqlServerVersionLabel.setValue(overview.getDisplaySqlVersion());
        sqlServerEditionLabel.setValue(overview.getSqlEdition());
        maximumMemoryLabel.setValue(String.format("%,d", overview.getMaxServerMemory()));
        minimumMemoryLabel.setValue(String.format("%,d", overview.getMinServerMemory()));
        portLabel.setValue(String.format("%d", overview.getInstance().getPort()));
        
        // A clustered instance gets the active-server title and "yes"; otherwise the host-server
        // title and "no", and the passive server row is hidden below.
        if (overview.isClustered()){
        	activeServerTitleLabel.setValue(ELFunctions.getMessage("Labels.instance-details-side-bar-active-server"));
        	clusteredLabel.setValue(ELFunctions.getMessage("Labels.UI.yes"));
        }else{
        	activeServerTitleLabel.setValue(ELFunctions.getMessage("Labels.instance-details-side-bar-host-server"));
        	clusteredLabel.setValue(ELFunctions.getMessage("Labels.UI.no"));	
        }

        activeServerLink.setLabel(overview.getActiveServer());

        if (overview.isClustered()){    
        	passiveServerLink.setLabel(overview.getPassiveServer());
        	passiveServerDiv.setVisible(true);
        }else{
        	passiveServerDiv.setVisible(false);
           }

        databaseCountLabel.setValue(String.format("%,d", overview.getDatabaseCount()));        
        // Sizes arrive in megabytes and are turned into a readable size string by the formatter.
        totalDataSizeLabel.setValue(NonLocalizedByteSizeFormatter.getFriendlyStringFromMb(overview.getTotalDataSizeMB()));
        totalLogSizeLabel.setValue(NonLocalizedByteSizeFormatter.getFriendlyStringFromMb(overview.getTotalLogSizeMB()));
        ownerLabel.setValue(overview.getOwner());        
        locationLabel.setValue(overview.getLocation());
        comments.setValue(overview.getComments());
        Date updateDate = overview.getLastUpdate();        
        // A missing timestamp shows n/a; otherwise it shows a medium date and short time in the
        // locale chosen for the session.
        if (updateDate == null) {
            lastUpdateLabel.setValue(ELFunctions.getMessage("Labels.n_a"));
        } else {
            lastUpdateLabel.setValue(
                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                            SessionUtil.getSelectedLocale()).format(updateDate));
        }
    }

    /**
     * Fetches the tags for this instance on every call and re-registers the click listener, so
     * each tag is shown in REMOVE style and removes itself when clicked.
     */
    private void loadTags() throws RestException {
        instanceTags = WeightedTagFacade.getTagStrings(WeightedTagFacade.getInstanceTags(instanceId));

        tagList.setTagOnClickEventListener(getTagOnClickEventListener());
        tagList.setTagStyle(VisualTag.TagStyle.REMOVE);
        tagList.setTagsWithStrings(instanceTags);
    }

    /**
     * On click, the user confirms and the tag is removed from the instance by name only. An event
     * is then published on the tag queue, whose subscribers, this composer included, reload their
     * tags.
     */
    private EventListener<Event> getTagOnClickEventListener() {
        return new EventListener<Event>() {
            @Override
            public void onEvent(Event event) throws Exception {
                VisualTag targetTag = (VisualTag) event.getTarget();
                if (targetTag != null) {
                    if (WebUtil.showConfirmationBox("Messages.remove-tag-from-instance", "Messages.remove-the-tag")) {

                        // remove the tag related to this instance.
                        Tag tag = new Tag();
                        tag.setName(targetTag.getTagLabel());
                        TagFacade.removeTagsFromInstance(instanceId, Arrays.asList(tag));

                        // publish event to notify other components to refresh.
                        EventQueue tagQueue = EventQueues.lookup("tag-refresh-event-queue", EventQueues.APPLICATION, false);
                        if (tagQueue != null) {
                            tagQueue.publish(new Event("tag-refresh-event", null, null));
                        }
                    }
                }
            }
        };
    }

    private void enableSideBar() {
        instanceConfigurationDiv.setVisible(true);
    }

    private void initializeSideBar() {
        instanceConfigurationDiv.setVisible(false);
        sideBarStatusArea.setLeftState(SideBarStatusArea.State.Neutral);
        sideBarStatusArea.setRightState(SideBarStatusArea.State.Neutral);
    }

    /**
     * Returns early when a window with id editInstanceDialogWindow already exists on this desktop,
     * so repeated clicks do not stack dialogs. The instance id is passed under the "instance"
     * argument key.
     */
    @Listen("onClick = #instanceConfigurationDetailsImage")
    public void showSqlInstanceConfiguration() {
    	Desktop desktop = Executions.getCurrent().getDesktop();
        if (WebUtil.getComponentById(desktop, "editInstanceDialogWindow") != null) {
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("instance", instanceId);

        Window win = (Window) Executions.createComponents("/dialogs/editInstanceDialog.zul", null, map);
        win.doHighlighted();
    }

    /**
     * Uses the id stored by the last successful loadData, which is 0 if none has succeeded.
     */
    @Listen("onClick = #activeServerLink")
    public void showActiveServerDetails() {
    		
    	ShowComputerDetails(activeServerId);
    }
    

    @Listen("onClick = #passiveServerLink")
    public void showPassiveServerDetails() {
    		
    	ShowComputerDetails(passiveServerId);
    }
    
    /**
     * Guarded the same way against a second open computer details dialog; the server id goes in
     * under "computerId".
     */
    private void ShowComputerDetails(int id){
    	Desktop desktop = Executions.getCurrent().getDesktop();
        if (WebUtil.getComponentById(desktop, "computerDetailsDialog") != null) {
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("computerId", id);

        Window win = (Window) Executions.createComponents("/computerDetails/computerDetailsDialog.zul", null, map);
        win.doHighlighted();
    }
    
    /**
     * Passes both the id and the name saved by loadData, under "instance_id" and "instance_name",
     * and skips opening if that dialog is already on the desktop.
     */
    @Listen("onClick = #viewConfigurationLink")
    public void viewConfigurationLink() {

    	Desktop desktop = Executions.getCurrent().getDesktop();
        if (WebUtil.getComponentById(desktop, "sqlInstanceConfigurationDialog") != null) {
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("instance_id", instanceId);
        map.put("instance_name", instanceName);

        Window win = (Window) Executions.createComponents("/dialogs/sqlInstanceConfigurationDialog.zul", null, map);
        win.doHighlighted();
    }
    
    /**
     * Callers pass only values of 0 or more, in milliseconds. 0 gives the
     * less-than-one-millisecond label and 250 gives "250" ms. 1500 gives 1.5 s, and seconds are
     * used while their integer part has at most two digits, that is, below 100,000 ms. 125000
     * gives 125 s, which is too long, so it becomes 2.0833 min, shown as "2.08". From 6,000,000 ms
     * (100 minutes) on, whole minutes are shown, as in "100".
     */
    private String getCleanResponseTimeString(int responseTime) {
        if (responseTime == 0)
            return ELFunctions.getMessage("Labels.less-than-one-mili-seconds");
            
        if (responseTime < 1000) {
            return ELFunctions.getMessageWithParams("Messages.ms", String.format("%d", responseTime));
        }

        float seconds = responseTime / 1000.0F;
        if (String.valueOf((int)seconds).length() < 3) {
            // "#.##" keeps at most two decimals and drops trailing zeros, so 2000 ms shows as "2"
            // rather than "2.00".
            DecimalFormat df = new DecimalFormat("#.##");
            return ELFunctions.getMessageWithParams("Messages.s", df.format(seconds));
        }
        
        float minutes = seconds / 60.0F;
        if (String.valueOf((int)minutes).length() < 3) {
            DecimalFormat df = new DecimalFormat("#.##");
            return ELFunctions.getMessageWithParams("Messages.m", df.format(minutes));
        }
        else{
        	DecimalFormat df = new DecimalFormat("#");
            return ELFunctions.getMessageWithParams("Messages.m", df.format(minutes));
        }
            
    }
    
	/**
	 * Hands the popup the composer's binder and a one-element list holding this instance, then
	 * opens it next to the side bar div at the "overlap_after" position.
	 */
	@Listen("onClick = #editTagsImage")
    public void openEditTagsPopup() {
        instanceTagsPopup.setAnnotateDataBinder(binder);
        instanceTagsPopup.setInstanceIds(Arrays.asList(instanceId));
        instanceTagsPopup.open(sideBarDiv, "overlap_after");
    }
}
