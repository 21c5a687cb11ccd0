/*
 * Drives the databases grid of an instance details page. It reads the instance id from the
 * request, loads that instance and its databases through the facades, and fills the grid, title
 * and error label from them. The refresh runs once after composition and again whenever a
 * data-less event arrives on the application-scoped instance-properties refresh queue. Comparator
 * pairs bound into the data binder give each column an ascending and a descending order. A shared
 * gear popup holds one reused menu item whose id encodes an enable or disable action and a
 * database id, and acting on it posts a refresh event.
 */
package com.ixleria.sqlelements.ui.database;

import com.ixleria.common.Utility;
import com.ixleria.common.rest.RestException;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.component.zul.grid.GridUtil;
import com.ixleria.sqlelements.facade.InstanceDetailsDatabase;
import com.ixleria.sqlelements.facade.InstanceDetailsDatabaseFacade;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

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
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

import util.NonLocalizedByteSizeFormatter;

public class DatabaseListComposer extends SelectorComposer<Div> {
	public static final String ZUL_URL = "/instanceDetails/databaseList.zul";
	private static final long serialVersionUID = 1L;
	protected static final Logger logger = LoggerFactory.getLogger(DatabaseListComposer.class);
	 
    /**
     * Menu item ids are built as action code, separator, database id, for example "d-42".
     * menuItemEventHandler splits them back apart, so no code may contain the separator.
     */
    private static final String ACTION_VIEW_CODE            = "v";
    private static final String ACTION_ENABLE_CODE          = "e";
    private static final String ACTION_DISABLE_CODE         = "d";
    private static final String ACTION_SEPERATOR            = "-";
    private static final String ACTION_ENABLE_PREFIX        = ACTION_ENABLE_CODE + ACTION_SEPERATOR;
    private static final String ACTION_DISABLE_PREFIX       = ACTION_DISABLE_CODE + ACTION_SEPERATOR;

	@Wire
	protected Menupopup actionsPopup;

	/**
	 * Stays 0 when the request has no usable "id" parameter. Both facade lookups in
	 * refreshDatabaseGrid use it.
	 */
	private int instanceId = 0;
	@Wire
	protected Label titleLabel;
	@Wire
	protected Grid databasesGrid;
	@Wire
	protected Label errorLabel;
	
	/**
	 * Created in doAfterCompose, where it receives the comparator beans and databasesModel for the
	 * page's binding expressions.
	 */
	protected AnnotateDataBinder binder = null;
	
	/**
	 * Only the error path puts this model on the grid; a successful refresh installs a fresh list
	 * model instead.
	 */
	public ListModelList<InstanceDetailsDatabase> databasesModel = new BindingListModelList<InstanceDetailsDatabase>(
			new ArrayList<InstanceDetailsDatabase>(), false);

	public DatabaseListComposer() {
		super();
	}
	
	/**
	 * Compares names case-insensitively by lowercasing both. A null database or a null name on
	 * either side counts as equal. The flag true keeps natural ascending order, and false flips
	 * the sign of the result.
	 */
	public class DatabaseNameComparator implements Comparator<InstanceDetailsDatabase> {
		
		private boolean descd;
		
		public DatabaseNameComparator(boolean descd) {
			this.descd = descd;
		}
		
		public int compare(InstanceDetailsDatabase left, InstanceDetailsDatabase right) {
			int compare = 0;
			
			if(left != null && right != null && left.getName() != null && right.getName() != null) {
				compare = left.getName().toLowerCase().compareTo(right.getName().toLowerCase());
			}
			
			return (compare*(descd ? 1 : -1));
		}
	}
	/**
	 * Orders by database type ignoring case, with nulls treated as equal. Unlike the comparators
	 * below, it has no name tiebreak and no enabled-state rule.
	 */
	public class DatabaseTypeComparator implements Comparator<InstanceDetailsDatabase> {
		
		private boolean descd;
		
		public DatabaseTypeComparator(boolean descd) {
			this.descd = descd;
		}
		
		public int compare(InstanceDetailsDatabase left, InstanceDetailsDatabase right) {
			int compare = 0;
			
			if(left != null && right != null && left.getDatabaseType() != null && right.getDatabaseType() != null) {
				compare = left.getDatabaseType().compareToIgnoreCase(right.getDatabaseType());
			}
			
			return (compare*(descd ? 1 : -1));
		}
	}
	/**
	 * Two enabled databases compare by the string order of their status i18n keys. A disabled
	 * database ranks below an enabled one, so it comes first in ascending order. Two disabled
	 * databases fall through to the name tiebreak.
	 */
	public class DatabaseStatusComparator implements Comparator<InstanceDetailsDatabase> {
		
