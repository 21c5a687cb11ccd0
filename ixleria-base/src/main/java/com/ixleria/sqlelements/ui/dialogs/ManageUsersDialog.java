/*
 * Lists every user with an alert opt-in flag in a modal dialog and lets the admin add, edit and
 * remove users. UserListViewModel owns a multi-select list of UserViewModel rows. doAfterCompose
 * fills it once by joining users with their subscriptions on user id, then sorts it by username.
 * The add, edit and remove handlers either open the edit dialog or call the user facade, then
 * change the shared list and refresh the binder and the links. A shared flag makes any click
 * handler return at once while another one is still running.
 */
package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.common.rest.RestException;
import com.ixleria.core.facade.UserFacade;
import com.ixleria.core.user.User;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;
import com.ixleria.sqlelements.facade.UserAlertSubscription;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.event.ListDataListener;

public class ManageUsersDialog extends ModalDialogTemplate {
	private static final long serialVersionUID = 1L;

	public static final String ZUL_URL = "/dialogs/manageUsersDialog.zul";

	@Wire protected Grid usersGrid;
	@Wire protected A addLink;
	@Wire protected A editLink;
	@Wire protected A removeLink;
	
	/**
	 * Created in doAfterCompose; updateLinks and EditUser use it, so neither may run before
	 * compose has finished.
	 */
	protected AnnotateDataBinder binder = null;	
	
	public UserListViewModel usersModel;

	/**
	 * Set at the start of each link or row click handler and reset in its finally block, so a
	 * click that arrives before the previous handler finishes is ignored.
	 */
	private Boolean inOnClickEvent = false;
	
	public ManageUsersDialog() {
		super();
		usersModel = new UserListViewModel();
	}
	
	/**
	 * Row wrapper that pairs a user with its alert subscription; container links it to the list so
	 * that its selection state is read from and written to the list model.
	 */
	public class UserViewModel implements Cloneable {
		private User user;
		private UserAlertSubscription subscription;
		private UserListViewModel container;
		
		public UserViewModel(UserListViewModel container, User user, UserAlertSubscription subscription) {
			this.user = user;
			this.subscription = subscription;
			this.container = container;
		}
		
		/**
		 * Leaves container and subscription null, so the subscription getters need
		 * setSubscriptionData to be called first.
		 */
		public UserViewModel(User user) {
			this.user = user;
		}

		public User getBean() {
			return user;
		}
		
		public void setBean(User user) {
			this.user = user;
		}
		
		public UserAlertSubscription getSubscriptionData() {
			return subscription;
		}
		
		public void setSubscriptionData(UserAlertSubscription subscription) {
			this.subscription = subscription;
		}
		
		public String getEnabled() {
			return this.user.isEnabled() ? ELFunctions.getLabel("Labels.UI.yes") : ELFunctions.getLabel("Labels.UI.no");
		}

		public String getSubscribedToAlertsString() {
			return this.subscription.getOptIn() ? ELFunctions.getLabel("Labels.UI.yes") : ELFunctions.getLabel("Labels.UI.no");
		}
		
		public boolean getSubscribedToAlerts() {
			return this.subscription.getOptIn();
		}
		
		public void setSubscribedToAlerts(boolean optIn) {
			this.subscription.setOptIn(optIn);
		}
		
		/**
		 * Selection is stored in the list model, not in this object; without a container the row
		 * counts as unselected and setSelected does nothing.
		 */
		public boolean isSelected() {
			if (container == null) {
				return false;
			}
			return container.getUsers().isSelected(this);
		}
		
		public void setSelected(boolean selected) {
			if (container != null) {
				if (selected) {
					container.users.addToSelection(this);
				} else {
					container.users.removeFromSelection(this);
				}
			}
		}
		
		/**
		 * Two rows are equal when both usernames are non-null and match ignoring case, e.g.
		 * "Admin" and "admin"; the list's contains and selection lookups rely on this, and it is
		 * how a duplicate username is caught on add.
		 */
		@Override
		public boolean equals(Object object) {
			if (object == null || !(object instanceof UserViewModel)) {
				return false;
			}
			
			UserViewModel vm = (UserViewModel) object;
			if (vm.user == null || user == null) {
				return false;
			}
			
			String us1 = user.getUsername();
			String us2 = vm.user.getUsername();
			if (us1 == null || us2 == null) {
				return false;
			}

			return us1.equalsIgnoreCase(us2);
			
		}
		
