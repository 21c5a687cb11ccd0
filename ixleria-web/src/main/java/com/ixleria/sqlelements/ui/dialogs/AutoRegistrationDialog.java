/*
 * Keeps the dialog's two radios in line with the product configuration's auto-register flag.
 * doAfterCompose must run first, because it checks one radio from the stored flag. Save sends the
 * checked state back through ProductConfigurationFacade, tells any application-wide sidebar queue,
 * and then closes the window. Cancel closes the window after marking it with OPERATION_CANCELLED,
 * an attribute that the save path never sets.
 */
package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.ProductConfiguration;
import com.ixleria.sqlelements.facade.ProductConfigurationFacade;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Window;

/**
 * Dialog of /dialogs/autoRegistrationDialog.zul: whether discovered instances are registered automatically.
 */
public class AutoRegistrationDialog extends ModalDialogTemplate {
    private static final long serialVersionUID = 1L;

    public static final String OPERATION_CANCELLED = "operationCancelled";

    @Wire
    protected Radio autoRegisterRadio;
    @Wire
    protected Radio manuallyRegisterRadio;

    @Override
    public void doAfterCompose(Window comp) throws Exception {
        super.doAfterCompose(comp);
        try {
            boolean autoRegister = ProductConfigurationFacade.getProductConfiguration().getAutoRegisterDiscoveredInstances();
            // Both radios are set, so one of them is checked. If the read fails, they keep the
            // state the page gave them.
            autoRegisterRadio.setChecked(autoRegister);
            manuallyRegisterRadio.setChecked(!autoRegister);
        } catch (InstanceException ex) {
            WebUtil.showErrorBox(ex, "Messages.exception-occurred-getting-product-configuration");
        }
    }

    @Listen("onClick = #saveButton")
    public void saveEventHandler() {
        // The new configuration gets only the auto-register flag, which is read from the radio.
        ProductConfiguration configuration = new ProductConfiguration();
        configuration.setAutoRegisterDiscoveredInstances(autoRegisterRadio.isChecked());
        try {
            ProductConfigurationFacade.setProductConfiguration(configuration);
        } catch (InstanceException ex) {
            WebUtil.showErrorBox(ex, "Messages.exception-occurred-setting-product-configuration");
            // On failure nothing is published and the window stays open, so the user can try again
            // or cancel.
            return;
        }
        // With autoCreate false, lookup returns null when no such queue exists in application
        // scope yet, so the event is skipped.
        EventQueue eq = EventQueues.lookup("dashboard-sidebar-event-queue", EventQueues.APPLICATION, false);
        if (eq != null) {
            eq.publish(new Event("onAutoRegistrationChanged", null, autoRegisterRadio.isChecked()));
        }
        getSelf().detach();
    }

    @Listen("onClick = #cancelButton")
    public void cancelEventHandler() {
        // The attribute is set before detach, so it is already on the window when the window
        // closes.
        getSelf().setAttribute(OPERATION_CANCELLED, true);
        getSelf().detach();
    }
}