		private boolean descd;
		
		public DatabaseStatusComparator(boolean descd) {
			this.descd = descd;
		}
		
		public int compare(InstanceDetailsDatabase left, InstanceDetailsDatabase right) {
			int compare = 0;
			
			if (left != null && right != null) {
				if (left.getEnabled() && right.getEnabled()) {
					compare = left.getStatus().getI18Nkey().compareTo(right.getStatus().getI18Nkey());
				} else if (!left.getEnabled() && right.getEnabled()){
					compare = -1;
				} else if (left.getEnabled() && !right.getEnabled()) {
					compare = 1;
				}
				
				if (compare == 0) {
					// ties are always ordered by ascending name
					return new DatabaseNameComparator(true).compare(left, right);
				}
			}
			// Only nonzero results are flipped by the direction flag. Ties return earlier with
			// ascending name order whatever the direction, and a null entry reaches this line with
			// 0.
			return (compare*(descd ? 1 : -1));
		}
	}
	
	/**
	 * Follows the same pattern as the status comparator, but on alert counts. Two enabled
	 * databases compare numerically, so 3 alerts sorts before 7 when ascending. Mixed enabled
	 * states put the disabled one first, and equal counts or two disabled databases fall back to
	 * ascending name.
	 */
	public class DatabaseRecommendationsComparator implements Comparator<InstanceDetailsDatabase> {
		
		private boolean descd;
		
		public DatabaseRecommendationsComparator(boolean descd) {
			this.descd = descd;
		}
		
		public int compare(InstanceDetailsDatabase left, InstanceDetailsDatabase right) {
			int compare = 0;
			
			if (left != null && right != null){
				if (left.getEnabled() && right.getEnabled()) { 
					compare = Integer.compare(left.getAlertCount(), right.getAlertCount());
				} else if (!left.getEnabled() && right.getEnabled()) {
					compare = -1;
				} else if (left.getEnabled() && !right.getEnabled()) {
					compare = 1;
				}
				if (compare == 0) {
					return new DatabaseNameComparator(true).compare(left, right);
				}
			}
			return (compare*(descd ? 1 : -1));
		}
	}
	
	/**
	 * Compares data size in MB with Float.compare, which gives NaN and signed zeros a fixed total
	 * order. The disabled-first rule and the name tiebreak match the comparators above.
	 */
	public class DatabaseDataSizeComparator implements Comparator<InstanceDetailsDatabase> {
		
		private boolean descd;
		
		public DatabaseDataSizeComparator(boolean descd) {
			this.descd = descd;
		}
		
		public int compare(InstanceDetailsDatabase left, InstanceDetailsDatabase right) {
			int compare = 0;
			
			if (left != null && right != null){
				if (left.getEnabled() && right.getEnabled()) { 
					compare = Float.compare(left.getDataSizeMB(), right.getDataSizeMB());
				} else if (!left.getEnabled() && right.getEnabled()) {
					compare = -1;
				} else if (left.getEnabled() && !right.getEnabled()) {
					compare = 1;
				}
				if (compare == 0) {
					return new DatabaseNameComparator(true).compare(left, right);
				}
			}
			return (compare*(descd ? 1 : -1));
		}
	}
	
	/**
	 * Log size counterpart of the data size comparator, with the same disabled-first and
	 * name-tiebreak rules.
	 */
	public class DatabaseLogSizeComparator implements Comparator<InstanceDetailsDatabase> {
		
		private boolean descd;
		
		public DatabaseLogSizeComparator(boolean descd) {
			this.descd = descd;
		}
		
		public int compare(InstanceDetailsDatabase left, InstanceDetailsDatabase right) {
			int compare = 0;
			
			if (left != null && right != null){
				if (left.getEnabled() && right.getEnabled()) { 
					compare = Float.compare(left.getLogSizeMB(), right.getLogSizeMB());
				} else if (!left.getEnabled() && right.getEnabled()) {
					compare = -1;
				} else if (left.getEnabled() && !right.getEnabled()) {
					compare = 1;
				}
				if (compare == 0) {
					return new DatabaseNameComparator(true).compare(left, right);
				}
			}
			return (compare*(descd ? 1 : -1));
		}
	}
	/**
	 * Orders enabled databases by transactions per second with Long.compare, otherwise following
	 * the same pattern as the other comparators.
	 */
	public class DatabaseActivityComparator implements Comparator<InstanceDetailsDatabase> {
		
