/*
 * Checks EmailAddressConstraint's validate with a null component. Null or blank input gets the
 * empty-address message, malformed input gets the invalid-address message, and well-formed
 * addresses pass even with surrounding spaces.
 */
package com.ixleria.sqlelements.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixleria.server.web.ELFunctions;

import org.junit.Test;
import org.zkoss.zk.ui.WrongValueException;

public class EmailAddressConstraintTest {

    private final EmailAddressConstraint constraint = new EmailAddressConstraint();

    @Test
    public void refusesEmptyAndMalformedAddressesAndAcceptsWellFormedOnes() {
        assertRefused(null, "Labels.email-address-can-not-be-empty");
        assertRefused("   ", "Labels.email-address-can-not-be-empty");
        assertRefused("dba@", "Messages.UI.email-address-is-invalid");
        assertRefused("dba.example.com", "Messages.UI.email-address-is-invalid");
        // A one-letter top-level domain is refused.
        assertRefused("dba@example.c", "Messages.UI.email-address-is-invalid");

        constraint.validate(null, "dba@example.com");
        constraint.validate(null, "  first.last@mail.example.org ");
    }

    private void assertRefused(String value, String messageKey) {
        try {
            constraint.validate(null, value);
            fail("accepted " + value);
        } catch (WrongValueException e) {
            // The expected text is resolved through the same message lookup, so the check holds
            // whether or not a label file is present.
            assertEquals(ELFunctions.getMessage(messageKey), e.getMessage());
        }
    }
}
