/*
 * Shows, read-only, the configuration entries of one SQL instance whose id and name arrive in the
 * creation arguments. doAfterCompose reads the arguments, fetches the entries, sorts them by
 * configuration name, wraps them in a list model and binds that model before loading. The close
 * button detaches the window.
 */
package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceConfiguration;
import com.ixleria.sqlelements.facade.InstanceConfigurationFacade;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

public class SqlInstanceConfigurationDialog extends ModalDialogTemplate {

	private static final long serialVersionUID = 1L;

	public static final String ZUL_URL = "/dialogs/sqlInstanceConfigurationDialog.zul";

	@Wire protected Label instanceNameLabel;
	@Wire protected Button closeButton;
	@Wire protected Grid configurationGrid;
	
	/**
	 * Default used when the caller omits instance_id; an id of 0 is still passed to the facade.
	 */
	protected int instance_id = 0;
	
	protected String instance_name = "";
	
	protected AnnotateDataBinder binder = null;
	
	public ListModelList<InstanceConfiguration> instanceConfigurationsModel = new BindingListModelList<InstanceConfiguration>(new ArrayList<InstanceConfiguration>(), false);

	@Override
	public void doAfterCompose(Window win) throws Exception {

		super.doAfterCompose(win);
		
		// The arguments map must be present; a missing key leaves the matching default in place.
		HashMap<String,Object> args = (HashMap<String,Object>) Executions.getCurrent().getArg();

		if (args.containsKey("instance_id")) {
			this.instance_id = (Integer) args.get("instance_id");
		}

		if (args.containsKey("instance_name")) {
			this.instance_name = (String) args.get("instance_name");
		}
		instanceNameLabel.setValue(this.instance_name);
		
		// Replaces the field's initial empty model, so the binder has to be created after this
		// line to see the loaded list.
		this.instanceConfigurationsModel =  new BindingListModelList<InstanceConfiguration>(getInstanceConfigurations(this.instance_id), false);
	
		binder = new AnnotateDataBinder(win);
		binder.bindBean("instanceConfigurationsModel", this.instanceConfigurationsModel);
		binder.loadAll();
		
		closeButton.setFocus(true);
	}
	
	@Listen("onClick = button#closeButton")
	public void cancelEventHandler() {
		((Window) getSelf()).detach();
	}

	/**
	 * On a load error the dialog is detached, but an empty list is still sorted and returned, so
	 * the caller carries on with no entries.
	 */
	@SuppressWarnings("unchecked")
	protected ArrayList<InstanceConfiguration> getInstanceConfigurations(int instance_id) {
		ArrayList<InstanceConfiguration> instance_configurations = new ArrayList<InstanceConfiguration>();
		try {
			instance_configurations.addAll(InstanceConfigurationFacade.getInstanceConfiguration(instance_id));
		} catch(Exception error) {
			WebUtil.showErrorBox(error, "Errors.failed-to-load-instance-configuration-information");
			((Window) getSelf()).detach();
		}
		Collections.sort(instance_configurations, InstanceConfigurationFacade.CONFIGURATION_NAME_COMPARATOR);
		return instance_configurations;
	}
}
