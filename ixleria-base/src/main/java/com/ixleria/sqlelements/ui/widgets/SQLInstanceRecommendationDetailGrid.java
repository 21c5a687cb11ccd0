/*
 * Builds a paged grid of DETAIL recommendations for one summary metric, each row wrapped with a
 * flag marking a pending refresh. setSummaryObject fetches the rows through the facade, per
 * instance when setElementsInstance was called first, and setObjects loads them into the model
 * that afterCompose binds as "model". The refresh and dismiss links call AlertFacade and then
 * publish on the application-wide recommendation queue. Each subscribed grid, this one included,
 * receives the event and marks the matching row as refreshing or removes it, then reloads the
 * binder. The subscription is dropped on page detach and restored on attach.
 */
package com.ixleria.sqlelements.ui.widgets;

import com.ixleria.server.web.AlertMetaDataCache;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.rest.alerts.AlertException;
import com.ixleria.sqlelements.rest.alerts.AlertFacade;
import com.ixleria.sqlelements.rest.alerts.AlertMetaData;
import com.ixleria.sqlelements.rest.alerts.SQLActionItemType;
import com.ixleria.sqlelements.rest.alerts.SQLRecommendation;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zk.ui.util.ConventionWires;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;

public class SQLInstanceRecommendationDetailGrid extends Grid implements AfterCompose {

	private static final long serialVersionUID = 1L;

    /**
	 * True while a click on an individual item link is being handled, false otherwise
	 */
	private boolean inOnClickEvent = false;

	/**
	 * Pairs a recommendation with whether a refresh is pending, so a row can show that state until
	 * the list is reloaded.
	 */
	public static class RefreshableSQLInstanceRecommendation {

		protected SQLRecommendation recommendation;
		protected boolean refreshing = false;

		public RefreshableSQLInstanceRecommendation(SQLRecommendation recommendation) {
			this.recommendation = recommendation;
		}

		public RefreshableSQLInstanceRecommendation(SQLRecommendation recommendation, boolean refreshing) {
			this(recommendation);
			this.refreshing = refreshing;
		}

		public SQLRecommendation getRecommendation() {
			return recommendation;
		}

		public String getPreview() {
			// With no cached metadata for the metric the preview is an empty string, not an error.
			AlertMetaData meta = AlertMetaDataCache.getMetaDataForMetric(recommendation.getMetric());
			return meta != null ? recommendation.formatMessage(meta.getAlertTemplate().getPreview()) : "";
		}

		public boolean isRefreshing() {
			return refreshing;
		}

		public void setRefreshing(boolean refreshing) {
			this.refreshing = refreshing;
		}
	}

	/**
	 * Every change to this model is followed by binder.loadComponent, so the rows are redrawn from
	 * it.
	 */
	protected ListModelList<RefreshableSQLInstanceRecommendation> recommendations = new BindingListModelList<RefreshableSQLInstanceRecommendation>(new ArrayList<RefreshableSQLInstanceRecommendation>(), false);

	protected AnnotateDataBinder binder;

    /**
     * Null until afterCompose runs; each publish and subscribe call checks for that.
     */
    protected EventQueue<Event> recommendationsEventQueue;

