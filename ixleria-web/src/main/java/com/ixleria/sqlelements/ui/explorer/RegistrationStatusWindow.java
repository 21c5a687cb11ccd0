/*
 * ZK controller for a modal window that lists server names with a status message and a colour per
 * row. doAfterCompose reads its settings from the execution argument map, which getSettingsMap
 * builds, and loads them into a key-sorted grid model. When credential testing is requested it
 * starts an InstanceStatusThread. Rows are then rewritten from onReturnStatusUpdated events that
 * carry SQLInstanceConnectionStatus data, and onProcessingDone switches the buttons. Remove
 * Selected drops the checked rows and collects their keys, and OK stores those keys on the window
 * as an attribute before detaching it.
 */
package com.ixleria.sqlelements.ui.explorer;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.rest.SQLInstanceConnectionStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

/**
 * Controller for the registration status window.
 *
 */
public class RegistrationStatusWindow extends SelectorComposer<Window> {

    private static final long serialVersionUID = 1L;

    public static final String URL = "/explorer/registration-status-window.zul";

    /**
     * The same keys are written by getSettingsMap and read back by doAfterCompose, so a rename
     * must change both sides.
     */
    public static final String MESSAGE_MAP = "messageMap";
    public static final String TITLE_MESSAGE = "titleMessage";
    public static final String TEST_CREDENTIALS = "testCredentials";
    public static final String REMOVE_SELETCED = "removeSelected";
    /**
     * Name of the window attribute that onClickOkButton sets to the list of removed server names.
     */
    public static final String SELECTED_SERVER_NAMES = "selectedServerNames";

    public static final String INSTANCE_TEMPLATE = "instanceTemplate";

    @Wire
    public Grid statusGrid;
    @Wire
    protected Button okButton;
    @Wire
    protected Button cancelButton;
    @Wire
    protected Button removeSelectedButton;

    public static final String REGISTRATION_TEST_EVENT_QUEUE = "registration-test-event-queue";
    protected SQLelementsInstance sqlElementsInstance = new SQLelementsInstance();

    protected InstanceStatusThread bgThread;
    /**
     * Filled with the message map keys in doAfterCompose; run() builds its own local key list from
     * the model instead.
     */
    protected LinkedList<String> values = new LinkedList<String>();

    public boolean testCredentials = false;

    public boolean removeSelected = false;

    /**
     * Grows on each Remove Selected click and is handed to the caller only when OK is pressed.
     */
    protected List<String> selectedServerNames = new ArrayList<String>();

    protected AnnotateDataBinder binder;

    protected ListModelList<RegistrationStatusWrapper> registrationStatusModel = new BindingListModelList<>(new ArrayList<RegistrationStatusWrapper>(), false);

    protected String titleMessage;

    /**
     * Orders rows by key, ignoring case, so "alpha", "Beta" and "gamma" sort in that order rather
     * than capitals first. A null key lowercases to null, and CompareToBuilder puts null first.
     */
    public static final Comparator<RegistrationStatusWrapper> REGISTRATION_STATUS_NAME_ASC_COMPARATOR = new Comparator<RegistrationStatusWrapper>() {
        @Override
        public int compare(RegistrationStatusWrapper o1, RegistrationStatusWrapper o2) {
            return new CompareToBuilder()
                    .append(StringUtils.lowerCase(o1.getKey()), StringUtils.lowerCase(o2.getKey()))
                    .toComparison();
        }
    };

