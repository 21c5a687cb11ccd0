package util;

import com.ixleria.i18n.I18NUtil;

/**
 * An exception that carries an i18n message key and its arguments; its message is the
 * localized text of that key.
 */
public class LocalizedException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String msgKey;

    private final Object[] varArgs;

    public LocalizedException(String msgKey, Object... varArgs) {
        // The message is fixed here, from the labels as they are now; the key and arguments are
        // kept for callers that log or rethrow them.
        super(I18NUtil.getLocalizedMessage(msgKey, varArgs));
        this.msgKey = msgKey;
        this.varArgs = varArgs;
    }

    public LocalizedException(Throwable cause, String msgKey, Object... varArgs) {
        super(I18NUtil.getLocalizedMessage(msgKey, varArgs), cause);
        this.msgKey = msgKey;
        this.varArgs = varArgs;
    }

    /**
     * Wraps cause under its own key when it is a LocalizedException, else under its text.
     */
    public LocalizedException(Throwable cause) {
        // A LocalizedException's key and arguments are carried over so the same text shows; any
        // other cause's toString becomes the key, and as no label has that key, it shows as it is.
        this(cause, cause instanceof LocalizedException ? ((LocalizedException) cause).getMsgKey() : cause.toString(),
                cause instanceof LocalizedException ? ((LocalizedException) cause).getVarArgs() : new Object[0]);
    }

    public String getMsgKey() {
        return msgKey;
    }

    public Object[] getVarArgs() {
        return varArgs;
    }
}
