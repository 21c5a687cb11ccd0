/*
 * Edits one discovery domain entry in a modal window. The entry is either a fresh DomainSettings
 * or one passed in by the opener under the DOMAIN_SETTINGS argument. When an object is passed, its
 * fields fill the boxes and the title switches to an edit label, and that same object is later
 * updated in place. The add button validates, copies the boxes back into the settings, stores them
 * with a cancelled flag of false as window attributes, then detaches. The close button stores only
 * a cancelled flag of true.
 */
package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.DiscoveryConfiguration;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class AddDomainDialog extends ModalDialogTemplate
{

   private static final long serialVersionUID = 1L;
   // Window attribute names
   public static final String DOMAIN_SETTINGS = "domainSettings";
   /**
    * This is true after the cancel handler and false after a successful add, so the opener can
    * tell the two closes apart.
    */
   public static final String DOMAIN_SETTINGS_CANCELLED = "domainSettingsCancelled";

   public static final String ZUL = "/dialogs/addDomainDialog.zul";

   /**
    * This starts empty for the add case. In the edit case it is replaced by the passed object, so
    * the add handler changes the caller's own instance.
    */
   public DiscoveryConfiguration.DomainSettings domainSettings = new DiscoveryConfiguration.DomainSettings();

   protected AnnotateDataBinder binder = null;

   @Wire
   protected Label titleLabel;

   @Wire
   protected Button addButton;

   @Wire
   protected Textbox dnsNameTextBox;

   @Wire
   protected Textbox usernameTextBox;

   @Wire
   protected Textbox passwordTextBox;

   @Wire
   protected Textbox domainTextBox;

   @Wire
   protected Checkbox enabledCheckbox;

   @Override
   public void doAfterCompose(Window comp) throws Exception
   {
      super.doAfterCompose(comp);
      // These checks guard the cast below. An absent or wrongly typed argument leaves the dialog
      // in add mode with the empty settings object and the page's own title.
      if ((Executions.getCurrent().getArg().get(DOMAIN_SETTINGS) != null) &&
          (Executions.getCurrent().getArg().get(DOMAIN_SETTINGS) instanceof DiscoveryConfiguration.DomainSettings))
      {
         titleLabel.setValue(ELFunctions.getMessage("Labels.edit-domain"));
         this.domainSettings = (DiscoveryConfiguration.DomainSettings) Executions.getCurrent().getArg().get(DOMAIN_SETTINGS);
         usernameTextBox.setValue(this.domainSettings.getUserName());
         // The stored value from getEncryptedPassword is shown as is, and the add handler writes
         // the box text back through setEncryptedPassword unchanged.
         passwordTextBox.setValue(this.domainSettings.getEncryptedPassword());
         domainTextBox.setValue(this.domainSettings.getName());
         dnsNameTextBox.setValue(this.domainSettings.getDnsName());
         enabledCheckbox.setChecked(this.domainSettings.isEnabled());
      }
      // The binder is created after the boxes are filled, so loadAll runs on the final state.
      this.binder = new AnnotateDataBinder(comp);
      this.binder.loadAll();
   }

   @Listen("onClick = button#addButton")
   public void addEventHandler()
   {
      // validate throws WrongValueException on the first empty field. That stops the handler
      // before anything is copied, so the settings object and window attributes stay unchanged and
      // the message appears on that box.
      validate();
      this.domainSettings.setName(domainTextBox.getText());
      this.domainSettings.setDnsName(dnsNameTextBox.getText());
      this.domainSettings.setUserName(usernameTextBox.getText());
      this.domainSettings.setEncryptedPassword(passwordTextBox.getText());
      this.domainSettings.setEnabled(enabledCheckbox.isChecked());
      // The window attribute holds the same object that was passed in for an edit, now with the
      // new values.
      getSelf().setAttribute(DOMAIN_SETTINGS, this.domainSettings);
      getSelf().setAttribute(DOMAIN_SETTINGS_CANCELLED, false);
      getSelf().detach();
   }

   @Listen("onClick = button#closeCancelButton")
   public void closeEventHandler()
   {
      getSelf().setAttribute(DOMAIN_SETTINGS_CANCELLED, true);
      getSelf().detach();
   }

   /**
    * Internal validation method used to validate the dialog UI. If validation
    * fails, int validation will throw {@link WrongValueException}
    */
   protected void validate()
   {

      // Each check trims, so text of only spaces counts as empty. The checks run in the order
      // domain, user name, password, and only the first failure is reported. The DNS name is not
      // checked and may be empty.
      if (domainTextBox.getText().trim().isEmpty())
      {
         throw new WrongValueException(domainTextBox, ELFunctions.getMessage("Labels.domain-cannot-be-empty"));
      }
      if (usernameTextBox.getText().trim().isEmpty())
      {
         throw new WrongValueException(usernameTextBox, ELFunctions.getMessage("Labels.user-name-can-not-be-empty"));
      }
      if (passwordTextBox.getText().trim().isEmpty())
      {
         throw new WrongValueException(passwordTextBox, ELFunctions.getMessage("Labels.UI.password-can-not-be-empty"));
      }
   }

}