    @Override
    public void doAfterCompose(Window comp) throws Exception {
        super.doAfterCompose(comp);

        // The binder must exist before the beans are bound further down and before run() calls
        // loadAll.
        this.binder = new AnnotateDataBinder(comp);

        values.clear();
        this.registrationStatusModel.clear();

        Execution execution = Executions.getCurrent();

        // A missing or non-Map argument leaves the grid empty. The cast goes through HashMap, so
        // the map passed in must be a HashMap.
        if (execution.getArg().get(MESSAGE_MAP) != null && execution.getArg().get(MESSAGE_MAP) instanceof Map) {

            Map<String, String> messageMap = (Map<String, String>) ((HashMap) execution.getArg().get(MESSAGE_MAP));

            for (Map.Entry<String, String> entry : messageMap.entrySet()) {
                // The two-argument constructor gives each initial row the UNKNOWN style, which
                // means no colour until a test result arrives.
                this.registrationStatusModel.add(new RegistrationStatusWrapper(entry.getKey(), entry.getValue()));
                values.add(entry.getKey());
            }

        }

        // Each optional argument is applied only if present with the expected type; otherwise the
        // field default stays.
        if (execution.getArg().get(TITLE_MESSAGE) != null && execution.getArg().get(TITLE_MESSAGE) instanceof String) {
            this.titleMessage = (String)execution.getArg().get(TITLE_MESSAGE);
        }

        if (execution.getArg().get(TEST_CREDENTIALS) != null && execution.getArg().get(TEST_CREDENTIALS) instanceof Boolean) {
            testCredentials = (Boolean)execution.getArg().get(TEST_CREDENTIALS);
        }
        if (execution.getArg().get(REMOVE_SELETCED) != null && execution.getArg().get(REMOVE_SELETCED) instanceof Boolean) {
            removeSelected = (Boolean)execution.getArg().get(REMOVE_SELETCED);
        }

        if (execution.getArg().get(INSTANCE_TEMPLATE) != null && execution.getArg().get(INSTANCE_TEMPLATE) instanceof SQLelementsInstance) {
            sqlElementsInstance = (SQLelementsInstance)execution.getArg().get(INSTANCE_TEMPLATE);
        }

        // The sort happens once, before binding. Later updates change rows in place, so the
        // alphabetical order holds.
        Collections.sort(this.registrationStatusModel, REGISTRATION_STATUS_NAME_ASC_COMPARATOR);
        binder.bindBean("registrationStatusModel", this.registrationStatusModel);
        binder.bindBean("titleMessage", titleMessage);
        binder.bindBean("removeSelected", removeSelected);
        binder.loadAll();

        // Without testCredentials no thread starts, and the buttons stay as the page declares
        // them.
        if (testCredentials) {
            run();
        }
    }

    /**
     * Switches the buttons into processing mode, then snapshots the keys currently in the model.
     * The thread gets that list, this window as its target, and the instance template taken from
     * the arguments. The thread is kept in bgThread so Cancel can stop it.
     */
    public void run() {
        onProcessingStart();
        LinkedList<String> values = new LinkedList<>();
        for (RegistrationStatusWrapper wrapper : registrationStatusModel) {values.add(wrapper.getKey());}
        bgThread = new InstanceStatusThread(getSelf(), values);
        bgThread.setSqlElementsInstance(sqlElementsInstance);
        bgThread.start();
    }

    @Listen("onReturnStatusUpdated = #registrationStatusWindow")
    public void onReturnStatusUpdated(Event event) {
        // Events with no data, or with data of another type, are ignored.
        if (event == null || event.getData() == null || !(event.getData() instanceof SQLInstanceConnectionStatus)) {
            return;
        }

        SQLInstanceConnectionStatus registrationStatus = (SQLInstanceConnectionStatus)event.getData();
        updateList(registrationStatus.getSqlServerName(), registrationStatus.getErrorMsg());
    }

    /**
     * Builds a probe wrapper whose equality depends only on the key. indexOf therefore finds the
     * existing row with the same server name, and its text and colour are copied over in place, so
     * the row keeps its selected flag. A null or empty error means success, shown in green; for
     * example, error "Login failed" for SRV1 turns row SRV1 red with that text. Server names not
     * in the model are ignored.
     */
    public void updateList(String serverName, String errorMsg) {
        RegistrationStatusWrapper wrapper;

        if (errorMsg != null && !errorMsg.isEmpty()) {
            wrapper = new RegistrationStatusWrapper(serverName, errorMsg, StatusStyle.RED);
        } else {
            wrapper = new RegistrationStatusWrapper(serverName, ELFunctions.getLabel("Messages.success"), StatusStyle.GREEN);
        }

        if (registrationStatusModel != null && !registrationStatusModel.getInnerList().isEmpty()) {
            if (registrationStatusModel.getInnerList().indexOf(wrapper) != -1) {
                registrationStatusModel.get(registrationStatusModel.getInnerList().indexOf(wrapper)).setValue(wrapper.getValue());
                registrationStatusModel.get(registrationStatusModel.getInnerList().indexOf(wrapper)).setColorStyle(wrapper.getColorStyle());
                // Only the grid is reloaded, not the whole window.
                binder.loadComponent(statusGrid);
            }
            }
        }

