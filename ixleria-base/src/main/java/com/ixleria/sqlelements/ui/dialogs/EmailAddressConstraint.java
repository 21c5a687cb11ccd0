package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.ServerConstants;
import com.ixleria.server.web.ELFunctions;

import java.util.regex.Matcher;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Constraint;

/**
 * This class represents an email address constraint in a dialog.
 *
 */
public class EmailAddressConstraint implements Constraint {

    /**
     * Validates that the value is a non-empty, well-formed email address, with
     * a separate error message for each case.
     *
     * @param comp
     *            Component comp to validate.
     * @param value
     *            Object value to validate.
     */
    public void validate(Component comp, Object value) throws WrongValueException {
        String strvalue;

        // Null and whitespace-only input both get the empty-address message. A non-String value
        // fails the cast with ClassCastException.
        if (value != null && !((String) value).trim().isEmpty()) {
            strvalue = ((String) value).trim();
        } else {
            throw new WrongValueException(comp, ELFunctions.getMessage("Labels.email-address-can-not-be-empty"));
        }

        // The pattern sees the trimmed text, so surrounding spaces never trigger the
        // invalid-address message.
        Matcher matcher = ServerConstants.EMAIL_ADDRESS_PATTERN.matcher(strvalue);
        // matches() requires the whole string to fit the pattern, not just a substring.
        if (!matcher.matches()) {
            throw new WrongValueException(comp, ELFunctions.getMessage("Messages.UI.email-address-is-invalid"));
        }
    }
}