		/**
		 * Builds a copy with a fresh User carrying only enabled, email, username, type and id,
		 * plus a clone of the subscription, so the edit dialog can change the copy while Cancel
		 * leaves the listed row as it was.
		 */
		@Override
		protected Object clone() throws CloneNotSupportedException { 
			User user = new User();
			user.setEnabled(this.user.isEnabled());
			user.setEmail(this.user.getEmail());
			user.setUsername(this.user.getUsername());
			user.setUserType(this.user.getUserType());
			user.setId(this.user.getId());

			UserAlertSubscription subscription = (UserAlertSubscription) this.subscription.clone();			
			
			UserViewModel viewModel = new UserViewModel(this.container, user, subscription);
			
			return viewModel;
		}
		 
	} 
	
	/**
	 * Holds the rows plus three flags that drive the view, edit and delete links; it listens to
	 * its own list so the flags follow the selection, and it also serves as the list's sort
	 * comparator.
	 */
	public class UserListViewModel implements ListDataListener, Comparator<UserViewModel> {
		private boolean canView; 
		private boolean canEdit;
		private boolean canDelete;
		private BindingListModelList<UserViewModel> users = new BindingListModelList<UserViewModel>(new ArrayList<>(), false, true);
	
		public UserListViewModel() {
			users.setMultiple(true);
			users.addListDataListener(this);
			this.canView = false;
			this.canEdit = false;
			this.canDelete = false;
		}
		
		public UserListViewModel(List<UserViewModel> users) {
			this();
			this.users.addAll(users);
		}

		public boolean contains(UserViewModel vm) {
			return this.users.contains(vm);
		}

		public UserViewModel add(User user, UserAlertSubscription subscription) {
			UserViewModel viewModel = new UserViewModel(this, user, subscription);
			this.users.add(viewModel);
			return viewModel;
		}
		
		/**
		 * Sorting after each single add keeps the list in username order; loadModel passes false
		 * here and sorts once after the bulk insert instead.
		 */
		public UserViewModel add(User user, UserAlertSubscription subscription, boolean isSortingNeeded) {
			UserViewModel viewModel = add(user, subscription);
			if (isSortingNeeded) {
				this.users.sort(this, true);
			}
			return viewModel;
		}
		
		public void clearSelections() {
			this.users.clearSelection();
		}
		
		public boolean isEditDisabled() {
			return !canEdit;
		}
		
		public boolean isViewDisabled() {
			return !canView;
		}
		
		public boolean isDeleteDisabled() {
			return !canDelete;
		}
		
		/**
		 * Only selection changes matter here. View and edit need exactly one selected row, delete
		 * needs at least one; e.g. with two rows selected, canView and canEdit become false and
		 * canDelete becomes true. A flag is flipped only when it differs from its target, which
		 * amounts to assigning the target.
		 */
		public void onChange(ListDataEvent ev) {
			if (ev.getType() == ListDataEvent.SELECTION_CHANGED) {
				int selectionCount = this.users.getSelection().size();
				if (this.canView != (selectionCount == 1)) {
					this.canView = !this.canView;
				}
				if (this.canEdit != (selectionCount == 1)) {
					this.canEdit = !this.canEdit;
				}
				if (this.canDelete != (selectionCount > 0)) {
					this.canDelete = !this.canDelete;
				}
			}
		}
		
		/**
		 * Indexes subscriptions by user id first, so each user is matched with one lookup; a user
		 * with none gets a new opted-out subscription for its id. If two subscriptions share an
		 * id, the later one wins. If a facade call throws, the rows added before it stay in the
		 * list.
		 */
		public void loadModel() throws RestException {
			HashMap<Integer, UserAlertSubscription> subscriptions = new HashMap<Integer, UserAlertSubscription>();

			for(UserAlertSubscription as : com.ixleria.sqlelements.facade.UserFacade.getUserAlertSubscriptions()) {
				subscriptions.put(as.getUserId(), as);
			}
			
			UserAlertSubscription subscription;
			for(User u: UserFacade.getUsers()) {
				subscription = subscriptions.get(u.getId());
				if (subscription == null) {
					subscription = new UserAlertSubscription(u.getId(), false);
				}
				this.add(u, subscription, false);
			}
			this.users.sort(this, true);
		}
		
		public ListModelList<UserViewModel> getUsers() {
			return this.users;
		}