		private boolean descd;
		
		public DatabaseActivityComparator(boolean descd) {
			this.descd = descd;
		}
	
		public int compare(InstanceDetailsDatabase left, InstanceDetailsDatabase right) {
			int compare = 0;
			
			if (left != null && right != null) {
				if (left.getEnabled() && right.getEnabled()) {
					compare = Long.compare(left.getTransactionsPerSec(), right.getTransactionsPerSec());
				} else if(!left.getEnabled() && right.getEnabled()) {
					compare = -1;
				} else if (left.getEnabled() && !right.getEnabled()) {
					compare = 1;
				}
				if (compare == 0) {
					return new DatabaseNameComparator(true).compare(left, right);
				}
			}
			return (compare*(descd ? 1 : -1));
		}
	
	}
	 	
	@Override
	public void doAfterCompose(Div comp) throws Exception {
		super.doAfterCompose(comp);
	    // The id is read from the current execution's request parameters before anything loads,
	    // because the refresh at the end depends on it.
	    final Map<String, String[]> parameterMap = Executions.getCurrent().getParameterMap();
	    Integer id = Utility.getIntUrlParameter(parameterMap, "id");
	    if (id != null) {
	    	instanceId = id.intValue();
	    }

	    // listen to refresh events to update during auto-refresh, navbar-driven refresh events
		EventQueue queue = EventQueues.lookup("instance-properties-refresh-event-queue", EventQueues.APPLICATION, true);
		if (queue != null) {
			queue.subscribe(new EventListener<Event>() {
				public void onEvent(Event event) throws Exception {
					// Events carrying data are skipped; only data-less events, such as the one
					// postDashboardRefreshEvent publishes, trigger a reload.
					if (event.getData() != null) {
						return;
					}
					refreshDatabaseGrid();
				}
			});
		}

		// The binder must exist and hold its beans before loadAll evaluates the bindings; the grid
		// rows are then filled by the explicit refresh that follows.
		binder = new AnnotateDataBinder(comp);
		
		// Each direction is a separate instance, true for ascending and false for descending,
		// exposed to binding expressions under these bean names.
		binder.bindBean("nameSortAsc",            new DatabaseNameComparator(true));
		binder.bindBean("nameSortDesc",           new DatabaseNameComparator(false));
		binder.bindBean("statusSortAsc",          new DatabaseStatusComparator(true));
		binder.bindBean("statusSortDesc",         new DatabaseStatusComparator(false));
		binder.bindBean("typeSortAsc",            new DatabaseTypeComparator(true));
		binder.bindBean("typeSortDesc",           new DatabaseTypeComparator(false)); 
		binder.bindBean("RecommendationsSortAsc", new DatabaseRecommendationsComparator(true));
		binder.bindBean("RecommendationsSortDesc",new DatabaseRecommendationsComparator(false));
		binder.bindBean("DataSizeSortAsc",        new DatabaseDataSizeComparator(true));
		binder.bindBean("DataSizeSortDesc",       new DatabaseDataSizeComparator(false));
		binder.bindBean("LogSizeSortAsc",         new DatabaseLogSizeComparator(true));
		binder.bindBean("LogSizeSortDesc",        new DatabaseLogSizeComparator(false));
		binder.bindBean("ActivitySortAsc",        new DatabaseActivityComparator(true));
		binder.bindBean("ActivitySortDesc",       new DatabaseActivityComparator(false));
		
		binder.bindBean("databasesModel", databasesModel);
        
        binder.loadAll();
        
        this.refreshDatabaseGrid();		
	}
	
	/**
     * Grabs Database grid from backend and populates it in the view.
     */
    private void refreshDatabaseGrid() {
        SQLelementsInstance instance;
        // If the instance itself cannot be fetched, the grid is hidden and the title and error
        // label are left untouched.
        try {
            instance = SQLelementsInstanceFacade.getSqlElementsInstance(instanceId);
        } catch (RestException e) {
            databasesGrid.setVisible(false);
            return;
        }

        List<InstanceDetailsDatabase> databasesList;
        try {
            databasesList = InstanceDetailsDatabaseFacade.getInstanceDetailsDatabases(instanceId);

            // Clears any 22px height and error label left by an earlier failed refresh.
            databasesGrid.setHeight(null);
            errorLabel.setVisible(false);

            // A null or empty list leaves the title as it was and shows the bare grid only while
            // the instance is up or slow.
            if (databasesList != null && databasesList.size() > 0) {
                Collections.sort(databasesList, new DatabaseNameComparator(true)); // default sort by name
                titleLabel.setValue(getDatabasesSummary(databasesList));
                databasesGrid.setVisible(true);
                // A new model wraps the freshly sorted list on every successful refresh, replacing
                // whatever model was set before.
                databasesGrid.setModel(new BindingListModelList(databasesList, false));
                GridUtil.resetColumnSort(databasesGrid, 0);         
            } else {
                databasesGrid.setVisible(showDatabaseGrid(instance));
            }
        } catch (RestException e) {
            // When the database list fails but the instance is up or slow, an emptied grid stays
            // visible with its height fixed at 22px and the error label shown. Otherwise the grid
            // is hidden.
            if (showDatabaseGrid(instance)) {
                databasesGrid.setVisible(true);
                databasesModel.clear();
                databasesGrid.setModel(databasesModel);
                databasesGrid.setHeight("22px");
                errorLabel.setVisible(true);                   
            } else {
                databasesGrid.setVisible(false);
            }
        }
	}

