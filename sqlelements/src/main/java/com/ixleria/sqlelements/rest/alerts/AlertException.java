package com.ixleria.sqlelements.rest.alerts;

import util.LocalizedException;

/**
 * A failure of an alert (health check) call, carrying its i18n key.
 */
public class AlertException extends LocalizedException {

    private static final long serialVersionUID = 1L;

    /**
     * Callers pass the failed RestException as cause, keeping its details.
     */
    public AlertException(Throwable cause, String msgKey, Object... varArgs) {
        super(cause, msgKey, varArgs);
    }
}