		/**
		 * Orders by username ignoring case, with null usernames first; e.g. null, "alice", "Bob".
		 */
		@Override
		public int compare(UserViewModel vm1, UserViewModel vm2) {
			String us1 = vm1.user.getUsername(); 
			String us2 = vm2.user.getUsername();
			if (us1 == null) {
				if (us2 == null) {
					return 0;
				}
				return -1;
			} else if (us2 == null) {
				return 1;
			}
			return us1.compareToIgnoreCase(us2);
		}
	}
	
	@Override
	public void doAfterCompose(Window win) throws Exception {

		super.doAfterCompose(win);
		
		// Runs before the binder exists, so the rows are already in place when loadAll renders
		// them; if loading fails, the window is detached.
		loadModel();
		
		binder = new AnnotateDataBinder(win);
		binder.bindBean("usersModel", usersModel);
		binder.loadAll();

		// Focus goes to the add link when the list is empty, otherwise to the grid.
		if (usersModel.users.getSize() == 0) {
			addLink.setFocus(true);
		} else {
			usersGrid.setFocus(true);
		}
				
	}

	@Listen("onClick = #addLink")
	public void onClickAddLink() {
		if (inOnClickEvent) return;
		inOnClickEvent = true;
		try {

			HashMap<String,Object> args = new HashMap<String,Object>();
			args.put("operation", EditUserDialog.Operation.Add);
			// A null container means this row cannot be selected; a new row with a container is
			// built when the user is added to the list.
			UserViewModel user = new UserViewModel(null, new User(), new UserAlertSubscription());
			args.put("user", user);
			// The result is read from args right after doModal, so the edit dialog is expected to
			// put a Boolean "result" into this same map.
			Window dialog = (Window) Executions.createComponents("/dialogs/editUserDialog.zul", null, args);
			dialog.doModal();

			if (!args.containsKey("result")) { // Dialog had "Exit" button pressed
				return;
			}
			
			Boolean result = (Boolean) args.get("result");
			if (!result) { // Dialog had "Cancel" button pressed
				return;
			}

			// contains uses the case-insensitive username equality, so "Admin" is refused when
			// "admin" is already listed. The stored subscription is rebuilt from the dialog's user
			// id and opt-in, and clearSelections also refreshes the links.
			if (!this.usersModel.contains(user)) { //Prevent inserting user with duplicating username  
		
				// Insert the record from the dialog into the list
				this.usersModel.add(user.getBean(), new UserAlertSubscription(user.getBean().getId(), user.getSubscriptionData().getOptIn()), true);
				this.clearSelections();
	
			} else {
				WebUtil.showErrorBox("Messages.error-user-exists");
			}
	
			// Set focus to proper UI element
			usersGrid.setFocus(true);
		} finally {
			inOnClickEvent = false;
		}
	}

	@Listen("onClick = #selectedUser")
	public void onClickSelectedUser(Event ev) {
		if (inOnClickEvent) return;
		inOnClickEvent = true;
		try {

			UserViewModel vm = getUserViewModelFromRowComponentEvent(ev);
			
			if (vm != null) {
				HashMap<String,Object> args = new HashMap<String,Object>();
				args.put("operation", EditUserDialog.Operation.Edit);
				args.put("user", vm);
				Window dialog = (Window) Executions.createComponents("/dialogs/editUserDialog.zul", null, args);
				dialog.doModal();
			}
		} finally {
			inOnClickEvent = false;
		}
	}

	// Opens the edit dialog for the clicked row; always returns null
	private UserViewModel getUserViewModelFromRowComponentEvent(Event ev) {
		
		// The clicked component is expected to sit directly inside the grid row whose value is
		// that row's view model.
		Row row = (Row) ev.getTarget().getParent();
		UserViewModel vm = null;
		if (row != null && row.getValue() != null && row.getValue() instanceof UserViewModel) {
			EditUser((UserViewModel) row.getValue());
		}
		return vm;
	}
	
	@Listen("onClick = #editLink")
	public void onClickEditLink() {
		if (inOnClickEvent) return;
		inOnClickEvent = true;
		try {
			
			// Only the first selected row is edited; the edit link is enabled only when exactly
			// one row is selected.
			Object[] us = usersModel.getUsers().getSelection().toArray();
			if (us.length > 0){
				this.EditUser((UserViewModel)us[0]);
				// Set focus to proper UI element
				usersGrid.setFocus(true);
			}
		} finally {
			inOnClickEvent = false;
		}
	}

