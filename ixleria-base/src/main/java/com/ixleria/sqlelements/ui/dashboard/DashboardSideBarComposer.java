/*
 * Fills the dashboard side bar (status area, summary labels, tag cloud and auto-registration
 * label) from an environment overview fetched through the facade, and keeps it current by
 * listening on application-scope event queues. doAfterCompose wires the components, subscribes the
 * listeners, creates the data binder and then runs loadData. loadData fetches the overview,
 * updates the auto-registration flag, fills the status area, binds the overview bean and reloads
 * the tags. Click handlers either open dialogs or redirect to the instances page or the explorer
 * page, first storing the chosen view, grouping or tag filter in the current user's session data.
 */
package com.ixleria.sqlelements.ui.dashboard;

import com.ixleria.common.rest.RestException;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;
import com.ixleria.sqlelements.facade.EnvironmentOverview;
import com.ixleria.sqlelements.facade.EnvironmentOverviewFacade;
import com.ixleria.sqlelements.facade.SQLelementsQueryFacade;
import com.ixleria.sqlelements.facade.SQLelementsQueryFacade.GroupBy;
import com.ixleria.sqlelements.facade.SQLelementsWeightedTag;
import com.ixleria.sqlelements.facade.WeightedTagFacade;
import com.ixleria.sqlelements.ui.components.SideBarItem;
import com.ixleria.sqlelements.ui.components.SideBarStatusArea;
import com.ixleria.sqlelements.ui.components.SideBarStatusArea.State;
import com.ixleria.sqlelements.ui.components.TagCloud;
import com.ixleria.sqlelements.ui.explorer.ExplorerView;
import com.ixleria.sqlelements.ui.instances.InstancesViewComposer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.json.JSONArray;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Vlayout;
import org.zkoss.zul.Window;

/**
 * Composer catching the events on the side bar of the Dashboard
 */
public class DashboardSideBarComposer extends SelectorComposer<Vlayout>{
    protected static final Logger logger = LoggerFactory.getLogger(DashboardSideBarComposer.class);
    public static final String ZUL_URL = "/dashboard/side-bar.zul";

    private static final long serialVersionUID = 1L;

    // Status Area section
    @Wire
    private SideBarStatusArea sideBarStatusArea;
    @Wire
    private SideBarItem healthRecommendationItem;

    @Wire
    private Label newInstancesCount, newInstancesTitle, autoRegistrationLabel, autoRegistrationTitle;

    /**
     * Last known auto-registration setting, bound under the bean name "autoRegistrationFlag"; it
     * is set from each loaded overview and from sidebar queue events.
     */
    private Boolean autoRegistrationFlag;

    // Info summary section
    @Wire
    private Label instanceCountLabel, serverCountLabel, databaseCountLabel,
            dataSizeLabel, logSizeLabel, disabledInstanceCountLabel, availableLicensesLabel;

    // Top 10 Tags section
    @Wire
    protected Image editTagsImage;
    @Wire
    protected TagCloud tagCloud;

    // Timeline Section
    @Wire
    protected Row instancesRow, serversRow;

    @Wire
    protected Label instanceTextLabel, databasesTextLabel, dataSizeTextLabel,
            logSizeTextLabel, disableInstanceTextLabel;

    /**
     * Created in doAfterCompose just before the first load; loadData and setAutoRegistration both
     * dereference it.
     */
    protected AnnotateDataBinder binder;

    /**
     * Kept as a field; this composer only reacts to auto-registration changes arriving on it.
     */
    protected EventQueue<Event> dashboardSidebarEventQueue;