    @Listen("onProcessingDone = #registrationStatusWindow")
    public void onProcessingDone(Event event) {
        onProcessingDone();
    }

    /**
     * The remove button appears only when the caller asked for removal support.
     */
    public void onProcessingDone() {

        okButton.setVisible(true);
        cancelButton.setVisible(false);
        removeSelectedButton.setVisible(removeSelected);
        binder.loadAll();
    }

    public void onProcessingStart() {

        okButton.setVisible(false);
        cancelButton.setVisible(true);
        binder.loadAll();
    }

    @Listen("onClick = #okButton")
    public void onClickOkButton(Event event) {

        // pass the list of selected entry names to the caller page
        getSelf().setAttribute(SELECTED_SERVER_NAMES, selectedServerNames);

        getSelf().detach();
    }

    @Listen("onClick = #cancelButton")
    public void onClickCancelButton(Event event) {

        // Stops the thread started by run() before the window closes.
        bgThread.cancel();
        getSelf().detach();
    }

    public boolean getTestCredentials() {
        return testCredentials;
    }

    /**
     * Removes selected items from the list.
     */
    @Listen("onClick = #removeSelectedButton")
    public void onClickRemoveSelectedButton(Event event) {
        // Rows are split in one pass: checked rows add their key to selectedServerNames and
        // disappear, and unchecked rows are copied into a fresh list with key, text and colour
        // kept.
        ListModelList<RegistrationStatusWrapper> modelList = new BindingListModelList<>(new ArrayList<RegistrationStatusWrapper>(), false);

        for (RegistrationStatusWrapper wrapper : registrationStatusModel.getInnerList()) {
            if (wrapper.isSelected()) {
                selectedServerNames.add(wrapper.getKey());
            } else {
                modelList.add(new RegistrationStatusWrapper(wrapper.getKey(), wrapper.getValue(), wrapper.getColorStyle()));
            }
        }

        // The existing model is refilled rather than replaced, so the grid's model object stays
        // the same.
        registrationStatusModel.clear();
        registrationStatusModel.addAll(modelList);
        binder.bindBean("registrationStatusModel", registrationStatusModel);
        // This message is shown once every row has been removed.
        statusGrid.setEmptyMessage(ELFunctions.getLabel("Labels.no-instances-added"));
        binder.loadComponent(statusGrid);
    }

    /**
     * Generates settings.
     */
    public static Map<String, Object> getSettingsMap(Map<String, String> messageMap, String titleMessage, boolean testCredentials, boolean removeSelected, SQLelementsInstance sqlElementsInstance) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(MESSAGE_MAP, messageMap);
        map.put(TITLE_MESSAGE, ELFunctions.getLabel(titleMessage));
        map.put(TEST_CREDENTIALS, testCredentials);
        map.put(REMOVE_SELETCED, removeSelected);
        map.put(INSTANCE_TEMPLATE, sqlElementsInstance);
        return map;
    }

    /**
     * Class for storing list items.
     */
    public class RegistrationStatusWrapper {

        protected boolean selected = false;

        protected String key;
        protected String value;

        protected StatusStyle colorStyle = StatusStyle.UNKNOWN;

        public RegistrationStatusWrapper(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public RegistrationStatusWrapper(String key, String value, StatusStyle colorStyle) {
            this.key = key;
            this.value = value;
            this.colorStyle = colorStyle;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public StatusStyle getColorStyle() {
            return colorStyle;
        }

        public void setColorStyle(StatusStyle colorStyle) {
            this.colorStyle = colorStyle;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * The hash uses only the key, which keeps it consistent with equals.
         */
        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 31). // two prime numbers
                    append(key).
                    toHashCode();
        }

        /**
         * Two rows are equal when they have the same key and exact class, whatever their text,
         * colour or selection; updateList relies on this.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj.getClass() != getClass()) {
                return false;
            }

            RegistrationStatusWrapper rhs = (RegistrationStatusWrapper) obj;
            return new EqualsBuilder().append(key, rhs.getKey()).isEquals();
        }
    }

    /** Enumerates label colors. */
    public enum StatusStyle {
        RED("color:red"),
        GREEN("color:green"),
        UNKNOWN("");

        protected String style;

        StatusStyle(String propertyName) {
            this.style = propertyName;
        }

        public String getStyle() {
            return this.style;
        }
    }
}
