/*
 * Drives a ZK modal dialog for editing network discovery settings, loading the configuration and
 * domain list from DiscoveryConfigurationFacade when the dialog is composed and binding list
 * models through an AnnotateDataBinder. IP range and domain add, edit and remove actions open
 * child dialogs modally, send each change to the facade at once, and change the bound list models
 * only after the facade call returns without error. The two schedule comboboxes are filled from
 * the cached configuration when they render. The save button validates the form, writes every
 * differing control value into that cached configuration, and sends it back only if something
 * changed. The binder is created in doAfterCompose before updateRunScanLinks first runs, and that
 * helper depends on it.
 */
package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.common.rest.RestException;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.FrequencyUtil;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;
import com.ixleria.sqlelements.facade.DiscoveryConfiguration;
import com.ixleria.sqlelements.facade.DiscoveryConfiguration.DomainSettings;
import com.ixleria.sqlelements.facade.DiscoveryConfiguration.FrequencyType;
import com.ixleria.sqlelements.facade.DiscoveryConfigurationFacade;
import com.ixleria.sqlelements.facade.DiscoveryIPRange;
import com.ixleria.sqlelements.facade.DiscoveryJobSchedule;
import com.ixleria.sqlelements.facade.DiscoveryJobSchedule.DaysOfWeek;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.ListModelMap;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Keeps one DiscoveryConfiguration as the working copy for the probe flags, ports and both job
 * schedules, while IP ranges and domains are persisted item by item from the click handlers.
 */
public class ManageDiscoveryOptionsDialog extends ModalDialogTemplate {

    protected static final Logger logger = LoggerFactory.getLogger(ManageDiscoveryOptionsDialog.class);

    public static final String ZUL_URL = "/dialogs/manageDiscoveryOptionsDialog.zul"; //$NON-NLS-1$

    private static final long serialVersionUID = 1L;
    /**
     * Used both to join ports for display and to split the textbox text when parsing, so the two
     * directions always agree on the separator.
     */
    public static final String PORTS_SPLIT_ARG = ","; //$NON-NLS-1$

    /**
     * Passed to addIPRangesDialog as "currentOperation" so the child dialog knows whether it is
     * creating a range or editing the one passed as "ipRange".
     */
    public enum Operation {
        Add, Edit, Unknown
    }

    /**
     * Set while a scan-now request is running and reset in a finally block; both run links share
     * it, so a click on either link is ignored until the current request returns.
     */
    private Boolean inOnClickEvent = false;

    @Wire protected Combobox browserScanFreqTypeCombobox;
    @Wire protected Combobox computerScanFreqTypeCombobox;

    /**
     * Components ending in 1 belong to the browser scan schedule and those ending in 2 to the
     * computer scan schedule; loadJobSchedule and updatedJobSchedule choose one set by their
     * isBrowser flag.
     */
    @Wire protected Combobox hoursOfDay1Combobox;
    @Wire protected Combobox hoursOfDay2Combobox;

    @Wire protected Hbox hoursOfDay1Box;
    @Wire protected Hbox hoursOfDay2Box;

    @Wire protected Hbox daysOfWeek1Box;
    @Wire protected Hbox daysOfWeek2Box;

    @Wire protected Row daysOfWeek1Row;
    @Wire protected Row daysOfWeek2Row;

    @Wire protected A addLink;
    @Wire protected A addDomainLink;
    @Wire protected A editLink;
    @Wire protected A editDomainLink;
    @Wire protected A removeLink;
    @Wire protected A removeDomainLink;
    @Wire protected A runIPScanNowLink;
    @Wire protected A runDomainScanNowLink;

    @Wire protected Listbox ipAddressRangesListbox;
    @Wire protected Listbox domainNamesListbox;
    
    @Wire protected Checkbox sqlServerResolutionCheckbox;
    @Wire protected Checkbox tcpProbeCheckbox;
    @Wire protected Checkbox serviceCtrlManagerCheckbox;
    @Wire protected Checkbox winRegistryCheckbox;
    @Wire protected Checkbox wmiCheckbox;
    
    @Wire protected Textbox portsTextbox;

    /**
     * Each frequency combobox gets its own model instance. loadJobSchedule selects items by
     * FrequencyType ordinal, so the list order from getFrequencyTypes must match the enum's
     * ordinal order.
     */
    public ListModelList<FrequencyType> browserScanFreqTypesModel = new BindingListModelList<FrequencyType>(FrequencyType
            .getFrequencyTypes(), false);