    @Override
    @SuppressWarnings("rawtypes")
    public void doAfterCompose(Vlayout component) throws Exception {
        // The superclass call wires the @Wire fields and @Listen handlers, so it must run before
        // any field below is touched.
        super.doAfterCompose(component);

        //Subscribes to dashboard-instance-refresh-event-queue
        EventQueue eventQue = EventQueues.lookup("dashboard-instance-refresh-event-queue", EventQueues.APPLICATION, true);
        if (eventQue != null) {
            eventQue.subscribe(new EventListener<Event>(){
                @Override
                public void onEvent(Event event) throws Exception {
                    // Instance refreshes reload everything, including the tag cloud.
                    loadData();
                }
            });
        }

        //Subscribes to dashboard-license-refresh-event-queue
        eventQue = EventQueues.lookup("dashboard-license-refresh-event-queue", EventQueues.APPLICATION, true);
        if (eventQue != null) {
            eventQue.subscribe(new EventListener<Event>(){
                @Override
                public void onEvent(Event event) throws Exception {
                    // License changes also trigger a full reload, since the summary labels come
                    // from the same overview.
                    loadData();
                }
            });
        }

        //Subscribes to tag-refresh-event-queue
        eventQue = EventQueues.lookup("tag-refresh-event-queue", EventQueues.APPLICATION, true);
        if (eventQue != null) {
            eventQue.subscribe(new EventListener<Event>(){
                @Override
                public void onEvent(Event event) throws Exception {
                    // Tag changes reload only the tag cloud and leave the counts as they are.
                    loadTags();
                }
            });
        }

        //subscribe to recommendation-refresh-event-queue
        eventQue = EventQueues.lookup("recommendation-refresh-event-queue", EventQueues.APPLICATION, true);
        if(eventQue != null){
            eventQue.subscribe(new EventListener<Event>(){
                @Override
                public void onEvent(Event event) throws Exception {
                    // Only the two dismissal event names cause a reload; any other event on this
                    // queue is ignored.
                    if("onRecommendationDismissed".equals(event.getName())
                        || "onRecommendationsDismissed".equals(event.getName())){
                        loadData();
                    }
                }
            });
        }

        dashboardSidebarEventQueue = EventQueues.lookup("dashboard-sidebar-event-queue", EventQueues.APPLICATION, true);
        if(dashboardSidebarEventQueue != null){
            dashboardSidebarEventQueue.subscribe(new EventListener<Event>() {
                @Override
                public void onEvent(Event event) throws Exception {
                    // Only a Boolean payload is accepted. It updates the flag and its label
                    // without fetching the overview again.
                    if("onAutoRegistrationChanged".equals(event.getName())
                       && event.getData() instanceof Boolean){
                        setAutoRegistration((Boolean) event.getData());
                    }
                }
            });
        }


        // The binder is built after the subscriptions and before loadData, which needs it.
        binder = new AnnotateDataBinder(component);
        loadData();
    }

    /**
     * Sets up three slots: left holds the up count, center the down count, and right the critical
     * count or, when there are none, the warning count. For example, with 5 instances, 0 critical,
     * 2 warning and 1 down, right shows WARNING 2 in Warning state, center turns Critical, and
     * left stays Neutral because an instance is down.
     */
    private void loadStatusArea(EnvironmentOverview environmentOverview){
        // start fresh with side bar status
        sideBarStatusArea.setLeftState(State.Neutral);
        sideBarStatusArea.setCenterState(State.Neutral);
        sideBarStatusArea.setRightState(State.Neutral);

        // check to see if there are any instances being managed
        if(environmentOverview.getInstanceCount() > 0){
            // right value is Critical else Warning
            if(environmentOverview.getCriticalInstanceCount() > 0){
                // Critical takes precedence: the warning count is not shown while any instance is
                // critical.
                sideBarStatusArea.setRightTitle(ELFunctions.getUpperCaseMessage("Labels.critical"));
                sideBarStatusArea.setRightValue(Integer.toString(environmentOverview.getCriticalInstanceCount()));
                sideBarStatusArea.setRightState(State.Critical);
            } else {
                sideBarStatusArea.setRightTitle(ELFunctions.getUpperCaseMessage("Labels.warning"));
                sideBarStatusArea.setRightValue(Integer.toString(environmentOverview.getWarningInstanceCount()));
                // The warning title and value are shown even when the count is zero, but the state
                // then stays Neutral.
                if(environmentOverview.getWarningInstanceCount() > 0){
                    sideBarStatusArea.setRightState(State.Warning);
                }
            }

            // if no instances down and no critical or warnings
            if(environmentOverview.getInstanceUpCount() > 0 &&
                    environmentOverview.getInstanceDownCount() == 0 &&
                    environmentOverview.getCriticalInstanceCount() == 0 &&
                    environmentOverview.getWarningInstanceCount() == 0){
                // Left is OK only when at least one instance is up and nothing is down, critical
                // or warning.
                sideBarStatusArea.setLeftState(State.OK);
            }

            // if instances down then make center state Critical
            if(environmentOverview.getInstanceDownCount() > 0){
                sideBarStatusArea.setCenterState(State.Critical);
            }

            // if instances down then make center state Critical
            if(environmentOverview.getInstanceDownCount() > 0){
                sideBarStatusArea.setCenterState(State.Critical);
            }
        }
        // No instances managed
        else{
            // With no managed instances the right title is not set, so it keeps whatever an
            // earlier load put there.
            sideBarStatusArea.setRightValue(Integer.toString(environmentOverview.getCriticalInstanceCount()));
        }

        // always update the up and down counts
        sideBarStatusArea.setLeftValue(Integer.toString(environmentOverview.getInstanceUpCount()));
        sideBarStatusArea.setCenterValue(Integer.toString(environmentOverview.getInstanceDownCount()));
    }

