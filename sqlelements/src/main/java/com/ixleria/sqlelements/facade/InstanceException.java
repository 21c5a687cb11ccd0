package com.ixleria.sqlelements.facade;

import util.LocalizedException;

/**
 * A failure of an instance facade call, carrying its i18n key.
 */
public class InstanceException extends LocalizedException {

    private static final long serialVersionUID = 1L;

    /**
     * The key is resolved through LocalizedException with the given arguments.
     */
    public InstanceException(String msgKey, Object... varArgs) {
        super(msgKey, varArgs);
    }

    public InstanceException(Throwable cause, String msgKey, Object... varArgs) {
        super(cause, msgKey, varArgs);
    }

    /**
     * Wraps a cause without a key of its own.
     */
    public InstanceException(Throwable cause) {
        super(cause);
    }
}
