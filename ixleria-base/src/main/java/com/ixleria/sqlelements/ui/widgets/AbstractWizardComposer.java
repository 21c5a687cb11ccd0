package com.ixleria.sqlelements.ui.widgets;

import com.ixleria.server.web.WebUtil;

import org.zkoss.zk.ui.HtmlBasedComponent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Window;

/**
 * Base of the wizard dialogs: one step is shown at a time (its content and tips visible, its item in the
 * step list marked "wizard-step-active"); #prevButton and #nextButton move between the steps the subclass
 * names, #saveButton shows the busy mark and echoes onDoSave to the window, #cancelButton and the window's
 * close button ask first when showWarningOnClose() says so.
 */
public abstract class AbstractWizardComposer extends SelectorComposer<Window> {
    private static final long serialVersionUID = 1L;

    @Wire
    protected Button prevButton;
    @Wire
    protected Button nextButton;

    private StepComponents activeStep;

    /**
     * The three components that make up one wizard step; show() switches them together.
     */
    public static class StepComponents {
        private final HtmlBasedComponent tips;
        private final Div content;
        private final HtmlBasedComponent item;

        public StepComponents(HtmlBasedComponent tips, Div content, HtmlBasedComponent item) {
            this.tips = tips;
            this.content = content;
            this.item = item;
        }

        private void show(boolean active) {
            tips.setVisible(active);
            content.setVisible(active);
            item.setSclass(active ? "wizard-step wizard-step-active" : "wizard-step");
        }
    }

    protected abstract StepComponents getNextStep();

    protected abstract StepComponents getPrevStep();

    protected abstract StepComponents getFirstStep();

    protected abstract StepComponents getLastStep();

    /**
     * @return true when closing the wizard would lose what the user entered
     */
    public boolean showWarningOnClose() {
        return false;
    }

    /**
     * Hides the previous step before showing the new one, so at most one step is visible at a
     * time.
     */
    protected void activate(StepComponents step) {
        if (activeStep != null) {
            activeStep.show(false);
        }
        activeStep = step;
        step.show(true);
        // Steps are matched by their content Div, so getFirstStep and getLastStep may return new
        // StepComponents objects that wrap the same Div.
        prevButton.setDisabled(step.content.equals(getFirstStep().content));
        nextButton.setDisabled(step.content.equals(getLastStep().content));
    }

    protected Div getActiveMainContentDiv() {
        // Null until activate has run for the first time.
        return activeStep == null ? null : activeStep.content;
    }

    @Listen("onClick = #nextButton")
    public void onClickNextButton() {
        StepComponents step = getNextStep();
        // A null step means there is nowhere to move, and the current step stays shown.
        if (step != null) {
            activate(step);
        }
    }

    @Listen("onClick = #prevButton")
    public void onClickPrevButton() {
        StepComponents step = getPrevStep();
        if (step != null) {
            activate(step);
        }
    }

    @Listen("onClick = #saveButton")
    public void onClickSaveButton() {
        // The busy mark is shown first; echoEvent makes onDoSave run in a later request, so the
        // mark reaches the browser before the save work starts.
        Clients.showBusy(null);
        Events.echoEvent("onDoSave", getSelf(), null);
    }

    @Listen("onClick = #cancelButton")
    public void onClickCancelButton() {
        // Cancel posts onClose, so it goes through the same confirmation as the window's close
        // button.
        Events.postEvent(Events.ON_CLOSE, getSelf(), null);
    }

    @Listen("onClose = window")
    public void onClose(Event event) {
        if (showWarningOnClose()
                && !WebUtil.showConfirmationBoxWithWarning("Messages.wizard-close-confirmation-message", "Labels.warning")) {
            // Stopping the event keeps the window open when the user does not confirm.
            event.stopPropagation();
        }
    }
}
