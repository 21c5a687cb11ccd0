/*
 * A yes/OK message box that can remember a user's checkbox choice under a preference key passed in
 * the execution arguments. doAfterCompose loads the stored value to preset the checkbox, and a
 * click on the checkbox arms saving. The yes and OK handlers write the checkbox state before
 * closing the dialog.
 */
package com.ixleria.sqlelements.ui.components;

import com.ixleria.server.web.session.SessionUtil;

import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Window;

public class SaveUserPreferenceDialog extends CustomMessageBox {
    private static final long serialVersionUID = -813178735321027915L;
    public static final String URL = "/components/saveUserPreferenceDialog.zul";
    public static final String PREF_KEY = "preferenceKey";

    @Wire protected Hlayout showSavePreference;

    @Wire protected Checkbox resetPreference;

    protected String preferenceKey;
    protected boolean savePreference = false;

    @Override
    public void doAfterCompose(Window comp) throws Exception {
        super.doAfterCompose(comp);

        Execution execution = Executions.getCurrent();

        String defaultValue = "false";

        // The key is taken only when it is a String; otherwise preferenceKey stays null.
        Object arg = execution.getArg().get(PREF_KEY);
        if(arg != null) {
            if (arg instanceof String) {
                this.preferenceKey = (String) arg;
            }
        }

        defaultValue = SessionUtil.getUserPreference(preferenceKey, defaultValue);

        // Boolean.parseBoolean maps anything but "true" (ignoring case) to false, so the "false"
        // default leaves the box unchecked.
        binder.bindBean("defaultChecked", Boolean.parseBoolean(defaultValue));
        binder.loadAll();
    }

    @Listen("onClick = #resetPreference")
    public void resetPreference() {
        // Without a key there is nowhere to store the choice, so saving stays off.
        if(preferenceKey == null || preferenceKey.isEmpty()) {
            return;
        }

        savePreference = true;
    }

    private void saveUserPreference() {
        // A user who never clicks the checkbox leaves the stored preference unchanged.
        if(!savePreference) {
            return;
        }

        SessionUtil.setCurrentUserPreference(preferenceKey, Boolean.toString(resetPreference.isChecked()));
    }

    @Override
    @Listen("onClick = #yesButton")
    public void onClickYesButton(Event event) {
        // The response attribute is set and the preference saved before detach, so both are done
        // by the time the window closes.
        getSelf().setAttribute("userResponse", UserResponse.YES);
        saveUserPreference();
        getSelf().detach();
    }

    @Override
    @Listen("onClick = #okButton")
    public void onClickOkButton(Event event) {
        getSelf().setAttribute("userResponse", UserResponse.OK);
        saveUserPreference();
        getSelf().detach();
    }
}
