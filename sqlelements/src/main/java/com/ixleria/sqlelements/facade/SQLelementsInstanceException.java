package com.ixleria.sqlelements.facade;

import util.LocalizedException;

/**
 * A failure of a SQL Elements instance call, carrying its i18n key.
 */
public class SQLelementsInstanceException extends LocalizedException {

    private static final long serialVersionUID = 1L;

    /**
     * The key names the message; varArgs are passed with it to LocalizedException.
     */
    public SQLelementsInstanceException(Throwable cause, String msgKey, Object... varArgs) {
        super(cause, msgKey, varArgs);
    }
}