    /**
     * Errors from the fetch or from loadTags are caught here, logged and shown in an error box.
     * Steps that ran before the failure keep their effect, so a tag failure leaves the status area
     * already updated.
     */
    private void loadData(){
        try {
            EnvironmentOverview environmentOverview = EnvironmentOverviewFacade.getEnvironmentOverview();

            setAutoRegistration(environmentOverview.getAutoRegisterDiscoveredInstances());

            loadStatusArea(environmentOverview);
            // loadAll refreshes every annotated binding from the newly bound overview.
            binder.bindBean("environmentOverview", environmentOverview);
            binder.loadAll();

            //load tags also
            loadTags();
        } catch (RestException e) {
            logger.error(e, "Messages.exception-occurred-loading-dashboard-side-bar", new Object[0]);
            WebUtil.showErrorBox(e, e.getMsgKey(), e.getVarArgs());
        }
    }

    /**
     * Reloads only the auto-registration label rather than the whole binder.
     */
    private void setAutoRegistration(boolean autoRegistration){
        this.autoRegistrationFlag = autoRegistration;
        binder.bindBean("autoRegistrationFlag", this.autoRegistrationFlag);
        binder.loadComponent(autoRegistrationLabel);
    }

    private void loadTags() throws RestException{
        // Tag names map to weights for the cloud; if a name appears twice, the later weight wins.
        List<SQLelementsWeightedTag> top10SqlElementsTags = WeightedTagFacade.getTop10SqlElementsTags();

        Map<String, Integer> tags = new HashMap<String, Integer>();
        for(SQLelementsWeightedTag tag : top10SqlElementsTags){
            tags.put(tag.getName(),tag.getWeight());
        }
        
        tagCloud.setTags(tags);
        // The click listener is attached again on every load, with the same behaviour each time.
        tagCloud.setTagOnClickEventListener(getTagOnClickEventListener());
    }

    @Listen("onClick = #editTagsImage")
    public void showTagManager(){
    	// A new tag manager dialog is created and shown highlighted on each click.
    	Window manageTagDialog = (Window) Executions.createComponents("/dialogs/manageTagsDialog.zul", null, null);
        manageTagDialog.doHighlighted();
    }

    /**
     * Handle click on instanceTextLabel
     */
    @Listen("onClick = #instanceTextLabel")
    public void onClickInstanceTextLabel(Event event){
        // redirect current page to the instances page
        redirectToInstancesView("managed");
    }

    @Listen("onClick = #availableLicensesTextLabel")
    public void onClickAvailableLicensesTextLabel(Event event){
    	Window manageLicenseDialog = (Window) Executions.createComponents("/dialogs/manageLicenseDialog.zul", null, null);
        manageLicenseDialog.doHighlighted();
    }

    /**
     * Handle click on newInstancesTitle
     */
    @Listen("onClick = #newInstancesTitle")
    public void onClickNewInstancesTitle(Event event){
        // Opens the instances page filtered to discovered instances, while the two other handlers
        // use "managed".
        redirectToInstancesView("discovered");
    }

