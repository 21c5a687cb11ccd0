package com.ixleria.core.facade;

import util.LocalizedException;

/**
 * A failure of a core-services facade, carrying its i18n key.
 */
public class CoreException extends LocalizedException {

    private static final long serialVersionUID = 1L;

    /**
     * Same shape as RestException: when a cause is given, it comes before the key.
     */
    public CoreException(String msgKey, Object... varArgs) {
        super(msgKey, varArgs);
    }

    public CoreException(Throwable cause, String msgKey, Object... varArgs) {
        super(cause, msgKey, varArgs);
    }
}
