/*
 * Shows the modal About window. Once the window is composed, it focuses the close button, binds
 * fixed version, build-date and vendor-site strings as named beans for the page's binding
 * expressions, and loads them. Clicking the close button removes the window.
 */
package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Button;
import org.zkoss.zul.Window;

public class AboutDialog extends ModalDialogTemplate
{

   public static final String ZUL_URL = "/dialogs/aboutDialog.zul";

   private final static long serialVersionUID = 1L;

   @Wire
   Button closeButton;

   protected AnnotateDataBinder binder;

   /**
    * Here initialize some widgets/objects
    */
   @Override
   public void doAfterCompose(Window comp) throws Exception
   {
      super.doAfterCompose(comp);
      closeButton.setFocus(true);

      // Each bindBean call comes before loadAll so that every named value is present when the
      // annotated components are filled.
      binder = new AnnotateDataBinder(getSelf());
      binder.bindBean("versionString", "1.2.0.467");
      binder.bindBean("buildDateString", "(2014/10/02 03:19)");
      binder.bindBean("vendorWebsiteString", "http://www.vendor.example");
      binder.bindBean("vendorWebsiteLabel", ELFunctions.getLabel("Labels.visit") + " " + "http://www.vendor.example");
      binder.loadAll();

   }

   @Listen("onClick = #closeButton")
   public void closeEventHandler()
   {
      // Detaching ends the modal window and sets no result attribute for the opener.
      getSelf().detach();
   }

}