	/**
	 * Edits a clone and, on OK, copies the clone's user and subscription back into the listed row,
	 * then reloads all bindings; on Exit or Cancel the row is left as it was. If cloning throws,
	 * the original row is edited in place.
	 */
	private void EditUser(UserViewModel vm) {
		UserViewModel clonedVm;
		try {
			clonedVm = (UserViewModel) vm.clone();
		} catch (CloneNotSupportedException e) {
			clonedVm = vm;
		}
		
		HashMap<String,Object> args = new HashMap<String,Object>();
		args.put("operation", EditUserDialog.Operation.Edit);
		args.put("user", clonedVm);
		Window dialog = (Window) Executions.createComponents("/dialogs/editUserDialog.zul", null, args);
		dialog.doModal();
			
		if (!args.containsKey("result")) {
			// Dialog had "Exit" button pressed
			return;
		}
			
		Boolean result = (Boolean) args.get("result");
		if (!result) {
			// Dialog had "Cancel" button pressed
			return;
		}
		
		vm.setBean(clonedVm.getBean());
		vm.setSubscriptionData(clonedVm.getSubscriptionData());
		binder.loadAll();
		this.updateLinks();
	}

	@Listen("onClick = #removeLink")
	public void onClickRemoveLink() {
		if (inOnClickEvent) return;
		inOnClickEvent = true;
		try {

			//Get users set
			Set<UserViewModel> viewModels = usersModel.getUsers().getSelection();

			// Check for removing all active users
			if(usersModel.getUsers().size() == viewModels.size()) {
				// Removing every listed row is refused, e.g. 3 selected out of 3, so this handler
				// cannot empty the list.
				WebUtil.showErrorBox("Messages.error-all-user-remove");
				return;
			}

			// Check if there is only one user in the list
			if(usersModel.getUsers().size() == 1) {
				WebUtil.showErrorBox("Messages.error-last-user-remove");
				return;
			}

			//Use List to keep selected users
			ArrayList<User> users = new ArrayList<User>();

			boolean selfRemoval = false;

			//Read the username of the current session
			String currentUserName = SessionUtil.getCurrentUsername();	

			//Put all selected users to the List and check every user for user's self removal
			for (UserViewModel viewModel : viewModels) {

				User user = viewModel.getBean();

				String usernameToDelete = user.getUsername();

				//Check self removal
				int cmpValue = currentUserName.compareToIgnoreCase(usernameToDelete);
				// The loop stops at the first selected row whose username matches the session
				// username ignoring case, so selfRemoval keeps that match; users holds only the
				// rows checked before it.
				selfRemoval = (cmpValue == 0);
				if(selfRemoval) break; 

				//Put objects to the list
				users.add(user);
			}

			//Display warning
			if (selfRemoval) {
				WebUtil.showErrorBox("Messages.error-self-user-remove");
				return;
			}

			// Prompt the user to confirm deletion
			if (WebUtil.showConfirmationBox("Messages.users-delete-confirmation-message", "Messages.users-delete-confirmation-title")) {
				try {
					// Deletion happens on the server first, and the rows leave the list only if it
					// succeeds; on failure the error is shown and the whole dialog closes.
					UserFacade.deleteUsers(users); 
				} catch (Exception ex) {
					WebUtil.showErrorBox(ex, "Labels.administration-failed-delete-users");
					((Window) getSelf()).detach();
					return;
				}
				// Remove multiple users from the list
				usersModel.getUsers().removeAll(viewModels);
				this.updateLinks();
			}
		} finally {
			inOnClickEvent = false;
		}
	}

	@Listen("onClick = #closeButton")
	public void onClickCloseButton() {
		((Window) getSelf()).detach();
	}
	
	@Listen("onClick = #userCheckbox")
	public void onClickTagCheckBox(Event ev) {
		// Reloads the link bindings so their state follows the selection flags after a checkbox
		// toggle.
		this.updateLinks();
	}
	
	/**
	 * Re-reads only the three links from the binder, not the grid.
	 */
	public void updateLinks() {
		binder.loadComponent(addLink);
		binder.loadComponent(editLink);
		binder.loadComponent(removeLink);
	}
	
	public void clearSelections() {
		this.usersModel.clearSelections();
		this.updateLinks();
	}

	/**
	 * Any exception, not only a REST failure, shows the error and closes the dialog.
	 */
	private void loadModel() {
		try {
			usersModel.loadModel();
		} catch (Exception ex) {
			WebUtil.showErrorBox(ex, "Labels.failed-load-users");
			((Window) getSelf()).detach();
		}
	}
	
}
