/*
 * Static helpers shared by the ZK page composers, holding no state beyond constants. The
 * message-box helpers turn label keys into text through ELFunctions before calling ZK's Messagebox
 * or Clients. The look-up helpers walk the component tree down in document order or up towards the
 * root. The row helpers find the bean a data-bound row was rendered from. The refresh triggers
 * publish named events on application-scope queues and reach only pages that have already created
 * those queues.
 */
package com.ixleria.server.web;

import com.ixleria.common.rest.RestException;
import com.ixleria.core.instance.Instance;
import com.ixleria.core.instance.SelectedInstance;
import com.ixleria.core.tags.WeightedTag;
import com.ixleria.server.web.session.SessionUtil;
import com.ixleria.sqlelements.ui.components.CustomMessageBox;
import com.ixleria.sqlelements.ui.components.SaveUserPreferenceDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.DataBinder;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Window;

/**
 * Helpers the pages share: cookies, message boxes, component look-ups, data binding rows and
 * the refresh events the pages listen to.
 */
public class WebUtil {

    /**
     * Each queue is looked up at application scope without being created, so an event only goes
     * out once some page has created a queue under exactly this name.
     */
    public static final String INSTANCE_PROPERTIES_REFRESH_QUEUE = "instance-properties-refresh-event-queue";
    public static final String DASHBOARD_INSTANCE_REFRESH_QUEUE = "dashboard-instance-refresh-event-queue";
    public static final String TAG_REFRESH_QUEUE = "tag-refresh-event-queue";

    /**
     * Orders tags by name ignoring case, e.g. "alpha" before "Beta" before "gamma"; names must not
     * be null, because String.CASE_INSENSITIVE_ORDER throws on null.
     */
    public static final Comparator<WeightedTag> CORE_WEIGHTED_TAG_COMPARATOR = new Comparator<WeightedTag>() {
        @Override
        public int compare(WeightedTag tag1, WeightedTag tag2) {
            return String.CASE_INSENSITIVE_ORDER.compare(tag1.getName(), tag2.getName());
        }
    };

    /**
     * The same case-insensitive name order for monitored instances; names must not be null.
     */
    public static final Comparator<Instance> CORE_MONITORED_INSTANCE_COMPARATOR = new Comparator<Instance>() {
        @Override
        public int compare(Instance instance1, Instance instance2) {
            return String.CASE_INSENSITIVE_ORDER.compare(instance1.getName(), instance2.getName());
        }
    };

    /**
     * The same rule for selected instances, so both kinds of instance list sort alike.
     */
    public static final Comparator<SelectedInstance> CORE_SELECTED_INSTANCE_COMPARATOR = new Comparator<SelectedInstance>() {
        @Override
        public int compare(SelectedInstance instance1, SelectedInstance instance2) {
            return String.CASE_INSENSITIVE_ORDER.compare(instance1.getName(), instance2.getName());
        }
    };

