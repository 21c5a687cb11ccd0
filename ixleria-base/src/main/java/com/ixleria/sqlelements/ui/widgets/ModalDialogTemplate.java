package com.ixleria.sqlelements.ui.widgets;

import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zul.Window;

/**
 * Base of the modal dialogs: the dialog closes with its close link (a#closeLink).
 */
public class ModalDialogTemplate extends SelectorComposer<Window> {
    private static final long serialVersionUID = 1L;

    @Listen("onClick = a#closeLink")
    public void closeWindow() {
        // Detaching removes the dialog window from its page, which is what closes it.
        getSelf().detach();
    }
}
