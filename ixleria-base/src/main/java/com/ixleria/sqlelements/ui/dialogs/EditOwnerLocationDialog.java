/*
 * Sets one owner or location on several instances at once through a modal ZK dialog. The static
 * launcher gathers the selected instances' owners or locations and prepopulates the combobox with
 * their shared value, or with an empty string when they differ. It then creates the page, takes
 * the composer back from the window attribute stored in doAfterCompose, and sets the title, mode
 * and ids before showing the window modally. Save sends the ids and chosen value to the facade,
 * triggers an instance refresh and closes.
 */
package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceViewInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;

import java.util.ArrayList;
import java.util.List;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class EditOwnerLocationDialog extends SelectorComposer<Window> {
    protected static final Logger logger = LoggerFactory.getLogger(EditOwnerLocationDialog.class);
    private static final long serialVersionUID = 1L;
    private static final String ZUL_URL = "/dialogs/editOwnerLocationDialog.zul";
    /**
     * Window attribute that links the composed window to this composer, so create() can return the
     * handler.
     */
    private static final String COMPOSER_OBJECT_KEY = "composer-object";
    @Wire
    private Window editOwnerLocationDialogWindow;
    @Wire
    private Label titleLabel;
    @Wire
    private Combobox ownerLocationCombobox;
    @Wire
    private Button saveButton;
    /**
     * Decides both which list fills the combobox and which field updateSqlInstances sends.
     */
    private boolean editOwner = true; //if true, edit owner, else, edit location
    /**
     * setInstanceIds keeps the caller's list reference rather than copying it.
     */
    private List<Integer> instanceIds = new ArrayList<Integer>();

    public EditOwnerLocationDialog() {
    }

    public boolean isEditOwner() {
        return editOwner;
    }

    /**
     * Reloads the combobox model, because doAfterCompose already filled it using the default owner
     * mode.
     */
    public void setEditOwner(boolean editOwner) {
        this.editOwner = editOwner;
        updateOwnerLocationCombobox();
    }

    public String getTitle() {
        return titleLabel.getValue();
    }

    public void setTitle(String title) {
        titleLabel.setValue(title);
    }

    public String getPrepopulatedOwnerLocation() {
        return ownerLocationCombobox.getValue();
    }

    public void setPrepopulatedOwnerLocation(String ownerLocation) {
        ownerLocationCombobox.setValue(ownerLocation);
    }

    public List<Integer> getInstanceIds() {
        return instanceIds;
    }

    public void setInstanceIds(List<Integer> instanceIds) {
        this.instanceIds = instanceIds;
    }

    @Override
    public void doAfterCompose(Window comp) throws Exception {
        super.doAfterCompose(comp);

        // Must be set during composition, because create() reads it straight after
        // createComponents returns.
        comp.setAttribute(COMPOSER_OBJECT_KEY, this);
        //reset the focus to first textbox
        ownerLocationCombobox.setFocus(true);
        updateOwnerLocationCombobox();
    }

    /**
     * Opens no dialog when selectedInstances is empty. instanceIds is passed through unchanged and
     * is not checked against the selection.
     */
    public static void launchEditOwnerOrLocationModalDialog(List<InstanceViewInstance> selectedInstances, List<Integer> instanceIds, boolean isEditOwner) {
        String ownerLocation = "";

        List<String> selectedOwnersLocations = getSelectedOwnersOrLocations(selectedInstances, isEditOwner);
        // Example: owners ["A","A"] give "A"; ["A","B"] or any null entry give "".
        if (!selectedOwnersLocations.isEmpty()) {
            ownerLocation = selectedOwnersLocations.get(0);
            for (String current : selectedOwnersLocations) {
                if (ownerLocation == null || current == null || !ownerLocation.equals(current)) {
                    ownerLocation = "";
                    break;
                }
            }
        } else {
            return;
        }

        // Must come before the setters, which write to wired widgets that exist only after
        // composition.
        EditOwnerLocationDialog editOwnerLocationDialog = create();
        String title = isEditOwner ? ELFunctions.getMessage("Labels.edit-owner") : ELFunctions.getMessage("Labels.edit-location");
        editOwnerLocationDialog.setTitle(title);
        editOwnerLocationDialog.setPrepopulatedOwnerLocation(ownerLocation);
        editOwnerLocationDialog.setEditOwner(isEditOwner);
        editOwnerLocationDialog.setInstanceIds(instanceIds);

        editOwnerLocationDialog.doModal();
    }

    private static EditOwnerLocationDialog create() {
        Component w = Executions.createComponents(ZUL_URL, null, null);
        EditOwnerLocationDialog handler = (EditOwnerLocationDialog) w.getAttribute(COMPOSER_OBJECT_KEY);
        return handler;
    }

    private static List<String> getSelectedOwnersOrLocations(List<InstanceViewInstance> instancesSelected, boolean isEditOwner) {
        List<String> ownerLocations = new ArrayList<>();
        for (InstanceViewInstance current : instancesSelected) {
            ownerLocations.add(isEditOwner ? current.getOwner() : current.getLocation());
        }

        return ownerLocations;
    }

    private void updateSqlInstances() {
        try {
            // Exactly one of owner or location is non-null, chosen by the current mode.
            String owner = isEditOwner() ? ownerLocationCombobox.getValue() : null;
            String location = isEditOwner() ? null : ownerLocationCombobox.getValue();
            SQLelementsInstanceFacade.updateSqlInstances(instanceIds, owner, location);
        } catch (InstanceException ex) {
            logger.error(ex, "Messages.exception-occurred-updating-multiple-instances");
            // The error is shown here, but the save handler still triggers the refresh and closes
            // the dialog afterwards.
            WebUtil.showErrorBox(ex, ex.getMessage());
        }
    }

    private void updateOwnerLocationCombobox() {
        if (isEditOwner()) {
            ownerLocationCombobox.setModel(new BindingListModelList<String>(SQLelementsInstanceFacade.getAllOwners(), false));
        } else {
            ownerLocationCombobox.setModel(new BindingListModelList<String>(SQLelementsInstanceFacade.getAllLocations(), false));
        }
    }

    private void doModal() {
        ((Window)getSelf()).doModal();
    }

    @Listen("onClick = #saveButton")
    public void saveEventHandler() {
        Clients.clearBusy();
        updateSqlInstances();
        // Runs whether or not the update succeeded, because updateSqlInstances handles its own
        // failure.
        WebUtil.triggerInstanceRefreshEvent();

        ((Window) getSelf()).detach();
    }

    @Listen("onClick = #cancelButton, #closeLink")
    public void closeEventHandler() {
        ((Window) getSelf()).detach();
    }

    /**
     * Enter on the combobox, button or window saves.
     */
    @Listen("onOK = #ownerLocationCombobox, #saveButton, #editOwnerLocationDialogWindow")
    public void onOK() {
        saveEventHandler();
    }

    /**
     * Escape closes without saving.
     */
    @Listen("onCancel = #ownerLocationCombobox, #saveButton, #cancelButton, #closeLink, #editOwnerLocationDialogWindow")
    public void onCancel() {
        closeEventHandler();
    }
}