    public ListModelList<FrequencyType> computerScanFreqTypesModel = new BindingListModelList<FrequencyType>(FrequencyType
            .getFrequencyTypes(), false);

    /**
     * Stays null until loadIPAddressRanges runs in doAfterCompose; setMultiple and the binder both
     * need it filled first.
     */
    public ListModelList<DiscoveryIPRange> ipRangesModel = null;

    /**
     * Starts empty and is filled by loadDomains from a separate facade call, not from the
     * configuration object.
     */
    public ListModelList<DomainSettings> domainSettingsModel = new BindingListModelList<DomainSettings>(new ArrayList<DomainSettings>(), false);

    /**
     * The code treats item index n of the hours combobox as hour n of the day, both when selecting
     * the stored hour and when reading it back into the schedule.
     */
    public ListModelMap<Integer, String> hoursOfDayModelMap1 = new ListModelMap<Integer, String>(
            FrequencyUtil.getHoursOfDayMap(), false);

    public ListModelMap<Integer, String> hoursOfDayModelMap2 = new ListModelMap<Integer, String>(
            FrequencyUtil.getHoursOfDayMap(), false);
    
    /**
     * Replaced by the fetched configuration in doAfterCompose; isConfigurationUpdated later writes
     * changed control values into it, and save sends the whole object.
     */
    private DiscoveryConfiguration config = new DiscoveryConfiguration();

    /**
     * Created in doAfterCompose after the models are filled; updateRunScanLinks calls it directly,
     * so it must not run before this is set.
     */
    protected AnnotateDataBinder binder = null;
    
    @Override
    public void doAfterCompose(Window comp) throws Exception {

        super.doAfterCompose(comp);

        // If the configuration cannot be fetched, an error box is shown, the dialog is detached
        // and nothing else is loaded or bound.
        try {
            config = DiscoveryConfigurationFacade.getDiscoveryConfiguration();
        } catch (RestException e) {
            WebUtil.showErrorBox(e, "Messages.exception-occurred-getting-discovery-configuration");
            ((Window) getSelf()).detach();
            return;
        }

        // fill list model with data from the configuration
        loadIPAddressRanges();
        loadDomains();
        // load values of various checkboxes and textbox
        loadValuesOnDialog();

        // Built only after the models and controls are filled, so that loadAll pushes the fetched
        // data into the bound components.
        binder = new AnnotateDataBinder(comp);

        // Allows several rows to be selected at once; the remove handlers delete every selected
        // row in a single facade call.
        ipRangesModel.setMultiple(true);
        domainSettingsModel.setMultiple(true);

        binder.bindBean("browserScanFreqTypesModel", browserScanFreqTypesModel);
        binder.bindBean("computerScanFreqTypesModel", computerScanFreqTypesModel);
        binder.bindBean("domainSettingsModel", domainSettingsModel);
        binder.bindBean("ipRangesModel", ipRangesModel);
        binder.bindBean("hoursOfDayModelMap1", hoursOfDayModelMap1);
        binder.bindBean("hoursOfDayModelMap2", hoursOfDayModelMap2);
        binder.loadAll();
        
        //set enabled/disabled of run scan now links
        updateRunScanLinks();
    }

    /**
     * Wraps the IP ranges of the already fetched configuration in a new bound model, replacing any
     * earlier model.
     */
    protected void loadIPAddressRanges() {
        ipRangesModel = new BindingListModelList<DiscoveryIPRange>(this.config.getIpRanges(), false);
    }

    /**
     * Appends to the existing model, so calling it twice would list each domain twice. A fetch
     * failure shows an error and detaches the dialog.
     */
    protected void loadDomains() {

        try {
            domainSettingsModel.addAll(DiscoveryConfigurationFacade.getDomainSettings());
        } catch (RestException e) {
            WebUtil.showErrorBox(e, "Messages.exception-occured-getting-discovery-domains");
            ((Window) getSelf()).detach();
            return;
        }
    }

    /**
    * Loads the various values like checkboxes on dialog from configuration object
    */
    protected void loadValuesOnDialog() {
        sqlServerResolutionCheckbox.setChecked(this.config.isUdpProbeEnabled());
        tcpProbeCheckbox.setChecked(this.config.isTcpProbeEnabled());
        serviceCtrlManagerCheckbox.setChecked(this.config.isScmProbeEnabled());
        winRegistryCheckbox.setChecked(this.config.isRegistryProbeEnabled());
        wmiCheckbox.setChecked(this.config.isWmiProbeEnabled());
        // A port list such as [1433, 1434] appears in the textbox as "1433,1434".
        portsTextbox.setValue(getCommaSeparatedPortsString(this.config.getPorts()));
    }

