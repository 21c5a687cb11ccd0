package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.rest.alerts.AlertException;
import com.ixleria.sqlelements.rest.alerts.AlertFacade;
import com.ixleria.sqlelements.rest.alerts.AlertMetaData;
import com.ixleria.sqlelements.rest.alerts.AlertMetrics;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

/**
 * This class controls the manageHealthChecksDialog.zul file, which is the Health Checks Administration
 * UI. Administrators can enable/disable Health Checks via this component.
 *
 */
public class ManageHealthChecksDialog extends ModalDialogTemplate {
   static final long serialVersionUID = 1L;
   /**
    * The path to zul file.
    */
   public static final String ZUL_URL = "/dialogs/manageHealthChecksDialog.zul";
   /**
    * Comparator to sort alerts by name.
    */
   protected static final Comparator<AlertMetaData> ALERT_NAME_COMPARATOR = new Comparator<AlertMetaData>() {
      // Nulls sort before any element, and elements are then ordered by name through
      // CompareToBuilder, which also places a null name before a non-null one.
      @Override
      public int compare(AlertMetaData o1, AlertMetaData o2) {
         if (o1 == null && o2 != null)
            return -1;
         if (o1 != null && o2 == null)
            return 1;
         if (o1 == null && o2 == null)
            return 0;
         return new CompareToBuilder().append(o1.getName(), o2.getName()).toComparison();
      }
   };
   /**
    * Reference to the Alert Facade.
    */
   protected AlertFacade alertFacade = new AlertFacade();
   /**
    * Annotate Data Binder that injects data into the ZUL file using ZK Annotations.
    */
   protected AnnotateDataBinder binder;
   /**
    * The model that contains data to bind to the Grid in the zul file.
    */
   protected ListModelList<AlertMetaData> alertMetaDataModel = new BindingListModelList(new ArrayList(), false);
   /**
    * The Close button will close the dialog when pressed.
    */
   @Wire
   protected Button closeButton;
   /**
    * The grid that displays available alerts and their state (enabled, disabled, etc).
    */
   @Wire
   protected Grid alertMetaDataGrid;

   /**
    * Gets the list of Alerts, binds them to the grid, and sets focus on the Close button.
    */
   @Override
   public void doAfterCompose(Window comp) throws Exception {
      super.doAfterCompose(comp);
      // The id of each kept alert is later used as an index into AlertMetrics.values(). An id of
      // zero or less is filtered out here, and an id past the end of that array would throw
      // ArrayIndexOutOfBoundsException on enable or disable.
      List<AlertMetaData> alerts = alertFacade.getAllAlertMetaData();
      // Only add alerts with a positive id into the list
      for (AlertMetaData data : alerts) {
         if (data.getId() > 0) {
            alertMetaDataModel.add(data);
         }
      }
      // The grid rows follow this sorted order, and setAlertState relies on that to map a model
      // index to a row.
      alertMetaDataModel.sort(ALERT_NAME_COMPARATOR, true);
      binder = new AnnotateDataBinder(comp);
      binder.bindBean("alertMetaDataModel", alertMetaDataModel);
      binder.loadComponent(alertMetaDataGrid);
      // default the focus to the Close button
      closeButton.setFocus(true);
   }

   // Handles clicks on the Close button.
   @Listen("onClick = #closeButton")
   public void onClickCloseButton(Event event) {
      Window dlg = (Window) getSelf();
      dlg.detach();
   }

   // handles clicks on the Disable/Enable link for each Alert in the Grid
   @Listen("onClick = #enableDisableLink")
   public void onClickEnableDisableLink(Event event) {
      AlertMetaData rowData = (AlertMetaData) WebUtil.getRowBindingData(event);
      // Which message is chosen depends on whether the alert sends email. It is only shown on the
      // disable path.
      String messageStr = rowData.isAlertable() ? "Messages.disable-health-check-with-email-warning" :
            "Messages.disable-health-check-warning";
      if (rowData.isEnabled()) {
         if (WebUtil.showConfirmationBox(messageStr, "Labels.disable-health-check")) {
            // The busy mask is shown first. The work is then deferred through echoEvent so the
            // browser can display the mask before the slow facade call runs in a follow-up
            // request.
            Clients.showBusy(ELFunctions.getMessage("Messages.disabling-health-check"));
            Events.echoEvent("onDisableAlert", alertMetaDataGrid, rowData);
         }
      }
      else {
         Clients.showBusy(ELFunctions.getMessage("Messages.enabling-alert"));
         Events.echoEvent("onEnableAlert", alertMetaDataGrid, rowData);
      }
   }

   // Handles the actual disable operation, which is posted to the grid via echoEvent
   // from the Disable/Enable link handler.
   @Listen("onDisableAlert = #alertMetaDataGrid")
   public void onDisableAlert(Event event) {
      // The mask is cleared before the call so it is removed whether the call succeeds or throws
      // AlertException.
      Clients.clearBusy();
      // Set the alert to disabled and modify the state in the model so the binder picks up the change in the UI
      AlertMetaData alertMetaData = (AlertMetaData) event.getData();
      try {
         // The model is only changed after the facade call returns. On AlertException the row
         // keeps its old state.
         alertFacade.setAlertDisabled(AlertMetrics.values()[alertMetaData.getId()]);
         setAlertState(alertMetaData, false);
      }
      catch (AlertException e) {
         WebUtil.showErrorBox(e, e.getMsgKey(), e.getVarArgs());
      }
   }

   // Handles the actual enable operation
   @Listen("onEnableAlert = #alertMetaDataGrid")
   public void onEnableAlert(Event event) {
      Clients.clearBusy();
      AlertMetaData alertMetaData = (AlertMetaData) event.getData();
      try {
         alertFacade.setAlertEnabled(AlertMetrics.values()[alertMetaData.getId()]);
         setAlertState(alertMetaData, true);
      }
      catch (AlertException e) {
         WebUtil.showErrorBox(e, e.getMsgKey(), e.getVarArgs());
      }
   }

   /**
    * Updates the line item that the user just enabled/disabled to override whatever is in the model. This
    * way, we don't have to fetch the whole list of alerts, yet can present the user with an updated UI.
    *
    * @param alertMetaData the AlertMetaData to set
    * @param isEnabled the enabled status to set it to
    */
   protected void setAlertState(AlertMetaData alertMetaData, boolean isEnabled) {
      // The model index is also used as the index of the grid row, so model order and row order
      // must match.
      int rowNumber = alertMetaDataModel.indexOf(alertMetaData);
      if (rowNumber != -1) {
         AlertMetaData alert = alertMetaDataModel.get(rowNumber);
         alert.setEnabled(isEnabled);
         // Only the changed row is reloaded through the binder, not the whole grid.
         binder.loadComponent((Component) alertMetaDataGrid.getRows().getChildren().get(rowNumber));
      }
   }

}
