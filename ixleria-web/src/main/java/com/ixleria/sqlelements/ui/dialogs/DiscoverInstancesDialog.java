/*
 * Lets the user choose which instance discovery jobs to start. Each ticked box adds its job name
 * to a list, and the list is handed to SQLelementsInstanceFacade.startInstanceDiscoveryJob in one
 * call, followed by a success notice. An InstanceException is logged and shown in an error box.
 * The OK handler detaches the window whether jobs started, none were ticked or the start failed
 * with that exception. Cancel sets OPERATION_CANCELLED before detaching.
 */
package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import java.util.ArrayList;
import java.util.List;

import mazz.i18n.LoggerFactory;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Window;

public class DiscoverInstancesDialog extends ModalDialogTemplate
{
   private static final long serialVersionUID = 1L;


   protected static final mazz.i18n.Logger logger = LoggerFactory.getLogger(DiscoverInstancesDialog.class);
   protected static final Logger debug = Logger.getLogger(DiscoverInstancesDialog.class);

   public static final String OPERATION_CANCELLED = "operationCancelled";
   public static final String ZUL_URL = "/dialogs/discoverInstancesDialog.zul";
   /**
    * These job names are passed to the facade. In the list, the browser-service name always comes
    * before the ODBC name.
    */
   public static final String DISCOVER_JOB_BROWSER_SERVICE = "DiscoverInstancesBrowserService";
   public static final String DISCOVER_JOB_ODBC = "DiscoverInstancesOdbc";
   
   
   protected AnnotateDataBinder binder = null;

   @Wire
   protected Checkbox browserServiceCheckbox;
   @Wire
   protected Checkbox odbcCheckbox;

   /**
    * Here initialize some widgets/objects
    */
   @Override
   public void doAfterCompose(Window comp) throws Exception
   {
      super.doAfterCompose(comp);
      this.binder = new AnnotateDataBinder(comp);
      this.binder.loadAll();
   }


   @Listen("onClick = button#okButton")
   public void okEventHandler()
   {
      try
      {
         List<String> jobNames = new ArrayList<String>();
         if(browserServiceCheckbox.isChecked())
            jobNames.add(DISCOVER_JOB_BROWSER_SERVICE);
         if(odbcCheckbox.isChecked())
            jobNames.add(DISCOVER_JOB_ODBC);
   
         // With neither box ticked, nothing is started and no notice is shown, yet the window
         // still closes below.
         if(!jobNames.isEmpty())
         {
            SQLelementsInstanceFacade.startInstanceDiscoveryJob(jobNames);
            WebUtil.showSuccessBox("Messages.discover-instances-notification-message");
         }
   
      } catch (InstanceException e)
      {
         // The failure is logged under a message key and also shown to the user with the
         // exception's own message.
         logger.error(e, "Messages.exception-occurred-discovering-instances");
         WebUtil.showErrorBox(e, e.getMessage());
      }

      // This sits outside the try, so the window closes after both a start and a caught
      // InstanceException. Any other exception from the facade propagates and skips this line.
      getSelf().detach();
   }

   @Listen("onClick = button#cancelButton")
   public void closeEventHandler()
   {
      getSelf().setAttribute(OPERATION_CANCELLED, true);
      getSelf().detach();
   }
}