    /**
     * converts list of ports into comma separated string
     * @param ports list of ports
     * @return comma separated string of ports
     */
    protected String getCommaSeparatedPortsString(List<Integer> ports) {
        // itemsLeft counts down so the separator goes after every port except the last: for [1433,
        // 2433] a comma follows 1433 (1 left) but not 2433 (0 left), giving "1433,2433". An empty
        // list gives "".
        StringBuilder sbPorts = new StringBuilder();
        int itemsLeft = ports.size();
        for (Integer port : ports) {
            sbPorts.append(port);
            if (--itemsLeft != 0) {
                sbPorts.append(PORTS_SPLIT_ARG);
            }
        }
        return sbPorts.toString();
    }

    /**
     * converts comma separated string to List of Integers, each integer represents a TCP port
     * @param portsStr comma separated string
     * @return List<Integer>
     */
    protected List<Integer> getTcpPortsList(String portsStr) {
        // Each comma-separated piece is trimmed before parsing, so " 1433 , 1434" gives [1433,
        // 1434]. A piece that is not an integer, including an empty piece from "1433,,1434",
        // becomes a WrongValueException attached to portsTextbox. String.split drops trailing
        // empty pieces, so "1433," parses to [1433]. Ranges are not checked here; validate does
        // that, and duplicates are kept.
        List<Integer> portsList = new ArrayList<>();

        try {
            for (String port : Arrays.asList(portsStr.split(PORTS_SPLIT_ARG))) {
                portsList.add(Integer.valueOf(port.trim()));
            }
        } catch (NumberFormatException ex) {
            throw new WrongValueException(portsTextbox, ELFunctions.getMessage("Messages.specify-comma-separated-list-of-valid-ports")); //$NON-NLS-1$
        }

        return portsList;
    }
    
    /**
     * Copies the browser job schedule into the controls ending in 1.
     */
    protected void loadBrowserScanJobSchedule() {
        loadJobSchedule(this.config.getBrowserJobSchedule(), true);
    }

    /**
     * Copies the network job schedule into the controls ending in 2.
     */
    protected void loadComputerScanJobSchedule() {
        loadJobSchedule(this.config.getNetworkJobSchedule(), false);
    }

    /**
     * loads a job schedule on UI
     * @param js DiscoveryJobSchedule 
     * @param isBrowser true if it is for Browser otherwise it is for Computer
     */
    private void loadJobSchedule(DiscoveryJobSchedule js, boolean isBrowser) {
        Combobox combo;
        Combobox hours;
        Row daysOfWeek;
        if (isBrowser) {
            combo = this.browserScanFreqTypeCombobox;
            hours = this.hoursOfDay1Combobox;
            daysOfWeek = this.daysOfWeek1Row;

        } else {
            combo = this.computerScanFreqTypeCombobox;
            hours = this.hoursOfDay2Combobox;
            daysOfWeek = this.daysOfWeek2Row;
        }

        // The days mask decides the frequency. None means OFF and leaves the hour untouched. All
        // means DAILY. Any other mask means WEEKLY, with the matching day checkboxes ticked. The
        // combobox index is the FrequencyType ordinal.
        if (js.getDays() != DaysOfWeek.None.value()) {
            // set hour in Hours ComboBox
            hours.setSelectedIndex(js.getHourOfDay());
            if (js.getDays() == DaysOfWeek.All.value()) {
                // set the combo
                combo.setSelectedIndex(FrequencyType.DAILY.ordinal());
            } else {
                combo.setSelectedIndex(FrequencyType.WEEKLY.ordinal());

                List<Integer> days = new ArrayList<Integer>();
                days.addAll(this.getDays(js.getDays()));
                // The values handed over are DaysOfWeek bit values; updatedJobSchedule ORs the
                // checked checkbox values back into a mask, so the checkboxes in the row are
                // expected to carry those same values.
                WebUtil.setCheckboxes(daysOfWeek, days);

            }
        } else {
            // Off
            combo.setSelectedIndex(FrequencyType.OFF.ordinal());
        }
    }