	/**
	 * Only the state keys "Labels.up" and "Labels.slow" show the grid; a null instance or any
	 * other state hides it.
	 */
	private boolean showDatabaseGrid(SQLelementsInstance instance) {
	    if (instance != null) {
	        switch (instance.getStatus().getState()) {
	            case "Labels.up": // fall through
                case "Labels.slow":
                    return true;
                default:
                    return false;
	        }
	    } else {
	        return false;
	    }
	}

	/**
	 * Returns a string summarizing databases data (number of databases and total size) 
	 * @param databasesList the list of databases
	 * @return summary string
	 */
	private String getDatabasesSummary(List<InstanceDetailsDatabase> databasesList) {
		String summary = "";
		
		// refreshDatabaseGrid only calls this with a non-empty list. An empty one would get just
		// the uppercase heading.
		if (databasesList.isEmpty()) {
			summary = ELFunctions.getUpperCaseLabel("Labels.databases");
		} else {
			
			// Sums data and log sizes in MB, then hands the total to the byte-size formatter. For
			// example, databases of (100 + 20) and (50 + 5) give 175.0 MB.
			double totalDatabaseSize = 0.0f;
			for(InstanceDetailsDatabase database : databasesList){
				totalDatabaseSize += database.getDataSizeMB() + database.getLogSizeMB();
			}
			
			// Chooses the label's second parameter: exactly one database uses the singular word,
			// and any other count uses the plural.
			String dbName = (databasesList.size() == 1) ? ELFunctions.getLowerCaseLabel("Labels.database") : ELFunctions.getLowerCaseLabel("Labels.databases");
			summary = ELFunctions.getLabelWithParams("Labels.database-list-title-with-sizes",
					databasesList.size(), // number of databases
					dbName, // The word 'database' or 'databases'
					NonLocalizedByteSizeFormatter.getFriendlyStringFromMb(totalDatabaseSize)); // total database size
		}
		
		return summary;
	}

	@Listen("onClick = #selectedDatabase")
	public void onClickSelectedDatabase(Event event) {
        // Only display dialog if not already open
		Desktop desktop = Executions.getCurrent().getDesktop();
		// Searches the whole desktop for a component with the dialog's id, so a click while that
		// dialog exists does nothing.
		if (WebUtil.getComponentById(desktop, "databaseDetailsDialog") != null) {
			return;
		}

		InstanceDetailsDatabase db = getInstanceDetailsDatabaseFromRowComponentEvent(event);
		if(db != null)
		{
		    Map<String,Object> args = new HashMap<String, Object>();
		    args.put("databaseId",  db.getId());
		    // Passes only the database id to the dialog page, and doHighlighted shows the dialog
		    // in highlighted mode.
		    Window dialog = (Window) Executions.createComponents("/databaseDetails/databaseDetailsDialog.zul", null, args);
		    dialog.doHighlighted();
		}
	}	
	
    private InstanceDetailsDatabase getInstanceDetailsDatabaseFromRowComponentEvent(Event event) {
	    // The clicked component must sit directly inside a Row, or this cast throws. A row whose
	    // value is missing or not an InstanceDetailsDatabase yields null.
	    Row row = (Row) event.getTarget().getParent();

	    InstanceDetailsDatabase db = null;
        if (row != null && row.getValue() != null && row.getValue() instanceof InstanceDetailsDatabase) {
            db = (InstanceDetailsDatabase) row.getValue();
        }
        return db;
	}

