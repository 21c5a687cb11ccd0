package com.ixleria.common.rest;

import util.LocalizedException;

/**
 * A failed call to a REST service, carrying the i18n key of what the caller was doing.
 */
public class RestException extends LocalizedException {

    private static final long serialVersionUID = 1L;

    public RestException(String msgKey, Object... varArgs) {
        super(msgKey, varArgs);
    }

    public RestException(Throwable cause, String msgKey, Object... varArgs) {
        super(cause, msgKey, varArgs);
    }

    /**
     * @return the innermost cause of e, or e itself when it has none
     */
    public static Throwable getRootException(Throwable e) {
        // The loop stops at an exception whose cause is itself.
        Throwable root = e;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }

    /**
     * @return the message of the innermost RestException under e (the service's own failure),
     *         or the message of e when it holds none
     */
    public static String getRootRestAPIMessage(Throwable e) {
        String message = e.getMessage();
        // The loop walks the whole chain and keeps overwriting, so the deepest RestException wins.
        // A CoreRestClient wrapper over a "returned-error" RestException yields the returned-error
        // message.
        for (Throwable cause = e; cause != null; cause = cause.getCause() == cause ? null : cause.getCause()) {
            if (cause instanceof RestException) {
                message = cause.getMessage();
            }
        }
        return message;
    }
}