    /**
     * converts a bit mask to the values of the DaysOfWeek it contains
     * @param number bit mask of days
     * @return List<Integer>
     */
    private List<Integer> getDays(int number) {
        // Every DaysOfWeek constant is tested, None and All included, and the value of each
        // constant whose bits are all present in the mask is kept. For a constant with value 2, a
        // mask of 6 gives 6 & 2 = 2, so it is listed; a mask of 5 gives 0, so it is skipped.
        List<Integer> days = new ArrayList<Integer>();
        for (DaysOfWeek dayOfWeek : DaysOfWeek.values()) {
            if ((number & dayOfWeek.value()) == dayOfWeek.value()) {
                days.add(Integer.valueOf(dayOfWeek.value()));
            }
        }
        return days;
    }

    /**
     * get updated browserJobSchedule
     * @return DiscoveryJobSchedule
     * 
     */
    protected DiscoveryJobSchedule updatedBrowserScanJobSchedule() {
        return updatedJobSchedule(true, this.config.getBrowserJobSchedule());
    }

    /**
     * get updated computerJobSchedule
     * @return DiscoveryJobSchedule
     * 
     */
    protected DiscoveryJobSchedule updatedComputerScanJobSchedule() {
        return updatedJobSchedule(false, this.config.getNetworkJobSchedule());
    }

    /**
     * Builds a fresh schedule from the controls and sets only runAt and days on it. The existing
     * runAt keeps its date and minutes and takes its hour from the hours combobox index, so 03:30
     * with index 14 becomes 14:30. The Calendar uses the session's selected locale.
     */
    private DiscoveryJobSchedule updatedJobSchedule(boolean isBrowser, DiscoveryJobSchedule existingJS) {
        Combobox combo;
        Combobox hours;
        Row daysOfWeek;

        if (isBrowser) {
            combo = this.browserScanFreqTypeCombobox;
            hours = this.hoursOfDay1Combobox;
            daysOfWeek = this.daysOfWeek1Row;

        } else {
            combo = this.computerScanFreqTypeCombobox;
            hours = this.hoursOfDay2Combobox;
            daysOfWeek = this.daysOfWeek2Row;
        }

        DiscoveryJobSchedule jobSchedule = new DiscoveryJobSchedule();
        Calendar cal = Calendar.getInstance(SessionUtil.getSelectedLocale());
        cal.setTime(existingJS.getRunAt());
        cal.set(Calendar.HOUR_OF_DAY, hours.getSelectedIndex());
        jobSchedule.setRunAt(cal.getTime());

        // DAILY maps to the All mask and OFF to None. WEEKLY ORs the checked day values together,
        // so checked values 1 and 4 give a mask of 5.
        if (combo.getSelectedItem().getValue() != FrequencyType.OFF) {
            if (combo.getSelectedItem().getValue() == FrequencyType.DAILY) {
                jobSchedule.setDays(DaysOfWeek.All.value());
            } else {
                // get all checkboxes checked
                int days = 0x0;
                for (Integer day : WebUtil.getCheckedCheckboxesValues(daysOfWeek)) {
                    days |= day.intValue();
                }
                jobSchedule.setDays(days);
            }
        } else {
            jobSchedule.setDays(DaysOfWeek.None.value());
        }

        return jobSchedule;
    }
    
    /**
     * check if configuration has been changed
     * @return true if configuration has been changed, false otherwise
     */
    protected boolean isConfigurationUpdated() {
        boolean updated = false;
        // check browserJobSchedule
        DiscoveryJobSchedule js = updatedBrowserScanJobSchedule();
        if (!js.equals(this.config.getBrowserJobSchedule())) {
            this.config.setBrowserJobSchedule(js);
            updated = true;
        }
        // check computerJobSchedule
        DiscoveryJobSchedule cs = updatedComputerScanJobSchedule();
        if (!cs.equals(this.config.getNetworkJobSchedule())) {
            this.config.setNetworkJobSchedule(cs);
            updated = true;
        }

        if (sqlServerResolutionCheckbox.isChecked() != this.config.isUdpProbeEnabled()) {
            this.config.setUdpProbeEnabled(sqlServerResolutionCheckbox.isChecked());
            updated = true;
        }
  
        if (tcpProbeCheckbox.isChecked() != this.config.isTcpProbeEnabled()) {
            this.config.setTcpProbeEnabled(tcpProbeCheckbox.isChecked());
            updated = true;
        }
        
        if (serviceCtrlManagerCheckbox.isChecked() != this.config.isScmProbeEnabled()) {
            this.config.setScmProbeEnabled(serviceCtrlManagerCheckbox.isChecked());
            updated = true;
        }
        
        if (winRegistryCheckbox.isChecked() != this.config.isRegistryProbeEnabled()) {
            this.config.setRegistryProbeEnabled(winRegistryCheckbox.isChecked());
            updated = true;
        }
        
        if (wmiCheckbox.isChecked() != this.config.isWmiProbeEnabled()) {
            this.config.setWmiProbeEnabled(wmiCheckbox.isChecked());
            updated = true;
        }
        
        // check ports
        List<Integer> updatedPorts = getTcpPortsList(portsTextbox.getText());
        // List equality depends on order, so typing "1434,1433" against a stored [1433, 1434]
        // counts as a change.
        if (!updatedPorts.equals(this.config.getPorts())) {
            this.config.setPorts(updatedPorts);
            updated = true;
        }
        
        return updated;
    }
    
