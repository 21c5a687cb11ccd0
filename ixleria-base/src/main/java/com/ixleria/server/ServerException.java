package com.ixleria.server;

import util.LocalizedException;

/**
 * A failure of the console's own server side, e.g. reading its settings.
 */
public class ServerException extends LocalizedException {
    private static final long serialVersionUID = 1L;

    /**
     * Always wraps a cause; the key and arguments give its localized message.
     */
    public ServerException(Throwable cause, String msgKey, Object... varArgs) {
        super(cause, msgKey, varArgs);
    }
}
