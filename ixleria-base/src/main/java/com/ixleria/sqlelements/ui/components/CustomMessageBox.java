package com.ixleria.sqlelements.ui.components;

import java.util.Map;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

/**
 * A message box page: shows the message and title it is given (arguments MESSAGE and TITLE)
 * and keeps the button the user pressed in its attribute USER_RESPONSE.
 */
public class CustomMessageBox extends SelectorComposer<Window> {
    private static final long serialVersionUID = 1L;

    public static final String MESSAGE = "message";
    public static final String TITLE = "title";
    public static final String USER_RESPONSE = "userResponse";

    /**
     * Each button on the page maps to one response. A window closed any other way never gets
     * USER_RESPONSE set.
     */
    public enum UserResponse {
        YES, NO, OK
    }

    protected AnnotateDataBinder binder;

    @Override
    public void doAfterCompose(Window comp) throws Exception {
        super.doAfterCompose(comp);
        // A missing MESSAGE or TITLE argument is bound as null.
        Map<?, ?> args = Executions.getCurrent().getArg();
        binder = new AnnotateDataBinder(comp);
        binder.bindBean(MESSAGE, args.get(MESSAGE));
        binder.bindBean(TITLE, args.get(TITLE));
        // the subclass binds its own beans, then loads the binder
    }

    @Listen("onClick = #yesButton")
    public void onClickYesButton(Event event) {
        close(UserResponse.YES);
    }

    @Listen("onClick = #noButton")
    public void onClickNoButton(Event event) {
        close(UserResponse.NO);
    }

    @Listen("onClick = #okButton")
    public void onClickOkButton(Event event) {
        close(UserResponse.OK);
    }

    /**
     * The attribute is set before detach, so whoever waits on the window can read the answer from
     * the detached component.
     */
    private void close(UserResponse response) {
        getSelf().setAttribute(USER_RESPONSE, response);
        getSelf().detach();
    }
}