	protected final EventListener<Event> recommendationsEventListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) throws Exception {
            // Each event name is matched together with its payload type, so an event whose data is
            // the wrong type is ignored instead of failing the cast.
            if ("onRecommendationDismissed".equals(event.getName()) && event.getData() instanceof SQLRecommendation) {
                onRecommendationDismissed((SQLRecommendation) event.getData());
            } else if ("onRecommendationsDismissed".equals(event.getName()) && event.getData() instanceof List) {
                onRecommendationsDismissed((List<SQLRecommendation>) event.getData());
            } else if ("onRecommendationRefreshed".equals(event.getName()) && event.getData() instanceof SQLRecommendation) {
                onRecommendationRefreshed((SQLRecommendation) event.getData());
            } else if ("onRecommendationsRefreshed".equals(event.getName()) && event.getData() instanceof List) {
                onRecommendationsRefreshed((List<SQLRecommendation>) event.getData());
            }
		}
	};

	public void afterCompose() {
		// Forwards child events by naming convention, so clicks on the children with ids
		// refreshIndividualItemLink and dismissIndividualItemLink reach the onClick$ handlers
		// below.
		ConventionWires.addForwards(this, this);
		// getPagingChild is dereferenced, so the grid must be composed with paging enabled.
		getPagingChild().setDetailed(false);

        recommendationsEventQueue = EventQueues.lookup("recommendation-refresh-event-queue", EventQueues.APPLICATION, true);
		if (recommendationsEventQueue != null) {
			recommendationsEventQueue.subscribe(recommendationsEventListener);
		}

		// Until the binder exists, model changes are made but not redrawn, which is why every
		// handler checks for a null binder.
		binder = new AnnotateDataBinder(this);
		binder.bindBean("model", recommendations);
		binder.loadComponent(this);
	}

	@Override
	public void onPageAttached(Page newpage, Page oldpage) {
		super.onPageAttached(newpage, oldpage);
		// The detach handler unsubscribes, so a grid moved back onto a page subscribes again; the
		// isSubscribed check avoids delivering each event twice.
		if (recommendationsEventQueue != null && !recommendationsEventQueue.isSubscribed(recommendationsEventListener)) {
			recommendationsEventQueue.subscribe(recommendationsEventListener);
		}
	}

	@Override
	public void onPageDetached(Page page) {
		super.onPageDetached(page);
		if (recommendationsEventQueue != null) {
			recommendationsEventQueue.unsubscribe(recommendationsEventListener);
		}
	}

    public void onRecommendationsDismissed(List<SQLRecommendation> list) {
        for (SQLRecommendation recommendation : list) {
            onRecommendationDismissed(recommendation);
        }
    }

    public void onRecommendationDismissed(SQLRecommendation recommendation) {
        // Only the first wrapper whose recommendation equals the given one is removed, and the
        // loop stops because indexes shift after a removal; no match leaves the model unchanged.
        for (int i = 0; i < recommendations.size(); i++) {
            if (recommendations.get(i).getRecommendation().equals(recommendation)) {
                recommendations.remove(i);
                if (binder != null) {
                    binder.loadComponent(this);
                }
                break;
            }
        }
    }

    public void onRecommendationsRefreshed(List<SQLRecommendation> list) {
        for (SQLRecommendation recommendation : list) {
            onRecommendationRefreshed(recommendation);
        }
    }

	public void onRecommendationRefreshed(SQLRecommendation recommendation) {
		for (int i = 0; i < recommendations.size(); i++) {
			if (recommendations.get(i).getRecommendation().equals(recommendation)) {
				// The wrapper is changed in place and set back at the same index so the model
				// reports a change for that row; for example a match at index 2 updates only row
				// 2.
				RefreshableSQLInstanceRecommendation rec = recommendations.get(i);
				rec.setRefreshing(true);
				recommendations.set(i, rec);
				if (binder != null) {
					binder.loadComponent(this);
				}
				break;
			}
		}
	}

    /**
     * Removes rows locally only, with nothing published, so other grids on the queue keep their
     * rows.
     */
    public void removeRecommendations(List<SQLRecommendation> recommendations) {
        for (SQLRecommendation recommendation : recommendations) {
            removeRecommendation(recommendation);
        }
    }

    /**
     * Returns the index the row was removed from, or -1 when no row matched.
     */
    public int removeRecommendation(SQLRecommendation recommendation) {
        for (int i = 0; i < this.recommendations.size(); i++) {
            if (this.recommendations.get(i).getRecommendation().equals(recommendation)) {
                this.recommendations.remove(i);
                if (binder != null) {
                    binder.loadComponent(this);
                }

                return i;
            }
        }

        return -1;
    }

	protected SQLelementsInstance elementsInstance;

    public SQLelementsInstance getElementsInstance() {
        return elementsInstance;
    }

    public void setElementsInstance(SQLelementsInstance instance) {
        this.elementsInstance = instance;
    }

	protected SQLRecommendation summaryObject;

	/**
	 * summaryObject must not be null because its metric is read; if the lookup fails an error box
	 * is shown and the current rows stay as they were.
	 */
	public void setSummaryObject(SQLRecommendation summaryObject, boolean refreshing) {
		this.summaryObject = summaryObject;
		try {
            List<SQLRecommendation> list = (elementsInstance != null) ?
                    SQLelementsInstanceFacade.getRecommendations(SQLActionItemType.DETAIL, elementsInstance, summaryObject.getMetric()) :
                    SQLelementsInstanceFacade.getRecommendations(SQLActionItemType.DETAIL, summaryObject.getMetric());
            setObjects(list != null ? list : new ArrayList<SQLRecommendation>(), refreshing);
		} catch (InstanceException e) {
			WebUtil.showErrorBox(e, e.getMsgKey(), e.getVarArgs());
		}
	}

	public List<RefreshableSQLInstanceRecommendation> getObjects() {
		return recommendations;
	}

	/**
	 * The same refreshing flag is applied to every new row, and clearing first means the model
	 * holds only this list.
	 */
	public void setObjects(List<SQLRecommendation> objects,  boolean refreshing) {
		recommendations.clear();
		for (SQLRecommendation object : objects) {
			recommendations.add(new RefreshableSQLInstanceRecommendation(object, refreshing));
		}

		if (binder != null) {
			binder.loadComponent(this);
		}
	}

	public void onClick$refreshIndividualItemLink(Event event) {
		// The flag blocks a second click while one is being handled; the finally block clears it
		// on every exit path.
		if (inOnClickEvent) {
			return;
		}
		inOnClickEvent = true;

		try {
			RefreshableSQLInstanceRecommendation r = (RefreshableSQLInstanceRecommendation) WebUtil.getRowBindingData(event);
			try {
				// The row itself is only marked refreshing when the published event comes back
				// through the queue listener, so with no queue it does not change.
				new AlertFacade().refreshAlert(r.getRecommendation());
				if (recommendationsEventQueue != null) {
					recommendationsEventQueue.publish(new Event("onRecommendationRefreshed", null, r.getRecommendation()));
				}
			} catch (AlertException e) {
				WebUtil.showErrorBox(e, e.getMsgKey(), e.getVarArgs());
			}
		} finally {
			inOnClickEvent = false;
		}
	}

	public void onClick$dismissIndividualItemLink(Event event) {
		if (inOnClickEvent) {
			return;
		}
		inOnClickEvent = true;

		try {
			RefreshableSQLInstanceRecommendation r = (RefreshableSQLInstanceRecommendation) WebUtil.getRowBindingData(event);
			// When the user declines the confirmation the handler returns at once and nothing is
			// cleared, though the finally block still resets the flag.
			if (!WebUtil.showMessageBoxWithUserPreference("Messages.dismiss-health-check-warning",
                    "Messages.dismiss-health-check", getUserPreferenceKey())) {
				return;
			}

			try {
				// The alert is cleared on the server before the event is published, so a failed
				// clear leaves every grid unchanged.
				new AlertFacade().clearAlert(r.getRecommendation());
				if (recommendationsEventQueue != null) {
					recommendationsEventQueue.publish(new Event("onRecommendationDismissed", null, r.getRecommendation()));
				}
			} catch (AlertException e) {
				WebUtil.showErrorBox(e, e.getMsgKey(), e.getVarArgs());
			}
		} finally {
			inOnClickEvent = false;
		}
	}

    /**
     * This is a separate method so subclasses can use their own preference key for the dismiss
     * confirmation.
     */
    protected String getUserPreferenceKey() {
        return "sql-elements-action-item-health-check-dismiss-key";
    }
}