    /**
     * Opens the add dialog, then reads its "ipRange" attribute once doModal returns. A range equal
     * to one already listed is ignored. A new range takes its scan flags from the probe checkboxes
     * as they are now, including unsaved changes. The object returned by the facade is the one
     * added to the model, and the run-link state is refreshed in every case where a range came
     * back.
     */
    @Listen("onClick = #addLink")
    public void onClickAddLink() {

        Window wnd;

        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("currentOperation", Operation.Add);

        wnd = (Window) Executions.createComponents("/dialogs/addIPRangesDialog.zul", null, properties);
        wnd.doModal();

        if (wnd.getAttribute("ipRange") != null
                && wnd.getAttribute("ipRange") instanceof DiscoveryIPRange) {
            if (!ipRangesModel.contains(wnd.getAttribute("ipRange"))) {

                // set default settings
                DiscoveryIPRange ipRange = (DiscoveryIPRange) wnd.getAttribute("ipRange");
                ipRange.setScanBrowser(this.sqlServerResolutionCheckbox.isChecked());
                ipRange.setScanRegistry(this.winRegistryCheckbox.isChecked());
                ipRange.setScanScm(this.serviceCtrlManagerCheckbox.isChecked());
                ipRange.setScanTcp(this.tcpProbeCheckbox.isChecked());
                ipRange.setScanWmi(this.wmiCheckbox.isChecked());

                try {
                    ipRange = DiscoveryConfigurationFacade.addIPRange(ipRange);
                    ipRangesModel.add(ipRange);
                } catch (RestException e) {
                    WebUtil.showErrorBox(e, "Messages.exception-occured-adding-discovery-ip-range");
                }
            }
            //update run scan now links
            updateRunScanLinks();
        }
    }

    @Listen("onClick = #addDomainLink")
    public void onClickaddDomainLink() {

        Window wnd;
        // No arguments are passed, so the child dialog opens in its add mode. The domain is added
        // only if not already present and only after the facade call returns without error.
        wnd = (Window) Executions.createComponents("/dialogs/addDomainDialog.zul", null, null);
        wnd.doModal();

        if (wnd.getAttribute("domainSettings") != null
                && wnd.getAttribute("domainSettings") instanceof DomainSettings) {
            if (!domainSettingsModel.contains(wnd.getAttribute("domainSettings"))) {

                DomainSettings domain = (DomainSettings) wnd.getAttribute("domainSettings");

                try {
                    domain = DiscoveryConfigurationFacade.addDomain(domain);
                    domainSettingsModel.add(domain);
                } catch (RestException e) {
                    WebUtil.showErrorBox(e, "Messages.exception-occured-adding-discovery-domain");
                }
            }
            //update run scan now links
            updateRunScanLinks();
        }
    }