    /**
     * Handle click on disabledInstanceTextLabel
     */
    @Listen("onClick = #disabledInstanceTextLabel")
    public void onClickDisabledInstanceTextLabel(Event event){
        redirectToInstancesView("managed");
    }

    /**
     * Builds a URL of the form INSTANCES_URL?URL_VIEW_PARAMETER_NAME=managed and redirects the
     * whole page to it.
     */
    private void redirectToInstancesView(String filterValue) {
        Executions.sendRedirect(
                String.format("%s?%s=%s", InstancesViewComposer.INSTANCES_URL, InstancesViewComposer.URL_VIEW_PARAMETER_NAME, filterValue));
    }

    @Listen("onClick = #serversRow")
    public void onClickServersRow(Event event) {

    }

    /**
     * Handle click on databasesTextLabel
     */
    @Listen("onClick = #databasesTextLabel")
    public void onClickDatabasesTextLabel(Event event){
        //redirect current page to the explorer page
        setDataAndRedirect(GroupBy.TAG, SQLelementsQueryFacade.ViewBy.DATABASE_COUNT);
    }

    /**
     * Handle click on dataSizeTextLabel
     */
    @Listen("onClick = #dataSizeTextLabel")
    public void onClickDataSizeTextLabel(Event event){
        setDataAndRedirect(GroupBy.TAG);
    }

    /**
     * Handle click on logSizeTextLabel
     */
    @Listen("onClick = #logSizeTextLabel")
    public void onClickLogSizeTextLabel(Event event){
        setDataAndRedirect(GroupBy.TAG, SQLelementsQueryFacade.ViewBy.LOG_SIZE);
    }

    /**
     * Handle click on autoRegistrationTitle
     */
    @Listen("onClick = #autoRegistrationTitle")
    public void onClickautoRegistrationTitle(Event event){
    	
    	// Looks the dialog up by id on the current desktop, so that only one auto-registration
    	// dialog can be open at a time.
    	Component autoRegistrationDialog = WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "autoRegistrationDialog");
 	   
   	   	if(autoRegistrationDialog != null){
   	   		// dialog is already displayed. ignore this click.
   	   		return;
   	   }
   	   
   	   Window autoRegistrationWindow = (Window) Executions.createComponents("/dialogs/autoRegistrationDialog.zul", null, null);
   	   autoRegistrationWindow.doHighlighted();
    }

    /**
     * Stores the view and grouping under session keys, then resets the explorer session filters
     * and redirects, so the choice outlives the page change.
     */
    private void setDataAndRedirect(GroupBy groupBy, SQLelementsQueryFacade.ViewBy viewBy) {
        SessionUtil.setCurrentUserData("explorer-view-by-key", viewBy.toString());
        SessionUtil.setCurrentUserData("explorer-group-by-key", groupBy.toString());
        ExplorerView.resetSessionFilters();
        Executions.sendRedirect("explorer.zul");
    }

    private void setDataAndRedirect(GroupBy groupBy) {
        // Defaults the view to data size, which the data-size label uses.
        setDataAndRedirect(groupBy, SQLelementsQueryFacade.ViewBy.DATA_SIZE);
    }

    private EventListener<Event> getTagOnClickEventListener() {
        return new EventListener<Event>() {
            @Override
            public void onEvent(Event event) throws Exception {
                // Only clicks on a tag's Label act, because its value is the tag name.
                if (!(event.getTarget() instanceof Label)) {
                    return;
                }
                
                // Filters are reset before the new tag filter is stored, so only the clicked tag
                // remains. For example, clicking a tag named prod stores the JSON array ["prod"].
                ExplorerView.resetSessionFilters();

                SessionUtil.setCurrentUserData("explorer-filter-by-tags-key",
                        JSONArray.toJSONString(Arrays.asList(((Label) event.getTarget()).getValue())));
                // Grouping switches to instance, and the view-by key is left as it was.
                SessionUtil.setCurrentUserData("explorer-group-by-key", GroupBy.INSTANCE.toString());
                Executions.sendRedirect("explorer.zul");
            }
        };
    }

}
