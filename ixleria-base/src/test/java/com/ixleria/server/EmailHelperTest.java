/*
 * Checks EmailHelper's check of a single address and of an address list; the list check is
 * expected to accept semicolons and commas with spaces between entries.
 */
package com.ixleria.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EmailHelperTest {

    @Test
    public void checksAddressesAndLists() {
        assertTrue(EmailHelper.isValidEmailAddress("dba@example.com"));
        assertFalse(EmailHelper.isValidEmailAddress("dba@"));
        assertTrue(EmailHelper.IsValidEmailAddressList("a@example.com; b@example.org,c@example.net"));
        // An empty entry between separators, or an empty string, makes the whole list invalid.
        assertFalse(EmailHelper.IsValidEmailAddressList("a@example.com;;"));
        assertFalse(EmailHelper.IsValidEmailAddressList(""));
    }
}