    /**
     * Needs a selected row; onSelectIpAddressRangesListbox enables this link only when exactly one
     * row is selected.
     */
    @Listen("onClick = #editLink")
    public void onClickEditLink() {

        DiscoveryIPRange oldRange = ipAddressRangesListbox.getSelectedItem().getValue();

        Window wnd;

        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("currentOperation", Operation.Edit);
        properties.put("ipRange", oldRange);

        wnd = (Window) Executions.createComponents("/dialogs/addIPRangesDialog.zul", null, properties);
        wnd.doModal();

        Object result = wnd.getAttribute("operationCancelled");
        // Proceeds only when the child dialog set "operationCancelled" to Boolean false; a missing
        // attribute is treated like a cancel.
        if (result != null && result instanceof Boolean && !(Boolean) result) {

            if (wnd.getAttribute("ipRange") != null
                    && wnd.getAttribute("ipRange") instanceof DiscoveryIPRange) {
                DiscoveryIPRange ipRange = (DiscoveryIPRange) wnd.getAttribute("ipRange");
                // set default settings
                ipRange.setScanBrowser(this.sqlServerResolutionCheckbox.isChecked());
                ipRange.setScanRegistry(this.winRegistryCheckbox.isChecked());
                ipRange.setScanScm(this.serviceCtrlManagerCheckbox.isChecked());
                ipRange.setScanTcp(this.tcpProbeCheckbox.isChecked());
                ipRange.setScanWmi(this.wmiCheckbox.isChecked());

                try {
                    DiscoveryConfigurationFacade.updateIPRange(ipRange);
                    // The model entry at the old range's position is replaced only after the
                    // facade update returns without error, so on failure the list still shows the
                    // old range.
                    ipRangesModel.set(ipRangesModel.indexOf(oldRange), ipRange);
                } catch (RestException e) {
                    WebUtil.showErrorBox(e, "Messages.exception-occured-updating-discovery-ip-range");
                }
            }
        }
    }

    @Listen("onClick = #editDomainLink")
    public void onClickEditDomainLink() {

        // Returns early when nothing is selected, because getSelectedItem below needs a selected
        // row.
        if (this.domainNamesListbox.getSelectedCount() < 1) {
            return;
        }

        DomainSettings oldDomain = domainNamesListbox.getSelectedItem()
                .getValue();

        Window wnd;

        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("domainSettings", oldDomain);

        wnd = (Window) Executions.createComponents("/dialogs/addDomainDialog.zul", null, properties);
        wnd.doModal();

        // Proceeds only when the child dialog set "domainSettingsCancelled" to Boolean false; a
        // missing attribute counts as a cancel.
        Object result = wnd.getAttribute("domainSettingsCancelled");
        if (result != null && result instanceof Boolean && !(Boolean) result) {

            if (wnd.getAttribute("domainSettings") != null
                    && wnd.getAttribute("domainSettings") instanceof DomainSettings) {
                DomainSettings domain = (DomainSettings) wnd.getAttribute("domainSettings");

                try {
                    DiscoveryConfigurationFacade.updateDomain(domain);
                    domainSettingsModel.set(domainSettingsModel.indexOf(oldDomain), domain);
                } catch (RestException e) {
                    WebUtil.showErrorBox(e, "Messages.exception-occured-updating-discovery-ip-range");
                }
            }
        }
    }
    
    @Listen("onClick = #removeLink")
    public void onClickRemoveLink() {
        // Collects the ids and model values of every selected row. With nothing selected, the
        // facade is called with an empty id list.
        Set<Listitem> selectedItems = new HashSet<Listitem>(this.ipAddressRangesListbox.getSelectedItems());
        List<Integer> ids = new ArrayList<Integer>();
        List<Object> addresses = new ArrayList<Object>();

        for (Listitem item : selectedItems) {
            ids.add(((DiscoveryIPRange) item.getValue()).getId());
            addresses.add(item.getValue());
        }

        try {
            // On a delete failure the method returns before touching the model, so the rows stay
            // listed.
            DiscoveryConfigurationFacade.deleteIPRanges(ids);
        } catch (RestException e) {
            WebUtil.showErrorBox(e, "Messages.exception-occured-deleting-discovery-ip-ranges");
            return;
        }
        if (ipRangesModel.removeAll(addresses)) {
            // Called with a null event to re-evaluate the edit and remove links once the selected
            // rows are gone.
            onSelectIpAddressRangesListbox(null);
        }
        //update run scan now links
        updateRunScanLinks();
    }

    @Listen("onClick = #removeDomainLink")
    public void onClickRemoveDomainLink() {

        if (this.domainNamesListbox.getSelectedCount() < 1) {
            return;
        }

        Set<Listitem> selectedItems = new HashSet<>(this.domainNamesListbox.getSelectedItems());
        List<Integer> ids = new ArrayList<>();
        List<Object> names = new ArrayList<>();

        for (Listitem item : selectedItems) {
            ids.add(((DomainSettings) item.getValue()).getId());
            names.add(item.getValue());
        }

        try {
            DiscoveryConfigurationFacade.deleteDomains(ids);
        } catch (RestException e) {
            WebUtil.showErrorBox(e, "Messages.exception-occured-deleting-discovery-domains");
            return;
        }
        // removeAll returns true only if at least one entry was removed, and only then are the
        // domain edit and remove links re-evaluated.
        if (domainSettingsModel.removeAll(names)) {
            onSelectDomainNamesListbox(null);
        }
        //update run scan now links
        updateRunScanLinks();

    }