	@Listen("onClick = #gearActionsPopup")
    public void onClickGearSelectAction(Event event) {
	    InstanceDetailsDatabase db = getDatabaseFromRowComponentEvent(event);
        if(db != null) {
            // The popup is shared across rows. The first click builds its single toggle item and
            // listener, and later clicks only relabel and re-id that item for the clicked
            // database.
            int childCount = actionsPopup.getChildren().size();
            if (childCount == 0) {
                Menuitem item = new Menuitem();
                setupToggleMenuItem(db, item);
                item.addEventListener("onClick", new EventListener() {
                    @Override
                    public void onEvent(Event event) throws Exception {
                        try {
                            menuItemEventHandler(event);
                        } catch (RestException | InstanceException e) {
                        	// Failures are logged and shown in an error box rather than passed on
                        	// to the framework.
                        	logger.error(e, "Messages.database-failed-enable-disable");
                            WebUtil.showErrorBox(e, "Messages.database-failed-enable-disable");
                        }
                        // Runs after success, failure or a declined confirmation alike, so the
                        // subscribed grid reloads in every case.
                        postDashboardRefreshEvent();
                    }
                });
                actionsPopup.appendChild(item);
            } else if(childCount >= 1){
                setupToggleMenuItem(db, (Menuitem) actionsPopup.getChildren().get(0));
            }
            // Anchors the popup to the clicked component.
            actionsPopup.open(event.getTarget());
        }
        
    }
	
    /**
     * For example, an enabled database with id 42 gets the disable label and id "d-42", while a
     * disabled one gets "e-42". The item is hidden when the owning instance is disabled.
     */
    private void setupToggleMenuItem(InstanceDetailsDatabase db, Menuitem item) {
        item.setLabel(db.getEnabled() ? ELFunctions.getLabel("Labels.disable-monitoring") : ELFunctions.getLabel("Labels.enable-monitoring"));
        item.setId((db.getEnabled() ? ACTION_DISABLE_PREFIX : ACTION_ENABLE_PREFIX) +  db.getId());
        item.setVisible(db.getInstanceEnabled());
    }
    
    private void menuItemEventHandler(Event event) throws RestException, InstanceException  {
        String id = ((Menuitem) event.getTarget()).getId();
        // Splits on the separator, so "e-42" yields "e" and "42". Ids that do not form exactly two
        // tokens are ignored.
        StringTokenizer strTokens = new StringTokenizer(id, ACTION_SEPERATOR);
        if (strTokens.countTokens() == 2) {
            String action = strTokens.nextToken();
            int dbId = Integer.parseInt(strTokens.nextToken());
            // Action codes match ignoring case. The view branch opens the same details dialog as a
            // row click, but without the already-open check.
            if (action.compareToIgnoreCase(ACTION_VIEW_CODE) == 0) {
                // view
                Map<String,Object> args = new HashMap<String, Object>();
                args.put("databaseId",  dbId);
                Window dialog = (Window) Executions.createComponents("/databaseDetails/databaseDetailsDialog.zul", null, args);
                dialog.doHighlighted();
            } else if(action.compareToIgnoreCase(ACTION_ENABLE_CODE) == 0) {
                // enable
                SQLelementsRestClient restClient = new SQLelementsRestClient();
                restClient.enableDatabase(dbId, true);
            } else if(action.compareToIgnoreCase(ACTION_DISABLE_CODE) == 0) {
                // disable
                if(WebUtil.showConfirmationBox("Messages.database-confirmation-message", "Messages.database-confirmation-title")) {
                    // disable
                    SQLelementsRestClient restClient = new SQLelementsRestClient();
                    restClient.enableDatabase(dbId, false);
                }
            }
        }    
    }

    private void postDashboardRefreshEvent() {
        // With autoCreate false, the event is published only if the queue already exists, and this
        // call never creates it.
        EventQueue queue = EventQueues.lookup("instance-properties-refresh-event-queue",
                EventQueues.APPLICATION, false);
        if (queue != null) {
            // The null data matters, because the subscriber in doAfterCompose ignores events that
            // carry data.
            Event event = new Event("instance-properties-refresh-event", null, null);
            queue.publish(event);
        }
    }


    /**
     * Performs the same row lookup as getInstanceDetailsDatabaseFromRowComponentEvent and serves
     * the gear popup handler.
     */
    private InstanceDetailsDatabase getDatabaseFromRowComponentEvent(Event event) {
        Row row = (Row) event.getTarget().getParent();

        InstanceDetailsDatabase db = null;
        if (row != null && row.getValue() != null && row.getValue() instanceof InstanceDetailsDatabase) {
            db = (InstanceDetailsDatabase) row.getValue();
        }
        return db;
    }
	
}
