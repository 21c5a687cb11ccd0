/*
 * Drives a four-step wizard built from the wired #stepN tips, content and item components. Each
 * move finds the current step by comparing the active content div with each stepN content, then
 * builds a fresh StepComponents for the target, which the base class activates. Moving forward
 * first runs the current step's validation; moving back never validates.
 */
package com.ixleria.sqlelements.ui.widgets;

import org.zkoss.zk.ui.WrongValuesException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Div;
import org.zkoss.zul.Vlayout;
import org.zkoss.zul.Window;

/**
 * A wizard of four steps (#step1Tips/#step1Content/#step1Item ... #step4...) that opens at the first one.
 * Leaving step N forward runs validateStepN(); step 4 is the summary.
 */
public abstract class Generic4StepWizardComposer extends AbstractWizardComposer {
    private static final long serialVersionUID = 1L;

    @Wire
    protected Div step1Tips, step2Tips, step3Tips, step4Tips;
    @Wire
    protected Div step1Content, step2Content, step3Content, step4Content;
    @Wire
    protected Vlayout step1Item, step2Item, step3Item, step4Item;

    @Override
    public void doAfterCompose(Window comp) throws Exception {
        super.doAfterCompose(comp);
        // Must follow super.doAfterCompose, which wires the step fields; activating step 1 also
        // disables the previous button.
        activate(getFirstStep());
    }

    public abstract void validateStep1();

    public abstract void validateStep2();

    public abstract void validateStep3();

    protected abstract void updateSummaryValues();

    public abstract void validate() throws WrongValuesException;

    public abstract void onDoSave(Event event);

    @Override
    protected StepComponents getNextStep() {
        Div active = getActiveMainContentDiv();
        // Before any activation the active div is null, so no branch matches; on step 4 none
        // matches either, and the click handler then stays put.
        if (step1Content.equals(active)) {
            // If validation throws, no step is returned, so the wizard stays on step 1.
            validateStep1();
            return new StepComponents(step2Tips, step2Content, step2Item);
        }
        if (step2Content.equals(active)) {
            validateStep2();
            return new StepComponents(step3Tips, step3Content, step3Item);
        }
        if (step3Content.equals(active)) {
            validateStep3();
            return getLastStep();
        }
        return null;
    }

    @Override
    protected StepComponents getPrevStep() {
        Div active = getActiveMainContentDiv();
        // A new StepComponents per call works because activate compares steps by content div, not
        // by identity.
        if (step2Content.equals(active)) {
            return getFirstStep();
        }
        if (step3Content.equals(active)) {
            return new StepComponents(step2Tips, step2Content, step2Item);
        }
        if (step4Content.equals(active)) {
            return new StepComponents(step3Tips, step3Content, step3Item);
        }
        return null;
    }

    @Override
    protected StepComponents getFirstStep() {
        return new StepComponents(step1Tips, step1Content, step1Item);
    }

    @Override
    protected StepComponents getLastStep() {
        return new StepComponents(step4Tips, step4Content, step4Item);
    }
}
