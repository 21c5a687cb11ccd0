/*
 * Fills in the BaseAlertsListComposer hooks for the summary recommendations across all instances:
 * where to fetch them, which keys hold the show-all state and the dismiss preference, and how to
 * word the total. On construction it subscribes to an application-scoped event queue, so a
 * dashboard instance refresh event redraws the action items.
 */
package com.ixleria.sqlelements.ui.widgets;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.rest.alerts.AlertMetrics;
import com.ixleria.sqlelements.rest.alerts.SQLActionItemType;
import com.ixleria.sqlelements.rest.alerts.SQLRecommendation;

import java.util.ArrayList;
import java.util.List;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;

public class AllAlertsListComposer
    extends BaseAlertsListComposer {

    static final long serialVersionUID = 1L;
    protected static final String SHOWING_ALL_KEY = "showingAllOnAllAlertsList";
    protected static final Logger logger = LoggerFactory.getLogger(AllAlertsListComposer.class);

    /**
     * Only events named "dashboard-instance-refresh-event" cause a redisplay; other events on the
     * queue are ignored.
     */
    protected EventListener<Event> dashboardEventListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) throws Exception {
            if ("dashboard-instance-refresh-event".equals(event.getName())) {
                displayActionItems();
            }
        }
    };

    public AllAlertsListComposer() {
        super();
        // The true argument creates the queue if it does not exist yet. APPLICATION scope means
        // events published from any session reach this listener.
        EventQueue queue = EventQueues.lookup("dashboard-instance-refresh-event-queue", EventQueues.APPLICATION, true);
        if (queue != null) {
            queue.subscribe(dashboardEventListener);
        }
    }

    protected String getShowActionItemsGridDataKey() {
        return SHOWING_ALL_KEY;
    }

    protected List<SQLRecommendation> getAlerts() {
        try {
            // A fetch failure shows an error box and returns an empty list instead of propagating,
            // so the caller still receives a list.
            return SQLelementsInstanceFacade.getRecommendations(SQLActionItemType.SUMMARY);
        } catch (InstanceException e) {
            WebUtil.showErrorBox(e, "Labels.failed-to-fetch-instance-recommendations");
            return new ArrayList<SQLRecommendation>();
        }
    }

    protected String getFormattedTotalMessage(Integer totalRecommendations) {
        // For example, 3 yields the upper-cased "you have x recommendations" message with 3 as its
        // parameter, while 0 or a negative count shows the all-passing message.
        return (totalRecommendations > 0)
                ? ELFunctions.getUpperCaseMessageWithParams("Messages.you-have-x-health-check-recommendations",
                                                            totalRecommendations)
                : ELFunctions.getUpperCaseMessage("Messages.all-instances-are-passing-their-health-checks");
    }

    @Override
    protected String getUserPreferenceKey() {
        return "sql-elements-dashboard-health-check-dismiss-key";
    }

    /**
     * Unlike getAlerts, this variant passes the requested type and metrics through and lets
     * InstanceException reach the caller.
     */
    protected List<SQLRecommendation> getRecommendations(SQLActionItemType type, AlertMetrics metrics)
        throws InstanceException {
        return SQLelementsInstanceFacade.getRecommendations(type, metrics);
    }

}