    @Listen("onClick = #runIPScanNowLink")
    public void onClickRunIPScanNowLink() {

        // Ignores the click while a scan-now request is running; the flag is cleared in finally
        // even when the facade throws.
        if (inOnClickEvent) {
            return;
        }
        
        inOnClickEvent = true;
        try {
            SQLelementsInstanceFacade.startIPScanJob();
            WebUtil.showSuccessBox("Messages.ip-scan-notification-message");                
        } catch (InstanceException e) {
            // A failed start is logged and shown with the exception's own message instead of a
            // message key.
            logger.error(e, "Messages.exception-occurred-scanning-ip-ranges");
            WebUtil.showErrorBox(e, e.getMessage());
        } finally {
            inOnClickEvent = false;
        }
    }
    
    @Listen("onClick = #runDomainScanNowLink")
    public void onClickRunDomainScanNowLink() {

        if (inOnClickEvent) {
            return;
        }
        
        inOnClickEvent = true;
        try {
            SQLelementsInstanceFacade.startDomainScanJob();
            WebUtil.showSuccessBox("Messages.domain-scan-notification-message");                
        } catch (InstanceException e) {
            logger.error(e, "Messages.exception-occurred-scanning-domains");
            WebUtil.showErrorBox(e, e.getMessage());
        } finally {
            inOnClickEvent = false;
        }
    }
    
    /**
     * Closes without saving; add, edit and remove changes are already persisted, but schedule,
     * probe and port edits are dropped.
     */
    @Listen("onClick = #closeButton")
    public void onClickCloseButton() {
        ((Window) getSelf()).detach();
    }

    @Listen("onClick = #saveButton")
    public void onClickSaveButton() {
        // A failed validation throws WrongValueException before anything is compared or sent, so
        // the dialog stays open with nothing saved.
        validate();
        boolean updated;
        try {
            updated = isConfigurationUpdated();
            if (updated) {
                DiscoveryConfigurationFacade.updateDiscoveryConfiguration(this.config);
            }
        } catch (RestException e) {
            // On a facade error the message is shown, but the dialog is still detached below, and
            // config already holds the unsent changes.
            WebUtil.showErrorBox(e, "Messages.exception-occurred-setting-discovery-configuration");
        }
        ((Window) getSelf()).detach();
    }

    @Listen("onInitRenderLater = #browserScanFreqTypeCombobox")
    public void onInitRenderLaterBScanFreqTypeCombobox() {
        // Runs after the combobox has rendered its model items, which setSelectedIndex in
        // loadJobSchedule relies on, then applies the matching visibility.
        loadBrowserScanJobSchedule();
        onSelectBrowserScanFreqType();
    }

    @Listen("onSelect = #browserScanFreqTypeCombobox")
    public void onSelectBrowserScanFreqType() {
        // Visibility set here also drives validate, which requires a checked day only while the
        // days box is visible, that is, for WEEKLY.
        Comboitem item = browserScanFreqTypeCombobox.getSelectedItem();
        if (item != null && item.getValue() != null) {
            switch ((FrequencyType) item.getValue()) {
                case OFF:
                    hoursOfDay1Box.setVisible(false);
                    daysOfWeek1Box.setVisible(false);
                    break;

                case DAILY:
                    hoursOfDay1Box.setVisible(true);
                    daysOfWeek1Box.setVisible(false);
                    // Picking DAILY or WEEKLY resets the hour to the stored schedule's hour,
                    // dropping any hour the user chose earlier in this dialog.
                    hoursOfDay1Combobox.setSelectedIndex(this.config.getBrowserJobSchedule().getHourOfDay());
                    break;

                case WEEKLY:
                    hoursOfDay1Box.setVisible(true);
                    daysOfWeek1Box.setVisible(true);
                    hoursOfDay1Combobox.setSelectedIndex(this.config.getBrowserJobSchedule().getHourOfDay());
                    break;
            }
        }
    }

    @Listen("onInitRenderLater = #computerScanFreqTypeCombobox")
    public void onInitRenderLaterCScanFreqTypeCombobox() {
        loadComputerScanJobSchedule();
        onSelectComputerScanFreqType();
    }