    /**
     * Returns the first cookie whose name matches exactly, case included. It returns null when no
     * cookie matches, or when the request carries no cookies, in which case getCookies gives null.
     */
    public static Cookie getCookieByName(HttpServletRequest request, String name) {
        if (request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if (cookie.getName().equals(name)) {
                    return cookie;
                }
            }
        }
        return null;
    }

    /**
     * Scans every component on the desktop and returns the first match, or null if there is none;
     * id must not be null.
     */
    public static Component getComponentById(Desktop desktop, String id) {
        for (Component component : desktop.getComponents()) {
            if (id.equals(component.getId())) {
                return component;
            }
        }
        return null;
    }

    public static <T> List<T> getChildrenByClass(Component parent, Class<T> type) {
        return getChildrenByClass(parent, type, false);
    }

    /**
     * The search is depth-first and pre-order, and it goes on inside matching children too. So a
     * match is listed before the matches inside it, nested matches are all found, and the list
     * follows document order. A null parent gives an empty list.
     */
    public static <T> List<T> getChildrenByClass(Component parent, Class<T> type, boolean recursive) {
        List<T> found = new ArrayList<T>();
        if (parent != null) {
            for (Component child : parent.getChildren()) {
                if (type.isInstance(child)) {
                    found.add(type.cast(child));
                }
                if (recursive) {
                    found.addAll(getChildrenByClass(child, type, true));
                }
            }
        }
        return found;
    }

    /**
     * Because the search is recursive and pre-order, this is the first match in document order at
     * any depth, not only among direct children.
     */
    public static <T> T getFirstChildByClass(Component parent, Class<T> type) {
        List<T> found = getChildrenByClass(parent, type, true);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The walk starts at component itself, so a component of the type is returned as it is; null
     * when neither it nor any ancestor is of the type.
     */
    public static <T> T getParentByClass(Component component, Class<T> type) {
        for (Component parent = component; parent != null; parent = parent.getParent()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        return null;
    }

    /**
     * @return the bean of the data bound row (self="@{each=...}") that holds component
     */
    public static Object getRowBindingByComponent(Component component) {
        // A row the data binder rendered carries both its variable name and the map of template
        // beans. The nearest such component at or above component is taken, and the bean stored in
        // its map under that name is returned.
        for (Component row = component; row != null; row = row.getParent()) {
            Object varName = row.getAttribute(DataBinder.VARNAME);
            Object beans = row.getAttribute(DataBinder.TEMPLATEMAP);
            if (varName != null && beans instanceof Map) {
                return ((Map<?, ?>) beans).get(varName);
            }
        }
        return null;
    }

    public static Object getRowBindingData(Event event) {
        // A forwarded event's own target is the component it was forwarded to, which may lie
        // outside the row. The original event's target is the component the user acted on.
        Event origin = event instanceof ForwardEvent ? ((ForwardEvent) event).getOrigin() : event;
        return getRowBindingByComponent(origin.getTarget());
    }

    /**
     * @return the values (integers) of the checked check boxes under parent
     */
    public static List<Integer> getCheckedCheckboxesValues(Component parent) {
        List<Integer> values = new ArrayList<Integer>();
        // Every check box found at any depth must have a value whose text is an integer: a null
        // value fails at toString, and other text throws NumberFormatException.
        for (Checkbox checkbox : getChildrenByClass(parent, Checkbox.class, true)) {
            if (checkbox.isChecked()) {
                values.add(Integer.valueOf(checkbox.getValue().toString()));
            }
        }
        return values;
    }

    /**
     * Checks the check boxes under parent whose value is in values and unchecks the others.
     */
    public static void setCheckboxes(Component parent, List<Integer> values) {
        for (Checkbox checkbox : getChildrenByClass(parent, Checkbox.class, true)) {
            // Same precondition as above; membership uses Integer equality, so a box whose value
            // is "7" is checked when values holds 7.
            checkbox.setChecked(values.contains(Integer.valueOf(checkbox.getValue().toString())));
        }
    }

    public static void showErrorBox(String messageKey) {
        Messagebox.show(ELFunctions.getMessage(messageKey), ELFunctions.getLabel("Labels.error"), Messagebox.OK, Messagebox.ERROR);
    }

    public static void showErrorBox(String titleKey, String messageKey) {
        Messagebox.show(ELFunctions.getMessage(messageKey), ELFunctions.getLabel(titleKey), Messagebox.OK, Messagebox.ERROR);
    }

    /**
     * Shows the message of messageKey, followed by what the service answered when e holds it.
     */
    public static void showErrorBox(Throwable e, String messageKey, Object... params) {
        String message = ELFunctions.getMessageWithParams(messageKey, params);
        String detail = e == null ? null : RestException.getRootRestAPIMessage(e);
        // The service's answer is appended after a blank line only when there is one and it
        // differs from the message, so the same text is never shown twice. A null e shows the
        // message alone.
        if (detail != null && !detail.equals(message)) {
            message += "\n\n" + detail;
        }
        Messagebox.show(message, ELFunctions.getLabel("Labels.error"), Messagebox.OK, Messagebox.ERROR);
    }

    public static void showMessageListErrorBox(List<String> messageKeys, String titleKey) {
        StringBuilder message = new StringBuilder();
        for (String key : messageKeys) {
            // Each message ends with a newline and trim drops the last one; an empty key list
            // shows an empty message.
            message.append(ELFunctions.getMessage(key)).append('\n');
        }
        Messagebox.show(message.toString().trim(), ELFunctions.getLabel(titleKey), Messagebox.OK, Messagebox.ERROR);
    }

    /**
     * Shows a short notification that closes by itself.
     */
    public static void showSuccessBox(String messageKey) {
        Clients.showNotification(ELFunctions.getMessage(messageKey), "info", null, "middle_center", 3000);
    }

    /**
     * Shows a message box; the caller goes on when the user has closed it.
     */
    public static void showSuccessBoxThatStopsExecution(String messageKey) {
        Messagebox.show(ELFunctions.getMessage(messageKey), ELFunctions.getLabel("Labels.success"), Messagebox.OK, Messagebox.INFORMATION);
    }

    public static boolean showConfirmationBox(String messageKey, String titleKey) {
        // Gives true only when the user pressed Yes. The title key goes through getMessage, which
        // resolves the same text as getLabel.
        return Messagebox.show(ELFunctions.getMessage(messageKey), ELFunctions.getMessage(titleKey),
                Messagebox.YES | Messagebox.NO, Messagebox.QUESTION) == Messagebox.YES;
    }

    public static boolean showConfirmationBoxWithWarning(String messageKey, String titleKey) {
        return Messagebox.show(ELFunctions.getMessage(messageKey), ELFunctions.getMessage(titleKey),
                Messagebox.YES | Messagebox.NO, Messagebox.EXCLAMATION) == Messagebox.YES;
    }

    /**
     * Asks the user to confirm; title and message are already localized.
     */
    public static boolean showConfirmationBoxWithIcon(String title, String message, String icon, boolean doNotShowAgainSelected) {
        return Messagebox.show(message, title, Messagebox.YES | Messagebox.NO, icon) == Messagebox.YES;
    }

    /**
     * Asks the user to confirm, with a check box to stop asking; once the user has checked it
     * (kept as the user preference preferenceKey), the answer is yes without asking.
     */
    public static boolean showMessageBoxWithUserPreference(String messageKey, String titleKey, String preferenceKey) {
        // The preference is stored as text: a missing one reads as "false", and only "true" in any
        // letter case skips the dialog and answers yes.
        if (Boolean.parseBoolean(SessionUtil.getUserPreference(preferenceKey, "false"))) {
            return true;
        }
        Map<String, Object> args = new HashMap<String, Object>();
        args.put(SaveUserPreferenceDialog.PREF_KEY, preferenceKey);
        args.put(CustomMessageBox.MESSAGE, ELFunctions.getMessage(messageKey));
        args.put(CustomMessageBox.TITLE, ELFunctions.getMessage(titleKey));
        Window dialog = (Window) Executions.createComponents(SaveUserPreferenceDialog.URL, null, args);
        dialog.doModal();
        // The pressed button is read from the dialog's USER_RESPONSE attribute once doModal
        // returns. YES or OK count as consent; NO or no attribute count as refusal.
        Object response = dialog.getAttribute(CustomMessageBox.USER_RESPONSE);
        return response == CustomMessageBox.UserResponse.YES || response == CustomMessageBox.UserResponse.OK;
    }

    /**
     * Tells the pages that show instances (dashboard, instances, instance details) to load them again.
     */
    public static void triggerInstanceRefreshEvent() {
        publish(INSTANCE_PROPERTIES_REFRESH_QUEUE, "instance-properties-refresh-event");
        publish(DASHBOARD_INSTANCE_REFRESH_QUEUE, "dashboard-instance-refresh-event");
    }

    public static void triggerTagRefreshEvent() {
        publish(TAG_REFRESH_QUEUE, "tag-refresh-event");
    }

    private static void publish(String queueName, String eventName) {
        // The final false stops lookup from creating the queue; a null result means no page has
        // created it, and the event is dropped.
        EventQueue<Event> queue = EventQueues.lookup(queueName, EventQueues.APPLICATION, false);
        if (queue != null) {
            queue.publish(new Event(eventName, null, null));
        }
    }
}