    @Listen("onSelect = #computerScanFreqTypeCombobox")
    public void onSelectComputerScanFreqType() {
        Comboitem item = computerScanFreqTypeCombobox.getSelectedItem();
        if (item != null && item.getValue() != null) {
            switch ((FrequencyType) item.getValue()) {
                case OFF:
                    hoursOfDay2Box.setVisible(false);
                    daysOfWeek2Box.setVisible(false);
                    break;

                case DAILY:
                    hoursOfDay2Box.setVisible(true);
                    daysOfWeek2Box.setVisible(false);
                    // Same reset as for the browser schedule, using the network schedule's stored
                    // hour.
                    hoursOfDay2Combobox.setSelectedIndex(this.config.getNetworkJobSchedule().getHourOfDay());
                    break;

                case WEEKLY:
                    hoursOfDay2Box.setVisible(true);
                    daysOfWeek2Box.setVisible(true);
                    hoursOfDay2Combobox.setSelectedIndex(this.config.getNetworkJobSchedule().getHourOfDay());
                    break;
            }
        }
    }

    @Listen("onSelect = #ipAddressRangesListbox")
    public void onSelectIpAddressRangesListbox(Event event) {
        // Edit is enabled only for exactly one selected row; remove is enabled for one or more.
        // With none selected, both are disabled.
        int selectedCount = this.ipAddressRangesListbox.getSelectedCount();
        if (selectedCount > 0) {
            if (selectedCount == 1) {
                this.editLink.setDisabled(false);
            } else {
                this.editLink.setDisabled(true);
            }
            this.removeLink.setDisabled(false);
        } else {
            this.editLink.setDisabled(true);
            this.removeLink.setDisabled(true);
        }
    }
    
    @Listen("onSelect = #domainNamesListbox")
    public void onSelectDomainNamesListbox(Event event) {
        // Same rules as for IP ranges: edit needs exactly one selected domain, and remove needs at
        // least one.
        int selectedCount = this.domainNamesListbox.getSelectedCount();
        if (selectedCount > 0) {
            if (selectedCount == 1) {
                this.editDomainLink.setDisabled(false);
            } else {
                this.editDomainLink.setDisabled(true);
            }
            this.removeDomainLink.setDisabled(false);
        } else {
            this.editDomainLink.setDisabled(true);
            this.removeDomainLink.setDisabled(true);
        }
    }

    /**
     * Enforces three rules: a visible (WEEKLY) schedule needs at least one day checked, the ports
     * text must not be blank, and every port must parse and lie in 1..65535. For example, "0,1433"
     * fails on 0, while "1433" passes.
     */
    protected void validate() {
        // check if any of the checkboxes within weeks is checked if weeks are
        // visible
        if (daysOfWeek1Box.isVisible() && WebUtil.getCheckedCheckboxesValues(daysOfWeek1Row).isEmpty()) {
            throw new WrongValueException(daysOfWeek1Row, ELFunctions.getMessage("Messages.select-at-least-a-day-for-weekly-schedule")); //$NON-NLS-1$
        }
        if (daysOfWeek2Box.isVisible() && WebUtil.getCheckedCheckboxesValues(daysOfWeek2Row).isEmpty()) {
            throw new WrongValueException(daysOfWeek2Row, ELFunctions.getMessage("Messages.select-at-least-a-day-for-weekly-schedule")); //$NON-NLS-1$    
        }
        
        // check ports list
        if (portsTextbox.getText().trim().isEmpty()) {
            throw new WrongValueException(portsTextbox, ELFunctions.getMessage("Messages.ports-list-cannot-be-empty"));
        }
        
        // get ports and check 
        List<Integer> newPorts = getTcpPortsList(portsTextbox.getText());
        
        // Range is checked only after every piece has parsed, since getTcpPortsList throws on the
        // first bad piece.
        for (Integer port : newPorts) {
            // check port range
            if (port < 1 || port > 65535) {
                throw new WrongValueException(portsTextbox, ELFunctions.getMessage("Messages.port-number-must-be-between-1-and-65535"));
            }
        }
    }
    
    /**
     * Publishes whether each list is empty under the bean names noIPRangesMaintained and
     * noDomainsMaintained, then reloads only the two run links so that any bindings on them pick
     * up the new values.
     */
    private void updateRunScanLinks() {
        
        // IP ranges
        binder.bindBean("noIPRangesMaintained", ipRangesModel.isEmpty());
        binder.loadComponent(this.runIPScanNowLink);
        
        //Domain Names
        binder.bindBean("noDomainsMaintained", domainSettingsModel.isEmpty());
        binder.loadComponent(this.runDomainScanNowLink);
          
    }
    
}
